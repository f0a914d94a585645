/*
 * The player's bat. restart places it at 64 units across and 124 down. updatePhysics eases its
 * width toward the size for intensity and turns drift into a velocity clamped to the 0 to 128 unit
 * range. update checks the bottom row of the collision map under the bat for spikes; on a life
 * loss it switches to a short drop effect, which in mode 2 ends with a restart. While the effect
 * runs, movement, crouch side effects and further life losses are ignored. frameIndex holds the
 * half-width: speed plus 5 units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rain extends MovingSprite {
    public PlayScreen world;
    /**
     * Index into batSizes; raiseIntensity and lowerIntensity keep it inside that table.
     */
    public int intensity;
    public boolean sticky;
    public boolean hasCannons;
    public boolean crouching;

    /**
     * Set to 10 each time sticky is switched on.
     */
    public int stickyCatches;

    // A life loss asked for; update() handles it.
    public boolean respawning;

    /**
     * Current width term, moving toward batSizes[intensity] one unit per physics step; the middle
     * section is speed >> 15 pixels wide.
     */
    public int speed;

    // Direction of travel: <0 left, >0 right, 0 standing.
    public int drift;
    private boolean particlesActive;

    // Random numbers for the effects.
    private SeededRandom random;
    /**
     * Number of drops in use; the drop arrays hold 8, so it must stay at most 8.
     */
    private int dropCount;
    private int tickCount;

    private int[] dropX = new int[8];
    private int[] dropY = new int[8];
    private int[] dropAlpha = new int[8];
    private int[] dropState = new int[8];
    /**
     * Per drop: dropState 0 picks a delay, 1 waits and places the drop, 2 shows it, and 3 is
     * finished. dropAlpha is the frame to draw, or -1 when hidden.
     */
    private int[] dropTimer = new int[8];

    public Rain(PlayScreen world) {
        this.world = world;
        this.initRandom();
    }

    public void restart(boolean fullReset) {
        // A full reset, or an intensity that had fallen below 1, starts again from intensity 1.
        if (fullReset || this.intensity < 1)
            this.intensity = 1;
        this.speed = GameConstants.batSizes[this.intensity];
        super.place(4194304, 8126464, this.speed + 327680, 196608, 0, 0);
        this.drift = 0;
        this.crouching = false;
        this.respawning = false;
        this.stopEffects();
        this.world.balls.reset();
        if (fullReset) {
            this.hasCannons = false;
            this.sticky = false;
        }
    }

    public void scheduleRespawn() {
        // Only modes 1 and 2 can lose a life here, and never while the drop effect runs, so a
        // spike touched during the effect costs nothing more.
        if (this.world.mode == 1 || this.world.mode == 2)
            if (!this.particlesActive)
                this.respawning = true;
    }

    public void raiseIntensity() {
        // Kept within the batSizes indices.
        this.intensity = Math.min(this.intensity + 1, GameConstants.batSizes.length - 1);
    }

    public void lowerIntensity() {
        this.intensity = Math.max(this.intensity - 1, 0);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        if (this.sticky)
            this.stickyCatches = 10;
    }

    public void enableCannons() {
        this.hasCannons = true;
    }

    public void setDrift(int drift) {
        if (!this.particlesActive)
            this.drift = drift;
    }

    public void dampDrift(int direction) {
        if (!this.particlesActive)
            if (this.drift * direction > 0)
                this.drift = 0;
    }

    public void setCrouch(boolean crouching) {
        this.crouching = crouching;
        if (!this.particlesActive) {
            if (crouching)
                this.world.balls.suspend();
            if (this.hasCannons)
                this.world.shots.setSpawning(crouching);
        }
    }

    public void clearState() {
        this.crouching = false;
        this.drift = 0;
    }

    public boolean canCatch() {
        return !this.crouching && this.sticky;
    }

    public void onCollide(Collision collision) {
        if (collision.source instanceof FollowingSprite)
            this.world.music.queueTrack(4, false);
    }

    public void updatePhysics() {
        if (!this.particlesActive) {
            int target = GameConstants.batSizes[this.intensity];
            int diff = target - this.speed;
            if (diff > 0)
                this.speed = Math.min(this.speed + 65536, target);
            else if (diff < 0)
                this.speed = Math.max(this.speed - 65536, target);
            this.frameIndex = this.speed + 327680;
            if (this.drift < 0)
                if (this.posX < 327680) {
                    this.velX = -this.posX;
                    this.drift = 0;
                } else
                    this.velX = -327680;
            else if (this.drift > 0)
                if (this.posX > 8060928) {
                    this.velX = 8388608 - this.posX;
                    this.drift = 0;
                } else
                    this.velX = 327680;
            else
                this.velX = 0;
        }
    }

    public void update() {
        // left and right are the bat's pixel span, and each collision cell is 8 pixels. For
        // example, left 40 and speed 8 units give right 66 and columns 5 to 8; the column range is
        // clipped to 0 to 15.
        int left = this.posX - this.frameIndex >> 16;
        int right = left + (this.speed >> 15) + 10;
        int firstCol = left < 0 ? 0 : left / 8;
        int lastCol = right >= 128 ? 15 : (right - 1) / 8;
        int[] row = this.world.grid.collisionMap[15];
        boolean found = false;
        int col = firstCol;
        while (col <= lastCol && !found) {
            // Stops at the first spike found, so one update handles at most one spike.
            if (row[col] == TileGrid.SPIKE) {
                this.scheduleRespawn();
                this.world.grid.die();
                found = true;
            }
            col++;
        }
        if (this.respawning) {
            this.respawning = false;
            this.active = false;
            this.velX = 0;
            // Runs before startEffects, because setCrouch ignores its side effects once the effect
            // is active; this is what turns shot spawning off when cannons are fitted.
            this.setCrouch(false);
            this.world.music.queueTrack(9, false);
            this.world.balls.setActive(false);
            this.world.items.setSpawning(false);
            this.world.addLives(-1);
            this.startEffects();
        }
        if (this.particlesActive) {
            this.spawnDrops();
            // After more than 40 effect ticks, mode 2 restarts the bat and turns item spawning
            // back on; in other modes nothing here ends the effect.
            if (this.tickCount > 40 && this.world.mode == 2) {
                this.restart(false);
                this.world.items.setSpawning(true);
            }
        }
    }

    public void render(Graphics g, boolean[][] occupied) {
        if (this.particlesActive)
            this.renderDrops(g, occupied);
        else {
            SpriteSheet sheet = this.world.digitSheet;
            int left = this.posX - this.frameIndex >> 16;
            int right = this.posX + this.frameIndex >> 16;
            int middleWidth = this.speed >> 15;
            // The sticky middle is 8 pixels tall and starts two rows higher than the plain 6-pixel
            // one.
            int middleHeight = this.sticky ? 8 : 6;
            int middleY = this.sticky ? 119 : 121;
            // 5701632 is 87 units, so a wider bat takes its middle from further left in the sheet.
            int srcX = 5701632 - this.speed >> 16;
            sheet.drawFrame(g, srcX, this.sticky ? 10 : 12, left + 5, middleY, middleWidth, middleHeight);
            sheet.drawFrame(g, 54, 12, left, 121, 5, 6);
            sheet.drawFrame(g, 60, 12, right - 5, 121, 5, 6);
            // The marked area reaches one pixel past each cap.
            PlayScreen.markOccupied(occupied, left - 1, middleY, middleWidth + 10 + 2, middleHeight);
            if (this.hasCannons) {
                int leftLightX = left + 2;
                int rightLightX = right - 7;
                sheet.drawFrame(g, 203, 8, leftLightX, 116, 5, 5);
                sheet.drawFrame(g, 203, 8, rightLightX, 116, 5, 5);
                PlayScreen.markOccupied(occupied, leftLightX, 116, 5, 5);
                PlayScreen.markOccupied(occupied, rightLightX, 116, 5, 5);
            }
        }
    }

    private void initRandom() {
        // A fixed seed, so each new Rain starts the same effect sequence.
        this.random = new SeededRandom(12345678L);
    }

    private void stopEffects() {
        this.particlesActive = false;
    }

    private void startEffects() {
        // The drop count is a quarter of the half-width, rounded. For example, speed 6 units gives
        // frameIndex 11 units, so 2.75 + 0.5 rounds down to 3 drops.
        this.dropCount = this.frameIndex / 4 + 32768 >> 16;
        this.tickCount = 0;
        this.particlesActive = true;
        int i = 0;
        while (i < this.dropCount) {
            this.dropState[i] = 0;
            this.dropAlpha[i] = -1;
            i++;
        }
    }

    private void spawnDrops() {
        int i = 0;
        while (i < this.dropCount) {
            switch (this.dropState[i]) {
                case 0:
                    // A drop at state 0 gets a random start delay and moves to waiting.
                    this.dropTimer[i] = 1 + this.random.nextInt(5);
                    this.dropState[i] = 1;
                    break;
                case 1:
                    // Because the timer is decremented at the end of every pass, a delay of 1
                    // places the drop on the next tick.
                    if (this.dropTimer[i] == 0) {
                        this.dropX[i] = (this.posX - this.frameIndex >> 16) + this.random.nextInt(this.frameIndex >> 15);
                        this.dropY[i] = 121 + this.random.nextInt(6);
                        this.dropTimer[i] = 8;
                        // The drop appears somewhere across the bat's width, on a pixel row from
                        // 121 down.
                        this.dropState[i] = 2;
                    }
                    break;
                case 2:
                    // Timer 8 is already decremented to 7 when showing starts, so frames run 7
                    // down to 0, then -1 hides the drop.
                    this.dropAlpha[i] = this.dropTimer[i];
                    if (this.dropTimer[i] < 0)
                        this.dropState[i] = this.tickCount < 25 ? 0 : 3;
            }
            this.dropTimer[i]--;
            i++;
        }
        this.tickCount++;
    }

    private void renderDrops(Graphics g, boolean[][] occupied) {
        SpriteSheet sheet = this.world.digitSheet;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        int visible = 0;
        int i = 0;
        while (i < this.dropCount) {
            int frame = this.dropAlpha[i];
            if (frame >= 0) {
                visible++;
                int x = this.dropX[i];
                if (x < minX)
                    minX = x;
                if (x > maxX)
                    maxX = x;
                int y = this.dropY[i];
                if (y < minY)
                    minY = y;
                if (y > maxY)
                    maxY = y;
                sheet.drawFrame(g, 16 + frame * 8, 0, x - 4, y - 4, 8, 8);
            }
            i++;
        }
        // A single occupied rectangle covers all visible drops; each drop is an 8 by 8 frame
        // centred on its point.
        if (visible > 0)
            PlayScreen.markOccupied(occupied, minX - 4, minY - 4, maxX - minX + 8, maxY - minY + 8);
    }
}
