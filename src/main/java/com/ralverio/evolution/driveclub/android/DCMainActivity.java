package com.ralverio.evolution.driveclub.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.adapters.solo.AdjustTextSizeCallback;
import com.ralverio.evolution.driveclub.android.error.ErrorHandler;
import com.ralverio.evolution.driveclub.android.helper.AutoResizeTextView;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCHeaderFooterAdjuster;
import com.ralverio.evolution.driveclub.android.storage.TabDataStorage;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import net.alvilia.driveclub.mobile_core.ChallengeListType;
import net.alvilia.driveclub.mobile_core.Core;

/**
 * @Class Name
 * DCMainActivity
 * @Description
 * This class files is responsible for showing the main screen as well as acting as a
 * panel for navigating through the different parts of the app. This contains a fragment
 * container which will contain the fragments as well as the bottom bar view which
 * contains the all the different tabs that can be pressed. On top of which it also
 * contains the top title bar which shows the logout option while also logout the user
 * as well as showing the Drive Club logo too.
 * This activity also adjusts certain layouts in the view so that it fits on a variety of
 * screen densities.
 *
 */

public class DCMainActivity extends FragmentActivity
implements
AdjustTextSizeCallback,
EmojiconGridFragment.OnEmojiconClickedListener,
EmojiconsFragment.OnEmojiconBackspaceClickedListener,
OnEditTextSetListener,
AutoResizeTextViewCallback{

	private GestureDetectorCompat mDetector;
	private DCHeaderFooterAdjuster mHeaderFooterAdjuster;

	private DCTabController mTabController;

	private ImageView mNavigationTitleLogo;
	private AutoResizeTextView mChallengesTitle;
	private AutoResizeTextView mChallengesTitleSection;

	private RelativeLayout mDisabledView;
	private RelativeLayout mTopTitleLayout;

	private Core mCore;
	private String mOnlineId;

	private SessionController mSessionController;
	private String mChallengeRef;
	private DCApplicationController mApplicationController;

	private LinearLayout mFragmentContainer;

	private LinearLayout mBottomButtonLayout;

	private RelativeLayout mTitleSectionLayout;

	private FrameLayout mKeyboardLayout;
	private ImageView mMyChallengesTabButton;
	private ImageView mClubChallengesTabButton;
	private ImageView mMyCommunityTabButton;
	private ImageView mClubCommunityTabButton;
	private ImageView mEvolutionTabButton;
	private LinearLayout mChallengesTitleLayout;
	private LinearLayout mChallengesTitleSectionLayout;

	private BroadcastMessageSender mMessageSender;
	private EmojiconEditText mEditEmoticon;

	private Boolean isKeyboardUp;

	private ErrorHandler mErrorHandler;

	//Used to hold the image frm psn and lazy load it.
	private ImageLoader mImageLoader;

	//Image to be set to, for the login status button
	private ImageView mLoginStatusButton;
	
	private boolean mFirstTimeTransition;
	
	private boolean isInView;
	
	private String mChallengeTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen stays on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		setContentView(R.layout.dc_activity_main);

		// The status bar colour calls only exist from API 21, and the translucent flag is cleared
		// so the colour shows.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(getResources().getColor(R.color.drive_club_title_red_status_bar));
		}
		
		mFirstTimeTransition = true;
		
		final Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_pt_medium.otf");
		final Typeface stratum = Typeface.createFromAsset(getAssets(), "fonts/stratum2_black.otf");
		
		mApplicationController= (DCApplicationController) this.getApplication();
		mImageLoader = mApplicationController.getPsnAvatarImageLoader();

		mChallengeTitle = getResources().getString(R.string.ID_CHALLENGES);
		// The uppercase title is kept in a field so that adjustHeader can restore it.
		mChallengeTitle = mChallengeTitle.toUpperCase();
		
		mChallengesTitle = (AutoResizeTextView) findViewById(R.id.challengesTitle);
		mChallengesTitle.setText(mChallengeTitle);
		mChallengesTitleSection = (AutoResizeTextView) findViewById(R.id.challengesTitleSection);

		mChallengesTitle.setTypeface(stratum);

		mNavigationTitleLogo = (ImageView) findViewById(R.id.navigationTitleLogo);

		mChallengesTitleLayout	= (LinearLayout) findViewById(R.id.challengesTitleLayout);
		mChallengesTitleSectionLayout = (LinearLayout) findViewById(R.id.challengesTitleSectionLayout);
		mTitleSectionLayout = (RelativeLayout) findViewById(R.id.titleSectionLayout);
		
		mFragmentContainer = (LinearLayout) findViewById(R.id.dc_fragment_container);
		mMessageSender = mApplicationController .getMessageBroadcast();

		mKeyboardLayout = (FrameLayout) findViewById(R.id.emojiconKeyboard);

		mMyChallengesTabButton    = (ImageView) findViewById(R.id.myChallengesTabButton);
		mClubChallengesTabButton = (ImageView) findViewById(R.id.clubChallengesTabButton);
		mMyCommunityTabButton    = (ImageView) findViewById(R.id.myCommunityTabButton);
		mClubCommunityTabButton = (ImageView) findViewById(R.id.clubCommunityTabButton);
		mEvolutionTabButton    = (ImageView) findViewById(R.id.evolutionTabButton);

		mDisabledView   		  = (RelativeLayout) findViewById(R.id.disabledView);
		mBottomButtonLayout= (LinearLayout) findViewById(R.id.bottomButtonLayout);

		mTopTitleLayout = (RelativeLayout) findViewById(R.id.topTitleLayout);
		mLoginStatusButton = (ImageView) findViewById(R.id.loginStatusButton);

		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int screenWidth  = size.x;
		int screenHeight = size.y;
		// The status bar is subtracted so the adjuster sizes against the usable area. For example,
		// a 1920 px tall display with a 75 px status bar gives 1845.
		screenHeight = screenHeight - getStatusBarHeight();

		mHeaderFooterAdjuster = new DCHeaderFooterAdjuster(screenWidth,screenHeight,this);
		// Fragments size themselves from this stored height, so it is set before any tab is shown.
		mApplicationController.setFragmentHeight(mHeaderFooterAdjuster.getFragmentHeight());

		//Adjust the sizes of the title and bottom bar views.
		mHeaderFooterAdjuster.adjustHeader(
				mTopTitleLayout,
				mLoginStatusButton,
				mTitleSectionLayout,
				mNavigationTitleLogo,
				mChallengesTitleLayout,
				mChallengesTitle,
				mChallengesTitleSectionLayout,
				mChallengesTitleSection);

		mHeaderFooterAdjuster.adjustFooter(
				mBottomButtonLayout,
				mMyChallengesTabButton,
				mClubChallengesTabButton,
				mMyCommunityTabButton,
				mClubCommunityTabButton,
				mEvolutionTabButton);

		//Adjust to see how much the fragments can go over.
		mHeaderFooterAdjuster.adjustListArea(mFragmentContainer);

		/**
		 * Add some callbacks to see when to capture the dimensions of the view to adjust the
		 * fonts.
		 */
		mChallengesTitle.setLinearLayoutParamsCallback(
				mChallengesTitleLayout);
		// The title views use these layouts to read their bounds when fitting the font size.
		mChallengesTitleSection.setLinearLayoutParamsCallback(
				mChallengesTitleSectionLayout);
		mChallengesTitle.setCallback(this);

		//Set title bar to disabled when it is not meant to be accessed.
		mDisabledView.getBackground().setAlpha(200);
		// The overlay is moved to the top of its parent and then hidden, so that it covers the
		// tabs and title when hideKeyboard(false) shows it again.
		mDisabledView.bringToFront();
		mDisabledView.setVisibility(View.GONE);

		DCApplicationController appController = (DCApplicationController) this.getApplication();
		mCore = appController.getSessionController().getCore();

		// The online id keys the avatar image and is the message in the sign-out dialog.
		mOnlineId = mCore.session().onlineId();

		// The list requests go through mCore, so this call has to stay after mCore is assigned
		// above.
		this.cacheListObjects();

		mChallengesTitleSection.setTypeface(futura);

		mTabController = new DCTabController(
				this,
				getFragmentManager(),
				mApplicationController.getFreshTabDataStorage(),
				mMyChallengesTabButton,
				mClubChallengesTabButton,
				mMyCommunityTabButton,
				mClubCommunityTabButton,
				mEvolutionTabButton,
				this,
				mCore,
				mBottomButtonLayout,
				mTopTitleLayout,
				futura,
				stratum,
				this,
				mChallengesTitleSection,
				mApplicationController.getSessionController(),
				this);

		// Both the logout dialog and checkUserIsLoggedIn in onResume read this field, and onResume
		// always runs after onCreate has set it.
		mSessionController = appController.getSessionController();

		//Display profile pic.
		mImageLoader.displayImage(mOnlineId, mLoginStatusButton, mOnlineId,false,false);
		// This selects the first tab on start. It runs after mTabController is built because the
		// tab click handlers forward to it.
		mMyChallengesTabButton.performClick();

		//Set the onClickListener for the logout button.
		mLoginStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(DCMainActivity.this,R.style.DialogSlideAnim);
				builder.setMessage(mOnlineId);
				builder.setPositiveButton(getResources().getString(R.string.ID_SIGN_OUT), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSessionController.logoutUser();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.ID_CANCEL),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				//Create a dialog.
				AlertDialog alertDialog = builder.create();
				//Show the dialog.
				alertDialog.show();

				alertDialog.getWindow().getAttributes();
				// The dialog's views only exist once show() has run, so these lookups and the
				// getButton calls below must stay after alertDialog.show().
				TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
				textView.setTypeface(stratum);


				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(futura);

				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(futura);
			}
		});

		//Get references for error message.
		RelativeLayout errorMessageLayout = (RelativeLayout) findViewById(R.id.errorMessageLayout);
		LinearLayout errorIconLayout      = (LinearLayout) findViewById(R.id.errorIconLayout);
		ImageView errorIcon               = (ImageView) findViewById(R.id.errorIcon);
		RelativeLayout messageLayout      = (RelativeLayout) findViewById(R.id.messageLayout);
		LinearLayout errorHeadlineLayout  = (LinearLayout) findViewById(R.id.errorHeadlineLayout);
		TextView errorHeadline            = (TextView) findViewById(R.id.errorHeadline);
		LinearLayout errorDescriptionLayout = (LinearLayout) findViewById(R.id.errorDescriptionLayout);
		TextView errorDescription         = (TextView) findViewById(R.id.errorDescription);

		mErrorHandler = new ErrorHandler(errorMessageLayout,
										 errorIconLayout,
										 errorIcon,
										 messageLayout,
										 errorHeadlineLayout,
										 errorHeadline,
										 errorDescriptionLayout,
										 errorDescription,
										 getDisplayMetrics(),
										 getBaseContext());

		//Register these receivers.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageSessionChanged,
				new IntentFilter("session_changed"));

		// All three receivers registered here are unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mAvatarUpdatedChanged,
				new IntentFilter("avatar_did_change_notification"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mErrorOccurred,
				new IntentFilter("error_did_occur"));
		
		//add the emoji fragment when the activity is ready to be displayed
		setEmojiconFragment(true);
		
		//Set dimension of keyboard
		setKeyboardDimensions();

	}
	
	/**
	 * In both directions the view is drawn on a hardware layer while animating. At the end the
	 * listener restores the normal layer and marks the view VISIBLE.
	 */
	public void setTitleAnimation(boolean doFadein){
		
		//The animation.
		Animation mAnim;
		
		if(doFadein){
			
			mAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_title);
			mTitleSectionLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mTitleSectionLayout.startAnimation(mAnim);
			mAnim.setAnimationListener( new Animation.AnimationListener() {

	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
	            	mTitleSectionLayout.setLayerType(View.LAYER_TYPE_NONE, null);
					mTitleSectionLayout.setVisibility(View.VISIBLE);
	            }

	            public void onAnimationRepeat(Animation animation) {
	            }
	        });
			
			//Repeat for the avatar.
			
			mAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_title);
			mLoginStatusButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mLoginStatusButton.startAnimation(mAnim);
			mAnim.setAnimationListener( new Animation.AnimationListener() {

	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
	            	mLoginStatusButton.setLayerType(View.LAYER_TYPE_NONE, null);
	            	mLoginStatusButton.setVisibility(View.VISIBLE);
	            }

	            public void onAnimationRepeat(Animation animation) {
	            }
	        });
		
		}else{
			
			mAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_title);
			mTitleSectionLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mTitleSectionLayout.startAnimation(mAnim);
			mAnim.setAnimationListener( new Animation.AnimationListener() {

	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
					mTitleSectionLayout.setLayerType(View.LAYER_TYPE_NONE, null);
					mTitleSectionLayout.setVisibility(View.VISIBLE);
				}

	            public void onAnimationRepeat(Animation animation) {
	            }
	        });
			
			//Repeat for the avatar.
			
			mAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_title);
			mLoginStatusButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mLoginStatusButton.startAnimation(mAnim);
			mAnim.setAnimationListener( new Animation.AnimationListener() {

	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
					mLoginStatusButton.setLayerType(View.LAYER_TYPE_NONE, null);
					mLoginStatusButton.setVisibility(View.VISIBLE);
				}

	            public void onAnimationRepeat(Animation animation) {
	            }
	        });
			
		}
		
		
	}
	
	/**
	   * Used to get the status bar dimensions.
	   *
	   * @return
	   *         The height of the status bar. 
	   */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      // getIdentifier returns 0 when the resource is not found, and the height then stays 0.
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	/**
	 * This is called by the TextView, when it is fully minimzized, to a lower font size.
	 * Needed since it is important for other elements to match up with the status bar.
	 *
	 */
	@Override
	public void returnSizeOfView(int previousFontSize) {

		// The logo margin is set from the font size the title settled on, so the logo lines up
		// with the title.
		mHeaderFooterAdjuster.setMarginToCenterLogo(
				mNavigationTitleLogo,
				previousFontSize);
	}

	@Override
	public void adjustHeader() {
		
		//Adjust to see the size needed.
		mHeaderFooterAdjuster.adjustHeader(
				mTopTitleLayout,
				mLoginStatusButton,
				mTitleSectionLayout,
				mNavigationTitleLogo,
				mChallengesTitleLayout,
				mChallengesTitle,
				mChallengesTitleSectionLayout,
				mChallengesTitleSection);
		
		// The stored title and layout callbacks are applied again after the header sizes change,
		// so the text refits against the new bounds.
		mChallengesTitle.setText(mChallengeTitle);
		mChallengesTitle.setLinearLayoutParamsCallback(mChallengesTitleLayout);
		mChallengesTitleSection.setLinearLayoutParamsCallback(mChallengesTitleSectionLayout);
		//Needed for resizing on callback to function properly.
		mChallengesTitle.invalidate();
		mChallengesTitleSection.invalidate();
		
	}
	
	/*
	 * Android lifecycle below.
	 */
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	

	@Override
	public void onResume(){
		super.onResume();
		// This catches a logout that happened while the activity was not in the foreground, as
		// well as the session_changed broadcast.
		this.checkUserIsLoggedIn();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		//Unregister when the activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageSessionChanged);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAvatarUpdatedChanged);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mErrorOccurred);
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		//Clear cache of images.
		//Track Image loader.
		 mApplicationController.getTrackImageImageLoader().clearCache();
		 //Avatar Image loader.
		 mApplicationController.getPsnAvatarImageLoader().clearCache();
		 //Track Logo Loader.
		 mApplicationController.getTrackLogoImageLoader().clearCache();
	}

	/*
	 * Android lifecycle above.
	 */


	/**
	 * Used to pre-cache calls from the API
	 * 
	 */

	public void cacheListObjects(){

		ChallengeListType tempChallengeType;

		// Indices 0 to 4 map to the five list types in the switch, and tempChallengeType is reset
		// each pass. Raising the bound past 4 would pass null to challengeListModel.
		for(int i = 0; i < 5; i++){

			tempChallengeType = null;

			switch(i){

			case 0:
				tempChallengeType = ChallengeListType.MY_SOLO;
				break;

			case 1: 
				tempChallengeType = ChallengeListType.MY_CLUB;
				break;   

			case 2: 
				tempChallengeType = ChallengeListType.COMMUNITY_SOLO;
				break;

			case 3: 
				tempChallengeType = ChallengeListType.COMMUNITY_CLUB;
				break;

			case 4: 
				tempChallengeType = ChallengeListType.EVOLUTION;
				break; 
			}

			// The anonymous Runnable can only capture a final local, so the loop variable is
			// copied here.
			final ChallengeListType finalChallengeListType = tempChallengeType;

			//Request each list model on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mCore.session().challengeListModel(finalChallengeListType); 
				}
			});

		}

	}

	/**
	 * Used to broadcast received notifications indicating that a user has logged out,
	 * but are up on the user interface.
	 */

	private BroadcastReceiver mMessageSessionChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkUserIsLoggedIn();	
		}
	};

	//Method to check whether user is still logged in and to take approriate action if not.
	private void checkUserIsLoggedIn(){

		//Check if the user has logged out.
		if(!mSessionController.isUserLoggedIn()){
			// The start-up screen is launched and the cached friend ids are cleared before this
			// activity finishes.
			mSessionController.initiateStartUpScreen();
			mApplicationController.setOnlineFriendIds(null);
			//Finish this activity.
			this.finish();
		}

	}
	
	/**
	 * Method which is used to set the avatar images when the message is broadcasted through
	 * the localBroadcastManager framework.
	 */

	private BroadcastReceiver mAvatarUpdatedChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String avatarHandle = intent.getStringExtra("avatar_handle");

			//Only reload the status bar avatar if the handle belongs to the signed-in user.
			if(mOnlineId.compareToIgnoreCase(avatarHandle) == 0){
				mImageLoader.displayImage(avatarHandle, mLoginStatusButton, avatarHandle,false,false);
			}
		}
	};
	
	/**
	 *  Used to handle error notifications.
	 */

	private BroadcastReceiver mErrorOccurred = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String errorDescription = intent.getStringExtra("error_description");
			final String errorReason      = intent.getStringExtra("error_reason");
			final String errorCode        = intent.getStringExtra("error_code_reason");

			//Let listeners know that accepting a challenge failed.
			if(errorCode.equals("ID_ACCEPT_CHALLENGE_FAILED")){
				mMessageSender.acceptChallengeFailed();
			}

			//Show the error message. and then remove it.
			boolean displayed = mErrorHandler.showErrorMessage(false, errorDescription, errorReason);

			if(displayed){

				//Have to set a delay to removing it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//Remove the error message after 3 seconds.
						mErrorHandler.removeErrorMessage(false);
					}
				}, 3000);
			}
		}
	};

	/**
	 *  Adds the emoji keyboard fragment and hides it.
	 *  
	 */

	private void setEmojiconFragment(boolean useSystemDefault){

		// isKeyboardUp is a boxed Boolean that onKeyDown unboxes, so it has to be non-null before
		// any key arrives; this call from onCreate sets it, and hideKeyboard(true) below then
		// leaves it false.
		isKeyboardUp = true;
		EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(useSystemDefault);
		emojiconsFragment.setCustomEmojies(mApplicationController.getEmojiList());
		// The fragment is swapped into the keyboard container, which is then hidden straight away.
		getSupportFragmentManager().beginTransaction()
		        .replace(R.id.emojiconKeyboard, emojiconsFragment)
		        .commit();

		hideKeyboard(true);
	 }
	 
	private void setKeyboardDimensions()
	{
		// These metrics cover the full display with no status bar subtracted, unlike the height
		// used for the header and footer in onCreate.
		DisplayMetrics displayMetrics = getDisplayMetrics();

		//get the current width and height of the screen
		int h = displayMetrics.heightPixels;
		int w = displayMetrics.widthPixels;

		//Size the keyboard relative to the screen size
		RelativeLayout.LayoutParams params   = (RelativeLayout.LayoutParams) mKeyboardLayout.getLayoutParams();
		// The keyboard takes 60% of the screen height and 80% of the width. For example, 1920 x
		// 1080 gives 1152 x 864.
		params.height = (int)Math.round(h * 0.60);
		params.width = (int)Math.round(w * 0.80);
		mKeyboardLayout.setLayoutParams(params);
	}

	/**
	 * returns a DisplayMetrics oject relating to the users screen
	 * @return - DisplayMetrics - to get screen resolution
	 */

	private DisplayMetrics getDisplayMetrics()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * To hide and show the keyboard
	 * 
	 * @param hide
	 *            - boolean - true to hide, false to show
	 */

	private void hideKeyboard(boolean hide) {

		// The same flag drives the enabled state, so true re-enables the fragments and buttons and
		// false disables them.
		if (hide) {

			mKeyboardLayout.setVisibility(View.GONE);

			//Re-enable the fragments, i.e. the lists
			mMessageSender.setFragmentEnabledStatus(hide);

			//Set buttons to enabled
			mLoginStatusButton.setEnabled(hide);
			mMyChallengesTabButton.setEnabled(hide);
			mClubChallengesTabButton.setEnabled(hide);
			mMyCommunityTabButton.setEnabled(hide);
			mClubCommunityTabButton.setEnabled(hide);
			mEvolutionTabButton.setEnabled(hide);

			mDisabledView.setVisibility(View.GONE);

			isKeyboardUp = false;

		} else {
			
			//make the keyboard visible and bring it to front
			mKeyboardLayout.setVisibility(View.VISIBLE);
			
			// The keyboard is raised after the overlay, so it sits above the overlay and stays
			// touchable while everything behind is blocked.
			mKeyboardLayout.bringToFront();
			
			
			//Disable the fragments while the keyboard is shown
			mMessageSender.setFragmentEnabledStatus(hide);
 
			//Set buttons not to be enabled.
			mLoginStatusButton.setEnabled(hide);
			mMyChallengesTabButton.setEnabled(hide);
			mClubChallengesTabButton.setEnabled(hide);
			mMyCommunityTabButton.setEnabled(hide);
			mClubCommunityTabButton.setEnabled(hide);
			mEvolutionTabButton.setEnabled(hide);

			mDisabledView.setVisibility(View.VISIBLE);

			// Tapping the dimmed overlay dismisses the keyboard and re-enables the tabs. The
			// listener is set again on every show.
			mDisabledView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(true);
				}
			});

			isKeyboardUp = true;
		}
	}

	/**
	 * Methods used to set the appropriate tab highlighted, when pressed.
	 * 
	 */

	public void onMyChallengesButtonClicked(View v){
		// Each tab handler only passes its level to the tab controller.
		mTabController.setLevelTabs(TabDataStorage.LevelTabs.MY_CHALLENGES);
	}

	public void onClubChallengesButtonClicked(View v){
		mTabController.setLevelTabs(TabDataStorage.LevelTabs.CLUB_CHALLENGES);
	}

	public void onMyCommunityButtonClicked(View v){
		mTabController.setLevelTabs(TabDataStorage.LevelTabs.MY_COMMUNITY);
	}

	public void onClubCommunityButtonClicked(View v){
		mTabController.setLevelTabs(TabDataStorage.LevelTabs.CLUB_COMMUNITY);
	}

	public void onEvolutionButtonClicked(View v){
		mTabController.setLevelTabs(TabDataStorage.LevelTabs.EVOLUTION);
	}

	/**
	 * Handles the option to exit the app.
	 * 
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the key. Back with the keyboard up only closes the keyboard, and
		// every other key is passed on.
		boolean onKeyDownResult = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			//if in a select option because a keyboard is there, exit these options
			if (isKeyboardUp)
			{
				hideKeyboard(true);
				break;
			}    
			finish();
			// System.exit(0) ends the whole process, so the statements after it do not run.
			System.exit(0);
			onKeyDownResult = false;
			break;
		default:
			onKeyDownResult = false;
			break; 
		}


		return onKeyDownResult;
	}

	/**
	 * Used for updating and sending the chosen emoji for the current challenge.
	 * 
	 */

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {

		//Empty the text.
		mEditEmoticon.setText("");

		EmojiconsFragment.input(mEditEmoticon, emojicon);
		hideKeyboard(true);
		// The chosen emoji is sent for the challenge that opened the keyboard.
		mCore.session().emojiChallenge(mChallengeRef,emojicon.getEmoji());

	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {

	}

	/**
	 * Called via the OnEditTextSetListener.
	 * 
	 */

	@Override
	public void setEditText(EmojiconEditText editEmoticon, String challengeRef) {

		//Initialize the challenge ref and editText.
		mEditEmoticon = editEmoticon;
		// The challenge ref is kept until the next emoji click sends it.
		mChallengeRef = challengeRef;
		//Show the keyboard.
		hideKeyboard(false);
	}


}
