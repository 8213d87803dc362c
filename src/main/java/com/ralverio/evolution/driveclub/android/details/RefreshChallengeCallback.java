/*
 * Declares one callback through which an implementer is asked to refresh a challenge.
 */
package com.ralverio.evolution.driveclub.android.details;

public interface RefreshChallengeCallback {

	public void refreshChallenge();
}
