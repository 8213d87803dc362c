package com.ralverio.evolution.driveclub.android.sizeadjust;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.R;

/*
*	Adjust the header and Footer based on the Screen Height
*/
public class DCHeaderFooterAdjuster {

	// defines
	private static final int DRIVE_CLUB_SCREEN_WIDTH = 695;
	private static final int DRIVE_CLUB_SCREEN_HEIGHT = 1135;
	private static double BOTTOM_BUTTON_BAR_PERCENTAGE;

	// margin, width & height constants.
	private static final double FRAGMENT_HEIGHT = 0.80;
	private static final double TOP_BUTTON_MARGIN = 0.091;
	private static final double SIDE_BUTTON_MARGIN = 0.0245;
	private static final double BUTTON_HEIGHT = 0.775;
	private static final double BUTTON_WIDTH = 0.132;
	private static final double TITLE_BAR_HEIGHT_PERCENTAGE = 0.1;
	private static final double LOGO_WIDTH = 0.95;
	private static final double LOGO_HEIGHT = 0.8;
	private static final double NAVIGATION_HEIGHT = 0.1;
	private static final double TITLE_SECTION_LAYOUT_MARGIN = 0.1;
	private static final double LOGIN_ICON_LEFT_HAND_SPACING_WIDTH =  0.054;
	private static final double LOGIN_ICON_WIDTH_HEIGHT_WIDTH = 0.5;
	private static final double CHALLENGE_TITLE_CHALLENGE_TYPE_LEFT_MARGIN = 0.0173;
	
	private static final double CHALLENGES_TEXT_HEIGHT_PERCENTAGE = 0.5;
	private static final double CHALLENGE_TYPE_TEXT_HEIGHT_PERCENTAGE = 0.3;
	private static final double CHALLENGES_CHALLENGES_TYPE_TEXT_WIDTH_PERCENTAGE = 	0.5;
	
	// instance variables
	private int mScreenWidth;
	private int mScreenHeight;
	private Display mDisplay;
	private Context mContext; 
	private Double mTitleBarHeight;
	private int mNavigationTitleLogoWidth;
	private int mSpaceUptoDriveClubLogo;
	private Double mFragmentHeight;
	private Double mBottomButtonBar;
	
	/**
	 * 
	 * @param width screen width in pixels
	 * @param height screen height in pixels
	 * @param context context used to resolve dimension resources
	 */
	public DCHeaderFooterAdjuster(int width, int height, Context context){
		mScreenWidth = width;
		mScreenHeight = height;
		mContext = context;
		// Title bar and bottom bar each take 10% of the height and the list area takes 80%, so
		// together they fill the screen. For a height of 1135 that is 113.5, 908 and 113.5 pixels.
		mTitleBarHeight = mScreenHeight * TITLE_BAR_HEIGHT_PERCENTAGE;
		mFragmentHeight = FRAGMENT_HEIGHT * mScreenHeight;
		mBottomButtonBar =  mScreenHeight * TITLE_BAR_HEIGHT_PERCENTAGE;
		
	}

	/**
	 * Truncates toward zero, so 908.0 becomes 908 and a height of 1921 gives 1536.
	 */
	public int getFragmentHeight(){
		return mFragmentHeight.intValue();
	}
	
