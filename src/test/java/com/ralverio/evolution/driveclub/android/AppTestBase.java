package com.ralverio.evolution.driveclub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.GameServerStandIn;

/**
 * Starts the server stand-in on this machine for each test and launches the app as the launcher
 * does: each activity the app starts is built as the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {

	protected GameServerStandIn mServer;
	private final ArrayList<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

	@Before
	public void startServer() {
		String url = RuntimeEnvironment.getApplication().getString(R.string.settings_services_url);
		mServer = new GameServerStandIn(Paths.get("stubs/server/data.json"), Uri.parse(url).getPort());
		mServer.start();
	}

	/** Destroys the screens, so that none of their refresh threads or receivers outlive the test. */
	@After
	public void stopServer() {
		for (int i = mScreens.size() - 1; i >= 0; i--) {
			if (!mScreens.get(i).get().isDestroyed()) {
				mScreens.get(i).pause().stop().destroy();
			}
		}
		mServer.stop();
	}

	protected DCApplicationController app() {
		return (DCApplicationController) RuntimeEnvironment.getApplication();
	}

	/** Launches the manifest's launcher activity and returns the screen it hands on to. */
	protected Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		mScreens.add(Robolectric.buildActivity(DCPlaceHolderActivity.class, intent).setup());
		return nextScreen();
	}

	/** Builds the activity that the app started last as the next screen. */
	protected Activity nextScreen() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertTrue("no screen was started", next != null);
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			mScreens.add(Robolectric.buildActivity(type, next).setup());
			return mScreens.get(mScreens.size() - 1).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper and the app's background work run until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 10000);
	}

	protected void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** One request to the server stand-in (a path below its root), as from another device; returns the answer. */
	protected String http(String method, String path, String session, String body) {
		try {
			String root = app().getString(R.string.settings_services_url).replace("/services", "");
			HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
			connection.setRequestMethod(method);
			if (session != null) {
				connection.setRequestProperty("X-Session", session);
			}
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			assertEquals(200, connection.getResponseCode());
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in through the server's development login, as SessionController.fakeLogin does. */
	protected void signIn(String onlineId) {
		app().getSessionController().fakeLogin(onlineId);
		waitUntil(() -> app().getSessionController().isUserLoggedIn());
	}

	/** The text views shown under the view, in order. */
	protected static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(shownText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
