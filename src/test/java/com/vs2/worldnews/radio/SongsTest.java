/*
 * Checks the song title that the player reads from Radio Wouri FM's stream. The title shows in the
 * player and the notification, is saved once to My Songs in the database, and keeps updating after
 * the app is closed with Back and started again. The second test fills My Songs through
 * DatabaseFunctions and checks the list and deletion by long press.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.PreferenceData;
import com.worldnewsradiospodcasts.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The song now playing (read from the stream every 15 s), saved to My Songs. */
public class SongsTest extends RadioTest {

	/** Radio Wouri FM's stream titles, as the player shows them. */
	private static final List<String> WOURI = Arrays.asList("River Song (Ama Ndongo)",
			"Marche de Douala (Les Baobabs)", "Soleil du Soir (Paul Essomba)");

	@Test
	public void theSongNowPlayingShowsUpdatesAndIsSavedOnce() throws Exception {
		startApp();
		// The country is saved before Local opens, so the list shows Cameroon's stations, whose
		// row 0 is Radio Wouri FM.
		PreferenceData.setIntPref("countryIdRadio", activity, 40);
		openRow(0);
		waitForList(R.id.news_list);
		tapRow(R.id.news_list, 0);
		prepare();
		assertEquals("Radio Wouri FM", playerTitle());
		// The title first shows the station name, then changes once the song check has read one of
		// the stream's titles.
		waitUntil(() -> WOURI.contains(playerTitle()));
		final String song = playerTitle();
		assertEquals(song, notification());
		assertTrue(shown(playerView(R.id.btn_favorite)));
		tapPlayer(R.id.btn_favorite);
		assertEquals("Added Successfully!", toast());
		// A second add of the same song is refused, so the table still holds one row.
		tapPlayer(R.id.btn_favorite);
		assertEquals("Already added to My songs!", toast());
		assertEquals(1, DatabaseFunctions.getMySongs().size());
		assertEquals(song, DatabaseFunctions.getMySongs().get(0).getTitle());
		// Closed with Back and opened again, the player goes on showing the songs.
		closeApp();
		startApp();
		// Only the tab is opened here; the player lives in the activity and shows the song without
		// picking a station again.
		openTab(1);
		assertEquals(song, playerTitle());
		// A change of title shows that the song check is still running in the restarted app.
		waitUntil(() -> !playerTitle().equals(song));
		assertTrue(WOURI.contains(playerTitle()));
		assertEquals(playerTitle(), notification());
	}

	@Test
	public void mySongsListsThemAndALongPressDeletesOne() throws Exception {
		startApp();
		DatabaseFunctions.addMySong("River Song (Ama Ndongo)");
		DatabaseFunctions.addMySong("Night Train (Blue Delta Trio)");
		openRow(4);
		assertEquals("My songs", text(R.id.text_news_title));
		// The song added last is listed first.
		assertRows(R.id.news_list, "Night Train (Blue Delta Trio)", "River Song (Ama Ndongo)");
		longPress(R.id.news_list, 0);
		chooseAction("Remove song");
		assertEquals("Song deleted!", toast());
		assertRows(R.id.news_list, "River Song (Ama Ndongo)");
		assertEquals(1, DatabaseFunctions.getMySongs().size());
	}
}
