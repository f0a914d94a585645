package unnamed;

/**
 * Contact record produced by the collision tests and consumed by the
 * resolution step.
 *
 * <p>{@link #type} tells what was hit (0 = sprite, 1 = level edge, 2 = grid
 * cell, 4 = bat) and {@link #mode} selects how {@link #update()} derives the
 * velocity change {@link #deltaX}/{@link #deltaY} from the contact normal
 * {@link #normalX}/{@link #normalY}.</p>
 */
public final class Collision implements GameConstants {
	/**
	 * Grid cell value of a cell contact.
	 */
	public int tileData;
	
	/**
	 * Response used by {@link #update()}: 1 = static bounce, 2 = bounce off a
	 * moving sprite, 4 = bat deflection.
	 */
	public int mode;
	/**
	 * What was hit: 0 = sprite, 1 = level edge, 2 = grid cell, 4 = bat.
	 */
	public int type;
	/**
	 * Grid column of a cell contact.
	 */
	public int cellCol;
	/**
	 * Grid row of a cell contact.
	 */
	public int cellRow;
	/**
	 * Fraction of the step at which the contact happens.
	 */
	public int distance;
	/**
	 * X offset from the other box at the moment of contact; set for hits on the Y axis.
	 */
	public int slideX;
	/**
	 * Velocity change on the X axis computed by {@link #update()}.
	 */
	public int deltaX;
	/**
	 * Velocity change on the Y axis computed by {@link #update()}.
	 */
	public int deltaY;
	/**
	 * Y offset from the other box at the moment of contact; set for hits on the X axis.
	 */
	public int slideY;
	/** Contact normal on the X axis: -1, 0 or 1. */
	public int normalX;
	/** Y axis counterpart of {@link #normalX}. */
	public int normalY;
	/** Sprite that was tested. */
	public MovingSprite source;
	/** Other sprite of a sprite or bat contact. */
	public MovingSprite target;
	/**
	 * Set by {@link #update()} when the velocity change takes the target's
	 * velocity into account.
	 */
	public boolean moving;

	/**
	 * Tests the source against one of the four level edges.
	 * @param source Source sprite, used for its position and half extents.
	 * @param from   Edge index: 0 = left, 1 = top, 2 = right, 3 = bottom.
	 * @return {@code true} if the source reaches the edge during this step.
	 */
	public boolean approachFrom(MovingSprite source, int from) {
		this.source = source;
		this.mode = 1;
		type = 1;
		// From the tables: edge 0 is the plane x = 0 facing +x, 2 is x = 8388608 (128 px) facing
		// -x, 3 is y = 7340032 (112 px) facing -y.
		return clipAgainst(source, OFFSET_X[from], OFFSET_Y[from], DIR_X[from], DIR_Y[from]);
	}

	/**
	 * Records a pending sprite-vs-sprite contact and derives the separation.
	 * @param source       Primary party; its velocity contributes.
	 * @param target       Other party; its previous and current position and box bounds drive the test.
	 * @param type         Response mode, stored in {@link #mode}.
	 */
	public boolean attachTo(MovingSprite source, MovingSprite target, int type) {
		this.source = source;
		this.target = target;
		this.mode = type;
		this.type = 0;
		return collideBox(source, target.prevX, target.prevY, target.posX, target.posY, target.frameIndex, target.frameCount);
	}

	/**
	 * Same as {@link #attachTo} but marks the contact as a bat contact.
	 */
	public boolean attachToBat(MovingSprite source, Rain target, int type) {
		this.source = source;
		this.target = target;
		this.mode = type;
		this.type = 4;
		return collideBox(source, target.prevX, target.prevY, target.posX, target.posY, target.frameIndex, target.frameCount);
	}

	/**
	 * Tests {@code source} against the plane through {@code (centerX, centerY)} with
	 * the unit normal {@code (normalX, normalY)}.  Returns {@code false} if the source
	 * moves away from the plane or does not reach it during this step.
	 */
	public boolean clipAgainst(MovingSprite source, int centerX, int centerY, int normalX, int normalY) {
		// Motion along the normal; zero or positive means parallel or moving away, so there is no
		// contact.
		int delta = normalX * (source.posX - source.prevX) + normalY * (source.posY - source.prevY);
		if (delta >= 0) {
			return false;
		}
		int magnitude = -delta;
		// Gap at the start between the plane and the box's leading face, one half extent from the
		// center.
		int span = normalX * (source.prevX - (centerX + normalX * source.frameIndex)) + normalY * (source.prevY - (centerY + normalY * source.frameCount));
		if (span <= magnitude) {
			// Fraction of the step in 16.16: a 2 px gap closed at 4 px per step gives 32768. A box
			// already past the plane gets a negative distance and still counts.
			distance = FixedMath.div(span, magnitude);
			this.normalX = normalX;
			this.normalY = normalY;
			return true;
		}
		return false;
	}

