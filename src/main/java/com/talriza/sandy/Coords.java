package com.talriza.sandy;

public class Coords{

	private float fX;
	private float fY;
	
	public Coords(float inX, float inY){
		this.fX = inX;
		this.fY = inY;
	}
	
	public Coords(Coords inCoord){
		this.fX = inCoord.getX();
		this.fY = inCoord.getY();
	}
	
	public void setCoords(float newX, float newY) {
		this.fX = newX;
		this.fY = newY;
	}
	
	public void setCoords(Coords newCoord) {
		this.fX = newCoord.getX();
		this.fY = newCoord.getY();
	}
	
	/**
	 * Returns 0 if within 50 on both axes. When the horizontal gap is larger, it returns 3 for
	 * right and 2 for left. Otherwise it returns 4 for below, or 1 for above only when the gap is
	 * under 100. From (0,0), a target at (0,-150) gives 5.
	 */
	public int directionTo(Coords cTarget) {
		if(Math.abs(this.fX - cTarget.getX()) < 50 && Math.abs(this.fY - cTarget.getY()) < 50) {
			//0 - no direction, it's already there
			return 0;
		}else if(Math.abs(this.fX - cTarget.getX()) > Math.abs(this.fY - cTarget.getY())) {
			//it's right or left
			if(this.fX < cTarget.getX()) {
				//3 - is to the right
				return 3;
			}else if(this.fX > cTarget.getX()) {
				//2 - is to the left
				return 2;
			}
		}else {
			//it's up or down
			if(this.fY < cTarget.getY()) {
				//4 - is below
				return 4;
			}else if(this.fY > cTarget.getY() && Math.abs(this.fY - cTarget.getY()) < 100) {
				//1 - is above
				return 1;
			}
		}
		return 5;
	}
	
	public float getX() {
		return this.fX;
	}
	
	public float getY() {
		return this.fY;
	}
	
	public String toString() {
	      return "[" + Math.round(this.fX) + "," + Math.round(this.fY) + "]";
	}
	
}
