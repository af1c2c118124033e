/*
 * Exercises the Actions dialog that a tap on an episode row opens. One episode is followed from
 * stream to download, play and delete. Further tests cover a second download of the same episode,
 * an offline download and a missing player. Each test subscribes to the tech-talk feed through
 * openTechTalk. finishDownload completes a download by writing the file and sending the completion
 * broadcast, so the dialog's items are read again after each step to see them change.
 */
package com.vs2.worldnews.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Episode;
import com.worldnewsradiospodcasts.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The Actions dialog of an episode: stream, download, play, delete, information. */
public class EpisodeActionsTest extends PodcastTest {

	/**
	 * Leaves the episode list of the only channel open, with Episode 3 at row 0.
	 */
	private void openTechTalk() throws Exception {
		menu(CHANNELS);
		subscribe("tech-talk");
		tapRow(R.id.news_list, 0);
	}

	@Test
	public void streamsDownloadsPlaysDeletesAndShowsAnEpisode() throws Exception {
		openTechTalk();
		Episode episode = episode(0);
		assertEquals(Arrays.asList("Stream online", "Download episode", "Show information"), actions(0));

		// Streaming hands the feed's media URL to an outside player as a VIEW intent of audio
		// type.
		action(0, "Stream online");
		Intent stream = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals(Uri.parse("http://podcasts.example/media/tech-talk-3.mp3"), stream.getData());
		assertEquals("audio/*", stream.getType());

		action(0, "Show information");
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Episode 3: Phones that fold",
				((TextView) info.findViewById(R.id.text_title)).getText().toString());
		WebView web = (WebView) info.findViewById(R.id.webview_description);
		assertEquals("<p>We try three folding phones.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// The download uses the files/ URL, unlike streaming, and saves under the app's media
		// folder. The request title is the episode id, a colon and the title. The stored status
		// becomes 2 and the filename is recorded at once.
		action(0, "Download episode");
		ShadowDownloadManager.ShadowRequest request = lastRequest();
		assertEquals(Uri.parse("http://podcasts.example/files/tech-talk-3.mp3"), request.getUri());
		assertEquals(Uri.fromFile(media("tech-talk-3.mp3")), request.getDestination());
		assertEquals(episode.getId() + ":Episode 3: Phones that fold", request.getTitle().toString());
		assertEquals(2, DatabaseFunctions.getEpisodeDownloadStatus(episode.getId()));
		assertEquals("tech-talk-3.mp3", DatabaseFunctions.getEpisodeFilename(episode.getId()));
		// While the download runs, the dialog drops its Download item and the row shows no mark
		// yet.
		assertEquals(Arrays.asList("Stream online", "Show information"), actions(0));
		View mark = row(R.id.news_list, 0).findViewById(R.id.image_status);
		assertFalse(shown(mark));

		// Once successful, the status becomes 1 and only this row gets the mark; row 1 stays
		// without it.
		finishDownload(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("Episode Downloaded! ", toast());
		assertEquals(1, DatabaseFunctions.getEpisodeDownloadStatus(episode.getId()));
		assertTrue(shown(row(R.id.news_list, 0).findViewById(R.id.image_status)));
		assertFalse(shown(row(R.id.news_list, 1).findViewById(R.id.image_status)));
		assertEquals(Arrays.asList("Play", "Delete", "Show information"), actions(0));

		action(0, "Play");
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(media("tech-talk-3.mp3")), play.getData());
		assertEquals("audio/*", play.getType());

		// Delete removes the file and brings back the streaming items.
		action(0, "Delete");
		assertEquals("File deleted!", toast());
		assertFalse(media("tech-talk-3.mp3").exists());
		assertEquals(Arrays.asList("Stream online", "Download episode", "Show information"), actions(0));
	}

	@Test
	public void downloadsAnEpisodeOnceAndNotOffline() throws Exception {
		openTechTalk();
		int id = episode(0).getId();
		// Two Actions dialogs of one episode, opened before either download starts.
		tapRow(R.id.news_list, 0);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		action(0, "Download episode");
		// Item 1 of the older dialog is Download. Clicking it while the first download runs is
		// refused, and only one request exists.
		shadowOf(first).clickOnItem(1);
		assertEquals("File already downloading!", toast());
		assertEquals(1, downloads().getRequestCount());

		// A failed download clears the stored filename, which lets the next attempt make a second
		// request.
		finishDownload(DownloadManager.STATUS_FAILED);
		assertEquals("", DatabaseFunctions.getEpisodeFilename(id));
		tapRow(R.id.news_list, 0);
		first = ShadowAlertDialog.getLatestAlertDialog();
		download(0);
		// After a finished download, the stale dialog is refused with a different toast and no
		// third request is made.
		shadowOf(first).clickOnItem(1);
		assertEquals("File already downloaded!", toast());
		assertEquals(2, downloads().getRequestCount());

		// Offline, Download makes no request and stores no filename for episode 1.
		goOffline();
		action(1, "Download episode");
		assertEquals(2, downloads().getRequestCount());
		assertEquals("", DatabaseFunctions.getEpisodeFilename(episode(1).getId()));
	}

	/** Streams the episode of this row where no app plays it: the list says so and stays. */
	private void streamWithNoPlayer(int position) {
		// Resetting ensures the check reads this stream's toast, not an identical toast from an
		// earlier list.
		ShadowToast.reset();
		action(position, "Stream online");
		assertEquals("Unable to play", toast());
	}

	@Test
	public void streamingWithNoPlayerSaysSoInEveryList() throws Exception {
		openTechTalk();
		// With checkActivities on, starting an activity that nothing resolves throws, as on a
		// device without a player.
		shadowOf(activity.getApplication()).checkActivities(true);
		streamWithNoPlayer(0);
		// Ticking the favourite gives the Favorites list a row to stream from.
		row(R.id.news_list, 0).findViewById(R.id.check_favorite).performClick();

		menu(FAVORITES);
		streamWithNoPlayer(0);

		menu(RECENT);
		final View progress = view(R.id.progress_load);
		// Recent fetches its feeds in the background, so its spinner is waited out before a row is
		// tapped.
		waitUntil(() -> !shown(progress));
		streamWithNoPlayer(0);

		menu(SEARCH);
		search("world");
		final ListView results = list(R.id.search_list);
		waitUntil(() -> shown(results));
		// Browsing a search result opens its episodes behind a progress dialog; idle() lets the
		// fragment switch before that dialog is captured.
		row(R.id.search_list, 0).findViewById(R.id.btn_browse_episodes).performClick();
		idle();
		waitForProgress();
		streamWithNoPlayer(0);
	}
}
