/*
 * Plain holder of public view references for one list row: layouts, images, auto-resizing text
 * views and emoji edit texts, plus the row's track id, two avatar handles, an id string and an
 * acceptable flag. It has no methods; whoever builds a row fills the fields and later reads them
 * back, so any field never assigned stays null, zero or false.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralverio.evolution.driveclub.android.helper.AutoResizeTextView;
import com.rockerhieu.emojicon.EmojiconEditText;

public class DCViewHolder {
	public RelativeLayout mOverallAdapterLayout, mHeaderLayout,
			mOverallRaceLayout, mOverallRelativeLayout, mExpiryIconView,
			mAcceptButton, mExpiryIconTextLayout, mAcceptTextLayout,
			mUserDetailsLayout, mTrackLogoLayout, mCarTypeLayout,
			mRaceTypeLayout, mPlayerHandleLayout, mPlayerLayout,
			mLeadingScoreScoreLayout, mTrailingScoreScoreLayout,
			mLeadingPlayerHandleLayout, mTrailingPlayerHandleLayout,
			mPlayerScoreLayout, mLeadingPlayerScores, mTrailingPlayerScores,
			mLeadingPlayerLayout, mTrailingPlayerLayout, mDeltaAndArrow;

	public ImageView mUserIcon, mExpiryIcon, mRaceModeIcon, mPlayerAvatar,
			mBackgroundTrackImage, mTrackLogo, mNoPlayersImage, mTrophyImage,
			mLeadingPlayerAvatar, mTrailingPlayerAvatar, mDeltaArrow;

	public AutoResizeTextView mNoPlayers, mCarType, mRaceType, mPlayerHandle,
			mLeadingPlayerHandle, mTrailingPlayerHandle, mExpiryText,
			mExpiryTextDummy, mAcceptText, mDeltaScore;

	public EmojiconEditText mLeadingScoreSmiley, mTrailingScoreSmiley;

	public AutoResizeTextView mLeadingScoreScore, mTrailingScoreScore;

	public LinearLayout mUserIconTextLayout, mDeltaScoreLayout;

	/**
	 * Row data carried beside the views; unlike the view fields these hold values rather than
	 * widgets.
	 */
	public int mTrackId;
	public String mLeadingAvatarHandle;
	public String mTrailingAvatarHandle;
	public String id;

	public boolean isAcceptable;

}
