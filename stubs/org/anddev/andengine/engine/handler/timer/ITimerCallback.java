// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// what a TimerHandler calls when its time has passed.
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	public void onTimePassed(final TimerHandler pTimerHandler);
}
