/*
 * Sets, replaces and cancels daily repeating wake-up alarms that broadcast to AlaramReciever with
 * a news item's id, title, link, hour and minute. Each PendingIntent uses the news id as its
 * request code, so there is one alarm per id, and setting it again overwrites the extras through
 * FLAG_UPDATE_CURRENT. setAlaramOnBoot reads every offline schedule from the database and
 * registers each one.
 */
package com.vs2.worldnews.offlineNews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.ScheduleNews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NewsAlaram {
	public static void setAlaramOnBoot(Context context) {
		
		DatabaseFunctions.openDB(context);
		ArrayList<ScheduleNews> scheduleList = DatabaseFunctions.getOfflineSchedules();  
		if (scheduleList != null && scheduleList.size() > 0) 
		{
			for (ScheduleNews scheduleNews : scheduleList)
				setAlaramForNews(context, scheduleNews.getId(), scheduleNews.getNewsTitle(), scheduleNews.getWebUrl(), scheduleNews.getHour(), scheduleNews.getMinute());
		} 
	}
	
	/**
	 * The first trigger is today at Hour:Minute plus the current second. If that time has already
	 * passed, AlarmManager fires it at once, and AlaramReciever's lateness check decides whether
	 * that run downloads.
	 */
	public static void setAlaramForNews(Context context, int server_id, String title, String link, int Hour, int Minute) {
		Calendar now = Calendar.getInstance();
		Calendar NextAlarmTime = new GregorianCalendar();
	    NextAlarmTime.set(Calendar.HOUR_OF_DAY, Hour);
	    NextAlarmTime.set(Calendar.MINUTE, Minute);
	    NextAlarmTime.set(Calendar.SECOND, now.get(Calendar.SECOND));
		
		Intent intent = new Intent(context, AlaramReciever.class );
		intent.putExtra("news_link", link);
		intent.putExtra("news_id", server_id);
		intent.putExtra("news_title", title);
		intent.putExtra("hour", Hour);
		intent.putExtra("minute", Minute);
		PendingIntent sender = PendingIntent.getBroadcast(context, server_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, NextAlarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
	
	/**
	 * Builds the same intent and request code as setAlaramForNews, so it replaces the alarm for
	 * server_id rather than adding a second one.
	 */
	public static void updateAlaramForNews(Context context, int server_id, String title, String link, int Hour, int Minute) {
		
		Calendar now = Calendar.getInstance();
		Calendar NextAlarmTime = new GregorianCalendar();
	    NextAlarmTime.set(Calendar.HOUR_OF_DAY, Hour);
	    NextAlarmTime.set(Calendar.MINUTE, Minute);
	    NextAlarmTime.set(Calendar.SECOND, now.get(Calendar.SECOND));

		Intent intent = new Intent(context, AlaramReciever.class );
		intent.putExtra("news_link", link);
		intent.putExtra("news_title", title);
		intent.putExtra("news_id", server_id);
		intent.putExtra("hour", Hour);
		intent.putExtra("minute", Minute);
		PendingIntent sender = PendingIntent.getBroadcast(context, server_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, NextAlarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
	
	/**
	 * The intent has no extras. PendingIntent matching ignores extras, so the same component and
	 * request code find the alarm set for server_id.
	 */
	public static void cancelAlaramForNews(Context context, int server_id) {
		Intent intent = new Intent(context, AlaramReciever.class );
		PendingIntent sender = PendingIntent.getBroadcast(context, server_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
