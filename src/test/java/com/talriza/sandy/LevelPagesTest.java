/*
 * Seeds stars for Lev12 and Lev25, keys shown as levels 13 and 26, then turns the challenge pages.
 * Each page holds ten levels, with stars read from those keys. Arrows show only toward an existing
 * page, and the page number is saved under Page. A relaunch opens on the saved page, and a level
 * chosen there is stored zero-based in iSelectedLevel.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelPagesTest {
	@Test
	public void pagesShowSavedStarsTurnWithTheArrowsAndAreRememberedAcrossLaunches() {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE, Context.MODE_PRIVATE)
				.edit().putInt("Lev12", 2).putInt("Lev25", 3).commit();
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		game.tap(240, 120);
		game.tap(240, 264);
		String screen = game.screen();
		assertTrue(screen.contains("\"1\" 89,119"));
		assertTrue(screen.contains("\"10\" 201,506"));
		assertTrue(screen.contains("gfx/rightarrow.png 302,482"));
		assertFalse(screen.contains("gfx/leftarrow.png"));
		assertFalse(screen.contains("gfx/star_1.png"));

		// The right arrow drawn at (302, 482) is tapped near its middle.
		game.tap(352, 532);
		screen = game.screen();
		assertTrue(screen.contains("gfx/menu_2.png"));
		assertTrue(screen.contains("\"13\" 323,119"));
		assertTrue(screen.contains("gfx/star_1.png 318,176 32x32\ngfx/star_2.png 351,176 32x32\ngfx/star_0.png 384,176 32x32"));
		assertTrue(screen.contains("gfx/leftarrow.png 52,482"));

		// Page 3, holding levels 21 to 30, is the last: its right arrow is gone, and Page stores
		// 3.
		game.tap(352, 532);
		game.tap(352, 532);
		assertFalse(game.screen().contains("gfx/rightarrow.png"));
		assertTrue(game.screen().contains("\"30\" 201,506"));
		assertEquals(3, game.prefs().getInt("Page", 0));

		GameDriver relaunched = new GameDriver();
		relaunched.waitSeconds(10);
		// The saved page shows even on the main menu after a relaunch.
		assertTrue(relaunched.screen().contains("gfx/menu_3.png"));
		relaunched.tap(240, 120);
		relaunched.tap(240, 264);
		screen = relaunched.screen();
		assertTrue(screen.contains("\"21\" 76,119"));
		assertTrue(screen.contains("gfx/star_1.png 318,305 32x32\ngfx/star_2.png 351,305 32x32\ngfx/star_3.png 384,305 32x32"));
		// The left arrow at (52, 482) goes back to page 2, whose slot 0 is level 11, stored as 10.
		relaunched.tap(102, 532);
		relaunched.tap(102, 145);
		assertEquals("mGameScene", relaunched.sceneName());
		assertEquals(10, relaunched.get("iSelectedLevel"));
		assertTrue(relaunched.screen().contains("gfx/bg_02.png"));
	}
}
