package net.alvilia.driveclub.mobile_core;

/**
 * Listed from TERMINATING up to ACTIVE; reordering changes every ordinal() value.
 */
public enum AppState {
    /** App is terminating */
    TERMINATING,

    /** App is running in the background */
    BACKGROUND,

    /** App is in an inactive state transition */
    INACTIVE,

    /** App is running in the foreground */
    ACTIVE
}
