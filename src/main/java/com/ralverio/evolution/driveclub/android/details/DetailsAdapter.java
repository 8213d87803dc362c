/*
 * Turns a mixed array of header markers and rows into a sectioned list for a challenge details
 * screen, with sticky headers. The constructor and setObjectList strip the headers out. They
 * record where each section starts and which header object starts it, so getView only ever sees
 * track-information rows and leaderboard rows. getHeaderView maps a row position to its section's
 * header object and shows one of two things: the full race summary card, built from a RaceDataSet
 * snapshot of the challenge model held by Core, or a thin divider. setObjectList marks that
 * snapshot stale, so the next race header binding reloads it; expiry text sizing shares state
 * through TextSizeCache and the last expiry string.
 */
package com.ralverio.evolution.driveclub.android.details;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.DCChallengeDetailsActivity;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.evolution.driveclub.android.adapters.solo.ChallengeAdapter;
import com.ralverio.evolution.driveclub.android.adapters.solo.DCViewHolder;
import com.ralverio.evolution.driveclub.android.adapters.solo.WrittenTimeParser;
import com.ralverio.evolution.driveclub.android.cache.TextSizeCache;
import com.ralverio.evolution.driveclub.android.helper.AutoResizeTextView;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCAdapterChallengeDetailsAdjuster;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.alvilia.driveclub.mobile_core.ChallengeModel;
import net.alvilia.driveclub.mobile_core.ChallengeUserStatus;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.GameMode;
import net.alvilia.driveclub.mobile_core.ScoreType;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The same section table (mSectionIndices plus mSectionObjectMap) serves both SectionIndexer and
 * the sticky header interface, so getHeaderView relies on getSectionForPosition and
 * getPositionForSection to pick its header object.
 */
