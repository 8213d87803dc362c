package net.alvilia.driveclub.mobile_core;

/**
 * Each constant names a setting with its own ChallengeModel getter. ChallengeModel.attributeDesc
 * maps a constant to a String.
 */
public enum ChallengeAttribute {
    /** Attribute describing the number of laps in an event/challenge */
    LAPS,

    /** Attribute describing the number of opponents in an event/challenge */
    OPPONENTS,

    /** Attribute describing the difficulty of an event/challenge */
    DIFFICULTY,

    /** Attribute describing the time of day an event/challenge takes place
         */
    TIME_OF_DAY,

    /** Attribute describing the time lapse speed of an event/challenge */
    TIME_LAPSE,

    /** Attribute describing the cloud cover of an event/challenge */
    CLOUD_COVER,

    /** Attribute describing the precipitation of an event/challenge */
    PRECIPITATION
}
