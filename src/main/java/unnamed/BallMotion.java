package unnamed;

/**
 * Impulse accumulator for a moving sprite.
 *
 * <p>Each impulse records its axis component into a running min or max, so
 * several hits in the same tick coalesce into a single net displacement per
 * axis.  {@link #reset()} clears the accumulator once per frame and reports
 * whether it did; {@link #apply()} folds the accumulated impulse and the drag
 * into the velocity and, when a hit was recorded, rescales the velocity to
 * {@code bounce}.
 */
public class BallMotion extends MovingSprite {
	private int maxDy;
	private int maxDx;
	private int minDx;
	private int minDy;
	private boolean hit;
	public int drag = 0;
	public int bounce;
	private boolean settled;

	/**
	 * Clears only once between apply() calls; a second call before apply() returns false, so only
	 * the first caller in a frame gets true.
	 */
	public boolean reset() {
		if (!settled) {
			maxDy = 0;
			maxDx = 0;
			minDy = 0;
			minDx = 0;
			hit = false;
			settled = true;
			return true;
		}
		return false;
	}

	public void addForce(int dx, int dy, boolean hit) {
		// Negative and positive parts are kept apart, so opposite hits add up: -3 and +5 in one
		// tick give +2, while -3 and -4 give -4.
		this.hit |= hit;
		if (dx < 0) {
			minDx = Math.min(minDx, dx);
		} else {
			maxDx = Math.max(maxDx, dx);
		}
		if (dy < 0) {
			minDy = Math.min(minDy, dy);
		} else {
			maxDy = Math.max(maxDy, dy);
		}
	}

	public void apply() {
		velX += minDx + maxDx;
		velX = velX < 0 && velX > -5000 ? velX - drag : velX >= 0 && velX < 5000 ? velX + drag : velX;
		velY += minDy + maxDy;
		if (hit) {
			int length = FixedMath.sqrt(FixedMath.mul(velX, velX) + FixedMath.mul(velY, velY));
			velX = FixedMath.div(FixedMath.mul(bounce, velX), length);
			velY = FixedMath.div(FixedMath.mul(bounce, velY), length);
		}
		settled = false;
		drag = 0;
	}
}
