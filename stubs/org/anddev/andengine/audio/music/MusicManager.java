// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// the music manager, holding nothing.
package org.anddev.andengine.audio.music;

public class MusicManager {
}
