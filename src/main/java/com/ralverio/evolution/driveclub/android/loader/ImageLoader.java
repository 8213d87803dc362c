package com.ralverio.evolution.driveclub.android.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruMemoryCache;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralverio.evolution.driveclub.android.DCApplicationController;
import com.ralverio.evolution.driveclub.android.R;

import net.alvilia.driveclub.mobile_core.ResourcesModel;

/**
 * Shows the core's images of one type in image views, keeping the decoded drawables in a memory
 * cache. The core fetches missing images itself and announces them with its did_change
 * notifications, on which the callers call displayImage again.
 */
public class ImageLoader<T extends ImageView> {

	public enum ImageType {
		PSN_AVATAR, CLUB_AVATAR, TRACK_BACKGROUND, TRACK_LOGO
	}

	private Context mContext;
	private ImageType mImageType;
	private LruMemoryCache mMemoryCache;

	public ImageLoader(Context context, ImageType imageType) {
		mContext = context.getApplicationContext();
		mImageType = imageType;
		mMemoryCache = new LruMemoryCache(imageType);
	}

	/**
	 * Shows the image for id in view. A null id, or clear set, empties the view; so does an
	 * image the core does not have yet. The view's tag keeps the id it shows, so a view already
	 * showing id is left as it is; callers set the tag to null to have it shown again. With fadeIn
	 * a newly shown image fades in. The tag argument names the row the call is for; the image is
	 * decoded at once, so it is not needed to check the row later.
	 */
	public void displayImage(String id, T view, String tag, boolean clear, boolean fadeIn) {
		if (id == null || clear) {
			showDrawable(view, null, null);
			return;
		}

		if (id.equals(view.getTag()) && view.getDrawable() != null) {
			return;
		}

		RecyclingBitmapDrawable drawable = mMemoryCache.get(id);
		if (drawable != null) {
			// One more view shows the cached drawable.
			drawable.setDisplayedCounter(true);
		} else {
			byte[] bytes = imageBytes(id);
			if (bytes != null) {
				drawable = decode(bytes);
			}
			if (drawable == null) {
				showDrawable(view, null, null);
				return;
			}
			// put counts the first view that shows it.
			mMemoryCache.put(id, drawable);
		}

		showDrawable(view, drawable, id);
		if (fadeIn) {
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_imageview));
		}
	}

	/**
	 * Empties the cache. Drawables no view shows go to the reusable set.
	 */
	public void clearCache() {
		mMemoryCache.clear();
	}

	/**
	 * Sets the drawable and lets the one the view showed before know it is shown once less, so
	 * the cache may reuse its bitmap once it is evicted.
	 */
	private void showDrawable(T view, RecyclingBitmapDrawable drawable, String id) {
		Drawable previous = view.getDrawable();
		view.setImageDrawable(drawable);
		view.setTag(id);
		if (previous instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) previous).setDisplayedCounter(false);
		}
	}

	private byte[] imageBytes(String id) {
		ResourcesModel resources = ((DCApplicationController) mContext).getCore().resourcesModel();
		switch (mImageType) {
		case PSN_AVATAR:
			return resources.accountAvatar(id);
		case CLUB_AVATAR:
			return resources.clubAvatar(id);
		case TRACK_BACKGROUND:
			return resources.trackBackground(Integer.parseInt(id));
		default:
			return resources.trackIcon(Integer.parseInt(id));
		}
	}

	/**
	 * Decodes into a bitmap from the cache's reusable set when one is large enough. Returns null
	 * for bytes that are no image.
	 */
	private RecyclingBitmapDrawable decode(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Mutable, so the bitmap can be reused in turn.
		options.inMutable = true;
		options.inBitmap = mMemoryCache.getReusableBitmap(options);

		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IllegalArgumentException e) {
			// The reusable bitmap did not suit this image after all.
			options.inBitmap = null;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		return bitmap == null ? null : new RecyclingBitmapDrawable(mContext.getResources(), bitmap);
	}
}
