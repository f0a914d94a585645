/*
 * Drives a collectible that falls on the grid until it lands on a solid cell or stacks on another
 * one, and awards points when the bat touches it. state selects the tick behavior: 0 resting, 1
 * falling, 2 stacked, 4 collected and fading. A stacked object copies its target's vertical speed
 * and is pinned 524288 above it. Each object keeps target, the one below it, and linked, the one
 * above it. Collection frees the one above to fall.
 */
package unnamed;

/**
 * Falling object that rests on solid cells or stacks on another one and
 * awards points when collected.
 */
public final class Paddle extends MovingSprite
{
   public int state;
   public int fadeTimer;
   public boolean facing;
    
    private Paddle target;
    private int row,column;
    public SpriteLayer owner;
    private int cellSpan;
    private Paddle linked;
    
    public Paddle(SpriteLayer layer)
    {
        owner = layer;
    }
    
    public void init(int col,int r,boolean side)
    {
        super.place(col * 262144,r * 262144,262144,262144,0,0);
        facing = side;
        // Clears links left over from a previous use of this object.
        linked = target= null;
        state = 0;
        updateCells();
    }
    
    public void tick()
    {
    	int[][] collision;
        int i;
        switch (state)
        {
            case 0: // resting: starts falling unless a solid cell is below
                state = 1;
                collision = owner.collisionMap;
                // collisionMap squares are twice the cell size, so row and column are halved; an
                // odd column spans two squares and checks both.
                for(i=0;i<cellSpan;i++)
                    if(CellRules.isSolid(collision[row >> 1][(column >> 1) + i],row))
                    {
                        state = 0;
                        return;
                    }
                break;
                
            case 1: // falling
                velY += 16384;
                break;
                
            case 2: // stacked on target
                velY = target.velY;
                break;
                
            case 4: // collected, fading out
                fadeTimer-= 1;
                // Starting from 4, the timer reaches 1 on the third tick, when the object is
                // removed.
                if (fadeTimer == 1) {
					owner.removeSprite(this);
				}
                break;
        }
    }
    
    public void advance(int elapsed)
    {
        if (state == 2)
        {
            // A stacked object skips its own motion and is placed relative to its target.
            snapToTarget();
        }
        else
        {
        	super.advance(elapsed);
        }
    }
    
    public void interpolate(int scale)
    {
        if (state == 2)
        {
            snapToTarget();
        }
        else
        {
        	super.interpolate(scale);
        }
    }
    
    public void onCollide(Collision event)
    {
        switch (event.type)
        {
            case 2: // grid cell
                if (state == 1)
                {
                    updateCells();
                    // Setting prevY too keeps interpolation from drawing it between its old and
                    // snapped positions.
                    posY = prevY = row * 262144 - 262144;
                    state = 0;
                    velY = 0;
                }
                break;
                
            case 4: // bat
                owner.game.addScore(facing ? 500 : 250);
                owner.game.music.queueTrack(7, false);
                fadeTimer = 4;
                releaseLink();
                active = false;
                state = 4;
                velY = 0;
                break;
                
            default:
                // Only the tested sprite of a sprite contact attaches; the other party keeps its
                // state.
                if (equals(event.source))
                {
                    attachTo((Paddle)(event.target));
                    snapToTarget();
                }
                break;
        }
    }
    
    private void snapToTarget()
    {
        posY = prevY = target.posY - 524288;
    }
    
    public void releaseLink()
    {
        if (linked != null)
        {
            // Only the state changes; the stacked object keeps its target reference.
            linked.state = 1;
        }
    }
    
    public void attachTo(Paddle item)
    {
        target = item;
        // Overwrites any earlier link, so each object records at most one object stacked on it.
        item.linked = this;
        state = 2;
        velY = 0;
    }
    
    private void updateCells()
    {
        // E.g. posX 5×262144 gives column 4 and span 1; posY 3×262144 gives row
        // (786432+327680)/262144 = 4.
        column = (posX - 262144) / 262144;
        cellSpan = 1 + (column & 1);
        row = (posY + 262144 + 65536) / 262144;
    }
}
