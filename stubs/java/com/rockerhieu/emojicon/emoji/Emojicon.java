/*
 * Stand-in for the emojicon library's Emojicon (com.rockerhieu.emojicon.emoji); the served
 * 1.3.1 lacks EmojiconsFragment.setCustomEmojies, so the keyboard's classes are stood in for.
 * One emoji of the keyboard.
 */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

	private String mEmoji;

	public Emojicon(String emoji) {
		mEmoji = emoji;
	}

	public String getEmoji() {
		return mEmoji;
	}
}
