// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the sound manager, holding nothing.
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
