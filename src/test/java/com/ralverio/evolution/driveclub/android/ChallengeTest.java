/*
 * Drives the main challenge list and the details screen under Robolectric, covering accepting
 * challenges, the emoji score keyboard, details content and navigation, and the core error banner.
 * Almost every look-up of a list row goes through row. It waits until the list adapter holds the
 * challenge ref and its row is on screen, so each assertion acts on the holder currently bound,
 * even after the list re-renders. The server helper sends requests with its own session signed in
 * as alice. A test can then read back what the app sent, or change a challenge without the app
 * knowing, as the refused accept does. mSession belongs to the test instance and is created on the
 * first server call.
 */
package com.ralverio.evolution.driveclub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.adapters.solo.DCViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alvilia.driveclub.mobile_core.Core;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChallengeTest extends AppTestBase {

	@Test
	public void acceptTakesChallengeUpAndRefusalShowsBannerAndKeepsButton() throws Exception {
		signIn("alice");
		Activity main = launch();
		// row only returns once the list holds ch-102, so this first check does not race the
		// initial load.
		DCViewHolder row = row(main, "ch-102");
		assertEquals(View.VISIBLE, row.mAcceptButton.getVisibility());
		tap(row.mAcceptButton);
		// The row is looked up again on each poll because the list may bind a new holder once the
		// accept completes, leaving the local holder stale.
		waitUntil(() -> row(main, "ch-102").mAcceptButton.getVisibility() != View.VISIBLE);
		// getCreatedFromResId tells which drawable resource the expiry icon was built from; after
		// the accept it is the ongoing icon.
		assertEquals(R.drawable.ongoing_challenge_icon, shadowOf(row(main, "ch-102").mExpiryIcon.getDrawable()).getCreatedFromResId());
		// Read back with the second session: alice is appended after bob in takenUpBy, which shows
		// the accept reached the server.
		assertTrue(server("GET", "/challenges/ch-102", null).contains("\"takenUpBy\":[\"bob\",\"alice\"]"));

		// A community challenge taken up shows in the MY list.
		main.findViewById(R.id.myCommunityTabButton).performClick();
		// On the community tab, taking up ch-302 should also add it to the MY list.
		tap(row(main, "ch-302").mAcceptButton);
		waitUntil(() -> row(main, "ch-302").mAcceptButton.getVisibility() != View.VISIBLE);
		// The following row call is the check itself: it only returns once the MY list holds
		// ch-302.
		main.findViewById(R.id.myChallengesTabButton).performClick();
		row(main, "ch-302");

		// Taken up elsewhere meanwhile: the server refuses, the banner shows, the button works again.
		main.findViewById(R.id.myCommunityTabButton).performClick();
		// Waits until ch-301 is listed, so the app still shows it as open before it is accepted
		// with the other session.
		row(main, "ch-301");
		// Accepting first with the second session makes the app's own accept of the same challenge
		// get refused.
		server("POST", "/challenges/ch-301/accept", "");
		tap(row(main, "ch-301").mAcceptButton);
		View banner = main.findViewById(R.id.errorMessageLayout);
		// A y of 0 means the banner has slid fully into view, and the button enables again once
		// the refusal has been handled.
		waitUntil(() -> banner.getY() == 0 && row(main, "ch-301").mAcceptButton.isEnabled());
		// The expected text ends in "|" because the headline is read through shownText.
		assertEquals(main.getString(R.string.ID_ACCEPT_CHALLENGE_FAILED) + "|", shownText(main.findViewById(R.id.errorHeadline)));
		DCViewHolder again = row(main, "ch-301");
		tap(again.mAcceptButton);
		// The button disables as soon as it is tapped, before any answer arrives, and enables
		// again when the request ends.
		assertFalse(again.mAcceptButton.isEnabled());
		waitUntil(() -> row(main, "ch-301").mAcceptButton.isEnabled());
	}

	@Test
	public void emojiKeyboardSendsPickedEmojiAndClosesWithoutChange() throws Exception {
		signIn("alice");
		FragmentActivity main = (FragmentActivity) launch();
		View keyboard = main.findViewById(R.id.emojiconKeyboard);
		View dimmed = main.findViewById(R.id.disabledView);
		// Tapping the leading score smiley opens the emoji keyboard, shows the dimming view and
		// disables the tab buttons.
		tap(row(main, "ch-101").mLeadingScoreSmiley);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		assertEquals(View.VISIBLE, dimmed.getVisibility());
		assertFalse(main.findViewById(R.id.clubChallengesTabButton).isEnabled());

		// The emoji grid is the first child of the keyboard fragment's root view.
		GridView grid = (GridView) ((ViewGroup) main.getSupportFragmentManager()
				.findFragmentById(R.id.emojiconKeyboard).getView()).getChildAt(0);
		String picked = (String) grid.getAdapter().getItem(1);
		// performItemClick needs a view for the position, so one is built from the adapter;
		// position and id are both 1, the item read above.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(View.GONE, keyboard.getVisibility());
		assertTrue(main.findViewById(R.id.clubChallengesTabButton).isEnabled());
		// The first score of ch-101 on the server should carry the picked emoji, and the row
		// should then show it.
		waitUntil(() -> emojiOnServer().equals(picked));
		waitUntil(() -> picked.equals(row(main, "ch-101").mLeadingScoreSmiley.getText().toString()));

		// Back, then a tap on the dimmed screen: each closes the keyboard and sends nothing.
		tap(row(main, "ch-101").mLeadingScoreSmiley);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The back key closes the keyboard without sending anything.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, keyboard.getVisibility());
		tap(row(main, "ch-101").mLeadingScoreSmiley);
		dimmed.performClick();
		assertEquals(View.GONE, keyboard.getVisibility());
		assertEquals(View.GONE, dimmed.getVisibility());
		// Neither way of closing changed the row or the server value from the earlier pick.
		assertEquals(picked, row(main, "ch-101").mLeadingScoreSmiley.getText().toString());
		assertEquals(picked, emojiOnServer());
	}

	@Test
	public void rowOpensDetailsWithHeaderAttributesAndBoardAndBackOrSwipeReturns() throws Exception {
		signIn("alice");
		Activity main = launch();
		// openDetails taps the row and returns the details activity after the looper has idled.
		Activity details = openDetails(main, "ch-101");
		View list = details.findViewById(R.id.list);
		// shownText of the whole list; each expected part is a run of neighbouring shown texts
		// joined by "|", so a label is checked together with its value.
		String shown = shownText(list);
		for (String part : new String[] {main.getString(R.string.ID_SOLO_RACE_CHALLENGE), "|Coupe GT|alice|",
				main.getString(R.string.ID_LAPS) + "|3|", main.getString(R.string.ID_OPPONENTS) + "|11|",
				main.getString(R.string.ID_DIFFICULTY) + "|" + main.getString(R.string.ID_ROOKIE) + "|",
				main.getString(R.string.ID_TIME_OF_DAY) + "|13:30|", main.getString(R.string.ID_TIME_LAPSE) + "|x4|",
				"|1|alice|1:23.500|1|bob|1:23.500|"}) {
			// The last part is the two board rows: alice and bob, both at rank 1 with 1:23.500.
			// The message shows the whole text on failure.
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// The vehicle is drawn inside the header, not clipped away.
		assertTrue(details.findViewById(R.id.car_type).getGlobalVisibleRect(new Rect()));
		// Mode and ongoing expiry icons, weather icons; track images and avatars come from the server.
		List<Integer> icons = new ArrayList<>();
		// Avatars and track images arrive from the server, so the poll rebuilds the resource ids
		// of all shown ImageViews until none is missing a drawable; a missing drawable is recorded
		// as 0.
		waitUntil(() -> {
			icons.clear();
			for (View image : views(list, ImageView.class)) {
				Drawable drawable = ((ImageView) image).getDrawable();
				icons.add(drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId());
			}
			return !icons.contains(0);
		});
		assertTrue(icons.toString(), icons.containsAll(Arrays.asList(R.drawable.race_mode_icon, R.drawable.ongoing_challenge_icon,
				R.drawable.clear_weather_icon, R.drawable.dry_precipitation_icon)));
		// Only the first board row's online id is drawn in the green rank colour.
		int green = main.getResources().getColor(R.color.drive_club_details_rank_background_green);
		List<View> names = views(list, TextView.class);
		// Keeps only the board's online id text views, in the order they are shown.
		names.removeIf(name -> name.getId() != R.id.detailsOnlineId);
		assertEquals(green, ((TextView) names.get(0)).getCurrentTextColor());
		assertTrue(green != ((TextView) names.get(1)).getCurrentTextColor());

		details.onBackPressed();
		assertTrue(details.isFinishing());

		// Taken up elsewhere: a pull to refresh shows it; then a left-to-right swipe goes back.
		Activity swiped = openDetails(main, "ch-102");
		ImageView expiry = (ImageView) swiped.findViewById(R.id.expiry_icon);
		// Before the challenge is taken up elsewhere, the details screen shows the received icon.
		assertEquals(R.drawable.received_challenge_icon, shadowOf(expiry.getDrawable()).getCreatedFromResId());
		server("POST", "/challenges/ch-102/accept", "");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) swiped.findViewById(R.id.swipeContainer);
		// Instead of a drag gesture, refreshing is switched on and the listener held in the
		// private mListener field is called directly, as a finished pull would.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitUntil(() -> shadowOf(expiry.getDrawable()).getCreatedFromResId() == R.drawable.ongoing_challenge_icon);
		// The spinner has stopped once the reload has shown the new state.
		assertFalse(swipe.isRefreshing());
		long t = SystemClock.uptimeMillis();
		// Three events 20 ms apart at y 300: down at x 20, move at x 180, up at x 340, a 320 px
		// left-to-right swipe in 40 ms.
		for (int step = 0; step < 3; step++) {
			swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, step == 0 ? MotionEvent.ACTION_DOWN
					: step == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 20 + 160 * step, 300, 0));
		}
		assertTrue(swiped.isFinishing());

		// A board longer than the screen: scrolled to a later attribute, the race header stays on top.
		StickyListHeadersListView board = (StickyListHeadersListView) openDetails(main, "ch-105").findViewById(R.id.list);
		// Selecting position 2 of the wrapped list scrolls the board down. After the looper idles,
		// the list's last child, its header view, must still contain car_type.
		board.getWrappedList().setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(board.getChildAt(board.getChildCount() - 1).findViewById(R.id.car_type) != null);
	}

	@Test
	public void coreErrorShowsBannerForThreeSeconds() {
		signIn("alice");
		Activity main = launch();
		View banner = main.findViewById(R.id.errorMessageLayout);
		// Before any error the banner sits above the screen, with a negative y.
		assertTrue(banner.getY() < 0);
		Core.fakeError();
		waitUntil(() -> banner.getY() == 0);
		assertEquals(main.getString(R.string.ID_DEFAULT_ERROR) + "|", shownText(main.findViewById(R.id.errorHeadline)));
		assertEquals(main.getString(R.string.ID_DEFAULT_ERROR_REASON) + "|", shownText(main.findViewById(R.id.errorDescription)));
		// After 2 s of looper time the banner is still fully in view. By 3.5 s in total, its
		// bottom edge is at or above the top of the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, banner.getY(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(banner.getY() + banner.getHeight() <= 0);
	}

	/** Taps the row of the challenge and returns the details screen the app started. */
	@SuppressWarnings("unchecked")
	private Activity openDetails(Activity main, String ref) {
		ListView list = (ListView) main.findViewById(R.id.dc_top_level_list);
		// row makes sure ref is listed and its row is on screen, so the getChildAt call below
		// finds a child.
		row(main, ref);
		// The adapter's items are the challenge refs, so getPosition maps a ref to its list
		// position. The child index is that position minus the first visible one, e.g. position 7
		// with 5 first shown gives child 2.
		int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(ref);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Activity details = nextScreen();
		// Idling runs the work the details screen posted while starting, before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	/** The holder of the row of the challenge, scrolled into view once the list has it. */
	@SuppressWarnings("unchecked")
	private DCViewHolder row(Activity main, String ref) {
		// One-element array because the lambda cannot assign to a local variable.
		DCViewHolder[] found = new DCViewHolder[1];
		waitUntil(() -> {
			ListView list = (ListView) main.findViewById(R.id.dc_top_level_list);
			// The list is null before the main screen has inflated it, and getPosition gives -1
			// while the ref is not loaded; either way this poll fails.
			int position = list == null ? -1 : ((ArrayAdapter<String>) list.getAdapter()).getPosition(ref);
			if (position < 0) {
				return false;
			}
			// An off-screen row is scrolled to with setSelection and the poll fails. A later poll,
			// after layout, finds it visible.
			if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
				list.setSelection(position);
				return false;
			}
			found[0] = (DCViewHolder) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
			// A recycled child may still carry another challenge's holder, so its id must match
			// ref.
			return found[0] != null && ref.equals(found[0].id);
		});
		return found[0];
	}

	/** The views of the type shown under the view, in order. */
	private static List<View> views(View view, Class<?> type) {
		List<View> found = new ArrayList<>();
		// A view that is not VISIBLE is skipped together with its whole subtree; the result is in
		// depth-first order, parents before children.
		if (view.getVisibility() == View.VISIBLE && type.isInstance(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** A finger press and release on the view. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// The press is at (1, 1) in the view's own coordinates, lasts 50 ms and is dispatched to
		// the view directly rather than through its parents.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private String emojiOnServer() {
		try {
			// Reads the emoji of the first score of ch-101. Any request or JSON failure is wrapped
			// in an AssertionError, so callers need no throws clause.
			return new JSONObject(server("GET", "/challenges/ch-101", null)).getJSONArray("scores").getJSONObject(0).getString("emoji");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Session id of the second login, created by the first server call and reused for the rest of
	 * the test.
	 */
	private String mSession;

	/** A services request of alice's own, as from another device; returns the answer's body. */
	private String server(String method, String path, String body) throws Exception {
		if (mSession == null) {
			// devlogin takes the online id and answers with JSON holding the session.
			mSession = new JSONObject(http("POST", "/services/devlogin", null, "{\"onlineId\":\"alice\"}")).getString("session");
		}
		// Every path given is relative to /services.
		return http(method, "/services" + path, mSession, body);
	}
}
