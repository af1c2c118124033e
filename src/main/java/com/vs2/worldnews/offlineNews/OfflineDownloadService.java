/*
 * Foreground service started by AlaramReciever for the first queued news item. After
 * ScheduleOffline.setupTimer, it passes the intent's link, id and title, with the MessageCenter at
 * sitesQueue index 0, to ScheduleOffline.CrawleSite. It then shows an ongoing notification that
 * opens TabHostActivity.
 */
package com.vs2.worldnews.offlineNews;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vs2.worldnews.TabHostActivity;
import com.worldnewsradiospodcasts.R;

public class OfflineDownloadService extends Service 
{
	static final int myID = 12345;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// The system passes a null intent when it restarts the service, and in that case nothing
		// is downloaded.
		if (intent == null) 
			return 0;
		
		int id = intent.getIntExtra("news_id", 0);
		String link = intent.getStringExtra("news_link");
		String title = intent.getStringExtra("news_title");
		
		ScheduleOffline.setupTimer();
		ScheduleOffline.CrawleSite(getApplicationContext(), link, id, title, AlaramReciever.sitesQueue.get(0).getmMessageCenter());
		Intent notificationIntent = new Intent(this, TabHostActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
		     notificationIntent, 0);

		Notification notice = new Notification(R.drawable.ic_launcher, "Downloading", System.currentTimeMillis());
		notice.setLatestEventInfo(this, "World News","Offline Saving...", pendIntent);
		// The user cannot dismiss this notification while the download runs.
		notice.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(myID, notice);
		return super.onStartCommand(intent, flags, startId);
	}
}
