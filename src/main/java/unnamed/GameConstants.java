/*
 * Constant tables shared by any class that implements this interface; each group is a set of
 * parallel arrays read at a common index.
 */
package unnamed;

public interface GameConstants {
	public static final int[] batSizes          = { 327680, 524288, 720896, 917504 };
	public static final int[] ballSpeeds        = { 131072, 163840, 196608, 229376, 294912 };
	/**
	 * velocityX and velocityY are parallel 8-entry tables that pair up by index, e.g. index 0 is
	 * (0, -200000) and index 2 is (200000, 0); odd indices use 170000 on both axes.
	 */
	public static final int[] velocityX         = {      0, 170000, 200000, 170000,      0, -170000, -200000, -170000 };
	public static final int[] velocityY         = { -200000, -170000,      0,  170000, 200000,  170000,      0, -170000 };
	public static final int[] cpuBatSpeeds      = {  65536, 131072, 196608 };
	/**
	 * The icon tables are parallel with 19 entries each, one for each power-up list entry, and
	 * iconCount comes from iconX, so all of them must change length together.
	 */
	public static final int[] iconX      = { 28, 42, 84, 112, 14, 0, 140, 126, 56, 98, 70, 186, 162, 104, 80, 88, 96, 112, 154 };
	public static final int[] iconY      = { 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 16, 25, 0, 0, 0, 0, 0, 24 };
	public static final int[] iconWidth  = { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 11, 20, 8, 8, 8, 8, 8, 8 };
	public static final int[] iconHeight = { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 16, 6, 8, 8, 8, 8, 8, 8 };
	/**
	 * Computed from iconX when the interface is initialised, so it follows iconX alone.
	 */
	public static final int   iconCount  = iconX.length;
	/**
	 * Four rows of 18 byte values each.
	 */
	public static final byte[][] backdropPatterns = {
			{ 0, 102, 103, 0, 0, 102, 103, 0, 0, 0, 102, 103, 0, 0, 102, 103, 0, 0 },
			{ 0, 102, 103, 0, 0, 102, 103, 0, 0, 0, 102, 103, 0, 0, 102, 103, 0, 0 },
			{ 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39 },
			{ 73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74 },
	};
	/**
	 * Holds 19 entries, each 0 to 3, which lies within the four rows of backdropPatterns.
	 */
	public static final int[] backdropRows     = { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 3 };
	/**
	 * The button tables are parallel with 14 entries each and are indexed by the same button style.
	 */
	public static final int[] buttonEdgeX     = { 0, 0, 0, 18, 18, 18, 52, 62, 70, 78, 36, 86, 98, 112 };
	public static final int[] buttonFillY     = { 0, 10, 20, 30, 40, 50, 76, 88, 98, 108, 60, 118, 134, 150 };
	public static final int[] buttonEdgeWidth = { 9, 9, 9, 9, 9, 9, 5, 4, 4, 4, 8, 6, 6, 8 };
	public static final int[] buttonHeight    = { 12, 12, 12, 12, 12, 12, 12, 10, 10, 10, 15, 16, 16, 15 };
	/**
	 * Only styles 0 to 5 have an inset of 1; they are also the styles sharing buttonEdgeWidth 9
	 * and buttonHeight 12.
	 */
	public static final int[] buttonFillInset = { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final int[] buttonFont      = { 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1 };
	public static final int[] buttonTextY     = { 9, 9, 9, 9, 9, 9, 9, 8, 8, 8, 11, 11, 11, 11 };
	public static final int[] buttonFontRow   = { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1 };
}
