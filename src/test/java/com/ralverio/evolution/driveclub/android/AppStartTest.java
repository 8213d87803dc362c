/*
 * Checks which screen launching reaches, depending on whether a session already existed when the
 * app started.
 */
package com.ralverio.evolution.driveclub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralverio.sample.companionutil.webapi.PSNSigninActivity;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void signedOutStartShowsSignIn() {
		Activity screen = launch();
		assertTrue(screen instanceof PSNSigninActivity);
	}

	@Test
	public void signedInBeforeStartGoesToMainScreen() {
		signIn("alice");
		// A new application on the same preferences: a new core and session controller.
		app().onCreate();
		// The recreated session controller must already report the earlier sign-in before any
		// screen opens.
		assertTrue(app().getSessionController().isUserLoggedIn());
		Activity screen = launch();
		assertTrue(screen instanceof DCMainActivity);
		// The new core's session must carry the same online id.
		assertEquals("alice", app().getCore().session().onlineId());
	}
}
