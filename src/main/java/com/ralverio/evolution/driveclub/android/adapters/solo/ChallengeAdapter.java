/*
 * Backs a list of challenge rows, one per challenge id string, with each row filled from the
 * session's challenge model and challenge card model for that id. getView inflates a row or reuses
 * a recycled one, caches its child views in a DCViewHolder, sizes them once through setHolderSize
 * and then fills them through getViewHolder. That fill step chooses what the score area shows from
 * whether the card is acceptable and which scores exist, and it attaches touch listeners that
 * accept the challenge or open the emoji editor. updateChallengeItem handles broadcast messages
 * for one row by rebinding it or reloading one of its images, and falls back to a full
 * notifyDataSetChanged. The context, typefaces, screen size and text size cache are static, so
 * each new adapter replaces them for every instance, and the static reset helpers need an adapter
 * to have been built first.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralverio.evolution.driveclub.android.OnEditTextSetListener;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.evolution.driveclub.android.cache.TextSizeCache;
import com.ralverio.evolution.driveclub.android.fragments.BaseListFragment.MessageType;
import com.ralverio.evolution.driveclub.android.helper.AutoResizeTextView;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCAdapterCellAdjuster;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.alvilia.driveclub.mobile_core.ChallengeCardModel;
import net.alvilia.driveclub.mobile_core.ChallengeModel;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.Score;
import net.alvilia.driveclub.mobile_core.ScoreDelta;
import net.alvilia.driveclub.mobile_core.ScoreType;
import net.alvilia.driveclub.mobile_core.Session;

/**
 * Resources.getColor(int) and Resources.getDrawable(int) without a theme are deprecated, and this
 * class calls both throughout; the annotation silences those warnings for the whole class.
 */
@SuppressWarnings("deprecation")
public class ChallengeAdapter extends ArrayAdapter<String> {

	private final static String TAG = "ChallengeAdapter";
	private static final String DEFAULT_EMOTICON = "😐";
	private final List<String> mValues;
	/**
	 * Static, so the context of the most recently constructed adapter is used by every instance,
	 * including the static resetHighlightedItem.
	 */
	private static Context mContext;
	/**
	 * Used to look up both the challenge model and the challenge card model by a row's challenge
	 * id.
	 */
	private Session mSession;
	private Core mCore;

	/**
	 * The player avatar loader handles ACCOUNT scores, keyed by the player's name. The track
	 * loader mTIImageLoader fills the row background, keyed by the track number.
	 */
	private ImageLoader<ImageView> mPAImageLoader;
	private ImageLoader<ImageView> mTIImageLoader;
	/**
	 * Formats non-time scores and the absolute value of non-time deltas.
	 */
	private DecimalFormat mDecimalFormat;
	private Integer listPosition;
	private Map<String, Boolean> cachedEntries;
	/**
	 * Turns expiry durations and millisecond scores into display text.
	 */
	private WrittenTimeParser mWrittenTimeParser;
	/**
	 * Receives a smiley edit text and its row's challenge id when an emojiable smiley is released.
	 */
	private OnEditTextSetListener mOnEditTextSetListener;

	/**
	 * The track logo loader is keyed by the track number, like the background loader. The club
	 * avatar loader handles CLUB scores, keyed by the club avatar id.
	 */
	private ImageLoader<ImageView> mTLImageLoader;
	private ImageLoader<ImageView> mCAImageLoader;
	private String mSignedInUserOnlineId;

	/**
	 * Static typefaces, set by every constructor and read by the static resetAllItemsNotFound as
	 * well as by getView.
	 */
	private static Typeface mFutura;
	private static Typeface mStratum;

	/**
	 * One rectangle shared by the accept listeners of all rows. It holds the bounds of the most
	 * recently pressed accept button, in the parent's coordinates, so that an ACTION_MOVE can tell
	 * whether the finger has left the button.
	 */
	private Rect rect;
	private DCAdapterCellAdjuster mAdapterCellAdjuster;
	private SessionController mSessionController;
	private Activity mActivity;

	/**
	 * Returned by both areAllItemsEnabled and isEnabled, so every row is enabled or disabled
	 * together.
	 */
	private boolean mEnabled;

	/**
	 * Static screen height, passed to setHolderSize when a row is first inflated.
	 */
	private static int mScreenHeight;

	private static int mScreenWidth;

	/**
	 * Handed to every AutoResizeTextView in each new row.
	 */
	private BroadcastMessageSender mBroadcastMessageSender;

	/**
	 * Static cache of text sizes looked up by text type and text length in setTextSize.
	 */
	private static TextSizeCache mTextSizeCache;

	/**
	 * When false, setTextSize never starts its fade-in, whatever the caller asks.
	 */
	private boolean mAnimate;

	public ChallengeAdapter(Context context, List<String> values,
			Integer listPosition,
			ImageLoader<ImageView> tIImageLoader,
			ImageLoader<ImageView> pAImageLoader,
			ImageLoader<ImageView> tLImageLoader,
			ImageLoader<ImageView> cAImageLoader, 
			Core core, 
			Typeface futura, 
			Typeface stratum,
			OnEditTextSetListener onEditTextSetListener,
			DisplayMetrics displayMetrics,
			SessionController sessionController,
			Activity activity,
			int screenWidth, 
			int screenHeight,
			DecimalFormat decimalFormat,
			TextSizeCache textSizeCache,
			BroadcastMessageSender broadcastMessageSender,
			boolean animate) {
		// The layout resource id is 0 because getView inflates its own layout; the values list
		// supplies getItem and getCount.
		super(context, 0, values);
		// Overwrites the static context for every existing adapter as well.
		mContext = context;
		mValues = values;
		mDecimalFormat = decimalFormat;
		this.listPosition = listPosition;
		mTIImageLoader = tIImageLoader;
		mPAImageLoader = pAImageLoader;
		mTLImageLoader = tLImageLoader;
		mCAImageLoader = cAImageLoader;
		mCore = core;
		mFutura = futura;
		mStratum = stratum;
		mOnEditTextSetListener = onEditTextSetListener;
		// core.session() must be non-null here, because its online id is read at construction.
		mSignedInUserOnlineId = mCore.session().onlineId();
		mSession = mCore.session();
		mScreenHeight = screenHeight;
		mScreenWidth = screenWidth;
		mSessionController = sessionController;
		mActivity = activity;
		mEnabled = true;
		mSession = mCore.session();
		mWrittenTimeParser = new WrittenTimeParser(mContext);
		mTextSizeCache = textSizeCache;
		mBroadcastMessageSender = broadcastMessageSender;
		mAnimate = animate;
	}
	
