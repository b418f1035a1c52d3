// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a region of a texture, the size of its image, knowing the asset it came from.
package org.anddev.andengine.opengl.texture.region;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegion {
	private final Texture mTexture;
	private final int mWidth;
	private final int mHeight;
	private final String mAssetPath;

	/**
	 * Takes an asset path where AndEngine's takes the region's position in the texture.
	 */
	public TextureRegion(final Texture pTexture, final int pWidth, final int pHeight, final String pAssetPath) {
		this.mTexture = pTexture;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mAssetPath = pAssetPath;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public String getAssetPath() {
		return this.mAssetPath;
	}

	/**
	 * Empty here, while AndEngine's binds the texture for drawing.
	 */
	public void onApply(final GL10 pGL) {
	}
}
