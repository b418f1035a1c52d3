/*
 * Lets a person play the game as text. main runs the play test through JUnitCore, so Robolectric
 * sets up the Android environment. play then reads commands line by line, sends each to one
 * GameDriver and prints the screen listing after it. A bad or unknown line prints the usage and
 * shows nothing new. The session ends at end of input or once the exit pop-up's Yes has killed the
 * process.
 */
package com.talriza.sandy;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs MainActivity under Robolectric and plays it from standard input, one command a
 * line (wait S, tap X Y, swipe X1 Y1 X2 Y2, key back, key menu; X and Y in the game's 480 x 800
 * space), printing the screen after each. Run by exec:java (see README); not a test, so surefire
 * leaves it alone by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
	private static final String USAGE = "? commands: wait S | tap X Y | swipe X1 Y1 X2 Y2 | key back | key menu";

	public static void main(String[] args) {
		// Going through JUnit, rather than calling play directly, is what brings in the
		// Robolectric runner; any failure prints its trace and makes the exit code 1.
		Result result = JUnitCore.runClasses(GameConsole.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws IOException {
		GameDriver game = new GameDriver();
		System.out.print(game.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// A blank line splits into a single empty word, which falls to the default case.
			String[] word = line.trim().split("\\s+");
			try {
				switch (word[0]) {
				case "wait":
					game.waitSeconds(Double.parseDouble(word[1]));
					break;
				case "tap":
					game.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					break;
				case "swipe":
					game.swipe(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
					break;
				case "key":
					if (!word[1].equals("back") && !word[1].equals("menu")) {
						throw new IllegalArgumentException(word[1]);
					}
					game.key(word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
					break;
				default:
					System.out.println(USAGE);
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println(USAGE);
				continue;
			}
			System.out.println("> " + line.trim());
			System.out.print(game.screen());
			// Checked after each command, since the process may have been killed by the tap that
			// was just handled.
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("The game has ended its process (exit pop-up: Yes).");
				return;
			}
		}
		System.out.println("End of input.");
	}
}
