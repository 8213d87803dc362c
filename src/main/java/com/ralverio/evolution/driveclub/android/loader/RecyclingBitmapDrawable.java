package com.ralverio.evolution.driveclub.android.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A view-reference counter decides when the bitmap may be recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	static final String TAG = "CountingBitmapDrawable";

	/**
	 * setDisplayedCounter adds one for true and removes one for false, with no lower bound.
	 */
	private int mDisplayedCounter = 0;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);

	}

	/**
	 * Increase or decrease the counter depending on we know if this bitmap is
	 * being used in a ImageView or not
	 */
	public synchronized void setDisplayedCounter(boolean in_use) {
		if (in_use) {

			mDisplayedCounter++;
		} else {

			mDisplayedCounter--;
		}
	}

	/**
	 * Return the recyclable state of this bitmapDrawable, only if it's not
	 * displayed we are allowed to recycle it
	 */
	public synchronized boolean isRecyclable() {
		// Zero and negative counts both mean recyclable.
		return mDisplayedCounter <= 0;
	}

	public int getDisplayedCounter(){

		return mDisplayedCounter;
	}

}
