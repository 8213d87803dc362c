/*
 * Shows one tab's list of challenges by ID, and swaps in an empty-state call-to-action panel when
 * a loaded list has no entries. onCreateView takes the tab settings from the application
 * controller through setListEntryItems, gets the session and its list model, and builds a
 * ChallengeAdapter either fresh or from a saved ChallengeListEntryWrapper. It then registers local
 * broadcast receivers and starts two timer threads that reschedule themselves. The receivers call
 * updateLatestListData, which rebuilds the whole ID list, or updateChallengeListData, which
 * redraws only the matching visible rows. The timers ask the session to refresh the list about
 * every 20 seconds and the visible challenges about every 65 seconds, and onDestroyView and
 * onDestroy stop both again.
 */
package com.ralverio.evolution.driveclub.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.DCApplicationController;
import com.ralverio.evolution.driveclub.android.DCMainActivity;
import com.ralverio.evolution.driveclub.android.DCTabController;
import com.ralverio.evolution.driveclub.android.OnEditTextSetListener;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.evolution.driveclub.android.adapters.solo.ChallengeAdapter;
import com.ralverio.evolution.driveclub.android.adapters.solo.ChallengeListEntryWrapper;
import com.ralverio.evolution.driveclub.android.adapters.solo.DCViewHolder;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCCallToActionAdjuster;

import java.util.ArrayList;
import java.util.List;

import net.alvilia.driveclub.mobile_core.ChallengeListModel;
import net.alvilia.driveclub.mobile_core.ChallengeListModelVersion;
import net.alvilia.driveclub.mobile_core.ChallengeListType;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.ModelLoadingStatus;
import net.alvilia.driveclub.mobile_core.Session;
import net.alvilia.driveclub.mobile_core.Telemetry;

public class BaseListFragment extends Fragment{

	DCCallToActionAdjuster mCallToActionAdjuster;

	/**
	 * Starts true but is overwritten by setListEntryItems during onCreateView. It picks the
	 * adapter branch there: true builds an empty list, false restores the saved entries and scroll
	 * position.
	 */
	boolean mNewFragment =true;

	/**
	 * Holds challenge IDs, not display text; the adapter looks up the other fields from each ID.
	 * updateLatestListData replaces the list object itself, so keep the adapter and this field in
	 * step when changing it.
	 */
	List<String> mListData = new ArrayList<String>();
	ChallengeListEntryWrapper mListEntryWrapper;
	ChallengeAdapter mAdapter;
	ListView mListView;
	ChallengeListModel mChallengeListModel;
	ChallengeListType mTabKey;
	Telemetry mTelemetry;
	RelativeLayout mCallToActionLayout, mListViewParent, mCallToActionMessageLayout, mCallToActionMessageReasonLayout;
	ImageView mCallToActionImage;
	TextView mCallToActionMessage, mCallToActionMessageReason;
	boolean mStart;

	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Set by a pull-to-refresh and cleared by whichever comes first: the next call to
	 * updateChallengeListData or the 5 second timer in the refresh listener.
	 */
	boolean mCurrentlyRefreshing =false;

	BroadcastMessageSender mBroadcastMessageSender;
	String mBroadCastString;

	Typeface mFutura, mStratum;
	OnEditTextSetListener mOnEditTextSetListener;
	DCApplicationController mApplicationController;
	SessionController mSessionController;
	DCMainActivity mActivity;
	Core mCore;

	/**
	 * Delay in milliseconds before each re-request of the visible challenges, so 65000 is 65
	 * seconds.
	 */
	private static int UPDATE_SHOWN_VIEWS_TIME_LENGTH = 65000;

	/**
	 * Delay in milliseconds between list refresh requests, so 20000 is 20 seconds.
	 */
	private static int UPDATE_LIST_TIME_LENGTH = 20000;

	private GestureDetectorCompat mDetector; 

	String TAG = "BaseListFragment";

