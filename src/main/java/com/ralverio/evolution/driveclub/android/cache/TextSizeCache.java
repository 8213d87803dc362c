/*
 * Keeps measured text sizes and widths per text kind and per character count, learned from local
 * broadcasts. The constructor registers a receiver for the text_size_message action; each
 * broadcast carries a type id from "0" to "8" that picks one of nine maps, with the character
 * count as key, so a later broadcast for the same type and count overwrites the earlier entry.
 * getTextSize reads the same maps back and returns null when nothing is stored. destroy
 * unregisters the receiver using the context kept at construction.
 */
package com.ralverio.evolution.driveclub.android.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class TextSizeCache {

	/**
	 * One map per type id, in declaration order "0" to "8"; keys are character counts.
	 */
	private Map<Integer, TextCache> mUserIconText;
	private Map<Integer, TextCache> mExpiryIconText;
	private Map<Integer, TextCache> mRaceType;
	private Map<Integer, TextCache> mCarType;
	private Map<Integer, TextCache> mPlayerHandle;
	private Map<Integer, TextCache> mPlayerScore;
	private Map<Integer, TextCache> mAcceptText;
	private Map<Integer, TextCache> mDeltaText;
	private Map<Integer, TextCache> mUserPlayerHandle;

	private Context mContext;

	public TextSizeCache(Context context) {

		// mTextResizeReceiver is already set here because field initializers run before the
		// constructor body.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mTextResizeReceiver,
				new IntentFilter("text_size_message"));

		mUserIconText = new HashMap<Integer, TextSizeCache.TextCache>();

		mExpiryIconText = new HashMap<Integer, TextSizeCache.TextCache>();

		mRaceType = new HashMap<Integer, TextSizeCache.TextCache>();

		mCarType = new HashMap<Integer, TextSizeCache.TextCache>();

		mPlayerHandle = new HashMap<Integer, TextSizeCache.TextCache>();

		mPlayerScore = new HashMap<Integer, TextSizeCache.TextCache>();

		mAcceptText = new HashMap<Integer, TextSizeCache.TextCache>();

		mDeltaText = new HashMap<Integer, TextSizeCache.TextCache>();

		mUserPlayerHandle = new HashMap<Integer, TextSizeCache.TextCache>();

		mContext = context;
	}

	private BroadcastReceiver mTextResizeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String typeId = intent.getStringExtra("text_type_id");

			// -1 is the default for a missing extra and counts as absent below, so a broadcast
			// whose real value is -1 is dropped too.
			Integer numberOfCharacters = intent.getIntExtra(
					"number_of_characters", -1);
			Float textSize = intent.getFloatExtra("text_size", -1f);
			Integer measureWidth = intent.getIntExtra("measured_width",
					-1);

			// The boxed values come from primitives and so are never null; the -1 comparisons do
			// the filtering, and all four extras must be present.
			if (typeId != null && numberOfCharacters != null
					&& numberOfCharacters != -1 && textSize != null
					&& textSize != -1 && measureWidth != null
					&& measureWidth != -1) {

				// A type id outside "0" to "8" matches no branch and is ignored.
				if (typeId.equals("0")) {
					mUserIconText.put(numberOfCharacters, new TextCache(
							textSize, measureWidth));
				} else if (typeId.equals("1")) {
					mExpiryIconText.put(numberOfCharacters, new TextCache(
							textSize, measureWidth));
				} else if (typeId.equals("2")) {
					mRaceType.put(numberOfCharacters, new TextCache(textSize,
							measureWidth));
				} else if (typeId.equals("3")) {
					mCarType.put(numberOfCharacters, new TextCache(textSize,
							measureWidth));
				} else if (typeId.equals("4")) {
					mPlayerHandle.put(numberOfCharacters, new TextCache(
							textSize, measureWidth));
				} else if (typeId.equals("5")) {
					mPlayerScore.put(numberOfCharacters, new TextCache(
							textSize, measureWidth));
				} else if (typeId.equals("6")) {
					mAcceptText.put(numberOfCharacters, new TextCache(textSize,
							measureWidth));
				} else if (typeId.equals("7")) {
					mDeltaText.put(numberOfCharacters, new TextCache(textSize,
							measureWidth));
				} else if (typeId.equals("8")) {
					mUserPlayerHandle.put(numberOfCharacters, new TextCache(
							textSize, measureWidth));
				}
			}
		}
	};

	/**
	 * Without this call LocalBroadcastManager keeps referencing the receiver and, through it, this
	 * cache.
	 */
	public void destroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mTextResizeReceiver);
	}

	/**
	 * Returns null for a null argument, an unknown type id or a count never broadcast; the
	 * returned object is the stored one, so changing its public fields changes the cache.
	 */
	public TextCache getTextSize(String typeId, Integer numberOfCharacters) {
		TextCache cache = null;

		if (typeId != null && numberOfCharacters != null) {
			if (typeId.equals("0")) {
				cache = mUserIconText.get(numberOfCharacters);
			} else if (typeId.equals("1")) {
				cache = mExpiryIconText.get(numberOfCharacters);
			} else if (typeId.equals("2")) {
				cache = mRaceType.get(numberOfCharacters);
			} else if (typeId.equals("3")) {
				cache = mCarType.get(numberOfCharacters);
			} else if (typeId.equals("4")) {
				cache = mPlayerHandle.get(numberOfCharacters);
			} else if (typeId.equals("5")) {
				cache = mPlayerScore.get(numberOfCharacters);
			} else if (typeId.equals("6")) {
				cache = mAcceptText.get(numberOfCharacters);
			} else if (typeId.equals("7")) {
				cache = mDeltaText.get(numberOfCharacters);
			} else if (typeId.equals("8")) {
				cache = mUserPlayerHandle.get(numberOfCharacters);
			}
		}

		return cache;
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing TextSizeCache.
	 */
	public class TextCache {
		public Float mTextSize;
		public Integer mMeasureWidth;

		public TextCache(Float textSize, Integer measureWidth) {
			mTextSize = textSize;
			mMeasureWidth = measureWidth;
		}
	}

}
