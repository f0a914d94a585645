/*
 * A pickup whose velocity gains a fixed increment each step; on collision it scores, applies a
 * game effect chosen by its command, queues music track 7 and removes itself.
 */
package unnamed;

public final class CommandSprite extends MovingSprite {
  public int commandId;
  public int dx;
  public int dy;
  public SpriteLayer owner;
  public int kind;

  public CommandSprite(SpriteLayer layer) {
    owner = layer;
  }

  public void init(int posX, int posY, int velX, int velY, int accelX, int accelY, int accelDx, int accelDy, int itemKind, int commandType) {
    place(posX, posY, velX, velY, accelX, accelY);
    dx = accelDx;
    dy = accelDy;
    kind = itemKind;
    commandId = commandType;
  }

  /**
   * Adds the dx and dy stored by init to the velocity, so each call bends the path by the same
   * amount.
   */
  public void step() {
    velX += dx;
    velY += dy;
  }

  public void onCollide(Collision collision) {
    // Kind and command come from the collision's source, which must be a CommandSprite or the cast
    // throws.
    CommandSprite item = (CommandSprite) collision.source;
    int points;
    PlayScreen gs = owner.game;
    // Kind 1 scores 1000 with no effect; any other kind scores 250 plus the effect, and command
    // ids outside 0 to 10 apply nothing.
    if (item.kind == 1) {
      points = 1000;
    } else {
      points = 250;
      switch (item.commandId) {
        case 0:
          gs.balls.adjust(-1);
          break;
        case 1:
          gs.balls.adjust(1);
          break;
        case 2:
          gs.bat.enableCannons();
          break;
        case 3:
          gs.bat.setSticky(true);
          break;
        case 4:
          gs.bat.raiseIntensity();
          break;
        case 5:
          gs.bat.lowerIntensity();
          break;
        case 6:
          gs.bat.scheduleRespawn();
          break;
        case 7:
          gs.eyes.scatterPickups();
          break;
        case 8:
          gs.balls.reset();
          break;
        case 9:
          gs.water.start();
          break;
        case 10:
          gs.fireballs.start();
          break;
      }
    }
    gs.music.queueTrack(7, false);
    gs.addScore(points);
    owner.removeSprite(this);
  }
}
