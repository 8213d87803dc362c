/*
 * Sizes the views of a list cell, and blank bitmaps for it, from the screen dimensions so the cell
 * scales with the device. The constructor derives a base cell height from the screen height (0.514
 * of it, plus 0.39 of it for small layouts) and picks the race-area fraction. Every other method
 * multiplies these bases or the screen width by fixed fractions and truncates to whole pixels.
 * Methods edit each view's existing layout params in place, so every view they size must already
 * hold RelativeLayout or LinearLayout params of the cast type, or a ClassCastException follows.
 * adjustCellHeader and adjustExpiryIconLayout both size the same expiry layout, so their call
 * order decides its final size.
 */
package com.ralverio.evolution.driveclub.android.sizeadjust;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.rockerhieu.emojicon.EmojiconEditText;

/**
 * Keeps no view references, only the screen size and the heights derived from it, so one instance
 * can size any number of cells.
 */
public class DCAdapterCellAdjuster {

	/**
	 * Base cell height as a fraction of screen height; for example, on a 1135 px tall screen,
	 * 0.514 * 1135 = 583.39, which becomes 583.
	 */
	private static final double OVERALL_RELATIVE_LAYOUT_HEIGHT_PERCENT = 0.514;
	private static final double USER_ICON_TEXT_LAYOUT_WIDTH = 0.10;
	/**
	 * Used only when the small layout is chosen; for example, 0.39 * 1135 = 442.65, which becomes
	 * 442.
	 */
	private static final double OVERALL_RELATIVE_LAYOUT_HEIGHT_PERCENTAGE_SMALL = 0.39;
	private static final double USER_HANDLE_HEIGHT = 0.1;
	private static final double RACE_TYPE_AND_CAR_TYPE_TEXT = 0.085;
	private static final double USER_AVATAR_WIDTH_HEIGHT = 0.1;
	private static final double OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT_LARGE = 0.895;
	private static final double OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT_SMALL = 0.75;
  /**
   * Fraction of screen width; for example, on a 695 px wide screen, 0.0216 * 695 = 15.01, which
   * becomes 15.
   */
  private static final double PLAYER_SCORE_LAYOUT_MARGIN = 0.0216;
  private static final double EXPIRY_ICON_TEXT_LAYOUT_WIDTH = 0.5;
	
	private static final double OVERALL_RELATIVE_LAYOUT_MARGIN = 0.0173;
	
	private static final double PLAYER_LAYOUT_MARGIN =  0.03;	
	
	/**
	 * Fraction of screen width; for example, 0.187 * 695 = 129.97, which becomes 129.
	 */
	private static final double DELTA_ARROW_WIDTH = 0.187;
	
	/**
	 * Fraction of the race-area height rather than the base height; for example, 583 * 0.895 =
	 * 521.785, and * 0.479 = 249.9, which becomes 249.
	 */
	private static final double TRACK_LOGO_HEIGHT = 0.479;
	
	/**
	 * Fraction of the base cell height; for example, 0.096 * 583 = 55.97, which becomes 55.
	 */
	private static final double HEADER_LAYOUT_HEIGHT = 0.096;
	
	/**
	 * Fraction of the base cell height; for example, 0.1896 * 583 = 110.54, which becomes 110.
	 */
	private static final double PLAYER_SCORE_LAYOUT_HEIGHT = 0.1896;	
	
	/**
	 * mOverallLayoutHeightSmall stays 0 unless the instance was built with smallLayout true.
	 */
	private int mScreenWidth, mScreenHeight, mOverallLayoutHeight, mOverallLayoutHeightSmall;	
	private boolean mSmallLayout;
	/**
	 * Race-area sizes use 0.895 of the base height, or 0.75 in a small layout.
	 */
	private double OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT = OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT_LARGE;  

