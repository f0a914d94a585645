package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BallRulesTest {
	private static final int PX = 65536;

	/** A ball of speed 4 px that moved from (x0, y0) to (x1, y1) px this step. */
	private static FollowingSprite ball(int x0, int y0, int x1, int y1) {
		FollowingSprite ball = new FollowingSprite();
		ball.place(x0 * PX, y0 * PX, 0, 4 * PX, PX);
		ball.posX = x1 * PX;
		ball.posY = y1 * PX;
		ball.velX = (x1 - x0) * PX;
		ball.velY = (y1 - y0) * PX;
		return ball;
	}

	/** Bat deflection: straight up at the centre, near 45 degrees at an end; a side hit goes sideways and up, lifted over a bat moving faster its way. */
	@Test
	public void batDeflection() {
		Rain bat = new Rain(null);
		bat.place(64 * PX, 124 * PX, 10 * PX, 3 * PX, 0, 0);
		Collision c = new Collision();
		FollowingSprite ball = ball(64, 115, 64, 120);
		assertTrue(c.attachToBat(ball, bat, 4) && c.update());
		assertEquals(0, ball.velX + c.deltaX);
		assertEquals(-4 * PX, ball.velY + c.deltaY, PX / 64);
		ball = ball(75, 115, 75, 120);
		assertTrue(c.attachToBat(ball, bat, 4) && c.update());
		assertEquals(4 * PX * Math.sin(11 * Math.PI / 48), ball.velX + c.deltaX, PX / 32);
		bat.velX = -6 * PX;
		ball = ball(48, 123, 53, 123);
		assertTrue(c.attachToBat(ball, bat, 4) && c.update());
		assertEquals(-1, c.normalX);
		assertEquals(-4 * PX * Math.sqrt(0.5), ball.velX + c.deltaX, PX / 32);
		assertEquals(-4 * PX * Math.sqrt(0.5), ball.velY + c.deltaY, PX / 32);
		assertEquals(7766017, ball.posY);
	}

	/** clipAgainst and collideBox: a hit this step at its fraction, misses, and an already embedded pair. */
	@Test
	public void sweptContacts() {
		Collision c = new Collision();
		assertTrue(c.clipAgainst(ball(6, 50, 1, 50), 0, 0, 1, 0));
		assertEquals(52428, c.distance);
		assertEquals(1, c.normalX);
		assertFalse(c.clipAgainst(ball(10, 50, 6, 50), 0, 0, 1, 0));
		assertFalse(c.clipAgainst(ball(3, 50, 6, 50), 0, 0, 1, 0));
		assertTrue(c.clipAgainst(ball(1, 50, 0, 50), 0, 0, 1, 0));
		assertEquals(-PX, c.distance);
		assertTrue(c.collideBox(ball(20, 50, 30, 50), 30 * PX, 50 * PX, 30 * PX, 50 * PX, 4 * PX, 4 * PX));
		assertEquals(26214, c.distance);
		assertEquals(-1, c.normalX);
		assertEquals(0, c.normalY);
		assertFalse(c.collideBox(ball(20, 50, 30, 50), 30 * PX, 60 * PX, 30 * PX, 60 * PX, 4 * PX, 4 * PX));
		assertFalse(c.collideBox(ball(27, 50, 30, 50), 30 * PX, 50 * PX, 30 * PX, 50 * PX, 4 * PX, 4 * PX));
	}

	/** BallMotion: opposite hits in one step cancel, hits the same way count once, a moving hit rescales to bounce. */
	@Test
	public void coalescedHits() {
		BallMotion b = new BallMotion();
		b.velX = -2 * PX;
		b.velY = 2 * PX;
		assertTrue(b.reset());
		assertFalse(b.reset());
		b.addForce(4 * PX, 0, false);
		b.addForce(-4 * PX, -4 * PX, false);
		b.addForce(-3 * PX, -3 * PX, false);
		b.apply();
		assertEquals(-2 * PX, b.velX);
		assertEquals(-2 * PX, b.velY);
		assertTrue(b.reset());
		b.bounce = 10 * PX;
		b.velX = 3 * PX;
		b.velY = 4 * PX;
		b.addForce(0, 0, true);
		b.apply();
		assertEquals(6 * PX, b.velX, PX / 64);
		assertEquals(8 * PX, b.velY, PX / 64);
	}

	/** simulate: a ball already touching the left edge is turned and the frame ends at that zero-time contact. */
	@Test(timeout = 30000)
	public void zeroTimeContactEndsTheFrame() {
		PlayScreen world = Phone.play();
		world.onKeyPressed(Phone.FIRE);
		world.onKeyReleased(Phone.FIRE);
		FollowingSprite ball = (FollowingSprite) world.balls.sprites[0];
		ball.place(2 * PX, 80 * PX, -PX, ball.bounce, 0);
		Phone.frames(world, 1);
		assertEquals(ball.bounce, ball.velX);
		assertEquals(2 * PX, ball.posX);
	}

	/** adjust: the ball speed steps along ballSpeeds, keeps its direction and stops at both ends. */
	@Test
	public void ballSpeedStaysInTable() {
		PickupLayer balls = Phone.play().balls;
		FollowingSprite ball = (FollowingSprite) balls.sprites[0];
		ball.place(64 * PX, 80 * PX, 39322, GameConstants.ballSpeeds[1], -52429);
		for (int i = 0; i < 6; i++)
			balls.adjust(1);
		assertEquals(4, balls.speedIndex);
		assertEquals(GameConstants.ballSpeeds[4], ball.bounce);
		assertEquals(-0.75, (double) ball.velX / ball.velY, 0.01);
		for (int i = 0; i < 6; i++)
			balls.adjust(-1);
		assertEquals(0, balls.speedIndex);
		assertEquals(GameConstants.ballSpeeds[0] * 0.6, ball.velX, PX / 64);
		assertEquals(GameConstants.ballSpeeds[0] * -0.8, ball.velY, PX / 64);
	}
}
