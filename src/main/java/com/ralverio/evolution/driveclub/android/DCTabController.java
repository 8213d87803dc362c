/*
 * Keeps track of which of five challenge-list tabs is selected and rebuilds the list screen when
 * the selection changes. setLevelTabs is the single public method and drives the rest in a fixed
 * order: storeCurrentTabData saves the outgoing fragment's list into TabDataStorage under the old
 * tab, setLevelButtonState swaps the tab icons and the title text, and setListViewResults packs a
 * FragmentRequiredData, leaves it on the application object and replaces the fragment container
 * with a new ChallengeListFragment. mLevelTabs and mCurrentFragment carry this state between
 * calls, and a telemetry event is sent last.
 */
package com.ralverio.evolution.driveclub.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.adapters.solo.AdjustTextSizeCallback;
import com.ralverio.evolution.driveclub.android.adapters.solo.ChallengeListEntryWrapper;
import com.ralverio.evolution.driveclub.android.fragments.BaseListFragment;
import com.ralverio.evolution.driveclub.android.fragments.ChallengeListFragment;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.storage.TabDataStorage;
import com.ralverio.evolution.driveclub.android.storage.TabDataStorage.LevelTabs;

import net.alvilia.driveclub.mobile_core.ChallengeListType;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.Telemetry;

/**
 * Holds view references handed in by the owning screen, so it must be created after those views
 * exist and used on the thread that owns them.
 */
public class DCTabController {
    /**
     * Used for string resources and to reach the application object, which is cast to
     * DCApplicationController.
     */
    private Activity mActivity;

    /**
     * Read only in the constructor, to fetch the telemetry object.
     */
    private Core mCore;
    private TabDataStorage mTabDataStorage;
    /**
     * Used for dimension and drawable resources.
     */
    private Context mContext;
    private FragmentManager mFManager;
    private LinearLayout mBottomButtonLayout;
    private RelativeLayout mTopTitleLayout;
    private Typeface mFutura;
    private Typeface mStratum;
    private AdjustTextSizeCallback mAdjustTextSizeCallback;

    /**
     * The tab currently shown. It stays null until the first setLevelTabs call, which is what
     * makes that first call always take effect.
     */
    private LevelTabs mLevelTabs;
    /**
     * The fragment last placed in the container. storeCurrentTabData reads its list data before it
     * is replaced, so this must point at the fragment that is actually showing.
     */
    private BaseListFragment mCurrentFragment;
    private SessionController mSessionController;
    /**
     * Cached at construction, so later changes to the core's session are not picked up here.
     */
    private Telemetry mTelemetry;

    // Top Tab Level Widget's
    private ImageView mEvolutionTabButton;
    private ImageView mMyCommunityTabButton;
    private ImageView mClubCommunityTabButton;
    private ImageView mMyChallengesTabButton;
    private ImageView mClubChallengesTabButton;
    /**
     * Its text and text size are reset on every tab change.
     */
    private TextView mChallengeTitleSection;
    /**
     * Not used here directly; it is passed on to each new fragment through FragmentRequiredData.
     */
    private OnEditTextSetListener mOnEditListener;
    
    /**
     * The core must be non-null because its telemetry is fetched here. mLevelTabs starts as null
     * so that the first setLevelTabs call always runs.
     */
    public DCTabController(Context context, FragmentManager fManager, TabDataStorage dataStorage,
            ImageView myChallengeTab, ImageView clubChallengeTab, ImageView myCommunityTab,
            ImageView clubCommunityTab, ImageView evolutionTab, Activity activity, Core core, LinearLayout bottomButtonLayout, 
            RelativeLayout topTitleLayout, Typeface futura, Typeface stratum, OnEditTextSetListener onEditListener,
            TextView challengeTitleSection, SessionController sessionController, AdjustTextSizeCallback adjustTextSizeCallback) {

        mFManager = fManager;
        mTabDataStorage = dataStorage;
        mMyChallengesTabButton = myChallengeTab;
        mClubChallengesTabButton = clubChallengeTab;
        mMyCommunityTabButton = myCommunityTab;
        mClubCommunityTabButton = clubCommunityTab;
        mEvolutionTabButton = evolutionTab;
        mActivity = activity;
        mCore = core;
        mBottomButtonLayout = bottomButtonLayout;
        mTopTitleLayout = topTitleLayout;
        mFutura = futura;
        mStratum = stratum;
        mOnEditListener = onEditListener;
        mChallengeTitleSection = challengeTitleSection;
        mSessionController = sessionController;
        mContext = context;
        // Init the enum
        mLevelTabs = null;
        // mCore must already be assigned at this point, which is why the core is stored before
        // this line.
        mTelemetry = mCore.session().telemetry();
        mAdjustTextSizeCallback = adjustTextSizeCallback;
    }

