package net.alvilia.driveclub.mobile_core;

/**
 * Values describe the cloud cover conditions during event driving.
 *
 */
public enum EventCloudCover {
    /**
     * Values are listed from the clearest sky to the stormiest.
     */
    CLEAR,
    CLOUDY,
    OVERCAST,
    STORMY;
}
