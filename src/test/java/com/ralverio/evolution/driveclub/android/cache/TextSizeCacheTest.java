/*
 * Fills the application's TextSizeCache through the broadcast path AutoResizeTextView uses, then
 * reads entries back by text type and character count. report sends through the application's
 * message broadcast and then idles the main looper. The local broadcast reaches its receiver only
 * when the looper runs, so the cache is read after delivery.
 */
package com.ralverio.evolution.driveclub.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralverio.evolution.driveclub.android.DCApplicationController;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application's text size cache, filled as AutoResizeTextView fills it: through
 * BroadcastMessageSender.sendTextSizeInformation.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSizeCacheTest {

	private DCApplicationController mApp = (DCApplicationController) RuntimeEnvironment.getApplication();
	/**
	 * The cache instance the application itself uses, so it is filled by the application's
	 * receiver.
	 */
	private TextSizeCache mCache = mApp.getTextSizeCache();

	private void report(String type, int characters, float size, int width) {
		mApp.getMessageBroadcast().sendTextSizeInformation(type, characters, size, width);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTypeKeepsItsOwnSizePerLength() {
		// Types "0" to "8" at length 6: type 3, for example, stores size 13f and width 103.
		for (int type = 0; type <= 8; type++) {
			report(String.valueOf(type), 6, 10f + type, 100 + type);
		}
		for (int type = 0; type <= 8; type++) {
			TextSizeCache.TextCache hit = mCache.getTextSize(String.valueOf(type), 6);
			assertEquals(10f + type, hit.mTextSize, 0f);
			assertEquals(Integer.valueOf(100 + type), hit.mMeasureWidth);
		}
		// another length misses; a later report for the same type and length replaces the entry
		assertNull(mCache.getTextSize("4", 7));
		report("4", 6, 9f, 80);
		assertEquals(9f, mCache.getTextSize("4", 6).mTextSize, 0f);
	}

	@Test
	public void incompleteReportsAreDropped() {
		// A report built by hand with every extra except the width; neither it nor the one with a
		// null type creates an entry.
		Intent noWidth = new Intent("text_size_message");
		noWidth.putExtra(BroadcastMessageSender.TEXT_TYPE_ID, "2");
		noWidth.putExtra(BroadcastMessageSender.NUMBER_OF_CHARACTERS, 5);
		noWidth.putExtra(BroadcastMessageSender.TEXT_SIZE, 12f);
		LocalBroadcastManager.getInstance(mApp).sendBroadcast(noWidth);
		report(null, 5, 12f, 90);
		assertNull(mCache.getTextSize("2", 5));
		assertNull(mCache.getTextSize(null, 5));
	}
}
