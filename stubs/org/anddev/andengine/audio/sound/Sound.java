// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a sound that plays silently.
package org.anddev.andengine.audio.sound;

public class Sound {
	public void play() {
	}
}