	public DCAdapterCellAdjuster(int screenWidth, int  screenHeight, boolean smallLayout) {
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		this.mSmallLayout = smallLayout;
		
		// intValue truncates toward zero rather than rounding, so every derived size here and
		// below drops its fraction.
		mOverallLayoutHeight = Double.valueOf(OVERALL_RELATIVE_LAYOUT_HEIGHT_PERCENT * mScreenHeight).intValue();
		
		if (mSmallLayout) {
			mOverallLayoutHeightSmall = Double.valueOf(OVERALL_RELATIVE_LAYOUT_HEIGHT_PERCENTAGE_SMALL * mScreenHeight).intValue();
			// This instance field is set once, before any sizing method can run, so all later
			// race-area sizes use 0.75 when the layout is small.
			OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT = OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT_SMALL;
		}
		
	}

	/**
	 * Width is the screen width and height is always the full base height, never the small one.
	 * ARGB_8888 takes 4 bytes a pixel, so 695 x 583 uses 1,620,740 bytes. createBitmap throws
	 * IllegalArgumentException if either size is 0 or less.
	 */
	public Bitmap generateEmptyTrackImageBitmap(){

		Config conf = Config.ARGB_8888; 
		Options o = new Options();
		o.inMutable = true;
		o.inJustDecodeBounds = true;

		return Bitmap.createBitmap(mScreenWidth, mOverallLayoutHeight, conf);
	}

	/**
	 * The height matches the one adjustTrackInformation gives the track logo view (249 in the
	 * running example), so this bitmap fills that view exactly.
	 */
	public Bitmap generateEmptyTrackLogoBitmap(){
		double overallRaceLayoutHeight = mOverallLayoutHeight * OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT;
		int trackLogoHeight = Double.valueOf(overallRaceLayoutHeight * TRACK_LOGO_HEIGHT).intValue();
		Config conf = Config.ARGB_8888;
		Options o = new Options();
		o.inMutable = true;


		return Bitmap.createBitmap(mScreenWidth, trackLogoHeight, conf);
	}
	

	/**
	 * The outer height switches to the small value, but the race layout's height is always
	 * computed from the full base height. For example, with a small layout on a 1135 px screen,
	 * the outer layout becomes 442 and the race layout 583 * 0.75 = 437.25, which becomes 437.
	 * When race_screen is false, the outer margins are left as they were.
	 */
	public void adjustOverallLayout(RelativeLayout overallRelativeLayout, RelativeLayout overallRaceLayout, RelativeLayout playerLayout, boolean race_screen){


		LayoutParams rParams = (RelativeLayout.LayoutParams) overallRelativeLayout.getLayoutParams();
		rParams.width = mScreenWidth;
		// The outer container shrinks for the small layout, and so does the race layout below.
		if (mSmallLayout)
			rParams.height = mOverallLayoutHeightSmall;
		else
			rParams.height = mOverallLayoutHeight;
		
		if (race_screen){
			// For example, 695 * 0.0173 = 12.02, which becomes 12; it is applied left, right and
			// bottom, with no top margin.
			int marginLayout = Double.valueOf(mScreenWidth * OVERALL_RELATIVE_LAYOUT_MARGIN).intValue();
			rParams.setMargins(marginLayout, 0, marginLayout, marginLayout);
		}
		
		rParams = (RelativeLayout.LayoutParams) overallRaceLayout.getLayoutParams();
		rParams.width = mScreenWidth;

		rParams.height =  
				Double.valueOf(mOverallLayoutHeight * OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT).intValue() ;	
				

	}


