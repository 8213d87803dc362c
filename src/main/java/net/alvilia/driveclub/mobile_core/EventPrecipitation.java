package net.alvilia.driveclub.mobile_core;

/**
 * Values describe the amount of precipitation during event driving.
 *
 */
public enum EventPrecipitation {
    /**
     * DRY, LIGHT and HEAVY rise in amount; DYNAMIC and RANDOM follow.
     */
    DRY,
    LIGHT,
    HEAVY,
    DYNAMIC,
    RANDOM;
}
