/*
 * Plain holder of three public int fields, vehicle number, track number and time taken, set by its
 * constructor.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

public class ChallengeListEntry {

	public int mVehicleNumber;
	public int mTrackNumber;
	public int mTimeTaken;

	public ChallengeListEntry(int vehicleNumber, int trackNumber, int timeTaken) {
		mVehicleNumber = vehicleNumber;
		mTrackNumber = trackNumber;
		mTimeTaken = timeTaken;
	}

}
