/*
 * Checks the launch sequence and the layout. The splash gives way to the loading scene after five
 * seconds and to the main menu after ten. The menu shows seven buttons and the version text while
 * the music plays. The banner view shares its parent with the game view, and the game view fills
 * that parent's height.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.anddev.andengine.audio.music.Music;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashThenTitleThenMainMenuWithItsSevenButtonsAndMusic() {
		GameDriver game = new GameDriver();
		assertEquals("mSplashScene", game.sceneName());
		game.waitSeconds(5);
		assertEquals("mLoadingScene", game.sceneName());
		game.waitSeconds(5);
		assertEquals("mMenuScene", game.sceneName());
		String screen = game.screen();
		for (int i = 1; i <= 7; i++) {
			// Button i is drawn at x 112 and y 90 * i, so the fourth sits at (112, 360).
			assertTrue(screen, screen.contains("gfx/menu_but_" + i + ".png 112," + i * 90 + " 256x64"));
		}
		assertTrue(screen.contains("\"v0.3.0\""));
		assertTrue(((Music) game.get("mMusic")).isPlaying());
	}

	@Test
	public void theAdBannerSitsAtTheBottomOverTheGame() {
		GameDriver game = new GameDriver();
		View banner = game.activity.findViewById(19);
		View screen = (View) banner.getParent();
		assertEquals(screen, game.view.getParent());
		assertEquals(screen.getHeight(), banner.getBottom());
		// left + right equalling the parent's width means equal margins on both sides, so the
		// banner is centred.
		assertEquals(screen.getWidth(), banner.getLeft() + banner.getRight());
		assertEquals(Math.round(50 * screen.getResources().getDisplayMetrics().density), banner.getHeight());
		assertEquals(screen.getHeight(), game.view.getHeight());
	}
}
