/*
 * The menu front end. setScreen selects one of eight screens (packs, options, help, about, resume
 * prompt, exit with loading text, power-ups, pack info), and each enter method sets which soft
 * buttons show and with what labels. render draws the backdrop, title and enabled soft buttons,
 * then the current screen's painter. onKeyPressed maps game actions and the two soft keys per
 * screen to the next screen or action. All wrapped texts are prepared once in loadText. Leaving is
 * flagged through exitRequested, which update forwards as game.requestState(5).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameState {

	/**
	 * aboutText must be built before loadText, which replaces it with its wrapped form.
	 */
	public GameScreen(GameCanvas gameCanvas) {
		game = gameCanvas;
		aboutText = new StringBuffer().append("BRICKS OF EGYPT V")
				.append(gameCanvas.version)
				.append(
						"\n\nDEVELOPED BY SANDSTONE SOFT SUPPORT EMAIL: SUPPORT@SANDSTONE.EXAMPLE")
				.toString();
		loadText();
		blockSheet = gameCanvas.tileSheet;
		uiSheet = gameCanvas.transparentSheet1;
		iconSheet = gameCanvas.transparentSheet2;
		logoSheet = gameCanvas.opaqueSheet1;
	}

	/**
	 * Wrap widths depend on the selected font, so each text is wrapped with the font it is later
	 * drawn in: font 1 for about and resume, font 0 for help and descriptions.
	 */
	public void loadText() {
		BitmapFont font = game.font;

		font.selectFont(1);
		aboutText = font.wrapText(aboutText, 126);
		resumePrompt = font.wrapText(
				"DO YOU WANT TO RESUME YOUR PREVIOUS GAME?", 118);

		font.selectFont(0);
		helpText = font.wrapText(
				"SMASH ALL STONES AND BLOCKS.\nPICK UP TREASURES THAT FALL DOWN AND KEEP THE BALL IN PLAY.\nPLAY THE DIFFERENT LEVEL - PACKS TO UNLOCK NEW LEVELS.\n\n TO PLAY: USE LEFT/RIGHT OR 4/6 TO MOVE AND OK/5 FOR ACTION.",
				113);

		// One wrapped description per power-up, in the same order as the slots used by
		// paintPowerUps.
		int i = MenuText.POWERUP_DESCRIPTIONS.length;
		powerUpTexts = new String[i];
		for (int j = 0; j < i; j++) {
			powerUpTexts[j] = font.wrapText(MenuText.POWERUP_DESCRIPTIONS[j],
					125);
		}
	}

	/**
	 * Resets the tick count and all four flags before the enter method runs, so a screen shows a
	 * soft button only if its own enter method turns it on. An unknown state only gets this reset.
	 */
	public void setScreen(int state) {
		screenState = state;
		ticks = 0;

		leftSoftEnabled = rightSoftEnabled = quitRequested = exitRequested = false;

		switch (screenState) {
		case 0: // menu screen
			enterPacks();
			break;
		case 1: // options screen
			enterOptions();
			break;
		case 4: // resume prompt
			enterResume();
			break;
		case 5:
			requestExit();
			break;
		case 3:
			enterAbout();
			break;
		case 2:
			enterHelp();
			break;
		case 6:
			enterPowerUps();
			break;
		case 7:
			enterPackInfo();
			break;
		}
	}

	/**
	 * exitRequested stays set, so the request is repeated on every update until the state changes.
	 */
	public synchronized void update() {
		if (exitRequested) {
			game.requestState(5);
		}
	}

	/**
	 * Clears a 128-by-128 area, then translates so that area is centred: a 176-by-208 window gets
	 * offset (24, 40). The title shows the selected pack name on states 7, 4 and 5, and otherwise
	 * the screen's menu entry.
	 */
	public synchronized void render(Graphics graphics, int winWidth,
			int winHeight) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 128);
		graphics.translate((winWidth - 128) / 2, (winHeight - 128) / 2);

		paintBackdrop(graphics);

		logoSheet.drawFrame(graphics, 0, 127, 0, 0, 128, 18);

		game.drawButton(
				graphics,
				64,
				1,
				106,
				1,
				6,
				screenState == 7 || screenState == 4 || screenState == 5 ? MenuText.LEVEL_NAMES[selectedIndex]
						: MenuText.PACK_MENU[screenState]);
		// leftSoftEnabled draws at x 0 with leftIcon and gates key -6; rightSoftEnabled draws at x
		// 127 with rightIcon and gates key -7.
		if (leftSoftEnabled) {
			game.drawButton(graphics, 0, 112, 48, 0, 10,
					MenuText.PROMPT_BUTTONS[leftIcon]);
		}
		if (rightSoftEnabled) {
			game.drawButton(graphics, 127, 112, 48, 2, 10,
					MenuText.PROMPT_BUTTONS[rightIcon]);
		}

		switch (screenState) {
		case 0:
			paintPacks(graphics);
			break;
		case 1:
			paintOptions(graphics);
			break;
		case 4:
			paintResume(graphics);
			break;
		case 5:
			paintLoading(graphics);
			break;
		case 3:
			paintAbout(graphics);
			break;
		case 2:
			paintHelp(graphics);
			break;
		case 6:
			paintPowerUps(graphics);
			break;
		case 7:
			paintScores(graphics);
			break;
		}
	}

	private void enterPacks() {
		leftIcon = 1;
		leftSoftEnabled = true;
		rightIcon = 0;
		rightSoftEnabled = true;
		selectedIndex = 0;
		cursorStep = 0;
	}

	/**
	 * The cursor has eight steps, two per row; adding 8 keeps the modulo non-negative for delta
	 * -1. Example: step 0 moved up becomes 7, which is index 3; if pack 3 isn't complete it
	 * recurses to step 6. An even step always stops, so the recursion ends.
	 */
	private synchronized void moveCursor(int delta) {
		cursorStep = (cursorStep + 8 + delta) % 8;
		selectedIndex = cursorStep / 2;

		// odd steps are the second pack of a pair, skipped until its first pack is complete
		if ((cursorStep & 1) != 0) {
			if (!game.settings.isLevelComplete(selectedIndex)) {
				moveCursor(delta);
				return;
			} else {
				// The second pack of row i is pack i + 4.
				selectedIndex += 4;
			}
		}
	}

	/**
	 * Rank -1 is the default from SettingsStore (byte 255 read back signed) and means there is no
	 * saved run, so the game starts directly; otherwise the resume prompt is shown.
	 */
	private synchronized void startOrOfferResume() {
		if (game.settings.getLevelRank(selectedIndex) != -1) {
			setScreen(4);
		} else {
			setScreen(5);
		}
	}

	private synchronized void showLoading() {
		setScreen(5);
	}

	private synchronized void showPackInfo() {
		setScreen(7);
	}

	/**
	 * Each of the four rows is 23 pixels apart, with the second pack 11 pixels lower. Style 7
	 * marks the selection, and the second pack uses 9 until its first pack is complete.
	 */
	private void paintPacks(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			boolean completed = game.settings.isLevelComplete(i);
			boolean completedB = game.settings.isLevelComplete(i + 4);
			game.drawButton(graphics, 18, 20 + i * 23, 90, 0,
					selectedIndex == i ? 7 : 8, MenuText.LEVEL_NAMES[i]);
			game.drawButton(graphics, 30, 20 + i * 23 + 11, 90, 0,
					selectedIndex == i + 4 ? 7 : completed ? 8 : 9,
					MenuText.LEVEL_NAMES[i + 4]);
			uiSheet.drawFrame(graphics, 114 + (completed ? 7 : 0), 69, 23, 30
					+ i * 23, 7, 11);
			uiSheet.drawFrame(graphics, 114 + (completed ? 0 : 7), 62, 8, 22
					+ i * 23, 7, 7);
			uiSheet.drawFrame(graphics, 114 + (completedB ? 0 : 7), 62, 8, 22
					+ i * 23 + 11, 7, 7);
		}
	}

	private void enterOptions() {
		rightIcon = 0;
		rightSoftEnabled = true;
		optionIndex = 0;
		// optionCount is static, so it is shared by all instances and set again each time options
		// are entered.
		optionCount = game.music.hasOneShot() ? 2 : 1;
	}

	private synchronized void moveOption(int delta) {
		// Wraps around in both directions over the visible options.
		optionIndex = (optionIndex + optionCount + delta) % optionCount;
	}

	private void paintOptions(Graphics graphics) {
		uiSheet.drawFrame(graphics, 0, 16, 16, 33, 96, 62);

		for (int ix = 0; ix < optionCount; ix++) {
			game.drawButton(graphics, 30, 45 + ix * 26, 36, 0,
					optionIndex == ix ? 12 : 11, MenuText.SOUND_OPTIONS[ix]);
			uiSheet.drawFrame(graphics, 96, 34, 75, 45 + ix * 26, 22, 18);
		}

		// A tick is drawn over row 0 when music is on and over row 1 when sound is on.
		if (game.settings.isMusicOn()) {
			uiSheet.drawFrame(graphics, 96, 62, 77, 47, 18, 14);
		}

		if (game.music.hasOneShot() && game.settings.isSoundOn()) {
			uiSheet.drawFrame(graphics, 96, 62, 77, 73, 18, 14);
		}
	}

	private synchronized void applyOption() {
		if (!busy) {
			busy = true;
			// Row 0 switches the looping-track (music) flag, row 1 the other one; switching music
			// on starts track 0. busy guards against re-entry while the player starts.
			boolean on = optionIndex == 0;
			game.music.toggleChannel(on);
			if (on && game.settings.isMusicOn()) {
				game.music.queueTrack(0, true);
			}
			busy = false;
		}
	}

	private void enterResume() {
		rightIcon = 3;
		rightSoftEnabled = true;
		leftIcon = 2;
		leftSoftEnabled = true;
	}

	private void requestExit() {
		exitRequested = true;
	}

	private void enterPowerUps() {
		rightIcon = 0;
		rightSoftEnabled = true;
		leftIcon = 5;
		leftSoftEnabled = true;
		selectedSlot = 0;
		rowIndex = 0;
		firstVisible = 0;
		scrollIndex = 0;
	}

	/**
	 * rowIndex stays in the three visible rows 0 to 2; moving past either edge scrolls by one
	 * instead. Adding iconCount keeps firstVisible non-negative when scrollIndex is negative: with
	 * 8 icons, scrollIndex -1 gives 7.
	 */
	private synchronized void scrollSelection(int delta) {
		rowIndex += delta;
		if (delta < 0 && rowIndex == -1) {
			rowIndex = 0;
			scrollIndex--;
		} else if (delta > 0 && rowIndex == 3) {
			rowIndex = 2;
			scrollIndex++;
		}

		firstVisible = GameConstants.iconCount
				+ scrollIndex % GameConstants.iconCount;
		selectedSlot = (firstVisible + rowIndex) % GameConstants.iconCount;
	}

	/**
	 * Draws three icon rows 18 pixels apart, each icon centred in a 30-by-16 box with its name
	 * beside it. A highlight bar is built from two end caps, five 16-pixel middles and a 14-pixel
	 * filler. The selected power-up's description is drawn centred above.
	 */
	private void paintPowerUps(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(0);
		font.setSpacing(2);
		font.setRow(0);
		for (int i = 0; i < 3; i++) {
			int slot = (firstVisible + i) % GameConstants.iconCount;
			iconSheet.drawFrame(graphics, GameConstants.iconX[slot],
					GameConstants.iconY[slot],
					12 + (30 - GameConstants.iconWidth[slot]) / 2, 18 * i + 42
							+ (16 - GameConstants.iconHeight[slot]) / 2,
					GameConstants.iconWidth[slot], GameConstants.iconHeight[slot]);
			font.drawText(graphics, MenuText.POWERUP_NAMES[slot], 42,
					18 * i + 53, 0);
		}

		int cursorY = 41 + 18 * rowIndex;
		uiSheet.drawFrame(graphics, 96, 16, 9, cursorY, 8, 18);
		uiSheet.drawFrame(graphics, 104, 16, 111, cursorY, 8, 18);
		for (int i = 0; i < 5; i++) {
			uiSheet.drawFrame(graphics, 112, 16, 17 + i * 16, cursorY, 16, 18);
		}
		uiSheet.drawFrame(graphics, 112, 16, 97, cursorY, 14, 18);

		font.drawText(graphics, powerUpTexts[selectedSlot], 64, 25, 1);

		uiSheet.drawFrame(graphics, 121, 34, 61, 36, 5, 3);
		uiSheet.drawFrame(graphics, 121, 37, 61, 97, 5, 3);
	}

	public void enterHelp() {
		leftIcon = 4;
		leftSoftEnabled = true;
		rightIcon = 0;
		rightSoftEnabled = true;
	}

	public void showPowerUps() {
		setScreen(6);
	}

	public void paintHelp(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(0);
		font.setSpacing(3);
		font.setRow(0);
		font.drawText(graphics, helpText, 64, 27, 1);
	}

	public void enterAbout() {
		leftSoftEnabled = false;
		rightIcon = 0;
		rightSoftEnabled = true;
	}

	public void paintAbout(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(1);
		font.setSpacing(7);
		font.setRow(1);
		font.drawText(graphics, aboutText, 64, 36, 1);
	}

	private void enterPackInfo() {
		rightIcon = 0;
		rightSoftEnabled = true;
		leftIcon = 1;
		leftSoftEnabled = true;
		resumeRequested = false;
	}

	/**
	 * Shows the pack's highest unlocked level, then its five high scores 10 pixels apart.
	 */
	private void paintScores(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(1);
		font.setRow(0);

		font.drawText(graphics,
				(new StringBuffer()).append("HIGHEST LEVEL: ")
						.append(game.settings.getLevelUnlock(selectedIndex))
						.toString(), 64, 30, 1);
		game.drawButton(graphics, 64, 35, 80, 1, 13, "HIGH SCORES");

		font.selectFont(1);
		font.setRow(0);
		for (int i = 0; i < 5; i++) {
			font.drawText(graphics,
					String.valueOf(game.settings.getHighScore(selectedIndex, i)),
					64, 60 + i * 10, 1);
		}
	}

	private void paintResume(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(1);
		font.setSpacing(3);
		font.setRow(1);
		font.drawText(graphics, resumePrompt, 64, 59, 1);
	}

	private void paintLoading(Graphics graphics) {
		BitmapFont font = game.font;
		font.selectFont(1);
		font.setRow(0);
		font.drawText(graphics, "LOADING...", 64, 64, 1);
	}

	/**
	 * Tile rows are stacked so the last one ends at the bottom edge (y 128). Each pattern byte
	 * packs a tile position on the sheet: the low nibble is the column and the high nibble the
	 * row, so 0x23 reads from x 24, y 16.
	 */
	private void paintBackdrop(Graphics graphics) {
		SpriteSheet spriteSheet = blockSheet;
		int width = GameConstants.backdropPatterns[0].length;
		int height = GameConstants.backdropRows.length;
		int endY = 128 - height * 8;
		int by = endY;
		for (int i = 0; i < height; i++) {
			int bx = 0;
			byte[] frames = GameConstants.backdropPatterns[GameConstants.backdropRows[i]];
			for (int j = 0; j < width; j++) {
				int bv = frames[j];
				spriteSheet.drawFrame(graphics, 8 * (bv & 0xf),
						8 * (bv >> 4 & 0xf), bx, by, 8, 8);
				bx += 8;
			}
			by += 8;
		}
	}

	/**
	 * Key repeats act exactly like fresh presses, so holding a direction keeps moving the cursor.
	 */
	public void onKeyRepeated(int keyCode) {
		onKeyPressed(keyCode);
	}

	/**
	 * Other key codes go through getGameAction for UP, DOWN and FIRE. -7 and -6 are the right and
	 * left soft keys and do nothing unless that button is enabled. The right key on options saves
	 * settings before exiting.
	 */
	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		default:
			int gameAction = game.getGameAction(keyCode);
			switch (gameAction) {
			default:
				break;

			case Canvas.UP:
				switch (screenState) {
				case 0:
					moveCursor(-1);
					break;

				case 1:
					moveOption(-1);
					break;

				case 6:
					scrollSelection(-1);
					break;

				}
				break;

			case Canvas.DOWN:
				switch (screenState) {
				case 0:
					moveCursor(1);
					break;

				case 1:
					moveOption(1);
					break;

				case 6:
					scrollSelection(1);
					break;

				}
				break;

			case Canvas.FIRE:
				switch (screenState) {
				default:
					break;

				case 0:
					showPackInfo();
					break;

				case 1:
					applyOption();
					break;

				case 2:
					showPowerUps();
					break;

				case 7:
					startOrOfferResume();
					break;

				}
				break;
			}
			break;

		case -7:
			if (rightSoftEnabled) {
				switch (screenState) {
				default:
					quitRequested = true;
					exitRequested = true;
					break;

				case 7:
					setScreen(0);
					break;

				case 1:
					game.settings.save();
					quitRequested = true;
					exitRequested = true;
					break;

				case 6:
					setScreen(2);
					break;

				case 4:
					showLoading();
					break;
				}
			}
			break;

		case -6:
			if (leftSoftEnabled) {
				switch (screenState) {
				default:
					break;

				case 0:
					showPackInfo();
					break;

				case 7:
					startOrOfferResume();
					break;

				case 4:
					resumeRequested = true;
					showLoading();
					break;

				case 6:
					quitRequested = true;
					exitRequested = true;
					break;

				case 2:
					showPowerUps();
					break;
				}
			}
			break;
		}
	}

	public int screenState;

	public boolean leftSoftEnabled;

	public boolean rightSoftEnabled;

	public int leftIcon;

	public int rightIcon;

	public boolean exitRequested;

	public boolean quitRequested;

	public boolean resumeRequested;

	public SpriteSheet blockSheet;

	public SpriteSheet uiSheet;

	public SpriteSheet iconSheet;

	public SpriteSheet logoSheet;

	public String aboutText;

	public String helpText;

	public String resumePrompt;

	public String[] powerUpTexts;

	/**
	 * Cursor step from 0 to 7; selectedIndex is derived from it as a pack from 0 to 7.
	 */
	public int cursorStep;

	public int selectedIndex;

	private int optionIndex;

	private static int optionCount = 0;

	public boolean busy = false;

	private int rowIndex;

	private int selectedSlot;

	private int scrollIndex;

	private int firstVisible;
}