    /**
     * Each case marks one icon as selected, marks the other four as unselected and sets the
     * matching title. For example, CLUB_COMMUNITY selects the club community icon and shows the
     * community club title. The default case changes nothing, so the previous display would stay.
     */
    private void setLevelButtonState(LevelTabs currentBottomTab) {
        switch (currentBottomTab) {
            case MY_CHALLENGES:
                setButtonTabColor(mMyChallengesTabButton, true, currentBottomTab);
                // All others set before redraw
                setButtonTabColor(mClubChallengesTabButton, false, LevelTabs.CLUB_CHALLENGES);
                setButtonTabColor(mMyCommunityTabButton, false, LevelTabs.MY_COMMUNITY);
                setButtonTabColor(mClubCommunityTabButton, false, LevelTabs.CLUB_COMMUNITY);
                setButtonTabColor(mEvolutionTabButton, false, LevelTabs.EVOLUTION);
                // getDimension returns a value already converted to pixels, so the unit has to be
                // COMPLEX_UNIT_PX; any scaled unit would apply the density conversion a second
                // time.
                mChallengeTitleSection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
                mChallengeTitleSection.setText(mActivity.getResources().getString(R.string.ID_MY_SOLO_CHALLENGES));
                break;
            case CLUB_CHALLENGES:
                setButtonTabColor(mClubChallengesTabButton, true, currentBottomTab);
                // All others set before redraw
                setButtonTabColor(mMyChallengesTabButton, false, LevelTabs.MY_CHALLENGES);
                setButtonTabColor(mMyCommunityTabButton, false, LevelTabs.MY_COMMUNITY);
                setButtonTabColor(mClubCommunityTabButton, false, LevelTabs.CLUB_COMMUNITY);
                setButtonTabColor(mEvolutionTabButton, false, LevelTabs.EVOLUTION);
                mChallengeTitleSection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
                mChallengeTitleSection.setText(mActivity.getResources().getString(R.string.ID_MY_CLUB_CHALLENGES));
                break;
            case MY_COMMUNITY:
                setButtonTabColor(mMyCommunityTabButton, true, currentBottomTab);
                // All others set before redraw
                setButtonTabColor(mMyChallengesTabButton, false, LevelTabs.MY_CHALLENGES);
                setButtonTabColor(mClubChallengesTabButton, false, LevelTabs.CLUB_CHALLENGES);
                setButtonTabColor(mClubCommunityTabButton, false, LevelTabs.CLUB_COMMUNITY);
                setButtonTabColor(mEvolutionTabButton, false, LevelTabs.EVOLUTION);
                mChallengeTitleSection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
                mChallengeTitleSection.setText(mActivity.getResources().getString(
                        R.string.ID_COMMUNITY_SOLO_CHALLENGES));
                break;
            case CLUB_COMMUNITY:
                setButtonTabColor(mClubCommunityTabButton, true, currentBottomTab);
                // All others set before redraw
                setButtonTabColor(mMyChallengesTabButton, false, LevelTabs.MY_CHALLENGES);
                setButtonTabColor(mClubChallengesTabButton, false, LevelTabs.CLUB_CHALLENGES);
                setButtonTabColor(mMyCommunityTabButton, false, LevelTabs.MY_COMMUNITY);
                setButtonTabColor(mEvolutionTabButton, false, LevelTabs.EVOLUTION);
                mChallengeTitleSection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
                mChallengeTitleSection.setText(mActivity.getResources().getString(
                        R.string.ID_COMMUNITY_CLUB_CHALLENGES));
                break;
            case EVOLUTION:
                setButtonTabColor(mEvolutionTabButton, true, currentBottomTab);
                // All others set before redraw
                setButtonTabColor(mMyChallengesTabButton, false, LevelTabs.MY_CHALLENGES);
                setButtonTabColor(mClubChallengesTabButton, false, LevelTabs.CLUB_CHALLENGES);
                setButtonTabColor(mMyCommunityTabButton, false, LevelTabs.MY_COMMUNITY);
                setButtonTabColor(mClubCommunityTabButton, false, LevelTabs.CLUB_COMMUNITY);
                mChallengeTitleSection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
                mChallengeTitleSection.setText(mActivity.getResources().getString(R.string.ID_EVOLUTION_CHALLENGES));
                break;
            default:
                break;
        }
    }

