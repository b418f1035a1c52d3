// Stand-in for AndEngine's GLES1 API, written from this game's calls only (no registry serves it):
// a rectangle with a size, scaled and rotated about its middle unless told otherwise, hit-tested as
// it shows (scaled about its scale centre, rotation aside). The GL hooks do nothing.
package org.anddev.andengine.entity.primitive;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class BaseRectangle extends Entity {
	protected float mWidth;
	protected float mHeight;

	public BaseRectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.setScaleCenter(pWidth / 2, pHeight / 2);
		this.setRotationCenter(pWidth / 2, pHeight / 2);
	}

	public BaseRectangle(final float pX, final float pY, final float pWidth, final float pHeight, final RectangleVertexBuffer pRectangleVertexBuffer) {
		this(pX, pY, pWidth, pHeight);
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	/** The left edge as shown: the scale moves it towards or away from the scale centre. */
	public float getShownX() {
		return this.mX + this.mScaleCenterX * (1 - this.mScale);
	}

	public float getShownY() {
		return this.mY + this.mScaleCenterY * (1 - this.mScale);
	}

	public boolean contains(final float pX, final float pY) {
		final float left = this.getShownX();
		final float top = this.getShownY();
		return pX >= left && pX < left + this.mWidth * this.mScale && pY >= top && pY < top + this.mHeight * this.mScale;
	}

	protected void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	protected void onInitDraw(final GL10 pGL) {
	}

	protected void onApplyTransformations(final GL10 pGL) {
	}
}
