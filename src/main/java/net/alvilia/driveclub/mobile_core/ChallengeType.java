/*
 * Kind of a challenge, returned by ChallengeModel.type(), with exactly two values: ACCOUNT and
 * CLUB.
 */
package net.alvilia.driveclub.mobile_core;

public enum ChallengeType {
    ACCOUNT,
    CLUB
}
