package com.ralverio.evolution.driveclub.android;

/**
 * Implemented by the screens whose title is an AutoResizeTextView. It is called once the title
 * has shrunk its text.
 */
public interface AutoResizeTextViewCallback {

	/**
	 * Receives the font size in pixels the view had before it shrank.
	 */
	public void returnSizeOfView(int previousFontSize);
}
