package net.alvilia.driveclub.mobile_core;

/**
 * Passed to ChallengeListModel.listTypeDesc and emptyListMessageDesc to get a String.
 */
public enum ChallengeListType {
    /** My Challenges solo challenge list */
    MY_SOLO,

    /** My Challenges club challenge list */
    MY_CLUB,

    /** Community Challenges solo challenge list */
    COMMUNITY_SOLO,

    /** Community Challenges club challenge list */
    COMMUNITY_CLUB,

    /** Evolution Challenges challenge list */
    EVOLUTION
}