	/**
	 * Swept box test (slab method) of the source against another box moving
	 * from {@code (cornerX, cornerY)} to {@code (sweepX, sweepY)} during the step.
	 * Returns {@code false} if the boxes already overlap at the start of the step.
	 *
	 * @param source Source sprite; supplies the swept volume.
	 * @param cornerX Other box's previous center X.
	 * @param cornerY Other box's previous center Y.
	 * @param sweepX  Other box's current center X.
	 * @param sweepY  Other box's current center Y.
	 * @param halfW   Half-width of the other box.
	 * @param halfH   Half-height of the other box.
	 * @return {@code true} if a contact was recorded into this record.
	 */
	public boolean collideBox(MovingSprite source, int cornerX, int cornerY, int sweepX, int sweepY, int halfW, int halfH) {
		// Boxes overlapping at the start are not reported, so an already embedded pair produces no
		// contact.
		if (Math.abs(source.prevX - cornerX) <= source.frameIndex + halfW && Math.abs(source.prevY - cornerY) <= source.frameCount + halfH) {
			return false;
		}
		int originX = source.prevX;
		int originY = source.prevY;
		// The other box is treated as resting at its previous center; growing it by the source's
		// half extents reduces the source to a point.
		int deltaX = source.posX - source.prevX - (sweepX - cornerX);
		int deltaY = source.posY - source.prevY - (sweepY - cornerY);
		int minX = cornerX - halfW - source.frameIndex;
		int minY = cornerY - halfH - source.frameCount;
		int maxX = cornerX + halfW + source.frameIndex;
		int maxY = cornerY + halfH + source.frameCount;
		// enterX/exitX hold the interval found so far, enterY/exitY the interval of the slab being tested
		int enterX = 0;
		int exitX = 65536;
		int enterY = 0;
		int exitY = 0;
		int slabX = 0;
		int slabY = 0;
		// Relative motion under 25 on an axis counts as none and avoids a near-zero divisor; the
		// point must then lie strictly inside that slab.
		if (Math.abs(deltaX) < 25) {
			if (originX <= minX || originX >= maxX) {
				return false;
			}
		} else {
			// Entry and exit as fractions of the step: a face 4 px ahead while moving 10 px gives
			// 26214.
			enterY = FixedMath.div(minX - originX, deltaX);
			exitY = FixedMath.div(maxX - originX, deltaX);
			if (enterY > exitY) {
				int tmp = exitY;
				exitY = enterY;
				enterY = tmp;
				// Swapped times mean negative motion, which enters through the max face, so the
				// normal is +1; otherwise it is -1.
				slabX = 1;
			} else {
				slabX = -1;
			}
			if (enterX > exitY || enterY > exitX) {
				return false;
			}
			// An entry before the step means the point was already inside this slab, so this axis
			// cannot be the contact axis.
			if (enterY < 0) {
				slabX = 0;
			}
			enterX = Math.max(enterX, enterY);
			exitX = Math.min(exitX, exitY);
		}
		if (Math.abs(deltaY) < 25) {
			if (originY <= minY || originY >= maxY) {
				return false;
			}
		} else {
			enterY = FixedMath.div(minY - originY, deltaY);
			exitY = FixedMath.div(maxY - originY, deltaY);
			if (enterY > exitY) {
				int tmp = exitY;
				exitY = enterY;
				enterY = tmp;
				slabY = 1;
			} else {
				slabY = -1;
			}
			if (enterX > exitY || enterY > exitX) {
				return false;
			}
			if (enterY < 0) {
				slabY = 0;
			}
		}
		if (slabX == 0 && slabY == 0) {
			return false;
		}
		// The later entry decides the axis; equal entries keep both normals as a corner hit.
		if (slabX != 0 && slabY != 0) {
			if (enterX > enterY) {
				slabY = 0;
			} else if (enterX < enterY) {
				slabX = 0;
			}
		}
		int axial = 0;
		if (slabX != 0) {
			axial = source.prevY - cornerY + FixedMath.mul(enterX, deltaY);
		}
		int cross = 0;
		if (slabY != 0) {
			cross = source.prevX - cornerX + FixedMath.mul(enterY, deltaX);
		}
		distance = Math.max(enterX, enterY);
		normalX = slabX;
		normalY = slabY;
		slideX = cross;
		slideY = axial;
		return true;
	}

