/*
 * Checks that opening the Instructions screen earns a medal. The achievements grid then shows that
 * medal gold, and tapping its icon shows the medal's name, task and progress. A tap elsewhere
 * closes the pop-up. A second driver started in the same test still finds the medal gold.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Test
	public void openingTheInstructionsEarnsAMedalThatShowsItsTextAndStays() {
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		MenuTest.mainButton(game, 4);
		game.tap(240, 400);
		MenuTest.mainButton(game, 2);
		String screen = game.screen();
		// Forty medal icons in all: splitting on the icon path gives one more piece than there are
		// matches, hence the minus one.
		assertEquals(40, screen.split("gfx/(gold|black)bunny\\.png").length - 1);
		assertTrue(screen.contains("gfx/goldbunny.png 89,139 50x50\ngfx/blackbunny.png 149,139 50x50"));
		// The gold icon drawn at 89,139 and 50x50 has its centre at (114, 164).
		game.tap(114, 164);
		assertTrue(game.screen().contains("\"Bookworm\""));
		assertTrue(game.screen().contains("\"Open the Instructions screen\""));
		assertTrue(game.screen().contains("\"1/1\""));
		game.tap(400, 700);
		assertFalse(game.screen().contains("\"Bookworm\""));
		game.tap(240, 650);
		assertEquals("mMenuScene", game.sceneName());

		GameDriver relaunched = new GameDriver();
		relaunched.waitSeconds(10);
		MenuTest.mainButton(relaunched, 2);
		assertTrue(relaunched.screen().contains("gfx/goldbunny.png 89,139 50x50"));
	}
}
