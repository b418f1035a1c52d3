package com.talriza.sandy;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

// ********************************************************************************
//                           One space on game board
// ********************************************************************************
public class Tile {

	/**
	 * Scales a 128 px region to one 50 px cell. Size 2 gives 100 px.
	 */
	private static final float SCALE_RATIO = 50f/128f;

	private int iX;
	private int iY;
	
	// Type of tile
	public int iType;
	public static final int TILE_BLANK = 0;
	public static final int TILE_RED = 1;
	public static final int TILE_ORANGE = 2;
	public static final int TILE_YELLOW = 3;
	public static final int TILE_GREEN = 4;
	public static final int TILE_BLUE = 5;
	public static final int TILE_PURPLE = 6;
	public static final int TILE_WHITE = 7;
	public static final int TILE_HARRUMPH = 8;
	
	// Size of this tile (in grid-spaces)
	// 1 = normal
	// 2 = large
	// 3 = very large
	// 0 = partial (nothing should draw, part of a larger tile)
	public int iSize;
	
	// Root of this tile
	// True = this space is root (prevents non-root tiles from clearing)
	// False = this is not root (needs root to clear, so the children tiles aren't orphaned)
	public boolean bRoot;
	
	// If this is not root, which space is it attached to (so multiple blocks can be cleared properly)
	public Coords cParent;
	
	// Is this tile due to be cleared
	public boolean bClearing;
	public float fHoriz;
	public float fVert;
	
	// Does this tile have a candy in it
	private boolean bHasCandy;
	public int iHP;
	
	// Drawing information
	public ChangeableSprite sprImage;
	public int iDrawX;
	public int iDrawY;

	public Tile(int iGridX, int iGridY, int type, int size, boolean root, TextureRegion tRegion) {
		
		iX = iGridX;
		iY = iGridY;
		
		// The grid origin is at (65,100) with 50 px cells, so grid (2,3) draws at (165,250).
		iDrawX = iX*50+MainActivity.GRID_START_X;
		iDrawY = iY*50+MainActivity.GRID_START_Y;
		
		iType = type;
		iSize = size;
		bRoot = root;
		
		// A tile starts as its own parent.
		cParent = new Coords(iX, iY);
		bClearing = false;
		bHasCandy = false;
		iHP = 0;
		
		sprImage = new ChangeableSprite(iDrawX, iDrawY, tRegion.getWidth(), tRegion.getHeight(), tRegion);
		sprImage.setVisible(true);
		// Scaling from the top-left makes larger tiles grow right and down over neighbouring
		// cells. Size 0 scales to nothing, which hides partial tiles.
		sprImage.setScaleCenter(0,0);
		sprImage.setScale(iSize*SCALE_RATIO);
		
	}
	
	public void updateType(int type, TextureRegion tRegion) {
		iType = type;
		// Forces root but leaves cParent unchanged.
		bRoot = true;
		
		// Reset graphic
		sprImage.setTextureRegion(tRegion);
		sprImage.setRotation(0f);
		sprImage.setScaleCenter(0,0);
		sprImage.setScale(iSize*SCALE_RATIO);
	}
	
	public void setScale (int iScale) {
		iSize = iScale;
		sprImage.setScaleCenter(0,0);
		sprImage.setScale(iSize*SCALE_RATIO);
	}
	
	public void setRoot(boolean root, int iGridX, int iGridY) {
		bRoot = root;
		// Mutates cParent in place, so other holders of this Coords see the change.
		cParent.setCoords(iGridX, iGridY);
	}
	
	public boolean getCandy() {
		return bHasCandy;
	}
	
	public void setCandy(boolean bCandy, TextureRegion tRegion) {
		// Acts only when the candy state changes. Otherwise tRegion is ignored.
		if(bHasCandy != bCandy) {
			bHasCandy = bCandy;
			
			// Reset graphics
			sprImage.setTextureRegion(tRegion);
			sprImage.setScaleCenter(0,0);
			sprImage.setScale(iSize*SCALE_RATIO);
		}
	}
	
	public void reset(TextureRegion tRegion){
		iType = TILE_BLANK;
		iSize = 1;
		bRoot = true;
		// Replaces cParent with a new object, so references to the old Coords are not updated.
		cParent = new Coords(iX, iY);
		
		// Reset shape, size, rotation, and candy
		sprImage.setTextureRegion(tRegion);
		sprImage.setScaleCenter(0,0);
		sprImage.setScale(iSize*SCALE_RATIO);
		sprImage.setRotation(0f);
		this.setCandy(false, tRegion);
	}
	
	public void clear() {
		bClearing = true;
		// Only marks the tile for clearing; the sprite stays visible.
		sprImage.setVisible(true);
	}
	
	public void setVisibility(boolean bVis) {
		this.sprImage.setVisible(bVis);
	}
	
	public void setVelocities(float HorizVel, float VertVel) {
		fHoriz = HorizVel;
		fVert = VertVel;
	}
}