    /**
     * The drawable is chosen from bottomTabsType, not from the ImageView, so callers must pair
     * each icon with its own tab type or the wrong image appears.
     */
    private void setButtonTabColor(ImageView tabIcon, boolean selected, LevelTabs bottomTabsType) {

        // Stays null if no case matches. The call at the end would then clear the icon.
        Drawable currentImage = null;

        switch (bottomTabsType) {
            case MY_CHALLENGES:
                if (selected) {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.my_solo_challenges_tab_icon_selected);
                } else {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.my_solo_challenges_tab_icon_unselected);
                }
                break;
            case CLUB_CHALLENGES:
                if (selected) {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.my_club_challenges_tab_icon_selected);
                } else {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.my_club_challenges_tab_icon_unselected);
                }
                break;
            case MY_COMMUNITY:
                if (selected) {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.community_solo_challenges_tab_icon_selected);
                } else {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.community_solo_challenges_tab_icon_unselected);
                }
                break;
            case CLUB_COMMUNITY:
                if (selected) {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.community_club_challenges_tab_icon_selected);
                } else {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.community_club_challenges_tab_icon_unselected);
                }
                break;
            case EVOLUTION:
                if (selected) {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.evolution_challenges_tab_icon_selected);
                } else {
                    currentImage = mContext.getResources().getDrawable(
                            R.drawable.evolution_challenges_tab_icon_unselected);
                }
                break;
            default:
                break;
        }
        // Runs for every tab type, including the default case.
        tabIcon.setImageDrawable(currentImage);
    }

    /**
     * Wraps the data for a new ChallengeListFragment in a FragmentRequiredData, hands it to the
     * application and swaps the fragment into the fragment container.
     * 
     * @param start passed on to the fragment's required data.
     */
    private void setListViewResults(boolean start) {
        // A null result is treated as a tab with no saved list.
        ChallengeListEntryWrapper dataWrapper = mTabDataStorage.getSavedDataForSoloTab(mLevelTabs);

        ((DCApplicationController) mActivity.getApplication()).getMessageBroadcast();

        // The two branches build the same data. The only difference is newFragment, which is true
        // exactly when there is no saved wrapper.
        if (dataWrapper == null) {
            FragmentRequiredData requiredData = new FragmentRequiredData();
            requiredData.dataWrapper = dataWrapper;
            requiredData.newFragment = true;
            // getKey turns the tab into the ChallengeListType the fragment will show.
            requiredData.challengeListType = mTabDataStorage.getKey(mLevelTabs);
            requiredData.start = start;
            requiredData.futura = mFutura;
            requiredData.stratum = mStratum;
            requiredData.onEditTextSetListener = mOnEditListener;
            
            // The new fragment gets no arguments. Its data is left on the application object just
            // before the transaction below is committed.
            mCurrentFragment = new ChallengeListFragment();
            ((DCApplicationController) mActivity.getApplication()).setCurrentFragmentRequiredData(requiredData);
        } else {
            FragmentRequiredData requiredData = new FragmentRequiredData();
            requiredData.dataWrapper = dataWrapper;
            requiredData.newFragment = false;
            requiredData.challengeListType = mTabDataStorage.getKey(mLevelTabs);
            requiredData.start = start;
            requiredData.futura = mFutura;
            requiredData.stratum = mStratum;
            requiredData.onEditTextSetListener = mOnEditListener;

            // A new fragment is created even when saved data exists. The saved wrapper travels to
            // it through requiredData.
            mCurrentFragment = new ChallengeListFragment();
            ((DCApplicationController) mActivity.getApplication()).setCurrentFragmentRequiredData(requiredData);
        }
        
        // Adjust the text now we have text to adjust.
        mAdjustTextSizeCallback.adjustHeader();

        // replace removes whatever fragment is in dc_fragment_container. commit only schedules the
        // change, so the new fragment is attached on a later pass of the main thread, not before
        // this method returns.
        FragmentTransaction fragmentTransaction = mFManager.beginTransaction();
        fragmentTransaction.replace(R.id.dc_fragment_container, mCurrentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Reselecting the current tab does nothing. levelTab must not be null, because the switches below
     * throw on null.
     */
    public void setLevelTabs(LevelTabs levelTab) {
        // Initialisation catch.
        if (mLevelTabs == null || levelTab != mLevelTabs) {
            // Store any needed data on the previous tab.
            storeCurrentTabData();
            // Update the display to reflect the current Tab
            mLevelTabs = levelTab;
            // The previous tab's list has already been saved under the old key, because
            // storeCurrentTabData ran before mLevelTabs was overwritten. Doing these steps in the
            // other order would file the old data under the new tab.
            setLevelButtonState(levelTab);

            // Update the display of the challenge list based on the current Tab
            setListViewResults(false);
            
            // Maps the tab to its list type, so MY_COMMUNITY is reported as COMMUNITY_SOLO. It is
            // sent only when the tab really changes, so reselecting a tab logs nothing.
            switch (mLevelTabs) {
                case MY_CHALLENGES:
                    mTelemetry.selectedChallengeList(ChallengeListType.MY_SOLO);
                    break;
                case CLUB_CHALLENGES:
                    mTelemetry.selectedChallengeList(ChallengeListType.MY_CLUB);
                    break;
                case MY_COMMUNITY:
                    mTelemetry.selectedChallengeList(ChallengeListType.COMMUNITY_SOLO);
                    break;
                case CLUB_COMMUNITY:
                    mTelemetry.selectedChallengeList(ChallengeListType.COMMUNITY_CLUB);
                    break;
                case EVOLUTION:
                    mTelemetry.selectedChallengeList(ChallengeListType.EVOLUTION);
                    break;
                default:
                    break;
            }
        }
    }
            
    /**
     * Pass off storage to TabDataStorage. This will hold the results for the current selected tab.
     */
    private void storeCurrentTabData() {
        // On the first call there is no fragment yet and mLevelTabs is still null, so nothing is
        // saved.
        if (mCurrentFragment != null) {
            // mLevelTabs still names the outgoing tab here, so the list is stored under the tab it
            // came from.
            mTabDataStorage.setSavedDataForSoloTab(mLevelTabs, mCurrentFragment.getListData());
        }
    }
    
    /**
     * Class wrapping the required data to pass on to an instance of the ChallengeListFragment.
     *
     */
    public class FragmentRequiredData {
        /**
         * Null when there is no saved list for the tab. As a non-static inner class, each instance
         * keeps a reference to its DCTabController, and code outside needs one to create it.
         */
        public ChallengeListEntryWrapper dataWrapper;
        /**
         * True only when dataWrapper is null.
         */
        public boolean newFragment;
        /**
         * Which of the five list types the fragment should load, taken from TabDataStorage.getKey.
         */
        public ChallengeListType challengeListType;
        /**
         * setLevelTabs always passes false here.
         */
        public boolean start;
        /**
         * The same typefaces the controller was built with, handed on unchanged.
         */
        public Typeface futura;
        public Typeface stratum;
        /**
         * The listener given to the constructor, passed on to every fragment.
         */
        public OnEditTextSetListener onEditTextSetListener;
    }
}
