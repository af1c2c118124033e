/*
 * Drives the Channels screen through PodcastTest's helpers and checks each outcome twice: once in
 * the shown list and toasts, and once in DatabaseFunctions. The UI and the store are verified
 * together this way. Most tests begin with menu(CHANNELS), which starts the app when needed. Tests
 * that seed a channel straight into the database call startApp() first, then addPodcast, then open
 * Channels, so the seeded row is there when the list is built. Feeds load behind a progress
 * dialog, and waitForProgress waits it out before any assertion reads the result.
 */
package com.vs2.worldnews.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.podcasts.EpisodeList;
import com.vs2.worldnews.fragments.podcasts.SearchPodcast;
import com.vs2.worldnews.objects.PodcastLink;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Channels (add by feed link, list, remove) and a channel's episodes (first open, refresh). */
public class ChannelsTest extends PodcastTest {

	@Test
	public void addsListsAndRemovesChannels() throws Exception {
		menu(CHANNELS);
		assertEquals("Podcast channels", text(R.id.text_news_title));
		assertEquals("Click + to add podcast", text(R.id.text_loading));

		subscribe("tech-talk");
		subscribe("jazz-stories");
		// Jazz Stories is listed first, and getPodcastLinks keeps that same order, so index 1 is
		// Tech Talk.
		assertEquals(Arrays.asList("Jazz Stories", "Tech Talk Weekly"), titles());
		PodcastLink tech = DatabaseFunctions.getPodcastLinks().get(1);
		assertEquals("Tech Talk Weekly", tech.getTitle());
		assertEquals(FEEDS + "tech-talk.xml", tech.getLink());
		assertEquals("http://podcasts.example/images/tech-talk.png", tech.getmImageUrl());
		// Subscribing stores the feed's episodes straight away, three for this feed, before the
		// channel is ever opened.
		assertEquals(3, DatabaseFunctions.getEpisodes(tech.getId()).size());
		final ImageView logo = (ImageView) row(R.id.news_list, 1).findViewById(R.id.image_podcast_icon);
		// The channel logo loads asynchronously, so the test polls until the image view has a
		// drawable instead of asserting at once.
		waitUntil(() -> logo.getDrawable() != null);

		// The id is read before removal, because afterwards the link no longer maps to a channel
		// and the episodes are checked by this id.
		int jazz = DatabaseFunctions.getPodcastId(FEEDS + "jazz-stories.xml");
		longPress(0, "Remove Channel");
		assertEquals("Removed successfully", toast());
		assertEquals(Arrays.asList("Tech Talk Weekly"), titles());
		assertFalse(DatabaseFunctions.podcastExists(FEEDS + "jazz-stories.xml"));
		// Removing a channel also deletes its stored episodes, not only its link row.
		assertFalse(DatabaseFunctions.padcastHasEpisode(jazz));

		// The add dialog's search button closes the dialog and replaces the content with the
		// Search screen.
		view(R.id.image_add_link).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_search_podcast).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(content() instanceof SearchPodcast);
	}

	@Test
	public void refusesAChannelAlreadyThereALinkThatIsNoFeedAndWorkOffline() throws Exception {
		menu(CHANNELS);
		subscribe("tech-talk");
		// A link already stored is refused at once, with no progress dialog to wait for.
		addChannel(FEEDS + "tech-talk.xml");
		assertEquals("Podcast already exists", toast());

		// An image link gets past the duplicate check and is refused only after the fetch, hence
		// the wait.
		addChannel("http://podcasts.example/images/tech-talk.png");
		waitForProgress();
		assertEquals("No Podcast found!", toast());

		// Offline, the link is refused before any fetch, and none of the three refusals stored a
		// channel.
		goOffline();
		addChannel(FEEDS + "news-roundup.xml");
		assertEquals("No internet connection!", toast());
		assertEquals(1, DatabaseFunctions.getPodcastLinks().size());
		assertEquals(Arrays.asList("Tech Talk Weekly"), titles());
	}

	@Test
	public void aFeedWithoutEnclosuresLeavesNoChannel() throws Exception {
		menu(CHANNELS);
		// This feed parses but has no enclosures, so the channel must not be kept. Reopening
		// Channels shows the empty prompt again, which proves no half-stored row remains.
		addChannel("http://www.dailynews.example/rss.xml");
		waitForProgress();
		assertEquals("Podcast link is not proper try another", toast());
		menu(CHANNELS);
		assertEquals("Click + to add podcast", text(R.id.text_loading));
		assertEquals(0, DatabaseFunctions.getPodcastLinks().size());
	}

	@Test
	public void listsAChannelsEpisodesAndRefreshesThem() throws Exception {
		startApp();
		// Subscribed from Search: the channel has no episode yet.
		DatabaseFunctions.addPodcast("World News Roundup", FEEDS + "news-roundup.xml", "", "");
		menu(CHANNELS);
		// Tapping a channel with no stored episodes fetches its feed behind a progress dialog
		// before the episode list shows.
		tapRow(R.id.news_list, 0);
		waitForProgress();
		assertTrue(content() instanceof EpisodeList);
		assertEquals("World News Roundup", text(R.id.text_news_title));
		assertEquals(Arrays.asList("Roundup: harbour strike ends", "Roundup: summit in Yaounde",
				"Roundup: floods in the north"), titles());

		// Deleting one stored episode by its link makes the next refresh find exactly one new
		// episode. The refresh puts it back at the top of the list, so the count returns to three.
		DatabaseFunctions.db.delete("PodcastEpisodes", "episode_link=?",
				new String[] { "http://podcasts.example/media/news-roundup-40.mp3" });
		view(R.id.image_add_link).performClick();
		waitForProgress();
		assertEquals("1 new episodes added!", toast());
		assertEquals("Roundup: floods in the north", titles().get(0));
		assertEquals(3, titles().size());

		// A second refresh finds nothing new, so episodes already stored are matched and not added
		// twice.
		view(R.id.image_add_link).performClick();
		waitForProgress();
		assertEquals("No new episodes found!", toast());
		assertEquals(3, titles().size());
	}

	@Test
	public void listsTheEntriesAroundOnesWithoutMediaDateOrText() throws Exception {
		startApp();
		DatabaseFunctions.addPodcast("Mixed", feedWithIncompleteEntries(), "", "");
		menu(CHANNELS);
		tapRow(R.id.news_list, 0);
		waitForProgress();
		// Only the entries with a media, a date and a text are listed. The three incomplete middle
		// entries are skipped without stopping the rest of the feed.
		assertEquals(Arrays.asList("First", "Last"), titles());
	}

	@Test
	public void saysSoWhenAChannelsFeedFailsOrTheDeviceIsOffline() throws Exception {
		startApp();
		DatabaseFunctions.addPodcast("Gone", FEEDS + "gone.xml", "", "");
		menu(CHANNELS);
		tapRow(R.id.news_list, 0);
		waitForProgress();
		// A feed that cannot be fetched leaves an empty list and a toast.
		assertEquals("No episodes found!", toast());
		assertEquals(0, titles().size());

		goOffline();
		// Refresh checks the connection first and toasts without fetching.
		view(R.id.image_add_link).performClick();
		assertEquals("No internet connection!", toast());
	}

	@Test
	public void aChannelLeftWhileItLoadsKeepsToItsOwnEpisodes() throws Exception {
		menu(CHANNELS);
		subscribe("tech-talk");
		DatabaseFunctions.addPodcast("World News Roundup", FEEDS + "news-roundup.xml", "", "");
		menu(CHANNELS);
		// A slow network: the Roundup feed answers only after the user has opened Tech Talk.
		List<Runnable> fetches = new ArrayList<Runnable>();
		// From here each AsyncTask is queued in fetches instead of run, so the feed load started
		// by the next tap stays pending until the test runs it itself.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		tapRow(R.id.news_list, 1);
		// Home and back to the app closes the loading dialog, so Back leads to the channels.
		controller.pause().stop().restart().resume();
		activity.onBackPressed();
		idle();
		tapRow(R.id.news_list, 0);
		// The held fetch runs on its own thread only after the other channel is open, and is
		// joined before idle() delivers its result. The final reopen then checks that the shown
		// episodes are still Tech Talk's.
		Thread fetch = new Thread(fetches.get(0));
		fetch.start();
		fetch.join();
		idle();

		menu(CHANNELS);
		tapRow(R.id.news_list, 0);
		assertEquals(Arrays.asList("Episode 3: Phones that fold", "Episode 2: Home networks",
				"Episode 1: Hello world"), titles());
	}
}
