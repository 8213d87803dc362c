package com.ralverio.evolution.driveclub.android;

import android.widget.Button;

/**
 * Interface for passing on the top tab buttons once the tab fragment is ready.
 *
 */
public interface TopTabNotifierListener {
    /**
     * Called once the tab fragment's views exist, handing over two of its tab buttons.
     */
    public void topTabFragmentReady(Button myCommunityTab, Button tab1Button);
}
