/*
 * One level button for the level menu: a button sprite, its level number centred on it and three
 * star sprites below, all placed from one origin and shown or hidden together.
 */
package com.talriza.sandy;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class MenuItem {

	public ChangeableSprite mainButton;
	public ChangeableSprite[] starsShown;
	public ChangeableText txtNumber;
	
	public MenuItem(int iDrawX, int iDrawY, TextureRegion tRegion, Font fTextFont, int iNum, TextureRegion[] tStarRegions) {
		
		// Draw level button
		mainButton = new ChangeableSprite(iDrawX, iDrawY, tRegion.getWidth(), tRegion.getHeight(), tRegion);
		mainButton.setScale(.8f);
		
		// Create text for level button, which is currently black
		txtNumber = new ChangeableText(iDrawX, iDrawY, fTextFont, Integer.toString(iNum), 20);
		// Centres the label on the unscaled button: at x 52, a 100-wide button and 20-wide text
		// put it at 52 + 50 - 10 = 92.
		txtNumber.setPosition(iDrawX + mainButton.getWidth()/2 - txtNumber.getWidth()/2, iDrawY + mainButton.getHeight()/2 - txtNumber.getHeight()/2);
		txtNumber.setScale(.8f);
		txtNumber.setColor(0,0,0);
		
		// Create three stars, all using the empty star region
		starsShown = new ChangeableSprite[3];
		for(int b = 0; b < 3; b++) {
			// Stars sit 33 px apart and 65 px below the origin, and all start on region 0, the
			// empty star.
			starsShown[b] = getStar(iDrawX + (33*b), iDrawY + 65, 0, tStarRegions);
			starsShown[b].setScale(.5f);
		}
		
	}
	
	private ChangeableSprite getStar(int iDrawX, int iDrawY, int iStarType, TextureRegion[] tStarRegions) {
		return new ChangeableSprite(iDrawX, iDrawY, tStarRegions[iStarType].getWidth(), tStarRegions[iStarType].getHeight(), tStarRegions[iStarType]);
	}
	
	public void setTextNumber(String strNumber) {
		this.txtNumber.setText(strNumber);
		// Centres the label again because its width changes with the number of digits.
		this.txtNumber.setPosition(this.mainButton.getX()+(this.mainButton.getWidth()/2) - txtNumber.getWidth()/2, this.mainButton.getY()+(this.mainButton.getHeight()/2) - txtNumber.getHeight()/2);
	}
	
	public void setVisible(boolean bVis) {
		this.mainButton.setVisible(bVis);
		for(int a = 0; a < this.starsShown.length; a++) {
			starsShown[a].setVisible(bVis);
		}
		this.txtNumber.setVisible(bVis);
	}
	
}
