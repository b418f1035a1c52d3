package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessTest {
	/** Taps to begin, then drops every piece in the middle column until it is full. */
	static void fillTheMiddleColumn(GameDriver game) {
		game.set("rRand", new Random(7));
		game.tap(240, 300);
		for (int i = 0; i < 40 && game.state() != 2; i++) {
			game.drop();
		}
		assertTrue(game.screen(), game.screen().contains("\"Game Over!\""));
	}

	@Test
	public void gamesPlayedCarryAcrossLaunches() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		fillTheMiddleColumn(game);
		game.key(KeyEvent.KEYCODE_BACK);
		game.tap(240, 264);
		fillTheMiddleColumn(game);

		GameDriver relaunched = new GameDriver();
		relaunched.startGame(2, 0);
		fillTheMiddleColumn(relaunched);
		assertEquals(3, relaunched.prefs().getInt("MedalProgress26", 0));
	}
}
