/*
 * Drives the Radio tab's player under Robolectric by opening Local's California list, tapping
 * stations, and checking the title, the play/stop icon, the notification and toasts. Each stream
 * is advanced with prepare(). Streams are made to fail, never prepare or end through
 * ShadowMediaPlayer's media info provider and error listener. PlayerFragment's song check runs off
 * the main looper and sleeps between looks at the stream. Tests follow it by scanning thread stack
 * traces and reading its private checkingSong flag by reflection, and wait for it with waitUntil.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;

import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.fragments.radios.PlayerFragment;
import com.worldnewsradiospodcasts.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The player under the Radio tab: a tapped station plays, Stop stops it. */
public class PlayerTest extends RadioTest {

	/**
	 * Shown as the player title when nothing plays, and as the toast when play is tapped with no
	 * station.
	 */
	private static final String SELECT = "Select station to play";

	/**
	 * Row 4 of the states list is California, as RadioListsTest also asserts; the wait is needed
	 * before any tapRow on the station list, which is usable only once shown with an adapter.
	 */
	private void openCalifornia() throws Exception {
		openRadio(0);
		tapRow(R.id.news_list, 4);
		waitForList(R.id.news_list);
	}

	private int icon() {
		// Reads the drawable resource the play/stop button was last given, so tests can compare it
		// with R.drawable.ic_stop or ic_play.
		return shadowOf(((ImageButton) playerView(R.id.btn_play_stop)).getDrawable()).getCreatedFromResId();
	}

