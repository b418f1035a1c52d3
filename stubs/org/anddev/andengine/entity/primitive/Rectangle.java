// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a plain coloured rectangle.
package org.anddev.andengine.entity.primitive;

public class Rectangle extends BaseRectangle {
	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
