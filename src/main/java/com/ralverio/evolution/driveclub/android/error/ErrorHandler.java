/*
 * Builds and drives a sliding error banner. The constructor sizes the box and its icon, headline
 * and description areas from the screen metrics, then parks the box just above the top edge.
 * showErrorMessage fills in the texts and slides the box down to the top of its parent, and
 * removeErrorMessage slides it back up. Both methods read and update the shared errorVisible flag.
 * So a show runs only while the banner counts as hidden, and a remove runs only while it counts as
 * shown.
 */
package com.ralverio.evolution.driveclub.android.error;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ErrorHandler {

	private DisplayMetrics mMetrics;
	private int mXAxisSpace;
	private RelativeLayout mErrorMessageLayout;
	private int mErrorMessageHeight;
	private int mErrorMessageWidth;
	private LinearLayout mErrorIconLayout;
	private ImageView mErrorIcon;
	private RelativeLayout mMessageLayout;
	private LinearLayout mErrorHeadlineLayout;
	private TextView mErrorHeadline;
	private LinearLayout mErrorDescriptionLayout;
	private TextView mErrorDescription;
	/**
	 * Background alpha on the 0–255 drawable scale, so the box stays partly see-through.
	 */
	private static final int mAlpha = 200;
	
	/**
	 * A zero duration makes the move happen at once; it is used when start is true.
	 */
	private static final int mAnimationImmediateTime = 0;
	private static final int mAnimationShowTime = 500;
	private static final int mAnimationRemoveTime = 500;
	/**
	 * Starts true so the constructor's removeErrorMessage(true) call passes its check and parks
	 * the box; it becomes false when that call's animation ends.
	 */
	private boolean errorVisible = true;
	private Context mContext;
	
	public ErrorHandler(RelativeLayout errorMessageLayout, LinearLayout errorIconLayout, ImageView errorIcon, RelativeLayout messageLayout, LinearLayout errorHeadlineLayout, TextView errorHeadline, LinearLayout errorDescriptionLayout, 
			TextView errorDescription, DisplayMetrics metrics, Context context) {
		
		mMetrics = metrics;
		
		mErrorMessageLayout = errorMessageLayout;
		mErrorIconLayout = errorIconLayout;
		mErrorIcon = errorIcon;
		mMessageLayout = messageLayout;
		mErrorHeadlineLayout = errorHeadlineLayout;
		mErrorHeadline = errorHeadline;
		mErrorDescriptionLayout = errorDescriptionLayout;
		mErrorDescription = errorDescription;
		// Drawn above its siblings so the banner covers the content it slides over.
		mErrorMessageLayout.bringToFront();
		// Kept invisible until the first zero-length move has placed it off screen, so it is not
		// shown at its layout position.
		mErrorMessageLayout.setVisibility(View.INVISIBLE);
		mErrorMessageLayout.getBackground().setAlpha(mAlpha);
		
		mContext = context;
		
		// Sizes must be set before the move below, because the hidden y position uses
		// mErrorMessageHeight.
		calculateErrorMessageDimensions(metrics);
		
		removeErrorMessage(true);
	}
	
	/**
	 * Derives every size from the screen pixel counts: the box is 90% of the width and 30% of the
	 * height, and inner widths and margins are fractions of that box width. For example, a
	 * 1080×1920 screen gives a 972×576 box, a 49-pixel large margin, a 24-pixel small margin, a
	 * 194-pixel square icon and a 680-pixel message area.
	 */
	private void calculateErrorMessageDimensions(DisplayMetrics metrics) {
		/* We define a large margin (5%) and a small margin (2.5%) */
		int largeMargin = (int) Math.round((0.05 * (mMetrics.widthPixels * 0.9)));
		int smallMargin = (int) Math.round((0.025 * (mMetrics.widthPixels * 0.9)));
		
		// Set dimensions of the main error message layout
		mErrorMessageHeight = (int) Math.round(mMetrics.heightPixels * 0.3);
		mErrorMessageWidth = (int) Math.round(mMetrics.widthPixels * 0.9);
		// This is half of the 10% of width left beside the box, so the box sits centered; on a
		// 1080-pixel screen it is 54 pixels on each side.
		mXAxisSpace = (int) Math.round(metrics.widthPixels * 0.05);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mErrorMessageLayout.getLayoutParams();
		lp.height = mErrorMessageHeight;
		lp.width = mErrorMessageWidth;
		
		// Set the layout of the error icon, which is in the size of 20% of the overall error message.
		int errorIconLayoutHeightWidth = (int) Math.round((0.2 * (mMetrics.widthPixels * 0.9)));
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mErrorIconLayout.getLayoutParams();
		lp1.height = errorIconLayoutHeightWidth;
		lp1.width = errorIconLayoutHeightWidth;
		lp1.setMargins(largeMargin, largeMargin, smallMargin, largeMargin);
		mErrorIconLayout.setLayoutParams(lp1);
		
		// Set the overall error message part. We set the size to the remaining area of the
		// error message
		int messageLayoutWidth = (int) Math.round((0.7 * (mMetrics.widthPixels * 0.9)));
		int messageLayoutHeight = (int) Math.round(mMetrics.heightPixels * 0.3);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mMessageLayout.getLayoutParams();
		lp2.height = messageLayoutHeight;
		lp2.width = messageLayoutWidth;
		lp2.setMargins(smallMargin, largeMargin, largeMargin, largeMargin);
		mMessageLayout.setLayoutParams(lp2);
		
		// Set the error headline, which contains the error reason. We defined that the error headline should have the size of 25% of the messageLayout
		int errorNetworkHeadlineWidth = (int) Math.round((0.7 * (mMetrics.widthPixels * 0.9)));
		// A quarter of the box height; on a 1920-pixel screen 576 × 0.25 gives 144 pixels, and the
		// description below takes the other three quarters, 432.
		int errorNetworkHeadlineHeight = (int) Math.round((0.25 * (mMetrics.heightPixels * 0.3)));
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mErrorHeadlineLayout.getLayoutParams();
		lp3.height = errorNetworkHeadlineHeight;
		lp3.width = errorNetworkHeadlineWidth;
		lp3.setMargins(0, 0, 0, largeMargin);
		mErrorHeadlineLayout.setLayoutParams(lp3);
		
		// Set the error description, which is the description of the thrown error. We defined that the error description should have the size of 75% of the messageLayout
		int errorNetworkDescriptionWidth = (int) Math.round((0.7 * (mMetrics.widthPixels * 0.9)));
		int errorNetworkDescriptionHeight = (int) Math.round((0.75 * (mMetrics.heightPixels * 0.3)));
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mErrorDescriptionLayout.getLayoutParams();
		lp4.height = errorNetworkDescriptionHeight;
		lp4.width = errorNetworkDescriptionWidth;
		lp4.setMargins(0, 0, 0, 0);
		mErrorDescriptionLayout.setLayoutParams(lp4);
	}
	
	/**
	 * Slides the box up by its own height, to just above the parent's top, and returns false
	 * without doing anything when the banner already counts as hidden. With start true the move
	 * takes no time, and the listener also makes the box visible, which is how the constructor
	 * places it; otherwise the slide lasts 500 ms.
	 */
	public boolean removeErrorMessage(boolean start) {
		
		if(errorVisible) {
			int animationTime;
			if(start) {
				animationTime = mAnimationImmediateTime;
			} else {
				animationTime = mAnimationRemoveTime;
			}
			
			// The x target equals the one in showErrorMessage, so the box only moves vertically.
			ObjectAnimator ObjectAnimatorX = ObjectAnimator.ofFloat(mErrorMessageLayout, "x", new float[] {mXAxisSpace});
			ObjectAnimator ObjectAnimatorY = ObjectAnimator.ofFloat(mErrorMessageLayout, "y", new float[] {-mErrorMessageHeight});
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(animationTime);
			animatorSet.playTogether(ObjectAnimatorX, ObjectAnimatorY);
			
			if(start) {
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						errorVisible = false;
					}
				});
			} else {
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The flag drops only once the slide finishes, so until then
						// showErrorMessage still returns false and another remove call still
						// passes the check.
						errorVisible = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
				});
			}
			
			animatorSet.start();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Puts errorReason in the headline and errorDescription in the description (note the parameter
	 * order), then slides the box down to y 0. It returns false and changes nothing, texts
	 * included, when the banner already counts as shown.
	 */
	public boolean showErrorMessage(boolean start, String errorDescription, String errorReason) {
		
		if(!errorVisible) {
			
			// Set the error message
			mErrorHeadline.setText(errorReason);
			
			// Set the error description
			mErrorDescription.setText(errorDescription);
				
			int animationTime;
			if(start) {
				animationTime = mAnimationImmediateTime;
			} else {
				animationTime = mAnimationShowTime;
			}
			
			ObjectAnimator ObjectAnimatorX = ObjectAnimator.ofFloat(mErrorMessageLayout, "x", new float[] {mXAxisSpace});
			ObjectAnimator ObjectAnimatorY = ObjectAnimator.ofFloat(mErrorMessageLayout, "y", new float[] {0});
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(animationTime);
			animatorSet.playTogether(ObjectAnimatorX, ObjectAnimatorY);
			
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// Set when the slide starts rather than when it ends, so a remove call made
					// during the downward slide is accepted at once.
					errorVisible = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
			});
			

			animatorSet.start();
			return true;
		} else {
			return false;
		}
	}
}
