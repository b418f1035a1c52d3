// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// what the engine and scenes call each frame.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);

	public void reset();
}
