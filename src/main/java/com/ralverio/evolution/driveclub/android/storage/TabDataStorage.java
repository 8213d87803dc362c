package com.ralverio.evolution.driveclub.android.storage;

import com.ralverio.evolution.driveclub.android.adapters.solo.ChallengeListEntryWrapper;

import java.util.EnumMap;
import java.util.Map;

import net.alvilia.driveclub.mobile_core.ChallengeListType;

/**
 * Holds each tab's list data and scroll position while another tab is shown.
 */
public class TabDataStorage {

	/**
	 * The five tabs of the main screen.
	 */
	public enum LevelTabs {
		MY_CHALLENGES, CLUB_CHALLENGES, MY_COMMUNITY, CLUB_COMMUNITY, EVOLUTION;
	}

	private Map<LevelTabs, ChallengeListEntryWrapper> mSavedData = new EnumMap<LevelTabs, ChallengeListEntryWrapper>(LevelTabs.class);

	/** the core's list type shown on the given tab */
	public ChallengeListType getKey(LevelTabs tab) {
		switch (tab) {
		case MY_CHALLENGES:
			return ChallengeListType.MY_SOLO;
		case CLUB_CHALLENGES:
			return ChallengeListType.MY_CLUB;
		case MY_COMMUNITY:
			return ChallengeListType.COMMUNITY_SOLO;
		case CLUB_COMMUNITY:
			return ChallengeListType.COMMUNITY_CLUB;
		default:
			return ChallengeListType.EVOLUTION;
		}
	}

	/** null until the tab has been left once */
	public ChallengeListEntryWrapper getSavedDataForSoloTab(LevelTabs tab) {
		return mSavedData.get(tab);
	}

	public void setSavedDataForSoloTab(LevelTabs tab, ChallengeListEntryWrapper data) {
		mSavedData.put(tab, data);
	}
}
