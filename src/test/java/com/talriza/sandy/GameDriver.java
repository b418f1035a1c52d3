/*
 * Drives MainActivity for the tests and the console. The constructor builds and sets up the
 * activity, then lets a first few frames run. Input methods scale 480 x 800 game coordinates to
 * the view's size, then idle the main Looper briefly so the engine handles what they queued. Game
 * state is read and written by reflection on MainActivity's fields, including those its
 * superclasses declare. screen renders the current scene's visible entity tree as text.
 */
package com.talriza.sandy;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Random;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity under Robolectric as a phone would and plays it as a person does: touches in
 * the game's 480 x 800 space go in as MotionEvents on the game's view, keys through the activity,
 * and time passes on the main Looper, which drives the engine's frames.
 */
class GameDriver {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final View view;

	GameDriver() {
		// setup takes the activity through create, start and resume to visible, as a launch does.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(37);
		frames();
	}

	void waitSeconds(double seconds) {
		// Advances the main Looper's clock and runs every task that falls due within it; 0.05
		// seconds rounds to 50 milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
	}

	/** Lets the few frames pass that run what a touch or key has queued. */
	void frames() {
		waitSeconds(0.05);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Game coordinates are scaled to view pixels: on a 960 x 1600 view, (240, 400) becomes
		// (480, 800). Down time and event time are both now.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 480f, y * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up go in back to back with no time between, and only then do frames run.
		touch(MotionEvent.ACTION_UP, x, y);
		frames();
	}

