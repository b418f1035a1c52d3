/*
 * Keeps a static level-select page: nine buttons in a 3x3 grid, plus a tenth between previous and
 * next arrows, all attached to the menu scene's last child. buildMenuPage must run first, because
 * every other method reads the arrays it fills. Page turns reuse the same ten items and swap their
 * region, number and stars, while openPage and closePage only toggle visibility.
 */
package com.talriza.sandy;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class MenuPage {

	private static int iPage;
	private static final int MAX_PAGES = 3;
	private static MenuItem[] mLevelsMenu;
	private static TextureRegion[] mButtonRegion;
	private static TextureRegion[] mStars;
	/**
	 * Star count per zero-based level index, read up to index MAX_PAGES*10 - 1 = 29.
	 */
	private static int[] mCompleted;
	private static Sprite sprPrevMenu;
	private static Sprite sprNextMenu;
	
	public static void buildMenuPage(int iCurPage, Scene mMenuScene, TextureRegion[] mLevelsRegion, Font mNumberFont, TextureRegion[] tStarRegions, TextureRegion[] tArrowRegions, int[] iLevelCompletion) {

		iPage = iCurPage;
		mLevelsMenu = new MenuItem[10];				// 9 grid level buttons + 1 button for the tenth level
		mButtonRegion = mLevelsRegion;
		mStars = tStarRegions;
		mCompleted = iLevelCompletion;
		
		// Draw level selection buttons
		for(int a = 0; a < 3; a++){
			for(int b = 0; b < 3; b++){
				
				// Columns land at x 52, 177 and 302, and rows at y 95, 224 and 353. Labels are
				// one-based: page 2, row 1, column 2 gives 10 + 3 + 2 + 1 = 16.
				mLevelsMenu[a*3+b] = new MenuItem((b*125)+52, (a*129)+95, mButtonRegion[iPage-1], mNumberFont, ((iPage-1)*10)+(a*3)+b+1, tStarRegions);
				mLevelsMenu[a*3+b].setVisible(false);
				
				mMenuScene.getLastChild().attachChild(mLevelsMenu[a*3+b].mainButton);
				mMenuScene.getLastChild().attachChild(mLevelsMenu[a*3+b].txtNumber);
				mMenuScene.getLastChild().attachChild(mLevelsMenu[a*3+b].starsShown[0]);
				mMenuScene.getLastChild().attachChild(mLevelsMenu[a*3+b].starsShown[1]);
				mMenuScene.getLastChild().attachChild(mLevelsMenu[a*3+b].starsShown[2]);
			}
		}
		
		// Draw previous/next page arrows with the tenth level button between them
		sprPrevMenu = new Sprite(52, 482, tArrowRegions[0]);
		sprPrevMenu.setVisible(false);
		// Slot 9 holds the page's last level, numbered page*10.
		mLevelsMenu[9] = new MenuItem(177, 482, mButtonRegion[iPage-1], mNumberFont, iPage*10, tStarRegions);
		mLevelsMenu[9].setVisible(false);
		sprNextMenu = new Sprite(302, 482, tArrowRegions[1]);
		sprNextMenu.setVisible(false);
		
		mMenuScene.getLastChild().attachChild(mLevelsMenu[9].mainButton);
		mMenuScene.getLastChild().attachChild(mLevelsMenu[9].txtNumber);
		mMenuScene.getLastChild().attachChild(mLevelsMenu[9].starsShown[0]);
		mMenuScene.getLastChild().attachChild(mLevelsMenu[9].starsShown[1]);
		mMenuScene.getLastChild().attachChild(mLevelsMenu[9].starsShown[2]);
		mMenuScene.getLastChild().attachChild(sprPrevMenu);
		mMenuScene.getLastChild().attachChild(sprNextMenu);
		
		for(int c = 0; c < 10; c++) {
			// A count of 2 gives star 0 region 1 and star 1 region 2; the third star keeps the
			// empty region 0.
			for(int d = 0; d < mCompleted[((iPage-1)*10)+c]; d++) {
				mLevelsMenu[c].starsShown[d].setTextureRegion(mStars[d+1]);
			}
		}
		
	}

	public static void nextPage() {
		iPage++;
		// The page reloads even when clamped.
		if(iPage > MAX_PAGES) {
			iPage = MAX_PAGES;
		}
		loadPage();
	}
	
	public static void previousPage() {
		iPage--;
		if(iPage < 1) {
			iPage = 1;
		}
		loadPage();
	}
	
	private static void loadPage() {
		for(int a = 0; a < 10; a++) {
			mLevelsMenu[a].mainButton.setTextureRegion(mButtonRegion[iPage-1]);
			mLevelsMenu[a].setTextNumber(Integer.toString(((iPage-1)*10)+(a+1)));
			for(int b = 0; b < 3; b++) {
				// Empties every star first, or filled stars from the previous page would stay on
				// levels with fewer stars.
				mLevelsMenu[a].starsShown[b].setTextureRegion(mStars[0]);
			}
			for(int c = 0; c < mCompleted[((iPage-1)*10)+a]; c++) {
				mLevelsMenu[a].starsShown[c].setTextureRegion(mStars[c+1]);
			}
		}
		setArrows();
	}
	
	public static void openPage() {
		for(int b = 0; b < mLevelsMenu.length; b++) {
			mLevelsMenu[b].setVisible(true);
		}
		setArrows();
	}
	
	public static void closePage() {
		for(int b = 0; b < mLevelsMenu.length; b++) {
			mLevelsMenu[b].setVisible(false);
		}
		sprPrevMenu.setVisible(false);
		sprNextMenu.setVisible(false);
	}
	
	private static void setArrows() {
		if(iPage == MenuPage.MAX_PAGES) {
			sprNextMenu.setVisible(false);
		}else {
			sprNextMenu.setVisible(true);
		}
		if(iPage == 1) {
			sprPrevMenu.setVisible(false);
		}else {
			sprPrevMenu.setVisible(true);
		}
	}
	
	/**
	 * Returns the zero-based level index, so slot 4 on page 2 gives 14, or -1 when no button is
	 * hit. A miss may still turn the page.
	 */
	public static int processClick(float fDownX, float fDownY) {
		int iSelectedLevel = -1;
		
		for(int a = 0; a < mLevelsMenu.length; a++) {
			if(mLevelsMenu[a].mainButton.contains(fDownX, fDownY)) {
				iSelectedLevel = (a + ((iPage-1) * 10));
			}
		}
		
		// Arrows react only when no level button was hit and only while visible, so a hidden arrow
		// on the first or last page ignores taps.
		if(iSelectedLevel == -1) {
			if(sprNextMenu.contains(fDownX, fDownY) && sprNextMenu.isVisible()) {
				MenuPage.nextPage();
			}

			if(sprPrevMenu.contains(fDownX, fDownY) && sprPrevMenu.isVisible()) {
				MenuPage.previousPage();
			}
		}
		
		return iSelectedLevel;
	}
	
	public static int getPage() {
		return iPage;
	}
	
	public static void setStar(int iWinPage, int iWinLevel, int iDifficulty, TextureRegion[] tStarRegions) {
		mCompleted[iWinLevel] = iDifficulty;
		for(int a = 0; a < iDifficulty; a++) {
			// Updates slot iWinLevel % 10, so level index 14 updates slot 4, and fills only the
			// first iDifficulty stars.
			mLevelsMenu[iWinLevel%10].starsShown[a].setTextureRegion(tStarRegions[a+1]);
		}
	}
	
}
