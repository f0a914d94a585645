/*
 * MIDlet entry point that builds the shared services on the first startApp. It creates settings
 * from two application properties and loads them, then creates a music player, a font and the game
 * canvas, which it shows. Destroying the app saves settings and stops the canvas.
 */
package boe;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConstants;
import unnamed.GameCanvas;
import unnamed.MusicPlayer;
import unnamed.BitmapFont;
import unnamed.SettingsStore;

public final class BOE extends MIDlet implements GameConstants {
	public SettingsStore settings;
	public MusicPlayer   music;
	public BitmapFont    font;
	public GameCanvas    gameHost;

	public void startApp() {
		// The null check keeps a resume after pause from rebuilding everything.
		if (this.gameHost == null) {
			this.settings = new SettingsStore(this.getAppProperty("MUSIC_ENABLED"), this.getAppProperty("SOUND_ENABLED"));
			this.settings.load();

			this.music = new MusicPlayer(this);

			this.font = new BitmapFont();

			this.gameHost = new GameCanvas(this, this.getAppProperty("MIDlet-Version"));
			Display.getDisplay(this).setCurrent(this.gameHost);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		this.settings.save();
		this.gameHost.stop();
	}

	public void exit() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}
}
