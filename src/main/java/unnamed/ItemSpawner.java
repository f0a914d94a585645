package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Timed item drop over the play field.
 *
 * <p>After {@link #start()} the spawner runs for 13 ticks.  Each drop waits a
 * random delay of zero or one tick and then picks one of 16 columns at random,
 * never the same column as the previous drop.  Every tick the sprites are
 * advanced and those that fell below the field are recycled.</p>
 */
public final class ItemSpawner extends SpriteLayer implements GameConstants {
	public boolean spawning;

	private int elapsed;
	private int delay;
	private int phase;
	private int lastRoll;
	private SeededRandom random = new SeededRandom(System.currentTimeMillis());

	public ItemSpawner(PlayScreen game, int capacity) {
		super(game, capacity);
	}

	public void recycleAll() {
		super.recycleAll();
		spawning = false;
	}

	public void start() {
		if (!spawning) {
			elapsed = 0;
			phase = 0;
			lastRoll = -1;
			spawning = true;
		}
	}

	public void spawnAt(int col) {
		// A full layer drops the item without effect.
		if (spriteCount == sprites.length) {
			return;
		}
		BombSprite bomb = (BombSprite) obtain();
		if (bomb == null) {
			bomb = new BombSprite(this);
		}
		sprites[spriteCount++] = bomb;
		// Column center in 16.16: column 3 gives 3 * 524288 + 262144 = 1835008, which is 28 px.
		bomb.arm(col * 524288 + 262144);
	}

	public int collide(Collision[] tmp, int hitCount) {
		for (int i = 0; i < spriteCount; i++) {
			hitCount = Collision.collectHits(sprites[i], collisionMap, TileGrid.SHOTS, tmp, hitCount);
		}
		return hitCount;
	}

	public void update() {
		if (spawning) {
			switch (phase) {
			// Phase 0 rolls a delay of 0 or 1 and falls through, so a zero delay drops an item in
			// the same tick.
			case 0:
				delay = random.nextInt(2);
				phase = 1;
				// falls through
			case 1:
				if (delay == 0) {
					int value;
					while ((value = random.nextInt(16)) == lastRoll) {
					}
					spawnAt(value);
					lastRoll = value;
					phase = 0;
				}
				break;
			}
			// Runs on every spawning tick, including the one that drops, so a delay of 1 drops on
			// the following tick.
			delay--;
			if (++elapsed >= 13) {
				spawning = false;
			}
		}
		for (int i = 0; i < spriteCount; i++) {
			MovingSprite movingSprite = sprites[i];
			if (movingSprite.prevY > 8585216) {
				scheduleRemoval(movingSprite);
				continue;
			}
			BombSprite bomb = (BombSprite) movingSprite;
			bomb.tick();
		}
		flushRemovals();
	}

	public void draw(Graphics g, boolean[][] dirtyCells) {
		SpriteSheet spriteSheet = game.digitSheet;
		for (int i = 0; i < spriteCount; i++) {
			BombSprite sprite = (BombSprite) sprites[i];
			int offsetX, offsetY;
			int sx, sy, w, h;
			if (sprite.armed) {
				// Armed frames are 14x14 and centered on the position; timer picks the frame along
				// the row starting at x 144.
				offsetX = sprite.posX - 458752 >> 16;
				offsetY = sprite.posY - 458752 >> 16;
				sx = 144 + sprite.timer * 14;
				sy = 0;
				w = 14;
				h = 14;
			} else {
				offsetX = sprite.posX - 131072 >> 16;
				offsetY = sprite.posY - 196608 >> 16;
				sx = 109;
				sy = 12;
				w = 4;
				h = 6;
			}
			spriteSheet.drawFrame(g, sx, sy, offsetX, offsetY, w, h);
			PlayScreen.markOccupied(dirtyCells, offsetX, offsetY, w, h);
		}
	}
}
