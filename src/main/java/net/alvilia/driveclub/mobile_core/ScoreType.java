/*
 * Unit of a score value, time or points, used by Score and ScoreDelta.
 */
package net.alvilia.driveclub.mobile_core;

public enum ScoreType {
    TIME,
    POINTS;
}
