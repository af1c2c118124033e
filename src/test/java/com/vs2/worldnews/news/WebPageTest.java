/*
 * Covers the web page screen opened from a local paper. Its menu saves the page to a file under
 * the WorldNewsApp folder of external storage, adds a favourite, and shares the link through a
 * chooser; the ad area is hidden for premium users. Saved pages then appear in the saved-pages
 * list (menu row 6), where they open from their archive files and can be removed.
 * TabHostActivity.sIsPremium is static, so the @After step resets it for later tests.
 */
package com.vs2.worldnews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.WebPage;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/** Jobs 11-12: the web page screen's menu, and the pages saved from it. */
@Config(shadows = ArchivingWebView.class)
public class WebPageTest extends NewsTest {

	private static final String NATION = "http://www.evening-post.example/nation.html";

	/**
	 * Reassigned whenever a test builds a new screen, so menu() always acts on the latest one.
	 */
	private WebViewtActivity page;

	@After
	public void notPremium() {
		TabHostActivity.sIsPremium = false;
	}

	/** Opens the first local paper and follows a link on it, as the user does. */
	private WebView openPaperPage(String link) throws Exception {
		openNewsRow(0);
		waitRows(R.id.news_list, 2);
		tapRow(R.id.news_list, 0);
		// The tap on the paper starts WebViewtActivity; the test builds the activity from that
		// intent.
		page = Robolectric.buildActivity(WebViewtActivity.class, nextActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://www.evening-post.example/", shadowOf(web).getLastLoadedUrl());
		// Called as if the user tapped a link; the next assertion shows the client loads it in the
		// same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	private void menu(int id) {
		shadowOf(page).clickMenuItem(id);
		idle();
	}

	private File saved(WebPage p) {
		// Saved pages sit in the WorldNewsApp folder of external storage, under the file name
		// stored with each record.
		return new File(Environment.getExternalStorageDirectory(), "WorldNewsApp/" + p.getFilename());
	}

	@Test
	public void savesFavoursAndSharesThePage() throws Exception {
		openPaperPage(NATION);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_admob_parent).getVisibility());
		menu(R.id.action_save_page);
		assertEquals("Saving Webpage...", toast());
		// Saving first toasts "Saving Webpage...", then a completion toast that begins with
		// "Webpage saved!".
		waitUntil(() -> toast().startsWith("Webpage saved!"));
		WebPage saved = DatabaseFunctions.getWebPages().get(0);
		assertEquals("Senate passes the highway bill - The Evening Post", saved.getTitle());
		assertEquals(NATION, saved.getLink());
		assertEquals("evening-post.example", saved.getDomain());
		assertTrue(saved.getFilename().endsWith(".xml"));
		assertTrue(saved(saved).isFile());

		menu(R.id.action_fav);
		assertEquals("Favorite added!", toast());
		// A second favourite for the same page is refused with its own toast.
		menu(R.id.action_fav);
		assertEquals("Favorite already exists!", toast());
		Favorite fav = DatabaseFunctions.getFavourite().get(0);
		assertEquals("WebviewFavorite", fav.getLinkType());
		assertEquals(NATION, fav.getWebUrl());

		menu(R.id.action_share_page);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(NATION, send.getStringExtra(Intent.EXTRA_TEXT));

		TabHostActivity.sIsPremium = true;
		// The ad area is checked on a new screen built after sIsPremium is set.
		page = Robolectric.buildActivity(WebViewtActivity.class, new Intent().putExtra("web_url", NATION)).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.layout_admob_parent).getVisibility());
	}

	private void savePage(WebView web, String link) throws Exception {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		// The record count is taken before saving, and the helper waits until it grows by at least
		// one.
		int before = DatabaseFunctions.getWebPages().size();
		menu(R.id.action_save_page);
		waitUntil(() -> DatabaseFunctions.getWebPages().size() > before);
	}

	@Test
	public void savedPagesOpenFromTheirFilesAndAreRemoved() throws Exception {
		WebView web = openPaperPage(NATION);
		savePage(web, NATION);
		savePage(web, "http://www.evening-post.example/markets.html");
		savePage(web, "http://www.evening-post.example/weather.html");
		WebPage gone = DatabaseFunctions.getWebPages().get(0);
		// With its file deleted, the first saved page has a record but no file; opening the list
		// drops it, leaving 2 rows and 2 records.
		assertTrue(saved(gone).delete());

		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow(R.id.menu_list, 6);
		waitRows(R.id.news_list, 2);
		assertEquals(2, list(R.id.news_list).getAdapter().getCount());
		assertEquals(2, DatabaseFunctions.getWebPages().size());
		View row = row(R.id.news_list, 1);
		assertEquals("Senate passes the highway bill - The Evening Post",
				((TextView) row.findViewById(R.id.text_title)).getText().toString());
		WebPage nation = (WebPage) list(R.id.news_list).getAdapter().getItem(1);
		// The file name is the save time in milliseconds plus ".xml", which is shown as
		// dd-MMM-yyyy after the domain.
		long savedOn = Long.parseLong(nation.getFilename().replace(".xml", ""));
		String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(savedOn));
		assertEquals("evening-post.example - " + date,
				((TextView) row.findViewById(R.id.text_published)).getText().toString());

		tapRow(R.id.news_list, 1);
		Intent open = nextActivity();
		// A saved page opens with file_type "Archive" and is shown from its file, with the page's
		// link as base URL.
		assertEquals("Archive", open.getStringExtra("file_type"));
		page = Robolectric.buildActivity(WebViewtActivity.class, open).setup().get();
		LoadDataWithBaseURL shown = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		assertEquals(NATION, shown.baseUrl);
		assertTrue(shown.data.contains("Saved copy of " + NATION));

		longPress(R.id.news_list, 1);
		choose("Remove This Page");
		assertEquals("Offline Page Deleted!", toast());
		// Removing a page starts no activity; it deletes the file and drops the row and the
		// record.
		assertEquals(null, nextActivity());
		assertFalse(saved(nation).exists());
		assertEquals(1, list(R.id.news_list).getAdapter().getCount());
		assertEquals(1, DatabaseFunctions.getWebPages().size());

		saved((WebPage) list(R.id.news_list).getAdapter().getItem(0)).delete();
		tapRow(R.id.news_list, 0);
		// When the file has been deleted outside the app, tapping the row only toasts that it was
		// not found.
		assertEquals("Saved file not found!", toast());
	}
}
