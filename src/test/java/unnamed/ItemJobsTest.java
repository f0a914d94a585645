package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Falling items caught by the bat in stage 1 of pack 1 (layout A), one test a power-up.
 */
public class ItemJobsTest {
	private static PlayScreen world;

	@Before
	public void fresh() {
		world = Phone.play();
	}

	private static int field(String name) {
		return Phone.number(world, name);
	}

	/** Drops the item 20 px above the bat, steps frames until the bat has caught it and returns the points scored. */
	private static int catchItem(int kind, int command) {
		int before = field("score");
		world.items.spawn(world.bat.posX, 100 << 16, kind, command);
		for (int i = 0; i < 40 && world.items.spriteCount > 0; i++)
			Phone.frames(world, 1);
		assertEquals(0, world.items.spriteCount);
		return field("score") - before;
	}

	private static FollowingSprite ball() {
		return (FollowingSprite) world.balls.sprites[0];
	}

	private static int breakable() {
		int count = 0;
		for (int[] row : world.grid.collisionMap)
			for (int cell : row)
				if ((cell & (TileGrid.BALLS | TileGrid.HARD)) == TileGrid.BALLS)
					count++;
		return count;
	}

	/** EXPAND BAT (4) and SHRINK BAT (5): one size step within batSizes, the half-width follows. */
	@Test
	public void expandAndShrinkBat() {
		Rain bat = world.bat;
		assertEquals(250, catchItem(0, 4));
		assertEquals(2, bat.intensity);
		Phone.frames(world, 5);
		assertEquals(GameConstants.batSizes[2] + (5 << 16), bat.frameIndex);
		assertEquals(250, catchItem(0, 5));
		assertEquals(1, bat.intensity);
		bat.intensity = 3;
		catchItem(0, 4);
		assertEquals(3, bat.intensity);
		bat.intensity = 0;
		catchItem(0, 5);
		assertEquals(0, bat.intensity);
		Phone.frames(world, 5);
		assertEquals(GameConstants.batSizes[0] + (5 << 16), bat.frameIndex);
	}

	private static void dropBall(FollowingSprite ball) {
		ball.place(world.bat.posX, 100 << 16, 0, ball.bounce, 65536);
		for (int i = 0; i < 20 && ball.target == null && ball.velY > 0; i++)
			Phone.frames(world, 1);
	}

	/** STICKY BAT (3): the bat catches the ball until its catches run out. */
	@Test
	public void stickyBatCatchesTheBall() {
		Rain bat = world.bat;
		assertEquals(250, catchItem(0, 3));
		FollowingSprite ball = ball();
		dropBall(ball);
		assertSame(bat, ball.target);
		assertEquals(9, bat.stickyCatches);
		bat.stickyCatches = 1;
		dropBall(ball);
		assertNull(ball.target);
		assertTrue(ball.velY < 0);
		assertFalse(bat.sticky);
	}

	/** MULTI BALL (8): three more balls leave upward. */
	@Test
	public void multiBallAddsThreeBalls() {
		assertEquals(250, catchItem(0, 8));
		assertEquals(4, world.balls.spriteCount);
		for (int i = 1; i < 4; i++)
			assertTrue(world.balls.sprites[i].active && world.balls.sprites[i].velY < 0);
	}

	/** SPEED UP (1) and SPEED DOWN (0): the balls one step faster or slower along ballSpeeds. */
	@Test
	public void speedUpAndDown() {
		assertEquals(250, catchItem(0, 1));
		assertEquals(GameConstants.ballSpeeds[2], ball().bounce);
		assertEquals(-GameConstants.ballSpeeds[2], ball().velY);
		assertEquals(250, catchItem(0, 0));
		assertEquals(GameConstants.ballSpeeds[1], ball().bounce);
		assertEquals(-GameConstants.ballSpeeds[1], ball().velY);
	}

