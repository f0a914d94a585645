package unnamed;

import static org.junit.Assert.*;
import static unnamed.TileGrid.*;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** The rules under the grid jobs: cells, contacts, the trap, saved progress, pack files. */
public class GridRulesTest {
	/** A grid decoded from map rows (the rest empty). */
	private static TileGrid grid(String... rows) {
		byte[] map = new byte[256];
		for (int i = 0; i < 256; i++)
			map[i] = (byte) (i / 16 < rows.length && i % 16 < rows[i / 16].length() ? rows[i / 16].charAt(i % 16) : '.');
		TileGrid grid = new TileGrid(null);
		grid.loadLevel(map);
		return grid;
	}

	/** Rule: map decoding; a 'B''s four cells step back to their owner; 'S' is the spike value; 'O' no cell. */
	@Test
	public void mapDecodesIntoCells() {
		int[][] m = grid("", ".B.bXPSO").collisionMap;
		int kinds = SOLID | HARD | PYROTECH;
		for (int part = 0; part < 4; part++) {
			int col = 1 + part % 2, row = 1 + part / 2, cell = m[row][col];
			assertEquals(SOLID, cell & kinds);
			assertEquals(1, col - (cell >> 8 & 3));
			assertEquals(1, row - (cell >> 10 & 1));
		}
		assertEquals(SOLID, m[1][3] & kinds);
		assertEquals(SOLID | HARD, m[1][4] & kinds);
		assertEquals(SOLID | PYROTECH, m[1][5] & kinds);
		assertEquals(-2117644278, m[1][6]);
		assertEquals(0, m[1][7]);
	}

	/** Rule: collectHits names a 'B' by owner and box, once even when the sweep misses the owner, stale after it breaks; track cells never hit. */
	@Test
	public void collectHitsNamesTheOwner() {
		TileGrid grid = grid("", ".B");
		int[][] m = grid.collisionMap;
		m[3][1] = 86;
		m[3][2] = 87;
		int[][] before = { m[1].clone(), m[2].clone(), m[3].clone() };
		MovingSprite ball = new MovingSprite();
		ball.place(2 << 16, 16 << 16, 2 << 16, 2 << 16, 0, 0);
		ball.posX = 8 << 16;
		Collision[] hits = { new Collision(), new Collision(), new Collision() };
		assertEquals(1, Collision.collectHits(ball, m, BALLS, hits, 0));
		assertEquals(-1, hits[0].normalX);
		ball.place(16 << 16, 30 << 16, 2 << 16, 2 << 16, 0, 0);
		ball.posY = 22 << 16;
		int count = Collision.collectHits(ball, m, BALLS | POTS, hits, 0);
		assertEquals(1, count);
		assertArrayEquals(before, new int[][] { m[1], m[2], m[3] });
		grid.setCell(2, 2);
		for (int i = 0; i < count; i++) {
			assertEquals(1, hits[i].cellCol);
			assertEquals(1, hits[i].cellRow);
			assertEquals(before[0][1], hits[i].tileData);
			assertEquals(1, hits[i].normalY);
			assertEquals(32768, hits[i].distance);
			assertFalse(CellRules.isLive(hits[i]));
		}
	}

	/** Rule: a grid contact is live while its cell holds its block, others always; pots rest on a square's top. */
	@Test
	public void liveContactsAndSolidSquares() {
		TileGrid grid = grid("", ".b");
		int cell = grid.collisionMap[1][1];
		Collision c = new Collision();
		c.type = 2;
		c.cellCol = c.cellRow = 1;
		c.tileData = cell;
		assertTrue(CellRules.isLive(c));
		grid.setCell(1, 1);
		assertFalse(CellRules.isLive(c));
		c.type = 4;
		assertTrue(CellRules.isLive(c));
		assertTrue(CellRules.isSolid(cell, 2));
		assertFalse(CellRules.isSolid(cell, 3));
		assertTrue(CellRules.isSolid(cell | 0x800, 3));
		assertFalse(CellRules.isSolid(86, 2));
	}

