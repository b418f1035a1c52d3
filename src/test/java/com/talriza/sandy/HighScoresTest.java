/*
 * Wins two survival games in a row and checks that both scores enter the stored survival table. It
 * then checks the high scores screen, which lists them beside the entries already held.
 * lastToTheEnd sets the score and a one-second timer after the starting tap, so the game ends as a
 * win within the 1.5-second wait.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
	/** Taps to begin, then lets a survival game with this score reach its end. */
	static void lastToTheEnd(GameDriver game, int score) {
		game.tap(240, 300);
		game.set("iScore", score);
		game.set("fTimer", 1f);
		game.waitSeconds(1.5);
		assertTrue(game.screen().contains("\"You made it!\""));
	}

	@Test
	public void twoWinsInARowBothEnterTheTableTheHighScoresScreenShows() {
		GameDriver game = new GameDriver();
		game.startGame(1, 0);
		lastToTheEnd(game, 450000);
		game.key(KeyEvent.KEYCODE_BACK);
		// Back leaves the result, and the submenu's top icon starts choice 0 again.
		game.tap(240, 264);
		lastToTheEnd(game, 350000);
		// 450000 and 350000 push out the two lowest entries, leaving five.
		assertEquals("500000,450000,400000,350000,300000", game.prefs().getString("s1Scores", ""));
		game.key(KeyEvent.KEYCODE_BACK);
		game.key(KeyEvent.KEYCODE_MENU);
		MenuTest.mainButton(game, 5);
		String table = game.screen();
		assertTrue(table, table.contains("2. 450,000/400,000/400,000"));
		assertTrue(table.contains("Endless (5/6/7 Color) / 1. 500,000/500,000/500,000"));
		assertTrue(table.contains("Endless Times (5/6/7 Color) / 1. 5:00/5:00/5:00"));
	}
}
