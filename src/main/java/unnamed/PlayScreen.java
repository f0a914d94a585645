/*
 * Runs one level of play: it loads a stage from a pack resource, steps every sprite layer through
 * a collision-aware simulation, draws the 128x128 playfield and HUD, and handles keys. The mode
 * field drives the flow: 1 waits for a key, 2 plays, 3 shows completion, 4 shows game over, and 5
 * is the pause menu. setMode does each mode's entry work, such as saving progress and switching
 * music. update, render, setMode and onHide are synchronized on this screen, so setMode never runs
 * in the middle of a frame.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen
	extends GameState
{
	public int                mode;
	public Rain               bat;
	public PickupLayer        balls;
	public SparkPool          eyes;
	public BulletLayer        items;
	public BlockLayer         treasures;
	public Swarm              shots;
	public ParticleLayer      pyrotechs;
	public EnemyLayer         water;
	public ItemSpawner        fireballs;
	public Platform           cpuBats;
	public TileGrid           grid;
	public BlockSlider        spikeTrap;
	public MusicPlayer        music;
	public SettingsStore       progress;
	private boolean          quitRequested;
	private boolean          packComplete;
	private boolean          newRecord;
	/**
	 * Set to stage + 1 on completion; recordProgress turns it into the saved rank, and reset sets
	 * it back to stage.
	 */
	private int               savedStage;
	public SpriteSheet          tileSheet;
	public SpriteSheet          panelSheet;
	public SpriteSheet          digitSheet;
	public SpriteSheet          gaugeSheet;
	public SpriteSheet          iconSheet;
	/**
	 * Holds typed key characters for the level-skip sequence. It is cleared when it reaches six
	 * characters without a match, and whenever pound is typed.
	 */
	private StringBuffer      cheatBuffer;
	private int               optionCount;
	private int               menuCursor;
	private int               savedTimer;
	private int               savedMode;
	/**
	 * Preallocated records refilled on every simulate sub-step; only the first moverCount entries
	 * are valid.
	 */
	public Collision[]        movers = new Collision[20];
	public int               moverCount;
	/**
	 * Balls whose reset() returned true during one sub-step; apply() runs on them after the pass's
	 * contacts are handled.
	 */
	public BallMotion[]       landedBlocks = new BallMotion[10];
	public int               landedCount;
	public boolean[][]       occupancy = new boolean[16][16];
	private int               score;
	private int               lives;
	private int               pack;
	private int               stage;
	private int               lastStage;
	private boolean          scoreDirty;
	private boolean          livesDirty;

	public PlayScreen(GameCanvas client) {
		this.cheatBuffer = new StringBuffer();

		this.game = client;
		this.music = client.music;
		this.progress = client.settings;
		this.tileSheet = client.tileSheet;
		this.panelSheet = client.transparentSheet1;
		this.digitSheet = client.transparentSheet2;
		this.gaugeSheet = client.opaqueSheet1;
		this.iconSheet = client.opaqueSheet2;

		for (int i = 0; i < this.movers.length; ++i) {
			this.movers[i] = new Collision();
		}

		// There are four pause options when the player reports a one-shot channel, otherwise
		// three. The count picks the menu text and shifts how FIRE maps to actions.
		this.optionCount = client.music.hasOneShot() ? 4 : 3;

		this.grid      = new TileGrid(this);
		this.spikeTrap = new BlockSlider(this);
		this.balls     = new PickupLayer(this, 5);
		this.eyes      = new SparkPool(this, 10);
		this.items     = new BulletLayer(this, 16);
		this.treasures = new BlockLayer(this, 24);
		this.shots     = new Swarm(this, 14);
		this.pyrotechs = new ParticleLayer(this, 24);
		this.water     = new EnemyLayer(this, 10);
		this.fireballs = new ItemSpawner(this, 10);
		this.cpuBats   = new Platform(this, 2);
		this.bat       = new Rain(this);
	}

	/**
	 * Empties every layer, re-enables sound and enters mode 1. loadPack sets pack and stage before
	 * calling this, because reset copies stage into savedStage.
	 */
	public void reset() {
		this.grid.reset();
		this.spikeTrap.reset();
		this.balls.recycleAll();
		this.eyes.recycleAll();
		this.items.recycleAll();
		this.treasures.recycleAll();
		this.shots.recycleAll();
		this.pyrotechs.recycleAll();
		this.water.recycleAll();
		this.fireballs.recycleAll();
		this.cpuBats.recycleAll();
		this.bat.restart(true);
		this.music.setSoundEnabled(true);
		this.resetBoard();
		this.packComplete = false;
		this.quitRequested = false;
		this.newRecord = false;
		this.savedStage = this.stage;
		this.setMode(1);
	}

	public void resetBoard() {
		this.livesDirty = true;
		this.scoreDirty = true;
		fillOccupancy(this.occupancy);
	}

	/**
	 * Performs the entry work of newMode, then zeroes the inherited ticks counter that modes 3 and
	 * 4 compare with 75.
	 */
	public synchronized void setMode(int newMode) {
		switch (newMode) {
			case 1: {
				this.music.queueTrack(1, false);
				break;
			}
			case 3: {
				this.savedStage = this.stage + 1;
				this.items.setSpawning(false);
				this.music.setSoundEnabled(false);
				this.music.queueTrack(2, false);
				// Score and lives are stored before recordProgress, and the last stage also enters
				// the high-score table; the single save() then writes everything.
				this.progress.setLevelLives(this.pack - 1, this.lives);
				this.progress.setLevelScore(this.pack - 1, this.score);
				this.recordProgress();
				if (this.isLastStage()) {
					this.progress.insertHighScore(this.pack - 1, this.score);
				}
				this.progress.save();
				break;
			}
			case 4: {
				this.bat.clearState();
				// This is computed before insertHighScore, so the comparison sees the table
				// without this score.
				this.newRecord = this.score > this.progress.getHighScore(this.pack - 1, 4);
				this.progress.insertHighScore(this.pack - 1, this.score);
				this.progress.save();
				this.music.setSoundEnabled(false);
				this.music.queueTrack(3, false);
				break;
			}
			case 5: {
				// pauseGame must read ticks and mode before the lines below overwrite them with 0
				// and 5.
				this.pauseGame();
			}
		}

		this.ticks = 0;
		this.mode = newMode;
	}

	/**
	 * Unless paused, steps every layer in a fixed order, running simulate after bat, items and
	 * treasures update and before the rest. A pending level skip or quit then takes priority over
	 * the mode checks.
	 */
	public synchronized void update() {
		if (this.mode != 5) {
			this.bat.updatePhysics();
			this.items.step();
			this.treasures.update();
			this.simulate();
			this.spikeTrap.update();
			this.grid.update();
			this.balls.update();
			this.eyes.updateSparks();
			this.items.update();
			this.treasures.removeExpired();
			this.shots.update();
			this.pyrotechs.update();
			this.water.update();
			this.fireballs.update();
			this.cpuBats.update();
			this.bat.update();
		}

		// Only reset clears packComplete, so a skip set by a key advances on the next update
		// without waiting out mode 3's 75 ticks.
		if (this.packComplete) {
			this.advanceStage();
		} else if (this.quitRequested) {
			this.exitToMenu();
		} else {
			this.updateMode();
		}
	}

	private void updateMode() {
		switch (this.mode) {
			case 2: {
				// While breakable blocks remain, control falls through to case 1, so the
				// out-of-lives check covers modes 1 and 2.
				if (this.grid.isReady()) {
					this.setMode(3);
					break;
				}
			}
			case 1: {
				if (this.lives <= 0) {
					// Storing rank -1 makes a later continue start at stage 1, since enterStage
					// adds 2 to the rank.
					this.progress.setLevelRank(this.pack - 1, -1);
					this.setMode(4);
				}
				break;
			}
			case 3: {
				if (this.ticks == 75) {
					this.advanceStage();
				}
				break;
			}
			case 4: {
				if (this.ticks == 75) {
					this.exitToMenu();
				}
				break;
			}
		}
	}

	/**
	 * Centres the 128x128 playfield, e.g. a 176x208 screen gives an offset of (24, 40). Later
	 * calls draw over earlier ones, so the mode overlay goes last.
	 */
	public synchronized void render(Graphics g, int screenWidth, int screenHeight) {
		int offsetX = (screenWidth - 128) / 2;
		int offsetY = (screenHeight - 128) / 2;

		g.translate(offsetX, offsetY);

		this.drawBackground(g);
		this.grid.render(g, this.occupancy);
		this.spikeTrap.paint(g, this.occupancy);
		this.drawScore(g);
		this.drawLives(g);
		this.drawHud(g);
		this.treasures.render(g, this.occupancy);
		this.cpuBats.render(g, this.occupancy);
		this.eyes.drawSparks(g, this.occupancy);
		this.shots.render(g, this.occupancy);
		this.pyrotechs.paint(g, this.occupancy);
		this.water.paint(g, this.occupancy);
		this.fireballs.draw(g, this.occupancy);
		this.items.render(g, this.occupancy);
		this.bat.render(g, this.occupancy);
		this.balls.render(g, this.occupancy);
		this.drawModeOverlay(g, this.occupancy);
	}

	/**
	 * Stage, glyph 10 and pack are drawn as 5-pixel digits. Stage 12 puts 1 at x 30, 2 at 35, the
	 * glyph at 40 and pack at 45. Stage 7 shifts left: 7 at 30, glyph at 35, pack at 40.
	 */
	private void drawHud(Graphics g) {
		this.panelSheet.drawFrame(g, 96, 56, 1, 1, 25, 6);

		int digit = this.stage;
		int offsetX = -5;

		if (this.stage > 9) {
			int firstDigit = this.stage / 10;

			digit -= firstDigit * 10;
			this.drawDigit(g, firstDigit, 30, 1);
			offsetX = 0;
		}

		this.drawDigit(g, digit, 35 + offsetX, 1);
		this.drawDigit(g, 10, 40 + offsetX, 1);
		this.drawDigit(g, this.pack, 45 + offsetX, 1);
		this.panelSheet.drawFrame(g, 118, 40, 119, 123, 7, 4);
	}

	private void drawModeOverlay(Graphics g, boolean[][] occupancyMap) {
		// Mode 2 draws no overlay; mode 3 shows the pack-complete message on the last stage and
		// the level-complete one otherwise.
		switch (this.mode) {
			case 1: {
				this.drawMessage(g, this.occupancy, 1);
				break;
			}
			case 3: {
				this.drawMessage(g, this.occupancy, this.isLastStage() ? 3 : 2);
				break;
			}
			case 4: {
				if (this.newRecord) {
					this.drawMessage(g, this.occupancy, 4);
				}
				this.drawTimerBar(g);
				break;
			}
			case 5: {
				this.drawPauseMenu(g, this.occupancy);
			}
		}
	}

	private void pauseGame() {
		this.savedTimer = this.ticks;
		this.savedMode = this.mode;
		this.menuCursor = 0;
		this.bat.clearState();
	}

	/**
	 * Restores the fields directly instead of calling setMode, so no music or save work runs on
	 * resume.
	 */
	private void resumeGame() {
		this.ticks = this.savedTimer;
		this.mode = this.savedMode;
	}

	private void drawPauseMenu(Graphics g, boolean[][] occupancyMap) {
		// With three options, PAUSE_MENU is used with only a music row. With four, OPTIONS_MENU
		// shows sound on row 0 and music on row 1.
		String[] options = this.optionCount == 3 ? MenuText.PAUSE_MENU : MenuText.OPTIONS_MENU;

		g.setColor(0);
		g.fillRect(8, 40, 112, 53);
		g.setColor(13125704);
		// drawRect spans width + 1 pixels, so 111x52 outlines the 112x53 fill exactly.
		g.drawRect(8, 40, 111, 52);

		BitmapFont font = this.game.font;

		font.selectFont(1);
		font.setRow(0);
		font.drawText(g, "- GAME PAUSED -", 64, 53, 1);

		for (int i = 0; i < this.optionCount; ++i) {
			font.setRow(this.menuCursor == i ? 1 : 0);
			font.drawText(g, options[i], 25, 65 + 9 * i, 0);
		}

		if (this.optionCount == 3) {
			font.setRow(this.menuCursor == 0 ? 1 : 0);
			font.drawText(g, MenuText.ON_OFF[this.game.settings.isMusicOn() ? 0 : 1], 61, 65, 0);
		} else {
			font.setRow(this.menuCursor == 0 ? 1 : 0);
			font.drawText(g, MenuText.ON_OFF[this.game.settings.isSoundOn() ? 0 : 1], 61, 65, 0);
			font.setRow(this.menuCursor == 1 ? 1 : 0);
			font.drawText(g, MenuText.ON_OFF[this.game.settings.isMusicOn() ? 0 : 1], 61, 74, 0);
		}

		// The cursor tracks the option rows, 9 pixels apart, so cursor 2 draws at y 77.
		this.panelSheet.drawFrame(g, 118, 34, 17, 59 + this.menuCursor * 9, 3, 5);
		markOccupied(occupancyMap, 8, 40, 112, 53);
	}

	// Advances the world in fixed-point sub-steps, stopping at each earliest collision until the frame is used up.
	private void simulate() {
		// 65536 is one whole frame in 16.16 fixed point. The loop stops once the remaining step is
		// 4095 or less, under 1/16 of a frame.
		int prevStep = 65536;
		int step = prevStep;

		while (step > 4095) {
			this.bat.advance(step);
			this.balls.applyTilt(step);
			this.eyes.applyTilt(step);
			this.items.applyTilt(step);
			this.treasures.applyTilt(step);
			this.shots.applyTilt(step);
			this.pyrotechs.applyTilt(step);
			this.water.applyTilt(step);
			this.fireballs.applyTilt(step);
			this.cpuBats.applyTilt(step);
			// bat and cpuBats move with each sub-step but add no entries to movers here.
			this.moverCount = 0;
			this.moverCount = this.balls.collectShapes(this.movers, this.moverCount);
			this.moverCount = this.eyes.collectContacts(this.movers, this.moverCount);
			this.moverCount = this.items.collectContacts(this.movers, this.moverCount);
			this.moverCount = this.treasures.checkCollisions(this.movers, this.moverCount);
			this.moverCount = this.shots.checkCollisions(this.movers, this.moverCount);
			this.moverCount = this.pyrotechs.collectShapes(this.movers, this.moverCount);
			this.moverCount = this.water.collectShapes(this.movers, this.moverCount);
			this.moverCount = this.fireballs.collide(this.movers, this.moverCount);

			int minTime = Integer.MAX_VALUE;

			for (int i = 0; i < this.moverCount; ++i) {
				if (this.movers[i].distance < minTime) {
					minTime = this.movers[i].distance;
				}
			}

			if (this.moverCount <= 0) {
				break;
			}

			// Every mover is rewound to the earliest contact, where minTime is the fraction of
			// this sub-step already used.
			this.bat.interpolate(minTime);
			this.balls.applyShift(minTime);
			this.eyes.applyShift(minTime);
			this.items.applyShift(minTime);
			this.treasures.applyShift(minTime);
			this.shots.applyShift(minTime);
			this.pyrotechs.applyShift(minTime);
			this.water.applyShift(minTime);
			this.fireballs.applyShift(minTime);
			this.cpuBats.applyShift(minTime);
			this.landedCount = 0;

			for (int i = 0; i < this.moverCount; ++i) {
				Collision collision = this.movers[i];

				// Only contacts at the earliest time are resolved; later ones are found again on
				// the next pass from the new positions.
				if (collision.distance != minTime) {
					continue;
				}

				MovingSprite source = collision.source;

				if ((source instanceof BallMotion) && collision.update()) {
					BallMotion ball = (BallMotion) source;

					if (ball.reset()) {
						this.landedBlocks[this.landedCount++] = ball;
					}

					ball.addForce(collision.deltaX, collision.deltaY, collision.moving);
				}

				source.onCollide(collision);

				// Types 0 and 4 also notify the target, and type 2 notifies the grid. Other
				// types notify only the source.
				switch (collision.type) {
					case 0:
					case 4: {
						collision.target.onCollide(collision);
						break;
					}
					case 2: {
						this.grid.onCollide(collision);
					}
				}
			}

			for (int i = 0; i < this.landedCount; ++i) {
				this.landedBlocks[i].apply();
			}

			// A minTime of 0 or less ends the frame here rather than repeating a sub-step that
			// made no progress.
			if (minTime <= 0) {
				break;
			}

			// The remaining step is the unused fraction of the last one: a full step with minTime
			// 49152 gives mul(65536, 16384) = 16384, a quarter frame.
			step = FixedMath.mul(prevStep, 65536 - minTime);
			prevStep = step;
		}
	}

	public static void fillOccupancy(boolean[][] occupancyMap) {
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				occupancyMap[row][col] = true;
			}
		}
	}

	// Flags every 8x8 cell of the 128x128 screen that the rectangle touches.
	public static void markOccupied(boolean[][] occupancyMap, int x, int y, int width, int height) {
		// Edges are exclusive and off-screen parts are clipped. The pause box (8, 40, 112, 53)
		// ends at 120 and 93, so it marks columns 1 to 14 and rows 5 to 11.
		int rightEdge = x + width;
		int bottomEdge = y + height;

		if (x >= 128 || rightEdge <= 0 || y >= 128 || bottomEdge <= 0) {
			return;
		}

		int startCol = x < 0 ? 0 : x / 8;
		int endCol = rightEdge >= 128 ? 15 : (rightEdge - 1) / 8;
		int startRow = y < 0 ? 0 : y / 8;
		int endRow = bottomEdge >= 128 ? 15 : (bottomEdge - 1) / 8;

		for (int row = startRow; row <= endRow; ++row) {
			for (int col = startCol; col <= endCol; ++col) {
				occupancyMap[row][col] = true;
			}
		}
	}

	/**
	 * Continuing resumes at the saved rank + 2 with the saved score and lives: finishing stage 3
	 * stores rank 2, so play resumes at stage 4. A fresh start stores rank -1, score 0 and 5
	 * lives.
	 */
	public void enterStage(int packNumber, boolean continuing) {
		int startStage;

		if (continuing) {
			startStage = this.progress.getLevelRank(packNumber - 1) + 2;
			this.score = this.progress.getLevelScore(packNumber - 1);
			this.lives = this.progress.getLevelLives(packNumber - 1);
		} else {
			startStage = 1;
			this.score = 0;
			this.lives = 5;
			this.progress.setLevelRank(packNumber - 1, -1);
			this.progress.setLevelLives(packNumber - 1, this.lives);
			this.progress.setLevelScore(packNumber - 1, this.score);
		}

		this.loadPack(packNumber, startStage);
	}

	private void exitToMenu() {
		this.music.stopTrack(false);
		this.game.requestState(6);
	}

	private void advanceStage() {
		if (this.isLastStage()) {
			this.exitToMenu();
		} else {
			this.loadPack(this.pack, this.stage + 1);
		}
	}

	/**
	 * On the last stage the pack is marked complete and the rank is set to -1, so continuing
	 * restarts at stage 1. Otherwise rank savedStage - 2 makes continuing start at savedStage.
	 */
	private void recordProgress() {
		if (this.isLastStage()) {
			this.progress.markLevelComplete(this.pack - 1);
			this.progress.setLevelRank(this.pack - 1, -1);
			this.progress.setLevelUnlock(this.pack - 1, this.stage);
		} else if (this.savedStage > 1) {
			this.progress.setLevelRank(this.pack - 1, this.savedStage - 2);
			this.progress.setLevelUnlock(this.pack - 1, this.savedStage);
		}
	}

	public boolean isLastStage() {
		return this.stage == this.lastStage;
	}

	private void loadPack(int packNumber, int startStage) {
		this.pack = packNumber;
		this.stage = startStage;
		this.reset();

		try {
			// The stream starts with a short last-stage number. Each stage then has a short byte
			// count and its block bytes, a short entity count with 2 signed bytes each, a short
			// platform count with 4 each, and 3 slider bytes.
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/pack_").append(packNumber).append(".dat").toString()));
			this.lastStage = in.readShort();

			// Earlier stages are skipped using the same layout, so startStage 3 skips two stage
			// records.
			int levelsToSkip = startStage - 1;

			for (int i = 0; i < levelsToSkip; ++i) {
				in.skipBytes(in.readShort());
				in.skipBytes(in.readShort() * 2);
				in.skipBytes(in.readShort() * 4);
				in.skipBytes(3);
			}

			byte[] blockData = new byte[in.readShort()];
			in.readFully(blockData);

			int entityCount = in.readShort();
			int[] entityX = new int[entityCount];
			int[] entityY = new int[entityCount];

			for (int i = 0; i < entityCount; ++i) {
				entityX[i] = in.readByte();
				entityY[i] = in.readByte();
			}

			int platformCount = in.readShort();
			int[] platformX = new int[platformCount];
			int[] platformY = new int[platformCount];
			int[] platformW = new int[platformCount];
			int[] platformH = new int[platformCount];

			for (int i = 0; i < platformCount; ++i) {
				platformX[i] = in.readByte();
				platformY[i] = in.readByte();
				platformW[i] = in.readByte();
				platformH[i] = in.readByte();
			}

			byte sliderStart = in.readByte();
			byte sliderEnd = in.readByte();
			byte sliderSpeed = in.readByte();

			in.close();
			this.treasures.loadLevel(blockData, entityX, entityY);
			this.cpuBats.loadPlatforms(platformX, platformY, platformW, platformH);
			this.spikeTrap.start(blockData, sliderStart, sliderEnd, sliderSpeed);
			this.grid.loadLevel(blockData);
			blockData = null;
			entityX = null;
			System.gc();
		} catch (Exception ignored) {
		}

		// This runs even when loading threw, because the catch above swallows any exception.
		this.progress.setLevelScore(packNumber - 1, this.score);
		this.progress.setLevelLives(packNumber - 1, this.lives);
	}

	/**
	 * A zero change does nothing. In mode 3 the completion save has already run, so later points
	 * are saved at once to keep the stored score current.
	 */
	public void addScore(int points) {
		int newScore = this.score + points;

		if (this.score != newScore) {
			this.score = newScore;
			if (this.mode == 3) {
				this.progress.setLevelScore(this.pack - 1, this.score);
				this.progress.save();
			}
			this.scoreDirty = true;
		}
	}

	/**
	 * Lives may go below zero; drawLives clamps only the display.
	 */
	public void addLives(int delta) {
		int newLives = this.lives + delta;

		if (this.lives != newLives) {
			this.lives = newLives;
			this.livesDirty = true;
		}
	}

	public synchronized void onHide() {
		if (this.mode != 4 && this.mode != 5) {
			this.setMode(5);
		}
	}

	/**
	 * Key codes -6 and -8 are ignored. -7 either requests quit on game over or opens the pause
	 * menu; neither reaches the skip buffer.
	 */
	public void onKeyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -8) {
			return;
		}

		if (keyCode == -7) {
			if (this.mode == 4) {
				this.quitRequested = true;
			} else if (this.mode != 5) {
				this.setMode(5);
			}

			return;
		}

		// Typing this key sequence completes the current level.
		this.cheatBuffer.append((char) keyCode);

		// The sequence is checked only at exactly six characters. A match saves progress through
		// setMode(3) and sets packComplete, so the next update advances.
		if (this.cheatBuffer.length() == 6) {
			if (this.cheatBuffer.toString().equals("1379*#")) {
				this.savedStage = this.stage + 1;
				this.packComplete = true;
				this.setMode(3);
				return;
			}

			this.cheatBuffer.delete(0, this.cheatBuffer.length());
		}

		// Pound is checked after the match, so a sequence ending in it can still complete before
		// the buffer restarts.
		if (keyCode == Canvas.KEY_POUND) {
			this.cheatBuffer.delete(0, this.cheatBuffer.length());
		}

		switch (this.mode) {
			// The first key in mode 1 starts play and falls through, so it also steers.
			case 1: {
				this.setMode(2);
			}
			case 2:
			case 3: {
				switch (this.game.getGameAction(keyCode)) {
					case Canvas.LEFT: {
						this.bat.setDrift(-1);
						break;
					}
					case Canvas.RIGHT: {
						this.bat.setDrift(1);
						break;
					}
					case Canvas.FIRE: {
						this.bat.setCrouch(true);
					}
				}
				break;
			}
			case 5: {
				switch (this.game.getGameAction(keyCode)) {
					case Canvas.UP: {
						// Adding optionCount - 1 wraps upward moves: with 3 options, cursor 0 goes
						// to 2.
						this.menuCursor = (this.menuCursor + (this.optionCount - 1)) % this.optionCount;
						break;
					}
					case Canvas.DOWN: {
						this.menuCursor = (this.menuCursor + 1) % this.optionCount;
						break;
					}
					case Canvas.FIRE: {
						// With three options the cursor is shifted by one, so the rows map to
						// music, resume and quit. With four, case 0 toggles the channel shown on
						// the sound row and case 1 the music row.
						switch (this.optionCount != 3 ? this.menuCursor : this.menuCursor + 1) {
							case 0:
								this.game.music.toggleChannel(false);
								break;
							case 1:
								this.game.music.toggleChannel(true);
								break;
							case 2:
								this.resumeGame();
								break;
							case 3:
								this.resumeGame();
								this.quitRequested = true;
						}
					}
				}
				break;
			}
		}
	}

	public void onKeyReleased(int keyCode) {
		if (this.mode == 2 || this.mode == 3) {
			switch (this.game.getGameAction(keyCode)) {
				case Canvas.LEFT: {
					this.bat.dampDrift(-1);
					break;
				}
				case Canvas.RIGHT: {
					this.bat.dampDrift(1);
					break;
				}
				case Canvas.FIRE: {
					this.bat.setCrouch(false);
				}
			}
		}
	}

	/**
	 * Marks the top row of cells and dirties score and lives, so both redraw on every render.
	 */
	private void drawBackground(Graphics g) {
		markOccupied(this.occupancy, 0, 0, 128, 8);
		this.scoreDirty = true;
		this.livesDirty = true;
	}

	/**
	 * Right-aligned from x 123 with one 5-pixel digit per character: 340 draws 0 at 123, 4 at 118
	 * and 3 at 113. Subtracting 48 turns an ASCII digit into a glyph index.
	 */
	private void drawScore(Graphics g) {
		if (this.scoreDirty) {
			this.scoreDirty = false;

			String scoreText = String.valueOf(this.score);
			int length = scoreText.length();

			for (int i = 0; i < length; ++i) {
				int digit = scoreText.charAt(length - i - 1) - 48;

				this.drawDigit(g, digit, 123 - i * 5, 1);
			}
		}
	}

	/**
	 * Draws one icon per life, clamped to 0..7, every 5 pixels from x 53, so the seventh icon sits
	 * at x 83.
	 */
	private void drawLives(Graphics g) {
		if (this.livesDirty) {
			this.livesDirty = false;

			int lifeCount = this.lives;

			if (this.lives < 0) {
				lifeCount = 0;
			} else if (this.lives > 7) {
				lifeCount = 7;
			}

			int x = 53;

			for (int i = 0; i < lifeCount; ++i) {
				this.digitSheet.drawFrame(g, 203, 0, x, 0, 4, 8);
				x += 5;
			}
		}
	}

	/**
	 * Digit glyphs are 5x6 and laid side by side at sheet y 8, so glyph d starts at x 5d.
	 */
	private void drawDigit(Graphics g, int digit, int x, int y) {
		this.digitSheet.drawFrame(g, digit * 5, 8, x, y, 5, 6);
	}

	private void drawMessage(Graphics g, boolean[][] occupancyMap, int messageType) {
		BitmapFont font = this.game.font;

		font.selectFont(1);

		switch (messageType) {
			case 1: {
				font.setRow(0);
				font.drawText(g, new StringBuffer().append("LEVEL ").append(this.stage).toString(), 64, 100, 1);
				font.setRow(1);
				font.drawText(g, "HIT 5/OK TO START", 64, 110, 1);
				break;
			}
			case 2: {
				font.setRow(0);
				font.drawText(g, "LEVEL COMPLETED!", 64, 105, 1);
				break;
			}
			case 3: {
				font.setRow(1);
				font.drawText(g, "CONGRATULATIONS!!!", 64, 100, 1);
				font.setRow(0);
				font.drawText(g, "LEVEL PACK COMPLETED!", 64, 110, 1);
				break;
			}
			case 4: {
				font.setRow(0);
				font.drawText(g, "YOU HAVE A NEW RECORD", 64, 105, 1);
			}
		}

		// Claims the message band, y 95 to 119, across the full width.
		markOccupied(occupancyMap, 0, 95, 128, 25);
	}

	/**
	 * A band centred on y 64 grows by one pixel each way per tick, up to 10. At 3 ticks it copies
	 * 6 rows from sheet y 87 to screen y 61; from 10 on it stays 20 rows tall.
	 */
	private void drawTimerBar(Graphics g) {
		int progress = Math.min(this.ticks, 10);

		this.panelSheet.drawFrame(g, 0, 90 - progress, 0, 64 - progress, 128, progress * 2);
	}

	public void onShow() {
		this.livesDirty = true;
		this.scoreDirty = true;
		markOccupied(this.occupancy, 0, 0, 128, 128);
	}
}
