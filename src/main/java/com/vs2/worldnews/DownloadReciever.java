/*
 * Reacts to a DownloadManager broadcast by looking up the download it names and copying that
 * download's status onto the episode in the database. The episode id is the part of the download's
 * title before the first colon. Success marks the episode as downloaded, failure deletes its
 * offline record, and paused, pending or running write an in-progress value. Any exception is
 * swallowed, and the cursor is closed in every case.
 */
package com.vs2.worldnews;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.vs2.worldnews.databases.DatabaseFunctions;

public class DownloadReciever extends BroadcastReceiver {
	private long download_id;
	private DownloadManager dm;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Cursor cursor = null;
		try {
			// Opened first because every branch below writes through DatabaseFunctions.
			DatabaseFunctions.openDB(context);
			// A missing extra gives 0, and the filtered query is then expected to find no row, so
			// nothing is changed.
			download_id = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(download_id);
			dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			cursor = dm.query(query);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				int columnReason = cursor
						.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = cursor.getInt(columnReason);
				int columnEPid = cursor
						.getColumnIndex(DownloadManager.COLUMN_TITLE);
				// Example: the title "42:Morning News" gives episode 42. A title that does not
				// start with a number makes parseInt throw, and the empty catch ends the call with
				// no change.
				String[] epList = cursor.getString(columnEPid).split(":");
				if (epList.length >= 1) {
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						// The success toast appears only when the update reports true.
						if (DatabaseFunctions.updateEpisodeDownloadStatus(
								Integer.parseInt(epList[0]), 1)) {
							Toast.makeText(context, "Episode Downloaded! ",
									Toast.LENGTH_LONG).show();
						}
					} else if (status == DownloadManager.STATUS_FAILED) {
						DatabaseFunctions.deleteOfflineEpisode(Integer
								.parseInt(epList[0]));
						Toast.makeText(context,
								"FAILED!\nreason of " + reason,
								Toast.LENGTH_LONG).show();
					} else if (status == DownloadManager.STATUS_PAUSED) {
						// Paused, pending and running all write 2, so the database does not tell
						// them apart.
						DatabaseFunctions.updateEpisodeDownloadStatus(
								Integer.parseInt(epList[0]), 2);
						Toast.makeText(context,
								"PAUSED!\nreason of " + reason,
								Toast.LENGTH_LONG).show();
					} else if (status == DownloadManager.STATUS_PENDING) {
						DatabaseFunctions.updateEpisodeDownloadStatus(
								Integer.parseInt(epList[0]), 2);
						Toast.makeText(context, "PENDING!", Toast.LENGTH_LONG)
								.show();
					} else if (status == DownloadManager.STATUS_RUNNING) {
						DatabaseFunctions.updateEpisodeDownloadStatus(
								Integer.parseInt(epList[0]), 2);
						Toast.makeText(context, "RUNNING!", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

}
