// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a text whose width and height follow its words and its font.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.font.Font;

public class Text extends BaseRectangle {
	protected final Font mFont;
	private String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, pFont.getStringWidth(pText), pFont.getTextHeight(pText));
		this.mFont = pFont;
		this.mText = pText;
	}

	public String getText() {
		return this.mText;
	}

	protected void updateText(final String pText) {
		this.mText = pText;
		this.setWidth(this.mFont.getStringWidth(pText));
		this.setHeight(this.mFont.getTextHeight(pText));
	}
}
