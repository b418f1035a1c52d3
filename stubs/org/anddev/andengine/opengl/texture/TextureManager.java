// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the texture manager; there is no GL to load textures into.
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	/**
	 * Does nothing here, while AndEngine's queues the texture for loading into GL.
	 */
	public void loadTexture(final Texture pTexture) {
	}

	public void loadTextures(final Texture... pTextures) {
	}
}
