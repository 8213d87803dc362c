package com.ralverio.evolution.driveclub.android.session;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralverio.evolution.driveclub.android.DCChallengeDetailsActivity;
import com.ralverio.evolution.driveclub.android.DCMainActivity;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.sample.companionutil.webapi.PSNSigninActivity;

import net.alvilia.driveclub.mobile_core.Core;

/*
 * The class will be responsible for all the flow of logging in and out of the System
 */
public class SessionController {

	private Core mCore;
	private Application mApp;
	private String mPsnHandle;
	public static final String CHALLENGE_ID_EXTRA = "challenge_id_extra";

	/**
	 * Holds the screen launched last, which the initiate methods check to skip duplicate launches.
	 * It starts as PLACEHOLDER_SCREEN, so the first launch of any real screen goes through.
	 */
	private AppScreen mAppScreen = AppScreen.PLACEHOLDER_SCREEN;

	public enum AppScreen {
		STARTUP_SCREEN, LOGIN_SCREEN, LOGGEDIN_SCREEN, DETAILS_SCREEN, PLACEHOLDER_SCREEN;
	}

	public SessionController(Core the_core, Application the_app) {

		mCore = the_core;
		mApp = the_app;

	}

	public void fakeLogin(String the_handle) {

		mCore.fakeLogin(the_handle);
		mPsnHandle = the_handle;

	}

	public void loginWithPsnTicket(String the_ticket, String the_psn_handle) {

		mCore.login(the_ticket);
		mPsnHandle = the_psn_handle;

	}

	public boolean isUserLoggedIn() {

		return mCore.isLoggedIn();

	}

	public void logoutUser() {

		mCore.logout();

	}

	public synchronized void initiateMainScreen() {

		/* Avoid mainscreen being launched multiple times */
		if (this.mAppScreen != AppScreen.LOGGEDIN_SCREEN) {

			// The state changes inside the lock before startActivity, so a repeated call while the
			// activity is starting is ignored.
			this.mAppScreen = AppScreen.LOGGEDIN_SCREEN;

			Intent intent = new Intent(mApp, DCMainActivity.class);

			// Flag is required when starting an activity from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mApp.startActivity(intent);
		}
	}

	public synchronized void initiateStartUpScreen() {
		/* Avoid the startup screen being launched multiple times */
		if (this.mAppScreen != AppScreen.STARTUP_SCREEN) {
			this.mAppScreen = AppScreen.STARTUP_SCREEN;

			Intent intent = new Intent(mApp, PSNSigninActivity.class);

			// Flag is required when starting an activity from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mApp.startActivity(intent);
		}

	}

	/**
	 * The Activity is used for overriding the transition animation.
	 */
	public synchronized void initiateDetailsScreen(String the_challenge_id, Activity the_current_activity) {

		/* Avoid the details screen being launched multiple times */
		if (this.mAppScreen != AppScreen.DETAILS_SCREEN) {

			this.mAppScreen = AppScreen.DETAILS_SCREEN;
			Intent intent = new Intent(mApp, DCChallengeDetailsActivity.class);
			intent.putExtra(CHALLENGE_ID_EXTRA, the_challenge_id);

			// Flag is required when starting an activity from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mApp.startActivity(intent);

			//Override the animation.
			the_current_activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		}

	}

	/**
	 * setScreen and setAppScreen do the same thing. Resetting the state is the only way to let an
	 * initiate method launch the current screen again.
	 */
	public void setScreen(AppScreen the_screen) {

		mAppScreen = the_screen;
	}

	public void setAppScreen(AppScreen app_screen) {

		this.mAppScreen = app_screen;
	}

	public Core getCore() {

		return mCore;

	}

}
