package net.alvilia.driveclub.mobile_core;

/**
 * Returned by ChallengeModel.state(); constants run from NOT_ATTEMPTED to AWARDED.
 */
public enum ChallengeState {
    /** The challenge has been not been attempted by the user */
    NOT_ATTEMPTED,

    /** The challenge has been attempted but not been awarded */
    ATTEMPTED,

    /** The challenge has been awarded to the user */
    AWARDED
}
