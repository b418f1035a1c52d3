/*
 * Pins the code that Coords.directionTo gives from (200, 200) to six points, from a 40-pixel move
 * to a 150-pixel upward one, covering codes 0 to 5.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordsTest {
	@Test
	public void directionToReadsATapASwipeOrNothing() {
		Coords from = new Coords(200, 200);
		assertEquals(0, from.directionTo(new Coords(240, 160)));
		assertEquals(3, from.directionTo(new Coords(300, 260)));
		assertEquals(2, from.directionTo(new Coords(100, 160)));
		assertEquals(4, from.directionTo(new Coords(260, 400)));
		assertEquals(1, from.directionTo(new Coords(220, 120)));
		assertEquals(5, from.directionTo(new Coords(200, 50)));
	}
}
