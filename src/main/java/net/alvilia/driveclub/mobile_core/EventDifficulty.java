package net.alvilia.driveclub.mobile_core;

/**
 * Values describe event difficulty level.
 *
 */
public enum EventDifficulty {
    /**
     * Levels run from the easiest, ROOKIE, to the hardest, LEGEND.
     */
    ROOKIE,
    AMATEUR,
    SEMI_PRO,
    PROFESSIONAL,
    LEGEND;
}
