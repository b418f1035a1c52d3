// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the frame-rate logger, which logs nothing here.
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
