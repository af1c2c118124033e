/*
 * Drives the RSS row of the News menu (row 5) end to end. Feeds are added through the header's
 * dialog by link or by keyword, then refreshed, removed, opened to their items, marked read or
 * unread and favoured. Results are checked through list rows, toasts and DatabaseFunctions. One
 * test swaps the JVM's default ProxySelector to record which search URIs are requested, and
 * restores it afterwards.
 */
package com.vs2.worldnews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.news.RssNewsFavorite;
import com.vs2.worldnews.objects.RssNewsLink;
import com.vs2.worldnews.rss.RssItem;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9-10: RSS feeds added by link or keyword, their items and favourite items. */
public class RssTest extends NewsTest {

	/**
	 * Every test that adds by link uses this feed; adding it a second time is how the duplicate
	 * check is reached.
	 */
	private static final String FEED = "http://www.dailynews.example/rss.xml";

	/** Opens the header's add dialog, optionally on its keyword pane, and sends the text. */
	private void addFeed(String text, boolean keyword) {
		// image_set_location opens the add dialog; idle lets the dialog show before
		// getLatestDialog picks it up.
		content().getView().findViewById(R.id.image_set_location).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (keyword) {
			dialog.findViewById(R.id.btn_show_keyword).performClick();
			// The keyword button hides the link pane, so GONE confirms the switch happened before
			// the keyword text is typed.
			assertEquals(View.GONE, dialog.findViewById(R.id.layout_add_link).getVisibility());
		}
		((EditText) dialog.findViewById(keyword ? R.id.text_keyword : R.id.text_link)).setText(text);
		dialog.findViewById(keyword ? R.id.btn_key_ok : R.id.btn_link_ok).performClick();
		idle();
	}

