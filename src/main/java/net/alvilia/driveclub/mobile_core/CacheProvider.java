package net.alvilia.driveclub.mobile_core;

/**
 * getData returns nothing directly, so a result arrives only through the CacheDataHandler passed
 * in, whose onData repeats the id and key.
 */
public abstract class CacheProvider {
    /**
     * delete all data held by the cache
     * @param id       identifier for the resource
     */
    public abstract void deleteCache(String id);

    /**
     * put data into cache
     * @param id       identifier for the resource
     * @param key      key for an item to be stored in the cache
     * @param data     payload
     */
    public abstract void putData(String id, String key, byte[] data);

    /**
     * requests data from the cache
     * @param id       identifier for the resource
     * @param key      key for an item to be retrieved from the cache
     * @param handler  handler to be invoked on operation complete
     */
    public abstract void getData(String id, String key, CacheDataHandler handler);
}
