package android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.loader.MemoryCache;
import com.ralverio.evolution.driveclub.android.loader.RecyclingBitmapDrawable;

/*
 * Memory cache with LruCache cache replacement policy. 
 */

public class LruMemoryCache implements MemoryCache<RecyclingBitmapDrawable>
{
    private static final String TAG = "LruMemoryCache";
    
    private LruCacheImpl mMemoryCache;
    private ImageLoader.ImageType mImageType;
    
    public LruMemoryCache(ImageLoader.ImageType inImageType)
    {
        mImageType = inImageType;
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        mMemoryCache = new LruCacheImpl(cacheSize, mImageType);
    }

   	/**
   	 * The limit is fixed at construction; this call changes nothing.
   	 */
   	@Override
	public void setLimit(long new_limit) 
	{
	}	
	
	@Override
	public synchronized void remove(String id)
	{
	    mMemoryCache.remove(id);		
	}
		
    @Override	
	public synchronized RecyclingBitmapDrawable get(String id)
	{
	    if(id != null)
	    {
	        return mMemoryCache.get(id);
	    }
	    else
	    {
	        return null;
	    }
    		
	}
	
    @Override
	public synchronized void put(String id, RecyclingBitmapDrawable bitmap)
	{ 
        // An existing entry is kept, and the new drawable is dropped without setDisplayedCounter.
        // The get also refreshes that entry's LRU position. The id must not be null, as LruCache
        // rejects null keys.
        if(get(id) == null)
        { 
            // Denote that this is a part of the displayed model
            bitmap.setDisplayedCounter(true);
            mMemoryCache.put(id, bitmap);
        }
	}

	@Override
	public synchronized void clear() 
	{
	    mMemoryCache.evictAll();
	}
	
	/**
	 * This locks on this object, while the pool iteration locks on the set itself.
	 */
	@Override
	public synchronized Bitmap getReusableBitmap(BitmapFactory.Options options) 
	{
	    return mMemoryCache.getBitmapFromReusableSet(options);
	}

    /**
     * This is not synchronized on this object and relies on the set's own locking.
     */
    @Override
    public void cacheBitmap(Bitmap bitmap)
    {
        mMemoryCache.cacheReusableBitmaps(bitmap);
    } 	
}
