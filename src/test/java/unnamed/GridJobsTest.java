package unnamed;

import static org.junit.Assert.*;
import static unnamed.TileGrid.*;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The grid's jobs, through the running MIDlet's PlayScreen, its loop stopped. */
public class GridJobsTest {
	private static final StringBuffer shown = new StringBuffer();
	private static GameCanvas canvas;
	private static PlayScreen world;

	@BeforeClass
	public static void play() {
		canvas = Phone.start();
		world = Phone.play();
		canvas.font = new BitmapFont() {
			public void drawText(Graphics g, String text, int x, int y, int align) {
				shown.append(text).append('\n');
				super.drawText(g, text, x, y, align);
			}
		};
	}

	/** Enters the stage, starts play and turns the random item drops off; returns the grid. */
	private static int[][] stage(int pack, int stage) {
		Phone.enter(world, pack, stage);
		world.onKeyPressed('5');
		world.items.setSpawning(false);
		return world.grid.collisionMap;
	}

	private static int get(String field) {
		return Phone.number(world, field);
	}

	/** A ball at (x, y) px moving straight up (-1) or down (1) at 3 px a frame. */
	private static void ball(int x, int y, int dir) {
		if (world.balls.spriteCount == 0)
			world.balls.reset();
		((FollowingSprite) world.balls.sprites[0]).place(x << 16, y << 16, 0, 3 << 16, dir << 16);
	}

	private static void until(Phone.Condition condition) {
		for (int i = 0; i < 100 && !condition.holds(); i++)
			Phone.frames(world, 1);
		assertTrue(condition.holds());
	}

	/** Steps until the cell is empty, checks the 50 points, takes the balls out of play. */
	private static void breaks(int[][] map, int col, int row) {
		int score = get("score");
		until(() -> map[row][col] == 0);
		assertEquals(score + 50, get("score"));
		world.balls.recycleAll();
	}

	private static boolean shows(String text) {
		shown.setLength(0);
		Phone.frames(world, 1);
		return shown.indexOf(text) >= 0;
	}

	private static void batAt(int x) {
		world.bat.posX = world.bat.prevX = x << 16;
	}

	/** Job 1: each stage of each pack loads its blocks, pots, gems, CPU bat, trap; "LEVEL n" shows until a key. */
	@Test
	public void everyPackLoads() {
		// breakable, unbreakable, spike cells, pots + gems, CPU bats of layouts A to D
		int[][] layouts = { { 48, 2, 0, 3, 0 }, { 28, 2, 8, 3, 1 }, { 42, 4, 8, 2, 0 }, { 36, 4, 0, 3, 1 } };
		for (int i = 0; i < 16; i++) {
			Phone.enter(world, i / 2 + 1, i % 2 + 1);
			int[] counts = new int[5];
			for (int[] row : world.grid.collisionMap)
				for (int cell : row)
					counts[cell == SPIKE ? 2 : (cell & HARD) != 0 ? 1 : cell != 0 ? 0 : 3]++;
			counts[3] = world.treasures.spriteCount;
			counts[4] = world.cpuBats.spriteCount;
			assertArrayEquals("stage " + i, layouts["ABCDBCDAACBDCADB".charAt(i) - 'A'], counts);
		}
		Phone.frames(world, 20);
		assertTrue(shows("LEVEL 2"));
		assertEquals(1, world.mode);
		world.onKeyPressed('5');
		assertEquals(2, world.mode);
	}

	/** Job 2: balls, shots, fireballs and water break blocks for 50 points; unbreakable blocks stay. */
	@Test
	public void moversBreakBlocks() {
		int[][] map = stage(1, 1);
		ball(68, 100, -1);
		breaks(map, 8, 5);
		world.shots.spawnAt(20 << 16, 100 << 16);
		breaks(map, 2, 7);
		world.fireballs.spawnAt(2);
		breaks(map, 2, 3);
		Explosion water = new Explosion(world.water);
		water.respawn(14 * 524288 + 262144);
		world.water.sprites[world.water.spriteCount++] = water;
		breaks(map, 14, 3);
		int hard = map[4][2], score = get("score");
		world.fireballs.spawnAt(2);
		Phone.frames(world, 30);
		assertEquals(hard, map[4][2]);
		assertEquals(score, get("score"));
	}

	/** Leaves only the breakable block at (8, 5) and sends a ball up into it. */
	private static void breakLastBlock(int[][] map) {
		assertTrue((map[5][8] & BALLS) != 0);
		for (int row = 0; row < 16; row++)
			for (int col = 0; col < 16; col++)
				if ((map[row][col] & (BALLS | HARD)) == BALLS && (row != 5 || col != 8))
					map[row][col] = 0;
		ball(68, 60, -1);
		until(() -> world.mode == 3);
		assertEquals(0, map[5][8]);
	}

