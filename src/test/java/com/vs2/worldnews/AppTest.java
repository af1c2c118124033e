/*
 * Base class of the app tests. startApp builds TabHostActivity and stores controller and activity,
 * which every other helper reads, so it runs first unless a test builds the activity itself.
 * Robolectric's main looper is paused, so each action that posts work is followed by idle.
 * waitUntil also gives real background threads time to finish, and most helpers read views from
 * the fragment in content_frame.
 */
package com.vs2.worldnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.worldnewsradiospodcasts.R;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher intent does and drives it as a user would. Lists come from the
 * stand-in server (stubs/server), which the build starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set by startApp; a test that rebuilds the activity must replace both fields.
	 */
	protected ActivityController<TabHostActivity> controller;
	protected TabHostActivity activity;

	/** Waits for the stand-in server, which the build starts just before the tests. */
	@BeforeClass
	public static void waitForStandIn() throws Exception {
		// Tries to connect to port 80 every 100 ms. After 301 failed tries, about 30 seconds, the
		// last IOException fails the class. The socket closes as soon as it opens.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				if (i == 300)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Before
	public void forgetLastRun() {
		// Each test has a new database file; the static handle of the last one must not be reused.
		DatabaseFunctions.db = null;
		// Every stream plays: prepared 100 ms (looper time) after prepareAsync, then an hour long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
	}

	protected TabHostActivity startApp() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(TabHostActivity.class, launch).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected void idle() {
		// Runs every main-looper task that is due at the current fake clock time, without moving
		// that clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 20-second limit is in real time, because the wait is for real threads, such as
		// fetches, that post their results back to the looper.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			SystemClock.sleep(0);
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	protected void openTab(int index) {
		activity.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
	}

	protected Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps a row of the list with this id in the content pane. */
	protected void tapRow(int listId, int position) {
		ListView list = (ListView) content().getView().findViewById(listId);
		// A freshly bound row is passed as the clicked view, and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected ListView list(int listId) {
		return (ListView) content().getView().findViewById(listId);
	}

	protected boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** A row of the content's list, bound afresh as the list does when it draws. */
	protected View row(int listId, int position) {
		ListView l = list(listId);
		return l.getAdapter().getView(position, null, l);
	}

	/** Picks the item with this label in the latest list dialog. */
	protected void choose(String label) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = d.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Labels are compared with each item's String.valueOf, so items must give their label
			// through toString.
			if (label.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	protected String text(int id) {
		return ((TextView) content().getView().findViewById(id)).getText().toString();
	}

	protected String toast() {
		// Null when no Toast has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses a row with the finger until the long press fires, then lifts it. */
	protected void longPress(int listId, int position) {
		ListView list = list(listId);
		// Measuring and laying out at the list's current size creates the child row views that
		// getChildAt needs. The position must be on screen, or row is null.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Coordinates are in the list's own space: the row's horizontal centre and its vertical
		// centre measured from the list top.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the looper clock one second while the finger is down, past the long-press timeout,
		// so the long-press callback runs before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