	/**
	 * 
	 * @param fragmentContainer
	 */
	public void adjustListArea(LinearLayout fragmentContainer){
		if(mFragmentHeight != null){
			// adjust size of the fragment container
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)fragmentContainer.getLayoutParams();
			// The cast needs the container's parent to be a LinearLayout, otherwise it throws
			// ClassCastException. The existing params object is changed in place.
			lParams.width = mScreenWidth;
			lParams.height = mFragmentHeight.intValue();
			System.out.println("");
		}
	}
	
	/**
	 * 
	 * @param bottomButtonLayout
	 * @param myChallengesTabButton
	 * @param clubChallengesTabButton
	 * @param myCommunityTabButton
	 * @param clubCommunityTabButton
	 * @param evolutionTabButton
	 */
	public void adjustFooter(LinearLayout bottomButtonLayout ,ImageView myChallengesTabButton, 
			ImageView clubChallengesTabButton, ImageView myCommunityTabButton,
			ImageView clubCommunityTabButton, ImageView evolutionTabButton){
		if(mBottomButtonBar != null){

			// adjust size of the bottom button layout
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)bottomButtonLayout.getLayoutParams();
			lParams.width = mScreenWidth;
			lParams.height = mBottomButtonBar.intValue();
			System.out.println("");

			// calculate the margin to be left between the button based on the available width for the side button
			int sideMargin = Double.valueOf(SIDE_BUTTON_MARGIN * mScreenWidth).intValue();
			int topMargin = Double.valueOf(TOP_BUTTON_MARGIN * mBottomButtonBar).intValue();
			// Ten side margins because each of the five buttons gets one on its left and one on
			// its right. Integer division drops the remainder, so up to 4 pixels stay unused.
			int width = (mScreenWidth - (sideMargin*10)) / 5;
			int height = Double.valueOf(BUTTON_HEIGHT * mBottomButtonBar).intValue();

			// size and margins of the tab button
			LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) myChallengesTabButton.getLayoutParams();
			lParam.width = width;
			lParam.height = height;
			lParam.setMargins(sideMargin, topMargin, sideMargin, topMargin);
			// Buttons are shown only after their size and margins are set.
			myChallengesTabButton.setVisibility(View.VISIBLE);
			
			// size and margins of the tab button
			LinearLayout.LayoutParams lParam1 = (LinearLayout.LayoutParams) clubChallengesTabButton.getLayoutParams();
			lParam1.width = width;
			lParam1.height = height;
			lParam1.setMargins(sideMargin, topMargin, sideMargin, topMargin);
			clubChallengesTabButton.setVisibility(View.VISIBLE);
			
			// size and margins of the tab button
			LinearLayout.LayoutParams lParam2 = (LinearLayout.LayoutParams) myCommunityTabButton.getLayoutParams();
			lParam2.width = width;
			lParam2.height = height;
			lParam2.setMargins(sideMargin, topMargin, sideMargin, topMargin);
			myCommunityTabButton.setVisibility(View.VISIBLE);
			
			// size and margins of the tab button
			LinearLayout.LayoutParams lParam3 = (LinearLayout.LayoutParams) clubCommunityTabButton.getLayoutParams();
			lParam3.width = width;
			lParam3.height = height;
			lParam3.setMargins(sideMargin, topMargin, sideMargin, topMargin);
			clubCommunityTabButton.setVisibility(View.VISIBLE);
			
			// size and margins of the tab button
			LinearLayout.LayoutParams lParam4 = (LinearLayout.LayoutParams) evolutionTabButton.getLayoutParams();
			lParam4.width = width;
			lParam4.height = height;
			lParam4.setMargins(sideMargin, topMargin, sideMargin, topMargin);
			evolutionTabButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Set margins for the navigation title logo based on the current size of the title section 
	 * @param navigationTitleLogo
	 * @param sizeOfTitle
	 */
	public void setMarginToCenterLogo(ImageView navigationTitleLogo, int sizeOfTitle) {
		
		// calculate space left for the navigation title logo layout
		int overallTitleLogoLayoutSize = mScreenWidth - mSpaceUptoDriveClubLogo;
		// Both fields are only written by adjustHeader. Call that first, otherwise they are still
		// 0 here.
		int navigationTitleLogoAndTitle = mNavigationTitleLogoWidth + sizeOfTitle;
		int extraSpaceInTitleLogoLayout = overallTitleLogoLayoutSize - navigationTitleLogoAndTitle;
		
		// set the margin if there is enough extra space to centre the logo and title on the screen
		if(extraSpaceInTitleLogoLayout > mSpaceUptoDriveClubLogo){
			
			// half the extra space which needs to shifted to the right
			int margin = extraSpaceInTitleLogoLayout -  mSpaceUptoDriveClubLogo;
			// Example with width 695, height 1135 and sizeOfTitle 200: the layout size is 695 -
			// 152 = 543 and the extra space is 543 - 286 = 257. The margin is (257 - 152) / 2 =
			// 52, then 46 after the tenth is taken off. With less extra space than
			// mSpaceUptoDriveClubLogo the margin would be negative, so it is left as it is.
			margin = margin / 2;
			
			// reduce the margin by a tenth
			margin = Double.valueOf(margin - (margin * 0.1)).intValue();
			
			// set the margin
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)navigationTitleLogo.getLayoutParams();
			// Only the left margin is kept; top, right and bottom are set to 0.
			rParams.setMargins(margin, 0, 0, 0);
		}
	}
	/**
	 * 
	 * @param topTitleLayout
	 * @param loginStatusButton
	 * @param titleSectionLayout
	 */
	public void adjustHeader(RelativeLayout topTitleLayout, ImageView loginStatusButton, 
			RelativeLayout titleSectionLayout, ImageView navigationTitleLogo, LinearLayout challengesTitleLayout,
			TextView challengesTitleTextview, LinearLayout challengesTitleSectionLayout, TextView challengesTitleSectionTextView){
		// This must run before setMarginToCenterLogo, because it fills the fields that method
		// reads.
		if(mTitleBarHeight != null){

			// adjust size of relative layout
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)topTitleLayout.getLayoutParams();
			lParams.width = mScreenWidth;
			lParams.height = mTitleBarHeight.intValue();
			System.out.println("");

			// adjust the size and margins of the login status icon
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)loginStatusButton.getLayoutParams();
			// The login icon is square, half the title bar height: 56 for a 113.5 bar.
			rParams.width = Double.valueOf(LOGIN_ICON_WIDTH_HEIGHT_WIDTH * mTitleBarHeight).intValue();
			rParams.height = Double.valueOf(LOGIN_ICON_WIDTH_HEIGHT_WIDTH * mTitleBarHeight).intValue();
			int login_icon_left_space = Double.valueOf(LOGIN_ICON_LEFT_HAND_SPACING_WIDTH * mScreenWidth).intValue();
			rParams.setMargins(login_icon_left_space, 0, login_icon_left_space, 0);

			// adjust the margins for the title section layout
			RelativeLayout.LayoutParams rParams1 = (RelativeLayout.LayoutParams)titleSectionLayout.getLayoutParams();
			int titleSectionLayoutMargin = Double.valueOf(TITLE_SECTION_LAYOUT_MARGIN * mTitleBarHeight).intValue();
			rParams1.setMargins(titleSectionLayoutMargin, titleSectionLayoutMargin, titleSectionLayoutMargin, titleSectionLayoutMargin);

			// adjust the size of the navigation title logo
			RelativeLayout.LayoutParams rParams2 = (RelativeLayout.LayoutParams)navigationTitleLogo.getLayoutParams();
			rParams2.height = Double.valueOf(LOGO_HEIGHT * mTitleBarHeight).intValue();
			// The logo width is 0.95 of its height, so a 113.5 bar gives 90 by 86.
			rParams2.width = Double.valueOf(LOGO_HEIGHT * mTitleBarHeight * LOGO_WIDTH).intValue();
			int challenge_type_left_space = Double.valueOf(CHALLENGE_TITLE_CHALLENGE_TYPE_LEFT_MARGIN * mScreenWidth).intValue();

			// adjust the size of the challenges title layout
			LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams)challengesTitleLayout.getLayoutParams();
			lParams1.height = Double.valueOf(CHALLENGES_TEXT_HEIGHT_PERCENTAGE* mTitleBarHeight).intValue();
			lParams1.width = Double.valueOf(CHALLENGES_CHALLENGES_TYPE_TEXT_WIDTH_PERCENTAGE * mScreenWidth).intValue(); 
			
			// adjust the text size
			challengesTitleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dc_title_challenges_text_size));
			challengesTitleSectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dc_title_section_text_size));
			
			
			// offset from the left side of the screen to the start of the navigation logo
			mSpaceUptoDriveClubLogo = login_icon_left_space + login_icon_left_space + 
					Double.valueOf(LOGIN_ICON_WIDTH_HEIGHT_WIDTH * mTitleBarHeight).intValue() + 
					titleSectionLayoutMargin + titleSectionLayoutMargin ;
			// These fields repeat the formulas for the login icon, its two margins, the title
			// section margins and the logo width. Keep them in step with those lines. For 695 by
			// 1135 they give 37+37+56+11+11 = 152 and 86.
			mNavigationTitleLogoWidth = Double.valueOf(LOGO_HEIGHT * mTitleBarHeight * LOGO_WIDTH).intValue();
			
			// adjust the size of the challenges title section layout
			LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams)challengesTitleSectionLayout.getLayoutParams();
			lParams2.height = Double.valueOf(CHALLENGE_TYPE_TEXT_HEIGHT_PERCENTAGE * mTitleBarHeight).intValue();
			lParams2.width = Double.valueOf(CHALLENGES_CHALLENGES_TYPE_TEXT_WIDTH_PERCENTAGE * mScreenWidth).intValue();
			
			LinearLayout.LayoutParams lParams3 = (LinearLayout.LayoutParams)challengesTitleSectionTextView.getLayoutParams();
			// The text views wrap their content inside the fixed-size title layouts set above.
			lParams3.height = LayoutParams.WRAP_CONTENT;
			lParams3.width = LayoutParams.WRAP_CONTENT;
			
			LinearLayout.LayoutParams lParams4 = (LinearLayout.LayoutParams)challengesTitleTextview.getLayoutParams();
			lParams4.height = LayoutParams.WRAP_CONTENT;
			lParams4.width = LayoutParams.WRAP_CONTENT;
		}
	}
	

}
