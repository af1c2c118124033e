/*
 * Checks the Recent list, which gathers the last seven days of episodes from every subscribed
 * channel. It also checks the directory search with its Subscribe and Browse buttons. Channels are
 * set up either through Channels with subscribe or straight in the database. Recent's spinner,
 * progress_load, is waited out before reading rows, and each row title joins the channel and
 * episode titles with a newline.
 */
package com.vs2.worldnews.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.podcasts.SearchedPodcastEpisodes;
import com.worldnewsradiospodcasts.R;

import java.util.Arrays;

import org.junit.Test;

/** Recent episodes of all channels, and the directory search with its Subscribe and Browse. */
public class RecentAndSearchTest extends PodcastTest {

	@Test
	public void listsTheEpisodesOfTheLastSevenDays() throws Exception {
		menu(RECENT);
		// With no channel at all, Recent only toasts.
		assertEquals("No podcast subscribed!", toast());

		menu(CHANNELS);
		subscribe("tech-talk");
		// Subscribed from Search, with no episode stored yet.
		DatabaseFunctions.addPodcast("Jazz Stories", FEEDS + "jazz-stories.xml", "", "");
		// Nothing recent; its feed is fetched first (the newest channel comes first).
		subscribe("science-hour");

		menu(RECENT);
		assertEquals("Recent Episodes", text(R.id.text_news_title));
		final View progress = view(R.id.progress_load);
		waitUntil(() -> !shown(progress));
		// Jazz Stories had nothing stored, yet after Recent its two episodes are in the database,
		// so Recent stores what it fetches.
		assertEquals(Arrays.asList("Jazz Stories\nThe night train session",
				"Tech Talk Weekly\nEpisode 3: Phones that fold", "Tech Talk Weekly\nEpisode 2: Home networks"),
				titles());
		assertEquals(2, DatabaseFunctions.getEpisodes(DatabaseFunctions.getPodcastId(FEEDS + "jazz-stories.xml"))
				.size());
	}

	@Test
	public void theSpinnerStopsWhenTheLastFeedFails() throws Exception {
		startApp();
		// The oldest channel's feed is fetched last.
		DatabaseFunctions.addPodcast("Gone", FEEDS + "gone.xml", "", "");
		menu(CHANNELS);
		subscribe("tech-talk");
		menu(RECENT);
		final View progress = view(R.id.progress_load);
		// The wait would time out if a failing feed fetched last left the spinner going; Tech
		// Talk's two rows still show.
		waitUntil(() -> !shown(progress));
		assertEquals(2, titles().size());
	}

	@Test
	public void listsTheRecentEntriesAroundOnesWithoutMediaDateOrText() throws Exception {
		startApp();
		DatabaseFunctions.addPodcast("Mixed", feedWithIncompleteEntries(), "", "");
		menu(RECENT);
		final View progress = view(R.id.progress_load);
		waitUntil(() -> !shown(progress));
		// Recent skips the incomplete entries the same way the episode list does.
		assertEquals(Arrays.asList("Mixed\nFirst", "Mixed\nLast"), titles());
	}

	@Test
	public void searchesSubscribesAndBrowses() throws Exception {
		menu(SEARCH);
		search("world");
		final ListView results = list(R.id.search_list);
		waitUntil(() -> shown(results));
		assertEquals(1, results.getAdapter().getCount());
		View row = row(R.id.search_list, 0);
		assertEquals("World News Roundup", text(row, R.id.text_title));

		// Not subscribed: its episodes are only in memory.
		row.findViewById(R.id.btn_browse_episodes).performClick();
		idle();
		waitForProgress();
		assertTrue(content() instanceof SearchedPodcastEpisodes);
		assertEquals("World News Roundup", text(R.id.text_news_title));
		assertEquals(3, titles().size());
		// An id of -1 marks an episode held only in memory, with no database row.
		assertEquals(-1, episode(0).getId());
		assertFalse(DatabaseFunctions.podcastExists(FEEDS + "news-roundup.xml"));

		activity.onBackPressed();
		idle();
		row = row(R.id.search_list, 0);
		View subscribe = row.findViewById(R.id.btn_add_podcast);
		subscribe.performClick();
		assertEquals("Subscribed successfully!", toast());
		// Subscribe hides its button, both in the row view held here and in the row read again
		// after the list rebinds.
		assertFalse(shown(subscribe));
		assertFalse(shown(row(R.id.search_list, 0).findViewById(R.id.btn_add_podcast)));
		int id = DatabaseFunctions.getPodcastId(FEEDS + "news-roundup.xml");
		assertEquals("World News Roundup", DatabaseFunctions.getPodcastTitle(id));

		// Subscribed: its episodes are stored.
		row.findViewById(R.id.btn_browse_episodes).performClick();
		idle();
		waitForProgress();
		assertEquals("Roundup: harbour strike ends", titles().get(0));
		assertEquals(3, DatabaseFunctions.getEpisodes(id).size());
		// Once subscribed, browsing shows the stored rows, so the ids match the database.
		assertEquals(DatabaseFunctions.getEpisodes(id).get(0).getId(), episode(0).getId());
	}

	@Test
	public void searchNeedsThreeCharactersAConnectionAndAMatch() throws Exception {
		menu(SEARCH);
		// Two characters are refused with a toast before any request.
		search("wo");
		assertEquals("type atleast 3 char", toast());

		search("xyzzy");
		// A search with no match shows the empty text in place of the hidden list.
		waitUntil(() -> text(R.id.text_loading).equals("No result found!"));
		assertFalse(shown(list(R.id.search_list)));

		goOffline();
		search("world");
		assertEquals("No internet connection!", toast());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