	/**
	 * Every size is based on the header height of 0.096 of the base height. Icons and the user
	 * text layout get three quarters of it.
	 */
	public void adjustCellHeader(RelativeLayout headerLayout, ImageView userIcon,
			LinearLayout userIconTextLayout, ImageView expiryIcon,
			RelativeLayout ExpiryIconTextLayout, ImageView raceTypeIcon) {

		int headerLayoutHeight = Double.valueOf(HEADER_LAYOUT_HEIGHT*mOverallLayoutHeight).intValue();
		
		LayoutParams rParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = headerLayoutHeight;
			
		rParams = (RelativeLayout.LayoutParams) userIcon.getLayoutParams();
		// Integer division: with a header of 55, 55 / 4 = 13, so icons get 42.
		rParams.height = headerLayoutHeight-headerLayoutHeight/4;
		
		
		// For example, 0.10 * 695 = 69.5, which becomes 69.
		int userIconTextLayoutWidth =  Double.valueOf(mScreenWidth* USER_ICON_TEXT_LAYOUT_WIDTH).intValue(); 
		rParams = (RelativeLayout.LayoutParams) userIconTextLayout.getLayoutParams();
		rParams.height = headerLayoutHeight-headerLayoutHeight/4;
		rParams.width = userIconTextLayoutWidth;
		
		rParams = (RelativeLayout.LayoutParams) expiryIcon.getLayoutParams();
		rParams.height = headerLayoutHeight-headerLayoutHeight/4;
		
		int expiryIconTextLayoutWidth =  Double.valueOf(mScreenWidth* EXPIRY_ICON_TEXT_LAYOUT_WIDTH).intValue();
		rParams = (RelativeLayout.LayoutParams) ExpiryIconTextLayout.getLayoutParams();
		rParams.height = headerLayoutHeight;
		// adjustExpiryIconLayout sets a fixed width and a three-quarter height on this same view.
		// Whichever of the two methods runs last decides the final size.
		rParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		
		rParams = (RelativeLayout.LayoutParams) raceTypeIcon.getLayoutParams();
		rParams.height = headerLayoutHeight-headerLayoutHeight/4;
		
	}
	
	public void adjustExpiryIconLayout( RelativeLayout ExpiryIconTextLayout) {
		int headerLayoutHeight = Double.valueOf(HEADER_LAYOUT_HEIGHT*mOverallLayoutHeight).intValue();
		
		int expiryIconTextLayoutWidth =  Double.valueOf(mScreenWidth* EXPIRY_ICON_TEXT_LAYOUT_WIDTH).intValue();
		LayoutParams rParams = (RelativeLayout.LayoutParams) ExpiryIconTextLayout.getLayoutParams();
		rParams.height = headerLayoutHeight-headerLayoutHeight/4;
		rParams.width = expiryIconTextLayoutWidth;

		
	}

