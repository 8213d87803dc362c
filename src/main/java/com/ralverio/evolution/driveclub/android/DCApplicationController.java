package com.ralverio.evolution.driveclub.android;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.ralverio.evolution.driveclub.android.cache.TextSizeCache;
import com.ralverio.evolution.driveclub.android.core_spi.AsyncProviderImpl;
import com.ralverio.evolution.driveclub.android.core_spi.CacheProviderImpl;
import com.ralverio.evolution.driveclub.android.core_spi.CoreObserverImpl;
import com.ralverio.evolution.driveclub.android.core_spi.CryptoProviderImpl;
import com.ralverio.evolution.driveclub.android.core_spi.HttpProviderImpl;
import com.ralverio.evolution.driveclub.android.core_spi.PreferencesProviderImpl;
import com.ralverio.evolution.driveclub.android.loader.ImageLoader;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.storage.TabDataStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

import net.alvilia.driveclub.mobile_core.AppState;
import net.alvilia.driveclub.mobile_core.Core;
import net.alvilia.driveclub.mobile_core.CoreConfig;
import net.alvilia.driveclub.mobile_core.PlatformType;

/**
 * The application class. Builds the app's shared parts once (core, session controller, caches,
 * image loaders) and tells the core when the app comes to the front, leaves it, or runs low on
 * memory.
 */
public class DCApplicationController extends Application implements Application.ActivityLifecycleCallbacks {

	// Set in onCreate; HttpProviderImplSSH reads the assets through it.
	public static DCApplicationController application;

	private BroadcastMessageSender mMessageBroadcast;
	private Core mCore;
	private SessionController mSessionController;
	private TextSizeCache mTextSizeCache;
	private DecimalFormat mDecimalFormat;

	private ImageLoader<ImageView> mPsnAvatarImageLoader;
	private ImageLoader<ImageView> mClubAvatarImageLoader;
	private ImageLoader<ImageView> mTrackImageImageLoader;
	private ImageLoader<ImageView> mTrackLogoImageLoader;

	private int mFragmentHeight;
	private DCTabController.FragmentRequiredData mCurrentFragmentRequiredData;
	private ArrayList<String> mOnlineFriendIds;

	// Number of started activities: the app is in front while it is above 0.
	private int mStartedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;

		mMessageBroadcast = new BroadcastMessageSender(this);

		// No activity has started yet, so the core starts in the background state and is elevated
		// when the first activity comes to the front.
		mCore = Core.newCore(createCoreConfig(),
				new CoreObserverImpl(mMessageBroadcast),
				new HttpProviderImpl(),
				new CryptoProviderImpl(),
				new PreferencesProviderImpl(getSharedPreferences("core_preferences", MODE_PRIVATE)),
				new CacheProviderImpl(),
				new AsyncProviderImpl(),
				AppState.BACKGROUND);

		mSessionController = new SessionController(mCore, this);
		mTextSizeCache = new TextSizeCache(this);

		// Point scores are shown whole, with grouping, e.g. 83,500.
		mDecimalFormat = new DecimalFormat("#,##0");

		mPsnAvatarImageLoader = new ImageLoader<ImageView>(this, ImageLoader.ImageType.PSN_AVATAR);
		mClubAvatarImageLoader = new ImageLoader<ImageView>(this, ImageLoader.ImageType.CLUB_AVATAR);
		mTrackImageImageLoader = new ImageLoader<ImageView>(this, ImageLoader.ImageType.TRACK_BACKGROUND);
		mTrackLogoImageLoader = new ImageLoader<ImageView>(this, ImageLoader.ImageType.TRACK_LOGO);

		registerActivityLifecycleCallbacks(this);
	}

	/**
	 * The core's configuration: the server addresses and keys come from the settings resource,
	 * the rest from the app and the system.
	 */
	private CoreConfig createCoreConfig() {
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}

		return new CoreConfig(
				getPackageName(),
				getApplicationInfo().loadLabel(getPackageManager()).toString(),
				version,
				UUID.randomUUID().toString(),
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
				PlatformType.ANDROID_PLATFORM,
				"Android",
				Build.VERSION.RELEASE,
				Build.MODEL,
				TimeZone.getDefault().getID(),
				getString(R.string.settings_services_url),
				getString(R.string.settings_s3_url),
				getString(R.string.settings_s2s_facade_url),
				getString(R.string.settings_s2s_facade_username),
				getString(R.string.settings_s2s_facade_password),
				getString(R.string.settings_telemetry_url),
				getString(R.string.settings_telemetry_game_id),
				getString(R.string.settings_telemetry_api_key),
				getString(R.string.settings_telemetry_api_secret),
				getString(R.string.settings_telemetry_schema_id));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The core drops the resource bytes it holds; the loaders drop their drawables.
		mCore.memoryWarning();
		mPsnAvatarImageLoader.clearCache();
		mClubAvatarImageLoader.clearCache();
		mTrackImageImageLoader.clearCache();
		mTrackLogoImageLoader.clearCache();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mStartedActivities++;
		if (mStartedActivities == 1) {
			mCore.elevateToAppState(AppState.ACTIVE);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mStartedActivities--;
		if (mStartedActivities == 0) {
			mCore.demoteToAppState(AppState.BACKGROUND);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	public Core getCore() {
		return mCore;
	}

	public SessionController getSessionController() {
		return mSessionController;
	}

	public BroadcastMessageSender getMessageBroadcast() {
		return mMessageBroadcast;
	}

	public ImageLoader<ImageView> getPsnAvatarImageLoader() {
		return mPsnAvatarImageLoader;
	}

	public ImageLoader<ImageView> getClubAvatarImageLoader() {
		return mClubAvatarImageLoader;
	}

	public ImageLoader<ImageView> getTrackImageImageLoader() {
		return mTrackImageImageLoader;
	}

	public ImageLoader<ImageView> getTrackLogoImageLoader() {
		return mTrackLogoImageLoader;
	}

	public DecimalFormat getDecimalFormat() {
		return mDecimalFormat;
	}

	public TextSizeCache getTextSizeCache() {
		return mTextSizeCache;
	}

	public int getFragmentHeight() {
		return mFragmentHeight;
	}

	public void setFragmentHeight(int fragmentHeight) {
		mFragmentHeight = fragmentHeight;
	}

	public DCTabController.FragmentRequiredData getCurrentFragmentRequiredData() {
		return mCurrentFragmentRequiredData;
	}

	public void setCurrentFragmentRequiredData(DCTabController.FragmentRequiredData requiredData) {
		mCurrentFragmentRequiredData = requiredData;
	}

	/** Each main screen starts with empty tab data. */
	public TabDataStorage getFreshTabDataStorage() {
		return new TabDataStorage();
	}

	public ArrayList<String> getEmojiList() {
		return Core.emojiChars();
	}

	/**
	 * Keeps the signed-in user's friends; a non-null list is sent to the session. Null clears them
	 * on sign out.
	 */
	public void setOnlineFriendIds(ArrayList<String> onlineFriendIds) {
		mOnlineFriendIds = onlineFriendIds;
		if (mOnlineFriendIds != null) {
			mCore.session().submitFriends(mOnlineFriendIds);
		}
	}
}