	private final static int[] OFFSET_X = { 0, 0, 8388608, 0 };
	private final static int[] OFFSET_Y = { 0, 0, 0, 7340032 };
	private final static int[] DIR_X = { 1, 0, -1, 0 };
	private final static int[] DIR_Y = { 0, 1, 0, -1 };

	/**
	 * Computes the velocity change for the recorded contact according to {@link #mode}.
	 *
	 * @return {@code false} if the record should be skipped; {@code true} otherwise.
	 */
	public boolean update() {
		switch (mode) {
		case 1:
			if (type == 2 && !CellRules.isLive(this)) {
				return false;
			}
			// A change of twice the speed along the normal reverses the component moving into the
			// surface: velX -3 with normalX 1 gives deltaX 6.
			deltaX = normalX * Math.abs(source.velX * 2);
			deltaY = normalY * Math.abs(source.velY * 2);
			moving = false;
			return true;

		case 2:
			deltaX = normalX * Math.abs(source.velX * 2 - target.velX);
			deltaY = normalY * Math.abs(source.velY * 2 - target.velY);
			moving = true;
			return true;

		case 4: {
			FollowingSprite sprite = (FollowingSprite) source;
			Rain bat = (Rain) target;
			if (bat.sticky) {
				bat.stickyCatches -= 1;
				if (bat.stickyCatches == 0) {
					bat.setSticky(false);
				}
			}
			// A top hit at least 2 px inside the bat's ends, while the bat can catch, parks the
			// sprite at a fixed height and makes it follow the bat, with no velocity change.
			if (bat.canCatch() && normalY == -1 && Math.abs(slideX) <= bat.frameIndex - 131072) {
					sprite.posY = sprite.prevY = PickupLayer.ON_BAT_Y;
					sprite.follow(bat, true);
					return false;
			}
			int targetX;
			int targetY;
			int limit;
			if (normalY != 0) {
				// deflection angle depends on where the bat was hit
				int t = FixedMath.div(FixedMath.mul(slideX, 51471), bat.frameIndex + 131072);
				// At the bat center t is 0, giving targetX 0 and targetY -bounce, straight up.
				targetX = FixedMath.mul(sprite.bounce, FixedMath.sin(t));
				targetY = -FixedMath.mul(sprite.bounce, FixedMath.cos(t));
			} else {
				int dir;
				if (slideY > 0) {
					dir = 1;
					limit = 8486911;
				} else {
					dir = -1;
					limit = 7766017;
				}
				targetX = FixedMath.mul(sprite.bounce, FixedMath.sin(normalX * 51471));
				targetY = dir * FixedMath.mul(sprite.bounce, FixedMath.cos(normalX * 51471));
				// The sprite is moved to the limit height only when the bat moves the same way as
				// targetX and faster than it.
				if (FixedMath.mul(bat.velX, targetX) > 0 && Math.abs(bat.velX) > Math.abs(targetX)) {
					sprite.posY = sprite.prevY = limit;
				}
			}
			// The deltas are target minus current, so applying them sets the velocity exactly to
			// the target.
			deltaX = targetX - sprite.velX;
			deltaY = targetY - sprite.velY;
			moving = false;
			return true;
		}
		}
		return false;
	}

