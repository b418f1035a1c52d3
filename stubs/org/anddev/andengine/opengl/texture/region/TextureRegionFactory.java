// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// makes a region from an image asset, sized by the image's own bounds, failing when it is missing.
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegionFactory {
	/**
	 * The position arguments are ignored, while AndEngine places the image at that spot in the
	 * texture.
	 */
	public static TextureRegion createFromAsset(final Texture pTexture, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image's bounds are read and no pixels are decoded.
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Missing asset: " + pAssetPath, e);
		}
		return new TextureRegion(pTexture, options.outWidth, options.outHeight, pAssetPath);
	}
}
