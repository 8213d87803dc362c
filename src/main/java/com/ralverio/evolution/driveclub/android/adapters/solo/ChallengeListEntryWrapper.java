/*
 * Bundles a list of strings with two int positions, one in the list and one on the view, and hands
 * each back unchanged through a getter.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

import java.util.List;

public class ChallengeListEntryWrapper {

	private List<String> mChallengeModel;
	private int mCurrentListPosition;
	private int mPositionOnView;

	public ChallengeListEntryWrapper(List<String> challengeModel,
			int currentListPosition, int positionOnView) {
		// The list reference is stored as given, so later changes the caller makes to that list
		// show up through getChallengeModelEntries.
		mChallengeModel = challengeModel;
		mCurrentListPosition = currentListPosition;
		mPositionOnView = positionOnView;

	}

	public List<String> getChallengeModelEntries() {
		return mChallengeModel;
	}

	public int getCurrentPosition() {
		return mCurrentListPosition;
	}

	public int getPositionOnView() {
		return mPositionOnView;
	}

}
