/*
 * Base class for the Radio tab tests. Before each test it resets the static state of
 * PlayerFragment and LocalRadio, which otherwise carries from one test to the next inside the same
 * JVM. Its helpers open the tab, tap and read views, pick from dialogs, read toasts and the player
 * notification, go offline and let the stream's preparation time pass. Private statics are read
 * and written by reflection. Most helpers end with idle(), so main-looper work they start has run
 * before the caller asserts.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.worldnews.AppTest;
import com.vs2.worldnews.fragments.radios.LocalRadio;
import com.vs2.worldnews.fragments.radios.PlayerFragment;
import com.vs2.worldnews.objects.Country;
import com.worldnewsradiospodcasts.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Radio tab helpers. The player and the Local station cache are static: each test starts without them. */
public abstract class RadioTest extends AppTest {

	@Before
	public void forgetLastPlayer() throws Exception {
		// The old player is reset before its reference is dropped at the end of this method, so a
		// stream left from the last test no longer plays.
		if (PlayerFragment.player != null)
			PlayerFragment.player.reset();
		// These flags are cleared before the threads below are woken, so a woken thread already
		// reads them as false.
		setStatic(PlayerFragment.class, "isBuffering", false);
		setStatic(PlayerFragment.class, "shouldCheckForSong", false);
		// The last test's buffering thread ends by itself; its song check thread sleeps 15 s, so it is woken.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().matches(".*PlayerFragment\\$\\d+") && e.getMethodName().equals("run")) {
					t.join(500);
					t.interrupt();
					t.join(2000);
					break;
				}
		// Runs what the ended threads queued on the main looper before the fields they use are
		// cleared below.
		idle();
		setStatic(PlayerFragment.class, "mRadio", null);
		setStatic(PlayerFragment.class, "mStreamTitle", null);
		setStatic(PlayerFragment.class, "mSongTitle", "");
		PlayerFragment.player = null;
		// Clears Local's station cache, so each test loads its stations again.
		setStatic(LocalRadio.class, "mRadios", null);
	}

	/**
	 * Writes a static field, private or not; name must be declared on c itself, since
	 * getDeclaredField does not look at superclasses.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Reads a static field the same way as setStatic; primitive values come back boxed.
	 */
	static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Starts the app (an en-US device: Local shows the United States), opens the Radio tab and a menu row. */
	protected void openRadio(int row) {
		startApp();
		openRow(row);
	}

	protected void openRow(int row) {
		openTab(1);
		tapRow(R.id.menu_list, row);
	}

	protected void back() {
		activity.onBackPressed();
		idle();
	}

	/** Leaves the app with Back (the stream plays on); the system then destroys it. */
	protected void closeApp() {
		// Each Back may close only one screen or fragment, so it is repeated until the activity is
		// finishing.
		while (!activity.isFinishing())
			back();
		// Takes the activity through pause, stop and destroy, as the system would after Back.
		controller.pause().stop().destroy();
	}

	protected void waitForList(final int listId) throws Exception {
		// A list counts as loaded only once it is shown and has an adapter; waiting on either
		// alone could read rows too early.
		waitUntil(() -> shown(list(listId)) && list(listId).getAdapter() != null);
	}

	protected void assertRows(int listId, String... titles) {
		ListView list = list(listId);
		// The count is checked first, so an extra or missing row fails here rather than by an
		// index error.
		assertEquals(titles.length, list.getAdapter().getCount());
		// Each row is built with getView and a null convertView, and its text_title is read, so
		// the check does not depend on which rows are on screen.
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.text_title)).getText().toString());
	}

	protected void click(int id) {
		content().getView().findViewById(id).performClick();
		idle();
	}

	/** Taps the only action of the "Actions" dialog a long press opened. */
	protected void chooseAction(String label) {
		// Fails unless the dialog's first item is the expected label, then clicks that item.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(label, dialog.getItems()[0].toString());
		dialog.clickOnItem(0);
		idle();
	}

	/** Picks a country in the Local screen's country dialog. */
	protected void pickCountry(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.country_list);
		for (int i = 0; ; i++)
			if (((Country) list.getAdapter().getItem(i)).getCountryName().equals(name)) {
				// performItemClick with a null view still calls the list's item click listener
				// with position i and id i.
				list.performItemClick(null, i, i);
				break;
			}
		idle();
	}

	/** The latest toast's text, then forgets it. */
	@Override
	protected String toast() {
		// Null when no toast has been shown since the last reset.
		String text = ShadowToast.getTextOfLatestToast();
		// Forgets the toast, so the next call cannot return this one again.
		ShadowToast.reset();
		return text;
	}

	protected void offline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected View playerView(int id) {
		// Player views belong to the activity, not the content fragment, so they are found through
		// the activity.
		return activity.findViewById(id);
	}

	protected String playerTitle() {
		return ((TextView) playerView(R.id.text_radio_title)).getText().toString();
	}

	protected void tapPlayer(int id) {
		playerView(id).performClick();
		idle();
	}

	/** Lets the stream's preparation delay pass. */
	protected void prepare() {
		// 100 ms equals the preparation delay the tests give ShadowMediaPlayer, so a prepared
		// stream starts within this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The player's status-bar text, or null. */
	protected String notification() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// getNotification gives null when no notification with NOTIFY_ID is showing, and that null
		// is passed on.
		Notification n = shadowOf(nm).getNotification(PlayerFragment.NOTIFY_ID);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
