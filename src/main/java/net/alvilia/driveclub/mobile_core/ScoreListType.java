/*
 * One of five score list kinds, from TOP to WEIGHTED.
 */
package net.alvilia.driveclub.mobile_core;

public enum ScoreListType {
    TOP,
    FRIENDS,
    CLUB,
    COMBINED,
    WEIGHTED;
}
