/*
 * Robolectric tests of the main screen's challenge tabs against the local server that AppTestBase
 * starts from its data file. Each test signs in a test account, launches the app and polls with
 * waitUntil until the list, loaded in the background, or the call-to-action panel shows. Helpers
 * read texts, drawables and drawable resource ids from row views and compare bitmaps with files
 * under stubs/server/images. They also query the server's telemetry over HTTP. Expected counts,
 * names and scores depend on that data file.
 */
package com.ralverio.evolution.driveclub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ChallengeListsTest extends AppTestBase {

	@Test
	public void tabsShowTheirTitlesAndRows() {
		Activity main = mainScreen("alice");
		int[] tabs = {R.id.myChallengesTabButton, R.id.clubChallengesTabButton, R.id.myCommunityTabButton, R.id.clubCommunityTabButton, R.id.evolutionTabButton};
		int[] titles = {R.string.ID_MY_SOLO_CHALLENGES, R.string.ID_MY_CLUB_CHALLENGES, R.string.ID_COMMUNITY_SOLO_CHALLENGES, R.string.ID_COMMUNITY_CLUB_CHALLENGES, R.string.ID_EVOLUTION_CHALLENGES};
		// Expected row counts per tab; the tabs, titles and counts arrays must stay in the same
		// order.
		int[] counts = {6, 4, 3, 2, 3};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			final int count = counts[i];
			// Waits for both the adapter count and laid-out child views, because rows appear only
			// after the data has arrived.
			waitUntil(() -> list(main).getAdapter().getCount() == count && list(main).getChildCount() > 0);
			assertEquals(main.getString(titles[i]), text(main, R.id.challengesTitleSection));
			assertEquals(View.VISIBLE, list(main).getVisibility());
			if (i == 1) {
				// ch-201: the user's club leads the other by 1.5 s
				View row = list(main).getChildAt(0);
				// Images load in the background, so they are awaited before any comparison.
				waitUntil(() -> imagesShown(row));
				assertEquals("12", text(row, R.id.user_icon_text));
				assertEquals("Touring V8", text(row, R.id.car_type));
				assertEquals(main.getString(R.string.ID_CLUB_RACE_CHALLENGE), text(row, R.id.race_type));
				assertEquals(R.drawable.race_mode_icon, resId(row, R.id.race_type_icon));
				assertEquals(R.drawable.ongoing_challenge_icon, resId(row, R.id.expiry_icon));
				// Remaining time is measured against the clock when the row is shown, so either
				// side of an hour boundary is accepted.
				assertTrue(text(row, R.id.expiry_icon_text).matches("(2 days, 23|3 days, 0) hours"));
				assertEquals("Night Owls", text(row, R.id.leading_player_handle));
				assertEquals("Red Foxes", text(row, R.id.trailing_player_handle));
				assertEquals("2:00.000", text(row, R.id.leading_score_score));
				assertEquals("1:58.500", text(row, R.id.trailing_score_score));
				assertEquals("🔥", text(row, R.id.leading_score_smiley));
				// The user's club is 1.5 s slower, so the delta is positive yet shown with the
				// negative arrow, matching Card.delta's flag for TIME.
				assertEquals(R.drawable.negative_delta_arrow, resId(row, R.id.delta_arrow));
				assertEquals("+0:01.500", text(row, R.id.delta_score));
				assertTrue(sameAs(image(row, R.id.leading_player_avatar), "clubs/owls.png"));
				assertTrue(sameAs(image(row, R.id.trailing_player_avatar), "clubs/foxes.png"));
				assertTrue(sameAs(image(row, R.id.background_track_image), "tracks/1/background.png"));
				assertTrue(sameAs(image(row, R.id.track_logo), "tracks/1/icon.png"));
			}
			if (i == 4) {
				// ch-501 taken up, ch-502 received, ch-503 expired (scrolled to)
				ListView list = list(main);
				assertEquals(R.drawable.ongoing_challenge_icon, resId(list.getChildAt(0), R.id.expiry_icon));
				assertEquals(R.drawable.received_challenge_icon, resId(list.getChildAt(1), R.id.expiry_icon));
				// Scrolling makes the third row laid out. Its child index is its adapter position
				// minus the first visible position.
				list.setSelection(2);
				waitUntil(() -> list.getLastVisiblePosition() == 2);
				View expired = list.getChildAt(2 - list.getFirstVisiblePosition());
				assertEquals(R.drawable.expired_challenge_icon, resId(expired, R.id.expiry_icon));
				assertEquals(main.getString(R.string.ID_EXPIRED), text(expired, R.id.expiry_icon_text));
			}
		}
		// The studio tab was left scrolled down: entered again, it comes back at that row.
		int left = list(main).getFirstVisiblePosition();
		assertTrue(left > 0);
		main.findViewById(R.id.myChallengesTabButton).performClick();
		waitUntil(() -> list(main).getAdapter().getCount() == 6 && list(main).getChildCount() > 0);
		main.findViewById(R.id.evolutionTabButton).performClick();
		waitUntil(() -> list(main).getAdapter().getCount() == 3 && list(main).getChildCount() > 0);
		assertEquals(left, list(main).getFirstVisiblePosition());
	}

	@Test
	public void clubTabsWithoutClubAskToJoinOne() {
		Activity main = mainScreen("carol");
		// Pairs each club tab with the empty-state image expected for it.
		int[][] tabsAndImages = {{R.id.clubChallengesTabButton, R.drawable.my_club_challenges_empty_icon}, {R.id.clubCommunityTabButton, R.drawable.community_club_challenges_empty_icon}};
		for (int[] tab : tabsAndImages) {
			main.findViewById(tab[0]).performClick();
			// Both tabs use the same call-to-action view, so checking the image makes the second
			// pass wait for its own tab's state.
			waitUntil(() -> main.findViewById(R.id.call_to_action_layout).getVisibility() == View.VISIBLE
					&& resId(main.findViewById(R.id.call_to_action_layout), R.id.call_to_action_image) == tab[1]);
			assertEquals(main.getString(R.string.ID_JOIN_A_CLUB_TO_SEE_CHALLENGES), text(main, R.id.call_to_action_message_reason));
			assertEquals(View.INVISIBLE, list(main).getVisibility());
		}
	}

	@Test
	public void stoppedServerShowsNetworkFailure() {
		signIn("alice");
		// Stopped after sign-in, so a session exists but loading the lists fails.
		mServer.stop();
		Activity main = launch();
		View banner = main.findViewById(R.id.errorMessageLayout);
		// Also waits for the error banner to sit at y 0.
		waitUntil(() -> main.findViewById(R.id.call_to_action_layout).getVisibility() == View.VISIBLE && banner.getY() == 0);
		assertEquals(main.getString(R.string.ID_OTGC_NETWORK_FAILED_REASON), text(main, R.id.call_to_action_message_reason));
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Started again so the teardown's stop finds a running server.
		mServer.start();
	}

	@Test
	public void serverChangeShowsAfterPullAndPeriodicRefresh() throws Exception {
		Activity main = mainScreen("alice");
		main.findViewById(R.id.evolutionTabButton).performClick();
		waitUntil(() -> list(main).getAdapter().getCount() == 3 && list(main).getChildCount() > 0);
		// bob, on the server, changes his emoji on ch-501
		String bob = new JSONObject(http("POST", "/services/devlogin", null, "{\"onlineId\":\"bob\"}")).getString("session");
		http("POST", "/services/challenges/ch-501/emoji", bob, "{\"emoji\":\"😎\"}");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);
		// The private listener is fetched by reflection so its callback can be called as a pull
		// gesture would. Refreshing is set first because the wait below needs it to turn false
		// again.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitUntil(() -> "😎".equals(text(list(main).getChildAt(0), R.id.trailing_score_smiley)) && !swipe.isRefreshing());
		// This change gets no pull, so it must arrive through the periodic refresh, which is why
		// the wait is raised to 30 s.
		http("POST", "/services/challenges/ch-501/emoji", bob, "{\"emoji\":\"🔥\"}");
		waitUntil(() -> "🔥".equals(text(list(main).getChildAt(0), R.id.trailing_score_smiley)), 30000);
	}

	@Test
	public void imagesComeFromTheServerAndLoadAgainAfterLowMemory() {
		Activity main = mainScreen("alice");
		ImageView avatar = (ImageView) main.findViewById(R.id.loginStatusButton);
		waitUntil(() -> avatar.getDrawable() != null && imagesShown(list(main).getChildAt(0)));
		assertTrue(sameAs(avatar.getDrawable(), "avatars/alice.png"));
		// ch-101, bob trailing; each low-memory call empties the caches: the rows built next show
		// newly loaded images
		for (Runnable lowMemory : new Runnable[] {app()::onLowMemory, main::onLowMemory}) {
			// Drawables are captured before each low-memory call. assertNotSame then shows that
			// the rebuilt row got new objects and not cached ones.
			Object track = image(list(main).getChildAt(0), R.id.background_track_image);
			Object friend = image(list(main).getChildAt(0), R.id.trailing_player_avatar);
			lowMemory.run();
			// Leaving the tab and coming back rebuilds the rows.
			main.findViewById(R.id.myCommunityTabButton).performClick();
			waitUntil(() -> list(main).getAdapter().getCount() == 3);
			main.findViewById(R.id.myChallengesTabButton).performClick();
			waitUntil(() -> list(main).getChildCount() > 0 && imagesShown(list(main).getChildAt(0)));
			assertNotSame(track, image(list(main).getChildAt(0), R.id.background_track_image));
			assertNotSame(friend, image(list(main).getChildAt(0), R.id.trailing_player_avatar));
			assertTrue(sameAs(image(list(main).getChildAt(0), R.id.trailing_player_avatar), "avatars/bob.png"));
		}
	}

	@Test
	public void tabChangeAndRowTapReachTelemetry() {
		Activity main = mainScreen("alice");
		main.findViewById(R.id.myCommunityTabButton).performClick();
		waitUntil(() -> list(main).getAdapter().getCount() == 3 && list(main).getChildCount() > 0);
		ListView list = list(main);
		// The tap only records the started activity; no details screen is built here.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(DCChallengeDetailsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// the server keeps only events with the right key and signature
		waitUntil(() -> hasEvent("selectedChallenge", "ch-301"));
		assertTrue(hasEvent("selectedChallengeList", "COMMUNITY_SOLO"));
	}

	private Activity mainScreen(String onlineId) {
		signIn(onlineId);
		Activity main = launch();
		// Returns on either outcome, so accounts without rows, which show the call-to-action
		// panel, can use this too.
		waitUntil(() -> list(main).getChildCount() > 0 || main.findViewById(R.id.call_to_action_layout).getVisibility() == View.VISIBLE);
		return main;
	}

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.dc_top_level_list);
	}

	private static String text(Activity main, int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	private static Object image(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable();
	}

	private static boolean imagesShown(View row) {
		return image(row, R.id.background_track_image) != null && image(row, R.id.track_logo) != null
				&& image(row, R.id.leading_player_avatar) != null && image(row, R.id.trailing_player_avatar) != null;
	}

	private static int resId(View row, int id) {
		// Gives the resource id the shown drawable was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean sameAs(Object drawable, String file) {
		// Compares pixels with the file, read relative to the working directory; Bitmap.sameAs
		// also requires equal size and configuration.
		return ((BitmapDrawable) drawable).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/images/" + file));
	}

	/** Whether the server's telemetry holds alice's event. */
	private boolean hasEvent(String event, String value) {
		try {
			// Telemetry is read without a session.
			JSONArray events = new JSONObject(http("GET", "/telemetry/events", null, null)).getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				// An event counts only when its name, its value and the signed-in account's online
				// id all match.
				if (e.optString("event").equals(event) && e.optString("value").equals(value) && e.optString("onlineId").equals("alice")) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
