package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import boe.BOE;

/**
 * Starts the real MIDlet in the headless MicroEmulator (one a test class, see the pom) and drives
 * it by key codes on its GameCanvas.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds();
	}

	public static BOE midlet;
	public static GameCanvas canvas;

	/** Starts the MIDlet with the descriptor; returns once its canvas exists. */
	public static GameCanvas launch() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "boe.BOE", "--propertiesjad", System.getProperty("jad", "src/main/BOE.jad") });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BOE && ((BOE) MIDletBridge.getCurrentMIDlet()).gameHost != null);
		midlet = (BOE) MIDletBridge.getCurrentMIDlet();
		return canvas = midlet.gameHost;
	}

	/** Starts the MIDlet and skips the splash screens into the main menu. */
	public static GameCanvas start() {
		if (canvas == null) {
			launch();
			waitFor(() -> canvas.splash != null);
			press(FIRE);
			waitFor(() -> field(canvas, "screen") == canvas.mainMenu);
		}
		return canvas;
	}

	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	/** Presses each key and waits until the loop has handled it and any screen switch it asked for. */
	public static void keys(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			press(keyCodes[i]);
			waitFor(() -> field(canvas, "queueSize").equals(0));
			// The frame that took the key asks for a screen switch in update() and makes it in
			// applyState(); both have run once the frame after it has started (or the loop stopped).
			for (int frame = 0; frame < 2; frame++) {
				Object start = field(canvas, "lastFrameTime");
				waitFor(() -> !field(canvas, "lastFrameTime").equals(start) || field(canvas, "running").equals(false));
			}
			waitFor(() -> {
				synchronized (canvas) {
					return field(canvas, "stateChanged").equals(false);
				}
			});
		}
	}

	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			pause(10);
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A private field of the game, for what only it holds (score, lives, stage, a screen's state). */
	public static Object field(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int number(Object target, String name) {
		return ((Integer) field(target, name)).intValue();
	}

	private static PlayScreen world;

	/**
	 * Stage 1 of pack 1 with the game loop stopped, so a test steps frames itself: the first call
	 * goes there from the main menu through START, the pack info and PLAY, later calls start it anew.
	 */
	public static PlayScreen play() {
		if (world == null) {
			start();
			keys(FIRE, FIRE, FIRE);
			waitFor(() -> canvas.world != null && canvas.world.ticks > 2);
			canvas.stop();
			pause(200);
			world = canvas.world;
		} else
			world.enterStage(1, false);
		return world;
	}

	/** Enters the stage of the pack as a resumed game does (rank = stage - 2), in a stopped world. */
	public static void enter(PlayScreen world, int pack, int stage) {
		world.enterStage(pack, false);
		world.progress.setLevelRank(pack - 1, stage - 2);
		world.enterStage(pack, true);
	}

	private static Graphics graphics;

	/** One frame as the loop runs it: update, then draw. */
	public static void frames(PlayScreen world, int count) {
		if (graphics == null)
			graphics = Image.createImage(176, 208).getGraphics();
		for (int i = 0; i < count; i++) {
			world.update();
			world.render(graphics, 176, 208);
			world.ticks++;
		}
	}
}
