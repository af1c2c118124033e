/*
 * Shows the episodes of one podcast, kept in a local database, and fetches the podcast's RSS feed
 * when nothing is stored yet or when the refresh icon is tapped. onCreateView inflates the layout
 * and calls initiGlobals, which reads the podcast id from the arguments and either lists the
 * stored episodes or starts PodcastLinkApi. That task shows the progress dialog, reads the feed
 * off the UI thread, stores entries whose enclosure URL is new and refills the list. Tapping an
 * episode opens an action menu built from its stored file name and download status. The isRefresh
 * flag and the pd dialog are shared between the fragment and the task.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEnclosure;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.vs2.worldnews.DownloadFile;
import com.vs2.worldnews.adapters.EpisodesAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Episode;
import com.vs2.worldnews.rss.FeedRetriever;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpisodeList extends SherlockFragment {

	/**
	 * Fragments must be built through newInstance, because initiGlobals reads the podcast id from
	 * the arguments bundle under this key.
	 */
	public static final String PODCAST_ID_KEY = "podcast_id";

	private View mView;
	private ImageView imageRefresh;
	private TextView textTitle;
	private ListView listView;
	/**
	 * Created anew by each PodcastLinkApi run in onPreExecute, and dismissed either by that run's
	 * onPostExecute or by onStop.
	 */
	private ProgressDialog pd;
	/**
	 * This fragment's own podcast, from its argument, so a feed that answers after the user has
	 * opened another channel is still stored under the podcast it was fetched for.
	 */
	public int podcastId;
	ArrayList<Episode> episodes;
	private EpisodesAdapter adapter;
	/**
	 * Feed URL read from the database in initiGlobals and handed to every PodcastLinkApi run.
	 */
	private String podcastLink;
	/**
	 * Chooses the progress and result messages. It must be set before refreshEpisode, since the
	 * task reads it both in onPreExecute and in onPostExecute.
	 */
	private boolean isRefresh = false;

	/**
	 * The framework recreates fragments through this empty constructor. The id therefore travels
	 * in the arguments bundle, which is restored on recreation, rather than in a constructor
	 * parameter.
	 */
	public EpisodeList() {
	}

	public static EpisodeList newInstance(int podcastId) {
		EpisodeList fragment = new EpisodeList();
		Bundle bundle = new Bundle();
		bundle.putInt(PODCAST_ID_KEY, podcastId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.podcast_list, container, false);
		initiGlobals();
		// Returning true consumes every touch on the root view, so touches do not pass through to
		// views lying beneath this fragment.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		// A dialog still showing when the fragment stops is closed here rather than staying over a
		// screen that is no longer active.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onStop();
	}

	/**
	 * Needs mView to be inflated already. podcastId is read first because the URL, title, episode
	 * check and list all depend on it.
	 */
	private void initiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		imageRefresh = (ImageView) mView.findViewById(R.id.image_add_link);
		imageRefresh.setBackgroundResource(R.drawable.ic_action_refresh);
		podcastId = getArguments().getInt(PODCAST_ID_KEY);
		podcastLink = DatabaseFunctions.getPodcastUrl(podcastId);

		textTitle.setText("" + DatabaseFunctions.getPodcastTitle(podcastId));
		// check if podcast has any stored episode ?
		// if not then directly download
		if (DatabaseFunctions.padcastHasEpisode(podcastId)) {
			// podcast already has episodes, so show them
			fillListView();
		} else {
			// no episodes found for this podcast
			// so show progress dialog and download epsiodes
			isRefresh = false;
			refreshEpisode();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception while building the menu is swallowed, so a tap that fails leaves
				// the screen unchanged with no message.
				try {
					openActionDialog(position);
				} catch (Exception e) {
				}
			}
		});

		imageRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show refresh dialog
				isRefresh = true;
				refreshEpisode();
			}
		});
	}

	private void refreshEpisode()
	{
		// When offline, only the no-connection message appears. No task starts and no progress
		// dialog is shown.
		if (Utility.isOnline(getActivity()))
		{
			new PodcastLinkApi().execute(podcastLink);
		}
		else {
			Utility.noConnectionMessage(getActivity());
		}
	}

	/**
	 * Returns true only when at least one stored episode was found and a new adapter was set. It
	 * returns false on a null or empty result or on any exception, and the list keeps whatever
	 * adapter it had before.
	 */
	private boolean fillListView()
	{
		try {
			episodes = DatabaseFunctions.getEpisodes(podcastId);
			if (episodes != null && episodes.size() > 0)
			{
				adapter = new EpisodesAdapter(getActivity(), episodes, false, true, false);
				listView.setAdapter(adapter);
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void openActionDialog(int position) {

		// Reads the episode from the adapter field, so fillListView must have succeeded at least
		// once before any item can be tapped.
		final Episode episode = (Episode) adapter.getItem(position);
		final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());

		// The menu depends on the stored file name and status. A name with status 2 gives Stream
		// online and Show information. A name with any other status gives Play, Delete and Show
		// information. An empty name gives Stream online, Download episode and Show information.
		List<String> list = null;
		if (filename.length() > 0) // episode has a local file
		{
			if (DatabaseFunctions.getEpisodeDownloadStatus(episode.getId()) == 2) {
				list = Arrays.asList("Stream online", "Show information");
			} else {
				list = Arrays.asList("Play", "Delete", "Show information");
			}
		} else {
			list = Arrays.asList("Stream online", "Download episode", "Show information");
		}
		// The click handler matches the chosen entry by its text, so these labels and the strings
		// compared below must stay identical.
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Show information")) {
					openDescriptionDialog(episode.getTitle(), episode.getDescription());
				}
				if (items[item].equals("Play"))
				{
					// play the downloaded file
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WorldNewsApp/Media" + "/" + filename);
					// choose the player by file extension
					if (file.getAbsolutePath().endsWith(".mp3"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
						}
					}
					else
						if (file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith(".3gp"))
						{
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "video/*");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
						}
				}
				if (items[item].equals("Delete"))
				{
					// delete offline episdoe from phone
					File file = new File(Environment.getExternalStorageDirectory() + "/WorldNewsApp/Media/" + filename);

					// The database record is removed first, and the file is deleted only if that
					// succeeds. The result of File.delete is not checked, so the "File deleted!"
					// toast follows either way.
					if (DatabaseFunctions.deleteOfflineEpisode(episode.getId())) {
						// offline record removed, so delete the file
						if (file.exists()) {
							file.delete();
						}
						Toast.makeText(getActivity(), "File deleted!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "problem in deleting!", Toast.LENGTH_SHORT).show();
					}
				}
				if (items[item].equals("Stream online"))
				{
					// if the episode link exists, open it in a player
					if (episode.getLink().length() > 0) {
						if (episode.getLink().endsWith(".mp3")) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(episode.getLink()), "audio/*");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
							}
						} else
							if (episode.getLink().endsWith(".mp4") || episode.getLink().endsWith(".3gp")) {
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(episode.getLink()), "video/*");
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
							}
					} else {
						Toast.makeText(getActivity(), "No url found!", Toast.LENGTH_SHORT).show();
					}
				}
				if (items[item].equals("Download episode"))
				{
					// if download status is downloading or downloaded
					int status = DatabaseFunctions.getEpisodeDownloadStatus(episode.getId());
					if (status == 2)
					{
						// file is already downloading
						// so do nothing
						Toast.makeText(getActivity(), "File already downloading!", Toast.LENGTH_SHORT).show();
					} else
						if (status == 1)
						{
							// file is already downloaded
							// so do nothing
							Toast.makeText(getActivity(), "File already downloaded!", Toast.LENGTH_SHORT).show();
						} else {
							// here file not exists and should be downloaded
							String mainUrl = Utility.getRedirectedUrl(episode.getLink());
							// The file name is the text after the last slash of the redirected
							// URL. For example, ".../media/ep5.mp3" gives "ep5.mp3", and
							// ".../ep5.mp3?x=1" gives "ep5.mp3?x=1".
							String filename = mainUrl.substring(mainUrl.lastIndexOf('/') + 1, mainUrl.length());
							// DownloadManager is used above SDK 8. Older devices fall back to
							// DownloadFile with the link as it came from the feed. In both paths
							// the file name is recorded before the transfer starts, and nothing
							// happens at all when the device is offline.
							if (Build.VERSION.SDK_INT > 8) {
								if (Utility.isOnline(getActivity())) {
									DatabaseFunctions.addOfflineEpisode(episode.getId(), filename);

									Uri Download_Uri = Uri.parse(mainUrl);
									DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
									DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

									// The notification title carries the episode id before a
									// colon, for example "42:Morning news".
									request.setTitle(episode.getId() + ":" + episode.getTitle());
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
									// The media folder is created before it is set as the
									// destination of the request.
									Utility.createDirectories("/WorldNewsApp/Media");
									request.setDestinationInExternalPublicDir("/WorldNewsApp/Media", filename);
									dm.enqueue(request);
								}
							} else {
								if (Utility.isOnline(getActivity())) {
									DatabaseFunctions.addOfflineEpisode(episode.getId(), filename);
									DownloadFile file = new DownloadFile(getActivity());
									file.startDownload(episode.getId(), episode.getLink());
								}
							}
						}
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openDescriptionDialog(String title, String description)
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.dialog_episode_description);
		dialog.setTitle("Episode info");
		// this sets the animation for the window
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;

		TextView textTitle = (TextView) dialog.findViewById(R.id.text_title);
		WebView webDescription = (WebView) dialog.findViewById(R.id.webview_description);

		textTitle.setText(title);
		// The feed description is rendered as HTML with an empty base URL, so its markup displays
		// rather than showing as raw tags.
		webDescription.loadDataWithBaseURL("", description, "text/html", "utf-8", "");
		dialog.show();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and use the fragment's pd, isRefresh and
	 * podcastId. Only the feed download runs in doInBackground.
	 */
	public class PodcastLinkApi extends AsyncTask<String, Integer, SyndFeed> {

		String feedUrl;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(getActivity());
			if (isRefresh)
			{
				pd.setMessage("Refreshing...");
			}
			else {
				pd.setMessage("Loading episodes...");
			}

			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected SyndFeed doInBackground(String... params) {
			// Stays null if fetching or parsing throws, and onPostExecute treats null like any
			// failed fetch.
			SyndFeed feed = null;
			// try if the process is successful
			try {
				feedUrl = params[0];
				FeedRetriever feedRetriever = new FeedRetriever();
				feed = feedRetriever.getMostRecentNews(feedUrl);
			}
			catch (Exception e) {
				// fault in process
			}
			return feed;
		}

		@Override
		protected void onPostExecute(SyndFeed result)
		{
			try {
				pd.dismiss();
				if (result != null)
				{
					if (result.getEntries().size() > 0)
					{
						// get the max refres id for current podcast
						int newRefreshId;
						// Every episode added in this run shares one refresh id, one above the
						// current maximum. For example, a maximum of 3 gives 4, and a maximum of 0
						// gives 1.
						int refreshId = DatabaseFunctions.getMaxRefreshId(podcastId);
						if (refreshId == 0) {
							newRefreshId = 1;
						} else {
							newRefreshId = refreshId + 1;
						}

						int count = 0;
						for (int i = 0; i < result.getEntries().size(); i++) {
							SyndEntry entry = (SyndEntry) result.getEntries().get(i);
							// An entry without an enclosure, a published date or a description is
							// skipped, and the entries after it are still stored.
							if (entry.getEnclosures().isEmpty() || entry.getPublishedDate() == null
									|| entry.getDescription() == null) {
								continue;
							}
							// Only the first enclosure is used.
							SyndEnclosure enc = (SyndEnclosure) entry.getEnclosures().get(0);

							// Duplicates are detected per podcast by enclosure URL. For example, a
							// refresh returning 10 usable entries, 8 of them already stored, adds
							// 2 and makes count 2.
							if (!DatabaseFunctions.episodeExists(podcastId, enc.getUrl())) {
								DatabaseFunctions.addEpisode(podcastId, newRefreshId, entry.getTitle(), entry.getPublishedDate().toString(), enc.getUrl(), false, entry.getDescription().getValue());
								// increse the counter of new episodes
								count++;
							}
						}

						// Counts are reported only for a refresh. A first load shows the list
						// without a toast.
						if (isRefresh)
						{
							if (count != 0) {
								Toast.makeText(getActivity(), count + " new episodes added!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "No new episodes found!", Toast.LENGTH_SHORT).show();
							}
						}

						// fill list view; a first load whose entries were all skipped says so
						if (!fillListView() && !isRefresh) {
							Utility.error(getActivity(), "No episodes found!");
						}
					} else {
						// The feed parsed but held no entries at all, so nothing was stored.
						if (isRefresh)
						{
							Utility.error(getActivity(), "Unable to refresh!");
						} else {
							Utility.error(getActivity(), "No episodes found!");
						}
					}
				} else {
					if (isRefresh)
					{
						Utility.error(getActivity(), "Unable to refresh!");
					} else {
						Utility.error(getActivity(), "No episodes found!");
					}
				}
			} catch (Exception e) {
				// An exception while storing or listing lands here. Episodes added before it stay
				// in the database.
				if (isRefresh)
				{
					Utility.error(getActivity(), "Unable to refresh!");
				} else {
					Utility.error(getActivity(), "Unable to get episodes!");
				}
			}
			super.onPostExecute(result);
		}
	}
}
