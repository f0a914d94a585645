/*
 * A 2 by 2 sprite placed just under half a unit below y, with velocities from the tables at kind;
 * it removes itself from its owner on any collision.
 */
package unnamed;

public final class Coin extends MovingSprite {

    // Index into the velocity tables.
    public int kind;

    public SpriteLayer owner;

    public Coin(SpriteLayer owner) {
        this.owner = owner;
    }

    public void init(int x, int y, int kind) {
        super.place(x, y + 32767, 131072, 131072, GameConstants.velocityX[kind], GameConstants.velocityY[kind]);
        this.kind = kind;
    }

    public void onCollide(Collision collision) {
        this.owner.removeSprite(this);
    }
}