	/**
	 * Vertical sizes come from the race-area height (base height times 0.895 or 0.75), except the
	 * two top margins, which use the base height. Horizontal sizes come from the screen width.
	 */
	public void adjustTrackInformation(ImageView trackLogo, RelativeLayout raceTypeLayout, RelativeLayout carTypeLayout, 
								       ImageView leadingPlayerAvatar, RelativeLayout leadingPlayerHandleLayout ,
									   ImageView trailingPlayerAvatar, RelativeLayout trailingPlayerHandleLayout, 
									   RelativeLayout leadingPlayerLayout, RelativeLayout trailingPlayerLayout, 
									   RelativeLayout userDetailsLayout, ImageView playerAvatar, RelativeLayout playerHandleLayout){

	
		int trackLogoHeight = 0;
		
		
		
		
		double overallRaceLayoutHeight = mOverallLayoutHeight * OVERALL_RACE_LAYOUT_PERCENTAGE_OF_LAYOUT_HEIGHT;

		
		trackLogoHeight = Double.valueOf(overallRaceLayoutHeight * TRACK_LOGO_HEIGHT).intValue();		
	
		LayoutParams rParams = (RelativeLayout.LayoutParams) trackLogo.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = trackLogoHeight;
		
		
		// For example, 583 * 0.02 = 11.66, which becomes 11.
		int topMarginRaceType = Double.valueOf(mOverallLayoutHeight * 0.02  ).intValue();
		// The race-type and car-type rows share this height; for example, 521.785 * 0.085 = 44.35,
		// which becomes 44.
		int textHeight =  Double.valueOf(overallRaceLayoutHeight * RACE_TYPE_AND_CAR_TYPE_TEXT).intValue();

		rParams = (RelativeLayout.LayoutParams) raceTypeLayout.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = textHeight;
		rParams.setMargins(0, topMarginRaceType, 0, 0);
		
		
		// For example, 583 * 0.005 = 2.9, which becomes 2.
		int topMarginCarType = Double.valueOf(mOverallLayoutHeight * 0.005  ).intValue(); 
	
		rParams = (RelativeLayout.LayoutParams) carTypeLayout.getLayoutParams();
		rParams.width = mScreenWidth;
		rParams.height = textHeight;
		rParams.setMargins(0, topMarginCarType, 0, 0);


		
		// One square size serves the leading, trailing and own-player avatars; for example,
		// 521.785 * 0.1 = 52.18, which becomes 52.
		int avatarDimensions  = Double.valueOf(overallRaceLayoutHeight * USER_AVATAR_WIDTH_HEIGHT).intValue();
		
		// Leading player avatar dimensions	
		
		rParams = (RelativeLayout.LayoutParams) leadingPlayerAvatar.getLayoutParams();
		rParams.width = avatarDimensions;
		rParams.height = avatarDimensions;

		// Leading user handle dimensions

		int userHandleHeight = Double.valueOf(overallRaceLayoutHeight * USER_HANDLE_HEIGHT).intValue();
				
		
		// The handle height computed just above uses the same 0.1 fraction, so it also equals 52
		// in the running example.
		rParams = (RelativeLayout.LayoutParams) trailingPlayerAvatar.getLayoutParams();
		rParams.width = avatarDimensions;
		rParams.height = avatarDimensions;

		
		// Player avatar layout margins

		int playerLayoutMargin =  Double.valueOf(mScreenWidth* PLAYER_LAYOUT_MARGIN).intValue();
		// For example, 0.03 * 695 = 20.85, which becomes 20. The leading layout gets it on the
		// left and the trailing one on the right, so the two sides mirror each other.
		rParams = (RelativeLayout.LayoutParams) leadingPlayerLayout.getLayoutParams();
		rParams.setMargins(playerLayoutMargin, 0, 0, 0);

		rParams = (RelativeLayout.LayoutParams) trailingPlayerLayout.getLayoutParams();
		rParams.setMargins(0, 0, playerLayoutMargin, 0);
				
		// Player handle layout dimensions
		
		int playerHandleWidth = mScreenWidth / 2 - (avatarDimensions + playerLayoutMargin + playerLayoutMargin);

		// Each handle fills half the screen minus one avatar and two margins; for example, 695 / 2
		// = 347, and 347 - (52 + 20 + 20) = 255.
		rParams = (RelativeLayout.LayoutParams) leadingPlayerHandleLayout.getLayoutParams();
		rParams.width = playerHandleWidth;
		rParams.height = userHandleHeight;
	

		rParams = (RelativeLayout.LayoutParams) trailingPlayerHandleLayout.getLayoutParams();
		rParams.width = playerHandleWidth;
		rParams.height = userHandleHeight;


		rParams = (RelativeLayout.LayoutParams) userDetailsLayout.getLayoutParams();
		rParams.setMargins(playerLayoutMargin, playerLayoutMargin, 0, playerLayoutMargin);
		

		// The user's own handle spans both halves; for example, 255 + 255 = 510.
		rParams = (RelativeLayout.LayoutParams) playerHandleLayout.getLayoutParams();
		rParams.width = playerHandleWidth + playerHandleWidth;
		rParams.height = userHandleHeight;


		rParams = (RelativeLayout.LayoutParams) playerAvatar.getLayoutParams();
		rParams.width = avatarDimensions;
		rParams.height = avatarDimensions;
	
	}

