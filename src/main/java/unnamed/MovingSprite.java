/*
 * Base moving sprite whose previous position lets a step be partly undone. advance saves the
 * position and moves by velocity times the step, and interpolate pulls the sprite back toward the
 * saved spot.
 */
package unnamed;

public class MovingSprite
	implements GameConstants
{
	public int     frameIndex;
	public int     frameCount;
	public int     prevX;
	public int     prevY;
	public int     posX;
	public int     posY;
	public int     velX;
	public int     velY;
	public boolean active;

	public void place(int x, int y, int frame, int frames, int vx, int vy) {
		this.frameIndex = frame;
		this.frameCount = frames;
		this.velX = vx;
		this.velY = vy;
		this.posX = x;
		this.prevX = x;
		this.posY = y;
		this.prevY = y;
		this.active = true;
	}

	public void advance(int deltaFixed) {
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.posX += FixedMath.mul(this.velX, deltaFixed);
		this.posY += FixedMath.mul(this.velY, deltaFixed);
	}

	/**
	 * Call only after advance; a fraction of 0 returns the sprite to prevX/prevY.
	 */
	public void interpolate(int fraction) {
		this.posX = this.prevX + FixedMath.mul(fraction, this.posX - this.prevX);
		this.posY = this.prevY + FixedMath.mul(fraction, this.posY - this.prevY);
	}

	public void onCollide(Collision collision) {
	}
}
