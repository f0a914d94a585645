/*
 * Holds moving Block platforms. loadPlatforms places each one with its left and right bounds.
 * update reverses a platform's horizontal velocity when its next step would reach or pass a bound,
 * and render draws each as a 20 by 6 frame around its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Platform extends SpriteLayer implements GameConstants {

    public Platform(PlayScreen game, int capacity) {
        super(game, capacity);
    }

    private void addPlatform(int x, int y, int left, int right) {
        Block block = (Block) this.obtain();
        if (block == null)
            block = new Block();
        this.sprites[this.spriteCount++] = block;
        block.place(x, y, left, right);
    }

    public void loadPlatforms(int[] xs, int[] ys, int[] lefts, int[] rights) {
        int i = 0;
        while (i < xs.length) {
            this.addPlatform(xs[i], ys[i], lefts[i], rights[i]);
            i++;
        }
    }

    public void update() {
        int i = 0;
        while (i < this.spriteCount) {
            Block block = (Block) this.sprites[i];
            int nextX = block.posX + block.velX;
            // For example, a platform at 50 units moving left at 1 unit per tick with left bound
            // 49 has nextX 49, so it turns around.
            if (block.velX < 0 && nextX <= block.left || block.velX > 0 && nextX >= block.right)
                block.velX *= -1;
            i++;
        }
    }

    public void render(Graphics g, boolean[][] occupied) {
        SpriteSheet sheet = this.game.digitSheet;
        int i = 0;
        while (i < this.spriteCount) {
            MovingSprite sprite = this.sprites[i];
            // Offsets of 10 and 3 units take the centre position to the top-left of the 20 by 6
            // frame.
            int x = sprite.posX - 655360 >> 16;
            int y = sprite.posY - 196608 >> 16;
            sheet.drawFrame(g, 162, 25, x, y, 20, 6);
            PlayScreen.markOccupied(occupied, x, y, 20, 6);
            i++;
        }
    }
}
