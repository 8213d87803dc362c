package com.ralverio.evolution.driveclub.android;

import com.rockerhieu.emojicon.EmojiconEditText;

/**
 * Interface for setting text on an EmojiconEditText.
 *
 */
public interface OnEditTextSetListener {
    /**
     * Called with the target field and the text to place into it.
     */
    public void setEditText(EmojiconEditText editText, String text);
}
