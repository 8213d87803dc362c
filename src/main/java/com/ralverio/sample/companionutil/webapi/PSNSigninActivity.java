package com.ralverio.sample.companionutil.webapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.companionutil.CompanionUtilResult;
import com.ralverio.companionutil.PsnSigninStandInActivity;
import com.ralverio.evolution.driveclub.android.DCApplicationController;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;
import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCPsnPageAdjuster;

import java.util.ArrayList;

/**
 * The start up screen. A tap on the sign in button starts PSN's sign-in; its ticket is then
 * handed to the core, and once the session is signed in the main screen is opened.
 */
public class PSNSigninActivity extends Activity {

	private static final int PSN_SIGNIN_REQUEST = 1;

	private DCApplicationController mApplicationController;
	private SessionController mSessionController;

	private ImageView mLoginSpinner;
	private TextView mSignInErrorText;

	// True from the ticket's arrival until the core has signed in or failed.
	private boolean mLoginPending;
	private ArrayList<String> mFriendIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_psn_signin);

		mApplicationController = (DCApplicationController) getApplication();
		mSessionController = mApplicationController.getSessionController();

		RelativeLayout welcomeBackgroundLayout = (RelativeLayout) findViewById(R.id.welcomeBackgroundLayout);
		ImageView welcomeLogo = (ImageView) findViewById(R.id.welcomeLogo);
		LinearLayout welcomeLogoTopSpacer = (LinearLayout) findViewById(R.id.welcomeLogoTopSpacer);
		RelativeLayout psnSignInTopSpacer = (RelativeLayout) findViewById(R.id.psnSignInTopSpacer);
		RelativeLayout signInButtonOverallLayout = (RelativeLayout) findViewById(R.id.signInButtonOverallLayout);
		RelativeLayout signInButtonLayout = (RelativeLayout) findViewById(R.id.signInButtonLayout);
		TextView signInButtonText = (TextView) findViewById(R.id.signInButtonText);
		mLoginSpinner = (ImageView) findViewById(R.id.loginSpinner);
		mSignInErrorText = (TextView) findViewById(R.id.signInErrorText);

		// Optimise the login screen
		DCPsnPageAdjuster psnViewAdjuster = new DCPsnPageAdjuster(getWindowManager().getDefaultDisplay());
		psnViewAdjuster.adjustPsnPage(welcomeBackgroundLayout, welcomeLogo, welcomeLogoTopSpacer, psnSignInTopSpacer,
				signInButtonText, signInButtonOverallLayout, signInButtonLayout, mLoginSpinner);

		signInButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a sign in is on its way.
				if (!mLoginPending) {
					mSignInErrorText.setVisibility(View.GONE);
					startActivityForResult(new Intent(PSNSigninActivity.this, PsnSigninStandInActivity.class), PSN_SIGNIN_REQUEST);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PSN_SIGNIN_REQUEST) {
			return;
		}
		if (resultCode == CompanionUtilResult.RESULT_OK) {
			mLoginSpinner.setVisibility(View.VISIBLE);
			mFriendIds = data.getStringArrayListExtra("friends");
			mLoginPending = true;
			LocalBroadcastManager.getInstance(this).registerReceiver(mSessionChanged, new IntentFilter("session_changed"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mErrorOccurred, new IntentFilter("error_did_occur"));
			mSessionController.loginWithPsnTicket(data.getStringExtra("ticket"), data.getStringExtra("onlineId"));
		} else if (resultCode != CompanionUtilResult.RESULT_CANCELED) {
			// A cancelled sign in leaves the screen as it was; an error code shows its reason.
			String reason = data != null ? data.getStringExtra("reason") : null;
			showFailure(reason != null ? reason : getResources().getString(R.string.ID_DEFAULT_ERROR_REASON));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		endLogin();
	}

	private void endLogin() {
		if (mLoginPending) {
			mLoginPending = false;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSessionChanged);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mErrorOccurred);
		}
	}

	private void showFailure(String text) {
		mLoginSpinner.setVisibility(View.GONE);
		mSignInErrorText.setText(text);
		mSignInErrorText.setVisibility(View.VISIBLE);
	}

	/**
	 * The core signed in: the friends go to the session, which now has the user, and the main
	 * screen replaces this one.
	 */
	private BroadcastReceiver mSessionChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mSessionController.isUserLoggedIn()) {
				endLogin();
				mApplicationController.setOnlineFriendIds(mFriendIds);
				mSessionController.initiateMainScreen();
				finish();
			}
		}
	};

	/**
	 * The core's error while the sign in is pending: its headline and text are shown here.
	 */
	private BroadcastReceiver mErrorOccurred = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			endLogin();
			showFailure(intent.getStringExtra(BroadcastMessageSender.ERROR_REASON) + "\n"
					+ intent.getStringExtra(BroadcastMessageSender.ERROR_DESCRIPTION));
		}
	};
}
