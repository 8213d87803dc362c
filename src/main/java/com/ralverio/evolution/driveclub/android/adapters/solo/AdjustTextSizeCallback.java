package com.ralverio.evolution.driveclub.android.adapters.solo;

/**
 * Callback for components whose header text size needs adjusting.
 */

public interface AdjustTextSizeCallback {
	/**
	 * Adjust the header text size.
	 */
	public void adjustHeader();
}
