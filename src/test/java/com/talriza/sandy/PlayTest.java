/*
 * Plays game 2 in mode 0 through the driver and checks a falling piece with its preview, sliding
 * under loose and tight control, and dropping for points. It also checks pausing and resuming by
 * button, tap and keys.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void aPieceFallsWithItsPreviewSlidesAndDropsForPoints() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		game.tap(240, 300);
		int colour = (Integer) game.get("iDropColor");
		String screen = game.screen();
		// The falling piece is at x 215, with y from 50 to 59, and the preview is at 5,5; the
		// whole screen text is the failure message.
		assertTrue(screen, screen.matches("(?s).*gfx/[a-z]+bunnyfall\\.png 215,5\\d 50x50.*"));
		assertTrue(screen.matches("(?s).*gfx/[a-z]+(bunny|candy)\\.png 5,5 50x50.*"));
		assertTrue(screen.contains("\"Speed: 1\""));
		game.slide(-1);
		assertEquals(2, game.get("iDropColumn"));
		// One slide left gives column 2, whose guide bar is the 50 by 600 rectangle at x 165, 50
		// px left of the piece's x 215.
		assertTrue(game.screen().contains("rectangle 165,100 50x600"));
		game.drop();
		assertEquals(colour, BoardRulesTest.board(game)[2][11].iType);
		int score = (Integer) game.get("iScore");
		assertTrue(score > 1500 && score <= 1600);
		assertEquals(3, game.get("iDropColumn"));
	}

	@Test
	public void slidesStopAtTheEdgesAndAtFullColumnsAndTightControlMovesOneColumnADrag() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		game.tap(240, 300);
		// loose: one long drag moves a column each 60 px, up to the left edge
		game.swipe(400, 150, 150, 150);
		// 250 px at 60 px a column is four columns, one more than column 3 has on its left, so
		// ending at 0 shows the edge stops it.
		assertEquals(0, game.get("iDropColumn"));
		game.set("bLooseOn", false);
		game.swipe(150, 150, 400, 150);
		// Under tight control the same 250 px drag moves one column.
		assertEquals(1, game.get("iDropColumn"));
		game.place(2, 0, 1);
		game.slide(1);
		assertEquals(1, game.get("iDropColumn"));
	}

	@Test
	public void thePauseButtonOrMenuPausesAndATapBackOrMenuResumes() {
		GameDriver game = new GameDriver();
		game.startGame(2, 0);
		game.tap(240, 300);
		game.tap(32, 668);
		assertEquals(0, game.state());
		assertTrue(game.screen().contains("\"Paused\""));
		assertFalse(game.screen().contains("gfx/pause.png"));
		float y = ((ChangeableSprite) game.get("mDropping")).getY();
		game.waitSeconds(1);
		// With zero tolerance, the piece's y must not change while paused.
		assertEquals(y, ((ChangeableSprite) game.get("mDropping")).getY(), 0);
		game.tap(240, 400);
		assertEquals(1, game.state());
		assertFalse(game.screen().contains("\"Paused\""));
		game.key(KeyEvent.KEYCODE_MENU);
		assertEquals(0, game.state());
		game.key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, game.state());
		game.key(KeyEvent.KEYCODE_MENU);
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, game.state());
		assertTrue(game.screen().contains("gfx/pause.png"));
	}
}
