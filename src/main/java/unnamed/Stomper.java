package unnamed;

public final class Stomper extends BallMotion {

    // Hits taken so far.
    public int hitCount;

    // Set for a short while after a hit.
    public boolean warning;

    // Defeated after the third hit.
    public boolean defeated;

    public int timer;

    public SpriteLayer owner;

    public Stomper(SpriteLayer owner) {
        this.owner = owner;
    }

    public void init(int x, int y, int dirX, int dirY) {
        // 3.5 by 3.5 units, so an eye centred in a free cell is not flush with a block beside it
        // (touching boxes get no contact); each velocity component is half a unit per tick.
        super.place(x, y, 229376, 229376, 32768 * dirX, 32768 * dirY);
        this.hitCount = 0;
        this.defeated = false;
        this.warning = false;
        this.timer = -2;
    }

    public void onCollide(Collision collision) {
        // Only type 0 contacts count.
        if (collision.type == 0 && !this.defeated) {
            // Hits 1 and 2 score 25 and set a 5-tick warning; hit 3 scores 150.
            this.hitCount++;
            if (this.hitCount == 3) {
                // Third hit: defeated.
                this.warning = false;
                this.defeated = true;
                this.active = false;
                this.velY = 0;
                this.velX = 0;
                this.timer = 8;
                this.owner.game.addScore(150);
                this.owner.game.music.queueTrack(8, false);
            } else {
                this.warning = true;
                this.timer = 5;
                this.owner.game.addScore(25);
            }
        }
    }

    public void update() {
        this.timer--;
        // Reached five ticks after a warning or eight after defeat. The initial -2 never reaches
        // -1.
        if (this.timer == -1) {
            if (this.defeated)
                this.owner.scheduleRemoval(this);
            else if (this.warning)
                this.warning = false;
        }
    }
}