	/**
	 * Affects only later setTextSize calls; fades that are already running are not stopped.
	 */
	public void setAnimate(boolean animate)
	{
		mAnimate = animate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DCViewHolder holder = null;
		View view = convertView;
		// A recycled row carries its holder as its tag. A null convertView, or one with no tag,
		// leads to a fresh inflation, so the view lookups, typefaces and sizing below run once per
		// inflated row only.
		if(view != null)
		{
			holder = (DCViewHolder) view.getTag();
		}
		
		if(holder == null)
		{
			holder = new DCViewHolder();

			// attachToRoot is false because the ListView adds the row itself.
			view = inflater.inflate(R.layout.dc_solo_adapter2, parent, false);

			holder.mRaceType = (AutoResizeTextView) view.findViewById(R.id.race_type);
			// Every AutoResizeTextView gets the same broadcast sender.
			holder.mRaceType.setBroadcastMessageSender(mBroadcastMessageSender);

			holder.mRaceType.setTypeface(mFutura);

			holder.mOverallAdapterLayout = (RelativeLayout) view.findViewById(R.id.overallAdapterLayout);

			holder.mOverallRelativeLayout = (RelativeLayout) view.findViewById(R.id.overallRelativeLayout);

			// Player layout
			holder.mPlayerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
			holder.mNoPlayers = (AutoResizeTextView) view.findViewById(R.id.user_icon_text);
			holder.mNoPlayers.setBroadcastMessageSender(mBroadcastMessageSender);

			holder.mNoPlayers.setTypeface(mStratum);
			holder.mNoPlayersImage = (ImageView) view.findViewById(R.id.user_icon);

			// Header layout
			holder.mExpiryText = (AutoResizeTextView) view.findViewById(R.id.expiry_icon_text);
			holder.mExpiryText.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mExpiryText.setTypeface(mFutura);
			holder.mExpiryIconView = (RelativeLayout) view.findViewById(R.id.expiry_icon_view);
			holder.mExpiryIcon = (ImageView) view.findViewById(R.id.expiry_icon);
			holder.mRaceModeIcon = (ImageView) view.findViewById(R.id.race_type_icon);

			holder.mHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
			holder.mUserIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.mUserIconTextLayout = (LinearLayout) view.findViewById(R.id.user_icon_text_layout);
			holder.mExpiryIconTextLayout = (RelativeLayout) view.findViewById(R.id.expiry_icon_text_layout);
			holder.mCarType = (AutoResizeTextView) view.findViewById(R.id.car_type);
			holder.mCarType.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mCarType.setTypeface(mFutura);

			// Race information layout
			holder.mRaceTypeLayout = (RelativeLayout) view.findViewById(R.id.race_type_layout);
			holder.mCarTypeLayout = (RelativeLayout) view.findViewById(R.id.car_type_layout);

			holder.mTrackLogo = (ImageView) view.findViewById(R.id.track_logo);

			// Track
			holder.mOverallRaceLayout = (RelativeLayout) view.findViewById(R.id.overall_race_details);
			holder.mBackgroundTrackImage = (ImageView) view.findViewById(R.id.background_track_image);

			// Leading player
			holder.mLeadingPlayerLayout = (RelativeLayout) view.findViewById(R.id.leading_player_layout);
			holder.mLeadingPlayerAvatar = (ImageView) view.findViewById(R.id.leading_player_avatar);
			holder.mLeadingPlayerHandleLayout = (RelativeLayout) view.findViewById(R.id.leading_player_handle_layout);
			holder.mLeadingPlayerHandle = (AutoResizeTextView) view.findViewById(R.id.leading_player_handle);
			holder.mLeadingPlayerHandle.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mLeadingPlayerHandle.setTypeface(mFutura);

			// Trailing player
			holder.mTrailingPlayerLayout = (RelativeLayout) view.findViewById(R.id.trailing_player_layout);
			holder.mTrailingPlayerAvatar = (ImageView) view.findViewById(R.id.trailing_player_avatar);
			holder.mTrailingPlayerHandleLayout = (RelativeLayout) view.findViewById(R.id.trailing_player_handle_layout);
			holder.mTrailingPlayerHandle = (AutoResizeTextView) view.findViewById(R.id.trailing_player_handle);
			holder.mTrailingPlayerHandle.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mTrailingPlayerHandle.setTypeface(mFutura);

			holder.mPlayerScoreLayout = (RelativeLayout) view.findViewById(R.id.player_scores_layout);

			// Accept
			holder.mAcceptButton = (RelativeLayout) view.findViewById(R.id.acceptButton);
			holder.mTrophyImage = (ImageView) view.findViewById(R.id.trophyImage);
			holder.mAcceptTextLayout = (RelativeLayout) view.findViewById(R.id.acceptTextLayout);
			holder.mAcceptText = (AutoResizeTextView) view.findViewById(R.id.acceptText);

			// The localized accept label is upper-cased with the default locale and set once, at
			// inflation.
			String acceptCapitalLetters = mContext.getResources().getString(R.string.ID_ACCEPT);
			acceptCapitalLetters = acceptCapitalLetters.toUpperCase();
			holder.mAcceptText.setText(acceptCapitalLetters);
			holder.mAcceptText.setBroadcastMessageSender(mBroadcastMessageSender);

			// Leading score
			holder.mLeadingPlayerScores = (RelativeLayout) view.findViewById(R.id.leading_player_scores);
			holder.mLeadingScoreSmiley = (EmojiconEditText) view.findViewById(R.id.leading_score_smiley);
			holder.mLeadingScoreScore = (AutoResizeTextView) view.findViewById(R.id.leading_score_score);
			holder.mLeadingScoreScore.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mLeadingScoreScoreLayout = (RelativeLayout) view.findViewById(R.id.leading_score_score_layout);
			holder.mLeadingScoreScore.setTypeface(mFutura);


			// Trailing score
			holder.mTrailingPlayerScores = (RelativeLayout) view.findViewById(R.id.trailing_player_scores);

			holder.mTrailingScoreSmiley = (EmojiconEditText) view.findViewById(R.id.trailing_score_smiley);
			holder.mTrailingScoreScore = (AutoResizeTextView) view.findViewById(R.id.trailing_score_score);
			holder.mTrailingScoreScore.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mTrailingScoreScoreLayout = (RelativeLayout) view.findViewById(R.id.trailing_score_score_layout);
			holder.mTrailingScoreScore.setTypeface(mFutura);


			holder.mDeltaAndArrow = (RelativeLayout) view.findViewById(R.id.delta_and_arrow);
			holder.mDeltaArrow = (ImageView) view.findViewById(R.id.delta_arrow);
			holder.mDeltaScore = (AutoResizeTextView) view.findViewById(R.id.delta_score);
			holder.mDeltaScore.setBroadcastMessageSender(mBroadcastMessageSender);
			holder.mDeltaScore.setTypeface(mStratum);
			holder.mDeltaScoreLayout = (LinearLayout) view.findViewById(R.id.delta_score_layout);

			holder.mUserDetailsLayout = (RelativeLayout) view.findViewById(R.id.user_details_layout);
			holder.mPlayerAvatar = (ImageView) view.findViewById(R.id.player_avatar);
			holder.mPlayerHandleLayout = (RelativeLayout) view.findViewById(R.id.player_handle_layout);

			holder.mAcceptText.setTypeface(mStratum);
			// holder.id is the challenge id. Image loads, acceptChallenge, the emoji listener and
			// updateChallengeItem all use it to tie the row to its challenge.
			holder.id = getItem(position);
			
			// Set display sizes
			setHolderSize(holder, true, CellParts.ALL, mScreenWidth, mScreenHeight, false);
			
		}
		else
		{
			// A recycled row is rebound to the challenge id at the new position. Listeners read
			// holder.id only when they fire, so they act on the challenge the row now shows.
			holder.id = getItem(position);
		}
		

		
		// Guards against positions outside the values list before the id is looked up.
		if(position >= 0 && position < getCount())
		{
			// The model may be null; getViewHolder then only clears the track images and avatars.
			ChallengeModel item = mSession.challengeModel(getItem(position));
			
			holder = getViewHolder(item, holder, position, true);
			
			// The tag lets later getView, updateChallengeItem and resetSelectedItem calls recover
			// this holder.
			view.setTag(holder);
		} 


		return view;
	}