	/**
	 * Renders a feed row as "title / description", the form the assertions compare against, for
	 * example "The Daily News / Unread: 4".
	 */
	private String feedRow(int position) {
		View row = row(R.id.news_list, position);
		return ((TextView) row.findViewById(R.id.text_title)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.text_description)).getText();
	}

	/**
	 * Polls for the toast instead of reading it at once, for messages that only appear after a
	 * fetch has run.
	 */
	private void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(toast()));
	}

	@Test
	public void feedsByLinkOrKeywordWithUnreadCounts() throws Exception {
		openNewsRow(5);
		addFeed(FEED, false);
		waitRows(R.id.news_list, 1);
		// Four unread items means every item of the feed was stored on the first add.
		assertEquals("The Daily News / Unread: 4", feedRow(0));
		addFeed(FEED, false);
		// The duplicate is refused without a fetch, so the toast is read at once rather than
		// waited for.
		assertEquals("Rss already added!", toast());
		addFeed("http://www.dailynews.example/world.html", false);
		waitToast("No Rss found!");
		addFeed("weather", true);
		waitRows(R.id.news_list, 2);
		// The keyword feed takes row 0, ahead of the feed added by link, and its link is a search
		// query built from the keyword.
		assertEquals("\"weather\" - Google News / Unread: 3", feedRow(0));
		assertTrue(((RssNewsLink) list(R.id.news_list).getAdapter().getItem(0)).getLink()
				.startsWith("https://news.google.com/news/feeds?q=weather"));

		// A null active network makes the app see no connection, and the refusal toast is read
		// immediately.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		addFeed("http://www.douala-herald.example/rss.xml", false);
		assertEquals("No internet connection!", toast());
	}

	@Test
	public void refreshAddsOnlyNewItemsAndRemoveDropsTheFeed() throws Exception {
		openNewsRow(5);
		addFeed(FEED, false);
		waitRows(R.id.news_list, 1);
		// Deleting the stored items whose title starts with "Weather" leaves feed 1 short of its
		// four items; the refresh must bring back exactly those, so the count returns to 4 and not
		// to 4 plus duplicates.
		DatabaseFunctions.db.execSQL("DELETE FROM RssNews WHERE title LIKE 'Weather%'");
		longPress(R.id.news_list, 0);
		choose("Refresh");
		waitUntil(() -> DatabaseFunctions.getRssNewsItems(1).size() == 4);
		assertEquals("The Daily News / Unread: 4", feedRow(0));
		longPress(R.id.news_list, 0);
		choose("Remove Rss");
		assertEquals("Rss The Daily News removed!", toast());
		// Removal clears both the row and the feed's stored items, which the next line checks in
		// the database.
		assertEquals(0, list(R.id.news_list).getAdapter().getCount());
		assertEquals(0, DatabaseFunctions.getRssNewsItems(1).size());
	}

	@Test
	public void itemsAreReadMarkedAndFavoured() throws Exception {
		openNewsRow(5);
		addFeed(FEED, false);
		waitRows(R.id.news_list, 1);
		tapRow(R.id.news_list, 0);
		// Tapping a feed replaces the list with its four items under the header "Feeds - <title>".
		waitRows(R.id.news_list, 4);
		assertEquals("Feeds - The Daily News",
				((TextView) content().getView().findViewById(R.id.text_news_title)).getText().toString());
		TextView first = (TextView) row(R.id.news_list, 0).findViewById(R.id.text_title);
		assertEquals("Weather: heavy rain expected this week", first.getText().toString());
		// Unread items are drawn bold.
		assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
		tapRow(R.id.news_list, 0);
		// Opening an item hands its link to the next activity as web_url and stores the item as
		// read.
		assertEquals("http://www.dailynews.example/weather.html", nextActivity().getStringExtra("web_url"));
		assertTrue(DatabaseFunctions.getRssNewsItems(1).get(0).isRead());
		longPress(R.id.news_list, 0);
		choose("Mark as unread");
		assertFalse(DatabaseFunctions.getRssNewsItems(1).get(0).isRead());
		// Marking an item unread starts no activity; the earlier open was already consumed by
		// nextActivity.
		assertNull(nextActivity());

		for (int i = 1; i <= 2; i++) {
			View row = row(R.id.news_list, i);
			// The listener is called with the row View fetched just before, so the checkbox
			// asserted next is on that same view.
			list(R.id.news_list).getOnItemLongClickListener().onItemLongClick(list(R.id.news_list), row, i, i);
			choose("Mark favorite");
			assertTrue(((CheckBox) row.findViewById(R.id.check_favorite)).isChecked());
		}
		longPress(R.id.news_list, 2);
		// Rows 1 and 2 were favoured and row 2 is now unfavoured, which leaves a single favourite
		// for the favourites screen.
		choose("Unmark favorite");
		assertFalse(((CheckBox) row(R.id.news_list, 2).findViewById(R.id.check_favorite)).isChecked());

		// Popping back returns to the feed list, whose header holds the favourites button.
		activity.getSupportFragmentManager().popBackStackImmediate();
		content().getView().findViewById(R.id.image_favorite).performClick();
		idle();
		assertTrue(content() instanceof RssNewsFavorite);
		// Only row 1's item, the football story, is still favoured.
		assertEquals(1, list(R.id.news_list).getAdapter().getCount());
		assertEquals("Football: Lions win the cup final",
				((RssItem) list(R.id.news_list).getAdapter().getItem(0)).getTitle());
		tapRow(R.id.news_list, 0);
		assertEquals("http://www.dailynews.example/sport.html", nextActivity().getStringExtra("web_url"));
	}

	@Test
	public void aKeywordInAnyScriptIsSearchedAsTyped() throws Exception {
		// Synchronized, because select may be called from whatever thread opens the connection.
		final List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
		final ProxySelector direct = ProxySelector.getDefault();
		// Wraps the default selector: it records requests to the search host and still returns the
		// original choice, so connections go ahead unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.getHost().equals("news.google.com"))
					asked.add(uri);
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			openNewsRow(5);
			addFeed("\u043f\u043e\u0433\u043e\u0434\u0430", true);
			waitToast("No Rss found!");
		} finally {
			// Restored in finally, so later tests get the original selector even if the wait
			// fails.
			ProxySelector.setDefault(direct);
		}
		// URI.getQuery returns the decoded query, so this compares the characters as typed,
		// however they were escaped on the wire.
		assertEquals("q=\u043f\u043e\u0433\u043e\u0434\u0430&output=rss", asked.get(0).getQuery());
	}

	@Test
	public void feedItemsWithoutADateAreAllKept() throws Exception {
		// Writes an RSS 2.0 file whose two items have no pubDate; the feed is then added through
		// its file: URI.
		File feed = File.createTempFile("undated", ".xml");
		feed.deleteOnExit();
		String item = "<item><title>%s</title><link>http://www.dailynews.example/%s.html</link></item>";
		Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Undated</title>"
				+ "<link>http://www.dailynews.example/</link><description>News</description>"
				+ String.format(item, "Rain", "weather") + String.format(item, "Cup", "sport")
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		openNewsRow(5);
		addFeed(feed.toURI().toString(), false);
		waitRows(R.id.news_list, 1);
		// Both undated items are counted unread, so neither was dropped for lacking a date.
		assertEquals("Undated / Unread: 2", feedRow(0));
	}
}