	/** Down, four moves along the way, up. */
	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			// Quarter steps: from (240,150) to (240,400) the moves land at y 212.5, 275, 337.5 and
			// 400, the last on the end point.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames();
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames();
	}

	/** The centres of a submenu's three icons: top, lower left, lower right. */
	private static final float[][] ICONS = { { 240, 264 }, { 140, 464 }, { 340, 464 } };

	/**
	 * From the splash, or from the main menu: Play, a mode's icon (0 challenge, 1 survival, 2
	 * endless), then one of its icons, or for challenge the level button in slot 0-9 of the page.
	 * The game's Random is seeded first, so the pieces come in the same order each time.
	 */
	void startGame(int mode, int choice) {
		// Any other scene is taken to be the splash, which reaches the menu within ten seconds.
		if (!sceneName().equals("mMenuScene")) {
			waitSeconds(10);
		}
		// Play is the top main menu button, drawn from y 90 to 154.
		tap(240, 120);
		tap(ICONS[mode][0], ICONS[mode][1]);
		set("rRand", new Random(1));
		if (mode == 0) {
			// Level buttons form a three-column grid, 125 apart across and 129 down, from (102,
			// 145). Slot 5 is column 2, row 1, so the tap goes to (352, 274). Slot 9 alone sits at
			// x 227 on a fourth row.
			tap(choice == 9 ? 227 : 102 + 125 * (choice % 3), 145 + 129 * (choice / 3));
		} else {
			tap(ICONS[choice][0], ICONS[choice][1]);
		}
	}

	/** Moves the falling piece one column (-1 left, 1 right) with a sideways swipe high on the board. */
	void slide(int direction) {
		swipe(240, 150, 240 + 100 * direction, 150);
	}

	void drop() {
		swipe(240, 150, 240, 400);
	}

	/** Taps to begin, then drops every piece in the middle column until the game is over. */
	void fillTheMiddleColumn() {
		tap(240, 300);
		// Forty drops is a cap in case the game never ends; the loop stops as soon as the state
		// reads 2.
		for (int i = 0; i < 40 && state() != 2; i++) {
			drop();
		}
	}

	/** Taps the middle of a board cell. */
	void tapCell(int column, int row) {
		// Cells are 50 pixels square, starting at x 65 and y 100, so cell (3, 11) is tapped at
		// (240, 675).
		tap(65 + 50 * column + 25, 100 + 50 * row + 25);
	}

	/** Lays a bunny of colour 1-7, or a 3 HP harrumph (8), into a board cell, as a level's preload does. */
	void place(int column, int row, int type) {
		Tile tile = ((Tile[][]) get("tPlayBoard"))[column][row];
		// A harrumph takes the first harrumph region, and a bunny takes the region at its colour
		// index.
		tile.updateType(type, ((TextureRegion[]) get(type == 8 ? "mHarrumphRegions" : "mBunnyRegions"))[type == 8 ? 0 : type]);
		// Set after updateType, so the HP is 3 for a harrumph and 0 otherwise, whatever updateType
		// left.
		tile.iHP = type == 8 ? 3 : 0;
	}

	int state() {
		return (Integer) get("iGameState");
	}

	SharedPreferences prefs() {
		// Mode 0 equals Context.MODE_PRIVATE, which the tests use when they write preferences
		// ahead of a launch.
		return activity.getSharedPreferences(MainActivity.PREFS_FILE, 0);
	}

	Scene scene() {
		return ((Engine) get("mEngine")).getScene();
	}

	/** The name of the game's field that holds the scene on show, e.g. "mMenuScene". */
	String sceneName() {
		for (Field field : MainActivity.class.getDeclaredFields()) {
			// Compared by identity: the first field holding the engine's current scene gives its
			// name, and when none does the result is "?".
			if (field.getType() == Scene.class && get(field.getName()) == scene()) {
				return field.getName();
			}
		}
		return "?";
	}

	/** The visible entities of the scene on show, one a line, in drawing order; empty texts left out. */
	String screen() {
		StringBuilder out = new StringBuilder("[" + sceneName() + "]\n");
		describe(scene(), out);
		return out.toString();
	}

	private static void describe(Entity entity, StringBuilder out) {
		// Returning here before the children are walked hides an invisible entity's whole subtree.
		if (!entity.isVisible() || entity instanceof Text && ((Text) entity).getText().isEmpty()) {
			return;
		}
		// Only rectangle-based entities print a line, but every visible entity still has its
		// children walked.
		if (entity instanceof BaseRectangle) {
			BaseRectangle shape = (BaseRectangle) entity;
			if (entity instanceof Text) {
				// Line breaks become " / " so each entity stays on one line, as in "Clear 2
				// bunnies /  / At Least size 2".
				out.append('"').append(((Text) entity).getText().replace("\n", " / ")).append('"');
			} else if (entity instanceof Sprite) {
				out.append(((Sprite) entity).getTextureRegion().getAssetPath());
			} else if (entity instanceof ChangeableSprite) {
				out.append(((ChangeableSprite) entity).getTextureRegion().getAssetPath());
			} else {
				out.append("rectangle");
			}
			// The shown position and the size times its scale are each rounded; a 256 x 64 button
			// at scale 1 prints 256x64.
			out.append(' ').append(Math.round(shape.getShownX())).append(',').append(Math.round(shape.getShownY()))
					.append(' ').append(Math.round(shape.getWidth() * shape.getScale())).append('x')
					.append(Math.round(shape.getHeight() * shape.getScale())).append('\n');
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			describe(entity.getChild(i), out);
		}
	}

	/** A field of the game's own, by name. */
	Object get(String name) {
		try {
			return field(name).get(activity);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become AssertionErrors, so a misspelt field name fails the test
			// at once.
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			field(name).set(activity, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A method of the game's own, by name and number of arguments, run as the update thread would. */
	Object call(String name, Object... args) {
		for (Method method : MainActivity.class.getDeclaredMethods()) {
			// The first declared method with that name and argument count is taken, whatever its
			// parameter types.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(activity, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	private Field field(String name) throws NoSuchFieldException {
		// Walks from MainActivity up through its superclasses, and the nearest declaration of the
		// name wins.
		for (Class<?> type = MainActivity.class; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
