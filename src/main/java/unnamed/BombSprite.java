/*
 * Drops a bomb from above the top edge; its first collision halts it and starts a removal
 * countdown.
 */
package unnamed;

public final class BombSprite extends MovingSprite {
  public boolean armed;
  public SpriteLayer owner;
  public int timer;

  public BombSprite(SpriteLayer layer) {
    owner = layer;
  }

  public void arm(int x) {
    place(x, -262144, 131072, 196608, 0, 424288);
    armed = false;
    timer = -2;
  }

  public void onCollide(Collision collision) {
    armed = true;
    active = false;
    velY = 0;
    timer = 4;
  }

  public void tick() {
    timer--;
    // From 4, the fifth tick reaches -1; before any collision the count starts at -2 and falls
    // past it.
    if (timer == -1 && armed) owner.scheduleRemoval(this);
  }
}
