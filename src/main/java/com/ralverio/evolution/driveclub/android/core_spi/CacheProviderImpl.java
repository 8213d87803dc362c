package com.ralverio.evolution.driveclub.android.core_spi;

import com.ralverio.evolution.driveclub.android.DCApplicationController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.alvilia.driveclub.mobile_core.CacheDataHandler;
import net.alvilia.driveclub.mobile_core.CacheProvider;

public class CacheProviderImpl extends CacheProvider {

	@Override
	public void putData(String cacheId, String id, byte[] data) {

		File file = cacheFile(cacheId, id);
		file.getParentFile().mkdirs();

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void getData(String cacheId, String id, CacheDataHandler handler) {
		
		// A miss reports null data; the handler is called synchronously on the caller's thread.
		byte[] data = null;
		File file = cacheFile(cacheId, id);

		if (file.isFile()) {
			// Plain streams, as java.nio.file only comes with API 26 and the app starts at 16.
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				byte[] bytes = new byte[(int) file.length()];
				in.readFully(bytes);
				data = bytes;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		handler.onData(cacheId, id, data);
	}

	@Override
	public void deleteCache(String cacheId) {
		
		File[] files = cacheFile(cacheId, "").listFiles();

		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	// Each cache id is a folder of the application's cache directory, each key a file in it.
	private File cacheFile(String cacheId, String id) {

		return new File(new File(DCApplicationController.application.getCacheDir(), cacheId), id);
	}
}
