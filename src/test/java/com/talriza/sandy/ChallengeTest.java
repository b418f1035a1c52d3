/*
 * Plays challenge levels. Winning saves stars and medals, the stored difficulty changes a level's
 * goal and timer, and each goal type counts down to a win. The boss level merges and loses HP.
 * Games start with GameDriver.startGame(0, level). levelWithGoal swaps the goal fields after the
 * level loads but before the starting tap.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	@Test
	public void winningLevelOneSavesItsStarAndMedals() {
		GameDriver game = new GameDriver();
		game.startGame(0, 0);
		assertTrue(game.screen().contains("\"Clear 2 bunnies /  / At Least size 2\""));
		// every other size already cleared in this level: a 2 x 2 completes the set
		game.set("iClearSizeCount", new int[] { 1, 0, 1, 1, 1, 1, 1 });
		BoardRulesTest.placeSquare(game, 0, 10, 2, 1);
		BoardRulesTest.placeSquare(game, 5, 10, 2, 2);
		game.tap(240, 300);
		game.drop();
		// One of the two bunnies is cleared, and the goal bar's height reads 300.
		game.tapCell(0, 10);
		assertEquals(300, ((Rectangle) game.get("hpRemaining")).getHeight(), 0.5);
		game.tapCell(5, 10);
		assertTrue(game.screen().contains("\"Level Complete!\""));
		// Lev0 stores the first level's star count, here 1.
		assertEquals(1, game.prefs().getInt("Lev0", 0));
		assertEquals(1, game.prefs().getInt("MedalProgress1", 0));
		assertTrue(game.prefs().getBoolean("Medal19", false));
		game.key(KeyEvent.KEYCODE_BACK);
		// Back on the level page, the first button shows the lit first star and an unlit second
		// one.
		assertTrue(game.screen().contains("gfx/star_1.png 68,176 32x32\ngfx/star_0.png 101,176 32x32"));
	}

	@Test
	public void theDifficultyPicksTheLevelAndRunningOutOfTimeLoses() {
		// The value is written before the driver launches the activity, so the level reads it at
		// load: the goal becomes 4 bunnies and the timer 2:30.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE, Context.MODE_PRIVATE)
				.edit().putInt("Difficulty", 3).commit();
		GameDriver game = new GameDriver();
		game.startGame(0, 0);
		assertTrue(game.screen().contains("\"Clear 4 bunnies /  / At Least size 2\""));
		game.tap(240, 300);
		assertTrue(game.screen().contains("\"2:30\""));
		// A one-second timer makes the loss come within the 1.5-second wait.
		game.set("fTimer", 1f);
		game.waitSeconds(1.5);
		assertTrue(game.screen().contains("\"Try Again!\""));
		// A loss saves no star.
		assertEquals(0, game.prefs().getInt("Lev0", 0));
	}

	/** Level 1 with its goal turned to score (2), survive (3) or candies (5), and the goal amount. */
	static GameDriver levelWithGoal(int goal, int amount) {
		GameDriver game = new GameDriver();
		game.startGame(0, 0);
		game.set("iWinCondition", goal);
		game.set("iEnemyMaxHP", amount);
		game.set("iEnemyHP", amount);
		game.tap(240, 300);
		return game;
	}

	@Test
	public void scoreSurviveAndCandyGoalsCountDownToAWin() {
		GameDriver game = levelWithGoal(2, 40000);
		BoardRulesTest.placeSquare(game, 0, 10, 2, 1);
		// With a score goal a drop alone does not win: the state stays 1 until the 2 x 2 clear
		// adds its 40000.
		game.drop();
		assertEquals(1, game.state());
		game.tapCell(0, 10);
		assertTrue(game.screen().contains("\"Level Complete!\""));
		game = levelWithGoal(3, 2);
		// To survive 2 seconds: the game is still running after 1.5 seconds and won after 2.5.
		game.waitSeconds(1.5);
		assertEquals(1, game.state());
		game.waitSeconds(1);
		assertTrue(game.screen().contains("\"Level Complete!\""));
		game = levelWithGoal(5, 1);
		game.place(3, 11, 1);
		// With a candy goal of 1, tapping a candied bunny clears it alone and meets the goal.
		BoardRulesTest.board(game)[3][11].setCandy(true, ((TextureRegion[]) game.get("mBunnyCandyRegions"))[1]);
		game.tapCell(3, 11);
		assertTrue(game.screen().contains("\"Level Complete!\""));
	}

	@Test
	public void theBossMergesOnTheFirstDropAndClearsBesideItWearItDown() {
		GameDriver game = new GameDriver();
		game.startGame(0, 9);
		assertTrue(game.screen().contains("\"Defeat the boss /  / (Tap to start)\""));
		BoardRulesTest.placeSquare(game, 5, 5, 2, 1);
		game.tap(240, 300);
		game.drop();
		// The boss is a 5 x 5 with its top-left cell at (0,7), and its 125 HP is also the level's
		// full goal.
		Tile boss = BoardRulesTest.board(game)[0][7];
		assertEquals(5, boss.iSize);
		assertEquals(125, boss.iHP);
		assertEquals(125, game.get("iEnemyMaxHP"));
		game.tapCell(5, 5);
		// 8 for clearing a 2 x 2, 1 for the boss cell beside it
		assertEquals(124, boss.iHP);
		// The goal drops by both hits: 125 - 8 - 1 = 116.
		assertEquals(116, game.get("iEnemyHP"));
		assertEquals(1, game.state());
	}
}
