/*
 * Shows the details of one challenge, chosen by an id passed in the launching intent, as a
 * sticky-header list fed by DetailsAdapter. The list holds a race header, one row per challenge
 * attribute, and then a ranked score section. onCreate reads the shared core session, builds the
 * row array with generateDataRows and registers five local broadcast receivers. The
 * challenge-changed receiver rebuilds the rows when its id matches, and the other four only
 * redraw. Pull-to-refresh asks the session to refresh, and the spinner stops on the matching
 * broadcast or after five seconds, whichever comes first. A long left-to-right fling acts like
 * back, which broadcasts a return to the previous page and resets the session controller's screen.
 */
package com.ralverio.evolution.driveclub.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralverio.evolution.driveclub.android.details.DetailsAdapter;
import com.ralverio.evolution.driveclub.android.details.RefreshChallengeCallback;
import com.ralverio.evolution.driveclub.android.helper.AutoResizeTextView;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCHeaderFooterAdjuster;

import java.util.ArrayList;
import java.util.List;

import net.alvilia.driveclub.mobile_core.ChallengeAttribute;
import net.alvilia.driveclub.mobile_core.ChallengeScoreListModelVersion;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.EventCloudCover;
import net.alvilia.driveclub.mobile_core.EventDifficulty;
import net.alvilia.driveclub.mobile_core.EventPrecipitation;
import net.alvilia.driveclub.mobile_core.Score;
import net.alvilia.driveclub.mobile_core.ScoreType;
import net.alvilia.driveclub.mobile_core.Session;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements refreshChallenge for the details adapter's refresh requests and returnSizeOfView for
 * the auto-resizing title, which reports a size used to centre the logo.
 */
public class DCChallengeDetailsActivity extends Activity implements RefreshChallengeCallback, AutoResizeTextViewCallback {

    private static final String TAG = "DCChallengeDetails";

    /**
     * These five references are taken from the application object in onCreate, and every later
     * session call goes through them.
     */
    private DCApplicationController mApplicationController;
    private BroadcastMessageSender mBroadcastMessageSender;
    private SessionController mSessionController;
    private Core mCore;
    private Session mSession;

    /**
     * Holds the current row array, which the challenge-changed receiver swaps out with
     * setObjectList whenever the same challenge is updated.
     */
    private DetailsAdapter mDetailsAdapter;
    /**
     * Read once from the intent extra in onCreate, then used for every session lookup and refresh
     * and to filter challenge-changed broadcasts.
     */
    private String mChallengeId;

    private RelativeLayout mDetailsOverallLayout;
    private RelativeLayout mTopTitleLayout;
    private RelativeLayout mTitleSectionLayout;
    private ImageView mLoginStatusButton;
    private ImageView mNavigationTitleLogo;

    private AutoResizeTextView mChallengesTitle;
    private AutoResizeTextView mChallengesTitleSection;

    private LinearLayout mChallengesTitleLayout;
    private LinearLayout mChallengesTitleSectionLayout;

    private DCHeaderFooterAdjuster mHeaderFooterAdjuster;

    //Used for detecting gestures
    private GestureDetectorCompat mDetector;

    //used for capturing swipe position
    private int mWidth;
    /**
     * Screen height minus the status bar, passed with the width to the header adjuster.
     */
    private int mHeight;

    private boolean mFirstTimeTransition;

