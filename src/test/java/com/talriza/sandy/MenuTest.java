/*
 * Drives the menus through their buttons, taps and the back and menu keys, checking by scene field
 * name or by what is on screen. mainButton turns a button number into the tap point other tests
 * reuse. The exit pop-up swallows taps outside its two buttons, and its left button closes it. Its
 * right one kills the process, seen through Robolectric's ShadowProcess.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/** Taps main menu button 1-7, top to bottom. */
	static void mainButton(GameDriver game, int button) {
		// Buttons are drawn at y 90 * n with a height of 64, so 90 * n + 32 hits the middle:
		// button 2 is tapped at y 212.
		game.tap(240, 90 * button + 32);
	}

	@Test
	public void eachMainMenuButtonOpensItsScreenAndATapOrKeyComesBack() {
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		mainButton(game, 2);
		assertEquals("mAchievementsScene", game.sceneName());
		// The menu key leaves the achievements screen open, while back returns to the main menu.
		game.key(KeyEvent.KEYCODE_MENU);
		assertEquals("mAchievementsScene", game.sceneName());
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals("mMenuScene", game.sceneName());
		mainButton(game, 3);
		assertTrue(game.screen().contains("\"Programming / "));
		// Any tap on the credits screen leads back.
		game.tap(240, 400);
		assertEquals("mMenuScene", game.sceneName());
		mainButton(game, 4);
		assertTrue(game.screen().contains("\"1. Drop Bunnies / 2. Clear Bunnies / 3. ???? / 4. Profit\""));
		// On the instructions screen the menu key does return, unlike on achievements.
		game.key(KeyEvent.KEYCODE_MENU);
		assertEquals("mMenuScene", game.sceneName());
		mainButton(game, 5);
		assertEquals("mScoreScene", game.sceneName());
		game.tap(240, 400);
		mainButton(game, 6);
		assertEquals("mOptionScene", game.sceneName());
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals("mMenuScene", game.sceneName());
		assertTrue(game.screen().contains("gfx/menu_but_7.png"));
	}

	@Test
	public void thePlayMenuLeadsToEachModeAndBackStepsOut() {
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		mainButton(game, 1);
		String screen = game.screen();
		assertTrue(screen.contains("gfx/challengemode.png 176,200"));
		assertTrue(screen.contains("gfx/survivalmode.png 76,400"));
		assertTrue(screen.contains("gfx/endlessmode.png 276,400"));
		assertFalse(screen.contains("gfx/menu_but_1.png"));
		// The lower-left icon opens survival, whose lower-right choice shows lightning mode; back
		// returns to the play menu, where the lower-right icon opens endless.
		game.tap(140, 464);
		assertTrue(game.screen().contains("gfx/lightningmode.png 276,400"));
		game.key(KeyEvent.KEYCODE_BACK);
		game.tap(340, 464);
		assertTrue(game.screen().contains("gfx/7color.png 276,400"));
		game.key(KeyEvent.KEYCODE_MENU);
		assertTrue(game.screen().contains("gfx/menu_but_1.png"));
		mainButton(game, 1);
		game.tap(240, 264);
		assertTrue(game.screen().contains("gfx/rightarrow.png"));
		game.key(KeyEvent.KEYCODE_BACK);
		// From the level pages it takes two backs to reach the main menu.
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.screen().contains("gfx/menu_but_1.png"));
		assertFalse(game.screen().contains("gfx/challengemode.png"));
	}

	@Test
	public void theExitPopUpsNoClosesItAndYesEndsTheProcess() {
		GameDriver game = new GameDriver();
		game.waitSeconds(10);
		mainButton(game, 7);
		assertTrue(game.screen().contains("\"Exit Amoebunnies?\""));
		// taps beside its buttons, even on a menu button, do nothing while it shows
		mainButton(game, 1);
		game.tap(240, 300);
		assertTrue(game.screen().contains("\"Exit Amoebunnies?\""));
		assertFalse(game.screen().contains("gfx/challengemode.png"));
		// No sits at (150, 375) and Yes at (330, 375).
		game.tap(150, 375);
		assertFalse(game.screen().contains("\"Exit Amoebunnies?\""));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// On the main menu, back opens the pop-up just as button 7 does.
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.screen().contains("\"Exit Amoebunnies?\""));
		game.tap(330, 375);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
