/*
 * A 2 by 2 sprite dropped from 3 units above the top at 7 units per tick; a collision stops it and
 * starts an 8-tick countdown, after which update schedules its removal.
 */
package unnamed;

public final class Explosion extends MovingSprite {

    // Hit; removed once timer runs out.
    public boolean hit;

    public SpriteLayer owner;
    public int timer;

    public Explosion(SpriteLayer owner) {
        this.owner = owner;
    }

    public void respawn(int x) {
        super.place(x, -196608, 131072, 131072, 0, 458752);
        this.hit = false;
        // Starting at -2, the timer only falls further while unhit, so it cannot reach -1 before
        // onCollide sets it to 8.
        this.timer = -2;
    }

    public void onCollide(Collision collision) {
        this.hit = true;
        this.active = false;
        this.velY = 0;
        this.timer = 8;
    }

    public void update() {
        this.timer--;
        // After a hit the timer runs 8, 7, …, 0, -1, so removal is scheduled on the ninth update.
        if (this.timer == -1 && this.hit) {
            this.owner.scheduleRemoval(this);
        }
    }
}
