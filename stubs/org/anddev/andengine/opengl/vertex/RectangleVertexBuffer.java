// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a rectangle's vertex buffer, which holds nothing without GL.
package org.anddev.andengine.opengl.vertex;

/**
 * Holds nothing.
 */
public class RectangleVertexBuffer {
}
