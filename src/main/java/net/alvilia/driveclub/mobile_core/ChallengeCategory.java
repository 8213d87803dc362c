package net.alvilia.driveclub.mobile_core;

/**
 * Returned by ChallengeModel.category(); reordering constants changes their ordinal() values.
 */
public enum ChallengeCategory {
    /** The challenge category represents a challenge sourced from trending CEs or
         user's own CEs */
    NORMAL,

    /** The challenge category represents a challenge sourced from community CEs */
    FROM_COMMUNITY_BOARDS,

    /** The challenge category represents a challenge sourced from Driveclub ES */
    FROM_EVO_BOARDS
}
