// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the font manager; there is no GL to load fonts into.
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}

	public void loadFonts(final Font... pFonts) {
	}
}
