package android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.loader.RecyclingBitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// The purpose of this class is to add reuse ability to LruCache
public class LruCacheImpl extends LruCache<String, RecyclingBitmapDrawable>
{
	private Set<SoftReference<Bitmap>> mReusableBitmaps;
	private ImageLoader.ImageType mImageType;
	private static final String TAG = "LruCacheImpl";
    /**
     * size is the budget in kilobytes, the same unit sizeOf returns.
     */
    public LruCacheImpl(int size, ImageLoader.ImageType imageType) 
    {
        super(size);
        mImageType = imageType;
        mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    }

    /**
     * SoftReference does not override equals, so adding the same bitmap twice gives two entries in
     * the set.
     */
    public void cacheReusableBitmaps(Bitmap bitmap)
    {
        mReusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
    }
     
    @Override
    protected int sizeOf(String key, RecyclingBitmapDrawable value)
    {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        int bitmapSize = getBitmapSize(value) / 1024;
        // An entry under 1 KB would count as 0 and never push the cache toward its limit, so it
        // counts as 1. For example, 600 bytes gives 600 / 1024 = 0, which becomes 1.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

    public static int getBitmapSize(BitmapDrawable value) 
    {
        Bitmap bitmap = value.getBitmap();

        // Allocated bytes can potentially be larger than bitmap byte count.
        return bitmap.getAllocationByteCount();
    }
    
    // Put the bitmap of the removed entry into the reusable set.
    @Override
    protected void entryRemoved(boolean evicted, String key,
            RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) 
    {
        // isInstance is false for null, so a null oldValue is skipped.
        if (RecyclingBitmapDrawable.class.isInstance(oldValue))
        {
        	RecyclingBitmapDrawable oldRecycledDrawable = oldValue;
        	
        	// Only live bitmaps flagged recyclable are pooled, since a recycled bitmap cannot be
        	// decoded into.
        	if(oldRecycledDrawable.getBitmap() != null && 
        			oldRecycledDrawable.getBitmap().isRecycled() == false &&
        			oldRecycledDrawable.isRecyclable())                        
        	{
        	    if(mImageType == ImageLoader.ImageType.PSN_AVATAR)
        	    {
        	        Log.e(TAG, "Psn avatar put into reuse queue");
        	    }
        	    if(mImageType == ImageLoader.ImageType.CLUB_AVATAR)
                {
                    Log.e(TAG, "Club avatar put into reuse queue");
                }
	            // The soft reference lets the GC reclaim pooled bitmaps under memory pressure;
	            // cleared references are pruned in getBitmapFromReusableSet.
	            mReusableBitmaps.add(new SoftReference<Bitmap>(oldRecycledDrawable.getBitmap()));
        	}
        }
    }
     	
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) 
    {
        Bitmap bitmap = null;

        // This check runs outside the lock and only skips the work when the set is empty.
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) 
        {
            // A synchronizedSet must be locked by hand while iterating, or concurrent adds can
            // break the iterator.
            synchronized (mReusableBitmaps) 
            {
                final Iterator<SoftReference<Bitmap>> iterator
                        = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext()) 
                {
                    item = iterator.next().get();

                    if (null != item && item.isMutable()) 
                    {
                        // Check to see it the item can be used for inBitmap.
                        if (canUseForInBitmap(item, options)) 
                        {
                            bitmap = item;
                            // Remove from reusable set so it can't be used again.
                            iterator.remove();
                            break;
                        } 
                    } 
                    else 
                    {
                     // Remove from the set if the reference has been cleared.
                        iterator.remove();
                    }
                }
            }
        }

        // The bitmap may have been recycled after it was pooled; returning null makes the caller
        // decode into a new bitmap.
        if(bitmap!=null && bitmap.isRecycled())
            return null;
        else
            return bitmap;
    }

    /**
     * Expects outWidth and outHeight from a bounds decode and an inSampleSize of at least 1. For
     * example, 1000x800 with inSampleSize 2 and an ARGB_8888 candidate needs 500 * 400 * 4 =
     * 800000 bytes of the candidate's allocation.
     */
    boolean canUseForInBitmap(Bitmap candidate,  BitmapFactory.Options targetOptions) 
    {
    	boolean use = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
        {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of
            // the new bitmap is smaller than the reusable bitmap candidate
            // allocation byte count.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            use = byteCount <= candidate.getAllocationByteCount();
        }
        
        // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
        else if (candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize == 1) 
        {
            use = true;
        }
        else        	
		{
        	use = false;
		}
        return use;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    int getBytesPerPixel(Bitmap.Config config) 
    {
        if (config == Bitmap.Config.ARGB_8888)
		{
			return 4;
		}
		else if (config == Bitmap.Config.RGB_565)
		{
			return 2;
		}
        else if (config == Bitmap.Config.ARGB_4444)
		{
			return 2;
		}
        else if (config == Bitmap.Config.ALPHA_8) 
		{
			return 1;
		}
        // Any other config counts as 1 byte per pixel.
        return 1;
    }
}
