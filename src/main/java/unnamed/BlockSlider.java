/*
 * Moves two mirrored blocks through PlayScreen's TileGrid, at half-cell columns leftEdge and 30
 * minus leftEdge, stepping along the grid rows by 2 pixels per update. start arms the slider,
 * requestAdvance lets update move it, and once it has travelled distanceCounter rows it stops and
 * sets finished, which blocks further requests until reset. Each time the blocks enter a new row,
 * update writes cells in that row and stamps values into the row they left behind. paint draws
 * both blocks and marks their rectangles in the occupancy grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BlockSlider implements GameConstants {

    public BlockSlider(PlayScreen playScreen) {
        this.state = playScreen;
    }

    public void reset() {
        finished = false;
        advancing = false;
    }

    /**
     * boundaryCellIndices is the travel distance in rows; a value of 0 or less leaves the slider
     * inactive. The start row right sets the direction: toward higher rows when it is below 8,
     * otherwise toward lower rows. position is kept in pixels, at 8 per row.
     */
    public void start(byte[] cellRange, int boundaryCellIndices, int left, int right) {
        active = boundaryCellIndices > 0;
        if (active) {
            direction = right < 8 ? 1 : -1;
            leftEdge = left;
            rightEdge = 30 - left;
            position = right * 8;
            distanceCounter = boundaryCellIndices;
            startPos = right;
            slidingBlockOffset = right;
        }
    }

    public void requestAdvance() {
        if (!finished) {
            advancing = true;
        }
    }

    public void update() {
        if (!active || !advancing) return;
        // Each update moves 2 pixels in the current direction.
        position += direction << 1;
        int neighborvalue = slidingBlockOffset;
        // Rounds up when moving toward higher rows and down otherwise, so the row is the one the
        // leading edge has reached: position 18 gives row 3 going forward and row 2 going back.
        slidingBlockOffset = (position + 7 * (direction > 0 ? 1 : 0)) / 8;
        // On reaching the travel distance, the last step is undone and the slider stops for good.
        if (Math.abs(slidingBlockOffset - startPos) >= distanceCounter) {
            position -= direction << 1;
            advancing = false;
            finished = true;
            return;
        }
        // The grid only changes when a new row is entered.
        if (slidingBlockOffset == neighborvalue) return;
        TileGrid world = state.grid;
        // The row just vacated, one step behind the new row.
        int[] oldRow = world.collisionMap[neighborvalue - direction];
        // Half-cell edges become cell columns, so edge 5 becomes column 2.
        int leftCol = leftEdge / 2;
        world.setCell(leftCol, slidingBlockOffset);
        world.setCell(leftCol + 1, slidingBlockOffset);
        int rightCol = rightEdge / 2;
        world.setCell(rightCol, slidingBlockOffset);
        world.setCell(rightCol + 1, slidingBlockOffset);
        // leftEdge and rightEdge share parity because 30 is even. An even edge fills three cells
        // per block and stamps one cell in the old row; an odd edge fills two cells and stamps
        // two.
        if ((rightEdge & 1) == 0) {
            world.setCell(leftCol - 1, slidingBlockOffset);
            world.setCell(rightCol - 1, slidingBlockOffset);
            oldRow[rightCol] = 63;
            oldRow[leftCol] = 63;
        } else {
            oldRow[rightCol] = 86;
            oldRow[leftCol] = 86;
            oldRow[rightCol + 1] = 87;
            oldRow[leftCol + 1] = 87;
        }
    }

    public void paint(Graphics g, boolean[][] occupancy) {
        if (active) {
            SpriteSheet spriteSheet = state.digitSheet;
            paintSegment(g, occupancy, spriteSheet, leftEdge);
            paintSegment(g, occupancy, spriteSheet, rightEdge);
        }
    }

    private void paintSegment(Graphics graphics, boolean[][] occupancy, SpriteSheet sprite, int edge) {
        // Converts the half-cell edge to pixels, less one: edge 5 gives x 19.
        int x = edge * 8 / 2 - 1;
        // When moving toward higher rows, the drawing is raised 9 pixels relative to position.
        int edgeOffset = position - 9 * (direction > 0 ? 1 : 0);
        // The source frame depends on direction; each block is 11 by 16 pixels.
        sprite.drawFrame(graphics, direction > 0 ? 186 : 197, 16, x, edgeOffset, 11, 16);
        PlayScreen.markOccupied(occupancy, x, edgeOffset, 11, 16);
    }

    private PlayScreen state;

    private int direction;

    private int leftEdge;

    private int rightEdge;

    private int distanceCounter;

    private int position;

    private int startPos;

    private int slidingBlockOffset;

    private boolean active;

    private boolean advancing;

    private boolean finished;
}
