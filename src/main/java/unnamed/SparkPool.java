/*
 * Fixed-capacity pool of Stomper sprites. spawnSpark reuses what obtain returns or makes a new
 * Stomper, placing it at a cell centre with a random sign per axis, and scatterPickups spreads up
 * to three over empty cells. collectContacts adds their contacts to simulate's list, and
 * updateSparks and drawSparks run and draw them each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SparkPool
	extends SpriteLayer
	implements GameConstants
{
	private SeededRandom random;

	public SparkPool(PlayScreen game, int capacity) {
		super(game, capacity);
		this.random = new SeededRandom(System.currentTimeMillis());
	}

	public void spawnSpark(int col, int row) {
		if (this.hasRoom()) {
			Stomper pickup = (Stomper) this.obtain();

			if (pickup == null) {
				pickup = new Stomper(this);
			}

			this.sprites[this.spriteCount++] = pickup;
			// Cells are 8 pixels (524288 in 16.16) and 262144 adds half a cell, so col 2, row 3
			// centres at pixel (20, 28).
			pickup.init(col * 524288 + 262144, row * 524288 + 262144, this.random.next(1) == 0 ? -1 : 1, this.random.next(1) == 0 ? -1 : 1);
		}
	}

	public boolean hasRoom() {
		return this.spriteCount < this.sprites.length;
	}

	public void scatterPickups() {
		int[][] collisionMap = this.collisionMap;
		int freeCells = 0;

		// Only the first 14 rows are scanned, and zero map entries count as free; with fewer than
		// 3 free cells nothing spawns.
		for (int row = 0; row < 14; ++row) {
			for (int col = 0; col < 16; ++col) {
				if (collisionMap[row][col] == 0) {
					++freeCells;
				}
			}
		}

		if (freeCells < 3) {
			return;
		}

		// The three picks are independent and may coincide, and spawnSpark skips when the pool is
		// full, so fewer than three may appear.
		int first = this.random.nextInt(freeCells);
		int second = this.random.nextInt(freeCells);
		int third = this.random.nextInt(freeCells);
		int cursor = 0;
		int spawned = 0;

		for (int row = 0; row < 14; ++row) {
			for (int col = 0; col < 16; ++col) {
				if (collisionMap[row][col] == 0) {
					if (cursor == first || cursor == second || cursor == third) {
						this.spawnSpark(col, row);

						if (++spawned == 3) {
							return;
						}
					}

					++cursor;
				}
			}
		}
	}

	public int collectContacts(Collision[] out, int collisionCount) {
		for (int i = 0; i < this.spriteCount; ++i) {
			MovingSprite sprite = this.sprites[i];

			if (!sprite.active) {
				continue;
			}

			for (int type = 0; type < 4; ++type) {
				if (out[collisionCount].approachFrom(sprite, type)) {
					++collisionCount;
				}
			}

			collisionCount = Collision.collectHits(sprite, this.collisionMap, TileGrid.EYES, out, collisionCount);
		}

		return collisionCount;
	}

	public void updateSparks() {
		for (int i = 0; i < this.spriteCount; ++i) {
			((Stomper) this.sprites[i]).update();
		}

		this.flushRemovals();
	}

	public void drawSparks(Graphics g, boolean[][] occupancyMap) {
		SpriteSheet sheet = this.game.digitSheet;

		for (int i = 0; i < this.spriteCount; ++i) {
			Stomper pickup = (Stomper) this.sprites[i];

			int frame;
			int sx;
			int sy;
			int sWidth;
			int sHeight;
			int centerX;
			int centerY;

			// A defeated sprite steps 8 pixels along the sheet per timer value from x 16, so timer
			// 2 reads x 32; otherwise the frame is 0 or 8 by warning.
			if (pickup.defeated) {
				centerX = 262144;
				centerY = 262144;
				frame = 16;
				sx = frame + pickup.timer * 8;
				sy = 0;
				sWidth = 8;
				sHeight = 8;
			} else {
				centerX = 262144;
				centerY = 229376;
				frame = pickup.warning ? 8 : 0;
				sx = frame;
				sy = 0;
				sWidth = 8;
				sHeight = 7;
			}

			// Subtracting the centre offset and shifting by 16 gives the top-left pixel; the
			// 7-pixel-tall normal frame is offset 3.5 pixels up.
			int screenX = pickup.posX - centerX >> 16;
			int screenY = pickup.posY - centerY >> 16;

			sheet.drawFrame(g, sx, sy, screenX, screenY, sWidth, sHeight);
			PlayScreen.markOccupied(occupancyMap, screenX, screenY, sWidth, sHeight);
		}
	}
}
