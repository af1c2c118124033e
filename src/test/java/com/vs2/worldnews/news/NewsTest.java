/*
 * Shared setup and helpers for the News tab's Robolectric tests. Before each test it clears static
 * state held in LocalNews and AlaramReciever, so a list or queue left by an earlier test cannot
 * leak into the next one. The helpers then drive the app through AppTest's startApp, tapRow,
 * waitUntil and idle.
 */
package com.vs2.worldnews.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vs2.worldnews.AppTest;
import com.vs2.worldnews.fragments.news.LocalNews;
import com.vs2.worldnews.offlineNews.AlaramReciever;
import com.worldnewsradiospodcasts.R;

import java.lang.reflect.Field;

import org.junit.Before;

/** Helpers for the News tab's tests: menu rows, list rows, action dialogs. */
public abstract class NewsTest extends AppTest {

	@Before
	public void forgetStaticState() throws Exception {
		// mNewsList is static and is reached by reflection; passing null as the receiver sets it
		// on the class itself.
		Field cache = LocalNews.class.getDeclaredField("mNewsList");
		cache.setAccessible(true);
		cache.set(null, null);
		AlaramReciever.sitesQueue = null;
	}

	/** Starts the app and taps the News menu row. */
	protected void openNewsRow(int row) {
		startApp();
		tapRow(R.id.menu_list, row);
	}

	/** Waits until the list in the content pane shows at least n rows. */
	protected ListAdapter waitRows(final int listId, final int n) throws Exception {
		// The condition looks up the ListView again on each check, because the view and its
		// adapter may not exist until the content pane is shown.
		waitUntil(() -> {
			ListView l = list(listId);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() >= n;
		});
		return list(listId).getAdapter();
	}

	/** Sets the time in the picker dialog with this tag and presses its OK button. */
	protected void pickTime(String tag, int hour, int minute) {
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
		// Setting the time and then clicking the positive button runs the dialog's time-set path
		// just as a user's OK would; idle lets the work it posts finish before the test reads
		// results.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each call returns a later one, or
	 * null once none is left.
	 */
	protected Intent nextActivity() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
