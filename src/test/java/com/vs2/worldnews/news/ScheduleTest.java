/*
 * Exercises offline scheduling of the local papers. A schedule is made from the papers list
 * through a time picker, stored through DatabaseFunctions, and armed as a daily AlarmManager alarm
 * whose PendingIntent targets AlaramReciever. Firing the alarm starts OfflineDownloadService,
 * which crawls the site in two WebViews kept in static fields of ScheduleOffline. The tests stand
 * in for the renderer by reading those fields and calling onPageFinished themselves.
 * AlaramReciever.sitesQueue holds the sites waiting or running, and each time it shrinks a site's
 * crawl has ended; progress is read from posted notifications.
 */
package com.vs2.worldnews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.objects.ScheduleNews;
import com.vs2.worldnews.offlineNews.AlaramReciever;
import com.vs2.worldnews.offlineNews.OfflineDownloadService;
import com.vs2.worldnews.offlineNews.ScheduleOffline;
import com.worldnewsradiospodcasts.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/** Jobs 6-8: offline schedules, the scheduled download and the schedule list. */
@Config(shadows = ArchivingWebView.class)
public class ScheduleTest extends NewsTest {

	private List<ScheduledAlarm> alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/**
	 * Matches on the news_id extra of each alarm's saved intent, where a missing extra reads as 0;
	 * the ids 8 and 9 used here cannot collide with that default. Returns null when no alarm
	 * matches.
	 */
	private ScheduledAlarm alarmFor(int newsId) {
		for (ScheduledAlarm alarm : alarms())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("news_id", 0) == newsId)
				return alarm;
		return null;
	}

	private String timeShown(int position) {
		TextView time = (TextView) row(R.id.news_list, position).findViewById(R.id.text_time);
		// A hidden time view reads as "", so unscheduled rows compare equal to the empty string.
		return time.getVisibility() == View.VISIBLE ? time.getText().toString() : "";
	}

	/**
	 * Passing null as the receiver to get means only static fields of ScheduleOffline can be read
	 * this way.
	 */
	private static Object field(String name) throws Exception {
		Field f = ScheduleOffline.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@After
	public void stopStallTimer() throws Exception {
		// The timer is null when no download ran during the test, hence the check before cancel.
		Timer timer = (Timer) field("progressCheckTimer");
		if (timer != null)
			timer.cancel();
	}

	/** Schedules the local paper at this position for this time, as the user does. */
	private void schedule(int position, int hour, int minute) throws Exception {
		openNewsRow(0);
		// Waiting for two rows ensures both papers are listed before position 0 or 1 is
		// long-pressed.
		waitRows(R.id.news_list, 2);
		longPress(R.id.news_list, position);
		choose("Schedule Offline Download");
		pickTime("Create Offline Schedule", hour, minute);
	}

	/** Schedules both local papers (ids 8 and 9) for 23:59. */
	private void scheduleBoth() throws Exception {
		// The first call leaves the papers list open, so the second paper is scheduled on it
		// directly, without opening the row again.
		schedule(0, 23, 59);
		longPress(R.id.news_list, 1);
		choose("Schedule Offline Download");
		pickTime("Create Offline Schedule", 23, 59);
	}

	/** What each posted notification says now, as "title: text". */
	private List<String> notices() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		return texts;
	}

	/** Plays the renderer: finishes each page the crawl of the queue's head loads, until it ends. */
	private void crawlOneSite() throws Exception {
		finishHomePage();
		finishPages();
	}

	private void finishHomePage() throws Exception {
		WebView parent = (WebView) field("parentWebView");
		// Completes the parent WebView's load of the current site's home page, using the address
		// it last loaded.
		shadowOf(parent).getWebViewClient().onPageFinished(parent, shadowOf(parent).getLastLoadedUrl());
	}

	/** Finishes each linked page the crawl loads, until the crawl leaves the queue. */
	private void finishPages() throws Exception {
		// The queue size at the start of the crawl is kept. The loop finishes whatever page the
		// child WebView loaded last, then waits until either the queue shrinks or the child moves
		// to a new address; for example, with 2 sites queued the loop stops once the size drops to
		// 1.
		final int queued = AlaramReciever.sitesQueue.size();
		final WebView child = (WebView) field("childWebView");
		// Waits for the first linked page, so the loop never finishes a null address.
		waitUntil(() -> shadowOf(child).getLastLoadedUrl() != null);
		while (AlaramReciever.sitesQueue.size() == queued) {
			final String url = shadowOf(child).getLastLoadedUrl();
			shadowOf(child).getWebViewClient().onPageFinished(child, url);
			waitUntil(() -> AlaramReciever.sitesQueue.size() < queued || !url.equals(shadowOf(child).getLastLoadedUrl()));
		}
	}

	private Intent fireAlarm(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idle();
		// getNextStartedService consumes the record, so a fire that starts no service returns
		// null, as the queue test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Delivers this alarm as if it had been set for this address. */
	private Intent fireAlarm(ScheduledAlarm alarm, String link) {
		// Copies the saved intent and overrides news_link, so the receiver sees a different
		// address without a new alarm being armed.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra("news_link", link));
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// A CONNECTED Wi-Fi NetworkInfo stands for online and a null one for offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void scheduleUpdateAndRemoveFromThePapersList() throws Exception {
		schedule(0, 23, 59);
		ScheduleNews schedule = DatabaseFunctions.getOfflineSchedules().get(0);
		assertEquals(8, schedule.getId());
		assertEquals(23, schedule.getHour());
		// 23:59 is shown in 12-hour form as 11:59 PM; the second paper has no schedule, so its
		// time view is hidden.
		assertEquals("11:59 PM", timeShown(0));
		assertEquals("", timeShown(1));
		ScheduledAlarm alarm = alarms().get(0);
		// The alarm repeats every day at the picked hour, checked through the trigger time's
		// HOUR_OF_DAY.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlaramReciever.class.getName(), fired.getComponent().getClassName());
		assertEquals("http://www.evening-post.example/", fired.getStringExtra("news_link"));

		longPress(R.id.news_list, 0);
		choose("Update Schedule");
		pickTime("Update Offline Schedule", 12, 30);
		assertEquals("12:30 PM", timeShown(0));
		// Updating replaces the alarm rather than adding a second one.
		assertEquals(1, alarms().size());
		at.setTimeInMillis(alarms().get(0).getTriggerAtMs());
		assertEquals(12, at.get(Calendar.HOUR_OF_DAY));

		longPress(R.id.news_list, 0);
		choose("Remove Schedule");
		assertEquals("", timeShown(0));
		assertEquals(0, DatabaseFunctions.getOfflineSchedules().size());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void alarmDownloadsTheSiteAndBootRearmsIt() throws Exception {
		schedule(0, 23, 59);
		ScheduledAlarm alarm = alarms().get(0);
		Intent start = fireAlarm(alarm);
		assertEquals(OfflineDownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(8, start.getIntExtra("news_id", 0));
		// The test builds the service itself from the intent the receiver started, then runs its
		// start command.
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		assertTrue(notices().contains("Saving The Evening Post: Saving home page"));
		crawlOneSite();

		// The home page ("" here) and its three linked pages each get a stored file name ending in
		// .xml.
		for (String page : new String[] { "", "nation.html", "markets.html", "weather.html" }) {
			String file = DatabaseFunctions.getScheduleNewsFilename(8, "http://www.evening-post.example/" + page);
			assertTrue(page, file.endsWith(".xml"));
		}
		// 3/3 counts only the three linked pages, not the home page.
		assertTrue(notices().contains("The Evening Post Saved!: Pages:3/3 Failed:0"));
		assertEquals(0, DatabaseFunctions.getOfflineSchedulesForNews().get(0).getStatus());
		assertEquals(OfflineDownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// Cancelling by hand and then broadcasting BOOT_COMPLETED checks that the schedule is
		// re-armed from storage at the same time, compared as minutes of the day: 23 * 60 + 59 =
		// 1439.
		activity.getSystemService(AlarmManager.class).cancel(alarm.operation);
		assertTrue(alarms().isEmpty());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(1, alarms().size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().get(0).getTriggerAtMs());
		assertEquals(23 * 60 + 59, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	@Test
	public void alarmsQueueEachSiteOnceAndOnlyInTime() throws Exception {
		scheduleBoth();
		ScheduledAlarm first = alarmFor(8), second = alarmFor(9);
		Intent start = fireAlarm(first);
		// Repeating the first site's alarm or firing the second while one site is running starts
		// no service, but the second site still joins the queue, so each site is counted once and
		// the size is 2.
		assertEquals(null, fireAlarm(first));
		assertEquals(null, fireAlarm(second));
		assertEquals(2, AlaramReciever.sitesQueue.size());
		assertTrue(notices().contains("Liberty Tribune: In Queue for download..."));
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		// The first crawl ends the Evening Post; the Liberty Tribune home-page notice that follows
		// shows the service moved straight on to the next site.
		crawlOneSite();
		assertTrue(notices().contains("Saving Liberty Tribune: Saving home page"));
		crawlOneSite();
		assertTrue(notices().contains("Liberty Tribune Saved!: Pages:3/3 Failed:0"));
		assertTrue(AlaramReciever.sitesQueue.isEmpty());

		// An alarm whose hour and minute extras lie 11 minutes in the past must not be queued. The
		// assumption skips the check when those 11 minutes cross midnight, as at 00:05, where the
		// extras would name a late hour of the day before.
		Calendar late = Calendar.getInstance();
		late.add(Calendar.MINUTE, -11);
		Assume.assumeTrue(late.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		Intent alarm = new Intent(shadowOf(first.operation).getSavedIntent());
		alarm.putExtra("hour", late.get(Calendar.HOUR_OF_DAY)).putExtra("minute", late.get(Calendar.MINUTE));
		RuntimeEnvironment.getApplication().sendBroadcast(alarm);
		idle();
		assertTrue(AlaramReciever.sitesQueue.isEmpty());
	}

	@Test
	public void scheduleListSavesNowAndOpensTheSavedCopy() throws Exception {
		schedule(0, 23, 59);
		setOnline(false);
		Robolectric.buildService(OfflineDownloadService.class, fireAlarm(alarms().get(0))).create().startCommand(0, 1);
		// Offline, the started service fails at once and reports it in a notice.
		assertTrue(notices().contains("The Evening Post: Failed due to no internet!"));
		setOnline(true);

		activity.getSupportFragmentManager().popBackStackImmediate();
		// Menu row 7 is the schedule list.
		tapRow(R.id.menu_list, 7);
		waitRows(R.id.news_list, 1);
		TextView title = (TextView) row(R.id.news_list, 0).findViewById(R.id.text_title);
		assertEquals("The Evening Post", title.getText().toString());
		// After the failed run the row's title is red.
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals("11:59 PM", timeShown(0));
		CheckBox photos = (CheckBox) content().getView().findViewById(R.id.check_download_photos);
		assertTrue(photos.isShown() && !photos.isChecked());
		photos.performClick();
		// Clicking the checkbox stores the photo-download preference.
		assertTrue(PreferenceData.getPhotoDownloadStatus(activity));
		tapRow(R.id.news_list, 0);
		// Before any saved copy exists, opening the row only shows a toast.
		assertEquals("File not downloaded yet or has been deleted!", toast());

		longPress(R.id.news_list, 0);
		choose("Save Now");
		// With the photo preference on, Save Now leaves network images unblocked in the parent
		// WebView.
		assertFalse(((WebView) field("parentWebView")).getSettings().getBlockNetworkImage());
		crawlOneSite();
		assertEquals(0, DatabaseFunctions.getOfflineSchedulesForNews().get(0).getStatus());
		tapRow(R.id.news_list, 0);
		Intent open = nextActivity();
		// A saved copy is opened by news id with load_type "local" instead of a web address.
		assertEquals("local", open.getStringExtra("load_type"));
		assertEquals(8, open.getIntExtra("id", 0));
		WebView page = (WebView) Robolectric.buildActivity(WebViewtActivity.class, open).setup().get()
				.findViewById(R.id.webview);
		LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
		assertEquals("http://www.evening-post.example/", shown.baseUrl);
		assertTrue(shown.data.contains("Saved copy of http://www.evening-post.example/"));
		shadowOf(page).getWebViewClient().onPageFinished(page, shown.baseUrl);
		// Following a link inside the saved copy loads that page's saved data rather than the
		// network address.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.evening-post.example/weather.html");
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("weather.html"));

		longPress(R.id.news_list, 0);
		choose("Update schedule");
		pickTime("Update offline schedule", 7, 5);
		// The hour is zero-padded in the 12-hour form: 7:05 becomes 07:05 AM.
		assertEquals("07:05 AM", timeShown(0));
		longPress(R.id.news_list, 0);
		choose("Remove schedule");
		assertEquals(0, list(R.id.news_list).getAdapter().getCount());
		assertTrue(alarms().isEmpty());
		// Removal also drops the stored file record, so the lookup for the home page returns "".
		assertEquals("", DatabaseFunctions.getScheduleNewsFilename(8, "http://www.evening-post.example/"));
	}

	@Test
	public void aSiteThatCannotBeSavedLeavesTheQueueToTheNext() throws Exception {
		scheduleBoth();
		ScheduledAlarm first = alarmFor(8), second = alarmFor(9);
		// The system refuses to start the service: the next alarm starts it all the same.
		new AlaramReciever().onReceive(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public ComponentName startService(Intent service) {
				// The startService override makes the receiver's start fail as a system refusal
				// would.
				throw new IllegalStateException("Not allowed to start service");
			}
		}, shadowOf(first.operation).getSavedIntent());
		// The first site's home page is gone, the second one's address is a page without links.
		Intent start = fireAlarm(first, "http://www.evening-post.example/gone.html");
		fireAlarm(second, "http://www.liberty-tribune.example/rss.xml");
		// Only the start intent from the first site is built into a service; the second site waits
		// in the queue.
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		finishHomePage();
		waitUntil(() -> notices().contains("Saving Liberty Tribune: Saving home page"));
		// The failing home page hands over to the second site, and the first site is reported as
		// not copied.
		assertTrue(notices().contains("The Evening Post: Unable to make local copy"));
		// Firing the first alarm again queues that site anew; it starts once the second site,
		// whose page has no links, has ended with "No Pages Saved!".
		fireAlarm(first);
		finishHomePage();
		waitUntil(() -> notices().contains("Saving The Evening Post: Saving home page"));
		assertTrue(notices().contains("Liberty Tribune: No Pages Saved!"));
	}

	@Test
	public void aConnectionLostAfterTheHomePageEndsTheCrawl() throws Exception {
		schedule(0, 23, 59);
		Robolectric.buildService(OfflineDownloadService.class, fireAlarm(alarms().get(0))).create().startCommand(0, 1);
		setOnline(false);
		finishHomePage();
		setOnline(true);
		// The sleep and idle give delayed work time to run and post its notice; the child WebView
		// never loads a page.
		Thread.sleep(2000);
		idle();
		assertTrue(notices().contains("The Evening Post: Failed due to no internet!"));
		assertEquals(null, shadowOf((WebView) field("childWebView")).getLastLoadedUrl());
	}

	@Test
	public void cancellingTheRunningSiteLeavesTheNextOneItsPages() throws Exception {
		scheduleBoth();
		Intent start = fireAlarm(alarmFor(8));
		fireAlarm(alarmFor(9));
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		finishHomePage();
		final WebView cancelled = (WebView) field("childWebView");
		waitUntil(() -> shadowOf(cancelled).getLastLoadedUrl() != null);
		// cancelDownLoad returns true for the site that is running.
		assertTrue(ScheduleOffline.cancelDownLoad(8));
		// The parent WebView is read again from its field and now serves the next site.
		finishHomePage();
		// childWebView is read again, because the cancelled crawl's WebView is held separately in
		// cancelled.
		final WebView child = (WebView) field("childWebView");
		waitUntil(() -> shadowOf(child).getLastLoadedUrl() != null);
		// The cancelled site's page still loading fails after the next site has begun.
		shadowOf(cancelled).getWebViewClient().onReceivedError(cancelled, WebViewClient.ERROR_CONNECT, "",
				shadowOf(cancelled).getLastLoadedUrl());
		// A late error from the cancelled WebView does not count against the next site, which
		// still ends 3/3 with none failed.
		finishPages();
		assertTrue(notices().contains("Liberty Tribune Saved!: Pages:3/3 Failed:0"));
	}

	@Test
	public void aPageWithoutProgressIsSkipped() throws Exception {
		schedule(0, 23, 59);
		Robolectric.buildService(OfflineDownloadService.class, fireAlarm(alarms().get(0))).create().startCommand(0, 1);
		finishHomePage();
		final WebView child = (WebView) field("childWebView");
		waitUntil(() -> shadowOf(child).getLastLoadedUrl() != null);
		// The check every 20 s notes the page, the one after finds it has not moved on.
		long end = System.currentTimeMillis() + 50000;
		// Waits up to 50 s of real time, idling every 200 ms, since the stall check runs on a
		// timer and two 20 s checks fit in that span.
		while (!notices().contains("Saving The Evening Post: Pages:1/3 Failed:1") && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(200);
		}
		assertTrue(notices().contains("Saving The Evening Post: Pages:1/3 Failed:1"));
		// The stalled page counts as failed and the crawl has moved on to markets.html.
		assertEquals("http://www.evening-post.example/markets.html", shadowOf(child).getLastLoadedUrl());
	}
}
