/*
 * Stand-in for the emojicon library's EmojiconEditText (com.rockerhieu.emojicon). The served
 * 1.3.1 lacks EmojiconsFragment.setCustomEmojies, so the keyboard's classes the app uses are
 * stood in for here. This one is a plain EditText; the system font draws the emoji.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
