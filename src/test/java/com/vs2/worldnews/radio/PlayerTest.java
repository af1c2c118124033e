package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;

import com.vs2.worldnews.fragments.radios.PlayerFragment;
import com.worldnewsradiospodcasts.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The player under the Radio tab: a tapped station plays, Stop stops it. */
public class PlayerTest extends RadioTest {

	private static final String SELECT = "Select station to play";

	private void openCalifornia() throws Exception {
		openRadio(0);
		tapRow(R.id.news_list, 4);
		waitForList(R.id.news_list);
	}

	private int icon() {
		return shadowOf(((ImageButton) playerView(R.id.btn_play_stop)).getDrawable()).getCreatedFromResId();
	}

	/** True while the song check waits for its next look at the stream. */
	private boolean songCheckSleeps() throws Exception {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(PlayerFragment.class.getName() + "$")
						&& t.getKey().getState() == Thread.State.TIMED_WAITING) {
					Method m = Class.forName(f.getClassName()).getEnclosingMethod();
					if (m != null && m.getName().equals("setAlaramToCheckSongs"))
						return true;
				}
		return false;
	}

	@Test
	public void aTappedStationPlaysAndStopStopsIt() throws Exception {
		openCalifornia();
		assertEquals(SELECT, playerTitle());
		tapRow(R.id.news_list, 0);
		assertTrue(playerTitle().startsWith("Buff"));
		assertFalse(shown(playerView(R.id.btn_play_stop)));
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Pacific Surf FM", playerTitle());
		assertEquals(R.drawable.ic_stop, icon());
		assertEquals("Pacific Surf FM", notification());
		waitUntil(this::songCheckSleeps);

		tapPlayer(R.id.btn_play_stop);
		assertFalse(PlayerFragment.player.isPlaying());
		assertEquals(SELECT, playerTitle());
		assertEquals(R.drawable.ic_play, icon());
		assertNull(notification());
		tapPlayer(R.id.btn_play_stop);
		assertEquals(SELECT, toast());
		// The song check (started above) ends with the playing; its last look at the stream runs at once here.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		waitUntil(() -> !(Boolean) getStatic(PlayerFragment.class, "checkingSong"));
		idle();
		assertEquals(SELECT, playerTitle());
		assertNull(notification());
		assertFalse(shown(playerView(R.id.btn_favorite)));

		tapRow(R.id.news_list, 1);
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Golden Gate Jazz", playerTitle());
	}

	/** When the stream has ended, the play button plays the station again. */
	@Test
	public void playsAgainAfterTheStreamEnds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
		openCalifornia();
		tapRow(R.id.news_list, 0);
		prepare();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(PlayerFragment.player.isPlaying());
		tapPlayer(R.id.btn_play_stop);
		assertTrue(playerTitle().startsWith("Buff"));
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Pacific Surf FM", playerTitle());
	}

	/** A stream that fails while it prepares says so, and the next station plays. */
	@Test
	public void aStreamThatFailsSaysSo() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
		openCalifornia();
		tapRow(R.id.news_list, 0);
		shadowOf(PlayerFragment.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		waitUntil(() -> playerTitle().equals("Error connecting!"));
		assertFalse((Boolean) getStatic(PlayerFragment.class, "isBuffering"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
		tapRow(R.id.news_list, 1);
		prepare();
		Thread.sleep(300);
		idle();
		assertEquals("Golden Gate Jazz", playerTitle());
	}

	/** Closed with Back while a station plays, the app opens again on it and shows the next one played. */
	@Test
	public void theReopenedAppShowsThePlayer() throws Exception {
		openCalifornia();
		tapRow(R.id.news_list, 0);
		prepare();
		closeApp();
		openCalifornia();
		assertEquals("Pacific Surf FM", playerTitle());
		tapRow(R.id.news_list, 1);
		prepare();
		assertEquals("Golden Gate Jazz", playerTitle());
		assertTrue(shown(playerView(R.id.btn_play_stop)));
	}
}
