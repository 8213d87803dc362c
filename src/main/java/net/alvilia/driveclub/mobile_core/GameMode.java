package net.alvilia.driveclub.mobile_core;

/**
 * Values describe the mode of a specific event rule.
 *
 */
public enum GameMode {
    /**
     * Each event rule carries exactly one of these modes.
     */
    RACE,
    DRIFT,
    TIME_TRIAL,
    SKILL,
    SPRINT;
}
