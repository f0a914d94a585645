/*
 * Releases Coin sprites eight at a time from a grid cell, drops them once they leave the play
 * area, and draws them as 4x4 frames marked in the occupancy mask.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleLayer extends SpriteLayer implements GameConstants {
  public ParticleLayer(PlayScreen screen, int capacity) {
    super(screen, capacity);
  }

  public void spawnRing(int burstX, int burstY) {
    // Needs more than eight free slots: with capacity 16 and 8 live coins, 16 >= 16 refuses the
    // whole ring.
    if (spriteCount + 8 >= sprites.length) {
      return;
    }
    for (int i = 0; i < 8; i++) {
      Coin coin = (Coin) obtain();
      if (coin == null) {
        coin = new Coin(this);
      }
      sprites[spriteCount++] = coin;
      int startX = burstX * 524288 + 262144;
      int startY = burstY * 524288 + 262144;
      // Each coin gets its index 0 to 7, and all start at the cell centre, cell*8+4 pixels.
      coin.init(startX, startY, i);
    }
  }

  public int collectShapes(Collision[] hits, int slot) {
    for (int i = 0; i < spriteCount; i++) {
      int before = slot;
      slot = Collision.collectHits(sprites[i], collisionMap, TileGrid.SHOTS, hits, slot);
      // resolveTie sees only the range this coin just appended.
      Collision.resolveTie(before, slot, hits);
    }

    return slot;
  }

  public void update() {
    for (int i = 0; i < spriteCount; i++) {
      MovingSprite sprite = sprites[i];
      // The bounds are -2 to 130 pixels in 16.16 on both axes.
      if (sprite.prevX < -131072 || sprite.prevX > 8519680 || sprite.prevY < -131072 || sprite.prevY > 8519680) {
        scheduleRemoval(sprite);
      }
    }
    flushRemovals();
  }

  public void paint(Graphics g, boolean[][] mask) {
    SpriteSheet sheet = game.digitSheet;
    for (int i = 0; i < spriteCount; i++) {
      Coin coin = (Coin) sprites[i];
      int drawX = (coin.posX - 131072) >> 16;
      int drawY = (coin.posY - 131072) >> 16;
      sheet.drawFrame(g, coin.kind * 4, 14, drawX, drawY, 4, 4);
      PlayScreen.markOccupied(mask, drawX, drawY, 4, 4);
    }
  }
}
