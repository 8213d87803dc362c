package net.alvilia.driveclub.mobile_core;

/**
 * Returned by ChallengeModel.userStatus(). It is separate from ChallengeState, which is read
 * through state().
 */
public enum ChallengeUserStatus {
    /** The user has no relation to the way the challenge was created, and is unable
          to attempt the challenge */
    NONE,

    /** The user's account has had the challenge gifted or received from CE broadcast */
    RECEIVED,

    /** The user's account is involved in a club challenge that is ongoing */
    ONGOING,

    /** The user's account was gifted or is involved in a club challenge that has
          now expired */
    EXPIRED
}
