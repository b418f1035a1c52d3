package com.talriza.sandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
			assertTrue(screen, screen.contains("gfx/menu_but_" + i + ".png 112," + i * 90 + " 256x64"));
		}
		assertTrue(screen.contains("\"v0.3.0\""));
		assertTrue(((Music) game.get("mMusic")).isPlaying());
	}
}
