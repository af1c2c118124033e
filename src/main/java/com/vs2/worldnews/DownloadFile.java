/*
 * Downloads one episode file over HTTP into the WorldNewsApp/Media folder on external storage,
 * shows a progress notification and records the result in the database. A caller creates the
 * object with a Context and calls startDownload, which stores the episode id and URL and runs
 * FileDownloadTask. The task copies the stream, reposts the notification through notifyMessage as
 * bytes arrive, and removes it through removeMessage when it finishes. The notification builder
 * and manager are held in Globals, so any other code that uses those fields shares them.
 */
package com.vs2.worldnews;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.utils.Globals;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	private String mFileUrl;
	private Context context;
	/**
	 * Keys both the notification and the database updates. The task reads it when it finishes, so
	 * it holds the id from the most recent startDownload on this instance.
	 */
	private int episodeId;

	public DownloadFile(Context c) {
		context = c;
	}

	/**
	 * Builds a new builder on every call and notifies under episodeId, so each call replaces that
	 * episode's notification rather than adding another. Globals.gNotificationManager must already
	 * be set, and startDownload sets it.
	 */
	public void notifyMessage(String filename, int progress) {
		// code to show notification message of download with name of file
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(filename)
				.setContentText("Downloading " + progress + "%")
				.setSmallIcon(R.drawable.ic_launcher);
		Globals.gNotificationBuilder = mBuilder;
		Globals.gNotificationBuilder.setProgress(100, progress, false);
		Globals.gNotificationBuilder.setOngoing(true);
		Globals.gNotificationManager.notify(episodeId,
				Globals.gNotificationBuilder.build());

	}

	public void startDownload(int epID, String fUrl) {
		// Set before the task starts because notifyMessage uses this manager without fetching it.
		Globals.gNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		episodeId = epID;
		mFileUrl = fUrl;
		new FileDownloadTask().execute(mFileUrl);

	}

	/**
	 * Fetches the manager itself, so it works even if startDownload was never called on this
	 * instance, then cancels the notification for the current episodeId.
	 */
	public void removeMessage() {
		Globals.gNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Globals.gNotificationManager.cancel(episodeId);

	}

	private class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

		File mp3FileDownloaded;
		String filename;

		@Override
		protected void onPreExecute() {
			Toast.makeText(context, "Requesting server", Toast.LENGTH_SHORT)
					.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// code to download episodes from specified URL
				String mainUrl = params[0];
				// Redirects are resolved first, so the file name below comes from the final
				// address.
				mainUrl = Utility.getRedirectedUrl(mainUrl);
				URL url = new URL(mainUrl);
				// establish a connection
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				File SDCardRoot = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/WorldNewsApp/Media");
				Utility.createDirectories("/WorldNewsApp/Media");
				// Example: a URL whose path ends in /show/ep12.mp3 gives ep12.mp3. Any query
				// string after the last slash stays in the name.
				filename = mainUrl.substring(mainUrl.lastIndexOf('/') + 1,
						mainUrl.length());
				mp3FileDownloaded = new File(SDCardRoot, filename);
				mp3FileDownloaded.canRead();
				// create a new file, specifying the path and name
				// produce new file in given specific location
				// Both streams are closed and the connection released however the copy ends.
				try (FileOutputStream mp3FileOutput = new FileOutputStream(
						mp3FileDownloaded);
						InputStream inputStream = urlConnection.getInputStream()) {
					int totalSize = urlConnection.getContentLength();
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// read file till completed
					while ((bufferLength = inputStream.read(buffer)) > 0) {

						mp3FileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						// Multiplying in long before dividing keeps precision without overflow.
						// Example: 512000 of 1024000 bytes gives 50. An unknown length gives 0.
						int percentage = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
						// Each chunk of at most 1024 bytes triggers a notification repost with the
						// running percentage.
						onProgressUpdate(percentage);
					}
				} finally {
					urlConnection.disconnect();
				}
				return true;
			} catch (MalformedURLException e) {
				return false;
			} catch (IOException e) {
				return false;
			} catch (Exception e) {
				// Every exception, from a malformed URL to a failed write, returns false, and
				// onPostExecute reports it as not available.
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			notifyMessage(filename, values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The notification is removed on both outcomes. Success sets the episode's
				// download status to 1, and failure deletes its offline record.
				removeMessage();
				if (result) {
					DatabaseFunctions.updateEpisodeDownloadStatus(episodeId, 1);
					Toast.makeText(context,
							"Podcast : " + filename + " downloaded!",
							Toast.LENGTH_SHORT).show();
				} else {
					DatabaseFunctions.deleteOfflineEpisode(episodeId);
					Toast.makeText(context, "Not available for download!",
							Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				// An exception while updating or showing the toast also deletes the offline
				// record, even after a successful copy.
				DatabaseFunctions.deleteOfflineEpisode(episodeId);
			}
			super.onPostExecute(result);
		}

	}

}
