/*
 * Stand-in for the emojicon library's EmojiconGridFragment (com.rockerhieu.emojicon); the served
 * 1.3.1 lacks EmojiconsFragment.setCustomEmojies, so the keyboard's classes are stood in for.
 * Only its listener is used; the stand-in EmojiconsFragment draws the grid itself.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

	/**
	 * Implemented by the activity hosting the keyboard; called when an emoji is tapped.
	 */
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
