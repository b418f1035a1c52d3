// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// GL state helpers, which do nothing without GL.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

/**
 * Both methods are empty, while AndEngine's set GL state.
 */
public class GLHelper {
	public static void enableTextures(final GL10 pGL) {
	}

	public static void enableTexCoordArray(final GL10 pGL) {
	}
}
