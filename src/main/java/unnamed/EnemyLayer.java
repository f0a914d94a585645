/*
 * Once started, drops an Explosion into a random column every one or two updates for 13 updates,
 * never the same column twice running. Each update also retires Explosions past the bottom limit
 * and updates the rest. paint draws each one and marks its area in the occupancy mask.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnemyLayer extends SpriteLayer implements GameConstants {
  public boolean active;
  private int age;
  private int lastType;
  private int phase;
  private int spawnDelay;
  private SeededRandom random;

  public EnemyLayer(PlayScreen screen, int capacity) {
    super(screen, capacity);
    random = new SeededRandom(System.currentTimeMillis());
  }

  public void recycleAll() {
    super.recycleAll();
    active = false;
  }

  /**
   * Ignored while running, so a second start does not extend the current run.
   */
  public void start() {
    if (active) {
      return;
    }
    age = 0;
    phase = 0;
    active = true;
  }

  private void spawn(int column) {
    if (spriteCount == sprites.length) {
      return;
    }
    Explosion flame = (Explosion) obtain();
    if (flame == null) {
      flame = new Explosion(this);
    }
    sprites[spriteCount++] = flame;
    // Column c maps to x = c*8+4 pixels in 16.16, the middle of an 8-pixel column; column 3 gives
    // 28 pixels.
    flame.respawn(column * 524288 + 262144);
  }

  public int collectShapes(Collision[] hits, int offset) {
    for (int i = 0; i < spriteCount; i++) {
      offset = Collision.collectHits(sprites[i], collisionMap, TileGrid.SHOTS, hits, offset);
    }

    return offset;
  }

  public void update() {
    if (active) {
      switch (phase) {
        case 0:
          // Case 0 falls through into case 1: a delay of 0 spawns in this same update, while a
          // delay of 1 is decremented below and spawns on the next.
          spawnDelay = random.nextInt(2);
          lastType = -1;
          phase = 1;
        case 1:
          if (spawnDelay == 0) {
            int type;
            do {
              type = random.nextInt(16);
            } while (type == lastType);
            spawn(type);
            lastType = type;
            phase = 0;
          }
          break;
      }
      spawnDelay--;
      age++;
      if (age >= 13) {
        active = false;
      }
    }
    for (int i = 0; i < spriteCount; i++) {
      MovingSprite sprite = sprites[i];
      // 8519680 is 130 pixels in 16.16; removal is queued and applied after the loop so the array
      // does not shift under i.
      if ((sprite.prevY) > 8519680) {
        scheduleRemoval(sprite);
        continue;
      }
      ((Explosion) sprite).update();
    }
    flushRemovals();
  }

  public void paint(Graphics g, boolean[][] mask) {
    SpriteSheet sheet = game.digitSheet;
    for (int i = 0; i < spriteCount; i++) {
      Explosion flame = (Explosion) sprites[i];
      int drawX, drawY;
      int srcX, srcY, regionW, regionH;
      // Hit flames use 8x8 frames centred on the position and stepped along the sheet by timer;
      // others draw a 4x28 streak whose bottom is 2 pixels below the position.
      if (flame.hit) {
        drawX = flame.posX - 262144 >> 16;
        drawY = flame.posY - 262144 >> 16;
        srcX = 16 + flame.timer * 8;
        srcY = 0;
        regionW = 8;
        regionH = 8;
      } else {
        drawX = flame.posX - 131072 >> 16;
        drawY = (flame.posY + 131072 >> 16) - 28;
        srcX = 209;
        srcY = 0;
        regionW = 4;
        regionH = 28;
      }
      sheet.drawFrame(g, srcX, srcY, drawX, drawY, regionW, regionH);
      PlayScreen.markOccupied(mask, drawX, drawY, regionW, regionH);
    }
  }
}
