package unnamed;

/**
 * The play blocks.
 */
public final class Block extends MovingSprite
{
    /**
     * Left limit, derived from the tile and the size.
     */
    public  int left;
    
    /**
     * Right limit, derived from the left limit and the size.
     */
    public  int  right;
    
    /**
     * Places the block.
     * @param tile  The tile index.
     * @param row   The row.
     * @param size  The block size.
     * @param speed The block speed enumeration.
     */
    public void place(int tile,int row,int size,int speed)
    {
        super.place(262144 * tile,262144 * row,655360,196608,GameConstants.cpuBatSpeeds[speed],0);
        // The center range is the span of size * 4 px either side of the tile, less 10 px at each
        // end; tile 10, size 3 gives 38 px to 42 px.
        left = (tile - size) * 262144 + 655360;
        right  = left + size * 524288 - 1310720;
    }
}
