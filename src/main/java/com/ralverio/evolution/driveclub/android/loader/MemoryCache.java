package com.ralverio.evolution.driveclub.android.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A cache of drawables by id that also keeps bitmaps which can be decoded into again.
 */
public interface MemoryCache<T> {

	public void setLimit(long new_limit);

	public void remove(String id);

	public T get(String id);

	public void put(String id, T value);

	public void clear();

	/**
	 * Returns a bitmap the decode described by options can reuse, or null.
	 */
	public Bitmap getReusableBitmap(BitmapFactory.Options options);

	public void cacheBitmap(Bitmap bitmap);
}
