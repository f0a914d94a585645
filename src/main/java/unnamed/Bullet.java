/*
 * A shot launched from a given point, which its layer removes when it hits a live cell or a Block.
 */
package unnamed;

public final class Bullet extends MovingSprite {
  public SpriteLayer owner;

  public Bullet(SpriteLayer layer) {
    owner = layer;
  }

  public void launch(int x, int y) {
    place(x, y, 65536, 196608, 0, -196608);
  }

  public void onCollide(Collision collision) {
    if (CellRules.isLive(collision)) {
      owner.removeSprite(this);
    }
    // If both tests pass, this second removal finds nothing and changes nothing.
    if (collision.target instanceof Block) {
      owner.removeSprite(this);
    }
  }
}
