package com.ralverio.evolution.driveclub.android.core_spi;

import net.alvilia.driveclub.mobile_core.CacheDataHandler;
import net.alvilia.driveclub.mobile_core.CacheProvider;

public class CacheProviderImpl extends CacheProvider {

	@Override
	public void putData(String cacheId, String id, byte[] data) {

	}
	
	@Override
	public void getData(String cacheId, String id, CacheDataHandler handler) {
		
		// Every lookup reports a miss with null data, because putData stores nothing; the handler
		// is called synchronously on the caller's thread.
		handler.onData(cacheId, id, null);
	}

	@Override
	public void deleteCache(String cacheId) {
		
	}
}
