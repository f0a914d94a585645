package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Falling items, CommandSprites: kind 1 is a hieroglyph worth 1000 points (commandId 0 to 2 picks
 * which), any other kind a power-up whose commandId is the CommandSprite.onCollide case.
 */
public final class BulletLayer extends SpriteLayer implements GameConstants {
	/**
	 * The power-up list entry (icon tables, MenuText.POWERUP_NAMES) of each command.
	 */
	public static final int[] COMMAND_ICONS = { 5, 4, 8, 2, 0, 1, 10, 9, 3, 6, 7 };
	/**
	 * The list entry of the first hieroglyph.
	 */
	public static final int HIEROGLYPH_ICON = 14;
	private boolean spawning = true;
	private SeededRandom random = new SeededRandom(System.currentTimeMillis());

	public BulletLayer(PlayScreen screen, int capacity) {
		super(screen, capacity);
	}

	public void recycleAll() {
		super.recycleAll();
		this.spawning = true;
	}

	/**
	 * Off while the bat is gone and after a stage is complete.
	 */
	public void setSpawning(boolean spawning) {
		this.spawning = spawning;
	}

	/**
	 * A block broken at (x, y) drops an item one time in four: one of the three hieroglyphs or one
	 * of the power-ups, all alike.
	 */
	public void drop(int x, int y) {
		if (this.random.nextInt(4) == 0) {
			int roll = this.random.nextInt(COMMAND_ICONS.length + 3);
			if (roll < COMMAND_ICONS.length)
				this.spawn(x, y, 0, roll);
			else
				this.spawn(x, y, 1, roll - COMMAND_ICONS.length);
		}
	}

	/**
	 * Nothing drops while spawning is off or the layer is full. Items start falling at 1 px a tick
	 * and gain 1/16 px a tick.
	 */
	public void spawn(int x, int y, int kind, int commandId) {
		if (!this.spawning || this.spriteCount == this.sprites.length)
			return;
		CommandSprite item = (CommandSprite) this.obtain();
		if (item == null)
			item = new CommandSprite(this);
		this.sprites[this.spriteCount++] = item;
		int icon = iconOf(kind, commandId);
		item.init(x, y, GameConstants.iconWidth[icon] << 15, GameConstants.iconHeight[icon] << 15, 0, 65536, 0, 4096, kind, commandId);
	}

	public static int iconOf(int kind, int commandId) {
		return kind == 1 ? HIEROGLYPH_ICON + commandId : COMMAND_ICONS[commandId];
	}

	public void step() {
		for (int i = 0; i < this.spriteCount; ++i) {
			((CommandSprite) this.sprites[i]).step();
		}
	}

	/**
	 * Items that fell below the field leave.
	 */
	public void update() {
		for (int i = 0; i < this.spriteCount; ++i) {
			if (this.sprites[i].prevY > 8650752)
				this.scheduleRemoval(this.sprites[i]);
		}
		this.flushRemovals();
	}

	/**
	 * Item-bat contacts, while the bat is in play.
	 */
	public int collectContacts(Collision[] hits, int count) {
		Rain bat = this.game.bat;
		if (bat.active) {
			for (int i = 0; i < this.spriteCount; ++i) {
				if (hits[count].attachToBat(this.sprites[i], bat, 0))
					++count;
			}
		}
		return count;
	}

	public void render(Graphics g, boolean[][] occupied) {
		SpriteSheet sheet = this.game.digitSheet;
		for (int i = 0; i < this.spriteCount; ++i) {
			CommandSprite item = (CommandSprite) this.sprites[i];
			int icon = iconOf(item.kind, item.commandId);
			int w = GameConstants.iconWidth[icon];
			int h = GameConstants.iconHeight[icon];
			int x = (item.posX >> 16) - w / 2;
			int y = (item.posY >> 16) - h / 2;
			sheet.drawFrame(g, GameConstants.iconX[icon], GameConstants.iconY[icon], x, y, w, h);
			PlayScreen.markOccupied(occupied, x, y, w, h);
		}
	}
}
