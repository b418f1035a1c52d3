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
	/** Lays a 2 x 2 square of one colour with its top-left cell at (column, row). */
	static void placeSquare(GameDriver game, int column, int row, int type) {
		for (int x = column; x < column + 2; x++) {
			for (int y = row; y < row + 2; y++) {
				game.place(x, y, type);
			}
		}
	}

	static Tile[][] board(GameDriver game) {
		return (Tile[][]) game.get("tPlayBoard");
	}

	@Test
	public void aCandiedMergeLeavesTheNextMergeOfThePassPlain() {
		GameDriver game = new GameDriver();
		game.startGame(2, 2);
		placeSquare(game, 0, 10, 1);
		placeSquare(game, 5, 10, 5);
		board(game)[0][11].setCandy(true, ((TextureRegion[]) game.get("mBunnyCandyRegions"))[1]);
		game.tap(240, 300);
		game.drop();
		Tile[][] board = board(game);
		assertEquals(2, board[0][10].iSize);
		assertTrue(board[0][10].getCandy());
		assertEquals(2, board[5][10].iSize);
		assertFalse(board[5][10].getCandy());
	}
}
