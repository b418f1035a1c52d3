/*
 * Shows a single static message window with two buttons. initializePopUp must run once to build
 * the sprites and text fields. showPopUp then sets the text and attaches everything to the scene's
 * last child, and hidePopUp detaches it; bActive keeps either call from running twice in a row.
 */
package com.talriza.sandy;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

// **************************************************************************
//
//   Configurable pop-up message
//
// **************************************************************************
public class PopUp {
	private static boolean bActive;
	
	private static ChangeableSprite sprWindow;
	private static ChangeableSprite sprBut1;
	private static ChangeableSprite sprBut2;
	
	private static ChangeableText txtMessage;
	private static ChangeableText txtBut1;
	private static ChangeableText txtBut2;
	
	public static void initializePopUp(TextureRegion mWindowRegion, Font mFont) {
		// Set the size and position of the pop-up window and buttons
		sprWindow = new ChangeableSprite(65, 250, 350, 150, mWindowRegion);
		sprWindow.setVisible(true);
		// Both buttons use the window's region and share its bottom 50 px. With the window at (65,
		// 250) and sized 350x150, they sit at y 350 and x 65 and 240.
		sprBut1 = new ChangeableSprite(sprWindow.getX(), sprWindow.getY()+sprWindow.getHeight()-50, 175, 50, mWindowRegion);
		sprBut2 = new ChangeableSprite(sprWindow.getX()+175, sprWindow.getY()+sprWindow.getHeight()-50, 175, 50, mWindowRegion);
		
		// Prepare the text
		txtMessage = new ChangeableText(sprWindow.getX()+10, sprWindow.getY()+10, mFont, "", 140);
		txtBut1 = new ChangeableText(sprBut1.getX()+5, sprBut1.getY()+5, mFont, "", 50);
		txtBut2 = new ChangeableText(sprBut2.getX()+5, sprBut2.getY()+5, mFont, "[", 50);
	}
	
	public static void showPopUp(Scene mScene, String sMessage, String sBut1Text, String sBut2Text) {
		if(!PopUp.bActive) {
			txtMessage.setText(sMessage);
			txtMessage.setPosition(sprWindow.getX() + 10, sprWindow.getY() + 10);
			txtBut1.setText(sBut1Text);
			txtBut1.setPosition(sprBut1.getX() + 5, sprBut1.getY() + 5);
			txtBut2.setText(sBut2Text);
			txtBut2.setPosition(sprBut2.getX() + 5, sprBut2.getY() + 5);

			// The window and buttons are attached before the text, so the text draws over them.
			mScene.getLastChild().attachChild(sprWindow);
			mScene.getLastChild().attachChild(sprBut1);
			mScene.getLastChild().attachChild(sprBut2);
			mScene.getLastChild().attachChild(txtMessage);
			mScene.getLastChild().attachChild(txtBut1);
			mScene.getLastChild().attachChild(txtBut2);
			
			PopUp.bActive = true;
		}
	}
	
	public static void hidePopUp(Scene mScene) {
		if(PopUp.bActive) {
			// Must be given the same scene whose last child received these nodes in showPopUp.
			mScene.getLastChild().detachChild(sprWindow);
			mScene.getLastChild().detachChild(sprBut1);
			mScene.getLastChild().detachChild(sprBut2);
			mScene.getLastChild().detachChild(txtMessage);
			mScene.getLastChild().detachChild(txtBut1);
			mScene.getLastChild().detachChild(txtBut2);
			
			PopUp.bActive = false;
		}
	}
	
	public static boolean isActive() {
		return PopUp.bActive;
	}
	
	public static int checkClick(float fX, float fY) {
		// Returns 0 for the left button, 1 for the right and -1 otherwise; the left button is
		// tested first.
		int iButtonPress = -1;
		
		if(sprBut1.contains(fX, fY)) {
			iButtonPress = 0;
		}else if(sprBut2.contains(fX, fY)) {
			iButtonPress = 1;
		}
		
		return iButtonPress;
	}
	
}