	/**
	 * Builds a new DCAdapterCellAdjuster for the given screen size and always adjusts the overall
	 * layout. It then adjusts the parts chosen by cellParts. ALL runs the track, score and header
	 * passes. HEADER_ONLY adjusts only the expiry text layout. For example, SCORE gives the
	 * overall pass plus the score pass.
	 */
	public static void setHolderSize(DCViewHolder holder, boolean withMargin, CellParts cellParts, int screenWidth, int screenHeight, boolean smallLayout)
	{
		DCAdapterCellAdjuster adapterCellAdjuster = new DCAdapterCellAdjuster(screenWidth, screenHeight, smallLayout);
		
		adapterCellAdjuster.adjustOverallLayout(holder.mOverallRelativeLayout, holder.mOverallRaceLayout, holder.mPlayerLayout, withMargin);
		if(cellParts == CellParts.TRACK || cellParts == CellParts.ALL)
		{
			adapterCellAdjuster.adjustTrackInformation(holder.mTrackLogo, holder.mRaceTypeLayout, holder.mCarTypeLayout,holder.mLeadingPlayerAvatar ,holder.mLeadingPlayerHandleLayout,holder.mTrailingPlayerAvatar,holder.mTrailingPlayerHandleLayout, holder.mLeadingPlayerLayout, holder.mTrailingPlayerLayout, holder.mUserDetailsLayout, holder.mPlayerAvatar, holder.mPlayerHandleLayout );
		}
		if(cellParts == CellParts.SCORE || cellParts == CellParts.ALL)
		{
			adapterCellAdjuster.adjustScoreInformation(holder.mPlayerScoreLayout,holder.mLeadingPlayerScores,holder.mLeadingScoreSmiley,holder.mLeadingScoreScoreLayout,holder.mAcceptButton, holder.mTrophyImage, holder.mAcceptTextLayout, holder.mTrailingPlayerScores,holder.mTrailingScoreSmiley,holder.mTrailingScoreScoreLayout,holder.mDeltaAndArrow,holder.mDeltaArrow, holder.mDeltaScoreLayout);
		}
		if(cellParts == CellParts.HEADER || cellParts == CellParts.ALL)
		{
			adapterCellAdjuster.adjustCellHeader(holder.mHeaderLayout, holder.mUserIcon, holder.mUserIconTextLayout, holder.mExpiryIcon, holder.mExpiryIconTextLayout, holder.mRaceModeIcon);
		}
		// HEADER_ONLY is not part of ALL, so only this exact value reaches the expiry layout pass.
		if (cellParts==CellParts.HEADER_ONLY)
		{
			adapterCellAdjuster.adjustExpiryIconLayout(holder.mExpiryIconTextLayout);
		}
	}
	
