// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the resolution policy, a plain holder of the wanted width and height.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	/**
	 * The ratio is only stored here; AndEngine's policy uses it to size the view, letterboxing it.
	 */
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		this.mRatio = pWidthRatio / pHeightRatio;
	}
}