	/**
	 * Listens for the tab-specific action chosen in setListEntryItems, such as
	 * "challenge_update_my_solo" for MY_SOLO, and rebuilds the full ID list on each message.
	 */
	private BroadcastReceiver mMessageChallengeChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLatestListData();
		}
	};

	private BroadcastReceiver mSetFragmentViewEnabledStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A message without the extra enables the list, because the default is true.
			boolean enable = intent.getBooleanExtra("fragment_view_status", true);
			mListView.setEnabled(enable);
		}
	};

	/**
	 * Updates the one visible row whose holder ID equals the challenge ID in the message, unless a
	 * pull-to-refresh is pending.
	 */
	private BroadcastReceiver mChallengeUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String challengeId = intent.getStringExtra("challenge_id");
			updateChallengeListData(MessageType.CHALLENGE_UPDATE, challengeId);
		}
	};

	private BroadcastReceiver mClubAvatarUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String avatarHandle = intent.getStringExtra("club_avatar_handle");
			updateChallengeListData(MessageType.CLUB_AVATAR_UPDATE, avatarHandle);
		}
	};

	/**
	 * Only redraws the rows, so any state shown for the failed accept is drawn again from the
	 * adapter's data.
	 */
	private BroadcastReceiver mAcceptChallengeFailedUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver mAvatarUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String avatarHandle = intent.getStringExtra("avatar_handle");
			updateChallengeListData(MessageType.AVATAR_UPDATE, avatarHandle);
		}
	};

	private BroadcastReceiver mBackgroundUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A message without the extra becomes the string "0". Only rows whose track ID is 0
			// then match in updateChallengeListData.
			int backgroundId = intent.getIntExtra("track_background", 0);
			updateChallengeListData(MessageType.TRACK_BACKGROUND, String.valueOf(backgroundId));
		}
	};

	private BroadcastReceiver mIconUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int iconId = intent.getIntExtra("track_icon", 0);
			updateChallengeListData(MessageType.TRACK_ICON, String.valueOf(iconId));
		}
	};

	/**
	 * Fills a fresh DisplayMetrics from the activity's default display. Both adapter constructors
	 * in onCreateView use it, so mActivity must already be set.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Full display size in pixels from getRealSize, which includes the system bars, so it is
	 * larger than the fragment's own area.
	 */
	private int mWidth, mHeight;

	/**
	 * Set by the "previous_details_page" broadcast and read once in onResume, which then clears
	 * it.
	 */
	private boolean previousDetailsPage;

	/**
	 * The order matters here: setListEntryItems must run before mCore, mTabKey or mBroadCastString
	 * are used. mSession must be set before the refresh listener, model lookup and adapter
	 * branches run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dc_list_fragment_no_tabs, container, false);
		mActivity = (DCMainActivity) getActivity();
		mListView = (ListView) view.findViewById(R.id.dc_top_level_list);
		mApplicationController = (DCApplicationController) getActivity().getApplication();
		mListView.setSmoothScrollbarEnabled(true);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.drive_club_red, R.color.white, R.color.drive_club_tab_grey);

		mListViewParent = (RelativeLayout) view.findViewById(R.id.listViewParent);
		mCallToActionLayout = (RelativeLayout) view.findViewById(R.id.call_to_action_layout);
		mCallToActionImage = (ImageView) view.findViewById(R.id.call_to_action_image);
		mCallToActionMessageLayout = (RelativeLayout) view.findViewById(R.id.call_to_action_message_layout);
		mCallToActionMessage = (TextView) view.findViewById(R.id.call_to_action_message);
		mCallToActionMessageReasonLayout = (RelativeLayout) view.findViewById(R.id.call_to_action_message_reason_layout);
		mCallToActionMessageReason = (TextView) view.findViewById(R.id.call_to_action_message_reason);

		mCallToActionLayout.setVisibility(View.INVISIBLE);

		mCallToActionMessage.setTypeface(mStratum);
		mCallToActionMessageReason.setTypeface(mFutura);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getRealSize reports the physical display, e.g. 1080x1920 even when bars take part of
		// that area.
		display.getRealSize(size);

		mWidth = size.x;
		mHeight = size.y;

		// Cleared first so that updateLatestListData skips its work until an adjuster exists for
		// this view.
		mCallToActionAdjuster = null;
		previousDetailsPage = false;

		/** check on the existence of the fragment height */
		if(mApplicationController.getFragmentHeight() != 0) {
			mCallToActionAdjuster = new DCCallToActionAdjuster(mWidth, mHeight, mApplicationController.getFragmentHeight());
			mCallToActionAdjuster.adjustCallToAction(mCallToActionLayout, mCallToActionImage, mCallToActionMessageLayout, mCallToActionMessage, mCallToActionMessageReasonLayout, mCallToActionMessageReason);
		}

		DCTabController.FragmentRequiredData fragmentData = mApplicationController.getCurrentFragmentRequiredData();
		// Copies tab, core, typefaces, listener and session controller into fields and picks this
		// tab's broadcast action. Everything after this call depends on those fields.
		setListEntryItems(
				fragmentData.dataWrapper, 
				fragmentData.newFragment, 
				mApplicationController.getCore(), 
				fragmentData.challengeListType, 
				mApplicationController.getMessageBroadcast(), 
				fragmentData.start, 
				fragmentData.futura, 
				fragmentData.stratum, 
				fragmentData.onEditTextSetListener, 
				mApplicationController.getSessionController());

		/** get the session for the given fragment */
		mSession = mCore.session();

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Asks the session for a new list. The answer comes back through the broadcast
				// receivers, not as a return value.
				mSession.refreshChallengeList(mTabKey, true);
				mCurrentlyRefreshing = true;
				//Safety net- stop the refresh indicator if no update arrives in time
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mCurrentlyRefreshing) {
							mCurrentlyRefreshing = false;
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}, 5000);
			}
		});

		mSwipeRefreshLayout.bringToFront();

		mListView.invalidateViews();

		// Needs mTabKey from setListEntryItems, so that the model belongs to this tab's list type.
		mChallengeListModel = mSession.challengeListModel(mTabKey);
		mTelemetry = mSession.telemetry();

		DCApplicationController appController = (DCApplicationController) mActivity.getApplication();

		// Registration needs mBroadCastString, which setListEntryItems has already set for this
		// tab.
		registerReceivers();

		/** get the Image Loaders for the track */
		ImageLoader<ImageView> trackImageLoader = appController.getTrackImageImageLoader();
		/** get the image loader for the PSN Avatar */
		ImageLoader<ImageView> psnAvatarImageLoader = appController.getPsnAvatarImageLoader();
		/** get the image loader for the Club Avatar */
		ImageLoader<ImageView> clubAvatarImageLoader = appController.getClubAvatarImageLoader();
		/** get the image loader for the track logo */
		ImageLoader<ImageView> trackLogoImageLoader = appController.getTrackLogoImageLoader();

		// A fresh fragment starts with an empty mListData and no saved position, and asks the
		// session for data at once.
		if(mNewFragment) {
			mAdapter = new ChallengeAdapter(mActivity.getApplicationContext(), mListData,  null, trackImageLoader, psnAvatarImageLoader, trackLogoImageLoader, clubAvatarImageLoader, mCore, mFutura, mStratum, mOnEditTextSetListener, getDisplayMetrics(), mSessionController, mActivity, mWidth, mHeight, appController.getDecimalFormat(), appController.getTextSizeCache(), appController.getMessageBroadcast(), true);
			mListView.setAdapter(mAdapter);
			mSession.refreshChallengeList(mTabKey, true);
			if(mListData.size() == 0) {
				mSession.refreshChallengeList(mTabKey, true);
			}

		}else{
			// A restored fragment reuses the saved ID list, so rows can show before the session
			// answers. It refreshes again only if that saved list is empty.
			mListData = mListEntryWrapper.getChallengeModelEntries();
			mAdapter = new ChallengeAdapter(mActivity.getApplicationContext(), mListData, mListEntryWrapper.getCurrentPosition(), trackImageLoader, psnAvatarImageLoader, trackLogoImageLoader, clubAvatarImageLoader, mCore, mFutura, mStratum, mOnEditTextSetListener, getDisplayMetrics(), mSessionController, mActivity, mWidth, mHeight, appController.getDecimalFormat(), appController.getTextSizeCache(), appController.getMessageBroadcast(), false);
			mListView.setAdapter(mAdapter);
			// Restores the first visible row and its pixel offset, e.g. position 12 with top -40
			// puts row 12 forty pixels above the list top. Posted, so that the list update below
			// (which clears and refills the adapter before the first layout) does not undo it.
			mListView.post(new Runnable() {
				public void run() {
					mListView.setSelectionFromTop(mListEntryWrapper.getCurrentPosition(), mListEntryWrapper.getPositionOnView());
				}
			});

			if(mListData.size() == 0) {
				mSession.refreshChallengeList(mTabKey, true);
			}
		}

		// While the user drags or flings, the adapter animates, clears the highlight of each
		// visible row and stops responding. Any other state, such as idle, enables it again.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_FLING) {
					mAdapter.setAnimate(true);
					int firstVisibleRow = mListView.getFirstVisiblePosition();
					int lastVisibleRow = mListView.getLastVisiblePosition();
					// Child views are indexed from the first visible row: for visible rows 10 to
					// 14 the loop reads children 0 to 4.
					for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
						View tmpView = mListView.getChildAt(i - firstVisibleRow);
						if(view != null) {
							mAdapter.resetSelectedItem(tmpView);
						}
					}
					mAdapter.setEnabled(false);
				}else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mAdapter.setAnimate(true);
					int firstVisibleRow = mListView.getFirstVisiblePosition();
					int lastVisibleRow = mListView.getLastVisiblePosition();
					for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
						View tmpView = mListView.getChildAt(i - firstVisibleRow);
						if(view != null) {
							mAdapter.resetSelectedItem(tmpView);
						}
					}
					mAdapter.setEnabled(false);
				}else{
					mAdapter.setEnabled(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Built here whatever the stored fragment height, so the guard in updateLatestListData
		// passes from this point on.
		mCallToActionAdjuster = new DCCallToActionAdjuster(mWidth, mHeight, mApplicationController.getFragmentHeight());
		mCallToActionAdjuster.adjustCallToAction(mCallToActionLayout, mCallToActionImage, mCallToActionMessageLayout, mCallToActionMessage, mCallToActionMessageReasonLayout, mCallToActionMessageReason);

		// Fills the list or shows the empty panel from what the model already holds, before any
		// refresh answer arrives.
		updateLatestListData();
		setOnItemClickListener();
		// Both threads reschedule themselves after each cycle. The fields always hold the latest
		// instance, which is the one onDestroyView and onDestroy interrupt.
		mUpdateShownViews = new UpdateShownViews();
		mUpdateList = new UpdateList();
		mUpdateList.start();
		mUpdateShownViews.start();
		// One more list request after the threads start; the next timed request follows about 20
		// seconds later.
		mSession.refreshChallengeList(mTabKey, true);

		return view;
	}

	/**
	 * Attached again after each list rebuild in updateLatestListData. A click highlights the row,
	 * logs the selected ID, opens its details screen and undoes the highlight later.
	 */
	private void setOnItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Guards against a position outside the adapter, such as a click that arrives
				// while the list is being rebuilt.
				if(position >= 0 && position < mAdapter.getCount()) {
					/** if someone clicks the adapter */
					view.setSelected(true);
					// The tag is the DCViewHolder set when the adapter built the row, and it holds
					// the icons and texts to recolour.
					final DCViewHolder holder = (DCViewHolder) view.getTag();
					/** change the colour of the background */
					holder.mOverallAdapterLayout.setBackgroundResource(R.drawable.challenge_pressed_gradient);
					Drawable expiryDrawable = DrawableCompat.wrap(holder.mExpiryIcon.getDrawable());
					DrawableCompat.setTint(expiryDrawable , mActivity.getResources().getColor(R.color.drive_club_details_background));
					Drawable NoOfPlayersDrawable = DrawableCompat.wrap(holder.mNoPlayersImage.getDrawable());
					DrawableCompat.setTint(NoOfPlayersDrawable , mActivity.getResources().getColor(R.color.drive_club_details_background));
					Drawable raceModeIcon = DrawableCompat.wrap(holder.mRaceModeIcon.getDrawable());
					DrawableCompat.setTint(raceModeIcon , mActivity.getResources().getColor(R.color.drive_club_details_background));
					/** change the colour of the remaining text */
					holder.mExpiryText.setTextColor(mActivity.getResources().getColor(R.color.drive_club_details_background));
					holder.mNoPlayers.setTextColor(mActivity.getResources().getColor(R.color.drive_club_details_background));
					/** record the selected challenge in telemetry */
					mTelemetry.selectedChallenge(mAdapter.getItem(position));
					/** initiate details screen for the selected challenge */
					mSessionController.initiateDetailsScreen(mAdapter.getItem(position), mActivity);
					// Turns the title animation off while details are shown. onResume turns it
					// back on only after a "previous_details_page" broadcast.
					mActivity.setTitleAnimation(false);
					/** change the background colour of the selected view and other properties back to normal after a selected period of time */
					Handler handler = new Handler();
					// After 600 ms the row gets its normal background and unselected tints back.
					// getActivity() returning null means the fragment is detached, and then
					// nothing is restored.
					handler.postDelayed(new Runnable() {
						public void run() {
							Activity activity = getActivity();
							/** make sure the fragment is attached */
							if(activity != null) {
								holder.mOverallAdapterLayout.setBackgroundResource(R.color.drive_club_background_image_colour);
								Drawable expiryDrawable = DrawableCompat.wrap(holder.mExpiryIcon.getDrawable());
								DrawableCompat.setTint(expiryDrawable , mActivity.getResources().getColor(R.color.drive_club_details_unselected));
								Drawable NoOfPlayersDrawable = DrawableCompat.wrap(holder.mNoPlayersImage.getDrawable());
								DrawableCompat.setTint(NoOfPlayersDrawable , mActivity.getResources().getColor(R.color.drive_club_details_unselected));
								Drawable raceModeIcon = DrawableCompat.wrap(holder.mRaceModeIcon.getDrawable());
								DrawableCompat.setTint(raceModeIcon , mActivity.getResources().getColor(R.color.drive_club_details_unselected));
								holder.mExpiryText.setTextColor(mActivity.getResources().getColor(R.color.drive_club_details_unselected));
								holder.mNoPlayers.setTextColor(mActivity.getResources().getColor(R.color.drive_club_details_unselected));
							}
						}
					}, 600);
				}
			}
		}
				);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag shows a return from the details screen, so the title animates again and all
		// rows redraw. It is cleared on every resume, so a later resume without the broadcast does
		// neither.
		if(previousDetailsPage){
			mActivity.setTitleAnimation(true);
			mAdapter.notifyDataSetChanged();
		}
		previousDetailsPage = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView registers the receivers and starts both refresh threads again, so a view
		// recreated without the fragment being destroyed must not leave the old ones running.
		unRegisterReceivers();
		// An interrupt during the sleep ends that thread without rescheduling, which stops its
		// chain.
		if(mUpdateShownViews != null) {
			mUpdateShownViews.interrupt();
		}
		if(mUpdateList != null) {
			mUpdateList.interrupt();
		}
	}

	/**
	 * Repeats the cleanup from onDestroyView. LocalBroadcastManager ignores an unregister for a
	 * receiver it no longer holds.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceivers();
		// mListView is a ListView and so an AdapterView, so only its own background callback is
		// cleared and its children stay attached.
		unbindDrawables(mListView);
		if(mUpdateShownViews != null) {
			mUpdateShownViews.interrupt();
		}
		if(mUpdateList != null) {
			mUpdateList.interrupt();
		}
		// Dropped last, because unRegisterReceivers above still needs the activity as the context
		// for LocalBroadcastManager.
		mActivity = null;
	}

	/**
	 * Registers ten receivers, one per action. Only the first one's action changes with the tab,
	 * and the rest are shared names used by every tab.
	 */
	private void registerReceivers() {
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageChallengeChanged, new IntentFilter(mBroadCastString));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mChallengeUpdatedChanged, new IntentFilter("challenge_changed_notification"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mSetFragmentViewEnabledStatus, new IntentFilter("set_fragment_view_status"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mAvatarUpdatedChanged, new IntentFilter("avatar_did_change_notification"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBackgroundUpdatedChanged, new IntentFilter("track_background_did_change_notification"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mIconUpdatedChanged, new IntentFilter("track_icon_did_change_notification"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mClubAvatarUpdatedChanged, new IntentFilter("club_avatar_did_change_notification"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFragmentHeightReceiver, new IntentFilter("fragment_height_message"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPreviousDetailsPage, new IntentFilter("previous_details_page"));
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mAcceptChallengeFailedUpdatedChanged, new IntentFilter("accept_challenge_errored"));
	}

	/**
	 * Must mirror registerReceivers one for one, or a receiver would still call into a destroyed
	 * view.
	 */
	private void unRegisterReceivers() {
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageChallengeChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mChallengeUpdatedChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mSetFragmentViewEnabledStatus);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mAvatarUpdatedChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBackgroundUpdatedChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mIconUpdatedChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mClubAvatarUpdatedChanged);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFragmentHeightReceiver);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPreviousDetailsPage);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mAcceptChallengeFailedUpdatedChanged);
	}

	/** returns the current list data together with the scroll position */
	public ChallengeListEntryWrapper getListData() {
		// Captures the ID list with the first visible row and that row's top offset in pixels. For
		// example, row 7 drawn 25 pixels above the list top gives a wrapper of (list, 7, -25).
		ChallengeListEntryWrapper listDataWrapper = null;
		/** if there is data */
		if(mListData.size() != 0) {
			/** get the top visible item position */
			int savedPosition = mListView.getFirstVisiblePosition();
			/** get the top visible item view */
			View firstView = mListView.getChildAt(0);
			// Stays 0 when no child view exists yet, such as before the first layout.
			int topPosition = 0;
			if(firstView != null)
				topPosition = firstView.getTop();
			/** create a list wrapper */
			listDataWrapper = new ChallengeListEntryWrapper(mListData, savedPosition, topPosition);
		}else{
			/** need to inform the fragment that there isn't any data set yet */
			listDataWrapper = new ChallengeListEntryWrapper(mListData, 0, 0);
		}
		return listDataWrapper;
	}

	/**
	 * Does nothing until mCallToActionAdjuster exists. Otherwise it shows the empty panel for a
	 * loaded but empty list, or rebuilds the adapter from the model's current version.
	 */
	protected void updateLatestListData() {
		if (mCallToActionAdjuster != null){
			// A list still NOT_LOADED with size 0 falls to the else branch below, so the list
			// stays visible but empty rather than showing the panel.
			final ChallengeListModelVersion version = mChallengeListModel.currentVersion();
			List<String> listData = new ArrayList<String>();
			ModelLoadingStatus loadingStatus = version.loadingStatus();
			/** if there is no challenges */
			if(loadingStatus != ModelLoadingStatus.NOT_LOADED && version.size() == 0) {
				/** load the correct message */
				mCallToActionMessage.setText(mActivity.getResources().getString(R.string.ID_NO_CHALLENGES));
				String message = ChallengeListModel.emptyListMessageDesc(mTabKey, loadingStatus);
				// Maps the key returned by emptyListMessageDesc to the string resource of the same
				// name. E.g. "ID_COMMUNITY_CHALLENGES_EMPTY" shows
				// R.string.ID_COMMUNITY_CHALLENGES_EMPTY.
				if(message.equals("ID_MY_CHALLENGES_EMPTY_ACTION")) {
					mCallToActionMessageReason.setText(mActivity.getResources().getString(R.string.ID_MY_CHALLENGES_EMPTY_ACTION));
				}else if(message.equals("ID_COMMUNITY_CHALLENGES_EMPTY")) {
					mCallToActionMessageReason.setText(mActivity.getResources().getString(R.string.ID_COMMUNITY_CHALLENGES_EMPTY));
				}else if(message.equals("ID_PLAY_DRIVECLUB_TO_SEE_CHALLENGES")) {
					mCallToActionMessageReason.setText(mActivity.getResources().getString(R.string.ID_PLAY_DRIVECLUB_TO_SEE_CHALLENGES));
				}else if(message.equals("ID_JOIN_A_CLUB_TO_SEE_CHALLENGES")) {
					mCallToActionMessageReason.setText(mActivity.getResources().getString(R.string.ID_JOIN_A_CLUB_TO_SEE_CHALLENGES));
				}else{
					// Any key not listed above shows the network failure reason.
					mCallToActionMessageReason.setText(mActivity.getResources().getString(R.string.ID_OTGC_NETWORK_FAILED_REASON));
				}
				/** show the correct message */
				mCallToActionLayout.setVisibility(View.VISIBLE);
				mCallToActionMessageLayout.invalidate();
				mCallToActionMessageReasonLayout.invalidate();
				/** hide the listview */
				mListView.setVisibility(View.INVISIBLE);
				/** show the correct image based on the tab */
				switch(mTabKey) {
				case MY_SOLO:
					mCallToActionImage.setImageDrawable(getResources().getDrawable(R.drawable.my_solo_challenges_empty_icon));
					break;
				case COMMUNITY_SOLO:
					mCallToActionImage.setImageDrawable(getResources().getDrawable(R.drawable.community_solo_challenges_empty_icon));
					break;
				case MY_CLUB:
					mCallToActionImage.setImageDrawable(getResources().getDrawable(R.drawable.my_club_challenges_empty_icon));
					break;
				case COMMUNITY_CLUB:
					mCallToActionImage.setImageDrawable(getResources().getDrawable(R.drawable.community_club_challenges_empty_icon));
					break;
				case EVOLUTION:
					mCallToActionImage.setImageDrawable(getResources().getDrawable(R.drawable.evolution_challenges_empty_icon));
					break;
				default:
					break;
				}
				/** there are challenges */
			}else{
				/** hide the call to action layout */
				mCallToActionLayout.setVisibility(View.INVISIBLE);
				/** show the listview */
				mListView.setVisibility(View.VISIBLE);
				/** need to inject the challenge IDs into the list so the adapter can then populate the remaining fields */
				for(int i=0;i<version.size();i++){
					// Copies the IDs in model order, so row i of the adapter is item i of this
					// version.
					String challengeId = version.itemAtIndex(i);
					listData.add(challengeId);
				}
				/** clear the existing listview and reset the adapter with the new content */
				mListData = listData;
				// The adapter is filled again in place, not replaced, so the list keeps the same
				// adapter object.
				mAdapter.clear();
				mAdapter.addAll(mListData);
				mAdapter.notifyDataSetChanged();
				// The listener is set again on each rebuild; setting it replaces the earlier one
				// rather than adding a second.
				setOnItemClickListener();
			}
		}
	}

	/**
	 * Redraws visible rows that match id under the rule for messageType. For a CHALLENGE_UPDATE
	 * with ID "c7", only the on-screen row whose holder ID is "c7" is passed to the adapter.
	 */
	protected void updateChallengeListData(MessageType messageType, String id) {
		// While a pull-to-refresh is pending, the first update of any type ends it with a full
		// redraw and ignores id and type.
		if(mCurrentlyRefreshing) {
			mCurrentlyRefreshing = false;
			mAdapter.notifyDataSetChanged();
			mSwipeRefreshLayout.setRefreshing(false);
		}else{
			// A null id means no single row can be matched, so every row redraws.
			if(id == null) {
				mAdapter.notifyDataSetChanged();
			}else{
				// The row's index in the adapter. An ID not in the list gives a value outside 0 to
				// getCount()-1, and the challenge case below then skips the update.
				int position = mAdapter.getPosition(id);
				int firstVisibleRow = mListView.getFirstVisiblePosition();
				int lastVisibleRow = mListView.getLastVisiblePosition();
				for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
					View tmpView = mListView.getChildAt(i - firstVisibleRow);
					if(tmpView != null) {
						DCViewHolder tmpHolder = (DCViewHolder) tmpView.getTag();
						// A challenge ID names one row, so the loop stops at the first match even
						// if the position is out of range.
						if(messageType == MessageType.CHALLENGE_UPDATE && id.equals(tmpHolder.id)) {
							if(position >= 0 && position < mAdapter.getCount()) {
								mAdapter.updateChallengeItem(messageType, id, tmpView, position);
							}
							return;
						}else if(messageType == MessageType.AVATAR_UPDATE) {
							// Avatar handles are matched ignoring case against both avatar handles
							// of the row. The loop goes on, so every visible row that shows the
							// handle is updated.
							if((tmpHolder.mLeadingAvatarHandle != null && id.compareToIgnoreCase(tmpHolder.mLeadingAvatarHandle) == 0) || (tmpHolder.mTrailingAvatarHandle != null && id.compareToIgnoreCase(tmpHolder.mTrailingAvatarHandle) == 0)) {
								mAdapter.updateChallengeItem(messageType, id, tmpView, position);
							}
						}else if(messageType == MessageType.CLUB_AVATAR_UPDATE) {
							if((tmpHolder.mLeadingAvatarHandle != null && id.compareToIgnoreCase(tmpHolder.mLeadingAvatarHandle) == 0) || (tmpHolder.mTrailingAvatarHandle != null && id.compareToIgnoreCase(tmpHolder.mTrailingAvatarHandle) == 0)) {
								mAdapter.updateChallengeItem(messageType, id, tmpView, position);
							}
						}else if(messageType == MessageType.TRACK_BACKGROUND && Integer.valueOf(id) == tmpHolder.mTrackId){
							mAdapter.updateChallengeItem(messageType, id, tmpView, position);
						}else if(messageType == MessageType.TRACK_ICON && Integer.valueOf(id) == tmpHolder.mTrackId) {
							mAdapter.updateChallengeItem(messageType, id, tmpView, position);
						}
					}
				}
			}
		}
	}

	/**
	 * Only stores its arguments and picks the tab's broadcast action. It must run before
	 * onCreateView uses the session, model or receivers.
	 */
	public void setListEntryItems(ChallengeListEntryWrapper listEntryWrapper, boolean newFragment, Core core, ChallengeListType tabKey, BroadcastMessageSender broadcastMessageSender, boolean start, Typeface futura, Typeface stratum, OnEditTextSetListener onEditTextSetListener, SessionController sessionController) {
		mListEntryWrapper = listEntryWrapper;
		mNewFragment = newFragment;
		mCore = core;
		mTabKey = tabKey;
		mBroadCastString = null;
		mBroadcastMessageSender = broadcastMessageSender;
		mStart = start;
		mFutura = futura;
		mStratum =stratum;
		mOnEditTextSetListener = onEditTextSetListener;
		mSessionController = sessionController;
		// A tab type not listed leaves mBroadCastString null.
		switch(mTabKey) {
		case MY_SOLO:
			mBroadCastString = "challenge_update_my_solo";
			break;
		case COMMUNITY_SOLO:
			mBroadCastString = "challenge_update_community_solo";
			break;
		case MY_CLUB:
			mBroadCastString = "challenge_update_my_club";
			break;
		case COMMUNITY_CLUB:
			mBroadCastString = "challenge_update_community_club";
			break;
		case EVOLUTION:
			mBroadCastString = "challenge_update_evolution";
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the latest thread in the visible-row refresh chain; each cycle replaces it on the UI
	 * thread.
	 */
	UpdateShownViews mUpdateShownViews;

	/**
	 * Holds the latest thread in the list refresh chain, replaced each cycle like
	 * mUpdateShownViews.
	 */
	UpdateList mUpdateList;

	private Session mSession;

	/**
	 * One cycle of the visible-row refresh: sleep, then on the UI thread ask the session to
	 * refresh each visible challenge and start the next cycle.
	 */
	private class UpdateShownViews extends Thread
	{
		public void run()
		{
			try
			{
				// An interrupt here throws InterruptedException, which the empty catch absorbs,
				// ending the chain.
				Thread.sleep(UPDATE_SHOWN_VIEWS_TIME_LENGTH);
				final Activity activity = getActivity();
				// If the fragment is detached, no new cycle is started, so the chain ends here as
				// well.
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							int firstVisibleRow = mListView.getFirstVisiblePosition();
							int lastVisibleRow = mListView.getLastVisiblePosition();
							DCViewHolder tmpHolder = null;
							for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
								View tmpView = mListView.getChildAt(i - firstVisibleRow);
								if(tmpView != null) {
									tmpHolder = (DCViewHolder) tmpView.getTag();
									// Each visible row's challenge ID is refreshed; the answers
									// arrive as challenge_changed_notification broadcasts to
									// mChallengeUpdatedChanged.
									mSession.refreshChallenge(tmpHolder.id);
								}
							}
							// Runs on the UI thread, so the field is replaced there before the
							// next cycle sleeps.
							mUpdateShownViews = new UpdateShownViews();
							mUpdateShownViews.start();
						}
					});
				}
			}catch(InterruptedException ex){}
		}
	}

	/**
	 * The same sleep, check and reschedule cycle as UpdateShownViews, but it refreshes the whole
	 * list for mTabKey.
	 */
	private class UpdateList extends Thread
	{
		public void run()
		{
			try
			{
				Thread.sleep(UPDATE_LIST_TIME_LENGTH);
				final Activity activity = getActivity();
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							mSession.refreshChallengeList(mTabKey, true);
							mUpdateList = new UpdateList();
							mUpdateList.start();
						}
					});
				}
			}catch(InterruptedException ex){}
		}
	}

	/**
	 * Picks the matching rule in updateChallengeListData: a challenge ID, a player or club avatar
	 * handle, or a track ID given as a number string.
	 */
	public enum MessageType
	{
		AVATAR_UPDATE,
		CHALLENGE_UPDATE,
		TRACK_BACKGROUND,
		TRACK_ICON,
		CLUB_AVATAR_UPDATE;
	}

	private BroadcastReceiver mFragmentHeightReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Marks a return from the details screen; onResume reads and clears the flag.
	 */
	private BroadcastReceiver mPreviousDetailsPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			previousDetailsPage = true;
		}
	};

	/** unbinding onDestroy */
	private void unbindDrawables(View v){
		// Walks the view tree, clears each background's callback and then removes each group's
		// children.
		if(v.getBackground()!= null)
			v.getBackground().setCallback(null);
		// AdapterView children are skipped because AdapterView does not support removeAllViews.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}

}
