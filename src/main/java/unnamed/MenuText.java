/*
 * Holds the fixed text shown in the menus, prompts, level list and power-up screens. Screens pick
 * entries by position, so the order of each array is part of what its readers expect. The main
 * menu draws the first four MAIN_MENU entries as buttons and the last as a corner label. It wraps
 * the first EXIT_PROMPT entry as the question and puts the other two under the screen corners.
 */
package unnamed;

/**
 * Constants of an interface are implicitly static and final, so implementing classes can use these
 * names unqualified.
 */
public interface MenuText {
    /**
     * Strings displayed in main menu.
     */
    public static final String[] MAIN_MENU = {
        "START",
        "OPTIONS",
        "HELP",
        "ABOUT",
        "EXIT"
    };

    public static final String[] PACK_MENU = {
        "SELECT LEVEL PACK",
        "OPTIONS",
        "HELP",
        "ABOUT",
        "HELP",
        "HELP",
        "HELP"
    };

    /**
     * Six button labels chosen by index; reordering them changes which label every prompt shows.
     */
    public static final String[] PROMPT_BUTTONS = {
        "BACK",
        "PLAY",
        "YES",
        "NO",
        "NEXT",
        "MENU"
    };

    /**
     * Level names.
     */
    public static final String[] LEVEL_NAMES = {
        "TUTANKHAMEN",
        "TEMPLE MAYHEM",
        "ECHO CHAMBERS",
        "FIRE ON THE ROCKS",
        "PYRAMID OF MADNESS",
        "NEFERTITI",
        "DIAMOND DROP",
        "REV. OF TUTANKHAMEN"
    };
    
    /**
     * Two entries, music first and sound second, so index 0 and 1 must stay in that order for code
     * that indexes them.
     */
    public static final String[] SOUND_OPTIONS = {
        "MUSIC",
        "SOUND"
    };

    /**
     * Power-up names.
     */
    public static final String[] POWERUP_NAMES = {
        "EXPAND BAT",
        "SHRINK BAT",
        "STICKY BAT",
        "MULTI BALL",
        "SPEED UP",
        "SPEED DOWN",
        "WATER",
        "FIREBALLS",
        "CANNONS",
        "GUARDIAN EYE",
        "PHARAOH'S CURSE",
        "SPIKETRAP",
        "CPU BAT",
        "GEM",
        "HIEROGLYPH 1",
        "HIEROGLYPH 2",
        "HIEROGLYPH 3",
        "HOLY POT",
        "GREEN PYROTECH"
    };

    /**
     * Power-up descriptions.
     */
    public static final String[] POWERUP_DESCRIPTIONS = {
        "MAKES IT EASIER TO HIT THE BALL BY EXPANDING THE BAT",
        "MAKES IT HARDER TO HIT THE BALL BY SHRINKING THE BAT",
        "MAKES THE BALL STICK TO THE BAT",
        "ADDS THREE NEW BALLS TO THE PLAY",
        "SPEEDS THE BALL UP",
        "SLOWS THE BALL DOWN",
        "A SHOWER OF WATER THAT HELPS YOU FIGHT FIRE",
        "A BLAST OF FIREBALLS THAT HELPS YOU DESTROY BLOCKS",
        "ABILITY TO SHOOT WITH ACTION BUTTON",
        "A GUARDIAN EYE. WORTH 25 POINTS WHEN HIT, OR 150 WHEN DESTROYED",
        "PHARAOH'S CURSE! MAKES YOU LOSE A LIFE",
        "SMASHES A WHOLE COLUMN OF BLOCKS WHEN ACTIVATED",
        "A COMPUTER CONTROLLED BAT THAT STANDS IN YOUR WAY",
        "BONUS ITEM - WORTH 250 POINTS",
        "BONUS ITEM - WORTH 1000 POINTS",
        "BONUS ITEM - WORTH 1000 POINTS",
        "BONUS ITEM - WORTH 1000 POINTS",
        "BONUS ITEM - WORTH 500 POINTS",
        "SHOOTS GREEN PYROTECHS ALL OVER THE SCREEN"
    };
    
    /**
     * Same three entries as the last three of OPTIONS_MENU, without the sound line.
     */
    public static final String[] PAUSE_MENU = {
        "MUSIC - ",
        "CONTINUE",
        "SAVE & EXIT"
    };
    
    public static final String[] OPTIONS_MENU = {
        "SOUND - ",
        "MUSIC - ",
        "CONTINUE",
        "SAVE & EXIT"
    };
    
    /**
     * Index 0 is ON and index 1 is OFF.
     */
    public static final String[] ON_OFF = {
        "ON",
        "OFF"
    };
    /**
     * The trailing comma is allowed in a Java array initializer; the array still has three
     * entries: the question, then the left and right corner labels.
     */
    public static final String[] EXIT_PROMPT = {
        "ARE YOU SURE YOU WANT TO EXIT?",
        "YES",
        "NO",
    };
}
