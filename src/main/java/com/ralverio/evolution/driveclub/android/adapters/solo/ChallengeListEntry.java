package com.ralverio.evolution.driveclub.android.adapters.solo;

/**
 * Plain holder for one challenge row; all fields are public and mutable.
 */
public class ChallengeListEntry {

	public int mVehicleNumber;
	public int mTackNumber;
	public int mTimeTaken;

	public ChallengeListEntry(int vehicleNumber, int tackNumber, int timeTaken) {
		mVehicleNumber = vehicleNumber;
		mTackNumber = tackNumber;
		mTimeTaken = timeTaken;
	}

}
