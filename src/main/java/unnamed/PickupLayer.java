package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The balls in play, FollowingSprites, all at the speed ballSpeeds[speedIndex]. A ball stuck
 * on the bat follows it until FIRE launches it.
 */
public final class PickupLayer extends SpriteLayer implements GameConstants {
	/**
	 * Centre height of a ball resting on the bat: 2 px above its top at 121 px.
	 */
	public static final int ON_BAT_Y = 7798784;
	public int speedIndex;

	public PickupLayer(PlayScreen screen, int capacity) {
		super(screen, capacity);
	}

	private FollowingSprite spawn(int x, int y, int dirX, int dirY) {
		FollowingSprite ball = (FollowingSprite) this.obtain();
		if (ball == null)
			ball = new FollowingSprite();
		this.sprites[this.spriteCount++] = ball;
		ball.place(x, y, dirX, GameConstants.ballSpeeds[this.speedIndex], dirY);
		return ball;
	}

	/**
	 * With no ball in play, one ball at the starting speed is stuck on the bat. With balls in play
	 * (MULTI BALL), three more leave the first ball's place upward, as far as the layer has room.
	 */
	public void reset() {
		if (this.spriteCount == 0) {
			this.speedIndex = 1;
			Rain bat = this.game.bat;
			this.spawn(bat.posX, ON_BAT_Y, 0, -65536).follow(bat, true);
		} else {
			MovingSprite first = this.sprites[0];
			for (int i = -1; i < 2 && this.spriteCount < this.sprites.length; ++i) {
				this.spawn(first.posX, first.posY, FixedMath.sin(i * 51471), -FixedMath.cos(i * 51471));
			}
		}
	}

	/**
	 * FIRE: every ball stuck on the bat is launched.
	 */
	public void suspend() {
		for (int i = 0; i < this.spriteCount; ++i) {
			((FollowingSprite) this.sprites[i]).launch();
		}
	}

	/**
	 * false: the bat is lost and the balls leave play.
	 */
	public void setActive(boolean active) {
		if (!active)
			this.recycleAll();
	}

	/**
	 * Every ball one step faster (1) or slower (-1) along ballSpeeds, within the table.
	 */
	public void adjust(int step) {
		this.speedIndex = Math.max(0, Math.min(this.speedIndex + step, GameConstants.ballSpeeds.length - 1));
		for (int i = 0; i < this.spriteCount; ++i) {
			((FollowingSprite) this.sprites[i]).setScale(GameConstants.ballSpeeds[this.speedIndex]);
		}
	}

	/**
	 * Balls below the field leave play; when the last one leaves the bat is lost.
	 */
	public void update() {
		for (int i = 0; i < this.spriteCount; ++i) {
			if (this.sprites[i].prevY > 8650752)
				this.scheduleRemoval(this.sprites[i]);
		}
		boolean lastGone = this.removalCount > 0 && this.removalCount == this.spriteCount;
		this.flushRemovals();
		if (lastGone)
			this.game.bat.scheduleRespawn();
	}

	/**
	 * Contacts of the moving balls: the left, top and right edges, the grid, the bat, the guardian
	 * eyes and the CPU bats.
	 */
	public int collectShapes(Collision[] hits, int count) {
		Rain bat = this.game.bat;
		SpriteLayer eyes = this.game.eyes;
		SpriteLayer cpuBats = this.game.cpuBats;
		for (int i = 0; i < this.spriteCount; ++i) {
			MovingSprite ball = this.sprites[i];
			if (!ball.active)
				continue;
			for (int edge = 0; edge < 3; ++edge) {
				if (hits[count].approachFrom(ball, edge))
					++count;
			}
			int before = count;
			count = Collision.collectHits(ball, this.collisionMap, TileGrid.BALLS, hits, count);
			Collision.resolveTie(before, count, hits);
			if (bat.active && hits[count].attachToBat(ball, bat, 4))
				++count;
			for (int j = 0; j < eyes.spriteCount; ++j) {
				if (eyes.sprites[j].active && hits[count].attachTo(ball, eyes.sprites[j], 2))
					++count;
			}
			for (int j = 0; j < cpuBats.spriteCount; ++j) {
				if (hits[count].attachTo(ball, cpuBats.sprites[j], 2))
					++count;
			}
		}
		return count;
	}

	public void render(Graphics g, boolean[][] occupied) {
		SpriteSheet sheet = this.game.digitSheet;
		for (int i = 0; i < this.spriteCount; ++i) {
			MovingSprite ball = this.sprites[i];
			// Centres the 4x4 frame: 2 pixels left and up.
			int x = ball.posX - 131072 >> 16;
			int y = ball.posY - 131072 >> 16;
			sheet.drawFrame(g, 32, 14, x, y, 4, 4);
			PlayScreen.markOccupied(occupied, x, y, 4, 4);
		}
	}
}
