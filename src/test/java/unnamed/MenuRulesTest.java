package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the menus rest on; the game loop is stopped, so screens are driven on the test thread. */
public class MenuRulesTest {
	@BeforeClass
	public static void stopLoop() {
		start().stop();
		pause(200);
	}

	/** SettingsStore: descriptor switches (sfx first) and the defaults of every pack slot. */
	@Test
	public void settingsDefaults() {
		SettingsStore s = new SettingsStore("OFF", "ON");
		s.encodeDefaults();
		assertFalse(s.isMusicOn());
		assertTrue(s.isSoundOn());
		int[] scores = { 30000, 20000, 15000, 7500, 3000 };
		for (int p = 0; p < 8; p++) {
			assertEquals(0, s.getLevelUnlock(p));
			assertEquals(-1, s.getLevelRank(p));
			assertFalse(s.isLevelComplete(p));
			for (int i = 0; i < 5; i++)
				assertEquals(scores[i], s.getHighScore(p, i));
		}
	}

	/** SettingsStore: high scores keep their order (a tie goes below, the last drops off), unlock only rises, save/load keeps it all. */
	@Test
	public void settingsScoresUnlockAndRoundTrip() {
		SettingsStore s = new SettingsStore("ON", "ON");
		s.load();
		s.insertHighScore(2, 20000);
		s.insertHighScore(2, 40000);
		s.insertHighScore(2, 15000);
		s.insertHighScore(2, 100);
		int[] scores = { 40000, 30000, 20000, 20000, 15000 };
		for (int i = 0; i < 5; i++)
			assertEquals(scores[i], s.getHighScore(2, i));
		assertEquals(0, s.getLevelUnlock(3));
		assertEquals(30000, s.getHighScore(3, 0));
		s.setLevelUnlock(2, 2);
		s.setLevelUnlock(2, 1);
		assertEquals(2, s.getLevelUnlock(2));
		s.setMusicOn(false);
		s.markLevelComplete(2);
		s.setLevelRank(2, 0);
		s.setLevelScore(2, 123456);
		s.setLevelLives(2, 3);
		s.save();
		SettingsStore t = new SettingsStore("ON", "ON");
		t.load();
		assertFalse(t.isMusicOn());
		assertTrue(t.isLevelComplete(2));
		assertEquals(2, t.getLevelUnlock(2));
		assertEquals(0, t.getLevelRank(2));
		assertEquals(123456, t.getLevelScore(2));
		assertEquals(3, t.getLevelLives(2));
		assertEquals(20000, t.getHighScore(2, 3));
	}

	/** BitmapFont.wrapText: breaks at the last space that fits and at '\n', cuts a word too wide, ends every line with '\n'. */
	@Test
	public void wrapText() {
		BitmapFont f = new BitmapFont();
		assertEquals("AB CD\nEF\n", f.wrapText("AB CD EF", 19).replace(" \n", "\n"));
		assertEquals("AB\n\nCD\n", f.wrapText("AB\n\nCD", 100));
		assertEquals("AB\n", f.wrapText("AB\n", 100));
		assertEquals("ABCDE\nFGH\n", f.wrapText("ABCDEFGH", 20));
		assertEquals("A\nB\n", f.wrapText("AB", 2));
	}

	/** GameScreen.moveCursor: UP/DOWN skip the second pack of a pair until its first is complete, in both directions. */
	@Test
	public void packCursor() {
		canvas.settings = new SettingsStore("ON", "ON");
		canvas.settings.encodeDefaults();
		GameScreen g = new GameScreen(canvas);
		g.setScreen(0);
		assertCursor(g, DOWN, 1, 2, 3, 0);
		assertCursor(g, UP, 3, 2, 1, 0);
		canvas.settings.markLevelComplete(1);
		assertCursor(g, DOWN, 1, 5, 2);
		assertCursor(g, UP, 5, 1);
	}

	private static void assertCursor(GameScreen g, int key, int... packs) {
		for (int pack : packs) {
			g.onKeyPressed(key);
			assertEquals(pack, g.selectedIndex);
		}
	}

	/** GameScreen power-up list: UP past the top and more than a full turn, then DOWN past the bottom, wrap. */
	@Test
	public void powerUpListWraps() {
		GameScreen g = new GameScreen(canvas);
		g.setScreen(6);
		int slot = 0;
		for (int i = 0; i < 80; i++) {
			int key = i < 40 ? UP : DOWN;
			g.onKeyPressed(key);
			slot = (slot + (key == UP ? 18 : 1)) % 19;
			assertEquals(slot, number(g, "selectedSlot"));
		}
	}
}
