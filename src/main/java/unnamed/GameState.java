/*
 * Base for screens driven by GameCanvas: key and show/hide hooks default to doing nothing, update
 * and render must be supplied, and the canvas increments ticks after each drawn frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameState implements GameConstants {
    public GameCanvas game;
    public int ticks;

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public abstract void update();

    public abstract void render(Graphics g, int width, int height);

    public void onHide() {
    }

    public void onShow() {
    }
}
