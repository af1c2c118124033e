/*
 * Builds and posts one notification under a fixed id, and cancels it by that id. Posting again
 * with the same id replaces the earlier notification instead of adding a second one. Each instance
 * holds only a context and the id, so separate instances with equal ids act on the same
 * notification.
 */
package com.vs2.worldnews.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.fragments.radios.PlayerFragment;
import com.worldnewsradiospodcasts.R;

/**
 * Posts, updates and removes one status-bar notification, identified by its id. Touches no views,
 * so it may be called from worker threads. Tapping the notification opens the app.
 */
public class MessageCenter {
	/**
	 * The application context when there is one, so an instance kept by a service or a thread
	 * holds no activity.
	 */
	private Context mContext;
	private int mId;

	/** The radio player's notification (id PlayerFragment.NOTIFY_ID). */
	public MessageCenter(Context context) {
		this(context, PlayerFragment.NOTIFY_ID);
	}

	public MessageCenter(Context context, int id) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mId = id;
	}

	/** A scheduled news download's notification; newsId and newsTitle are not needed to post it. */
	public MessageCenter(Context context, int id, int newsId, String newsTitle) {
		this(context, id);
	}

	/** Posts the text under the app name. */
	public void notifyMessage(String text) {
		notifyMessage(mContext.getString(R.string.app_name), text);
	}

	public void notifyMessage(String title, String text) {
		Intent intent = new Intent(mContext, TabHostActivity.class);
		// The id is also the request code, so notifications with different ids get distinct
		// pending intents, and FLAG_UPDATE_CURRENT refreshes the intent already made for this id.
		PendingIntent pending = PendingIntent.getActivity(mContext, mId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending);
		getManager().notify(mId, builder.build());
	}

	public void removeMessage() {
		getManager().cancel(mId);
	}

	private NotificationManager getManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
