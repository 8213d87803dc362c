/*
 * The app in its Robolectric host, used from the terminal (README, "Start the app"). Not a test
 * (surefire's patterns skip the name): main runs it through JUnitCore.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.R;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;

import standin.GameServerStandIn;

/**
 * Runs as a single Robolectric test whose run method is an interactive loop: it reads commands
 * from stdin, acts on the top activity and prints the views each screen shows. The qualifiers fix
 * a 360×640 dp screen at mdpi, where one dp is one pixel, and native graphics mode lets shot draw
 * real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppConsole {

	// Set when this host ends the process; else the app did (System.exit), and the hook says so.
	private static volatile boolean sDone;

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (!sDone) {
				System.out.println("(the app has left: it ended the process)");
			}
		}));
		// JUnitCore runs the class in this process; traces of failures go to stderr, and the exit
		// status is 0 only if run passed.
		Result result = JUnitCore.runClasses(AppConsole.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// The AsyncTask and server threads would keep the JVM alive.
		sDone = true;
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** A screen on the stack; a started-for-result one's result goes to mFrom. */
	private static class Screen {
		/**
		 * Drives this screen's lifecycle and gives its activity.
		 */
		ActivityController<? extends Activity> mController;
		Intent mIntent;
		/**
		 * -1 for a screen not started for a result; screens delivers a result only when this is 0
		 * or more.
		 */
		int mRequestCode;
		Activity mFrom;
		/**
		 * True once another screen opened above it and stop was called; it is then restarted when
		 * it comes back to the top.
		 */
		boolean mStopped;
	}

	/**
	 * Writes straight to the stdout file descriptor in UTF-8 with autoflush, so each line appears
	 * at once.
	 */
	private final PrintStream mOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	/**
	 * Lines typed on stdin, filled by the reader thread and polled by the main loop.
	 */
	private final LinkedBlockingQueue<String> mInput = new LinkedBlockingQueue<>();
	/**
	 * The last element is the top screen, the one shown.
	 */
	private final List<Screen> mStack = new ArrayList<>();
	// The activity built first; its shadow reads the activities started since.
	private Activity mFirst;
	/**
	 * nanoTime of the last round; round moves the looper clock on by the real time since.
	 */
	private long mClock = System.nanoTime();

	@Test
	public void run() throws Exception {
		// The port comes from the app's services URL, so the app's requests reach this server.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.settings_services_url)).getPort();
		GameServerStandIn server = new GameServerStandIn(Paths.get("stubs/server/data.json"), port);
		server.start();
		// Copies stdin lines into mInput. At end of input or on a read error it queues quit, so
		// the loop ends.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					mInput.put(line);
				}
			} catch (Exception e) {
			}
			mInput.add("quit");
		});
		// A daemon thread, so a pending readLine does not hold the JVM open.
		reader.setDaemon(true);
		reader.start();
		try {
			// As the home screen does.
			open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
			// Lets the launch's loading finish before the first screen is printed.
			settle();
			print();
			while (!mStack.isEmpty()) {
				// Waits at most 20 ms for a line. round runs either way, so timers and screen
				// changes move on while nothing is typed.
				String line = mInput.poll(20, TimeUnit.MILLISECONDS);
				round();
				// A line read just as the app left is dropped.
				line = line == null || mStack.isEmpty() ? "" : line.trim();
				if (!line.isEmpty()) {
					mOut.println("> " + line);
					if (line.equals("quit")) {
						break;
					}
					try {
						command(line);
					} catch (Throwable e) {
						mOut.println("! " + e);
					}
					settle();
				}
				// Prints after each command, and once more when the stack empties, which prints
				// that the app has left.
				if (!line.isEmpty() || mStack.isEmpty()) {
					print();
				}
			}
		} finally {
			// The server is stopped even if the loop fails.
			server.stop();
		}
	}

	private void command(String line) throws Exception {
		// The first word is the command and the rest is its argument.
		String[] words = line.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap": {
			// A trailing number picks the n-th match: "tap Lap 3" taps the third view matching
			// Lap, while "tap 5" looks for a view showing 5.
			int n = 1;
			int space = rest.lastIndexOf(' ');
			if (space > 0 && rest.substring(space + 1).matches("\\d+")) {
				n = Integer.parseInt(rest.substring(space + 1));
				rest = rest.substring(0, space);
			}
			tap(find(rest, n, View.class));
			break;
		}
		case "type": {
			// An id followed by text; with no text the field is cleared.
			String[] idText = rest.split(" ", 2);
			find(idText[0], 1, EditText.class).setText(idText.length > 1 ? idText[1] : "");
			break;
		}
		case "pull": {
			// The first shown SwipeRefreshLayout; its private listener is read by reflection and
			// called, as a finished pull would call it.
			SwipeRefreshLayout layout = find(null, 1, SwipeRefreshLayout.class);
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
			break;
		}
		case "swipe": {
			// A left-to-right fling across the middle of the screen in 100 ms.
			View decor = top().getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			// Six events 20 ms apart, with x going from 10% to 90% of the width in steps of 16%.
			for (int i = 0; i <= 5; i++) {
				touch(top()::dispatchTouchEvent, t, i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP
						: MotionEvent.ACTION_MOVE, decor.getWidth() * (0.1f + 0.16f * i), decor.getHeight() / 2f);
			}
			break;
		}
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "key":
			// Takes a key name such as KEYCODE_ENTER.
			key(KeyEvent.keyCodeFromString(rest));
			break;
		case "wait":
			// The argument is in seconds and may be fractional: "wait 1.5" runs rounds every 20 ms
			// for 1.5 s, stopping early if the app leaves.
			for (long end = System.nanoTime() + (long) (Double.parseDouble(rest) * 1e9); System.nanoTime() < end && !mStack.isEmpty(); ) {
				Thread.sleep(20);
				round();
			}
			break;
		case "shot":
			shot(rest);
			break;
		default:
			mOut.println("? tap, type, pull, swipe, back, key, wait, shot or quit");
		}
	}

	/** A finger's tap: down and up at the view's centre, dispatched through its window's decor view. */
	private void tap(View view) {
		View root = view.getRootView();
		// Coordinates are relative to the root view: the view's screen position minus the root's
		// plus half its size. For example, a 100×40 view at (30, 200) in a root at (0, 0) gets
		// (80, 220).
		float x = screen(view)[0] - screen(root)[0] + view.getWidth() / 2f;
		float y = screen(view)[1] - screen(root)[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, and the up comes 50 ms after it.
		touch(root::dispatchTouchEvent, t, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(root::dispatchTouchEvent, t, 50, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(Predicate<MotionEvent> target, long down, long after, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
		target.test(event);
		// The event came from the obtain pool and is handed back after dispatch.
		event.recycle();
	}

	/** A key's down and up, to an open dialog or else the activity. */
	private void key(int code) {
		// An open dialog sits on top of the activity and takes the keys.
		Predicate<KeyEvent> target = dialog() != null ? dialog()::dispatchKeyEvent : top()::dispatchKeyEvent;
		target.test(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		target.test(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void shot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		// The bitmap has the size of the activity's decor view, which is drawn into it first.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View view = dialog.getWindow().getDecorView();
			// With a dialog open, the activity is darkened and the dialog is drawn centred on top.
			canvas.drawColor(0x99000000);
			canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mOut.println("wrote " + file);
	}

	/** The n-th shown view of the type whose id, tag, text or hint is target (any, for null); an open dialog's first. */
	private <T extends View> T find(String target, int n, Class<T> type) {
		List<View> views = new ArrayList<>();
		Dialog dialog = dialog();
		// An open dialog's views come first, so a match there wins over one on the activity.
		if (dialog != null) {
			views.addAll(shown(dialog.getWindow().getDecorView()));
		}
		views.addAll(shown(top().getWindow().getDecorView()));
		for (View view : views) {
			// The match is on the id's entry name, the tag, the shown text or image name, or the
			// hint. --n counts down only on matches, so n = 2 returns the second match in screen
			// order.
			if (type.isInstance(view) && (target == null || target.equals(name(view)) || target.equals(text(view))
					|| view instanceof TextView && target.equals(String.valueOf(((TextView) view).getHint()))) && --n == 0) {
				return type.cast(view);
			}
		}
		throw new IllegalArgumentException("no such view on the screen: " + (target == null ? type.getSimpleName() : target));
	}

	/** The views shown on the screen under root, in screen order: top to bottom, left to right. */
	private List<View> shown(View root) {
		List<View> views = new ArrayList<>();
		collect(root, views);
		// Sorted by top, then left. List.sort is stable, so a parent and child at the same spot
		// keep the collect order, parent first.
		views.sort(Comparator.comparingInt((View v) -> screen(v)[1]).thenComparingInt(v -> screen(v)[0]));
		return views;
	}

	private void collect(View view, List<View> views) {
		// A view that is hidden or clipped away entirely is skipped along with its subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), views);
		}
	}

	private static int[] screen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at;
	}

	/** The resource entry name of the view's id, or its tag, or -. */
	private String name(View view) {
		// A look-up failure, as for an id without a resource name, falls back to the tag.
		if (view.getId() > 0) {
			try {
				return view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
			}
		}
		return view.getTag() instanceof String ? (String) view.getTag() : "-";
	}

	/** What the view shows: its text, or its image's resource name; null for neither. */
	private String text(View view) {
		if (view instanceof TextView) {
			// Newlines become " / " so each view prints on one line.
			String text = ((TextView) view).getText().toString().replace("\n", " / ");
			// An empty EditText still gives "" so it is listed with its hint, while other empty
			// text views give null and are left out.
			return text.isEmpty() && !(view instanceof EditText) ? null : text;
		}
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if (drawable != null) {
			int id = ((ShadowDrawable) shadowOf(drawable)).getCreatedFromResId();
			try {
				// A resource id of 0 or less, or one without a name, shows as [image].
				return "[" + (id > 0 ? view.getResources().getResourceEntryName(id) : "image") + "]";
			} catch (Exception e) {
				return "[image]";
			}
		}
		return null;
	}

	private void print() {
		if (mStack.isEmpty()) {
			mOut.println("(the app has left)");
			return;
		}
		Activity activity = top();
		mOut.println("== " + activity.getClass().getSimpleName());
		if (activity instanceof FragmentActivity) {
			for (android.support.v4.app.Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				// Only fragments whose views are on screen are listed.
				if (fragment.getView() != null && fragment.getView().isShown()) {
					mOut.println("  fragment " + fragment.getClass().getSimpleName());
				}
			}
		}
		printViews(activity.getWindow().getDecorView());
		Dialog dialog = dialog();
		if (dialog != null) {
			mOut.println("== dialog");
			printViews(dialog.getWindow().getDecorView());
		}
		mOut.println();
	}

	private void printViews(View root) {
		for (View view : shown(root)) {
			String text = text(view);
			if (text != null) {
				String hint = view instanceof EditText && text.isEmpty() ? " (" + ((EditText) view).getHint() + ")" : "";
				mOut.println("  " + name(view) + ": " + text + hint);
			}
		}
	}

	private Dialog dialog() {
		Dialog open = null;
		// Takes the last shown dialog still showing, so the most recent one wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				open = dialog;
			}
		}
		return open;
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).mController.get();
	}

	/** Builds and sets up the activity for intent as the next screen. */
	private void open(Intent intent, int requestCode) throws Exception {
		// The package manager resolves the intent to the activity class to build; at start this is
		// the launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		Screen screen = new Screen();
		screen.mIntent = intent;
		screen.mRequestCode = requestCode;
		if (below != null) {
			screen.mFrom = below.mController.get();
			// The screen below is paused before the new one is set up and stopped after, the order
			// Android uses when a new activity covers an old one.
			if (!below.mStopped) {
				below.mController.pause();
			}
		}
		screen.mController = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
		if (mFirst == null) {
			mFirst = screen.mController.get();
		}
		if (below != null && !below.mStopped) {
			below.mController.stop();
			below.mStopped = true;
		}
		mStack.add(screen);
	}

	/** Opens the activities started since, then removes the finishing ones; the result goes to the requester. */
	private void screens() throws Exception {
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		// Robolectric hands back the most recent start first; putting each at the front restores
		// the order the app started them in, so the last one started ends on top.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(mFirst).getNextStartedActivityForResult()) != null; ) {
			started.add(0, next);
		}
		for (ShadowActivity.IntentForResult next : started) {
			open(next.intent, next.requestCode);
		}
		// Walks from the top down, so removing index i does not shift entries still to be visited.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Screen screen = mStack.get(i);
			Activity activity = screen.mController.get();
			if (!activity.isFinishing()) {
				continue;
			}
			// A screen that was already stopped had been paused too.
			if (!screen.mStopped) {
				screen.mController.pause().stop();
			}
			screen.mController.destroy();
			mStack.remove(i);
			// Back to the one below, which gets the result first.
			Screen below = i > 0 && i == mStack.size() && mStack.get(i - 1).mStopped ? mStack.get(i - 1) : null;
			if (below != null) {
				below.mController.restart();
			}
			// The result carries the intent that opened the screen and goes to the screen that was
			// below it then. It comes after restart and before resume, as Android delivers results
			// before onResume.
			if (screen.mRequestCode >= 0) {
				shadowOf(screen.mFrom).receiveResult(screen.mIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			if (below != null) {
				below.mController.resume();
				below.mStopped = false;
			}
		}
	}

	/** Runs the main looper's messages that are due by the real time elapsed since the last round. */
	private void round() throws Exception {
		long now = System.nanoTime();
		// If 20 ms passed since the last round, only the messages due within those 20 ms run;
		// screens then picks up anything they started or finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - mClock));
		mClock = now;
		screens();
	}

	/** Lets the looper and the background work run until ~1.5 s pass with nothing pending (10 s at most). */
	private void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long start = System.nanoTime();
		long quiet = start;
		// The loop ends after 1.5 s with nothing pending, after 10 s in all, or when the app
		// leaves.
		while (!mStack.isEmpty() && System.nanoTime() - quiet < 1_500_000_000L && System.nanoTime() - start < 10_000_000_000L) {
			Thread.sleep(20);
			round();
			// Work in AsyncTask's pool, queued tasks or pending looper messages reset the quiet
			// time.
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = System.nanoTime();
			}
		}
	}
}
