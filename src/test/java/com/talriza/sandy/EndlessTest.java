/*
 * Plays endless games to their end by filling the middle column. The final score and the rounded
 * elapsed time go into the stored five-entry tables. The count of games played is kept in the
 * preferences and grows across games and a relaunch.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessTest {
	@Test
	public void aFullColumnEndsTheGameAndItsScoreAndTimeEnterTheTables() {
		GameDriver game = new GameDriver();
		game.startGame(2, 1);
		// This choice gives six game tiles, matching the e6 keys the tables are saved under.
		assertEquals(6, ((List<?>) game.get("alGameTiles")).size());
		game.tap(240, 300);
		game.set("iScore", 350000);
		game.set("fElapsedTime", 150f);
		// The values are set after the starting tap, and one frame later the timer shows 2:30 for
		// 150 seconds.
		game.frames();
		assertTrue(game.screen().contains("\"2:30\""));
		game.fillTheMiddleColumn();
		assertTrue(game.screen().contains("\"Game Over!\""));
		String score = game.get("iScore").toString();
		String time = Integer.toString(Math.round((Float) game.get("fElapsedTime")));
		// The new score lands between 400000 and 300000 and the time between 180 and 120, and the
		// lowest entry drops out of each five-entry table.
		assertEquals("500000,400000," + score + ",300000,200000", game.prefs().getString("e6Scores", ""));
		assertEquals("300,240,180," + time + ",120", game.prefs().getString("e6Times", ""));
		assertTrue(game.prefs().getBoolean("Medal25", false));
	}

	@Test
	public void gamesPlayedCarryAcrossLaunches() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		game.fillTheMiddleColumn();
		game.key(KeyEvent.KEYCODE_BACK);
		// Back leaves the ended game, and the submenu's top icon starts the same choice again.
		game.tap(240, 264);
		game.fillTheMiddleColumn();

		GameDriver relaunched = new GameDriver();
		relaunched.startGame(2, 0);
		relaunched.fillTheMiddleColumn();
		// Two games before the relaunch and one after it, so the progress for medal 26 reads 3.
		assertEquals(3, relaunched.prefs().getInt("MedalProgress26", 0));
	}
}