	/** The song checks that wait for their next look at the stream. */
	private List<Thread> sleepingSongChecks() throws Exception {
		// A thread counts when one of its frames is in a nested class of PlayerFragment declared
		// inside setAlaramToCheckSongs and the thread is TIMED_WAITING, that is, in a timed sleep
		// or wait; running or blocked threads are left out.
		List<Thread> sleeping = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(PlayerFragment.class.getName() + "$")
						&& t.getKey().getState() == Thread.State.TIMED_WAITING) {
					// getEnclosingMethod gives null for nested classes not declared inside a
					// method, and those are skipped by the null check.
					Method m = Class.forName(f.getClassName()).getEnclosingMethod();
					if (m != null && m.getName().equals("setAlaramToCheckSongs"))
						sleeping.add(t.getKey());
				}
		return sleeping;
	}

	private boolean songCheckSleeps() throws Exception {
		return !sleepingSongChecks().isEmpty();
	}

	private static boolean checkingSong(PlayerFragment player) throws Exception {
		// The field is private, so it is read by reflection on the given instance, which lets a
		// test ask about an old fragment after a new one has replaced it.
		Field f = PlayerFragment.class.getDeclaredField("checkingSong");
		f.setAccessible(true);
		return f.getBoolean(player);
	}

	@Test
	public void aTappedStationPlaysAndStopStopsIt() throws Exception {
		openCalifornia();
		assertEquals(SELECT, playerTitle());
		tapRow(R.id.news_list, 0);
		assertTrue(playerTitle().startsWith("Buff"));
		// Until the stream is prepared, the play/stop button stays hidden and the title shows the
		// buffering text.
		assertFalse(shown(playerView(R.id.btn_play_stop)));
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Pacific Surf FM", playerTitle());
		assertEquals(R.drawable.ic_stop, icon());
		assertEquals("Pacific Surf FM", notification());
		// Waits until the song check is asleep, so the stop below has to end a check that is
		// already running.
		waitUntil(this::songCheckSleeps);

		tapPlayer(R.id.btn_play_stop);
		assertFalse(PlayerFragment.player.isPlaying());
		assertEquals(SELECT, playerTitle());
		assertEquals(R.drawable.ic_play, icon());
		assertNull(notification());
		// With nothing playing, play does not start a stream; it only shows SELECT as a toast.
		tapPlayer(R.id.btn_play_stop);
		assertEquals(SELECT, toast());
		// The song check (started above) ends with the playing; its last look at the stream runs at once here.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The flag going false shows the song-check loop has finished after the stop.
		waitUntil(() -> !checkingSong(TabHostActivity.playerFragment));
		// Runs the main-looper work left by the ended check, so the assertions below see its final
		// effect.
		idle();
		assertEquals(SELECT, playerTitle());
		assertNull(notification());
		// With no station playing, the favourite button is hidden.
		assertFalse(shown(playerView(R.id.btn_favorite)));

		// Another station still plays after a stop.
		tapRow(R.id.news_list, 1);
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Golden Gate Jazz", playerTitle());
	}

	/** When the stream has ended, the play button plays the station again. */
	@Test
	public void playsAgainAfterTheStreamEnds() throws Exception {
		// The stream lasts 1000 ms and prepares in 100 ms, so after prepare() and a further 2 s it
		// has played to its end (100 + 1000 < 2100).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
		openCalifornia();
		tapRow(R.id.news_list, 0);
		prepare();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(PlayerFragment.player.isPlaying());
		// After completion, play restarts the same station and it goes through buffering again.
		tapPlayer(R.id.btn_play_stop);
		assertTrue(playerTitle().startsWith("Buff"));
		prepare();
		assertTrue(PlayerFragment.player.isPlaying());
		assertEquals("Pacific Surf FM", playerTitle());
	}

	/** A stream that fails while it prepares says so, and the next station plays. */
	@Test
	public void aStreamThatFailsSaysSo() throws Exception {
		// A negative preparation delay makes ShadowMediaPlayer never finish preparing on its own,
		// so the stream stays buffering until the error is raised.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
		openCalifornia();
		tapRow(R.id.news_list, 0);
		shadowOf(PlayerFragment.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		waitUntil(() -> playerTitle().equals("Error connecting!"));
		// After an error, the buffering flag must be cleared, or the next station could not be
		// treated as a fresh start.
		assertFalse((Boolean) getStatic(PlayerFragment.class, "isBuffering"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
		tapRow(R.id.news_list, 1);
		prepare();
		// A real-time pause lets work running outside the main looper finish, and idle() then runs
		// whatever it queued.
		Thread.sleep(300);
		idle();
		assertEquals("Golden Gate Jazz", playerTitle());
	}

	/**
	 * Closed with Back while a station buffers or plays, the app opens again on it: its player shows the
	 * buffering, the error and the next one played, and the closed one's loops end.
	 */
	@Test
	public void theReopenedAppShowsThePlayer() throws Exception {
		// The stream never finishes preparing, so the app is closed while the station is still
		// buffering.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
		openCalifornia();
		tapRow(R.id.news_list, 0);
		closeApp();
		openCalifornia();
		waitUntil(() -> playerTitle().startsWith("Buffering..."));
		shadowOf(PlayerFragment.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		waitUntil(() -> playerTitle().equals("Error connecting!"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
		tapRow(R.id.news_list, 0);
		prepare();
		waitUntil(this::songCheckSleeps);
		// Kept so that, after reopening, the test can check that the old fragment's song check has
		// ended.
		final PlayerFragment closed = TabHostActivity.playerFragment;
		closeApp();
		openCalifornia();
		assertEquals("Pacific Surf FM", playerTitle());
		// Interrupting cuts every song check's sleep short, so the old loop can be seen ending and
		// the new one starting without waiting out the sleep.
		for (Thread t : sleepingSongChecks())
			t.interrupt();
		waitUntil(() -> !checkingSong(closed) && checkingSong(TabHostActivity.playerFragment));
		tapRow(R.id.news_list, 1);
		prepare();
		assertEquals("Golden Gate Jazz", playerTitle());
		// Once a station has played in the reopened app, the play/stop button is shown.
		assertTrue(shown(playerView(R.id.btn_play_stop)));
	}
}
