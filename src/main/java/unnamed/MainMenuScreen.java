/*
 * Runs the main menu as a two-state screen: state 0 shows the buttons and state 1 shows the exit
 * question. Key presses are interpreted by the current state. The menu moves the highlight,
 * requests other game states through the canvas, or switches to the prompt. render draws whichever
 * state is active inside a centered 128-pixel square.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends GameState {
	private int state;
	public int selected;
	/**
	 * Wrapped once, in the constructor, at width 98 with font 1, the same font render selects
	 * before drawing it.
	 */
	private String exitPrompt;
	private boolean musicPending = true;

	/**
	 * Base icon frame per button; the selected button adds 3 to pick its highlighted frame, so
	 * button 1 uses frame 1 normally and frame 4 when selected.
	 */
	private static final int[] ICON_FRAMES = { 0, 1, 1, 2 };
	
	public MainMenuScreen(GameCanvas canvas) {
		game = canvas;
		state = 0;
		BitmapFont font = game.font;
		font.selectFont(1);
		exitPrompt = font.wrapText(MenuText.EXIT_PROMPT[0], 98);
	}

	/**
	 * Repeats are handled as presses, so holding up or down keeps moving the highlight.
	 */
	public void onKeyRepeated(int keyCode) {
		onKeyPressed(keyCode);
	}

	public void onKeyPressed(int keyCode) {
		switch (state) {
		case 0:
			if (keyCode == -7) {
				game.requestState(7);
				state = 1;
				break;
			}
			switch (game.getGameAction(keyCode)) {
			case Canvas.UP:
				// Adding 3 modulo 4 steps back one without going negative: from 0 it gives 3,
				// wrapping to the last button.
				selected = (selected + 3) % 4;
				break;
			case Canvas.DOWN:
				selected = (selected + 1) % 4;
				break;
			// Requests state 4 whatever button is selected; selected stays public for other code
			// to read.
			case Canvas.FIRE:
				game.requestState(4);
				break;
			}
			break;
		case 1:
			// exit prompt
			switch (keyCode) {
			case -7:
				state = 0;
				break;
			case -6:
				game.requestState(2);
				break;
			}
			break;
		}
	}

	public void onShow() {
		selected = 0;
		ticks = 0;
		// Track 0 is not queued again while it is already the current track, so returning to the
		// menu does not restart it.
		if (musicPending && game.music.getCurrentTrack() != 0) {
			game.music.queueTrack(0, true);
		}
		musicPending = true;
	}

	public synchronized void update() {
	}

	public synchronized void render(Graphics g, int width, int height) {
		BitmapFont font = game.font;
		int size = 128;
		// Offsets drawing so the 128-pixel square is centered, e.g. width 176 gives an x offset of
		// 24.
		g.translate((width - size) / 2, (height - size) / 2);
		game.opaqueSheet1.drawFrame(g, 0, 0, 0, 0, size, size);
		switch (state) {
		case 0:
			// Every entry but the last becomes a button; the last is drawn as plain text in the
			// bottom-right corner.
			for (int i = 0; i < MenuText.MAIN_MENU.length - 1; i++) {
				game.drawButton(g, 64, 62 + i * 16, 70, 1,
						ICON_FRAMES[i] + (selected == i ? 3 : 0), MenuText.MAIN_MENU[i]);
			}
			font.selectFont(0);
			font.setSpacing(0);
			font.setRow(0);
			font.drawText(g, MenuText.MAIN_MENU[MenuText.MAIN_MENU.length - 1], 119, 124, 1);
			break;

			case 1:
			font.selectFont(1);
			font.setRow(1);
			font.setSpacing(7);
			font.drawText(g, exitPrompt, 64, 80, 1);
			font.drawText(g, MenuText.EXIT_PROMPT[1], 9, 124, 1);
			font.drawText(g, MenuText.EXIT_PROMPT[2], 119, 124, 1);
			break;
		}
	}
}
