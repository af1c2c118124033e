/*
 * Holds a notification builder and manager in two static fields, which stay null until other code
 * assigns them, so readers must run after that assignment.
 */
package com.vs2.worldnews.utils;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

/**
 * Notification builder and manager shared by the episode download (DownloadFile).
 */
public class Globals {
	public static NotificationCompat.Builder gNotificationBuilder;
	public static NotificationManager gNotificationManager;
}
