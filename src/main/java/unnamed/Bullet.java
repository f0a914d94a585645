package unnamed;

public final class Bullet extends MovingSprite {
  public SpriteLayer game;

  public Bullet(SpriteLayer layer) {
    game = layer;
  }

  public void launch(int x, int y) {
    place(x, y, 65536, 196608, 0, -196608);
  }

  public void onCollide(Collision collision) {
    if (CellRules.isLive(collision)) {
      game.removeSprite(this);
    }
    // Both branches may fire. The second removeSprite finds nothing and changes nothing.
    if (collision.target instanceof Block) {
      game.removeSprite(this);
    }
  }
}
