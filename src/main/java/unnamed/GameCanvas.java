/*
 * Runs the game loop on its own thread and switches between screens. Key events from the system
 * thread go into a 10-entry ring and are delivered on the loop thread before each update. Each
 * pass then starts queued music, requests a repaint and waits until paint has drawn the frame,
 * pacing passes to at least 40 ms. Screen changes asked for through requestState are carried out
 * by applyState at the end of a pass, which builds screens on first use. showNotify starts the
 * thread on the first show, and show/hide notifications resume and pause the loop.
 */
package unnamed;

import boe.BOE;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    private int height;
    private int width;
    /**
     * Cleared by stop(), which ends run() after its current pass.
     */
    private volatile boolean running;
    private GameState screen;
    private boolean stateChanged;
    private int nextState;
    private long lastFrameTime;
    /**
     * Starts true, so the first showNotify goes through start(); while set, the loop neither
     * updates nor applies state changes.
     */
    private volatile boolean paused = true;
    /**
     * Lets the first drawn frame paint the whole canvas black before the screen renders.
     */
    private boolean needsClear = true;
    private boolean started;
    public String version;
    public BOE midlet;
    public SettingsStore settings;
    public BitmapFont font;
    public SplashScreen splash;
    public MainMenuScreen mainMenu;
    public GameScreen gameScreen;
    public MusicPlayer music;
    public PlayScreen world;
    /**
     * The handshake flag between the loop thread and paint(); see run().
     */
    private volatile boolean redrawing = false;
    /**
     * Key codes and their event types (0 pressed, 1 released, 2 repeated) share an index;
     * queueTail is the next slot to write.
     */
    private int[] keyQueue = new int[10];
    private int[] keyTypeQueue = new int[10];
    private int queueTail;
    private int queueSize;
    public SpriteSheet tileSheet;
    public SpriteSheet transparentSheet2;
    public SpriteSheet transparentSheet1;
    public SpriteSheet opaqueSheet1;
    public SpriteSheet opaqueSheet2;

    public GameCanvas(BOE midlet, String version) {
        this.version = version;
        this.midlet = midlet;
        this.settings = midlet.settings;
        this.music = midlet.music;
        this.font = midlet.font;
        this.setFullScreenMode(true);
    }

    private void start() {
        if (!this.started) {
            this.started = true;
            this.width = this.getWidth();
            this.height = this.getHeight();
            // A reported height of 144 is used as 208 from here on.
            if (this.height == 144) {
                this.height = 208;
            }
            // Queued before the thread starts, so the first applyState in run() builds the splash
            // screen while screen is still null.
            this.requestState(1);
            new Thread(this).start();
        }
    }

    public void run() {
        this.running = true;
        this.lastFrameTime = System.currentTimeMillis();
        while (this.running) {
            if (!this.paused) {
                if (this.screen != null) {
                    this.dispatchKeys();
                    this.screen.update();
                    this.music.playQueued();
                    // Set before repaint; the spin below holds the loop until paint() clears it,
                    // so the next update never overlaps a draw, or until the canvas is hidden,
                    // since a hidden canvas gets no paint.
                    this.redrawing = true;
                    this.repaint();
                    this.serviceRepaints();
                    this.limitFrameRate();
                    while (this.redrawing && !this.paused) {
                    }
                    this.screen.ticks++;
                }
                // Runs even while screen is null, which is how the first screen gets installed.
                this.applyState();
            }
        }
    }

    public void paint(Graphics g) {
        // Paints the system asks for on its own find redrawing clear and draw nothing.
        if (this.redrawing) {
            this.drawFrame(g);
            this.redrawing = false;
        }
    }

    private synchronized void drawFrame(Graphics g) {
        // Clears only once, and only when either side exceeds 128 pixels.
        if (this.needsClear) {
            if (128 < this.width || 128 < this.height) {
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
            }
            this.needsClear = false;
        }
        this.screen.render(g, this.width, this.height);
    }

    private void limitFrameRate() {
        // Sleeps away the rest of a 40 ms frame. For example, 15 ms spent since the last frame
        // gives a 25 ms sleep; an overrun just yields. The time is taken again afterwards, so the
        // next frame is measured from here.
        int delay = 40 - (int) (System.currentTimeMillis() - this.lastFrameTime);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
        } else {
            Thread.yield();
        }
        this.lastFrameTime = System.currentTimeMillis();
    }

    public void stop() {
        this.running = false;
        this.music.stop();
    }

    public synchronized void showNotify() {
        if (this.paused) {
            this.start();
            if (this.screen != null) {
                // The screen is resumed before paused is cleared, so it is ready before the loop
                // runs its next update.
                this.screen.onShow();
            }
            this.paused = false;
        }
    }

    public synchronized void hideNotify() {
        if (!this.paused) {
            // Set first, so the loop's wait for paint() ends even though no paint will come.
            this.paused = true;
            this.music.stopTrack(false);
            if (this.screen != null) {
                this.screen.onHide();
            }
        }
    }

    public void requestState(int state) {
        // Only the latest request survives until applyState() consumes it. No lock: screens call
        // this from their synchronized update() on the loop thread, and hideNotify() takes the
        // screen's lock while it holds the canvas's.
        this.nextState = state;
        this.stateChanged = true;
    }

    public synchronized void applyState() {
        if (this.stateChanged) {
            // Case 3 needs splash set, cases 4, 6 and 7 need mainMenu, case 5 needs gameScreen.
            switch (this.nextState) {
                case 1:
                    this.splash = new SplashScreen(this);
                    this.setScreen(this.splash);
                    break;
                case 2:
                    this.midlet.exit();
                    break;
                case 3:
                    // Releases the splash image and clears both canvas references to the splash
                    // before System.gc(), then builds the main menu.
                    this.splash.releaseImage();
                    this.splash = null;
                    this.screen = null;
                    System.gc();
                    this.mainMenu = new MainMenuScreen(this);
                    this.mainMenu.onShow();
                    this.setScreen(this.mainMenu);
                    break;
                case 4:
                    if (this.gameScreen == null)
                        this.gameScreen = new GameScreen(this);
                    // The game screen is reused across visits and told which menu entry was
                    // chosen.
                    this.gameScreen.setScreen(this.mainMenu.selected);
                    this.setScreen(this.gameScreen);
                    break;
                case 5:
                    // On quit the menu is shown again. Otherwise only screenState 5 enters play,
                    // at stage selectedIndex + 1 (index 0 gives stage 1); other values keep the
                    // current screen.
                    if (this.gameScreen.quitRequested) {
                        this.mainMenu.onShow();
                        this.setScreen(this.mainMenu);
                    } else
                        switch (this.gameScreen.screenState) {
                            case 5:
                                if (this.world == null)
                                    this.world = new PlayScreen(this);
                                this.world.enterStage(this.gameScreen.selectedIndex + 1, this.gameScreen.resumeRequested);
                                this.setScreen(this.world);
                                break;
                        }
                    break;
                case 6:
                    this.mainMenu.onShow();
                    this.setScreen(this.mainMenu);
                    break;
                case 7:
                    this.mainMenu.onShow();
                    this.setScreen(this.mainMenu);
            }
            this.stateChanged = false;
        }
    }

    private void setScreen(GameState screen) {
        // Drops key events still queued for the previous screen.
        this.clearKeys();
        this.screen = screen;
    }

    private synchronized void clearKeys() {
        this.queueSize = 0;
        this.queueTail = 0;
    }

    private synchronized void queueKey(int keyCode, int type) {
        this.keyQueue[this.queueTail] = keyCode;
        this.keyTypeQueue[this.queueTail] = type;
        this.queueTail = (this.queueTail + 1) % 10;
        // queueSize is not capped here; once more than 10 events are queued, the tail overwrites
        // the oldest slots.
        this.queueSize++;
    }

    private synchronized void dispatchKeys() {
        // The cap matches the overwriting in queueKey, so only the newest 10 events are delivered,
        // oldest first.
        if (this.queueSize > 10)
            this.queueSize = 10;
        while (this.queueSize > 0) {
            // This is the oldest pending slot. For example, with tail 3 and size 2 it reads slot
            // 1, then slot 2.
            int index = (10 + this.queueTail - this.queueSize) % 10;
            int keyCode = this.keyQueue[index];
            int type = this.keyTypeQueue[index];
            this.queueSize--;
            switch (type) {
                case 0:
                    this.screen.onKeyPressed(keyCode);
                    break;
                case 1:
                    this.screen.onKeyReleased(keyCode);
                    break;
                case 2:
                    this.screen.onKeyRepeated(keyCode);
            }
        }
    }

    public void keyPressed(int keyCode) {
        this.queueKey(keyCode, 0);
    }

    public void keyReleased(int keyCode) {
        this.queueKey(keyCode, 1);
    }

    public void keyRepeated(int keyCode) {
        this.queueKey(keyCode, 2);
    }

    public void loadAssets(int step) {
        if (step == 0) {
            // If one sheet fails to load, the sheets after it in this block stay unset, but both
            // font sheets are still loaded.
            try {
                this.tileSheet = new SpriteSheet("/tiles.png");
                this.transparentSheet2 = new SpriteSheet("/transparent_2.png");
                this.opaqueSheet1 = new SpriteSheet("/opaque_1.png");
                this.opaqueSheet2 = new SpriteSheet("/opaque_2.png");
                this.transparentSheet1 = new SpriteSheet("/transparent_1.png");
            } catch (Exception e) {
            }
            this.font.loadSheet(1);
            this.font.loadSheet(0);
        }
    }

    public void drawButton(Graphics g, int x, int y, int buttonWidth, int align, int style, String text) {
        SpriteSheet edges = this.transparentSheet1;
        SpriteSheet fill = this.opaqueSheet2;
        // align 1 centres the button on x and align 2 right-aligns it; anything else leaves x as
        // the left edge.
        x -= align == 1 ? buttonWidth / 2 : align == 2 ? buttonWidth : 0;
        int edgeWidth = GameConstants.buttonEdgeWidth[style];
        int edgeHeight = GameConstants.buttonHeight[style];
        int edgeSrcX = GameConstants.buttonEdgeX[style];
        // The left and right caps are adjacent frames in the sheet, each edgeWidth wide.
        edges.drawFrame(g, edgeSrcX, 0, x, y, edgeWidth, edgeHeight);
        edges.drawFrame(g, edgeSrcX + edgeWidth, 0, x + buttonWidth - edgeWidth, y, edgeWidth, edgeHeight);
        int fillY = y + GameConstants.buttonFillInset[style];
        byte fillSrcX = 0;
        int fillHeight = edgeHeight - 2 * GameConstants.buttonFillInset[style];
        int fillWidth = buttonWidth - 2 * edgeWidth;
        // The middle is tiled 16 pixels at a time, plus one partial tile. For example, a button 62
        // wide with 6-pixel edges has a 50-pixel fill: three tiles and 2 pixels.
        int tiles = fillWidth / 16;
        int rest = fillWidth % 16;
        int fillSrcY = GameConstants.buttonFillY[style];
        for (int i = 0; i < tiles; i++)
            fill.drawFrame(g, fillSrcX, fillSrcY, x + edgeWidth + i * 16, fillY, 16, fillHeight);
        if (rest > 0)
            fill.drawFrame(g, fillSrcX, fillSrcY, x + edgeWidth + tiles * 16, fillY, rest, fillHeight);
        this.font.selectFont(GameConstants.buttonFont[style]);
        this.font.setRow(GameConstants.buttonFontRow[style]);
        // The label is centred on the button using alignment 1.
        this.font.drawText(g, text, x + buttonWidth / 2, y + GameConstants.buttonTextY[style], 1);
    }
}
