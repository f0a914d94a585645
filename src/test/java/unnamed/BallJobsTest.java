package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BallJobsTest {
	private static final int PX = 65536;
	private static PlayScreen world;

	@Before
	public void newGame() {
		world = Phone.play();
		Phone.canvas.requestState(0);
	}

	/** The canvas state requested from the stopped loop since the test began, 0 if none. */
	private static int requested() {
		return Phone.number(Phone.canvas, "nextState");
	}

	private static void key(int code) {
		world.onKeyPressed(code);
		world.onKeyReleased(code);
	}

	/** FIRE, then the ball sent from (x, y) px in direction (dx, dy) for n frames. */
	private static FollowingSprite shoot(int x, int y, int dx, int dy, int n) {
		key(Phone.FIRE);
		FollowingSprite ball = (FollowingSprite) world.balls.sprites[0];
		ball.place(x * PX, y * PX, dx, ball.bounce, dy);
		Phone.frames(world, n);
		return ball;
	}

	/** The life icons drawn in the top strip. */
	private static int livesShown() {
		Image image = Image.createImage(176, 208);
		world.render(image.getGraphics(), 176, 208);
		int[] rgb = new int[40];
		image.getRGB(rgb, 0, 40, 77, 42, 40, 1);
		int shown = 0;
		for (int i = 0; i < 8; i++)
			if ((rgb[5 * i + 1] & 0xFFFFFF) == 0x3070C0)
				shown++;
		return shown;
	}

	/** Job 1: a new stage puts one ball on the bat; it moves with the bat until FIRE launches it upward. */
	@Test
	public void ballRidesTheBatUntilFire() {
		Rain bat = world.bat;
		assertEquals(1, world.balls.spriteCount);
		FollowingSprite ball = (FollowingSprite) world.balls.sprites[0];
		assertSame(bat, ball.target);
		world.onKeyPressed(Phone.RIGHT);
		Phone.frames(world, 4);
		world.onKeyReleased(Phone.RIGHT);
		assertEquals(84 * PX, bat.posX);
		assertEquals(bat.posX, ball.posX);
		assertEquals(PickupLayer.ON_BAT_Y, ball.posY);
		key(Phone.FIRE);
		Phone.frames(world, 2);
		assertNull(ball.target);
		assertTrue(ball.posY < PickupLayer.ON_BAT_Y);
		assertTrue(ball.velY < 0 && Math.abs(ball.velX) < ball.bounce / 16);
	}

	/** Job 2: the ball bounces off the edges, blocks (breaking them), eyes, CPU bats and the bat by hit point; the sticky bat holds it until FIRE. */
	@Test
	public void ballBouncesOffTheField() {
		assertTrue(shoot(8, 80, -PX, 0, 6).velX > 0);
		assertTrue(shoot(120, 80, PX, 0, 6).velX < 0);
		assertTrue(shoot(4, 12, 0, -PX, 6).velY > 0);
		assertTrue(shoot(20, 76, 0, -PX, 6).velY > 0);
		assertEquals(0, world.grid.collisionMap[7][2]);
		world.eyes.spawnSpark(3, 11);
		assertTrue(shoot(28, 108, 0, -PX, 8).velY > 0);
		assertEquals(1, ((Stomper) world.eyes.sprites[0]).hitCount);
		world.cpuBats.loadPlatforms(new int[] { 16 }, new int[] { 24 }, new int[] { 8 }, new int[] { 0 });
		assertTrue(shoot(64, 110, 0, -PX, 6).velY > 0);
		world.cpuBats.recycleAll();
		FollowingSprite ball = shoot(64, 100, 0, PX, 10);
		assertTrue(ball.velX == 0 && ball.velY < 0);
		ball = shoot(72, 100, 0, PX, 10);
		assertTrue(ball.velX > ball.bounce / 3 && ball.velY < 0);
		world.bat.setSticky(true);
		ball = shoot(64, 100, 0, PX, 10);
		assertSame(world.bat, ball.target);
		world.onKeyPressed(Phone.LEFT);
		Phone.frames(world, 2);
		world.onKeyReleased(Phone.LEFT);
		assertEquals(54 * PX, ball.posX);
		assertEquals(PickupLayer.ON_BAT_Y, ball.posY);
		key(Phone.FIRE);
		Phone.frames(world, 1);
		assertTrue(ball.active && ball.velY < 0);
	}

	/** Job 3: the last ball lost costs a life and brings a new bat and ball; the last life ends the game, enters the high scores and returns to the menu. */
	@Test
	public void lostBallsCostLivesThenTheGame() {
		world.progress.setLevelLives(0, 2);
		world.progress.setLevelScore(0, 5000);
		world.enterStage(1, true);
		assertEquals(2, livesShown());
		shoot(10, 110, 0, PX, 12);
		assertFalse(world.bat.active);
		assertEquals(0, world.balls.spriteCount);
		assertEquals(1, livesShown());
		Phone.frames(world, 45);
		assertTrue(world.bat.active);
		assertSame(world.bat, ((FollowingSprite) world.balls.sprites[0]).target);
		shoot(10, 110, 0, PX, 12);
		assertEquals(4, world.mode);
		assertEquals(true, Phone.field(world, "newRecord"));
		assertEquals(5000, world.progress.getHighScore(0, 4));
		Phone.frames(world, 70);
		assertEquals(0, requested());
		Phone.frames(world, 10);
		assertEquals(6, requested());
	}

	/** Job 4: F2 and hiding the MIDlet pause play; the menu switches the music, CONTINUE resumes, SAVE & EXIT leaves a completed stage to resume, a call in that frame too. */
	@Test(timeout = 30000)
	public void pauseMenu() throws InterruptedException {
		for (int c : new int[] { '#', '1', '3', '7', '9', '*', '#' })
			key(c);
		Phone.frames(world, 1);
		FollowingSprite ball = shoot(64, 80, 0, -PX, 1);
		int y = ball.posY, ticks = world.ticks;
		key(Phone.RIGHT_SOFT);
		assertEquals(5, world.mode);
		Phone.frames(world, 5);
		assertEquals(y, ball.posY);
		boolean sfx = world.progress.isMusicOn();
		key(Phone.FIRE);
		assertEquals(!sfx, world.progress.isMusicOn());
		key(Phone.DOWN);
		key(Phone.FIRE);
		assertEquals(2, world.mode);
		assertEquals(ticks, world.ticks);
		Phone.frames(world, 1);
		assertTrue(ball.posY < y);
		key(Phone.RIGHT_SOFT);
		key(Phone.UP);
		key(Phone.FIRE);
		// A call hides the canvas while the loop is in the frame that leaves for the menu.
		Thread hide = new Thread(Phone.canvas::hideNotify);
		synchronized (world) {
			hide.start();
			Phone.waitFor(() -> hide.getState() == Thread.State.BLOCKED);
			Phone.frames(world, 1);
		}
		hide.join();
		assertEquals(6, requested());
		assertEquals(0, world.progress.getLevelRank(0));
	}
}
