/*
 * Plays an internet radio stream with one MediaPlayer held in a static field, so playback and its
 * state (station, titles, buffering and error flags) outlive any one fragment view. playRadio or
 * the play button reset the player and call playStream, which starts async preparation and a
 * background loop that posts an estimated buffering percentage to the UI. onPrepared or that loop
 * then shows the stop button and starts a second loop that runs MetadataTask2 every 15 seconds to
 * read the song title from the stream. Both loops end once TabHostActivity.playerFragment points
 * to another fragment, and setMediaDetails rebuilds a recreated fragment's view from the static
 * state.
 */
package com.vs2.worldnews.fragments.radios;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.IcyStreamMeta;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.utils.MessageCenter;
import com.worldnewsradiospodcasts.R;

import java.net.URL;

public class PlayerFragment extends SherlockFragment {

	/**
	 * Title shown for the stream: song with artist in parentheses, the station title, or
	 * SELECT_STATION after a stop; null right after playRadio.
	 */
	private static String mStreamTitle;
	/**
	 * Bare song title from the last metadata read; empty means no song is known, which hides the
	 * favorite button and blocks adding.
	 */
	private static String mSongTitle = "";
	private View mView;
	private IcyStreamMeta streamMeta;
	/**
	 * Shared by every instance; initializePlayer creates it once, and this class resets it between
	 * streams.
	 */
	public static MediaPlayer player;
	private ImageButton btnFavorite;
	private Button btnStopBuffering;
	private ImageButton btnPlayStop;
	private TextView textTitle;
	private SmartImageView radioIcon;
	private Handler progressBarHandler = new Handler();
	private Handler songsCheckHandler = new Handler();
	private MessageCenter mMessageCenter;
	public static final int BUFFERING = 1;
	public static final int PLAYING = 2;
	public static final int STOPPED = 0;
	private static final String SELECT_STATION = "Select station to play";
	/**
	 * Estimated buffering percentage advanced by the fakeBuffering loop; static, so the loop and
	 * the posts it queues share one counter.
	 */
	private static int progress = 0;
	private static boolean isBuffering = false;
	private static boolean hasError = false;
	/**
	 * Keeps the song polling loop running; cleared on stop, on a new station and on view creation,
	 * set once playback is confirmed.
	 */
	private static boolean shouldCheckForSong = false;
	private boolean checkingSong = false;
	/**
	 * Updated from MediaPlayer info events: buffering start gives BUFFERING, buffering end or a
	 * metadata update gives PLAYING.
	 */
	public static int playerState = STOPPED;
	private static Radio mRadio;
	public static final int NOTIFY_ID = 928723409;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater
					.inflate(R.layout.layout_player, container, false);
			// The loops of an earlier fragment exit on their next pass. setMediaDetails turns this
			// flag back on and starts this fragment's loops if the player is still playing or buffering.
			shouldCheckForSong = false;
			// Views must be found before listeners are attached and before setMediaDetails writes
			// into them.
			initGlobals();
			attachListners();
			setMediaDetails();

		} catch (Exception e) {
		}

		return mView;
	}

	/** Makes the player once; a recreated fragment points its listeners at its own views. */
	private void initializePlayer() {
		// Polling waits until onPrepared, the buffering loop or setMediaDetails confirms playback.
		shouldCheckForSong = false;
		if (player == null)
			player = new MediaPlayer();

		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The buffering loop shows the error on its next pass and ends.
				hasError = true;
				// Returning false makes MediaPlayer also call the completion listener, which does
				// nothing here.
				return false;
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Clearing isBuffering first ends the percentage loop; the station title then goes
				// to the notification and the screen, and polling starts before playback begins.
				isBuffering = false;
				btnPlayStop.setImageResource(R.drawable.ic_stop);
				btnPlayStop.setVisibility(View.VISIBLE);
				mMessageCenter.notifyMessage(mRadio.getRadioTitle());
				textTitle.setText(mRadio.getRadioTitle());
				shouldCheckForSong = true;
				setAlaramToCheckSongs();
				player.start();
			}

		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					playerState = BUFFERING;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					playerState = PLAYING;
				} else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
					playerState = PLAYING;
				}

				return false;
			}
		});
	}

	private void attachListners() {
		btnPlayStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A playing stream stops; otherwise it restarts only when the title is not the
					// select prompt and the station has a non-empty URL.
					if (player.isPlaying()) {
						stopRadio();
					} else {
						if (!textTitle.getText().toString()
								.equals(SELECT_STATION)) {
							if (mRadio != null && mRadio.getRadioUrl().length() > 0) {
								// An ended stream leaves the player completed; reset lets setDataSource run.
								player.reset();
								playStream(mRadio.getRadioUrl());
							} else {
								textTitle.setText(SELECT_STATION);
							}
							btnPlayStop.setImageResource(R.drawable.ic_stop);
						} else {
							Toast.makeText(getActivity(), SELECT_STATION,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
				}
			}
		});

		btnFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding needs a known song in mSongTitle but checks and stores mStreamTitle,
				// which in that case is the title with the artist in parentheses.
				if (mSongTitle.length() > 0) {
					if (!DatabaseFunctions.songExists(mStreamTitle)) {
						DatabaseFunctions.addMySong(mStreamTitle);
						Toast.makeText(
								getActivity(), "Added Successfully!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getActivity(), "Already added to My songs!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "Song not available!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initGlobals() {
		btnStopBuffering = ((Button) mView.findViewById(R.id.stopBuffering));
		btnPlayStop = (ImageButton) mView.findViewById(R.id.btn_play_stop);
		btnFavorite = (ImageButton) mView.findViewById(R.id.btn_favorite);
		mMessageCenter = new MessageCenter(getActivity());

		textTitle = (TextView) mView.findViewById(R.id.text_radio_title);
		btnPlayStop = (ImageButton) mView.findViewById(R.id.btn_play_stop);
		radioIcon = (SmartImageView) mView.findViewById(R.id.image_radio_icon);
	}

	/**
	 * Points the player's listeners at this fragment's views, then restores the view from static
	 * state. The song title is preferred over the station title, and the favorite button shows
	 * only when a song is known. Polling resumes when the player is playing, and the buffering
	 * display resumes when it is still preparing. With no station it shows the select prompt, the
	 * default icon and the play icon.
	 */
	private void setMediaDetails() {
		try {
			initializePlayer();
			if (mRadio != null) {

				if (mStreamTitle != null && mStreamTitle.length() > 0) {
					textTitle.setText(mStreamTitle);
				} else {
					textTitle.setText(mRadio.getRadioTitle());
				}
				if (mSongTitle.length() > 0) {
					btnFavorite.setVisibility(View.VISIBLE);
				} else {
					btnFavorite.setVisibility(View.INVISIBLE);
				}

				if (player.isPlaying()) {
					btnPlayStop.setImageResource(R.drawable.ic_stop);
					shouldCheckForSong = true;
					setAlaramToCheckSongs();
				} else if (isBuffering) {
					fakeBuffering();
				}
			} else {
				textTitle.setText(SELECT_STATION);
				radioIcon.setImageResource(R.drawable.ic_default_media);
				btnPlayStop.setImageResource(R.drawable.ic_play);
			}
		} catch (Exception e) {
		}
	}

	public void stopRadio() {
		try {

			// Returns the view and the static titles to the stopped state; clearing
			// shouldCheckForSong ends the polling loop on its next check.
			textTitle.setText(SELECT_STATION);
			mStreamTitle = SELECT_STATION;
			mSongTitle = "";
			shouldCheckForSong = false;
			if (player != null && player.isPlaying()) {
				player.reset();
			}
			btnPlayStop.setImageResource(R.drawable.ic_play);
			mMessageCenter.removeMessage();

			btnFavorite.setVisibility(View.INVISIBLE);

		} catch (Exception e) {
		}
	}

	/**
	 * Called by the station list with the tapped station. It records the station, clears the last
	 * song, and creates the player or resets it so setDataSource is allowed, then starts the
	 * stream.
	 */
	public void playRadio(Radio media) {
		try {
			shouldCheckForSong = false;
			mRadio = media;
			// The last station's song is not this one's.
			mStreamTitle = null;
			mSongTitle = "";
			if (player == null) {
				initializePlayer();
			} else {
				player.reset();
			}
			mMessageCenter.removeMessage();
			btnFavorite.setVisibility(View.INVISIBLE);
			playStream(media.getRadioUrl());

		} catch (Exception e) {
		}
	}

	/**
	 * Needs an idle player, new or just reset, since setDataSource is rejected in other states.
	 * hasError is cleared and isBuffering set before fakeBuffering, so the loop condition holds
	 * when its thread starts. If setDataSource or prepareAsync throws, none of the later steps
	 * run.
	 */
	private void playStream(String streamUrl) {
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(streamUrl);
			player.prepareAsync();
			textTitle.setText("Buffuring...");
			hasError = false;
			isBuffering = true;
			btnPlayStop.setVisibility(View.INVISIBLE);
			btnFavorite.setVisibility(View.INVISIBLE);
			fakeBuffering();

		} catch (Exception e) {
		}
	}

	// Shows an estimated buffering percentage while the stream is being prepared
	private void fakeBuffering() {
		progress = 0;
		new Thread(new Runnable() {
			public void run() {
				// Exits when buffering ends (prepared, error or playing) or when another fragment
				// becomes the current player fragment.
				while (isBuffering && TabHostActivity.playerFragment == PlayerFragment.this) {
					progress += 1;
					try {
						// The sleep grows with the count: 100 ms up to 25, 200 ms to 50, 300 ms to
						// 75, then 400 ms, so reaching 100 takes 2.5 + 5 + 7.5 + 10 = 25 seconds
						// of sleep.
						if (progress <= 25) {
							Thread.sleep(100);
						} else if (progress > 25 && progress <= 50) {
							Thread.sleep(200);
						} else if (progress > 50 && progress <= 75) {
							Thread.sleep(300);
						} else {
							Thread.sleep(400);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// UI changes are posted to the main thread; each post reads progress as it is
					// when it runs, not when it was queued.
					progressBarHandler.post(new Runnable() {
						public void run() {
							// An error ends buffering, so the loop stops after this pass, and the
							// error text replaces the percentage.
							if (hasError) {
								isBuffering = false;
								btnStopBuffering.setVisibility(View.INVISIBLE);
								progress = 99;
								textTitle.setText("Error connecting!");
							} else if (isBuffering && !player.isPlaying()) {
								// A count past 99 is shown as 99%, so the text does not claim
								// completion before playback.
								if (progress < 100) {
									textTitle.setText("Buffering..."
											+ progress + "%");
								} else {
									textTitle.setText("Buffering..." + 99 + "%");
								}
							} else if (player.isPlaying()) {
								isBuffering = false;
								btnPlayStop.setImageResource(R.drawable.ic_stop);
								btnPlayStop.setVisibility(View.VISIBLE);
								notifyMessage(mRadio.getRadioTitle());
								shouldCheckForSong = true;
								setAlaramToCheckSongs();
							} else {
								// Buffering has ended with neither playback nor an error; the loop
								// exits on its next check.
								progress = 99;
							}
						}
					});
				}
			}
		}).start();
	}

	// Refreshes the stream metadata every 15 seconds while playing
	private void setAlaramToCheckSongs() {
		// checkingSong keeps a second polling thread of this fragment from starting while one is
		// looping. It is set before the thread starts; the thread sets it on every pass and clears it
		// when it exits, also when a recreated fragment has taken over.
		if (!checkingSong) {
			checkingSong = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						checkingSong = true;
						try {
							// The conditions are checked before each 15 second sleep, so after a
							// stop one more fetch may still be posted; onPostExecute's own check
							// then drops its result.
							if (shouldCheckForSong && !isBuffering && TabHostActivity.playerFragment == PlayerFragment.this) {
								Thread.sleep(15 * 1000);
								songsCheckHandler.post(new Runnable() {

									@Override
									public void run() {
										// The fragment shown now, also when it was recreated since
										// this loop started.
										TabHostActivity.playerFragment.getStreamData();
									}
								});
							} else {
								checkingSong = false;
								return;
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Each call starts a new task; its result lands in the shared streamMeta field.
	 */
	private void getStreamData() {
		new MetadataTask2().execute();
	}

	protected class MetadataTask2 extends AsyncTask<URL, Void, IcyStreamMeta> {

		String title;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected IcyStreamMeta doInBackground(URL... urls) {
			try {
				// A new reader for each run; if the URL or the refresh throws, the object is still
				// returned and onPostExecute works from what it holds.
				streamMeta = new IcyStreamMeta();
				streamMeta.setStreamUrl(new URL(mRadio.getRadioUrl()));
				streamMeta.refreshMeta();
			} catch (Exception e) {
			}
			return streamMeta;
		}

		@Override
		protected void onPostExecute(IcyStreamMeta result) {
			try {
				// Results are skipped while buffering or stopped, so a late reply does not
				// replace the buffering text or the stopped title.
				if (!isBuffering && shouldCheckForSong) {
					title = streamMeta.getTitle();

					// A non-empty title, say "Song" with artist "Band", gives mSongTitle "Song"
					// and mStreamTitle "Song (Band)". An empty title falls back to the station
					// title and hides the favorite button.
					if (title.length() > 0) {
						mSongTitle = title;
						btnFavorite.setVisibility(View.VISIBLE);
						mStreamTitle = title + " ("
								+ streamMeta.getArtist() + ")";
					} else {
						mSongTitle = "";
						mStreamTitle = mRadio.getRadioTitle();
						btnFavorite.setVisibility(View.INVISIBLE);
					}
					notifyMessage(mStreamTitle);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keeps the on-screen title and the notification text the same.
	 */
	private void notifyMessage(String msg) {
		textTitle.setText(msg);
		mMessageCenter.notifyMessage(msg);
	}
}
