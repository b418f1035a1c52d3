/*
 * Starts game 1 in each of its three modes and checks for six tile colours and a clock of 10:00,
 * 5:00 or 2:30. It also checks that losing early leaves the stored scores alone.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurvivalTest {
	@Test
	public void eachModeHasSixColoursAndItsTime() {
		String[] times = { "\"10:00\"", "\"5:00\"", "\"2:30\"" };
		for (int mode = 0; mode < 3; mode++) {
			GameDriver game = new GameDriver();
			game.startGame(1, mode);
			assertEquals(6, ((List<?>) game.get("alGameTiles")).size());
			game.tap(240, 300);
			assertTrue(game.screen().contains(times[mode]));
		}
	}

	@Test
	public void aFullColumnBeforeTheEndLosesAndEntersNoScore() {
		GameDriver game = new GameDriver();
		game.startGame(1, 2);
		game.set("iScore", 450000);
		game.fillTheMiddleColumn();
		assertTrue(game.screen().contains("\"Game over!\""));
		// 450000 would rank between 500000 and 400000, so the unchanged list shows nothing was
		// entered.
		assertEquals("500000,400000,300000,200000,100000", game.prefs().getString("s3Scores", ""));
	}
}
