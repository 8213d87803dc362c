/*
 * Covers signing in through PsnSigninStandInActivity, signing out, the back key on the main screen
 * and push message handling. Sign-in tests chain two helpers. psnSignIn fills the online id on
 * that activity and taps its button. handBack then waits for that activity to finish and passes
 * its result code and data to the sign-in screen, as the system does for startActivityForResult.
 * Other tests start already signed in through signIn.
 */
package com.ralverio.evolution.driveclub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.companionutil.PsnSigninStandInActivity;
import com.ralverio.evolution.driveclub.android.gcm.MyGcmListenerService;
import com.ralverio.sample.companionutil.webapi.PSNSigninActivity;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class SessionTest extends AppTestBase {

	/** Taps the sign in button, types the id on the PSN stand-in and taps its Sign in; returns the stand-in. */
	private Activity psnSignIn(Activity signin, String onlineId) {
		// The sign in button starts PsnSigninStandInActivity for a result, which is checked by
		// class name.
		signin.findViewById(R.id.signInButtonLayout).performClick();
		IntentForResult started = shadowOf(signin).getNextStartedActivityForResult();
		assertEquals(PsnSigninStandInActivity.class.getName(), started.intent.getComponent().getClassName());
		// The same start is also queued on the application's record. It is taken off so a later
		// wait for the application's next started activity sees only the main screen.
		shadowOf(app()).getNextStartedActivity();
		// The activity is built from the intent the sign-in screen sent and is brought up to
		// resumed.
		Activity psn = Robolectric.buildActivity(PsnSigninStandInActivity.class, started.intent).setup().get();
		EditText field = (EditText) psn.getWindow().getDecorView().findViewWithTag("psnOnlineId");
		// After typing, the sibling at index 1 of the field's parent, the Sign in button, is
		// clicked.
		field.setText(onlineId);
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		return psn;
	}

	private void handBack(Activity signin, Activity psn) {
		// The activity finishes only once it has set its result.
		waitUntil(() -> psn.isFinishing());
		shadowOf(signin).receiveResult(new Intent(signin, PsnSigninStandInActivity.class),
				shadowOf(psn).getResultCode(), shadowOf(psn).getResultIntent());
	}

	private int shownResId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void signInThroughPsnOpensMainScreenWithAvatarAndFirstTab() {
		Activity signin = launch();
		handBack(signin, psnSignIn(signin, "alice"));
		// The main screen is started asynchronously after the result is received, so the test
		// waits for it to be queued.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Activity main = nextScreen();
		assertTrue(main instanceof DCMainActivity);
		assertTrue(signin.isFinishing());
		// The core's session now holds the typed online id.
		assertEquals("alice", app().getCore().session().onlineId());
		ImageView avatar = (ImageView) main.findViewById(R.id.loginStatusButton);
		// The avatar image is loaded in the background.
		waitUntil(() -> avatar.getDrawable() != null);
		assertEquals(R.drawable.my_solo_challenges_tab_icon_selected,
				shownResId((ImageView) main.findViewById(R.id.myChallengesTabButton)));
	}

	@Test
	public void emptyIdIsRefusedAndUnknownIdStaysSignedOut() {
		Activity signin = launch();
		// A blank id is refused on the spot: the activity stays open and the field shows an error.
		Activity psn = psnSignIn(signin, " ");
		assertFalse(psn.isFinishing());
		assertNotNull(((EditText) psn.getWindow().getDecorView().findViewWithTag("psnOnlineId")).getError());

		// An unknown id gets through that activity but is refused afterwards: an error shows, no
		// one is logged in and no screen is started.
		handBack(signin, psnSignIn(signin, "nobody"));
		TextView error = (TextView) signin.findViewById(R.id.signInErrorText);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		assertFalse(error.getText().toString().isEmpty());
		assertFalse(app().getSessionController().isUserLoggedIn());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void signOutDialogCancelKeepsUserAndSignOutShowsSignIn() {
		signIn("alice");
		Activity main = launch();
		main.findViewById(R.id.loginStatusButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The sign-out dialog's message is the signed-in online id.
		assertEquals("alice", shadowOf(dialog).getMessage().toString());
		// The negative button cancels and leaves the user signed in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertTrue(app().getSessionController().isUserLoggedIn());
		assertFalse(main.isFinishing());

		main.findViewById(R.id.loginStatusButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> main.isFinishing());
		assertFalse(app().getSessionController().isUserLoggedIn());
		assertTrue(nextScreen() instanceof PSNSigninActivity);
		// A new application on the same preferences starts signed out.
		app().onCreate();
		// app().onCreate() runs the application start again on the kept preferences, and launching
		// then gives the sign-in screen.
		assertTrue(launch() instanceof PSNSigninActivity);
	}

	@Test
	@SuppressWarnings("removal")
	public void backClosesEmojiKeyboardElseLeavesApp() {
		signIn("alice");
		DCMainActivity main = (DCMainActivity) launch();
		View keyboard = main.findViewById(R.id.emojiconKeyboard);
		// Handing an emoji edit field to the main screen for ch-101 opens the emoji keyboard.
		main.setEditText(new EmojiconEditText(main, null), "ch-101");
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// onKeyDown returns true, meaning the first back was used to close the keyboard.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, keyboard.getVisibility());
		assertFalse(main.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// With the keyboard closed, back ends the process through System.exit. checkExit turns
		// that into an exception carrying the status, and checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			// The app asked to exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so a failure does not leave the exit hook in place for later
			// tests.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushMessageIsHandledAndServiceStops() {
		// A push message with a sender and a message text as extras.
		Intent message = new Intent().putExtra("from", "sender-1").putExtra("message", "hello");
		ServiceController<MyGcmListenerService> service = Robolectric.buildService(MyGcmListenerService.class, message);
		// Start flags 0 and start id 1; the service must stop itself after handling the message.
		service.create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
