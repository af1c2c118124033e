/*
 * Tests the two saved-episode lists of the Podcasts menu. Favorites is filled by each row's check
 * box, and Offline by finished downloads whose files still exist. Both tests open a feed through
 * Channels, switch lists with menu(), and read the rows and Actions dialog the way the episode
 * list does.
 */
package com.vs2.worldnews.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.worldnewsradiospodcasts.R;

import java.util.Arrays;

import org.junit.Test;

/** Favourite episodes (check box, Favorites row) and downloaded ones (Offline row). */
public class SavedEpisodesTest extends PodcastTest {

	private void tick(int position) {
		row(R.id.news_list, position).findViewById(R.id.check_favorite).performClick();
	}

	@Test
	public void marksListsAndRemovesFavourites() throws Exception {
		menu(CHANNELS);
		subscribe("jazz-stories");
		tapRow(R.id.news_list, 0);
		// Ticking row 0 twice leaves only row 1's episode a favourite.
		tick(1);
		tick(0);
		assertTrue(((CheckBox) row(R.id.news_list, 0).findViewById(R.id.check_favorite)).isChecked());
		tick(0);
		assertFalse(((CheckBox) row(R.id.news_list, 0).findViewById(R.id.check_favorite)).isChecked());

		menu(FAVORITES);
		assertEquals("Favorites", text(R.id.text_news_title));
		assertEquals(Arrays.asList("Learning by ear"), titles());
		// Favorites rows hide the check box; removal is by long press instead.
		assertFalse(shown(row(R.id.news_list, 0).findViewById(R.id.check_favorite)));
		assertEquals(Arrays.asList("Stream online", "Download episode", "Show information"), actions(0));

		longPress(0, "Remove from Favorites");
		assertEquals("Removed from Favorites!", toast());
		assertEquals("No favorite episode found!", text(R.id.text_loading));
		assertEquals(0, titles().size());
		assertEquals(0, DatabaseFunctions.getFavoriteEpisodes().size());
	}

	@Test
	public void listsPlaysAndRemovesDownloadedEpisodes() throws Exception {
		menu(OFFLINE);
		assertEquals("No offline records!", text(R.id.text_loading));
		menu(CHANNELS);
		subscribe("tech-talk");
		tapRow(R.id.news_list, 0);
		// Rows 0 and 2 (Episodes 3 and 1) finish downloading. Row 1's download is only started, so
		// it never counts as offline.
		download(0);
		download(2);
		action(1, "Download episode");
		// A downloaded file that is gone is no longer listed.
		media("tech-talk-1.mp3").delete();

		menu(OFFLINE);
		assertEquals("Saved episodes", text(R.id.text_news_title));
		assertEquals(Arrays.asList("Tech Talk Weekly\nEpisode 3: Phones that fold"), titles());
		// Offline rows offer Play but not Delete.
		assertEquals(Arrays.asList("Play", "Show information"), actions(0));
		action(0, "Play");
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(media("tech-talk-3.mp3")), play.getData());

		// Remove Episode deletes the file too, and the list falls back to its empty text.
		longPress(0, "Remove Episode");
		assertEquals("Removed", toast());
		assertFalse(media("tech-talk-3.mp3").exists());
		assertEquals("No offline records!", text(R.id.text_loading));
		assertEquals(0, titles().size());
	}
}