    /**
     * True only between a pull-to-refresh and whichever comes first of the matching challenge
     * broadcast or the five-second timeout; whichever clears it first stops the spinner, and the
     * other then does nothing.
     */
    boolean mCurrentlyRefreshing = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_details_page);

        Log.e(TAG, "ChallengeDetails recreated");

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set status bar colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opaque status bar drawn by the window
            Window window = getWindow();
            // Translucency must be cleared and system-bar drawing enabled, or setStatusBarColor
            // has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.drive_club_title_red_status_bar));
        }

        mFirstTimeTransition = true;

        // The extra key must match the one the launching screen used, or the id is null.
        mChallengeId = getIntent().getStringExtra("challenge_id_extra");
        // The application class must be DCApplicationController, or this cast throws at startup.
        mApplicationController = (DCApplicationController) getApplication();
        mSessionController = mApplicationController.getSessionController();
        mBroadcastMessageSender = mApplicationController.getMessageBroadcast();
        mCore = mApplicationController.getCore();
        mSession = mCore.session();


        // Both fonts are loaded from assets here and shared by the title views and the adapter.
        Typeface fontFutura = Typeface.createFromAsset(getAssets(),"fonts/futura_pt_medium.otf");
        Typeface fontHeaders = Typeface.createFromAsset(getAssets(),"fonts/stratum2_black.otf");

        // Upper-cased with the default locale, so the title follows the device language's casing
        // rules.
        String titleString = getResources().getString(R.string.ID_CHALLENGE);
        titleString = titleString.toUpperCase();
        mChallengesTitle = (AutoResizeTextView) findViewById(R.id.challengesTitle);
        mChallengesTitle.setText(titleString);
        mChallengesTitleSection = (AutoResizeTextView) findViewById(R.id.challengesTitleSection);
        mChallengesTitle.setTypeface(fontHeaders);

        mNavigationTitleLogo = (ImageView) findViewById(R.id.navigationTitleLogo);

        mChallengesTitleLayout = (LinearLayout) findViewById(R.id.challengesTitleLayout);
        mChallengesTitleSectionLayout = (LinearLayout) findViewById(R.id.challengesTitleSectionLayout);

        mTitleSectionLayout = (RelativeLayout) findViewById(R.id.titleSectionLayout);
        mTopTitleLayout = (RelativeLayout)  findViewById(R.id.topTitleLayout);
        mLoginStatusButton = (ImageView) findViewById(R.id.loginStatusButton);
        mDetailsOverallLayout = (RelativeLayout) findViewById(R.id.detailsOverall_layout);

        mChallengesTitleSection.setTypeface(fontFutura);

        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
        // A null divider removes the separator lines between rows.
        stickyList.setDivider(null);

        //Setup adapters
        ImageLoader<ImageView> trackImageLoader = mApplicationController.getTrackImageImageLoader();
        ImageLoader<ImageView> psnAvatarImageLoader = mApplicationController.getPsnAvatarImageLoader();
        ImageLoader<ImageView> trackLogoImageLoader = mApplicationController.getTrackLogoImageLoader();
        ImageLoader<ImageView> clubAvatarImageLoader = mApplicationController.getClubAvatarImageLoader();

        // Must run after mSession is assigned, since generateDataRows reads every value from it.
        Object[] dataList = generateDataRows(mChallengeId);

        // Screen width and height come from getDisplayMetrics, which fills a new DisplayMetrics on
        // each of the two calls.
        mDetailsAdapter = new DetailsAdapter(this, mApplicationController.getCore(), dataList,
                fontFutura, fontHeaders, mChallengeId, trackImageLoader, psnAvatarImageLoader, trackLogoImageLoader, clubAvatarImageLoader,
                getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels, this, mApplicationController.getDecimalFormat(), mApplicationController.getTextSizeCache(), this);

        mDetailsAdapter.loadCurrentRaceDataSet();

        stickyList.setAdapter(mDetailsAdapter);
        mDetailsAdapter.notifyDataSetChanged();

        // Each of these five registrations is paired with an unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mAvatarUpdatedChanged,
                        new IntentFilter("avatar_did_change_notification"));

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mChallengeUpdatedChanged,
                        new IntentFilter("challenge_changed_notification"));

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBackgroundUpdatedChanged,
                        new IntentFilter("track_background_did_change_notification"));

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mIconUpdatedChanged,
                        new IntentFilter("track_icon_did_change_notification"));

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mClubAvatarUpdatedChanged,
                        new IntentFilter("club_avatar_did_change_notification"));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.drive_club_red, R.color.white, R.color.drive_club_tab_grey);

        // A pull gesture starts a session refresh and shows the spinner until the refreshed data
        // arrives or the timeout fires.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCore.session().refreshChallenge(mChallengeId);
                mCurrentlyRefreshing = true;

                //Add check for automatically cancel refreshing circle
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the challenge broadcast already stopped the spinner, the flag is
                        // false and this timeout leaves it alone.
                        if (mCurrentlyRefreshing) {
                            mCurrentlyRefreshing = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 5000);
            }
        });

        // Each title view is given its parent layout, and the main title also reports its size
        // back through returnSizeOfView.
        mChallengesTitle.setLinearLayoutParamsCallback(mChallengesTitleLayout);
        mChallengesTitleSection.setLinearLayoutParamsCallback(mChallengesTitleSectionLayout);
        mChallengesTitle.setCallback(this);

        mTitleSectionLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_title));

        // The mode description of the challenge is written into the section title by the adapter.
        String mode = mSession.challengeModel(mChallengeId).typeModeDesc();
        mDetailsAdapter.updateRaceType(mChallengesTitleSection, mode);

        // determine the screen width
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        mWidth = size.x;
        // For example, a 1920-pixel display with a 72-pixel status bar gives a usable height of
        // 1848.
        mHeight = size.y - getStatusBarHeight();

        mHeaderFooterAdjuster = new DCHeaderFooterAdjuster(mWidth, mHeight, this);
        // Sizes and positions all header views from the usable width and height computed above.
        mHeaderFooterAdjuster.adjustHeader(mTopTitleLayout, mLoginStatusButton, mTitleSectionLayout,
                mNavigationTitleLogo, mChallengesTitleLayout, mChallengesTitle, mChallengesTitleSectionLayout, mChallengesTitleSection);

        // Instantiate the gesture detector with this
        // activity and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        // One listener is shared by the list, the outer layout and any layout passed to
        // setonTouchListener, so a swipe on any of them is detected.
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        };

        stickyList.setOnTouchListener(gestureListener);
        mDetailsOverallLayout.setOnTouchListener(gestureListener);
    }

    /**
     * Null until onCreate assigns it, so setonTouchListener only attaches gesture handling after
     * onCreate has run.
     */
    View.OnTouchListener gestureListener;

    /**
     * Unlike the pull-to-refresh path, this does not set mCurrentlyRefreshing, so no spinner state
     * is involved.
     */
    public void refreshList() {

        mCore.session().refreshChallenge(mChallengeId);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and then the height stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Lets other code hand in a layout so touches on it also feed the swipe detector.
     */
    public void setonTouchListener(RelativeLayout layout) {

        layout.setOnTouchListener(gestureListener);


    }

    /**
     * Touches that no child view consumed reach the activity and are fed to the detector as well,
     * while super keeps the default handling and return value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    /**
     * Turns a long rightward fling into a back navigation, and redraws the list on every down and
     * fling.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";


        /**
         * Last down event seen, used as the fling start when the detector passes a null first
         * event.
         */
        protected MotionEvent mLastOnDownEvent = null;

        @Override
        public boolean onDown(MotionEvent event) {
            Log.e(DEBUG_TAG,"onDown: " + event.toString());

            mLastOnDownEvent = event;

            // Each touch-down redraws the list through the adapter.
            mDetailsAdapter.notifyDataSetChanged();

            // Returning true from onDown lets the detector keep tracking the gesture, so onFling
            // can be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            Log.e(DEBUG_TAG, "onFling: ");

            mDetailsAdapter.notifyDataSetChanged();

            // Falls back to the stored down event; if both are null, no swipe is checked.
            if (event1 == null) {
                event1 = mLastOnDownEvent;
            }

            if (event1 != null && event2 != null) {

                float x1 = event1.getX();
                float x2 = event2.getX();

                // Only left-to-right flings are handled, and right-to-left ones are ignored. For
                // example, with mWidth 1080 the threshold is 540 (integer division), so a fling
                // from x 100 to x 700 travels 600 and triggers back.
                if (event1.getX() < event2.getX()) {
                    //Left to right swipe
                    if (x2 - x1  > mWidth/2) {

                        Log.e(TAG, "Left to right swipe performed");

                        onBackPressed();
                    }
                }
            }

            // Returns false, so the fling is not reported as consumed.
            return false;
        }
    }

    /**
     * The title view reports a size, and the adjuster uses it to set a margin that centres the
     * navigation logo.
     */
    @Override
    public void returnSizeOfView(int viewAmt)
    {
        mHeaderFooterAdjuster.setMarginToCenterLogo(mNavigationTitleLogo, viewAmt);
    }

    /**
     * Same session refresh as refreshList, again without starting the spinner or setting the
     * refresh flag.
     */
    @Override
    public void refreshChallenge()
    {
        mCore.session().refreshChallenge(mChallengeId);
    }

    /**
     * Builds the adapter's rows in a fixed order: a RaceDataHeader, then one RaceDataRow for each
     * attribute in the order the model lists them. If the current score version is non-empty, a
     * UserDataHeader and one UserDataRow per non-null score follow. Attributes whose value is null
     * add no row.
     */
    private Object[] generateDataRows(String ChallengeId) {
        // each row needs
        // key
        // value
        // rank
        // avatar

        List<Object> dataRows = new ArrayList<Object>();

        RaceDataHeader raceDataHeader = new RaceDataHeader();
        dataRows.add(raceDataHeader);
        // Attributes that match no case below add nothing, and an attribute listed twice adds two
        // rows.
        ArrayList<ChallengeAttribute> attributesList = mSession.challengeModel(ChallengeId).attributes();

        for (int i = 0; i < attributesList.size(); i++) {
            switch (attributesList.get(i)) {

                case LAPS:
                    // Text rows such as laps and opponents carry the number as a string and no
                    // image id.
                    Integer lapsAmount = mSession.challengeModel(ChallengeId).laps();

                    if (lapsAmount != null) {
                        RaceDataRow lapsRow = new RaceDataRow(getResources().getString(R.string.ID_LAPS), String.valueOf(lapsAmount), null);
                        dataRows.add(lapsRow);
                    }
                    break;
                case OPPONENTS:
                    Integer opponentsAmount = mSession.challengeModel(ChallengeId).opponents();

                    if (opponentsAmount != null) {
                        RaceDataRow opponentsRow = new RaceDataRow(getResources().getString(R.string.ID_OPPONENTS), String.valueOf(opponentsAmount), null);
                        dataRows.add(opponentsRow);
                    }
                    break;
                case DIFFICULTY:
                    // A difficulty level not mapped below leaves the value null, and then no row
                    // is added.
                    String difficultyValue = null;
                    EventDifficulty difficultyAmount = mSession.challengeModel(ChallengeId).difficulty();

                    if (difficultyAmount != null) {
                        switch (difficultyAmount) {
                            case ROOKIE:
                                difficultyValue = getResources().getString(R.string.ID_ROOKIE);
                                break;
                            case AMATEUR:
                                difficultyValue = getResources().getString(R.string.ID_AMATEUR);
                                break;
                            case SEMI_PRO:
                                difficultyValue = getResources().getString(R.string.ID_SEMI_PRO);
                                break;
                            case PROFESSIONAL:
                                difficultyValue = getResources().getString(R.string.ID_PROFESSIONAL);
                                break;
                            case LEGEND:
                                difficultyValue = getResources().getString(R.string.ID_LEGEND);
                                break;
                        }

                        if (difficultyValue != null) {
                            RaceDataRow difficultyRow = new RaceDataRow(getResources().getString(R.string.ID_DIFFICULTY), difficultyValue, null);
                            dataRows.add(difficultyRow);
                        }
                    }
                    break;
                case TIME_OF_DAY:
                    Float timeOfDayAmount = mSession.challengeModel(ChallengeId).timeOfDay();

                    // For example, 7.25 gives hour 7, fraction 0.25 and 15 minutes, shown as
                    // "07:15"; 13.5 gives "13:30".
                    if (timeOfDayAmount != null) {
                        // Rounded to the minute first, so 13.999 gives "14:00" and not "13:60".
                        timeOfDayAmount = Math.round(timeOfDayAmount * 60) / 60f;
                        // Both start as the whole hour; maxHourOfDay holds the hour until it is
                        // reused for the minute count below.
                        long hourOfDay  = (long) Math.floor(timeOfDayAmount);
                        long maxHourOfDay  = (long) Math.floor(timeOfDayAmount);

                        // The fractional hour, for example 0.25 for 7.25, is later turned into
                        // minutes.
                        float diff = timeOfDayAmount  - maxHourOfDay;

                        String hourOfDayString = "";
                        String minutesOfDayString = "";

                        hourOfDay = maxHourOfDay;

                        // Hours below 10 get a leading zero, so the time always shows at least two
                        // hour digits.
                        if (hourOfDay < 10) {
                            hourOfDayString = "0" +  String.valueOf(hourOfDay);
                        }
                        else {
                            hourOfDayString = String.valueOf(hourOfDay);
                        }

                        // Because the value was rounded to the minute above, 60 times the fraction
                        // rounds to a whole minute between 0 and 59.
                        maxHourOfDay  = Math.round(60 * diff);

                        if (maxHourOfDay < 10) {
                            minutesOfDayString = "0" +  String.valueOf(maxHourOfDay);
                        }
                        else {
                            minutesOfDayString = String.valueOf(maxHourOfDay);
                        }

                        String time = hourOfDayString + ":" + minutesOfDayString;

                        RaceDataRow timeOfDayRow = new RaceDataRow(getResources().getString(R.string.ID_TIME_OF_DAY), time, null);
                        dataRows.add(timeOfDayRow);
                    }
                    break;
                case TIME_LAPSE:
                    Integer timeLapseAmount = mSession.challengeModel(ChallengeId).timeLapse();

                    if (timeLapseAmount != null) {
                        // Shown as a multiplier, so a value of 4 appears as "x4".
                        RaceDataRow timeLapseRow = new RaceDataRow(getResources().getString(R.string.ID_TIME_LAPSE), "x" + timeLapseAmount, null);
                        dataRows.add(timeLapseRow);
                    }
                    break;
                case CLOUD_COVER:
                    EventCloudCover cloudCoverAmount = mSession.challengeModel(ChallengeId).cloudCover();

                    if (cloudCoverAmount != null) {
                        // Unlike difficulty, a cloud state with no icon mapping still adds a row,
                        // with a null image id.
                        Integer cloudCoverId = null;

                        switch (cloudCoverAmount) {
                            case CLEAR:
                                cloudCoverId = R.drawable.clear_weather_icon;
                                break;
                            case CLOUDY:
                                cloudCoverId = R.drawable.cloudy_weather_icon;
                                break;
                            case OVERCAST:
                                cloudCoverId = R.drawable.overcast_weather_icon;
                                break;
                            case STORMY:
                                cloudCoverId = R.drawable.stormy_weather_icon;
                                break;
                        }

                        // Icon rows carry a null text value and the drawable id in its place.
                        RaceDataRow cloudCoverRow = new RaceDataRow(getResources().getString(R.string.ID_CLOUD_COVER), null, cloudCoverId);
                        dataRows.add(cloudCoverRow);
                    }
                    break;
                case PRECIPITATION:
                    EventPrecipitation precipitationAmount = mSession.challengeModel(ChallengeId).precipitation();

                    if (precipitationAmount != null) {

                        // As with cloud cover, an unmapped precipitation kind still adds a row
                        // with a null image id.
                        Integer precipitationId = null;

                        switch (precipitationAmount) {
                            case DRY:
                                precipitationId = R.drawable.dry_precipitation_icon;
                                break;
                            case DYNAMIC:
                                precipitationId = R.drawable.dynamic_precipitation_icon;
                                break;
                            case HEAVY:
                                precipitationId = R.drawable.heavy_precipitation_icon;
                                break;
                            case LIGHT:
                                precipitationId = R.drawable.light_precipitation_icon;
                                break;
                            case RANDOM:
                                precipitationId = R.drawable.random_precipitation_icon;
                                break;
                        }

                        RaceDataRow precipitationRow = new RaceDataRow(getResources().getString(R.string.ID_PRECIPITATION), null, precipitationId);
                        dataRows.add(precipitationRow);
                    }
                    break;
            }
        }

        // With no current version or no entries, the score section and its header are left out
        // entirely.
        ChallengeScoreListModelVersion currentVersion = mSession.challengeScoreListModel(ChallengeId).currentVersion();

        // The signed-in user's online id is copied into every score row.
        String onlineId = mSession.onlineId();

        if (currentVersion !=null && currentVersion.size() > 0) {
            UserDataHeader userHeader = new UserDataHeader();
            dataRows.add(userHeader);

            Score rank;

            int challengeSize = currentVersion.size();
            for (int i = 0;i < challengeSize; i++) {

                // Null entries are skipped, so the row count can be lower than the version's size.
                rank = currentVersion.itemAtIndex(i);

                if (rank != null) {
                    Integer scoreInt = null;

                    // A missing score stays null in the row rather than becoming zero.
                    if (rank.getScore() != null) {
                        scoreInt = rank.getScore();
                    }
                    ScoreType scoreType = rank.getType();
                    Integer rankInt = rank.getRank();

                    Boolean groupIcon = null;
                    String avatarString = null;

                    // Club entries use the club avatar id and set the group flag; account entries
                    // use the entry name as the avatar key. With no challenge type, both stay
                    // null.
                    if (rank.getScoreChallengeType() != null) {
                        switch (rank.getScoreChallengeType()) {
                            case CLUB:
                                groupIcon = true;
                                avatarString = rank.getClubAvatarId();
                                break;
                            case ACCOUNT:
                                groupIcon = false;
                                avatarString = rank.getName();
                                break;
                        }
                    }

                    UserDataRow rankRow = new UserDataRow(rank.getName(), scoreInt, rankInt, scoreType, onlineId,
                            groupIcon, avatarString);

                    dataRows.add(rankRow);
                }
            }
        }

        // Copies the list into a plain array in the same order, as the adapter takes an Object
        // array.
        Object[] completeDataRows = new Object[dataRows.size()];
        for (int i =0; i < dataRows.size();i++) {
            completeDataRows[i] = dataRows.get(i);
        }
        return completeDataRows;
    }

    /**
     * Marker row with no data; its position marks where the race-attribute section starts.
     */
    public class RaceDataHeader{
    }

    /**
     * One attribute line: a label plus either a text value or a drawable id, since the rows built
     * above set one and leave the other null.
     */
    public class RaceDataRow {

        public String mAttributeType;
        public String mAttribute;
        public Integer mImageId;

        public RaceDataRow(String type, String value, Integer imageid) {
            mAttributeType = type;
            mAttribute = value;
            mImageId = imageid;
        }
    }

    /**
     * Marker row with no data; it precedes the score rows and is only added when scores exist.
     */
    public class UserDataHeader {
    }

    /**
     * One score entry. mOnlineId holds the entry's name, and mSessionOnlineId holds the signed-in
     * user's id, which is the same on every row.
     */
    public class UserDataRow {

        public String mOnlineId;
        public Integer mScore;
        public Integer mRank;
        public ScoreType mScoreType;

        public String mSessionOnlineId;

        /**
         * True for club entries and false for accounts; null when the score had no challenge type.
         */
        public Boolean mIsClubAvatar;
        public String mAvatarId;

        public UserDataRow(String onlineId, Integer score, Integer rank, ScoreType scoreType, String sessionOnlineId,
                           Boolean isClubAvatar, String avatarId) {
            mOnlineId = onlineId;
            mScore = score;
            mRank = rank;
            mScoreType = scoreType;

            mSessionOnlineId = sessionOnlineId;

            mIsClubAvatar = isClubAvatar;
            mAvatarId = avatarId;
        }
    }

    /**
     * Avatar, club avatar, background and icon updates only redraw the existing rows, because the
     * row data itself is unchanged.
     */
    private BroadcastReceiver mAvatarUpdatedChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDetailsAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Rebuilds the rows when the session reports a change to this activity's challenge, and stops
     * the pull-to-refresh spinner if it is showing.
     */
    private BroadcastReceiver mChallengeUpdatedChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "challengeupdate called");

            // Changes to other challenges, or broadcasts without an id, are ignored.
            String challengeId = intent.getStringExtra("challenge_id");

            if (challengeId != null && challengeId.equals(mChallengeId)) {

                //We now need to close the refresh view

                if (mCurrentlyRefreshing) {
                    mCurrentlyRefreshing = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // need to rebuild our data source and then
                // notifyDataSetChanged

                Object[] dataRows = generateDataRows(challengeId);
                // The fresh array replaces the adapter's rows before the redraw, so new scores and
                // attributes appear.
                mDetailsAdapter.setObjectList(dataRows);
                mDetailsAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver mClubAvatarUpdatedChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mDetailsAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver mBackgroundUpdatedChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "track brackground update called");

            mDetailsAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver mIconUpdatedChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "track icon update called");

            mDetailsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Fills a new DisplayMetrics from the default display on each call.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    /**
     * super finishes the activity first; sendToPreviousPage then sets the exit transition and
     * notifies the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendToPreviousPage();
    }

    /**
     * Broadcasts the return to the previous page, marks the logged-in screen as current, fades the
     * title and sets a slide-back transition.
     */
    private void sendToPreviousPage() {
        mBroadcastMessageSender.sendPreviousDetailsPage();

        mSessionController.setAppScreen(SessionController.AppScreen.LOGGEDIN_SCREEN);

        // The title fades from opaque to transparent, starting after 100 ms and lasting 200 ms.
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setStartOffset(100);
        fadeOutAnimation.setDuration(200);

        mTitleSectionLayout.startAnimation(fadeOutAnimation);

        // Called after finish, this replaces the default exit animation with the slide-back pair.
        overridePendingTransition(R.anim.right_to_left_back, R.anim.left_to_right_back);
    }

    /**
     * Unregisters all five receivers registered in onCreate, so no broadcast reaches this activity
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mAvatarUpdatedChanged);
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mChallengeUpdatedChanged);
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mBackgroundUpdatedChanged);
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mIconUpdatedChanged);
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mClubAvatarUpdatedChanged);
    }

}
