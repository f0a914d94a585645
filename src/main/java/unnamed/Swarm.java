/*
 * Manages the bat's shots as Bullet sprites. While spawning is on and the bat has cannons, update
 * fires a pair from just inside the bat's two ends at 121 units down. The next pair fires once the
 * last shot in the array has risen 21 units, or at once when none are left. Shots are removed once
 * fully above the top. checkCollisions tests each shot against active eyes, SHOTS tiles and every
 * CPU bat.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Swarm extends SpriteLayer implements GameConstants {

    private boolean spawning;

    public Swarm(PlayScreen game, int capacity) {
        super(game, capacity);
    }

    public void recycleAll() {
        // Also turns spawning off, so recycled shots are not refilled until setSpawning is called
        // again.
        super.recycleAll();
        this.spawning = false;
    }

    public void spawnAt(int x, int y) {
        Bullet bullet = (Bullet) this.obtain();
        if (bullet == null)
            bullet = new Bullet(this);
        this.sprites[this.spriteCount++] = bullet;
        bullet.launch(x, y);
    }

    /**
     * Appends hits to collisions from index count and returns the new count. Eyes are tested
     * only while active; CPU bats always.
     */
    public int checkCollisions(Collision[] collisions, int count) {
        MovingSprite[] eyes = this.game.eyes.sprites;
        int eyeCount = this.game.eyes.spriteCount;
        MovingSprite[] cpuBats = this.game.cpuBats.sprites;
        int cpuBatCount = this.game.cpuBats.spriteCount;
        for (int i = 0; i < this.spriteCount; i++) {
            MovingSprite sprite = this.sprites[i];
            int j = 0;
            while (j < eyeCount) {
                MovingSprite eye = eyes[j];
                // Every matching eye gets its own record, so one shot can add several contacts in
                // a single call.
                if (eye.active && collisions[count].attachTo(sprite, eye, 0))
                    count++;
                j++;
            }
            count = Collision.collectHits(sprite, this.collisionMap, TileGrid.SHOTS, collisions, count);
            j = 0;
            while (j < cpuBatCount) {
                if (collisions[count].attachTo(sprite, cpuBats[j], 0))
                    count++;
                j++;
            }
        }
        return count;
    }

    public void update() {
        int i = 0;
        while (i < this.spriteCount) {
            MovingSprite sprite = this.sprites[i];
            // A shot is removed once even its lower end, 3 units below its centre, is above y 0.
            if (sprite.prevY + 196608 < 0)
                this.scheduleRemoval(sprite);
            i++;
        }
        this.flushRemovals();
        // 7929856 is 121 units, the spawn height, and 1376256 is 21 units. For example, a last
        // shot at 100 units has risen 21, so a new pair fires.
        if (this.spawning && (this.spriteCount <= 0 || 7929856 - this.sprites[this.spriteCount - 1].posY >= 1376256)) {
            MovingSprite bat = this.game.bat;
            // frameIndex is the bat's half-width, so each shot starts 4.5 units inside one
            // end.
            this.spawnAt(bat.posX - bat.frameIndex + 294912, 7929856);
            this.spawnAt(bat.posX + bat.frameIndex - 294912, 7929856);
        }
    }

    public void setSpawning(boolean spawning) {
        this.spawning = spawning;
    }

    public void render(Graphics g, boolean[][] occupied) {
        SpriteSheet sheet = this.game.digitSheet;
        int i = 0;
        while (i < this.spriteCount) {
            MovingSprite sprite = this.sprites[i];
            // Offsets of 1 and 3 units take the centre to the top-left of the 2 by 6 frame.
            int x = sprite.posX - 65536 >> 16;
            int y = sprite.posY - 196608 >> 16;
            sheet.drawFrame(g, 207, 0, x, y, 2, 6);
            PlayScreen.markOccupied(occupied, x, y, 2, 6);
            i++;
        }
    }
}
