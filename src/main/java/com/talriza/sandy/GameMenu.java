/*
 * Holds a static buildGameMenu method that does nothing when called.
 */
package com.talriza.sandy;

public class GameMenu {

	public static void buildGameMenu() {
	}
	
}
