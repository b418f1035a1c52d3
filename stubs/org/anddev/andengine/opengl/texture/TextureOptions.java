// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// texture options.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	/**
	 * Carries only the premultiply flag, without AndEngine's GL filter settings.
	 */
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true);

	public final boolean mPreMultipyAlpha;

	private TextureOptions(final boolean pPreMultipyAlpha) {
		this.mPreMultipyAlpha = pPreMultipyAlpha;
	}
}
