package com.ralverio.evolution.driveclub.android.sizeadjust;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Adjust all the UI elements on the PSN page based on the resolution of the device 
 */
public class DCPsnPageAdjuster {
	
	// defines;
	private static final int DRIVE_CLUB_SCREEN_WIDTH = 695;
	private static final int DRIVE_CLUB_SCREEN_HEIGHT = 1135;
	
	
	
	// generic
	private static final double PSN_SIGNIN_BUTTON_HEIGHT_PERCENTAGE = 0.075;
	private static final double PSN_SIGNIN_BUTTON_LEFT_RIGHT_SPACER = 0.091;
	
	// constants
	double DRIVE_CLUB_LEGAL_TEXT_HEIGHT = 0.05;
	double DRIVE_CLUB_LEGAL_TEXT_MARGIN = 0.05;	
	
	// welcomeLogo
	private static final double DRIVECLUB_LOGO_WIDTH_PERCENTAGE = 0.34;
	private static final double DRIVECLUB_LOGO_HEIGHT_PERCENTAGE = 0.48;
	private static final double DRIVECLUB_LOGO_TOP_SPACER = 0.129 ;
	private static final double PSN_SIGNIN_LOGIN_BUTTON_TOP_SPACER_HEIGHT = 0.128 ;
	
	private Display mDisplay;
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Constructor. 
	 */
	public DCPsnPageAdjuster(Display display){
		
		mDisplay = display;
		
		// obtain the screen width and Height
		Point size = new Point();
		// The size is read once here. Later rotation or resizing is not reflected in this
		// adjuster.
		mDisplay.getSize(size);
		mScreenWidth = size.x;
		mScreenHeight = size.y;
	}
	
	/**
	 * adjust the PSN page elements size
	 * @param welcomeBackground
	 * @param welcomeLogo
	 * @param welcomeLogoTopSpacer
	 * @param psnSignInTopSpacer
	 * @param mSignInButtonText
	 * @param mSignInButtonOverallLayout
	 * @param mSignInButtonLayout
	 * @param loginSpinner
	 */
	public void adjustPsnPage(RelativeLayout welcomeBackground, ImageView welcomeLogo, LinearLayout welcomeLogoTopSpacer,
			RelativeLayout psnSignInTopSpacer, TextView mSignInButtonText, RelativeLayout mSignInButtonOverallLayout,
			RelativeLayout mSignInButtonLayout, ImageView loginSpinner){
		
		// background
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)welcomeBackground.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = mScreenHeight;
		
		// logo of drive club
		RelativeLayout.LayoutParams rParams1 = (RelativeLayout.LayoutParams)welcomeLogo.getLayoutParams();
		// Both logo sides scale with the screen height, so its 0.34 : 0.48 shape holds on any
		// width. For a height of 1135 this gives 385 by 544.
		rParams1.width = Double.valueOf(DRIVECLUB_LOGO_WIDTH_PERCENTAGE * mScreenHeight).intValue(); 
		rParams1.height = Double.valueOf(DRIVECLUB_LOGO_HEIGHT_PERCENTAGE *  mScreenHeight).intValue(); 
		
		// spacer above the drive club logo
		RelativeLayout.LayoutParams rParams2 = (RelativeLayout.LayoutParams)welcomeLogoTopSpacer.getLayoutParams();
		rParams2.height = Double.valueOf(DRIVECLUB_LOGO_TOP_SPACER * mScreenHeight).intValue(); 
		rParams2.width =mScreenWidth;
		
		// the sign in elements are optional
		if(psnSignInTopSpacer != null && mSignInButtonText != null && mSignInButtonOverallLayout != null && 
				mSignInButtonLayout != null && loginSpinner != null ){
			
			
			// psnSignInTopSpacer
			RelativeLayout.LayoutParams rParams3 = (RelativeLayout.LayoutParams)psnSignInTopSpacer.getLayoutParams();
			int psnSignInTopSpacerHeight = Double.valueOf(PSN_SIGNIN_LOGIN_BUTTON_TOP_SPACER_HEIGHT * mScreenHeight).intValue(); 
			rParams3.height =psnSignInTopSpacerHeight;
			rParams3.width =mScreenWidth;
			
			
			// adjust the login spinner size
			RelativeLayout.LayoutParams rParams4 = (RelativeLayout.LayoutParams)loginSpinner.getLayoutParams();
			// The spinner takes 60% of the spacer, with 20% above and below. A spacer of 145 gives
			// 29 + 87 + 29 = 145.
			int psnButtonMargin = Double.valueOf(psnSignInTopSpacerHeight * 0.2).intValue();
			int psnSpinnerHeightWidth =  Double.valueOf(psnSignInTopSpacerHeight * 0.6 ).intValue();
			rParams4.height = psnSpinnerHeightWidth; 
			rParams4.width = psnSpinnerHeightWidth;
			rParams4.setMargins(0, psnButtonMargin, 0, psnButtonMargin);
			
			// overall sign in button layout
			RelativeLayout.LayoutParams rParams5 = (RelativeLayout.LayoutParams)mSignInButtonOverallLayout.getLayoutParams();
			int psnSignInButtonHeight = Double.valueOf(PSN_SIGNIN_BUTTON_HEIGHT_PERCENTAGE * mScreenHeight).intValue(); 
			rParams5.height = psnSignInButtonHeight;
			// For a width of 695 each side margin is 63, so the button is 569 wide. For a height
			// of 1135 it is 85 high.
			int leftRightMargins = Double.valueOf(PSN_SIGNIN_BUTTON_LEFT_RIGHT_SPACER* mScreenWidth).intValue(); 
			rParams5.width = mScreenWidth - ( leftRightMargins * 2);
			
			// sigin button text.
			mSignInButtonText.setBackgroundColor(Color.TRANSPARENT);
			// Top and bottom margins of a fifth of the button's height (17 for an 85 button).
			RelativeLayout.LayoutParams rParams6 = (RelativeLayout.LayoutParams)mSignInButtonText.getLayoutParams();
			int psnSignInTextTopBottomMargin = Double.valueOf(0.2* psnSignInButtonHeight).intValue();
			rParams6.setMargins(0, psnSignInTextTopBottomMargin, 0, psnSignInTextTopBottomMargin );
			
			mSignInButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		} 
		
	}
	/*
	 * adjust the drive club legal text height,margin
	 */
	public void adjustDriveClubLegalText(LinearLayout driveClubLegalText){
		// The cast needs the legal text's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)driveClubLegalText.getLayoutParams();
		int textHeight = Double.valueOf(DRIVE_CLUB_LEGAL_TEXT_HEIGHT * mScreenHeight ).intValue();
		int textMargin  = Double.valueOf(DRIVE_CLUB_LEGAL_TEXT_MARGIN * mScreenWidth).intValue();
		// The bottom margin is a quarter of the text height: height 1135 gives a height of 56 and
		// a margin of 14. Width 695 gives side margins of 34.
		rParams.setMargins(textMargin, 0, textMargin, textHeight/4);
		rParams.width = mScreenWidth ;
		rParams.height = textHeight;
	}
}
