package com.ralverio.evolution.driveclub.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralverio.evolution.driveclub.android.session.SessionController;
import com.ralverio.evolution.driveclub.android.sizeadjust.DCPsnPageAdjuster;

/**
 * DCPlaceHolderActivity activity. Routes to the main screen or the start up screen.
 */
public class DCPlaceHolderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.dc_placeholder);

        ImageView mWelcomeLogo = (ImageView) findViewById(R.id.welcomeLogo);
        RelativeLayout mWelcomeBackgroundLayout = (RelativeLayout) findViewById(R.id.welcomeBackgroundLayout);
        LinearLayout mWelcomeLogoTopSpacer = (LinearLayout) findViewById(R.id.welcomeLogoTopSpacer);

        // Optimise the login screen
        DCPsnPageAdjuster psnViewAdjuster = new DCPsnPageAdjuster(
                getWindowManager().getDefaultDisplay());
        // This layout has only the background, the logo and its top spacer, so the other five view
        // slots are passed as null.
        psnViewAdjuster.adjustPsnPage(mWelcomeBackgroundLayout, mWelcomeLogo, mWelcomeLogoTopSpacer, null, null,
                null, null, null);
        
        // instance the shared Core
        DCApplicationController applicationController = (DCApplicationController) getApplication();
        // The return value is discarded. The call is made so the Core exists before the session
        // controller is requested.
        applicationController.getCore();
        
        // get or create the main controller for the application.
        SessionController sessionController = ((DCApplicationController) getApplication()).getSessionController();
        
        // If we have a logged in user just send them straight to the main screen.
        if (sessionController.isUserLoggedIn()) {
            sessionController.initiateMainScreen();
            // Finishing in both branches means this activity never stays on the back stack, so
            // Back cannot return to it.
            finish();
        }
        else {
            sessionController.initiateStartUpScreen();
            finish();
        }
    }
}
