package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	@Test
	public void winningLevelOneSavesItsStarAndMedals() {
		GameDriver game = new GameDriver();
		game.startGame(0, 0);
		assertTrue(game.screen().contains("\"Clear 2 bunnies /  / At Least size 2\""));
		// every other size already cleared in this level: a 2 x 2 completes the set
		game.set("iClearSizeCount", new int[] { 1, 0, 1, 1, 1, 1, 1 });
		BoardRulesTest.placeSquare(game, 0, 10, 1);
		BoardRulesTest.placeSquare(game, 5, 10, 2);
		game.tap(240, 300);
		game.drop();
		game.tapCell(0, 10);
		game.tapCell(5, 10);
		assertTrue(game.screen().contains("\"Level Complete!\""));
		assertEquals(1, game.prefs().getInt("Lev0", 0));
		assertEquals(1, game.prefs().getInt("MedalProgress1", 0));
		assertTrue(game.prefs().getBoolean("Medal19", false));
	}
}
