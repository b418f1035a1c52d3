/*
 * Plays the board rules through GameDriver. Laid squares of one colour merge when a piece drops,
 * and tapping a merged bunny clears it for points. Whatever was above then falls. Candies and
 * carrots change what a clear takes, and clears wear down harrumphs. Each test starts a game, lays
 * cells with place or placeSquare, taps to begin and drops the falling piece. It then reads board
 * fields, the score and stored medal progress.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	/** Lays a size x size square of one colour (or of harrumphs) with its top-left cell at (column, row). */
	static void placeSquare(GameDriver game, int column, int row, int size, int type) {
		for (int x = column; x < column + size; x++) {
			for (int y = row; y < row + size; y++) {
				game.place(x, y, type);
			}
		}
	}

	/**
	 * The game's own array, read by reflection and not copied, indexed [column][row]; cells
	 * changed through it change the game's board.
	 */
	static Tile[][] board(GameDriver game) {
		return (Tile[][]) game.get("tPlayBoard");
	}

	/** Makes the falling piece a candy of this colour (0: a carrot). */
	static void candy(GameDriver game, int colour) {
		game.set("iDropColor", colour);
		game.set("bDropCandy", true);
	}

	@Test
	public void twoMergesFromOneDropScoreAComboAndKeepTheirOwnCandy() {
		GameDriver game = new GameDriver();
		game.startGame(2, 2);
		placeSquare(game, 0, 10, 2, 1);
		placeSquare(game, 5, 10, 2, 5);
		// Gives the lower-left cell of the colour-1 square a candy, so only the merged bunny at
		// (0,10) should keep one.
		board(game)[0][11].setCandy(true, ((TextureRegion[]) game.get("mBunnyCandyRegions"))[1]);
		// The first tap starts play; every test here taps it before its first drop.
		game.tap(240, 300);
		game.drop();
		Tile[][] board = board(game);
		assertEquals(2, board[0][10].iSize);
		assertTrue(board[0][10].getCandy());
		assertEquals(2, board[5][10].iSize);
		assertFalse(board[5][10].getCandy());
		int score = (Integer) game.get("iScore");
		assertTrue(score > 99999 + 1500 && score <= 99999 + 1600);
		assertTrue(game.screen().contains("gfx/combo_1.png 315,600 64x64"));
		// Two merges from the one drop, so the progress stored for medal 10 reads 2.
		assertEquals(2, game.prefs().getInt("MedalProgress10", 0));
		// The combo sprite is gone once just over two seconds have passed.
		game.waitSeconds(2.1);
		assertFalse(game.screen().contains("gfx/combo_1.png"));
	}

	@Test
	public void theBiggestSquareWinsATapClearsItForPointsWhatIsAboveFallsAndLoneBunniesStay() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		placeSquare(game, 4, 9, 3, 5);
		placeSquare(game, 0, 10, 2, 1);
		// A lone colour-3 bunny sits on top of the colour-1 2 x 2 in column 0, and a 3 x 3 of
		// colour 5 lies at (4,9).
		game.place(0, 9, 3);
		game.tap(240, 300);
		game.drop();
		Tile[][] board = board(game);
		assertEquals(3, board[4][9].iSize);
		assertEquals(2, board[0][10].iSize);
		int score = (Integer) game.get("iScore");
		float speed = (Float) game.get("fDropSpeed");
		// Tapping any cell of the 2 x 2, here its lower right, clears it for 40000 and raises the
		// drop speed by one step of fDropAccel.
		game.tapCell(1, 11);
		assertEquals(score + 40000, game.get("iScore"));
		assertEquals(speed + (Float) game.get("fDropAccel"), (Float) game.get("fDropSpeed"), 0.001);
		// The lone bunny fell two rows, from (0,9) to (0,11); the next tap shows that a single
		// bunny is not cleared.
		assertEquals(3, board[0][11].iType);
		assertEquals(0, board[0][9].iType);
		assertEquals(0, board[1][11].iType);
		game.tapCell(0, 11);
		assertEquals(3, board[0][11].iType);
		game.tapCell(6, 11);
		// The 3 x 3 scores 270000, against 40000 for a 2 x 2.
		assertEquals(score + 40000 + 270000, game.get("iScore"));
		assertEquals(0, board[4][9].iType);
	}

	@Test
	public void aCandySinksToItsColourAndACandiedBunnyClearsAlone() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		game.place(3, 11, 1);
		// A colour-5 bunny rests on a colour-1 one in column 3, so a colour-1 candy landing on top
		// has to sink past it.
		game.place(3, 10, 5);
		game.tap(240, 300);
		candy(game, 1);
		game.drop();
		Tile[][] board = board(game);
		assertFalse(board[3][11].getCandy());
		// The sinking takes time: right after the drop the bottom bunny has no candy, and after
		// 4.5 seconds it has one.
		game.waitSeconds(4.5);
		assertTrue(board[3][11].getCandy());
		// A candied bunny clears alone when tapped, and the colour-5 bunny above falls into its
		// place.
		game.tapCell(3, 11);
		assertEquals(5, board[3][11].iType);
		assertFalse(board[3][11].getCandy());
		// A colour-5 candy now lands straight on the matching bunny, so it is candied at once.
		candy(game, 5);
		game.drop();
		assertTrue(board[3][11].getCandy());
	}

	@Test
	public void aTappedCarrotClearsEverySquareOfTheColourItTouches() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		placeSquare(game, 0, 10, 2, 1);
		placeSquare(game, 5, 10, 2, 1);
		game.place(3, 11, 1);
		// Row 11 now holds colour 1 in columns 0, 1, 3, 5 and 6 and colour 2 in column 2, leaving
		// column 4 empty.
		game.place(2, 11, 2);
		game.tap(240, 300);
		candy(game, 0);
		game.drop();
		int score = (Integer) game.get("iScore");
		// The point (240, 627) lies in cell (3,10), spanning x 215-265 and y 600-650, where the
		// carrot rests on the colour-1 bunny.
		game.tap(240, 627);
		Tile[][] board = board(game);
		for (int x = 0; x < 7; x++) {
			assertEquals(x == 2 ? 2 : 0, board[x][11].iType);
		}
		// The 80000 matches two 2 x 2 clears at 40000 each, as in the test above.
		assertEquals(score + 80000, game.get("iScore"));
		assertEquals(3, game.prefs().getInt("MedalProgress22", 0));
	}

	@Test
	public void aCarrotTappedOverAnEmptyBottomCellKeepsFalling() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		placeSquare(game, 2, 10, 2, 1);
		game.tap(240, 300);
		candy(game, 0);
		game.drop();
		// Clearing the square from under the carrot leaves it falling. The loop runs frames until
		// its sprite reaches y 650, the top of row 11. The tap then lands 40 below the carrot's
		// top.
		game.tapCell(2, 11);
		@SuppressWarnings("unchecked")
		Tile carrot = ((java.util.List<Tile>) game.get("alDroppedCandies")).get(0);
		while (carrot.sprImage.getY() < 650) {
			game.frames();
		}
		game.tap(240, carrot.sprImage.getY() + 40);
		// The game is still running, in state 1 rather than the 2 that fillTheMiddleColumn waits
		// for, and the carrot is marked as clearing.
		assertEquals(1, game.state());
		assertTrue(carrot.bClearing);
	}

	@Test
	public void clearsWearDownHarrumphsBesideThemAndTheBrokenOnesCountTowardsTheGoal() {
		GameDriver game = new GameDriver();
		// level 4: clear 3 harrumphs; its layout has single harrumphs at (1,10) (5,10) (0,11) (3,11) (6,11)
		game.startGame(0, 3);
		// Leaves the layout's harrumph at (5,10) one hit from breaking.
		board(game)[5][10].iHP = 1;
		game.place(4, 9, 8);
		placeSquare(game, 5, 8, 2, 7);
		// A 3 HP harrumph at (4,9) sits beside the colour-7 square at columns 5-6 and rows 8-9,
		// and the drop merges a 2 x 2 of harrumphs at (0,8).
		placeSquare(game, 0, 8, 2, 8);
		game.tap(240, 300);
		game.drop();
		Tile[][] board = board(game);
		assertEquals(20, board[0][8].iHP);
		// Clearing the colour-7 square breaks the worn harrumph below it, so the goal of 3 drops
		// to 2.
		game.tapCell(5, 8);
		assertEquals(0, board[5][10].iType);
		assertEquals(2, game.get("iEnemyHP"));
		assertEquals(1, game.prefs().getInt("MedalProgress20", 0));
		// the worn one beside the square fell into the gap below it
		assertEquals(8, board[4][10].iType);
		assertEquals(2, board[4][10].iHP);
		assertEquals("gfx/harrumph2.png", board[4][10].sprImage.getTextureRegion().getAssetPath());
	}
}
