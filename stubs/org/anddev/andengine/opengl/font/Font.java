// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a font. Robolectric's Paint measures nothing, so each character takes half the font's size in
// width and each line the font's size in height.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
	private final Texture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final boolean mAntiAlias;
	private final int mColor;

	public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mTypeface = pTypeface;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColor = pColor;
	}

	/** The width of the longest line. */
	public float getStringWidth(final String pText) {
		int longest = 0;
		for(final String line : pText.split("\n", -1)) {
			longest = Math.max(longest, line.length());
		}
		// Nine characters at size 30 give a width of 135 here; AndEngine's Font sums each glyph's
		// measured advance instead.
		return longest * this.mSize / 2;
	}

	public float getTextHeight(final String pText) {
		return pText.split("\n", -1).length * this.mSize;
	}
}