	/**
	 * Only stores the flag; the list reads it through areAllItemsEnabled and isEnabled.
	 */
	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return mEnabled;
	}

	/**
	 * The position is ignored, so every row reports the same value.
	 */
	@Override
	public boolean isEnabled(int position) {
		return mEnabled;
	}
	
	/**
	 * Sets text only when text and view are non-null and the text differs from what the view
	 * already shows. Rebinding the same value therefore changes neither the size nor the
	 * animation. A cached size for this text type and length is applied in pixels and turns off
	 * the view's resize caching. On a miss the default size is used and resize caching is turned
	 * on. A null text never clears the view, so callers use setText(null) for that.
	 */
	public void setTextSize(String textType, String text, float defaultTextSize, AutoResizeTextView textView, boolean doAnimation)
	{
		if(text != null && textView != null && !text.equals(String.valueOf(textView.getText()))
				)
		{
			// The lookup key is the text type plus the character count. For example, a player
			// count of "12" asks for the entry stored under length 2.
			TextSizeCache.TextCache textSize = mTextSizeCache.getTextSize(textType, text.length());

			if(textSize != null)
			{
				// Cached sizes and getDimension defaults are both pixel values, hence
				// COMPLEX_UNIT_PX.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.mTextSize);
				textView.setResizeCache(false);
			}
			else
			{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
				textView.setResizeCache(true);	
			}
			textView.setText(text);
			if(doAnimation && mAnimate)
			{
				Animation anim = textView.getAnimation();
				// A new fade starts only when none is running, so a quick rebind does not restart
				// a fade in progress.
				if(anim == null || (anim != null && anim.hasEnded()))
				{
					textView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_imageview));
				}
			}
		}
	}
	/**
	 * Fills a holder from the model and from the card for the id at this position. With reset true
	 * it first runs resetAllItems. For a valid model it sets the header, race details and track
	 * images, then lays out the score area in one of three cases. In the first, the card is
	 * acceptable and there is no leading score. In the second, it is not acceptable and there is
	 * no leading score. In the third, a leading score exists. Trailing scores are then handled for
	 * every case. For a null model or a bad position it clears only the images.
	 */
	private DCViewHolder getViewHolder(ChallengeModel item, final DCViewHolder holder, final int position, boolean reset)
	{
		if(reset)
		{
			resetAllItems(holder, true);
		}

		if(item != null && position >= 0 && position < getCount())
		{
			// The player and score layouts are made visible on every fill, because a previous fill
			// or resetAllItemsNotFound may have hidden them.
			if(holder.mLeadingPlayerLayout.getVisibility() != View.VISIBLE)
			{
				holder.mLeadingPlayerLayout.setVisibility(View.VISIBLE);
			}

			if(holder.mTrailingPlayerLayout.getVisibility() != View.VISIBLE)
			{
				holder.mTrailingPlayerLayout.setVisibility(View.VISIBLE);
			}

			if(holder.mLeadingPlayerScores.getVisibility() != View.VISIBLE)
			{
				holder.mLeadingPlayerScores.setVisibility(View.VISIBLE);
			}

			if(holder.mTrailingPlayerScores.getVisibility() != View.VISIBLE)
			{
				holder.mTrailingPlayerScores.setVisibility(View.VISIBLE);
			}

			// The mode's name string is what setGameMode matches against.
			if(item.mode() != null && item.mode().name() != null)
			{
				setGameMode(item.mode().name(), holder.mRaceModeIcon);
			}

			if(item.players() != null)
			{
				// The player count is shown as text, with the delta score dimension as its default
				// size.
				setTextSize(holder.mNoPlayers.getTextType(), String.valueOf(item.players()), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_delta_score), holder.mNoPlayers, true);
					
			}
			else
			{
				holder.mNoPlayers.setText(null);
			}

			if(item.vehicleName() != null)
			{
				setTextSize(holder.mCarType.getTextType(), item.vehicleName(), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_car_type), holder.mCarType, true);
			}
			else
			{
				holder.mCarType.setText(null);
			}

			// Set all race types
			if(item.typeModeDesc() != null)
			{
				String raceType = item.typeModeDesc();

				if(raceType.equals("ID_SOLO_TIME_TRIAL_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_SOLO_TIME_TRIAL_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_SOLO_SKILL_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_SOLO_SKILL_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_CLUB_TIME_TRIAL_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_CLUB_TIME_TRIAL_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_CLUB_SKILL_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_CLUB_SKILL_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_SOLO_RACE_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_SOLO_RACE_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_CLUB_RACE_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_CLUB_RACE_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_SOLO_DRIFT_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_SOLO_DRIFT_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_CLUB_DRIFT_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_CLUB_DRIFT_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_SOLO_SPRINT_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_SOLO_SPRINT_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
				else if(raceType.equals("ID_CLUB_SPRINT_CHALLENGE"))
				{
					setTextSize(holder.mRaceType.getTextType(), mContext.getResources().getString(R.string.ID_CLUB_SPRINT_CHALLENGE), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_race_type), holder.mRaceType, true);
				}
			}
			else
			{
				holder.mRaceType.setText(null);
			}

			Integer expirationDuration = item.expiryDuration();

			if(expirationDuration != null)
			{
				String exparyNumber = String.valueOf(holder.mExpiryText.getText());
				// The expiry icon view and the user status are passed to the parser along with the
				// duration. The returned text is set without animation (doAnimation is false).
				String expiryTime = mWrittenTimeParser.parseTime(expirationDuration, holder.mExpiryIcon, item.userStatus());
				
				setTextSize(holder.mExpiryText.getTextType(), expiryTime, mContext.getResources().getDimension(R.dimen.dc_solo_adapter_expiry_icon_text_size), holder.mExpiryText, false);
			}
			else
			{
				holder.mExpiryText.setText(null);
			}

			Integer track = item.track();
			if(track != null)
			{
				// The track number, as a string, is the key for both the background and the logo.
				// The row's id is also passed to the loader.
				mTIImageLoader.displayImage(String.valueOf(track), holder.mBackgroundTrackImage, holder.id, false, true);
				mTLImageLoader.displayImage(String.valueOf(track), holder.mTrackLogo, holder.id, false, true);

				// Stored so that TRACK_BACKGROUND and TRACK_ICON messages in updateChallengeItem
				// can find the row showing this track.
				holder.mTrackId = item.track();
			}
			else
			{
				// With no track, both loaders are called with a null key and a null row id, and
				// true as the fourth argument.
				mTIImageLoader.displayImage(null,holder.mBackgroundTrackImage, null, true,true);
				mTLImageLoader.displayImage(null,holder.mTrackLogo, null, true, true);
			}

			// Restores the unpressed trophy tint, text colour and gradient, so a recycled row left
			// in pressed colours starts plain.
			Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());

			DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_details_background));

			holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_background));
			holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_gradient));

			// The card is dereferenced straight away, so the session must return a card for every
			// id in the list.
			final ChallengeCardModel card = mSession.challengeCardModel(getItem(position));
			boolean acceptable = card.acceptable();
			// Recorded so that updateChallengeItem can spot a card that has just stopped being
			// acceptable while this row still shows its button.
			holder.isAcceptable = acceptable;
			// Re-enabled on each fill, because a release on the accept button disables it.
			holder.mAcceptButton.setEnabled(true);

			// The score objects may be null; their Integer values stay null in that case, and the
			// branches below test both.
			Score leadingScore = card.leadingScore();
			Integer leadingScoreScore = null;
			if(leadingScore != null)
			{
				leadingScoreScore = leadingScore.getScore();
			}
			Score trailingScore = card.trailingScore();

			Integer trailingScoreScore = null;
			if(trailingScore != null)
			{
				trailingScoreScore = trailingScore.getScore();
			}

			String onlineId;

			// First case: the challenge can be accepted and nobody has a leading score. The accept
			// button replaces the leading score, the scores and delta are hidden, and the leading
			// player's text and avatar are cleared.
			if(acceptable && leadingScore == null)
			{
				if(holder.mLeadingScoreScore.getVisibility() != View.INVISIBLE)
				{
					holder.mLeadingScoreScore.setVisibility(View.INVISIBLE);
				}

				if(holder.mLeadingScoreSmiley.getVisibility() != View.INVISIBLE)
				{
					holder.mLeadingScoreSmiley.setVisibility(View.INVISIBLE);
				}

				if(holder.mTrailingScoreScore.getVisibility() != View.INVISIBLE)
				{
					holder.mTrailingScoreScore.setVisibility(View.INVISIBLE);
				}

				if(holder.mTrailingScoreSmiley.getVisibility() != View.INVISIBLE)
				{
					holder.mTrailingScoreSmiley.setVisibility(View.INVISIBLE);
				}

				if(holder.mTrailingScoreSmiley.getVisibility() != View.INVISIBLE)
				{
					holder.mTrailingScoreSmiley.setVisibility(View.INVISIBLE);
				}

				if(holder.mAcceptButton.getVisibility() != View.VISIBLE)
				{
					holder.mAcceptButton.setVisibility(View.VISIBLE);
				}

				if(holder.mDeltaAndArrow.getVisibility() != View.INVISIBLE)
				{
					holder.mDeltaAndArrow.setVisibility(View.INVISIBLE);
				}

				holder.mLeadingScoreScore.setText(null);
				holder.mLeadingScoreSmiley.setText(null);
				holder.mLeadingPlayerHandle.setText(null);
				holder.mLeadingPlayerAvatar.setImageDrawable(null);
				holder.mLeadingPlayerAvatar.setTag(null);
				holder.mAcceptText.setTypeface(mStratum);

				// Raises the button above the hidden score views in its parent.
				holder.mAcceptButton.bringToFront();

				// The listener returns true, so it receives the whole gesture. DOWN records the
				// button's bounds and shows the pressed look. MOVE restores the default look once
				// the finger leaves those bounds. UP accepts the challenge and restores the
				// default look.
				holder.mAcceptButton.setOnTouchListener(new View.OnTouchListener(){


					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A release first accepts the challenge and
						// detaches this listener. Then the ACTION_UP block below also runs in the
						// same call and restores the default colours.
						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							holder.mAcceptButton.setEnabled(false);
							holder.mAcceptButton.setOnTouchListener(null);
							mCore.session().acceptChallenge(holder.id);
						}
						if(event.getAction() == MotionEvent.ACTION_MOVE)
						{       

							// The touch coordinates are local to the button, so the button's left
							// and top are added to compare them with the rect, which is in the
							// parent's coordinates. For a button at left 100, top 20 and 200 wide,
							// a local x of 250 gives 350, which is outside 100 to 300, so the
							// default look returns.
							if(!rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY()))
							{
								Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());

								DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_details_background));

								holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_background));
								holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_gradient));		
							}  

						}
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							// The bounds are taken here so that later MOVE events of the same
							// gesture can test them.
							rect = new Rect(v.getLeft(), v.getTop(), 
									v.getRight(), v.getBottom());

							holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_pressed));
							Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());

							DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_tab_text_color));

							holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_tab_text_color));
						}

						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							// The bounds are taken again on release, before the default colours
							// are restored.
							rect = new Rect(v.getLeft(), v.getTop(), 
									v.getRight(), v.getBottom());

							// Set button back to default
							Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());

							DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_details_background));
							holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_background));
							holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_gradient));
						}

						return true;
					}
				});
			}
			// There is no score
			else if(!acceptable && leadingScore == null)
			{
				// Second case: the card cannot be accepted and there is no leading score, so the
				// scores, the accept button and the delta are all hidden and the leading player is
				// cleared.
				if(holder.mLeadingScoreScore.getVisibility() != View.INVISIBLE)
				{
					holder.mLeadingScoreScore.setVisibility(View.INVISIBLE);
				}

				if(holder.mLeadingScoreSmiley.getVisibility() != View.INVISIBLE)
				{
					holder.mLeadingScoreSmiley.setVisibility(View.INVISIBLE);
				}

				if(holder.mTrailingScoreScore.getVisibility() != View.INVISIBLE)
				{
					holder.mTrailingScoreScore.setVisibility(View.INVISIBLE);
				}

				if(holder.mTrailingScoreSmiley.getVisibility() != View.INVISIBLE)
				{
					holder.mTrailingScoreSmiley.setVisibility(View.INVISIBLE);
				}

				if(holder.mAcceptButton.getVisibility() != View.INVISIBLE)
				{
					holder.mAcceptButton.setVisibility(View.INVISIBLE);
				}

				if(holder.mDeltaAndArrow.getVisibility() != View.INVISIBLE)
				{
					holder.mDeltaAndArrow.setVisibility(View.INVISIBLE);
				}

				holder.mLeadingScoreScore.setText(null);
				holder.mLeadingScoreSmiley.setText(null);
				holder.mLeadingPlayerHandle.setText(null);
				holder.mLeadingPlayerAvatar.setImageDrawable(null);
				holder.mLeadingPlayerAvatar.setTag(null);
			}
			else
			{

				// Third case: a leading score exists. If the card is still acceptable, the accept
				// button covers the leading score; otherwise the leading score is shown and the
				// button hidden.
				if(acceptable)
				{
					if(holder.mLeadingScoreScore.getVisibility() != View.INVISIBLE)
					{
						holder.mLeadingScoreScore.setVisibility(View.INVISIBLE);
					}

					if(holder.mLeadingScoreSmiley.getVisibility() != View.INVISIBLE)
					{
						holder.mLeadingScoreSmiley.setVisibility(View.INVISIBLE);
					}

					if(holder.mAcceptButton.getVisibility() != View.VISIBLE)
					{
						holder.mAcceptButton.setVisibility(View.VISIBLE);
					}

					// The same touch handling as in the first case, except that on release
					// acceptChallenge is called before the button is disabled and its listener
					// removed.
					holder.mAcceptButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if(event.getAction() == MotionEvent.ACTION_UP)
							{
								mCore.session().acceptChallenge(holder.id);
								holder.mAcceptButton.setEnabled(false);
								holder.mAcceptButton.setOnTouchListener(null);
								rect = new Rect(v.getLeft(), v.getTop(), 
										v.getRight(), v.getBottom());
								// Set button back to default
								Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());
								DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_details_background));
								holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_background));
								holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_gradient));

							}
							if(event.getAction() == MotionEvent.ACTION_MOVE)
							{
								if(!rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY()))
								{

									// Set button back to default
									Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());
									DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_details_background));
									holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_background));
									holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_gradient));
								}	

							}
							if(event.getAction() == MotionEvent.ACTION_DOWN)
							{
								rect = new Rect(v.getLeft(), v.getTop(), 
										v.getRight(), v.getBottom());

								holder.mAcceptButton.setBackground(mContext.getResources().getDrawable(R.drawable.accept_button_pressed));
								Drawable trophyDrawable = DrawableCompat.wrap(holder.mTrophyImage.getDrawable());
								DrawableCompat.setTint(trophyDrawable,mContext.getResources().getColor(R.color.drive_club_tab_text_color));
								holder.mAcceptText.setTextColor(mContext.getResources().getColor(R.color.drive_club_tab_text_color));
							}
							return true;
						}
					});
				}
				else
				{
					if(holder.mLeadingScoreScore.getVisibility() != View.VISIBLE)
					{
						holder.mLeadingScoreScore.setVisibility(View.VISIBLE);
					}

					if(holder.mLeadingScoreSmiley.getVisibility() != View.VISIBLE)
					{
						holder.mLeadingScoreSmiley.setVisibility(View.VISIBLE);
					}

					if(holder.mAcceptButton.getVisibility() != View.INVISIBLE)
					{
						holder.mAcceptButton.setVisibility(View.INVISIBLE);
					}
				}

				// Handle trailing score
				if(trailingScore == null)
				{
					if(holder.mTrailingScoreScore.getVisibility() != View.INVISIBLE)
					{
						holder.mTrailingScoreScore.setVisibility(View.INVISIBLE);
					}

					if(holder.mTrailingScoreSmiley.getVisibility() != View.INVISIBLE)
					{
						holder.mTrailingScoreSmiley.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					if(holder.mTrailingScoreScore.getVisibility() != View.INVISIBLE)
					{
						holder.mTrailingScoreScore.setVisibility(View.INVISIBLE);
					}

					if(holder.mTrailingScoreSmiley.getVisibility() != View.INVISIBLE)
					{
						holder.mTrailingScoreSmiley.setVisibility(View.INVISIBLE);
					}
				}	

				// Shown by default here; it is hidden again further down when either score or
				// either value is missing.
				if(holder.mDeltaAndArrow.getVisibility() != View.VISIBLE)
				{
					holder.mDeltaAndArrow.setVisibility(View.VISIBLE);
				}

				if(leadingScore != null && leadingScore != null)
				{

					// The leading name is both the handle text and, for ACCOUNT scores, the avatar
					// key.
					onlineId = leadingScore.getName();
					if(onlineId != null&& !onlineId.isEmpty())
					{
						setTextSize(holder.mLeadingPlayerHandle.getTextType(), onlineId, mContext.getResources().getDimension(R.dimen.dc_solo_adapter_player_handle), holder.mLeadingPlayerHandle, true);
										
					}
					else
					{
						holder.mLeadingPlayerHandle.setText(null);
					}

					if(leadingScore.getScoreChallengeType() != null)
					{
						// ACCOUNT loads a player avatar by name, and CLUB loads a club avatar by
						// club avatar id. The key is kept as mLeadingAvatarHandle, so avatar
						// update messages can reload it. Any other value loads nothing.
						switch(leadingScore.getScoreChallengeType())
						{
						case ACCOUNT:
							mPAImageLoader.displayImage(onlineId,holder.mLeadingPlayerAvatar, holder.id,false, true);
							holder.mLeadingAvatarHandle = onlineId;
						  	break;
						case CLUB:
							String clubAvatarId = leadingScore.getClubAvatarId();
							mCAImageLoader.displayImage(clubAvatarId,holder.mLeadingPlayerAvatar, holder.id,false, true);
							holder.mLeadingAvatarHandle = clubAvatarId;
						  	break;
						default:
						}
					}
					else
					{
						holder.mLeadingPlayerAvatar.setImageDrawable(null);
						holder.mLeadingPlayerAvatar.setTag(null);
					}

					String emoji = leadingScore.getEmoji();
					// A null or empty emoji leaves the smiley text as it was.
					if(emoji != null&& !emoji.isEmpty())
					{
						holder.mLeadingScoreSmiley.setText(emoji);
					}

					// The leading score text is written only when the accept button is not
					// covering it.
					if(!acceptable)
					{
						// TIME scores are written by parseTimeMS, with "--:--.---" when the value
						// is null. Other types use the decimal format, with "----" when the value
						// is null.
						if(leadingScore.getType() == ScoreType.TIME)
						{
							if(leadingScoreScore != null)
							{
								setTextSize(holder.mLeadingScoreScore.getTextType(), mWrittenTimeParser.parseTimeMS(leadingScoreScore, false), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mLeadingScoreScore, true);
							}
							else
							{
								setTextSize(holder.mLeadingScoreScore.getTextType(), "--:--.---", mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mLeadingScoreScore, true);
							}

						}
						else
						{
							if(leadingScore.getScore() != null)
							{
								setTextSize(holder.mLeadingScoreScore.getTextType(), mDecimalFormat.format(leadingScoreScore), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mLeadingScoreScore, true);
							}
							else
							{
								setTextSize(holder.mLeadingScoreScore.getTextType(), "----", mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mLeadingScoreScore, true);
							}

						}

					}

					// A delta needs both score objects and both values; otherwise the delta and
					// the trailing player layout are hidden.
					if(trailingScore != null && trailingScoreScore != null && leadingScore!= null && leadingScoreScore!= null)
					{


						final ScoreDelta delta = card.delta();

						int deltaValue = delta.getDelta();

						// The sign shown comes from delta.getPositive(), not from the sign of the
						// value. For example, -1500 with getPositive() false gives "-" plus the
						// formatted 1500. Time deltas pass the signed value to parseTimeMS
						// instead.
						int deltaFinal = deltaValue;
						if(deltaValue < 0)
						{
							deltaFinal = deltaValue * -1;
						}

						ScoreType leadingScoreType = leadingScore.getType();
						if(leadingScoreType != null)
						{
							// getPositive chooses between the negative and the positive arrow
							// drawable. In both branches TIME deltas go through parseTimeMS with
							// the signed value, and other types get an explicit sign before the
							// formatted absolute value.
							if(delta.getPositive() == false)
							{
								if(leadingScoreType == ScoreType.TIME)
								{
									holder.mDeltaArrow.setImageResource(R.drawable.negative_delta_arrow);
							
									setTextSize(holder.mDeltaScore.getTextType(), mWrittenTimeParser.parseTimeMS(deltaValue, true), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_user_icon_text_size), holder.mDeltaScore, true);
									
								}
								else
								{
									holder.mDeltaArrow.setImageResource(R.drawable.negative_delta_arrow);
									
									setTextSize(holder.mDeltaScore.getTextType(), "-" + mDecimalFormat.format(deltaFinal), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_user_icon_text_size), holder.mDeltaScore, true);

								}
							}
							else
							{
								if(leadingScoreType == ScoreType.TIME)
								{
									holder.mDeltaArrow.setImageResource(R.drawable.positive_delta_arrow);
									setTextSize(holder.mDeltaScore.getTextType(), mWrittenTimeParser.parseTimeMS(deltaValue, true), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_user_icon_text_size), holder.mDeltaScore, true);
									
								}
								else
								{
									holder.mDeltaArrow.setImageResource(R.drawable.positive_delta_arrow);
									
									setTextSize(holder.mDeltaScore.getTextType(), "+" + mDecimalFormat.format(deltaFinal), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_user_icon_text_size), holder.mDeltaScore, true);

								}
							}
						}
					}
					else
					{
						// For example, a trailing score whose value is null hides the trailing
						// layout here. The trailing block below makes it visible again and shows
						// the "----" placeholder.
						if(holder.mDeltaAndArrow.getVisibility() != View.INVISIBLE)
						{
							holder.mDeltaAndArrow.setVisibility(View.INVISIBLE);
						}
						
						if(holder.mTrailingPlayerLayout.getVisibility() != View.INVISIBLE)
						{
							holder.mTrailingPlayerLayout.setVisibility(View.INVISIBLE);
						}
					}// trailing/leading score not null

					// An emojiable score gets the gradient background and opens the emoji editor
					// on release. A non-emojiable one gets a transparent background and no
					// listener, so neither is carried over from a recycled row.
					if(leadingScore.getEmojiable() == true)
					{
						// The final local lets the listener reach the same smiley view later.
						final EmojiconEditText leadingEmojiEditText = holder.mLeadingScoreSmiley;
						holder.mLeadingScoreSmiley.setBackground(mContext.getResources().getDrawable(R.drawable.emojiable_gradient));
						holder.mLeadingScoreSmiley.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// The listener returns false, so the edit text still handles the
								// touch itself. The editor gets holder.id as it stands at release.
								if(event.getAction() == MotionEvent.ACTION_UP)
								{
									mOnEditTextSetListener.setEditText(leadingEmojiEditText,holder.id);
								}
								return false;
							}
						});

					}
					else
					{
						holder.mLeadingScoreSmiley.setBackgroundColor(Color.TRANSPARENT);
						holder.mLeadingScoreSmiley.setOnTouchListener(null);
					}

				}// null check
			}


			// Runs after all three cases. In the first case it shows again the trailing views that
			// were hidden there whenever a trailing score exists.
			if(trailingScore != null) 
			{
				if(holder.mTrailingScoreScore.getVisibility() != View.VISIBLE)
				{
					holder.mTrailingScoreScore.setVisibility(View.VISIBLE);
				}

				if(holder.mTrailingScoreSmiley.getVisibility() != View.VISIBLE)
				{
					holder.mTrailingScoreSmiley.setVisibility(View.VISIBLE);
				}

				if(holder.mTrailingPlayerLayout.getVisibility() != View.VISIBLE)
				{
					holder.mTrailingPlayerLayout.setVisibility(View.VISIBLE);
				}

				if(holder.mTrailingPlayerScores.getVisibility() != View.VISIBLE)
				{
					holder.mTrailingPlayerScores.setVisibility(View.VISIBLE);
				}

				// onlineId is reused here for the trailing name, which is also the avatar key for
				// ACCOUNT scores.
				onlineId = trailingScore.getName();
				if(onlineId != null && !onlineId.isEmpty())
				{
					setTextSize(holder.mTrailingPlayerHandle.getTextType(), onlineId, mContext.getResources().getDimension(R.dimen.dc_solo_adapter_player_handle), holder.mTrailingPlayerHandle, true);
									
				}
				else
				{
					holder.mTrailingPlayerHandle.setText(null);
				}

				if(trailingScore.getScoreChallengeType() != null)
				{
					// The same avatar choice as for the leading score. The key is kept as
					// mTrailingAvatarHandle for avatar update messages.
					switch(trailingScore.getScoreChallengeType())
					{
					case ACCOUNT:
						mPAImageLoader.displayImage(onlineId,holder.mTrailingPlayerAvatar, holder.id, false, true);
						holder.mTrailingAvatarHandle = onlineId;
					  	break;
					case CLUB:
						mCAImageLoader.displayImage(trailingScore.getClubAvatarId(),holder.mTrailingPlayerAvatar, holder.id, false, true);
						holder.mTrailingAvatarHandle = trailingScore.getClubAvatarId();
					  	break;
					default:
					}
				}
				else
				{
					holder.mTrailingPlayerAvatar.setImageDrawable(null);
					holder.mTrailingPlayerAvatar.setTag(null);
				}
				String trailingScoreEmoji = trailingScore.getEmoji();
				if(trailingScoreEmoji != null && !trailingScoreEmoji.isEmpty())
				{
					holder.mTrailingScoreSmiley.setText(trailingScoreEmoji);
				}

				// Unlike the leading score, the trailing score text is written whether or not the
				// card is acceptable.
				if(trailingScore.getType() == ScoreType.TIME)
				{
					if(trailingScoreScore != null)
					{
						setTextSize(holder.mTrailingScoreScore.getTextType(), mWrittenTimeParser.parseTimeMS(trailingScoreScore, false), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mTrailingScoreScore, true);
			
					}
					else
					{
						setTextSize(holder.mTrailingScoreScore.getTextType(), "--:--.---", mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mTrailingScoreScore, true);
				
					}

				}
				else
				{
					if(trailingScoreScore != null)
					{
						setTextSize(holder.mTrailingScoreScore.getTextType(), mDecimalFormat.format(trailingScoreScore), mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mTrailingScoreScore, true);
						
					}
					else
					{
						setTextSize(holder.mTrailingScoreScore.getTextType(), "----", mContext.getResources().getDimension(R.dimen.dc_solo_adapter_score_score), holder.mTrailingScoreScore, true);
						
					}
				}

				// An emojiable trailing score gets the gradient and the editor listener. A
				// non-emojiable one gets a transparent background and no listener.
				if(trailingScore.getEmojiable() == true)
				{

					final EmojiconEditText trailingEmojiEditText = holder.mTrailingScoreSmiley;
					holder.mTrailingScoreSmiley.setBackground(mContext.getResources().getDrawable(R.drawable.emojiable_gradient));
					holder.mTrailingScoreSmiley.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP)
							{
								mOnEditTextSetListener.setEditText(trailingEmojiEditText,holder.id);
							}
							return false;
						}
					});
				}
				else
				{
					holder.mTrailingScoreSmiley.setBackgroundColor(Color.TRANSPARENT);
					holder.mTrailingScoreSmiley.setOnTouchListener(null);
				}

			}
			else
			{
				// With no trailing score, only the smiley background, avatar and handle are
				// cleared; visibility stays as the cases above left it.
				holder.mTrailingScoreSmiley.setBackgroundColor(Color.TRANSPARENT);
				holder.mTrailingPlayerAvatar.setImageDrawable(null);
				holder.mTrailingPlayerAvatar.setTag(null);
				holder.mTrailingPlayerHandle.setText(null);
			}//trailingScore null
		}// null checks
		else
		{
			// For a null model or an out-of-range position, the track images and both avatars are
			// cleared, and the rest of the row keeps its earlier content.
			mTIImageLoader.displayImage(null,holder.mBackgroundTrackImage, null, true, true);
			mTLImageLoader.displayImage(null,holder.mTrackLogo, null, true, true);
			holder.mLeadingPlayerAvatar.setImageDrawable(null);
			holder.mLeadingPlayerAvatar.setTag(null);
			holder.mTrailingPlayerAvatar.setImageDrawable(null);
			holder.mTrailingPlayerAvatar.setTag(null);
		}
		
		return holder;
	}
	
	
	
	private void addMockData(DCViewHolder holder)
	{
	}
	
	/**
	 * Blanks a row completely. It hides the players icon, the delta, both player layouts, both
	 * score layouts and the accept button, clears every text and icon image, and forgets the
	 * avatar handles. It is static, but it reads the static mStratum, so an adapter must have been
	 * constructed first.
	 */
	public static void resetAllItemsNotFound(DCViewHolder holder,boolean resetHighlight)
	{
		if(holder.mUserDetailsLayout.getVisibility() != View.INVISIBLE)
		{
			holder.mUserDetailsLayout.setVisibility(View.INVISIBLE);
		}
		holder.mNoPlayersImage.setVisibility(View.INVISIBLE);
		holder.mDeltaAndArrow.setVisibility(View.INVISIBLE);
		holder.mLeadingPlayerLayout.setVisibility(View.INVISIBLE);
		holder.mTrailingPlayerLayout.setVisibility(View.INVISIBLE);
		holder.mLeadingPlayerScores.setVisibility(View.INVISIBLE);
		holder.mTrailingPlayerScores.setVisibility(View.INVISIBLE);
		holder.mRaceModeIcon.setImageDrawable(null);
		holder.mExpiryIcon.setImageDrawable(null);
		holder.mLeadingPlayerHandle.setText(null);
		holder.mTrailingPlayerHandle.setText(null);
		holder.mLeadingScoreScore.setText(null);
		holder.mNoPlayers.setText(null);
		holder.mTrailingScoreScore.setText(null);
		holder.mRaceType.setText(null);
		holder.mExpiryText.setText(null);
		holder.mDeltaScore.setText(null);
		holder.mLeadingScoreSmiley.setText(null);
		holder.mTrailingScoreSmiley.setText(null);
		holder.mAcceptText.setTypeface(mStratum);
		holder.mAcceptButton.setVisibility(View.INVISIBLE);
		holder.mLeadingAvatarHandle = null;
		holder.mTrailingAvatarHandle = null;

		if(resetHighlight)
		{
			resetHighlightedItem(holder);
		}
	}
	
	/**
	 * A light reset used before each full fill. It hides the user details, shows the players and
	 * mode icons, clears the expiry image and forgets the avatar handles. Texts are left as they
	 * were, so setTextSize's equality check still compares against the previous values.
	 */
	public static void resetAllItems(DCViewHolder holder,boolean resetHighlight)
	{
		if(holder.mUserDetailsLayout.getVisibility() != View.INVISIBLE)
		{
			holder.mUserDetailsLayout.setVisibility(View.INVISIBLE);
		}
		holder.mNoPlayersImage.setVisibility(View.VISIBLE);
		holder.mRaceModeIcon.setVisibility(View.VISIBLE);
		// Because the expiry image is cleared just before resetHighlightedItem runs, that call
		// only resets the background here, and its tint branch is skipped.
		holder.mExpiryIcon.setImageDrawable(null);
		holder.mLeadingAvatarHandle = null;
		holder.mTrailingAvatarHandle = null;

		if(resetHighlight)
		{
			resetHighlightedItem(holder);
		}
	}

	/**
	 * Maps a mode name to its icon. A null name shows the placeholder. An unknown name is logged
	 * and leaves the current image in place.
	 */
	private void setGameMode(String mode, ImageView view)
	{
		if(mode == null)
		{
			view.setImageResource(R.drawable.placeholder_icon);
		}
		else if(mode.equals("RACE"))
		{
			view.setImageResource(R.drawable.race_mode_icon);
		}
		else if(mode.equals("DRIFT"))
		{
			view.setImageResource(R.drawable.drift_mode_icon);
		}
		else if(mode.equals("TIME_TRIAL"))
		{
			view.setImageResource(R.drawable.time_trial_mode_icon);
		}
		else if(mode.equals("SKILL"))
		{
			view.setImageResource(R.drawable.skill_mode_icon);
		}
		else if(mode.equals("SPRINT"))
		{
			view.setImageResource(R.drawable.sprint_mode_icon);
		}
		else
		{
			Log.e(TAG, "Unknown mode: " + mode);
		}
	}

	/**
	 * Chooses which adjuster passes setHolderSize runs after the overall pass. ALL covers HEADER,
	 * TRACK and SCORE; HEADER_ONLY covers only the expiry text layout.
	 */
	public enum CellParts
	{
		HEADER,
		TRACK,
		SCORE,
		ALL,
		HEADER_ONLY;
	}



	/**
	 * The view must be a row built by getView, because its tag is cast to DCViewHolder and used
	 * directly.
	 */
	public void resetSelectedItem(View view) {
		resetHighlightedItem((DCViewHolder) view.getTag());
	}

	/**
	 * Puts the background colour back to the unselected colour. Only when the expiry icon has an
	 * image does it also tint the expiry, players and mode icons, and the expiry and player count
	 * texts, with the unselected colour. It reads the static mContext.
	 */
	private static void resetHighlightedItem(DCViewHolder holder)
	{

		holder.mOverallAdapterLayout.setBackgroundResource(R.color.drive_club_background_image_colour);

		Drawable expiryDrawable = holder.mExpiryIcon.getDrawable();
		if(expiryDrawable != null)
		{
			expiryDrawable = DrawableCompat.wrap(holder.mExpiryIcon.getDrawable());
			DrawableCompat.setTint(expiryDrawable,mContext.getResources().getColor(R.color.drive_club_details_unselected));

			Drawable NoOfPlayersDrawable = DrawableCompat.wrap(holder.mNoPlayersImage.getDrawable());
			DrawableCompat.setTint(NoOfPlayersDrawable,mContext.getResources().getColor(R.color.drive_club_details_unselected));

			Drawable raceModeIcon = DrawableCompat.wrap(holder.mRaceModeIcon.getDrawable());
			DrawableCompat.setTint(raceModeIcon,mContext.getResources().getColor(R.color.drive_club_details_unselected));


			holder.mExpiryText.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_unselected));
			holder.mNoPlayers.setTextColor(mContext.getResources().getColor(R.color.drive_club_details_unselected));
		}
	}

	/**
	 * Updates a single row for a broadcast message about id. CHALLENGE_UPDATE rebinds the row.
	 * Avatar and track messages reload only the image whose stored key matches id. Any other
	 * message, a CHALLENGE_UPDATE on a row with no holder, or a null view falls back to
	 * notifyDataSetChanged.
	 */
	public void updateChallengeItem(MessageType messageType, String id, View view, final int position)
	{
		// Both lookups run for every message type. The card is used only on the CHALLENGE_UPDATE
		// path, and only after the holder check succeeds.
		final ChallengeModel item = mSession.challengeModel(id);
		final ChallengeCardModel card = mSession.challengeCardModel(id);

		if(view != null)
		{
			final DCViewHolder viewHolder = ((DCViewHolder)view.getTag());
			// This branch covers a challenge that can no longer be accepted while this row, still
			// bound to the same id, shows a visible accept button it had recorded as acceptable.
			if(messageType == MessageType.CHALLENGE_UPDATE && viewHolder != null && !card.acceptable() && viewHolder.isAcceptable && viewHolder.mAcceptButton.getVisibility() == View.VISIBLE && viewHolder.id.equals(id))
			{
				// Disable the accept button
				viewHolder.mAcceptButton.setEnabled(false);
				viewHolder.mAcceptButton.setOnTouchListener(null);
				// Fades the button from fully opaque to transparent over 300 ms, once.
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(300);
				anim.setRepeatCount(0);
				anim.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{}
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// After the fade, the row is rebound with reset false, so resetAllItems
						// and its highlight reset are skipped. The button itself gets its new
						// state from the fresh card.
						DCViewHolder holder = getViewHolder(item, viewHolder, position, false);
						view.setTag(holder);
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{}						
				});
				viewHolder.mAcceptButton.startAnimation(anim);
			}
			else if(messageType == MessageType.CHALLENGE_UPDATE && viewHolder != null)
			{
				// Any other challenge update rebinds the row with the full reset.
				DCViewHolder holder = getViewHolder(item, viewHolder, position, true);
				view.setTag(holder);
			}
			else if(messageType == MessageType.AVATAR_UPDATE)
			{
				// Either avatar slot is reloaded only if it holds this id as its player avatar
				// key; a match on both reloads both.
				if(id.equals(viewHolder.mTrailingAvatarHandle))
				{
					mPAImageLoader.displayImage(id,viewHolder.mTrailingPlayerAvatar, viewHolder.id, false, true);
				}
				if(id.equals(viewHolder.mLeadingAvatarHandle))
				{
					mPAImageLoader.displayImage(id,viewHolder.mLeadingPlayerAvatar, viewHolder.id, false, true);
				}
			}
			else if(messageType == MessageType.CLUB_AVATAR_UPDATE)
			{
				// The same matching as for player avatars, but through the club avatar loader.
				if(id.equals(viewHolder.mTrailingAvatarHandle))
				{
					mCAImageLoader.displayImage(id, viewHolder.mTrailingPlayerAvatar, viewHolder.id, false, true);
				}
				if(id.equals(viewHolder.mLeadingAvatarHandle))
				{
					mCAImageLoader.displayImage(id, viewHolder.mLeadingPlayerAvatar, viewHolder.id, false, true);
				}				
			}
			else if(messageType == MessageType.TRACK_BACKGROUND)
			{
				// The id is parsed as a track number, so a non-numeric id throws
				// NumberFormatException. The number is compared with the track stored when the row
				// was filled.
				if(Integer.valueOf(id) == viewHolder.mTrackId)
				{
					mTIImageLoader.displayImage(id, viewHolder.mBackgroundTrackImage, viewHolder.id, false, true);	
				}
			}
			else if(messageType == MessageType.TRACK_ICON)
			{
				if(Integer.valueOf(id) == viewHolder.mTrackId)
				{
					mTLImageLoader.displayImage(id, viewHolder.mTrackLogo, viewHolder.id, false, true);
				}
			}
			else
			{
				notifyDataSetChanged();
			}
		}
		else
		{
			notifyDataSetChanged();  
		}
	}
}
