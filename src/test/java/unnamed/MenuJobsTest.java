package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import boe.BOE;

/** The menu jobs through the running MIDlet; the splash runs first, the exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	private static Object screen() {
		return field(canvas, "screen");
	}

	private static GameCanvas menu() {
		GameCanvas c = start();
		waitFor(() -> screen() == c.mainMenu);
		return c;
	}

	private static SettingsStore stored() {
		SettingsStore s = new SettingsStore("ON", "ON");
		s.load();
		return s;
	}

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 5, 5, 1, 1);
		return rgb[0];
	}

	/** Job 1: /oberon.png, then /splash.png with track 0; a key skips to the main menu. */
	@Test
	public void job1Start() throws Exception {
		GameCanvas c = launch();
		waitFor(() -> c.splash != null);
		SplashScreen s = c.splash;
		assertEquals(0, field(s, "state"));
		assertEquals(pixel(Image.createImage("/oberon.png")), pixel((Image) field(s, "splashImage")));
		waitFor(() -> field(s, "state").equals(1) && c.music.getCurrentTrack() == 0);
		assertEquals(pixel(Image.createImage("/splash.png")), pixel((Image) field(s, "splashImage")));
		long pressed = System.currentTimeMillis();
		press(FIRE);
		waitFor(() -> screen() == c.mainMenu);
		assertTrue(System.currentTimeMillis() - pressed < 2000);
		assertNull(c.splash);
		assertNotNull(c.tileSheet);
	}

	/** Job 3: START lists the packs, pack info shows a new store's scores, PLAY starts or resumes the game; hiding pauses it. */
	@Test
	public void job2Start() {
		GameCanvas c = menu();
		keys(FIRE);
		GameScreen g = c.gameScreen;
		assertSame(g, screen());
		assertEquals(0, g.screenState);
		keys(RIGHT_SOFT);
		assertSame(c.mainMenu, screen());
		keys(FIRE, FIRE);
		assertEquals(7, g.screenState);
		assertEquals(0, c.settings.getLevelUnlock(0));
		int[] scores = { 30000, 20000, 15000, 7500, 3000 };
		for (int i = 0; i < 5; i++)
			assertEquals(scores[i], c.settings.getHighScore(0, i));
		keys(RIGHT_SOFT);
		assertEquals(0, g.screenState);
		keys(LEFT_SOFT, FIRE);
		waitFor(() -> screen() == c.world);
		assertEquals(5, g.screenState);
		assertEquals(1, c.world.mode);
		// Hidden (another screen in front, as a call does), the game pauses; shown again, its loop
		// takes keys: the pause cursor moves down, over three rows, to SAVE & EXIT. Each hide lasts
		// long enough for the JIT to compile the loop's idle spin.
		Display display = Display.getDisplay(midlet);
		for (int i = 1; i <= 5; i++) {
			display.setCurrent(new Form(""));
			waitFor(() -> c.world.mode == 5);
			pause(300);
			display.setCurrent(c);
			keys(DOWN);
			assertEquals(i % 3, field(c.world, "menuCursor"));
		}
		keys(FIRE);
		waitFor(() -> screen() == c.mainMenu);
		c.settings.setLevelRank(0, 0);
		c.settings.setLevelScore(0, 1234);
		keys(FIRE, FIRE, FIRE);
		assertEquals(4, g.screenState);
		keys(LEFT_SOFT);
		waitFor(() -> screen() == c.world);
		assertTrue(g.resumeRequested);
		assertEquals(1234, c.settings.getLevelScore(0));
		assertEquals(0, c.settings.getLevelRank(0));
		keys(RIGHT_SOFT, DOWN, DOWN, FIRE);
		waitFor(() -> screen() == c.mainMenu);
		keys(FIRE, FIRE, FIRE);
		assertEquals(4, g.screenState);
		keys(RIGHT_SOFT);
		waitFor(() -> screen() == c.world);
		assertEquals(0, c.settings.getLevelScore(0));
		assertEquals(-1, c.settings.getLevelRank(0));
		keys(RIGHT_SOFT, DOWN, DOWN, FIRE);
	}

	/** Job 4: FIRE on MUSIC switches the looping-track flag and stops or restarts the track; BACK saves. */
	@Test
	public void job3Options() {
		GameCanvas c = menu();
		waitFor(() -> c.music.getCurrentTrack() == 0);
		keys(DOWN, FIRE);
		assertEquals(1, c.gameScreen.screenState);
		keys(FIRE);
		assertFalse(c.settings.isMusicOn());
		assertEquals(-1, c.music.getCurrentTrack());
		keys(FIRE);
		assertTrue(c.settings.isMusicOn());
		waitFor(() -> c.music.getCurrentTrack() == 0);
		keys(FIRE);
		assertTrue(stored().isMusicOn());
		keys(RIGHT_SOFT);
		assertSame(c.mainMenu, screen());
		assertFalse(stored().isMusicOn());
	}

	/** Job 5: HELP text, NEXT to the power-ups (DOWN visits all 19 and wraps), BACK to the text. */
	@Test
	public void job4Help() {
		GameCanvas c = menu();
		keys(DOWN, DOWN, FIRE);
		GameScreen g = c.gameScreen;
		assertEquals(2, g.screenState);
		keys(LEFT_SOFT);
		assertEquals(6, g.screenState);
		for (int i = 1; i <= 19; i++) {
			keys(DOWN);
			assertEquals(i % 19, field(g, "selectedSlot"));
		}
		keys(RIGHT_SOFT);
		assertEquals(2, g.screenState);
		keys(RIGHT_SOFT);
		assertSame(c.mainMenu, screen());
	}

	/** Job 6: ABOUT shows the descriptor's MIDlet-Version. */
	@Test
	public void job5About() throws Exception {
		GameCanvas c = menu();
		keys(UP, FIRE);
		assertEquals(3, c.gameScreen.screenState);
		String version = Files.readAllLines(Paths.get(System.getProperty("jad", "src/main/BOE.jad"))).stream()
				.filter(l -> l.startsWith("MIDlet-Version:")).findFirst().get().substring(15).trim();
		assertTrue(c.gameScreen.aboutText, c.gameScreen.aboutText.contains("V" + version + "\n"));
		keys(RIGHT_SOFT);
		assertSame(c.mainMenu, screen());
	}

	/** Job 2: UP/DOWN wrap over four entries; F2 opens the exit prompt, F2 returns, F1 exits and saves. */
	@Test
	public void job6MainMenu() {
		GameCanvas c = menu();
		MainMenuScreen m = c.mainMenu;
		keys(UP);
		assertEquals(3, m.selected);
		keys(DOWN);
		assertEquals(0, m.selected);
		keys(RIGHT_SOFT);
		assertEquals(1, field(m, "state"));
		keys(DOWN, RIGHT_SOFT);
		assertEquals(0, field(m, "state"));
		keys(DOWN);
		assertEquals(1, m.selected);
		c.settings.setLevelUnlock(5, 2);
		assertEquals(0, stored().getLevelUnlock(5));
		keys(RIGHT_SOFT, LEFT_SOFT);
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof BOE));
		assertEquals(2, stored().getLevelUnlock(5));
	}
}
