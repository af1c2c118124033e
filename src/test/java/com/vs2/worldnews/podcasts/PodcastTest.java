/*
 * Shared base for the podcast tests. It builds on AppTest's activity and list helpers (startApp,
 * openTab, tapRow, row, list, idle, waitUntil, toast) with steps that reach the Podcasts tab, fill
 * its dialogs, read its lists, complete downloads and cut the connection. Most helpers read the
 * current content fragment or the newest dialog, so callers must follow the app's screen order.
 * Any step that starts a background load must be followed by waitForProgress or a waitUntil before
 * asserting. The Config annotation applies LegacyStorageRequest to every subclass, so downloads
 * can target the app's own media folder.
 */
package com.vs2.worldnews.podcasts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.worldnews.AppTest;
import com.vs2.worldnews.objects.Episode;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Drives the Podcasts tab on the stand-in's feeds: its menu rows, dialogs and lists. */
@Config(shadows = PodcastTest.LegacyStorageRequest.class)
public abstract class PodcastTest extends AppTest {

	static final String FEEDS = "http://podcasts.example/feeds/";
	/**
	 * Row positions in the Podcasts menu list, passed to menu().
	 */
	static final int CHANNELS = 0, OFFLINE = 1, FAVORITES = 2, SEARCH = 3, RECENT = 4;

	/** Starts the app if needed, goes to the Podcasts menu and taps this row. */
	void menu(int row) {
		// Podcasts is navigation index 2. If it is already selected, the whole back stack is
		// popped so the menu list is on screen again before the tap.
		if (activity == null)
			startApp();
		if (activity.getSupportActionBar().getSelectedNavigationIndex() != 2)
			openTab(2);
		else
			activity.getSupportFragmentManager().popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		tapRow(R.id.menu_list, row);
	}

	/** On Channels: types the link into the add dialog and taps Add. */
	void addChannel(String link) {
		view(R.id.image_add_link).performClick();
		// The add dialog is the newest dialog right after the click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_link)).setText(link);
		dialog.findViewById(R.id.btn_link_ok).performClick();
		// idle() lets the main looper run what the click posted before the caller asserts a toast
		// or waits.
		idle();
	}

	/** On Channels: adds the stand-in's feed of this name and waits for it to load. */
	void subscribe(String name) throws Exception {
		addChannel(FEEDS + name + ".xml");
		// The fetch shows a progress dialog, which is the latest dialog at this point.
		waitForProgress();
	}

	/** On Search: types the keyword and presses Go. */
	void search(String keyword) {
		EditText text = (EditText) view(R.id.text_search);
		text.setText(keyword);
		// IME_ACTION_GO mimics the keyboard's Go key, which is what starts the search.
		text.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
	}

	/** Waits until the latest dialog, a progress dialog, is gone. */
	void waitForProgress() throws Exception {
		// The dialog is captured before waiting, so a dialog opened later cannot be mistaken for
		// it.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	View view(int id) {
		// Looks only inside the current content fragment's view, so ids shared with other screens
		// are not found there.
		return content().getView().findViewById(id);
	}

	/** The titles of the rows of the content's news_list, as shown. */
	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListView list = list(R.id.news_list);
		// With no adapter set, the result is an empty list. Each row is built through row() to
		// read its text_title.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) row(R.id.news_list, i).findViewById(R.id.text_title)).getText().toString());
		return titles;
	}

	Episode episode(int position) {
		// Casts the adapter's item, so an episode list must be the shown news_list.
		return (Episode) list(R.id.news_list).getAdapter().getItem(position);
	}

	/** Taps a row of news_list and returns the items of the Actions dialog it opens. */
	List<CharSequence> actions(int position) {
		tapRow(R.id.news_list, position);
		// Reads the items of the newest AlertDialog, which is the one the tap just opened.
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/** Taps a row of news_list and chooses this item of its Actions dialog. */
	void action(int position, String item) {
		actions(position);
		choose(item);
	}

	/** Long-presses a row of news_list and chooses this item of its Actions dialog. */
	void longPress(int position, String item) {
		longPress(R.id.news_list, position);
		choose(item);
	}

	ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The latest download request (ids count from 0). */
	ShadowDownloadManager.ShadowRequest lastRequest() {
		// Worked example: after two requests the count is 2, so request 1 is returned.
		return shadowOf(downloads().getRequest(downloads().getRequestCount() - 1));
	}

	/** Finishes the latest download with this status, writing the file when successful. */
	void finishDownload(int status) throws Exception {
		ShadowDownloadManager.ShadowRequest request = lastRequest();
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			// A success writes 1024 zero bytes at the destination, so code that looks for the
			// downloaded file finds it.
			FileOutputStream out = new FileOutputStream(request.getDestination().getPath());
			out.write(new byte[1024]);
			out.close();
		}
		request.setStatus(status);
		// The broadcast carries the request's id as the system's completion broadcast does; idle()
		// then runs the app's handling.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
		idle();
	}

	/** Downloads the episode of this row of an episode list, as far as a finished download. */
	void download(int position) throws Exception {
		action(position, "Download episode");
		finishDownload(DownloadManager.STATUS_SUCCESSFUL);
	}

	/** A feed file (its link is a file: URL) whose middle entries lack a media, a date and a text. */
	static String feedWithIncompleteEntries() throws Exception {
		// Dates are the current time in RSS date form, so these entries also count as recent.
		String date = "<pubDate>" + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())
				+ "</pubDate>", text = "<description>About it</description>",
				media = "<enclosure url=\"http://podcasts.example/media/%s.mp3\" type=\"audio/mpeg\"/>";
		// Each pair is a title and the tags of its item; only First and Last have all three.
		String[][] entries = { { "First", date + text + media }, { "No media", date + text },
				{ "No date", text + media }, { "No text", date + media }, { "Last", date + text + media } };
		StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>Mixed</title>");
		for (String[] entry : entries)
			rss.append("<item><title>" + entry[0] + "</title>" + String.format(entry[1], entry[0].replace(' ', '-')) + "</item>");
		// Written to a temp file that is deleted when the JVM exits; the returned file: URI serves
		// as the channel link.
		File feed = File.createTempFile("mixed", ".xml");
		feed.deleteOnExit();
		Files.write(feed.toPath(), rss.append("</channel></rss>").toString().getBytes("UTF-8"));
		return feed.toURI().toString();
	}

	static File media(String name) {
		return new File(Environment.getExternalStorageDirectory(), "WorldNewsApp/Media/" + name);
	}

	void goOffline() {
		// A null active network is the offline state the app checks before fetching.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/**
	 * The app (targetSdk 19) has legacy external storage, where DownloadManager takes any folder under
	 * it; the host's request allows only the standard folders, as for apps of API 29 on.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}
}
