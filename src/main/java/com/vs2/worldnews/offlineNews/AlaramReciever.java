/*
 * Handles a scheduled download alarm. It reads the news extras, drops alarms more than ten minutes
 * late, and adds the item to the static sitesQueue shared with OfflineDownloadService unless that
 * id is already queued. It deletes the item's schedule row, then starts the service only when the
 * new entry is alone in the queue; otherwise the entry's MessageCenter reports that it is waiting.
 */
package com.vs2.worldnews.offlineNews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.NewsQueue;
import com.vs2.worldnews.utils.MessageCenter;

import java.util.ArrayList;
import java.util.Calendar;

public class AlaramReciever extends BroadcastReceiver {
	private int news_id;
	private String news_link, news_title;
	private Context c;
	/**
	 * Static, so every accepted alarm raises it across receiver instances; the first MessageCenter
	 * gets 1235.
	 */
	public static int n_id = 1234;
	/**
	 * Created on the first accepted alarm; OfflineDownloadService takes index 0 as the item it
	 * downloads.
	 */
	public static ArrayList<NewsQueue> sitesQueue = null;
	private MessageCenter messageCenter;
	@Override
	public void onReceive(Context context, Intent intent) {
		c = context;
		DatabaseFunctions.openDB(c);
		// NewsAlaram.setAlaramForNews puts all five extras.
		if (intent.hasExtra("news_link") && intent.hasExtra("news_id") && intent.hasExtra("news_title") && intent.hasExtra("hour") && intent.hasExtra("minute")) {
			news_id = intent.getIntExtra("news_id", 0);
			news_link = intent.getStringExtra("news_link");
			news_title = intent.getStringExtra("news_title");
			int hour = intent.getIntExtra("hour", 0);
			int min = intent.getIntExtra("minute", 0);
			// An id of 0 is the getIntExtra default, so a zero id is treated as missing.
			if (news_id != 0 && news_link.length() > 0) 
			{
				if (checkTime(hour, min)) 
				{
					if (sitesQueue == null) 
						sitesQueue = new ArrayList<NewsQueue>();
					if (!isAlreadyInQueue(news_id))
					{	
						messageCenter = new MessageCenter(context, ++n_id, news_id, news_title);
						sitesQueue.add(new NewsQueue(news_id, news_title, news_link, messageCenter));
						startDownloadService();
					
					}
				}
			}
		}
	}
	
	//Downloading service------------------------------------
	public void startDownloadService()
	{
		try {
			// The row is deleted before the service starts, so it stays deleted even if the code
			// below throws.
			DatabaseFunctions.deleteScheduleNewsDownload(news_id);
			Log.e("AlaramReciver", "Delted news Schedule news id : " + news_id);
			// A size of 1 means no earlier item is still queued, so no download is running yet.
			if (sitesQueue.size() == 1) 
			{ 
				//start download service
				Log.e("AlaramReciver", "Starting service");
				Intent i = new Intent(c, OfflineDownloadService.class);
				i.putExtra("news_id", news_id);
				i.putExtra("news_link", news_link);
				i.putExtra("news_title", news_title);
				c.startService(i);
			} else {
				Log.e("AlaramReciver", "Adding in queue");
				messageCenter.notifyMessage(news_title, "In Queue for download...");
			}
		} catch (Exception e) {
			Log.e("AlaramReciver",  "Handle message error :" + e.toString());
			// An entry alone in the queue has no service to download it, so it leaves the queue
			// to the next alarm.
			if (sitesQueue.size() == 1)
				sitesQueue.remove(0);
		}
	}
	
	/**
	 * Returns false when more than 10 minutes late, also across the hour. For a 9:00 schedule,
	 * 9:10 passes and 9:11 fails. For 9:55, 10:05 passes and 10:06 fails.
	 */
	public boolean checkTime(int hour, int minute)
	{
		Calendar c = Calendar.getInstance();
		
		int h = c.get(Calendar.HOUR_OF_DAY); 
		int m = c.get(Calendar.MINUTE); 
		
		if (h > hour && (h - hour) * 60 + m - minute > 10)
			return false;
		if (h == hour) {
			if ((m - minute) > 10) { 
				//only allow download up to 10 min after the scheduled time
				return false;
			}
		}
		// A current hour earlier than the scheduled hour also passes, as does an earlier minute in
		// the same hour.
		return true;
	}
	
	public boolean isAlreadyInQueue(int news_id)
	{
		for(NewsQueue nq : sitesQueue){
			if (nq.getmNewsId() == news_id)
				return true;
		}
		return false;
	}
}