	/**
	 * Sweeps {@code sprite}'s swept rect against the tile grid and writes one
	 * grid cell record per blocking cell.  Cells spanning several grid squares
	 * are marked with a visited bit so each is reported once; the bit is
	 * cleared again before returning.
	 *
	 * @param sprite The mover.
	 * @param grid The block grid.
	 * @param flagMask Cell flags the sprite collides with.
	 * @param tmp        Destination pool the records are written into.
	 * @param count Index in {@code tmp} where this sprite's records begin.
	 * @return Updated record count.
	 */
	public static int collectHits(MovingSprite sprite, int[][] grid, int flagMask, Collision[] tmp, int count) {
		int sweepMinX;
		int sweepMaxX;
		int sweepMinY;
		int sweepMaxY;
		if (sprite.prevX <= sprite.posX) {
			sweepMinX = sprite.prevX - sprite.frameIndex;
			sweepMaxX = sprite.posX + sprite.frameIndex;
		} else {
			sweepMinX = sprite.posX - sprite.frameIndex;
			sweepMaxX = sprite.prevX + sprite.frameIndex;
		}
		if (sprite.prevY <= sprite.posY) {
			sweepMinY = sprite.prevY - sprite.frameCount;
			sweepMaxY = sprite.posY + sprite.frameCount;
		} else {
			sweepMinY = sprite.posY - sprite.frameCount;
			sweepMaxY = sprite.prevY + sprite.frameCount;
		}
		if (sweepMinX >= 8388608 || sweepMaxX <= 0 || sweepMinY >= 8388608 || sweepMaxY <= 0) {
			return count;
		}
		int clamp;
		// The 1 px margin takes in the left or upper neighbour when the edge lies on a boundary:
		// sweepMinX 16 px gives column 1, not 2. Indices are clamped to 0..15.
		int col0 = (sweepMinX < 0 ? 0 : (sweepMinX - 65536) / 524288);
		int col1 = (sweepMaxX >= 8388608 ? 15 : sweepMaxX / 524288);
		int row0 = (sweepMinY < 0 ? 0 : (sweepMinY - 65536) / 524288);
		int row1 = (sweepMaxY >= 8388608 ? 15 : sweepMaxY / 524288);
		for (int y = row0; y <= row1; y++) {
			for (int x = col0; x <= col1; x++) {
				clamp = grid[y][x];
				if ((clamp & flagMask) == 0) {
					continue;
				}
				// step back to the cell that owns this grid square
				int cellX = x - ((clamp & 0x300) >> 8);
				int cellY = y - ((clamp & 0x400) >> 10);
				clamp = grid[cellY][cellX];
				if ((clamp & 0x40000000) == 0) {
					// Box from the owner's bits: bits 12-13 give the half-width in 4 px steps,
					// bits 14-15 plus one the half-height in 2 px steps, and bit 11 adds 4 px to
					// Y.
					int barHalfW = ((clamp & 0x3000) >> 12) * 262144;
					int barHalfH = (((clamp & 0xC000) >> 14) + 1) * 131072;
					int topOffset = ((clamp & 0x800) >> 11) * 262144;
					int baseCenterX = cellX * 524288 + barHalfW;
					int baseCenterY = cellY * 524288 + barHalfH + topOffset;
					// tmp[count] is written even on a miss and kept only by advancing count, so
					// one spare slot must exist.
					Collision record = tmp[count];
					if (record.collideBox(sprite, baseCenterX, baseCenterY, baseCenterX, baseCenterY, barHalfW, barHalfH)) {
						count++;
						record.cellCol = cellX;
						record.cellRow = cellY;
						record.tileData = clamp;
						record.type = 2;
						record.source = sprite;
						record.mode = 1;
					}
					// Owners up to 3 columns left or 1 row above the scanned range are marked too;
					// the clearing loop below reaches back that far.
					grid[cellY][cellX] |= 0x40000000;
				}
			}
		}
		for (int y = (row0 < 1 ? 0 : row0 - 1); y <= row1; y++) {
			for (int x = (col0 < 3 ? 0 : col0 - 3); x <= col1; x++) {
				grid[y][x] &= 0xbfffffff;
			}
		}
		return count;
	}

	/**
	 * When exactly two contacts of the range lie on the same axis and both cells
	 * are still live, compares their offsets along the other axis and pushes the
	 * one farther away to the end by setting its distance to the maximum.
	 */
	public static void resolveTie(int from, int to, Collision[] tmp) {
		if (to - from <= 1) {
			return;
		}
		int wallHits = 0;
		int floorHits = 0;
		int i = from;
		while (i < to) {
			Collision a = tmp[i];
			if (a.normalX != 0) {
				wallHits++;
			}
			if (a.normalY != 0) {
				floorHits++;
			}
			i++;
		}
		if (!(wallHits == 2 && floorHits == 0) && !(wallHits == 0 && floorHits == 2)) {
			return;
		}
		// Only the first two records of the range are compared.
		Collision a = tmp[from];
		Collision b = tmp[from + 1];
		if (!CellRules.isLive(a) || !CellRules.isLive(b)) {
			return;
		}
		// Depth is the offset along the other axis; two wall hits with slideY 3 px and -1 px send
		// the first one to the end. Equal depths change nothing.
		int depthA = Math.abs(floorHits == 0 ? a.slideY : a.slideX);
		int depthB = Math.abs(floorHits == 0 ? b.slideY : b.slideX);
		if (depthA > depthB) {
			a.distance = Integer.MAX_VALUE;
		} else if (depthA < depthB) {
			b.distance = Integer.MAX_VALUE;
		}
	}
}
