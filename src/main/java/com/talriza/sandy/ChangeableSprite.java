/*
 * A textured rectangle whose texture region can be swapped after construction, which also stores a
 * layer number and a timer value. Drawing turns on texturing, then on each transform lets the
 * current region apply itself to GL, so a swapped region shows on the next frame.
 */
package com.talriza.sandy;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class ChangeableSprite extends BaseRectangle {

	protected TextureRegion mTextureRegion;
	protected int layer;
	public float fTimer;
	
	public ChangeableSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion){
		super(pX, pY, pWidth, pHeight);
		
		this.mTextureRegion = pTextureRegion;
		
		// Needs a non-null region with a texture. The blend mode is chosen here and in reset from
		// that texture's premultiplied-alpha option; setTextureRegion does not choose it again.
		this.initBlendFunction();
		fTimer = 0f;
	}
	
	public ChangeableSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion, final RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pX, pY, pWidth, pHeight, pRectangleVertexBuffer);
		
		this.mTextureRegion = pTextureRegion;

		this.initBlendFunction();
		fTimer = 0f;
	}

	public TextureRegion getTextureRegion(){
		return this.mTextureRegion;
	}
	
	public void setTextureRegion(final TextureRegion region){
		this.mTextureRegion = region;
	}
	
	public void setTimer(float fTime) {
		this.fTimer = fTime;
	}
	
	@Override
	public void reset() {
		super.reset();
		this.initBlendFunction();
	}
	
	@Override
	protected void onInitDraw(final GL10 pGL) {
		super.onInitDraw(pGL);
		GLHelper.enableTextures(pGL);
		GLHelper.enableTexCoordArray(pGL);
	}

	@Override
	protected void onApplyTransformations(final GL10 pGL) {
		super.onApplyTransformations(pGL);
		this.mTextureRegion.onApply(pGL);
	}	

	private void initBlendFunction() {
		// Premultiplied colours already carry their alpha, so the source is added at full weight
		// and the destination is scaled by one minus the source alpha.
		if(this.mTextureRegion.getTexture().getTextureOptions().mPreMultipyAlpha) {
			this.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
	
	public void setLayer(int layer) {
		this.layer = layer;
	}
	
	public int getLayer() {
		return this.layer;
	}
	
}
