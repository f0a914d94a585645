/*
 * Keeps a fixed-capacity list of live sprites, a pool of retired ones for reuse and a queue of
 * deferred removals. Subclasses construct a sprite only when obtain returns null, so live plus
 * pooled sprites stay within capacity and the pool cannot overflow.
 */
package unnamed;

public class SpriteLayer {
  public int[][] collisionMap;
  public PlayScreen game;
  public MovingSprite[] pool;
  public int poolCount;
  public MovingSprite[] removals;
  public int removalCount;
  public MovingSprite[] sprites;
  public int spriteCount;

  public SpriteLayer(PlayScreen screen, int capacity) {
    game = screen;
    collisionMap = screen.grid.collisionMap;
    sprites = new MovingSprite[capacity];
    pool = new MovingSprite[capacity];
    removals = new MovingSprite[capacity];
  }

  public void recycleAll() {
    for (int i = 0; i < spriteCount; i++) {
      pool[poolCount++] = sprites[i];
      sprites[i] = null;
    }
    spriteCount = 0;
    removalCount = 0;
  }

  /**
   * Returns null on an empty pool; the caller then constructs a new sprite.
   */
  public MovingSprite obtain() {
    if (poolCount > 0) return pool[--poolCount];
    return null;
  }

  /**
   * Used inside update loops, where removing at once would shift the array and skip the next
   * sprite; flushRemovals applies the queue afterwards.
   */
  public void scheduleRemoval(MovingSprite sprite) {
    removals[removalCount++] = sprite;
  }

  public void flushRemovals() {
    for (int i = 0; i < removalCount; i++) {
      removeSprite(removals[i]);
      removals[i] = null;
    }
    removalCount = 0;
  }

  public void removeSprite(MovingSprite sprite) {
    for (int i = 0; i < spriteCount; i++) {
      // Later sprites shift left, keeping draw order; a sprite not found leaves everything
      // unchanged.
      if (!sprites[i].equals(sprite)) continue;
      pool[poolCount++] = sprites[i];
      int remaining = spriteCount - i - 1;
      if (remaining > 0) {
        System.arraycopy(sprites, i + 1, sprites, i, remaining);
      }
      spriteCount--;
      sprites[spriteCount] = null;
      break;
    }
  }

  public void applyTilt(int dx) {
    for (int i = 0; i < spriteCount; i++) {
      MovingSprite sprite = sprites[i];
      sprite.advance(dx);
    }
  }

  public void applyShift(int dy) {
    for (int i = 0; i < spriteCount; i++) {
      MovingSprite sprite = sprites[i];
      sprite.interpolate(dy);
    }
  }
}
