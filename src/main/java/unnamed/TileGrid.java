package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The 16x16 block grid, one int an 8x8 cell. The low byte is the tile drawn from /tiles.png (column
 * = low nibble, row = high nibble); bits 8-9 and bit 10 step back to the cell that owns a block of
 * several cells; on the owner bits 12-13 hold the half-width in 4 px, bits 14-15 the half-height
 * (value + 1) in 2 px and bit 11 a 4 px top offset. The flags below tell which movers a cell stops
 * and what it does when hit.
 */
public final class TileGrid implements GameConstants {
	public static final int BALLS    = 0x10000;
	public static final int HARD     = 0x20000;
	public static final int TRAP     = 0x40000;
	public static final int SHOTS    = 0x400000;
	public static final int EYES     = 0x800000;
	public static final int POTS     = 0x1000000;
	public static final int PYROTECH = 0x2000000;
	public static final int DEADLY   = 0x80000000;
	/**
	 * Stops balls, shots, fireballs, water, pyrotechs, eyes and pots.
	 */
	public static final int SOLID    = BALLS | SHOTS | EYES | POTS;
	/**
	 * An 8x8 owner: half-width 1 (4 px), half-height (1 + 1) * 2 px.
	 */
	public static final int SMALL    = 0x5000;
	/**
	 * A cell of the spike trap (-2117644278); in row 15 it crushes the bat, see Rain.update.
	 */
	public static final int SPIKE    = DEADLY | SOLID | HARD | TRAP | SMALL | 10;
	public static final int POINTS   = 50;

	/**
	 * Allocated once: the layers, Rain and BlockSlider keep this reference.
	 */
	public int[][] collisionMap = new int[16][16];
	/**
	 * The values last flagged for drawing, so update() sees which cells changed.
	 */
	private int[][] shown = new int[16][16];
	private PlayScreen world;

	public TileGrid(PlayScreen world) {
		this.world = world;
		CellRules.grid = this.collisionMap;
	}

	public void reset() {
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				this.collisionMap[row][col] = 0;
			}
		}
	}

	/**
	 * Map bytes, row-major, one a cell: 'b' a breakable block, 'B' the top left cell of a breakable
	 * 16x16 block (the other three bytes are left empty), 'X' an unbreakable block, 'P' a pyrotech
	 * block, 'S' a cell of the spike trap where the slider bytes start it, 'O' a pot (placed by
	 * BlockLayer, an empty cell here); anything else is empty.
	 */
	public void loadLevel(byte[] map) {
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				switch (map[row * 16 + col]) {
					case 'b':
						this.collisionMap[row][col] = SOLID | SMALL | 0x11;
						break;
					case 'B':
						this.collisionMap[row][col] = SOLID | 0xE000 | 0x20;
						this.collisionMap[row][col + 1] = SOLID | 0x100 | 0x21;
						this.collisionMap[row + 1][col] = SOLID | 0x400 | 0x30;
						this.collisionMap[row + 1][col + 1] = SOLID | 0x500 | 0x31;
						break;
					case 'X':
						this.collisionMap[row][col] = SOLID | HARD | SMALL | 0x12;
						break;
					case 'P':
						this.collisionMap[row][col] = SOLID | PYROTECH | SMALL | 0x13;
						break;
					case 'S':
						this.collisionMap[row][col] = SPIKE;
				}
			}
		}
	}

	/**
	 * Flags every cell whose value changed since it was last flagged, so render repaints it.
	 */
	public void update() {
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				if (this.shown[row][col] != this.collisionMap[row][col]) {
					this.shown[row][col] = this.collisionMap[row][col];
					this.world.occupancy[row][col] = true;
				}
			}
		}
	}

	public void render(Graphics g, boolean[][] occupancy) {
		SpriteSheet sheet = this.world.tileSheet;
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				if (occupancy[row][col]) {
					int tile = this.collisionMap[row][col] & 0xff;
					sheet.drawFrame(g, 8 * (tile & 0xf), 8 * (tile >> 4), col * 8, row * 8, 8, 8);
					occupancy[row][col] = false;
				}
			}
		}
	}

	/**
	 * True once no breakable block is left.
	 */
	public boolean isReady() {
		for (int row = 0; row < 16; ++row) {
			for (int col = 0; col < 16; ++col) {
				if ((this.collisionMap[row][col] & (BALLS | HARD)) == BALLS) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A grid contact. Pots and eyes only rest or bounce; any other mover sets the trap moving and
	 * breaks a breakable block, which scores, may throw pyrotechs and may drop an item.
	 */
	public void onCollide(Collision c) {
		MovingSprite mover = c.source;
		if (mover instanceof Paddle || mover instanceof Stomper || !CellRules.isLive(c)) {
			return;
		}
		if ((c.tileData & TRAP) != 0) {
			this.world.spikeTrap.requestAdvance();
		}
		if ((c.tileData & HARD) == 0) {
			this.clearBlock(c.cellCol, c.cellRow);
			this.world.addScore(POINTS);
			if ((c.tileData & PYROTECH) != 0) {
				this.world.pyrotechs.spawnRing(c.cellCol, c.cellRow);
			}
			this.world.items.drop(c.cellCol * 524288 + 262144, c.cellRow * 524288 + 262144);
		}
	}

	/**
	 * The moving spike trap smashes the block in the cell and takes its place.
	 */
	public void setCell(int col, int row) {
		if ((this.collisionMap[row][col] & BALLS) != 0) {
			this.clearBlock(col, row);
		}
		this.collisionMap[row][col] = SPIKE;
	}

	/**
	 * The bat was crushed: the spikes in the bottom row stop being deadly, so the new bat lives.
	 */
	public void die() {
		for (int col = 0; col < 16; ++col) {
			if (this.collisionMap[15][col] == SPIKE) {
				this.collisionMap[15][col] = SPIKE & ~DEADLY;
			}
		}
	}

	/**
	 * Empties every cell of the block that the cell belongs to. Part n of a block lies n & 3 cells
	 * right and n >> 2 down from its owner, and its offset bits (8-10) hold n.
	 */
	private void clearBlock(int col, int row) {
		int cell = this.collisionMap[row][col];
		col -= (cell & 0x300) >> 8;
		row -= (cell & 0x400) >> 10;
		for (int part = 0; part < 8; ++part) {
			int partCol = col + (part & 3);
			int partRow = row + (part >> 2);
			if (partCol < 16 && partRow < 16 && (this.collisionMap[partRow][partCol] & BALLS) != 0
					&& (this.collisionMap[partRow][partCol] >> 8 & 7) == part) {
				this.collisionMap[partRow][partCol] = 0;
			}
		}
	}
}
