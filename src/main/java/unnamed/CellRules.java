package unnamed;

/**
 * Rules on grid cells that the movers share.
 */
public final class CellRules {
	/**
	 * The block grid of the running stage; TileGrid sets it.
	 */
	public static int[][] grid;

	/**
	 * A grid contact (type 2) is live while its cell still holds the block it held when the contact
	 * was recorded; a block broken earlier in the same pass makes it stale. Other contacts are live.
	 */
	public static boolean isLive(Collision c) {
		return c.type != 2 || grid[c.cellRow][c.cellCol] == c.tileData;
	}

	/**
	 * Whether a pot whose bottom lies on the 4 px row rests on the grid square: the square must
	 * carry pots, and its top (a whole cell, or 4 px lower with bit 11) must be at that row.
	 */
	public static boolean isSolid(int cell, int row) {
		return (cell & TileGrid.POTS) != 0 && (row & 1) == (cell >> 11 & 1);
	}
}
