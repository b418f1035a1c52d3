/*
 * Calls the game's formatting helpers directly through GameDriver.call. numFormat and formatScore
 * put in thousands separators, and formatTime shows plain seconds below a minute and m:ss above.
 * updateHighScores puts a score into a five-entry table in order and drops the lowest. It leaves
 * the table unchanged when the score is below every entry.
 */
package com.talriza.sandy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {
	@Test
	public void numbersScoresTimesAndTheHighScoreInsert() {
		GameDriver game = new GameDriver();
		assertEquals("999", game.call("numFormat", 999));
		assertEquals("1,005", game.call("numFormat", 1005));
		assertEquals("1,234,567", game.call("numFormat", 1234567));
		assertEquals("999", game.call("formatScore", 999));
		assertEquals("123,456", game.call("formatScore", 123456));
		assertEquals("1,234,567", game.call("formatScore", 1234567));
		assertEquals("45", game.call("formatTime", 45));
		assertEquals("1:02", game.call("formatTime", 62));
		assertEquals("1:15", game.call("formatTime", 75));
		String[] table = { "500", "400", "300", "200", "100" };
		// 350 goes between 400 and 300, and 100 falls off the end.
		assertEquals("500,400,350,300,200", game.call("updateHighScores", table, "350"));
		assertEquals("600,500,400,300,200", game.call("updateHighScores", table, "600"));
		assertEquals("500,400,300,200,100", game.call("updateHighScores", table, "50"));
	}
}