	/** Rule: the trap smashes the whole block it enters; die() disarms only row 15's spikes. */
	@Test
	public void trapSmashesAndDieDisarmsTheBottomRow() {
		TileGrid grid = grid("", ".B");
		int[][] m = grid.collisionMap;
		grid.setCell(2, 2);
		grid.setCell(1, 15);
		grid.setCell(1, 14);
		assertEquals(0, m[1][1] | m[1][2] | m[2][1]);
		assertEquals(SPIKE, m[2][2]);
		grid.die();
		assertEquals(SPIKE, m[14][1]);
		assertEquals(SPIKE & ~DEADLY, m[15][1]);
	}

	/** Rule: isReady once no 'b', 'B' or 'P' cell is left; unbreakable, spike and track cells do not count. */
	@Test
	public void readyWhenOnlyUnbreakableLeft() {
		for (String block : new String[] { "b", "B", "P" })
			assertFalse(grid("XS" + block).isReady());
		TileGrid grid = grid("XS");
		grid.collisionMap[2][2] = 86;
		grid.collisionMap[2][3] = 63;
		assertTrue(grid.isReady());
	}

	/** Rule: a trap starting low (pack 2 stage 1) moves up its 7 rows through an unbreakable block and stops. */
	@Test
	public void upwardTrapStopsAfterItsRows() {
		PlayScreen world = Phone.play();
		world.enterStage(2, false);
		int[][] m = world.grid.collisionMap;
		int hard = m[6][2];
		world.spikeTrap.requestAdvance();
		for (int i = 0; i < 100; i++)
			world.spikeTrap.update();
		for (int row = 6; row < 14; row++)
			for (int col = 3; col < 13; col += 8) {
				assertEquals(row < 8 ? SPIKE : 86, m[row][col]);
				assertEquals(row < 8 ? SPIKE : 87, m[row][col + 1]);
			}
		assertEquals(0, m[5][3] | m[5][4]);
		assertEquals(hard, m[6][2]);
	}

	/** Rule: completing stage 1 saves rank 0 (savedStage - 2), resumed at rank + 2; the last stage saves -1 (stage 1). */
	@Test
	public void progressResumesAfterTheLastCompletedStage() {
		PlayScreen world = Phone.play();
		SettingsStore saved = world.progress;
		world.enterStage(3, false);
		world.setMode(3);
		assertEquals(0, saved.getLevelRank(2));
		assertEquals(2, saved.getLevelUnlock(2));
		world.enterStage(3, true);
		assertEquals(2, Phone.number(world, "stage"));
		world.setMode(3);
		assertEquals(-1, saved.getLevelRank(2));
		world.enterStage(3, true);
		assertEquals(1, Phone.number(world, "stage"));
	}

	/** Rule: each pack reads to its end in loadPack's layout: 2+ stages of 256 known map bytes, a trap iff 'S' cells. */
	@Test
	public void packFilesReadToTheEnd() throws IOException {
		for (int pack = 1; pack <= 8; pack++) {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/pack_" + pack + ".dat"));
			int stages = in.readShort();
			assertTrue(stages >= 2);
			for (int stage = 0; stage < stages; stage++) {
				byte[] map = new byte[in.readShort()];
				in.readFully(map);
				in.readFully(new byte[in.readShort() * 2]);
				in.readFully(new byte[in.readShort() * 4]);
				int rows = in.readByte();
				in.readFully(new byte[2]);
				String text = new String(map, "ISO-8859-1");
				assertEquals(256, map.length);
				assertTrue(text.matches("[.bBXPSO]*"));
				assertEquals(rows > 0, text.indexOf('S') >= 0);
				assertFalse(grid(text.split("(?<=\\G.{16})")).isReady());
			}
			assertEquals("pack " + pack, -1, in.read());
		}
	}
}
