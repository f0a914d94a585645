/*
 * Shows a first image for three seconds, then a second image while music starts and assets load.
 * After three more seconds, or on any key, it asks the game for state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends GameState {
  private static final String[] IMAGE_PATHS = {"/oberon.png", "/splash.png"};

  private Image splashImage;
  private int state;
  private long stateStartTime;
  private boolean skipRequested;
  private boolean finished;

  public SplashScreen(GameCanvas game) {
    this.game = game;
    loadImage(0);
    ticks = 0;
    stateStartTime = System.currentTimeMillis();
    state = 0;
  }

  /**
   * update and render both lock this screen, so an image swap never interleaves with a draw.
   */
  public synchronized void update() {
    long now = System.currentTimeMillis();
    long elapsed = now - stateStartTime;

    switch (state) {
      case 0:
        if (elapsed >= 3000) {
          loadImage(1);
          ticks = 0;
          stateStartTime = now;
          game.music.queueTrack(0, true);

          state = 1;
        }
        break;
      case 1:
        // ticks is reset when the second image loads; at 1 the assets load, and finished stops the
        // skip path from loading them again.
        if (ticks == 1) {
          game.loadAssets(0);
          finished = true;
        } else if (elapsed >= 3000) {
          finish();
        }
        break;
    }

    if (skipRequested) {
      if (!finished) {
        game.loadAssets(0);
      }
      finish();
    }
  }

  public synchronized void render(Graphics g, int width, int height) {
    if (ticks == 0) {
      // Centres a 128-pixel square image; nothing is drawn once ticks leaves 0.
      g.translate((width - 128) / 2, (height - 128) / 2);
      g.drawImage(splashImage, 0, 0, 0);
    }
  }

  public void finish() {
    game.requestState(3);
  }

  public void releaseImage() {
    splashImage = null;
  }

  public void onKeyPressed(int keyCode) {
    skipRequested = true;
  }

  private void loadImage(int index) {
    try {
      splashImage = Image.createImage(IMAGE_PATHS[index]);
    } catch (Exception e) {
    }
  }
}
