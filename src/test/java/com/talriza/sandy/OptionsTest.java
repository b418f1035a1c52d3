/*
 * Opens the options screen, taps each of its four rows once, and checks that every option flips. A
 * second driver then checks that the choices were saved and read back at launch. Difficulty runs
 * Bronze, Silver, Gold and back to Bronze.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.anddev.andengine.audio.music.Music;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void eachOptionTogglesIsSavedAndIsReadAtTheNextLaunch() {
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		MenuTest.mainButton(game, 6);
		// Labels are matched with their positions, so the rows start at y 5, 55, 105 and 155. The
		// taps below, at y 20, 70, 120 and 170, each land 15 px into a row.
		for (String label : new String[] { "\"Sound: On\" 5,5 ", "\"Control: Loose\" 5,55 ", "\"Guide Bar: On\" 5,105 ", "\"Difficulty: Bronze\" 5,155 " }) {
			assertTrue(game.screen().contains(label));
		}
		game.tap(50, 20);
		assertFalse(((Music) game.get("mMusic")).isPlaying());
		game.tap(50, 70);
		game.tap(50, 120);
		game.tap(50, 170);
		for (String label : new String[] { "\"Sound: Off\" 5,5 ", "\"Control: Tight\" 5,55 ", "\"Guide Bar: Off\" 5,105 ", "\"Difficulty: Silver\" 5,155 " }) {
			assertTrue(game.screen().contains(label));
		}
		game.tap(240, 600);
		assertEquals("mMenuScene", game.sceneName());

		GameDriver relaunched = new GameDriver();
		relaunched.waitSeconds(10);
		assertFalse(((Music) relaunched.get("mMusic")).isPlaying());
		assertEquals(false, relaunched.get("bLooseOn"));
		MenuTest.mainButton(relaunched, 6);
		for (String label : new String[] { "\"Sound: Off\" 5,5 ", "\"Control: Tight\" 5,55 ", "\"Guide Bar: Off\" 5,105 ", "\"Difficulty: Silver\" 5,155 " }) {
			assertTrue(relaunched.screen().contains(label));
		}
		relaunched.tap(50, 170);
		assertTrue(relaunched.screen().contains("\"Difficulty: Gold\""));
		relaunched.tap(50, 170);
		assertTrue(relaunched.screen().contains("\"Difficulty: Bronze\""));
		relaunched.tap(50, 20);
		assertTrue(((Music) relaunched.get("mMusic")).isPlaying());
		// The defaults passed (0 and false) differ from Bronze's stored 1 and sound on, so both
		// reads prove values were written.
		assertEquals(1, relaunched.prefs().getInt("Difficulty", 0));
		assertTrue(relaunched.prefs().getBoolean("soundOn", false));
	}
}
