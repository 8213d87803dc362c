/*
 * Sizes the rows of a details list from the screen dimensions. The constructor computes one side
 * margin as a fraction of screen width. Each setter gives its row a height that is a fraction of
 * screen height, and a width equal to the screen width minus that margin on both sides. The casts
 * require the holders' views to carry the layout params type they are cast to.
 */
package com.ralverio.evolution.driveclub.android.sizeadjust;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ralverio.evolution.driveclub.android.details.DetailsAdapter;

public class DCAdapterChallengeDetailsAdjuster {
	
	private static final double USER_DETAILS_LAYOUT_DIMENSIONS = 0.056;
	private static final int DRIVE_CLUB_SCREEN_WIDTH = 695;
	private static final int DRIVE_CLUB_SCREEN_HEIGHT = 1135;
	private static final double DETAILS_MARGIN = 0.0235;
	private static final double TRACK_DETAILS_LAYOUT_DIMENSIONS = 0.0396;
	private static final double TRACK_DIVIDER_HEIGHT = 0.0422; 
	
	
	
	private int mScreenWidth, mScreenHeight, mDetailsMargin;

	public DCAdapterChallengeDetailsAdjuster(int screenWidth, int screenHeight) {
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		
		// For example, 695 * 0.0235 = 16.33, which becomes 16, so margined rows are 695 - 32 = 663
		// wide.
		this.mDetailsMargin =  Double.valueOf(mScreenWidth * DETAILS_MARGIN).intValue();
	}

	
	public void setTrackDetailsDimensions(DetailsAdapter.HolderRaceDataRow holder){
		
		// For example, 0.0396 * 1135 = 44.95, which becomes 44.
		int trackDetailsLayoutHeight = Double.valueOf(TRACK_DETAILS_LAYOUT_DIMENSIONS*mScreenHeight).intValue(); 
		
		
		LayoutParams rParams = (RelativeLayout.LayoutParams) holder.trackDetailsInformationLayout.getLayoutParams();
		rParams.width = mScreenWidth - 2 * mDetailsMargin;
		rParams.height = trackDetailsLayoutHeight;
		rParams.setMargins(mDetailsMargin, 0, mDetailsMargin, 0);
		
		
		int trackDetailsSixth = trackDetailsLayoutHeight/6;
		
		
		// The image gets the full row height; the cast needs the image to sit in a LinearLayout.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.trackDetailsImage.getLayoutParams();
		lParams.height = trackDetailsLayoutHeight;
		
		
	}
	
	public void setUserDetailsDimensions(DetailsAdapter.HolderUserDataRow holder){
		
		// For example, 0.056 * 1135 = 63.56, which becomes 63.
		int userDetailsLayoutHeight = Double.valueOf(USER_DETAILS_LAYOUT_DIMENSIONS*mScreenHeight).intValue(); 
			
		LayoutParams rParams = (RelativeLayout.LayoutParams) holder.userDetailsDataLayout.getLayoutParams();
		rParams.width = mScreenWidth - 2 * mDetailsMargin;
		rParams.height = userDetailsLayoutHeight;
		rParams.setMargins(mDetailsMargin, 0, mDetailsMargin, 0);
	
		
	}
	
	public void setTrackDividerDimensions(LinearLayout trackDivider){
		int trackDividerHeight = Double.valueOf( TRACK_DIVIDER_HEIGHT *mScreenHeight ).intValue(); 
		
		// Plain ViewGroup params need no cast, so the divider can sit in any parent. It spans the
		// full screen width with no side margins; for example, 0.0422 * 1135 = 47.9, which becomes
		// 47.
		ViewGroup.LayoutParams rParams = trackDivider.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = trackDividerHeight;
	
		
	}


}