public class DetailsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}

	private AutoResizeTextView expirationDurationTextview;
	private DCChallengeDetailsActivity mContext;
	private LayoutInflater inflater;
	/**
	 * After getSectionIndices runs this holds only rows, never headers; getView treats every entry
	 * that is not a RaceDataRow as a UserDataRow.
	 */
	private Object[] mObjectList;
	/**
	 * Maps the row position where a section starts to the header object removed there; it is
	 * cleared and refilled on every getSectionIndices call, so it always matches the current
	 * mObjectList.
	 */
	private Map<Integer, Object> mSectionObjectMap = new HashMap<Integer, Object>();
	/**
	 * Ascending start positions of sections within the stripped mObjectList, one entry per removed
	 * header; getSectionForPosition's linear scan depends on this order.
	 */
	private int[] mSectionIndices;
	/**
	 * Boxed copies of mSectionIndices, returned as the section labels by getSections.
	 */
	private Object[] mSectionObjects;
	private Typeface mFutura, mStratum;
	private static final String TAG = "DetailsAdapter";
	private Core mCore;
	private String mChallengeId;

	private ImageLoader<ImageView> mTIImageLoader, mPAImageLoader,
			mTLImageLoader, mCAImageLoader;
	private int mScreenHeight;
	private int mScreenWidth;
	private DCAdapterChallengeDetailsAdjuster mAdjuster;
	private WrittenTimeParser mWrittenTimeParser;
	/**
	 * Set by setObjectList and cleared by setViewHolderData once it has reloaded the race
	 * snapshot; the constructor leaves it false.
	 */
	private boolean mNotifyDataSetChanged;
	private RefreshChallengeCallback mRefreshChallengeCallback;
	private DecimalFormat mDecimalFormat;
	private TextSizeCache mTextSizeCache;
	/**
	 * False until the first race header binding finishes, then true; it selects the resize flag
	 * used for the expiry text in setRaceDataHeader.
	 */
	private boolean mResize;
	/**
	 * Counts race header bindings; any count of one or more switches mResize on.
	 */
	private int mNoOfRaceHeaderRefresh;
	/**
	 * Expiry text last written by setRaceDataHeader; setTextSize compares new text against it to
	 * keep resizing off when the text has not changed.
	 */
	private String mExpiryTextValue;
	private DCChallengeDetailsActivity mActivity;
	private boolean mFirstTime;
	/**
	 * Must be filled by loadCurrentRaceDataSet before the first race header is bound, because
	 * setRaceDataHeader reads its fields without a null check on the snapshot itself.
	 */
	private RaceDataSet mCurrentRaceDataSet;
	/**
	 * Creator id that, like a null creator, makes the race card show this fixed name and a bundled
	 * avatar instead of loading a player avatar.
	 */
	private static final String EVOLUTION_STUDIO_STRING = "Evolution Studios";
	private View raceHeaderView;

	/**
	 * Snapshot of the challenge model values shown in the race header, so later header bindings
	 * reuse it instead of querying Core again. Boxed fields stay null when the model returns null,
	 * and setRaceDataHeader then skips that part of the card.
	 */
	private class RaceDataSet {
		public GameMode mode;
		public String modeName;
		public Integer expireDuration;
		public ChallengeUserStatus userStatus;
		public Integer track;
		public Integer players;
		public String vehicleName;
		public String creatorOnlineId;
		public String typeMode;
	}

	/**
	 * Order matters here: mObjectList must be assigned before getSectionIndices, which replaces it
	 * with the stripped array, and getSectionObjects reads the indices just computed. The context
	 * and the activity are both DCChallengeDetailsActivity references.
	 */
	public DetailsAdapter(DCChallengeDetailsActivity context, Core core,
			Object[] objectList, Typeface futura, Typeface stratum,
			String challengeId, ImageLoader<ImageView> tIImageLoader,
			ImageLoader<ImageView> pAImageLoader,
			ImageLoader<ImageView> tLImageLoader,
			ImageLoader<ImageView> cAImageLoader, int screenWidth,
			int screenHeight,
			RefreshChallengeCallback refreshChallengeCallback,
			DecimalFormat decimalFormat, TextSizeCache textSizeCache,
			DCChallengeDetailsActivity activity) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mObjectList = objectList;
		mSectionIndices = getSectionIndices();
		mSectionObjects = getSectionObjects();
		this.mFutura = futura;
		this.mStratum = stratum;
		this.mCore = core;
		this.mChallengeId = challengeId;
		this.mTIImageLoader = tIImageLoader;
		this.mPAImageLoader = pAImageLoader;
		this.mTLImageLoader = tLImageLoader;
		this.mCAImageLoader = cAImageLoader;
		this.mScreenHeight = screenHeight;
		this.mScreenWidth = screenWidth;
		// The adjuster sizes every inflated row and divider from the screen dimensions captured
		// here.
		mAdjuster = new DCAdapterChallengeDetailsAdjuster(mScreenWidth,
				mScreenHeight);
		// Formats expiry durations and TIME scores for both the header card and the user rows.
		mWrittenTimeParser = new WrittenTimeParser(mContext);
		mNotifyDataSetChanged = false;
		this.mRefreshChallengeCallback = refreshChallengeCallback;
		this.mDecimalFormat = decimalFormat;
		this.mTextSizeCache = textSizeCache;
		this.mResize = false;
		this.mNoOfRaceHeaderRefresh = 0;
		this.mExpiryTextValue = null;
		this.mActivity = activity;
		// mNotifyDataSetChanged starts false, so the first header binding uses whatever snapshot
		// loadCurrentRaceDataSet has already stored.
		this.mFirstTime = true;
		raceHeaderView = null;

	}

	/**
	 * Rebuilds the section tables for the new array and marks the race snapshot stale. It does not
	 * call notifyDataSetChanged, so the list redraws only when the caller notifies it.
	 */
	public void setObjectList(Object[] objectList) {
		mObjectList = objectList;
		mSectionIndices = getSectionIndices();
		mSectionObjects = getSectionObjects();
		mNotifyDataSetChanged = true;
	}

	@Override
	public int getCount() {
		// Counts rows only; headers were removed, and the sticky header machinery draws them
		// separately through getHeaderView.
		return mObjectList.length;
	}

	@Override
	public Object getItem(int position) {
		return mObjectList[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setObjectList changes the rows.
		return position;
	}

	/**
	 * Returns the row positions at which the RaceDataHeader and UserDataHeader sections start,
	 * and as a side effect removes the headers from mObjectList. For example, [RaceHeader, Row,
	 * Row, UserHeader, UserRow] gives [0, 2] and leaves the three rows.
	 */
	private int[] getSectionIndices() {
		// Clearing the map first keeps entries from an earlier array from surviving a
		// setObjectList call.
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		mSectionObjectMap.clear();
		int i;
		for (i = 0; i < mObjectList.length; i++) {
			Object item = mObjectList[i];
			if (item instanceof DCChallengeDetailsActivity.RaceDataHeader
					|| item instanceof DCChallengeDetailsActivity.UserDataHeader) {
				// Subtracting the headers already seen turns the header's index in the mixed array
				// into the index its first row will have once headers are gone. Two consecutive
				// headers therefore get the same start: [RaceHeader, UserHeader, Row] gives [0,
				// 0].
				sectionIndices.add(i - sectionIndices.size());
			}
		}
		// Sized as total minus headers, so the second loop fills every slot exactly once.
		Object[] newObjectList = new Object[mObjectList.length
				- sectionIndices.size()];
		int counter = 0;
		// For the consecutive-header case the later header overwrites the earlier one under the
		// same key, so only the last of a run is ever shown.
		for (i = 0; i < mObjectList.length; i++) {
			Object item = mObjectList[i];
			if (!(item instanceof DCChallengeDetailsActivity.RaceDataHeader)
					&& !(item instanceof DCChallengeDetailsActivity.UserDataHeader)) {
				newObjectList[counter] = item;
				counter++;
			} else {
				// Keyed by the position of its section's first row among the remaining rows.
				mSectionObjectMap.put(counter, item);
			}
		}
		// Only the field's reference changes; the caller's array is left as it was.
		mObjectList = newObjectList;
		int[] sections = new int[sectionIndices.size()];
		for (i = 0; i < sectionIndices.size(); i++)
			sections[i] = sectionIndices.get(i);
		return sections;
	}

	/**
	 * Each section is labelled by its start position, e.g. indices [0, 2] become the objects {0,
	 * 2}.
	 */
	private Object[] getSectionObjects() {
		Object[] sectionObjects = new Object[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			sectionObjects[i] = mSectionIndices[i];
		}
		return sectionObjects;
	}

	/**
	 * Each call inflates and binds a fresh view for the row type at position, sizes it through the
	 * adjuster, and stores its holder as the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Object obj = mObjectList[position];

		if (view == null) {
			HolderRaceDataRow raceDataRowHolder = null;
			HolderUserDataRow userDataRowHolder = null;

			if (obj instanceof DCChallengeDetailsActivity.RaceDataRow) {
				DCChallengeDetailsActivity.RaceDataRow row = (DCChallengeDetailsActivity.RaceDataRow) obj;
				view = inflater.inflate(R.layout.dc_details_track_information,
						parent, false);
				raceDataRowHolder = new HolderRaceDataRow();

				raceDataRowHolder.trackDetailsInformationLayout = (LinearLayout) view
						.findViewById(R.id.trackDetailsInformationLayout);
				raceDataRowHolder.trackDetailsType = (TextView) view
						.findViewById(R.id.trackDetailsType);
				raceDataRowHolder.trackDetailsType.setTypeface(mFutura);
				raceDataRowHolder.trackDetailsContent = (TextView) view
						.findViewById(R.id.trackDetailsContent);
				raceDataRowHolder.trackDetailsContent.setTypeface(mFutura);
				raceDataRowHolder.trackDetailsImage = (ImageView) view
						.findViewById(R.id.track_details_image);

				// Sizing is applied before binding so the text and images are set on views that
				// already have their final dimensions.
				mAdjuster.setTrackDetailsDimensions(raceDataRowHolder);

				setTrackDetailsInformation(row, raceDataRowHolder);
				view.setTag(raceDataRowHolder);
			} else {
				// Any object that is not a RaceDataRow is cast here, so a row of another type
				// would throw ClassCastException.
				DCChallengeDetailsActivity.UserDataRow row = (DCChallengeDetailsActivity.UserDataRow) obj;

				view = inflater.inflate(R.layout.dc_details_user_data, parent,
						false);
				userDataRowHolder = new HolderUserDataRow();
				userDataRowHolder.userDetailsDataLayout = (LinearLayout) view
						.findViewById(R.id.userDetailsDataLayout);
				userDataRowHolder.rank = (TextView) view
						.findViewById(R.id.detailsRank);
				userDataRowHolder.rank.setTypeface(mFutura);
				userDataRowHolder.avatar = (ImageView) view
						.findViewById(R.id.detailsAvatar);
				userDataRowHolder.onlineId = (TextView) view
						.findViewById(R.id.detailsOnlineId);
				userDataRowHolder.onlineId.setTypeface(mFutura);
				userDataRowHolder.detailsTime = (TextView) view
						.findViewById(R.id.detailsTime);
				userDataRowHolder.detailsTime.setTypeface(mFutura);

				mAdjuster.setUserDetailsDimensions(userDataRowHolder);

				setUserDetailsInformation(row, userDataRowHolder);
				view.setTag(userDataRowHolder);
			}
		}
		return view;
	}

	/**
	 * Handed to the adjuster, which sizes these views; the fields are public for that reason.
	 */
	public class HolderRaceDataRow {
		public LinearLayout trackDetailsInformationLayout;
		public TextView trackDetailsType;
		public TextView trackDetailsContent;
		public ImageView trackDetailsImage;
	}

	public class HolderUserDataRow {
		public LinearLayout userDetailsDataLayout;
		public TextView rank;
		public ImageView avatar;
		public TextView onlineId;
		public TextView detailsTime;
	}

	/**
	 * With a label present, either the text value or, when mAttribute is null, the image
	 * row.mImageId is shown; visibility keeps the two mutually exclusive. With a null label
	 * nothing is changed and the layout defaults remain.
	 */
	private void setTrackDetailsInformation(
			DCChallengeDetailsActivity.RaceDataRow row,
			HolderRaceDataRow viewHolder) {
		if (null != row.mAttributeType) {
			viewHolder.trackDetailsType.setText(row.mAttributeType);

			if (null != row.mAttribute) {
				viewHolder.trackDetailsContent.setText(row.mAttribute);
				viewHolder.trackDetailsContent.setVisibility(View.VISIBLE);
				viewHolder.trackDetailsImage.setVisibility(View.GONE);
			} else {
				viewHolder.trackDetailsContent.setVisibility(View.GONE);
				viewHolder.trackDetailsImage.setVisibility(View.VISIBLE);
				viewHolder.trackDetailsImage.setImageResource(row.mImageId);
			}
		}
	}

	/**
	 * The three text fields are cleared first; everything else is filled only when all seven row
	 * fields are non-null. Otherwise the row stays blank, keeps its layout colours and requests no
	 * avatar.
	 */
	private void setUserDetailsInformation(
			DCChallengeDetailsActivity.UserDataRow row,
			HolderUserDataRow viewHolder) {
		// Clear views of current data

		viewHolder.rank.setText("");
		viewHolder.onlineId.setText("");
		viewHolder.detailsTime.setText("");

		// Set details if all up to date data is loaded
		if (null != row.mSessionOnlineId && null != row.mIsClubAvatar
				&& null != row.mOnlineId && null != row.mScoreType
				&& null != row.mScore && null != row.mAvatarId
				&& null != row.mRank) {
			// The row whose online id matches the session user, ignoring case, is drawn in the
			// green own-rank colours; every other row uses the grey and others colours.
			if (row.mSessionOnlineId.compareToIgnoreCase(row.mOnlineId) == 0) {
				viewHolder.rank.setBackgroundColor(mContext.getResources()
						.getColor(
								R.color.drive_club_details_rank_background_green));
				viewHolder.rank.setTextColor(mContext.getResources().getColor(
						R.color.drive_club_details_rank_own_rank));
				viewHolder.onlineId.setTextColor(mContext.getResources()
						.getColor(
								R.color.drive_club_details_rank_background_green));
				viewHolder.detailsTime.setTextColor(mContext.getResources()
						.getColor(
								R.color.drive_club_details_rank_background_green));
			} else {
				viewHolder.rank
						.setBackgroundColor(mContext
								.getResources()
								.getColor(
										R.color.drive_club_details_rank_background_grey));
				viewHolder.rank.setTextColor(mContext.getResources().getColor(
						R.color.drive_club_details_rank_others_rank));
				viewHolder.onlineId.setTextColor(mContext.getResources()
						.getColor(R.color.drive_club_details_others_details));
				viewHolder.detailsTime.setTextColor(mContext.getResources()
						.getColor(R.color.drive_club_details_others_details));

			}

			// The tag is cleared before the loader is handed this view together with the challenge
			// id.
			viewHolder.avatar.setTag(null);
			// Club avatars and player avatars come from separate loaders, chosen by mIsClubAvatar.
			if (false == row.mIsClubAvatar) {
				mPAImageLoader.displayImage(row.mAvatarId, viewHolder.avatar,
						mChallengeId, false, false);
			} else {
				mCAImageLoader.displayImage(row.mAvatarId, viewHolder.avatar,
						mChallengeId, false, false);
			}
			if (null != row.mRank) {
				viewHolder.rank.setText(row.mRank.toString());
			}
			viewHolder.onlineId.setText(row.mOnlineId);
			if (null != row.mScore) {
				// TIME scores go through parseTimeMS after intValue, so any fractional part is
				// dropped; every other score type uses the shared DecimalFormat.
				if (row.mScoreType == ScoreType.TIME) {
					viewHolder.detailsTime
							.setText(mWrittenTimeParser.parseTimeMS(
									row.mScore.intValue(), false));
				} else {
					viewHolder.detailsTime.setText(mDecimalFormat
							.format(row.mScore));
				}
			}
		}
	}

	/**
	 * The header content is looked up in mSectionObjectMap by the start of the position's section.
	 * A RaceDataHeader gets the full race header; any other value, including no entry, gets a
	 * track divider.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The holder is built lazily and only for the race card; divider views need no holder.
		DCViewHolder viewHolder = null;
		View view = null;

		view = convertView;
		// Position maps to a section, then to that section's start, then to the header object. For
		// a position before the first start, getSectionForPosition gives -1, which
		// getPositionForSection clamps to 0.
		Object obj = mSectionObjectMap.get(getPositionForSection(getSectionForPosition(position)));
		if (view == null) {
			viewHolder = new DCViewHolder();
			if (obj instanceof DCChallengeDetailsActivity.RaceDataHeader) {

				if (view == null) {
					// Inflates the race card with its DCViewHolder already stored in the tag,
					// which is read back on the next line.
					view = getViewHolder(parent);
					viewHolder = (DCViewHolder) view.getTag();
					setViewHolderData(viewHolder);
				}
			} else {
				// Divider branch: inflated and sized by the adjuster, with no data bound.
				view = inflater.inflate(R.layout.dc_details_track_divider,
						parent, false);
				LinearLayout trackDivider = (LinearLayout) view
						.findViewById(R.id.details_track_divider);
				mAdjuster.setTrackDividerDimensions(trackDivider);
			}
		} else {
			// On reuse, the existing card is rebound only if its tag really is a DCViewHolder. A
			// recycled divider has no such tag, so a new card is inflated instead.
			if (obj instanceof DCChallengeDetailsActivity.RaceDataHeader) {
				Object holder = convertView.getTag();
				if (null != holder && holder instanceof DCViewHolder) {
					viewHolder = (DCViewHolder) holder;
					setViewHolderData(viewHolder);
				} else {
					view = getViewHolder(parent);
					viewHolder = (DCViewHolder) view.getTag();
					setViewHolderData(viewHolder);
				}
			} else {
				// The divider is inflated anew here too, rather than taken from convertView.
				view = inflater.inflate(R.layout.dc_details_track_divider,
						parent, false);
				LinearLayout trackDivider = (LinearLayout) view
						.findViewById(R.id.details_track_divider);
				mAdjuster.setTrackDividerDimensions(trackDivider);
			}
		}
		return view;
	}

	/**
	 * Reloads the snapshot only when setObjectList has marked it stale, then binds the card,
	 * resets the highlight colours and registers the card's layout for touch handling with the
	 * activity. After the first call the counter is at least 1, so every later binding sizes the
	 * expiry text with resizing enabled.
	 */
	public void setViewHolderData(DCViewHolder viewHolder) {
		if (mNotifyDataSetChanged) {
			loadCurrentRaceDataSet();
			setRaceDataHeader(viewHolder, mCurrentRaceDataSet);
			mNotifyDataSetChanged = false;
		} else
			setRaceDataHeader(viewHolder, mCurrentRaceDataSet);

		resetHighlightedItem(viewHolder);
		mContext.setonTouchListener(viewHolder.mOverallRelativeLayout);
		mNoOfRaceHeaderRefresh = mNoOfRaceHeaderRefresh + 1;
		if (mNoOfRaceHeaderRefresh >= 1)
			mResize = true;
	}

	/**
	 * Returns the inflated race card view rather than a holder. Every DCViewHolder field is looked
	 * up and fonts are applied; the player, score, accept and delta sections are hidden, leaving
	 * race type, expiry, player count, track, car and creator.
	 */
	public View getViewHolder(ViewGroup parent) {
		DCViewHolder viewHolder = new DCViewHolder();
		View view = inflater.inflate(R.layout.dc_solo_adapter2, parent, false);

		viewHolder.mRaceType = (AutoResizeTextView) view
				.findViewById(R.id.race_type);
		viewHolder.mRaceType.setTypeface(mFutura);
		viewHolder.mOverallAdapterLayout = (RelativeLayout) view
				.findViewById(R.id.overallAdapterLayout);
		viewHolder.mOverallRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.overallRelativeLayout);
		viewHolder.mPlayerLayout = (RelativeLayout) view
				.findViewById(R.id.player_layout);
		// Icon Text Layout
		viewHolder.mNoPlayers = (AutoResizeTextView) view
				.findViewById(R.id.user_icon_text);
		viewHolder.mNoPlayers.setTypeface(mStratum);

		viewHolder.mNoPlayersImage = (ImageView) view
				.findViewById(R.id.user_icon);
		viewHolder.mExpiryText = (AutoResizeTextView) view
				.findViewById(R.id.expiry_icon_text);
		viewHolder.mExpiryText.setTypeface(mFutura);

		viewHolder.mExpiryIcon = (ImageView) view.findViewById(R.id.expiry_icon);
		viewHolder.mRaceModeIcon = (ImageView) view
				.findViewById(R.id.race_type_icon);
		viewHolder.mHeaderLayout = (RelativeLayout) view
				.findViewById(R.id.header_layout);
		viewHolder.mUserIcon = (ImageView) view.findViewById(R.id.user_icon);
		viewHolder.mUserIconTextLayout = (LinearLayout) view
				.findViewById(R.id.user_icon_text_layout);
		viewHolder.mExpiryIconTextLayout = (RelativeLayout) view
				.findViewById(R.id.expiry_icon_text_layout);
		viewHolder.mTrackLogoLayout = (RelativeLayout) view
				.findViewById(R.id.track_logo_layout);
		viewHolder.mCarType = (AutoResizeTextView) view
				.findViewById(R.id.car_type);
		viewHolder.mCarType.setTypeface(mFutura);
		viewHolder.mRaceTypeLayout = (RelativeLayout) view
				.findViewById(R.id.race_type_layout);
		viewHolder.mCarTypeLayout = (RelativeLayout) view
				.findViewById(R.id.car_type_layout);
		viewHolder.mTrackLogo = (ImageView) view.findViewById(R.id.track_logo);
		viewHolder.mOverallRaceLayout = (RelativeLayout) view
				.findViewById(R.id.overall_race_details);
		viewHolder.mBackgroundTrackImage = (ImageView) view
				.findViewById(R.id.background_track_image);
		viewHolder.mLeadingPlayerLayout = (RelativeLayout) view
				.findViewById(R.id.leading_player_layout);
		viewHolder.mLeadingPlayerAvatar = (ImageView) view
				.findViewById(R.id.leading_player_avatar);
		viewHolder.mLeadingPlayerHandleLayout = (RelativeLayout) view
				.findViewById(R.id.leading_player_handle_layout);
		viewHolder.mLeadingPlayerHandle = (AutoResizeTextView) view
				.findViewById(R.id.leading_player_handle);
		viewHolder.mLeadingPlayerHandle.setTypeface(mFutura);
		viewHolder.mTrailingPlayerLayout = (RelativeLayout) view
				.findViewById(R.id.trailing_player_layout);
		viewHolder.mTrailingPlayerAvatar = (ImageView) view
				.findViewById(R.id.trailing_player_avatar);
		viewHolder.mTrailingPlayerHandleLayout = (RelativeLayout) view
				.findViewById(R.id.trailing_player_handle_layout);
		viewHolder.mTrailingPlayerHandle = (AutoResizeTextView) view
				.findViewById(R.id.trailing_player_handle);
		viewHolder.mTrailingPlayerHandle.setTypeface(mFutura);
		viewHolder.mPlayerScoreLayout = (RelativeLayout) view
				.findViewById(R.id.player_scores_layout);
		viewHolder.mAcceptButton = (RelativeLayout) view
				.findViewById(R.id.acceptButton);
		viewHolder.mTrophyImage = (ImageView) view
				.findViewById(R.id.trophyImage);
		viewHolder.mAcceptTextLayout = (RelativeLayout) view
				.findViewById(R.id.acceptTextLayout);
		viewHolder.mAcceptText = (AutoResizeTextView) view
				.findViewById(R.id.acceptText);
		viewHolder.mLeadingPlayerScores = (RelativeLayout) view
				.findViewById(R.id.leading_player_scores);
		viewHolder.mLeadingScoreSmiley = (EmojiconEditText) view
				.findViewById(R.id.leading_score_smiley);
		viewHolder.mLeadingScoreScore = (AutoResizeTextView) view
				.findViewById(R.id.leading_score_score);
		viewHolder.mLeadingScoreScoreLayout = (RelativeLayout) view
				.findViewById(R.id.leading_score_score_layout);
		viewHolder.mLeadingScoreScore.setTypeface(mFutura);
		viewHolder.mTrailingPlayerScores = (RelativeLayout) view
				.findViewById(R.id.trailing_player_scores);
		viewHolder.mTrailingScoreSmiley = (EmojiconEditText) view
				.findViewById(R.id.trailing_score_smiley);
		viewHolder.mTrailingScoreScore = (AutoResizeTextView) view
				.findViewById(R.id.trailing_score_score);
		viewHolder.mTrailingScoreScoreLayout = (RelativeLayout) view
				.findViewById(R.id.trailing_score_score_layout);
		viewHolder.mTrailingScoreScore.setTypeface(mFutura);
		viewHolder.mDeltaAndArrow = (RelativeLayout) view
				.findViewById(R.id.delta_and_arrow);
		viewHolder.mDeltaArrow = (ImageView) view
				.findViewById(R.id.delta_arrow);
		viewHolder.mDeltaScore = (AutoResizeTextView) view
				.findViewById(R.id.delta_score);
		viewHolder.mDeltaScore.setTypeface(mStratum);
		viewHolder.mDeltaScoreLayout = (LinearLayout) view
				.findViewById(R.id.delta_score_layout);
		viewHolder.mUserDetailsLayout = (RelativeLayout) view
				.findViewById(R.id.user_details_layout);
		viewHolder.mPlayerAvatar = (ImageView) view
				.findViewById(R.id.player_avatar);
		viewHolder.mPlayerHandleLayout = (RelativeLayout) view
				.findViewById(R.id.player_handle_layout);
		viewHolder.mPlayerHandle = (AutoResizeTextView) view
				.findViewById(R.id.player_handle);
		viewHolder.mPlayerHandle.setTypeface(mFutura);
		viewHolder.id = mChallengeId;
		viewHolder.mLeadingPlayerLayout.setVisibility(View.GONE);
		viewHolder.mLeadingPlayerScores.setVisibility(View.GONE);
		viewHolder.mTrailingPlayerLayout.setVisibility(View.GONE);
		viewHolder.mTrailingPlayerScores.setVisibility(View.GONE);
		viewHolder.mPlayerScoreLayout.setVisibility(View.GONE);
		viewHolder.mAcceptButton.setVisibility(View.GONE);
		viewHolder.mDeltaAndArrow.setVisibility(View.GONE);
		viewHolder.mPlayerLayout.setVisibility(View.GONE);

		((RelativeLayout.LayoutParams) viewHolder.mTrackLogoLayout.getLayoutParams())
				.addRule(RelativeLayout.ABOVE, R.id.user_details_layout);
		// Sizes every part of the card from the screen dimensions with the shared solo-list sizing
		// routine.
		ChallengeAdapter.setHolderSize(viewHolder, false,
				ChallengeAdapter.CellParts.ALL, mScreenWidth, mScreenHeight,
				true);
		// getHeaderView and its reuse path read the holder back from this tag.
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Restores the card background and tints the expiry, player-count and mode icons, plus the
	 * expiry and player-count texts, to the unselected colour through DrawableCompat.
	 */
	private void resetHighlightedItem(DCViewHolder viewHolder) {
		viewHolder.mOverallAdapterLayout
				.setBackgroundResource(R.color.drive_club_background_image_colour);

		Drawable expiryDrawable = viewHolder.mExpiryIcon.getDrawable();
		expiryDrawable = DrawableCompat.wrap(expiryDrawable);
		DrawableCompat.setTint(
				expiryDrawable,
				mContext.getResources().getColor(
						R.color.drive_club_details_unselected));

		Drawable NoOfPlayersDrawable = viewHolder.mNoPlayersImage
				.getDrawable();
		NoOfPlayersDrawable = DrawableCompat.wrap(NoOfPlayersDrawable);
		DrawableCompat.setTint(NoOfPlayersDrawable, mContext.getResources()
				.getColor(R.color.drive_club_details_unselected));

		Drawable raceModeIcon = viewHolder.mRaceModeIcon.getDrawable();
		raceModeIcon = DrawableCompat.wrap(raceModeIcon);
		DrawableCompat.setTint(raceModeIcon, mContext.getResources().getColor(
				R.color.drive_club_details_unselected));

		viewHolder.mExpiryText.setTextColor(mContext.getResources().getColor(
				R.color.drive_club_details_unselected));

		viewHolder.mNoPlayers.setTextColor(mContext.getResources().getColor(
				R.color.drive_club_details_unselected));
	}

	/**
	 * Reads the challenge model for mChallengeId from the Core session and copies the fields shown
	 * in the header. The model is dereferenced without a check, so it must exist.
	 */
	public void loadCurrentRaceDataSet() {

		mCurrentRaceDataSet = new RaceDataSet();
		ChallengeModel item = mCore.session().challengeModel(mChallengeId);
		mCurrentRaceDataSet.typeMode = item.typeModeDesc();
		mCurrentRaceDataSet.expireDuration = item.expiryDuration();
		expirationDurationTextview = new AutoResizeTextView(mContext);
		mCurrentRaceDataSet.track = item.track();
		mCurrentRaceDataSet.mode = item.mode();
		// modeName is set only when a mode exists; setRaceDataHeader needs both before it picks a
		// mode icon.
		if (null != item.mode()) {
			mCurrentRaceDataSet.modeName = item.mode().name();
		}
		mCurrentRaceDataSet.players = item.players();
		mCurrentRaceDataSet.vehicleName = item.vehicleName();
		mCurrentRaceDataSet.creatorOnlineId = item.creatorOnlineId();
		mCurrentRaceDataSet.userStatus = item.userStatus();

	}

	private void setRaceDataHeader(DCViewHolder viewHolder,
			RaceDataSet raceDataSet) {
		// Set RaceType
		CharSequence raceTypeSeq = viewHolder.mRaceType.getText();
		// The race type is rewritten only when the current text differs from the new key and the
		// key is non-null; updateRaceType turns the key into display text.
		if ((raceTypeSeq == null || !String.valueOf(raceTypeSeq).equals(
				raceDataSet.typeMode))
				&& raceDataSet.typeMode != null) {
			updateRaceType(viewHolder.mRaceType, raceDataSet.typeMode);
		}

		// Set expiry text
		if (null != raceDataSet.expireDuration) {
			// Key under which setTextSize looks up cached sizes for this expiry text.
			String expiryTextType = "1";
			// The two branches differ only in the resize flag passed to the view and to
			// setTextSize; both store the text afterwards.
			if (!mResize) {
				viewHolder.mExpiryText.setResize(false);
				String textValue = mWrittenTimeParser.parseTime(
						raceDataSet.expireDuration, viewHolder.mExpiryIcon,
						raceDataSet.userStatus);
				setTextSize(
						expiryTextType,
						textValue,
						mContext.getResources()
								.getDimension(
										R.dimen.dc_solo_adapter_expiry_icon_text_size),
						viewHolder.mExpiryText, false);
				// Stored after setTextSize, so inside that call mExpiryTextValue still holds the
				// previous binding's text.
				mExpiryTextValue = textValue;
			} else {
				viewHolder.mExpiryText.setResize(true);
				String textValue = mWrittenTimeParser.parseTime(
						raceDataSet.expireDuration, viewHolder.mExpiryIcon,
						raceDataSet.userStatus);
				setTextSize(
						expiryTextType,
						textValue,
						mContext.getResources()
								.getDimension(
										R.dimen.dc_solo_adapter_expiry_icon_text_size),
						viewHolder.mExpiryText, true);
				mExpiryTextValue = textValue;

			}
		}

		// Track and track image
		if (null != raceDataSet.track) {
			viewHolder.mBackgroundTrackImage.setTag(null);
			viewHolder.mTrackLogo.setTag(null);
			mTIImageLoader.displayImage(String.valueOf(raceDataSet.track),
					viewHolder.mBackgroundTrackImage, mChallengeId, false,
					false);
			mTLImageLoader.displayImage(String.valueOf(raceDataSet.track),
					viewHolder.mTrackLogo, mChallengeId, false, false);
		} else {
			mTIImageLoader.displayImage(null, viewHolder.mBackgroundTrackImage,
					null, true, false);
			mTLImageLoader.displayImage(null, viewHolder.mTrackLogo, null,
					true, false);
		}

		// Mode
		if (null != raceDataSet.mode && null != raceDataSet.modeName) {
			setGameMode(raceDataSet.modeName, viewHolder.mRaceModeIcon);
		}

		// NoPlayers
		if (null != raceDataSet.players) {
			// A null player count leaves whatever number the view already shows.
			viewHolder.mNoPlayers.setText(String.valueOf(raceDataSet.players));
		}

		// CarType

		CharSequence vehicleTypeSeq = viewHolder.mCarType.getText();
		if ((vehicleTypeSeq == null || !String.valueOf(vehicleTypeSeq).equals(
				raceDataSet.vehicleName))
				&& raceDataSet.vehicleName != null) {
			// Same rule as the race type: only a changed, non-null vehicle name replaces the text.
			viewHolder.mCarType.setText(raceDataSet.vehicleName);
		}

		// Challenges by the studio show the studio avatar instead of a player avatar
		if (null != raceDataSet.creatorOnlineId
				&& !raceDataSet.creatorOnlineId.equals(EVOLUTION_STUDIO_STRING)) {
			viewHolder.mPlayerHandle.setText(raceDataSet.creatorOnlineId);
			viewHolder.mPlayerHandle.setTag(null);
			mPAImageLoader.displayImage(raceDataSet.creatorOnlineId,
					viewHolder.mPlayerAvatar, mChallengeId, false, false);
		} else {
			// Reached for a null creator id as well as for the fixed name; the avatar is a bundled
			// drawable, so no loader request is made.
			viewHolder.mPlayerHandle.setText(EVOLUTION_STUDIO_STRING);
			viewHolder.mPlayerAvatar.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.evolution_studios_avatar));
		}

		viewHolder.mUserDetailsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up a cached size by text type and text length. A hit applies that size and turns
	 * caching off; a miss applies defaultTextSize and turns caching on. Resizing is on only when
	 * setSize is true and text differs from mExpiryTextValue. For example, a rebind with unchanged
	 * expiry text keeps resize off, while changed text turns it on. Null text changes nothing.
	 */
	public void setTextSize(String textType, String text, float defaultTextSize,
			AutoResizeTextView textView, boolean setSize) {
		if (null != text) {
			TextSizeCache.TextCache textSize = mTextSizeCache.getTextSize(textType,
					text.length());
			CharSequence textviewValue = textView.getText();
			if (null != textSize) {
				if (false == setSize) {
					textView.setResize(false);
				} else {
					if (null != mExpiryTextValue
							&& text.equals(mExpiryTextValue)) {
						textView.setResize(false);
					} else {
						textView.setResize(true);
					}
				}

				// Sizes are given in raw pixels, matching the pixel dimension read with
				// getDimension.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.mTextSize);
				textView.setResizeCache(false);
			} else {
				if (false == setSize) {
					textView.setResize(false);
				} else {
					if (null != mExpiryTextValue
							&& text.equals(mExpiryTextValue)) {
						textView.setResize(false);
					} else {
						textView.setResize(true);
					}
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
				textView.setResizeCache(true);
			}
			// The text is set last, after size and resize flags, so the view lays out the new text
			// with its final settings.
			textView.setText(text);
		}
	}

	/**
	 * Maps ten known type keys to string resources of the same name; an unknown key leaves the
	 * view's text unchanged.
	 */
	public void updateRaceType(TextView raceTypeView, String typeMode) {
		if (null != typeMode) {
			String raceType = typeMode;
			if (raceType.equals("ID_SOLO_TIME_TRIAL_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_SOLO_TIME_TRIAL_CHALLENGE));
			else if (raceType.equals("ID_SOLO_SKILL_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_SOLO_SKILL_CHALLENGE));
			else if (raceType.equals("ID_CLUB_TIME_TRIAL_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_CLUB_TIME_TRIAL_CHALLENGE));
			else if (raceType.equals("ID_CLUB_SKILL_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_CLUB_SKILL_CHALLENGE));
			else if (raceType.equals("ID_SOLO_RACE_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_SOLO_RACE_CHALLENGE));
			else if (raceType.equals("ID_CLUB_RACE_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_CLUB_RACE_CHALLENGE));
			else if (raceType.equals("ID_SOLO_DRIFT_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_SOLO_DRIFT_CHALLENGE));
			else if (raceType.equals("ID_CLUB_DRIFT_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_CLUB_DRIFT_CHALLENGE));
			else if (raceType.equals("ID_SOLO_SPRINT_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_SOLO_SPRINT_CHALLENGE));
			else if (raceType.equals("ID_CLUB_SPRINT_CHALLENGE"))
				raceTypeView.setText(mContext.getResources().getString(
						R.string.ID_CLUB_SPRINT_CHALLENGE));

		}
	}

	/**
	 * Five mode names map to icons and null maps to the placeholder; any other name leaves the
	 * current image.
	 */
	private void setGameMode(String mode, ImageView view) {
		if (mode == null)
			view.setImageResource(R.drawable.placeholder_icon);
		else {
			if (mode.equals("RACE")) {
				view.setImageResource(R.drawable.race_mode_icon);
			} else if (mode.equals("DRIFT")) {
				view.setImageResource(R.drawable.drift_mode_icon);
			} else if (mode.equals("TIME_TRIAL")) {
				view.setImageResource(R.drawable.time_trial_mode_icon);
			} else if (mode.equals("SKILL")) {
				view.setImageResource(R.drawable.skill_mode_icon);
			} else if (mode.equals("SPRINT")) {
				view.setImageResource(R.drawable.sprint_mode_icon);
			}
		}
	}

	/**
	 * mObjectList holds only rows once headers are stripped, so in practice the id is 1 for a
	 * RaceDataRow and 2 for any other row. Consecutive rows of the same kind therefore share one
	 * sticky header.
	 */
	@Override
	public long getHeaderId(int position) {
		long headerId = 0l;
		Object item = mObjectList[position];

		if (item instanceof DCChallengeDetailsActivity.RaceDataHeader) {
			headerId = 1l;
		} else if (item instanceof DCChallengeDetailsActivity.UserDataHeader) {
			headerId = 2l;
		} else if (item instanceof DCChallengeDetailsActivity.RaceDataRow) {
			headerId = 1l;
		} else {
			headerId = 2l;
		}
		return headerId;
	}

	@Override
	public Object[] getSections() {
		// Boxed section start positions, built by getSectionObjects.
		return mSectionObjects;
	}

	/**
	 * Returns the last section whose start is at or before position. For indices [0, 2]: position
	 * 1 stops at index 1 and gives 0; position 3 passes both and gives 1. A position before the
	 * first start, or an empty table, gives -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int sectionIndex = 0; sectionIndex < mSectionIndices.length; sectionIndex++) {
			if (position < mSectionIndices[sectionIndex]) {
				return sectionIndex - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	/**
	 * An empty table gives 0, and out-of-range sections are clamped to the first or last entry.
	 * For example, -1 reads mSectionIndices[0], so every section value yields a valid start
	 * position.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndices.length == 0) {
			return 0;

		} else if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;

		}
		return mSectionIndices[section];
	}

}
