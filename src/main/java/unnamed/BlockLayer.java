/*
 * Keeps the level's blocks as Paddle sprites in the layer's array, reusing sprites from obtain()
 * where it can. loadLevel fills the array from a 16 by 16 map and from extra coordinate lists.
 * Each frame, update ticks every block and checkCollisions appends bat, stacking and tile contacts
 * to a shared Collision array. removeExpired then drops blocks that fell past the bottom, and
 * render draws the rest. Positions are 16.16 fixed point, so >>16 gives pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlockLayer extends SpriteLayer implements GameConstants {

    public BlockLayer(PlayScreen game, int capacity) {
        super(game, capacity);
    }

    private void addBlock(int x, int y, boolean fromMap) {
        Paddle block = (Paddle) this.obtain();
        if (block == null)
            block = new Paddle(this);
        this.sprites[this.spriteCount++] = block;
        block.init(x, y, fromMap);
    }

    public void loadLevel(byte[] map, int[] xs, int[] ys) {
        // index counts down from 256 in step with row and col, so it always equals row * 16 + col.
        // For example, row 0, col 0 reads map[0] and places a block at (1, 1). map needs at least
        // 256 entries, and ys at least as many as xs.
        int index = 256;
        for (int row = 15; row > -1; row--) {
            for (int col = 15; col > -1; col--) {
                index--;
                if (map[index] == 'O')
                    this.addBlock(1 + 2 * col, 1 + 2 * row, true);
            }
        }
        int i = 0;
        while (i < xs.length) {
            this.addBlock(xs[i], ys[i], false);
            i++;
        }
    }

    public int checkCollisions(Collision[] collisions, int count) {
        Rain bat = this.game.bat;
        int i = 0;
        while (i < this.spriteCount) {
            Paddle block = (Paddle) this.sprites[i];
            if (block.active) {
                // collisions[count] must already exist; each attach that succeeds fills that slot
                // and moves count on by one.
                if (bat.active && collisions[count].attachToBat(block, bat, 0))
                    count++;
                if (block.state == 1) {
                    // Walks earlier blocks backwards to the nearest one with the same prevX, and
                    // tests only that one. A block exactly 8 units (524288) lower is stacked
                    // directly; any other gets a contact record.
                    int j = i - 1;
                    while (j > -1) {
                        Paddle other = (Paddle) this.sprites[j];
                        if (other.prevX == block.prevX) {
                            if (other.posY - block.posY == 524288)
                                block.attachTo(other);
                            else if (collisions[count].attachTo(block, other, 0))
                                count++;
                            break;
                        }
                        j--;
                    }
                    count = Collision.collectHits(block, this.collisionMap, TileGrid.POTS, collisions, count);
                }
            }
            i++;
        }
        return count;
    }

    public void update() {
        int i = 0;
        while (i < this.spriteCount) {
            Paddle block = (Paddle) this.sprites[i];
            block.tick();
            i++;
        }
    }

    public void removeExpired() {
        int i = 0;
        while (i < this.spriteCount) {
            Paddle block = (Paddle) this.sprites[i];
            // 8650752 is 132 units, so a block is dropped once its previous y passes that depth.
            if (block.prevY > 8650752) {
                block.releaseLink();
                this.scheduleRemoval(block);
            }
            i++;
        }
        this.flushRemovals();
    }

    public void render(Graphics g, boolean[][] occupied) {
        SpriteSheet sheet = this.game.digitSheet;
        int i = 0;
        while (i < this.spriteCount) {
            Paddle block = (Paddle) this.sprites[i];
            // posX and posY are the block's centre; subtracting 4 units gives the top-left of its
            // 8 by 8 frame.
            int x = block.posX - 262144 >> 16;
            int y = block.posY - 262144 >> 16;
            int srcX = 104;
            // The source column is 104 by default and 112 when facing is set. In state 4 it moves
            // one 8-pixel frame per fadeTimer step, so fadeTimer 2 gives 120.
            if (block.state == 4)
                srcX += block.fadeTimer * 8;
            else if (block.facing)
                srcX += 8;
            sheet.drawFrame(g, srcX, 0, x, y, 8, 8);
            PlayScreen.markOccupied(occupied, x, y, 8, 8);
            i++;
        }
    }
}