	/** Job 2: the last block completes the stage (saved, next stage after the wait); the last stage completes the pack. */
	@Test
	public void lastBlocksCompleteStageAndPack() {
		SettingsStore saved = world.progress;
		int[][] map = stage(4, 1);
		world.addLives(-2);
		breakLastBlock(map);
		assertTrue(shows("LEVEL COMPLETED!"));
		assertEquals(3, saved.getLevelLives(3));
		assertEquals(50, saved.getLevelScore(3));
		assertEquals(0, saved.getLevelRank(3));
		Phone.frames(world, 70);
		assertEquals(3, world.mode);
		until(() -> world.mode == 1);
		assertEquals(2, get("stage"));
		world.onKeyPressed('5');
		world.items.setSpawning(false);
		world.addScore(40000);
		breakLastBlock(map);
		assertTrue(shows("LEVEL PACK COMPLETED!"));
		assertEquals(-1, saved.getLevelRank(3));
		assertTrue(saved.isLevelComplete(3));
		assertEquals(2, saved.getLevelUnlock(3));
		assertEquals(get("score"), saved.getHighScore(3, 0));
		GameScreen menu = canvas.gameScreen;
		menu.setScreen(0);
		menu.onKeyPressed(Phone.UP);
		assertEquals(7, menu.selectedIndex);
	}

	/** Job 3: pots rest on blocks, fall when they break and are caught for 500; gems for 250. */
	@Test
	public void potsAndGemsFallToTheBat() {
		int[][] map = stage(1, 2);
		int score = get("score"), count = world.treasures.spriteCount;
		Phone.frames(world, 10);
		for (int i = 0; i < count; i++)
			assertEquals(0, ((Paddle) world.treasures.sprites[i]).state);
		batAt(44);
		ball(44, 88, -1);
		breaks(map, 5, 7);
		until(() -> world.treasures.spriteCount == count - 1);
		assertEquals(score + 550, get("score"));
		batAt(68);
		ball(68, 88, -1);
		breaks(map, 8, 7);
		until(() -> world.treasures.spriteCount == count - 2);
		assertEquals(score + 850, get("score"));
	}

	/** Job 4: a hit trap smashes its columns, leaves its track, stops in row 15 and crushes the bat once. */
	@Test
	public void spikeTrapCrushesTheBatOnce() {
		int[][] map = stage(1, 2);
		int lives = get("lives");
		batAt(20);
		ball(20, 6, 1);
		until(() -> map[4][2] == SPIKE);
		world.balls.recycleAll();
		until(() -> map[15][2] != 0);
		assertEquals(lives - 1, get("lives"));
		for (int row = 2; row < 14; row++)
			for (int col = 2; col < 14; col += 10) {
				assertEquals(86, map[row][col]);
				assertEquals(87, map[row][col + 1]);
			}
		assertEquals(SPIKE, map[14][2]);
		assertTrue((map[4][4] & BALLS) != 0);
		until(() -> world.bat.active);
		batAt(20);
		Phone.frames(world, 50);
		assertEquals(lives - 1, get("lives"));
		assertTrue((map[15][3] & HARD) != 0);
	}

	/** Job 5: a broken pyrotech block throws eight pyrotechs, up-left and down-right on one diagonal, that break the blocks they hit. */
	@Test
	public void pyrotechThrowsEight() {
		int[][] map = stage(2, 1);
		ball(36, 80, -1);
		until(() -> map[4][4] == 0);
		world.balls.recycleAll();
		assertEquals(8, world.pyrotechs.spriteCount);
		Coin downRight = (Coin) world.pyrotechs.sprites[3], upLeft = (Coin) world.pyrotechs.sprites[7];
		Phone.frames(world, 1);
		assertEquals(downRight.posX - upLeft.posX, downRight.posY - upLeft.posY);
		Phone.frames(world, 9);
		for (int[] cell : new int[][] { { 3, 4 }, { 5, 4 }, { 3, 2 }, { 4, 3 }, { 5, 3 }, { 6, 2 } })
			assertEquals(0, map[cell[1]][cell[0]]);
		assertTrue((map[6][3] & HARD) != 0);
	}

	/** Job 6: PLAY with a saved game: YES (F1) resumes its stage, score and lives; NO (F2) starts stage 1. */
	@Test
	public void resumePromptYesAndNo() {
		for (int answer = Phone.LEFT_SOFT; answer >= Phone.RIGHT_SOFT; answer--) {
			world.progress.setLevelRank(0, 0);
			world.progress.setLevelScore(0, 4321);
			world.progress.setLevelLives(0, 3);
			canvas.mainMenu.onKeyPressed(Phone.FIRE);
			canvas.applyState();
			GameScreen menu = canvas.gameScreen;
			menu.onKeyPressed(Phone.FIRE);
			menu.onKeyPressed(Phone.LEFT_SOFT);
			assertEquals(4, menu.screenState);
			menu.onKeyPressed(answer);
			menu.update();
			canvas.applyState();
			boolean yes = answer == Phone.LEFT_SOFT;
			assertEquals(yes ? 2 : 1, get("stage"));
			assertEquals(yes ? 4321 : 0, get("score"));
			assertEquals(yes ? 3 : 5, get("lives"));
		}
	}

	/** Job 7: typing 1 3 7 9 * # completes the stage, and stage 2 loads next. */
	@Test
	public void keySequenceCompletesTheStage() {
		stage(1, 1);
		for (char key : "#1379*#".toCharArray())
			world.onKeyPressed(key);
		assertEquals(3, world.mode);
		assertEquals(0, world.progress.getLevelRank(0));
		Phone.frames(world, 1);
		assertEquals(2, get("stage"));
	}
}
