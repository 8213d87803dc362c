package com.ralverio.evolution.driveclub.android.loader;

/**
 * Contains the different types of Views that needs the re-cycled images loaded
 * from the disk
 */
public enum ViewTypes {

	/**
	 * Each constant carries its own path string, which getFilePathLocation returns unchanged.
	 */
	PSN_AVATAR("psn_avatar"), TRACK_BACKGROUND("track_background");

	private String mFilePathLocation;

	private ViewTypes(String filepath) {
		mFilePathLocation = filepath;

	}

	public String getFilePathLocation() {

		return mFilePathLocation;
	}

}
