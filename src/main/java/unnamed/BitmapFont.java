/*
 * Draws and measures text in bitmap fonts whose glyphs are cut from one PNG sheet per font, each
 * loaded on first use. selectFont sets the current font, which drawText, measure, charWidth and
 * wrapText all read. setRow and setSpacing store values for whichever font is current, so they
 * only take effect after the matching selectFont. Each character maps to a glyph slot through a
 * table indexed by the character minus 33. Spaces get a fixed advance, and characters without a
 * glyph draw nothing and measure zero. wrapText calls findLineEnd repeatedly to split text into
 * newline-terminated lines that fit a pixel width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BitmapFont {

    /**
     * A sheet is loaded at most once. A failed load is swallowed and leaves the slot null, so the
     * next call for that index tries again.
     */
    public void loadSheet(int _sheetIndex) {
        if (sheets[_sheetIndex] == null) {
            try {
                sheets[_sheetIndex] = Image.createImage("/" + LOCALE_FILES[_sheetIndex] + ".png");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Also makes sure the font's sheet is loaded before any drawText uses it.
     */
    public void selectFont(int _fontIndex) {
        fontIndex = _fontIndex;
        loadSheet(_fontIndex);
    }

    /**
     * Picks the column of the sheet used by the current font, in cells; drawText multiplies it by
     * the cell width, so row 1 of font 1 starts at sheet x 7.
     */
    public void setRow(int _row) {
        rowOffsets[fontIndex] = _row;
    }

    /**
     * Extra pixels added between lines of the current font, on top of its line height.
     */
    public void setSpacing(int h) {
        spacings[fontIndex] = h;
    }

    /**
     * y is the baseline: glyphs are drawn from y minus the font's ascent. textAlign 1 centres each
     * line on x, 2 right-aligns it at x, and any other value left-aligns.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int textAlign) {
        byte[] glyphAdvanceTable = GLYPH_ADVANCES[fontIndex];
        int spaceAdvance = SPACE_WIDTH[fontIndex];
        int cellHeight = LINE_HEIGHTS[fontIndex];
        Image image = sheets[fontIndex];
        int cellSpacing = spacings[fontIndex];
        // Horizontal source offset in the sheet; glyph slots are stacked vertically within that
        // column.
        int sourceX = rowOffsets[fontIndex] * CELL_WIDTHS[fontIndex];
        int y2 = y - ASCENTS[fontIndex];
        int i = 0;
        do {
            int lineBreakIndex = text.indexOf('\n', i);
            // Each pass handles the text up to the next newline, or up to the end when no newline
            // remains.
            int lineLength = (lineBreakIndex == -1 ? text.length() : lineBreakIndex) - i;
            int x2 = x;
            switch (textAlign) {
                case 1:
                    // A line measuring 20 pixels centred at x 64 starts at 54.
                    x2 -= measureRange(text, i, lineLength) / 2;
                    break;

                case 2:
                    x2 -= measureRange(text, i, lineLength);
                    break;

                default:
                    break;
            }
            for (int j = 0; j < lineLength; j++) {
                char ch = text.charAt(i + j);
                if (ch == ' ') {
                    x2 += spaceAdvance;
                } else {
                    int lookup;
                    try {
                        // Characters below '!' give a negative index and those past the table
                        // throw; both are skipped without moving x, and so are table entries of
                        // -1.
                        lookup = GLYPH_INDEX[ch - 33];
                    } catch (Exception ex) {
                        continue;
                    }
                    if (lookup != -1) {
                        int advance = glyphAdvanceTable[lookup];
                        // The glyph slot selects the cell row (slot times cell height), and only
                        // the glyph's own advance is copied, so spacing is proportional.
                        graphics.drawRegion(image, sourceX, lookup * cellHeight, advance, cellHeight, Sprite.TRANS_NONE, x2, y2, Graphics.TOP | Graphics.LEFT);
                        x2 += advance;
                    }
                }
            }
            y2 += cellHeight + cellSpacing;
            // When no newline was found, lineBreakIndex is -1 and i becomes 0, which ends the loop
            // after the last line.
            i = lineBreakIndex + 1;
        } while (i > 0);
    }

    public int measure(String text) {
        return measureRange(text, 0, text.length());
    }

    /**
     * Sums charWidth over count characters from start; a count of 0 gives 0.
     */
    public int measureRange(String text, int start, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += charWidth(text.charAt(start + i));
        }
        return total;
    }

    /**
     * Unmapped characters and table entries of -1 both end in an out-of-range index, which the
     * catch turns into width 0.
     */
    public int charWidth(char ch) {
        if (ch == ' ') {
            return SPACE_WIDTH[fontIndex];
        }
        try {
            return GLYPH_ADVANCES[fontIndex][GLYPH_INDEX[ch - 33]];
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Every output line, the last included, ends in exactly one newline. Trailing newline and
     * carriage-return characters before each break are stripped so hard breaks are not doubled.
     * Empty input returns an empty string.
     */
    public String wrapText(String text, int maxWidth) {
        StringBuffer wrapped = new StringBuffer();
        int textLength = text.length();
        int lineEnd;
        for (int lineStart = 0; lineStart < textLength; lineStart = lineEnd) {
            lineEnd = findLineEnd(text, maxWidth, lineStart);
            int trimmedEndIndex = lineEnd;
            while (trimmedEndIndex > lineStart) {
                char tailCh = text.charAt(trimmedEndIndex - 1);
                if (tailCh != '\n') {
                    if (tailCh != '\r') break;
                }
                trimmedEndIndex--;
            }
            wrapped.append(text.substring(lineStart, trimmedEndIndex) + "\n");
        }
        return wrapped.toString();
    }

    /**
     * Returns the exclusive end of the line that starts at start, or -1 when start is at or past
     * the end. idxCandidate skips over a word (characters above space) and then the span from
     * start is measured. expandedIdx remembers the last separator at which the span still fit.
     * Scanning stops on overflow, at the text end or at a newline. With letters 4 wide and
     * maxWidth 10, "AB CD" fits "AB" (8) but not "AB CD" (19), so it returns 3.
     */
    public int findLineEnd(String text, int maxWidth, int start) {
        int idxCandidate = start;
        int textLength = text.length();
        if (start >= textLength) {
            return -1;
        }
        int baseStart = start;
        int expandedIdx = start;
        while (true) {
            if (idxCandidate < textLength && text.charAt(idxCandidate) > ' ') {
                idxCandidate++;
                continue;
            }
            int lineWidth = measure(text.substring(baseStart, idxCandidate));
            if (expandedIdx == baseStart && lineWidth > maxWidth) {
                // the first word alone is too wide: cut it where it still fits
                do {
                    idxCandidate--;
                } while (measure(text.substring(baseStart, idxCandidate)) > maxWidth);
                // Forces at least one character per line, so wrapText always advances even when a
                // single glyph is wider than maxWidth.
                return idxCandidate > baseStart ? idxCandidate : baseStart + 1;
            }
            if (lineWidth <= maxWidth) {
                expandedIdx = idxCandidate;
            }
            // Only a fitting, non-newline separator lets the scan move on to the next word.
            if (lineWidth > maxWidth || idxCandidate >= textLength || text.charAt(idxCandidate) == '\n') {
                break;
            }
            idxCandidate++;
        }
        // The returned end is one past the separator, so the space or newline stays in this line;
        // at the text end there is no separator to include.
        return expandedIdx >= textLength ? expandedIdx : expandedIdx + 1;
    }

    /**
     * Indexed by character minus 33; each value is a glyph slot into the sheet and into
     * GLYPH_ADVANCES, or -1 for a character with no glyph.
     */
    private static final byte[] GLYPH_INDEX = new byte[] {
            36, -1, 38, 39, 40, 42, 55, 44, 45, 43, 48, 51, 46, 50, 56, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 49, -1, 53, 47, 54, 52, 37, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, 41
    };
    private static final String[] LOCALE_FILES = new String[] {"S40_SMALL_PLAIN", "S40_MEDIUM_PLAIN"};
    /**
     * Per-font glyph advances in pixels, indexed by glyph slot.
     */
    private static final byte[][] GLYPH_ADVANCES = new byte[][] {
            {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 5, 5, 5, 5, 4, 5, 6, 3, 3, 4, 4, 4, 2, 2, 3, 4, 4, 4, 2, 4},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 6, 5, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            2, 7, 6, 5, 7, 4, 6, 7, 4, 4, 5, 5, 4, 2, 2, 2, 4, 4, 4, 2, 5}
    };
    /**
     * These per-font metric tables are indexed by font, in the same order as LOCALE_FILES.
     */
    private static final int[] SPACE_WIDTH = new int[] {3, 3};
    private static final int[] CELL_WIDTHS = new int[] {6, 7};
    private static final int[] LINE_HEIGHTS = new int[] {6, 7};
    private static final int[] ASCENTS = new int[] {5, 6};
    /**
     * Current font; 0 until selectFont is called.
     */
    private int fontIndex;
    private Image[] sheets;
    private int[] spacings;
    private int[] rowOffsets;

    /**
     * Per-font state arrays are sized to the number of fonts; spacings and row offsets start at 0.
     */
    public BitmapFont() {
        int count = LOCALE_FILES.length;
        this.sheets = new Image[count];
        this.spacings = new int[count];
        this.rowOffsets = new int[count];
    }
}