	/** WATER (9): a shower falls for 13 ticks, then is gone. */
	@Test
	public void waterShower() {
		assertEquals(250, catchItem(0, 9));
		world.items.setSpawning(false);
		EnemyLayer water = world.water;
		assertTrue(water.active);
		int most = 0;
		for (int i = 0; i < 60; i++) {
			Phone.frames(world, 1);
			most = Math.max(most, water.spriteCount);
		}
		assertTrue(most > 1);
		assertFalse(water.active);
		assertEquals(0, water.spriteCount);
	}

	/** FIREBALLS (10): fireballs fall, burst on blocks and break them. */
	@Test
	public void fireballsBreakBlocks() {
		int blocks = breakable();
		assertEquals(250, catchItem(0, 10));
		world.items.setSpawning(false);
		boolean burst = false;
		for (int i = 0; i < 60; i++) {
			Phone.frames(world, 1);
			for (int j = 0; j < world.fireballs.spriteCount; j++)
				burst |= ((BombSprite) world.fireballs.sprites[j]).armed;
		}
		assertTrue(burst);
		assertTrue(breakable() < blocks);
		assertEquals(0, world.fireballs.spriteCount);
	}

	/** CANNONS (2): holding FIRE shoots pairs of shots from the bat's ends that break blocks. */
	@Test
	public void cannonsShootWhileFireIsHeld() {
		Rain bat = world.bat;
		assertEquals(250, catchItem(0, 2));
		world.balls.recycleAll();
		world.onKeyPressed(Phone.FIRE);
		Phone.frames(world, 1);
		Swarm shots = world.shots;
		assertEquals(2, shots.spriteCount);
		assertEquals(bat.posX - bat.frameIndex + (9 << 15), shots.sprites[0].posX);
		assertEquals(bat.posX + bat.frameIndex - (9 << 15), shots.sprites[1].posX);
		Phone.frames(world, 30);
		assertTrue(shots.spriteCount > 2);
		world.onKeyReleased(Phone.FIRE);
		int[][] map = world.grid.collisionMap;
		assertEquals(0, map[5][6]);
		assertEquals(0, map[5][9]);
		Phone.frames(world, 50);
		assertEquals(0, shots.spriteCount);
	}

	/** GUARDIAN EYE (7): up to three eyes on free cells bounce about; a hit scores 25, the third 150 and the eye goes. */
	@Test
	public void guardianEyes() {
		assertEquals(250, catchItem(0, 7));
		SparkPool eyes = world.eyes;
		assertTrue(eyes.spriteCount >= 1 && eyes.spriteCount <= 3);
		for (int i = 0; i < eyes.spriteCount; i++) {
			MovingSprite eye = eyes.sprites[i];
			assertTrue(eye.posY >> 19 < 14);
			assertEquals(0, world.grid.collisionMap[eye.posY >> 19][eye.posX >> 19]);
		}
		Stomper eye = (Stomper) eyes.sprites[0];
		int x = eye.posX, y = eye.posY;
		Phone.frames(world, 10);
		assertTrue(eye.posX != x || eye.posY != y);
		while (eyes.spriteCount > 1)
			eyes.removeSprite(eyes.sprites[1]);
		eye.posX = eye.prevX = 64 << 16;
		eye.posY = eye.prevY = 80 << 16;
		eye.velX = eye.velY = 0;
		int[] points = { 25, 25, 150 };
		for (int hit = 0; hit < 3; hit++) {
			int before = field("score");
			ball().place(64 << 16, 87 << 16, 0, ball().bounce, -65536);
			Phone.frames(world, 1);
			assertEquals(points[hit], field("score") - before);
		}
		assertTrue(eye.defeated);
		Phone.frames(world, 10);
		assertEquals(0, eyes.spriteCount);
	}

	/** PHARAOH'S CURSE (6): a life is lost. */
	@Test
	public void curseCostsALife() {
		assertEquals(250, catchItem(0, 6));
		assertEquals(4, field("lives"));
		assertFalse(world.bat.active);
		assertEquals(0, world.balls.spriteCount);
	}

	/** HIEROGLYPH (kind 1): 1000 points and no command. */
	@Test
	public void hieroglyphScores1000() {
		assertEquals(1000, catchItem(1, 0));
		assertEquals(1, world.balls.speedIndex);
		assertEquals(5, field("lives"));
	}
}
