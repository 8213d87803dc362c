/*
 * Sizes a call-to-action panel: the outer layout, then an image, a message row and a reason row
 * inside it. Vertical sizes and vertical margins are fractions of a fragment height the caller
 * supplies. Horizontal margins are fractions of the screen width, and each element is given the
 * full screen width. Every value is truncated to whole pixels.
 */
package com.ralverio.evolution.driveclub.android.sizeadjust;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class DCCallToActionAdjuster {	
	
	private static final double CALL_TO_ACTION_MARGIN_PERC_WIDTH = 0.0259;
	private static final double CALL_TO_ACTION_IMAGE_TOP_MARGIN_PERC = 0.173;
	private static final double CALL_TO_ACTION_IMAGE_HEIGHT_PERC = 0.267;
	private static final double CALL_TO_ACTION_MESSAGE_TOP_BOTTOM_MARGIN = 0.0451;
	private static final double CALL_TO_ACTION_MESSAGES_LEFT_RIGHT_MARGIN = 0.0331;
	private static final double CALL_TO_ACTION_MESSAGE_HEIGHT = 0.0762;
	private static final double CALL_TO_ACTION_MESSAGE_REASON_HEIGHT = 0.253;
	private static final int DRIVE_CLUB_SCREEN_WIDTH = 695;
	private static final int DRIVE_CLUB_SCREEN_HEIGHT = 1135;
	
	
	
	private int mScreenWidth, mScreenHeight, mFragmentHeight;	

	/**
	 * The fragment height passed here is the base for every vertical size in adjustCallToAction.
	 */
	public DCCallToActionAdjuster(int screenWidth, int  screenHeight, int fragmentHeight) {
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		this.mFragmentHeight = fragmentHeight;
		
	}
	
		
	public void adjustCallToAction(RelativeLayout mCallToActionLayout, ImageView mCallToActionImage,
        RelativeLayout mCallToActionMessageLayout, TextView mCallToActionMessage,
        RelativeLayout mCallToActionMessageReasonLayout, TextView mCallToActionMessageReason){

		
		// The outer layout takes the full screen width and the fragment height.
		LayoutParams rParams = (RelativeLayout.LayoutParams) mCallToActionLayout.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = mFragmentHeight;		
		
		// For example, 695 * 0.0259 = 18.0, which becomes 18, applied on all four sides.
		int callToActionMargin = Double.valueOf( mScreenWidth * CALL_TO_ACTION_MARGIN_PERC_WIDTH).intValue();
		rParams.setMargins(callToActionMargin, callToActionMargin, callToActionMargin, callToActionMargin);
		
	
		rParams = (RelativeLayout.LayoutParams) mCallToActionImage.getLayoutParams();
		// For example, with a 900 px fragment, the image height is 0.267 * 900 = 240.3, which
		// becomes 240. Its top margin is 0.173 * 900 = 155.7, which becomes 155.
		int callToActionImageSize = Double.valueOf(CALL_TO_ACTION_IMAGE_HEIGHT_PERC * mFragmentHeight).intValue();
		rParams.width = mScreenWidth;
		rParams.height = callToActionImageSize;
		int callToActionTopMargin = Double.valueOf(CALL_TO_ACTION_IMAGE_TOP_MARGIN_PERC * mFragmentHeight).intValue();
		rParams.setMargins(0, callToActionTopMargin, 0, 0);
		
		rParams = (RelativeLayout.LayoutParams) mCallToActionMessageLayout.getLayoutParams();
		// For example, with a 900 px fragment, the vertical margins are 0.0451 * 900 = 40.59,
		// which becomes 40. The side margins are 0.0331 * 695 = 23.0, which becomes 23. The
		// message height is 0.0762 * 900 = 68.58, which becomes 68.
		int callToActionMessageMarginTopBottom =Double.valueOf(CALL_TO_ACTION_MESSAGE_TOP_BOTTOM_MARGIN*mFragmentHeight).intValue(); 
	    int callToActionMessageMarginLeftRight =Double.valueOf(CALL_TO_ACTION_MESSAGES_LEFT_RIGHT_MARGIN*mScreenWidth).intValue(); 
	    int messageHeight  =Double.valueOf(CALL_TO_ACTION_MESSAGE_HEIGHT*mFragmentHeight).intValue();
	    
		rParams.width = mScreenWidth;   
		rParams.height = messageHeight;    
		rParams.setMargins(callToActionMessageMarginLeftRight, callToActionMessageMarginTopBottom, 
				           callToActionMessageMarginLeftRight, callToActionMessageMarginTopBottom);
		
		rParams = (RelativeLayout.LayoutParams) mCallToActionMessageReasonLayout.getLayoutParams();
		// For example, 0.253 * 900 = 227.7, which becomes 227. The reason row reuses the message's
		// side margins and has no vertical margins.
		int messageReasonHeight  = Double.valueOf(CALL_TO_ACTION_MESSAGE_REASON_HEIGHT*mFragmentHeight).intValue(); 
		rParams.width = mScreenWidth;
		rParams.height = messageReasonHeight;
		rParams.setMargins(callToActionMessageMarginLeftRight, 0, callToActionMessageMarginLeftRight, 0);
		
	}

	


}