	/**
	 * Sizes one score row across the screen: a margin, the leading smiley and score, the delta
	 * column, then the trailing score and smiley. Every height equals the score layout height, and
	 * the widths are derived so they fit the screen width.
	 */
	public void adjustScoreInformation(RelativeLayout playerScoreLayout,
			RelativeLayout leadingPlayerScores,
			EmojiconEditText leadingScoreSmiley,
			RelativeLayout leadingScoreScoreLayout,
			RelativeLayout acceptButton, ImageView trophyImage,
			RelativeLayout acceptTextLayout,
			RelativeLayout trailingPlayerScores,
			EmojiconEditText trailingScoreSmiley,
			RelativeLayout trailingScoreScoreLayout,
			RelativeLayout deltaAndArrow,
			ImageView deltaArrow,
			LinearLayout deltaScoreLayout) {

		int playerScoreLayoutHeight = 0;
		int deltaArrowWidth = 0;
		int scoreWidth = 0;

		
		if (mSmallLayout) {
		}
		

		playerScoreLayoutHeight = Double.valueOf(PLAYER_SCORE_LAYOUT_HEIGHT*mOverallLayoutHeight).intValue();
		

			LayoutParams rParams = (RelativeLayout.LayoutParams) playerScoreLayout.getLayoutParams();
			rParams.width = mScreenWidth;
			rParams.height = playerScoreLayoutHeight;
			int playerScoreLayoutMargin =  Double.valueOf(mScreenWidth* PLAYER_SCORE_LAYOUT_MARGIN).intValue();
			rParams.setMargins(playerScoreLayoutMargin, playerScoreLayoutMargin, playerScoreLayoutMargin, playerScoreLayoutMargin);
			
			// Both smileys are squares whose side equals the row height, 110 in the running
			// example.
			rParams = (RelativeLayout.LayoutParams) leadingScoreSmiley.getLayoutParams();
			rParams.width = playerScoreLayoutHeight;
			rParams.height = playerScoreLayoutHeight;


			rParams = (RelativeLayout.LayoutParams) trailingScoreSmiley.getLayoutParams();
			rParams.width = playerScoreLayoutHeight;
			rParams.height = playerScoreLayoutHeight;


			rParams = (RelativeLayout.LayoutParams) leadingPlayerScores.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			
			rParams = (RelativeLayout.LayoutParams) trailingPlayerScores.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;

			deltaArrowWidth = Double.valueOf(DELTA_ARROW_WIDTH*mScreenWidth).intValue();

		

		rParams = (RelativeLayout.LayoutParams) deltaAndArrow.getLayoutParams();
		rParams.height = playerScoreLayoutHeight;
		rParams.width = deltaArrowWidth;

		rParams = (RelativeLayout.LayoutParams) deltaArrow.getLayoutParams();
		rParams.height = playerScoreLayoutHeight;
		rParams.width = deltaArrowWidth;
		

			rParams = (RelativeLayout.LayoutParams) deltaArrow.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			rParams.width = deltaArrowWidth;

			rParams = (RelativeLayout.LayoutParams) deltaScoreLayout.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			rParams.width = deltaArrowWidth;
		int margin =  Double.valueOf(OVERALL_RELATIVE_LAYOUT_MARGIN*mScreenWidth).intValue();
			
			// Removes the two outer margins, the delta column, both smiley squares and four
			// margins from the width, then halves the rest; for example, (695 - (30 + 129 + 220 +
			// 48)) / 2 = 268 / 2 = 134.
			scoreWidth = (mScreenWidth-(2*playerScoreLayoutMargin+deltaArrowWidth+2*playerScoreLayoutHeight+4*margin))/2;

			rParams = (RelativeLayout.LayoutParams) leadingScoreScoreLayout.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			rParams.width = scoreWidth;
			
			rParams = (RelativeLayout.LayoutParams) trailingScoreScoreLayout.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			rParams.width = scoreWidth;

		// The accept button spans one score layout plus one smiley; for example, 134 + 110 = 244.
		scoreWidth = scoreWidth+playerScoreLayoutHeight;
			
			rParams = (RelativeLayout.LayoutParams) acceptButton.getLayoutParams();
			rParams.height = playerScoreLayoutHeight;
			rParams.width = scoreWidth;
		
		// For example, 110 / 2 = 55.
		int trophyImageHeight = playerScoreLayoutHeight/2;
			
			rParams = (RelativeLayout.LayoutParams) trophyImage.getLayoutParams();
			rParams.height = trophyImageHeight;
			rParams.width = scoreWidth/3;
			
			rParams = (RelativeLayout.LayoutParams) acceptTextLayout.getLayoutParams();
			rParams.height = trophyImageHeight;
			// The text gets the width the trophy's third leaves; for example, 244 / 3 = 81 and 244
			// - 81 = 163, so the two always add up to the button width despite truncation.
			rParams.width = scoreWidth-scoreWidth/3;

	}

}
