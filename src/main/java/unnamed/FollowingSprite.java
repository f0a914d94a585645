/*
 * A BallMotion that can ride on a MovingSprite target. While a target is set, advance and
 * interpolate do not move it and only pin posX within the target's span. launch releases it with a
 * velocity whose angle depends on where it sits along the target. bounce holds the speed that
 * launch and setScale scale velocities by.
 */
package unnamed;

public final class FollowingSprite extends BallMotion {

    public FollowingSprite() {
        random = new SeededRandom(System.currentTimeMillis());
    }

    /**
     * velX here is the speed, kept in bounce; the velocities passed up are velX times angle and
     * velX times velY in FixedMath. Any target is cleared.
     */
    public void place(int x, int y, int angle, int velX, int velY) {
        super.place(x, y, 131072, 131072, FixedMath.mul(velX, angle), FixedMath.mul(velX, velY));
        bounce = velX;
        target = null;
        keepOffset = false;
    }

    /**
     * Clears active and stores the current horizontal offset from the target, so keepOffset can
     * hold that offset while the target moves.
     */
    public void follow(MovingSprite target, boolean keepOffset) {
        active = false;
        this.target = target;
        this.keepOffset = keepOffset;
        offset = posX - target.posX;
    }

    /**
     * Returns false when there is no target. Otherwise the offset from the target's centre plus a
     * random jitter is divided by the sum of both frameIndex values, and the result is scaled by
     * the pi/4 constant into an angle. Its sine sets velX and its negated cosine sets velY, so a
     * centred sprite leaves with no sideways speed.
     */
    public boolean launch() {
        if (target != null) {
            int dx = posX - target.posX;
            int jitter = -32768 + random.next(16);
            int angle = FixedMath.div(dx + jitter, target.frameIndex + frameIndex);
            angle = FixedMath.mul(angle, 51471); // pi/4 ~= 0.7854 = 51471 in 65536-scale
            velX = FixedMath.mul(bounce, FixedMath.sin(angle));
            velY = -FixedMath.mul(bounce, FixedMath.cos(angle));
            active = true;
            target = null;
            keepOffset = false;
            return true;
        }
        return false;
    }

    /**
     * Rescales both velocity components to the new speed while keeping their direction: with
     * bounce 2, velX 4 and q 3, velX becomes 6.
     */
    public void setScale(int q) {
        if (q != bounce) {
            velX = FixedMath.div(FixedMath.mul(velX, q), bounce);
            velY = FixedMath.div(FixedMath.mul(velY, q), bounce);
            bounce = q;
        }
    }

    public void advance(int delta) {
        if (target != null) {
            clampToTarget();
        } else {
            super.advance(delta);
        }
    }

    public void interpolate(int delta) {
        if (target != null) {
            clampToTarget();
        } else {
            super.interpolate(delta);
        }
    }

    /**
     * posX is first snapped to target plus offset when keepOffset is set. It is then limited to
     * the target's span, narrowed by this sprite's frameIndex and kept inside the fixed bounds
     * 131072 and 8257536. The lower bound is checked first, so it wins when the span is too
     * narrow.
     */
    private void clampToTarget() {
        if (keepOffset) {
            posX = target.posX + offset;
        }
        int min = Math.max(131072, target.posX - target.frameIndex + frameIndex);
        if (posX <= min) {
            posX = min;
        } else {
            int max = Math.min(8257536, target.posX + target.frameIndex - frameIndex);
            if (posX >= max) {
                posX = max;
            }
        }
    }

    public MovingSprite target;

    public boolean keepOffset;

    private int offset;

    private SeededRandom random;
}
