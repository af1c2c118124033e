/*
 * Shows the most recent episodes of every subscribed podcast in one list and offers actions for
 * each episode. When the view is created, the subscribed links are read from the database and one
 * PodcastLinkApi task is started per link. Each task fetches its feed in the background and stores
 * the entries not stored yet under a new refresh id. It then either builds the adapter or appends
 * that podcast's recent episodes to the shared episodes list. loopCount counts finished tasks so
 * the progress bar is hidden once all have returned, and tapping a row opens a dialog to play,
 * stream, delete, download or describe the episode.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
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
import android.widget.ProgressBar;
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
import com.vs2.worldnews.objects.PodcastLink;
import com.vs2.worldnews.rss.FeedRetriever;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentEpisodes extends SherlockFragment {
	private View mView;
	private ListView listView;
	private TextView textTitle;
	private ImageView imageRefresh;
	private ProgressBar progressLoad;
	private EpisodesAdapter adapter;
	/**
	 * Null when nothing is subscribed; otherwise replaced by fillListView on the first successful
	 * fill, and later tasks append to it before calling notifyDataSetChanged on the adapter built
	 * from it.
	 */
	ArrayList<Episode> episodes;
	private ArrayList<PodcastLink> podcastLinks;
	/**
	 * The first feed that finishes with recent episodes sets up the adapter. Feeds that finish later
	 * add their episodes to the same list.
	 */
	private boolean listFilled = false;
	/**
	 * Number of PodcastLinkApi tasks that have reached onPostExecute; for example, with three
	 * subscriptions the progress bar is hidden on the third completion.
	 */
	private int loopCount = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.podcast_list, container, false);
		initiGlobals();
		// Disabling background clickable
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		

		return mView;
	}

	private void initiGlobals() {
		// Must be loaded before any task starts, because each task compares loopCount with the
		// size of this list.
		podcastLinks = DatabaseFunctions.getPodcastLinks();
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		progressLoad = (ProgressBar) mView.findViewById(R.id.progress_load);
		imageRefresh = (ImageView) mView.findViewById(R.id.image_add_link);
		imageRefresh.setBackgroundResource(R.drawable.ic_action_refresh);
		imageRefresh.setVisibility(View.GONE);
		textTitle.setText("Recent Episodes");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Any exception raised while building or showing the dialog is swallowed, so a
					// failing tap does nothing.
					openActionDialog(position);
				} catch (Exception e) {
				}

			}
		});

		// With no subscriptions no task is started, so the progress bar is never shown and the
		// list stays empty.
		if (podcastLinks.size() == 0) {
			Toast.makeText(getActivity(), "No podcast subscribed!",
					Toast.LENGTH_SHORT).show();
		} else {
			episodes = new ArrayList<Episode>();
			for (int i = 0; i < podcastLinks.size(); i++) {
				PodcastLink podcast = podcastLinks.get(i);
				// The id travels as a String because every AsyncTask parameter here is a String;
				// doInBackground parses it back, and the tasks may finish in any order.
				new PodcastLinkApi().execute(podcast.getLink(),
						String.valueOf(podcast.getId()));
			}
			

		}
		
	}

	/**
	 * Builds a new adapter from the database's recent episodes of one podcast and returns true
	 * only if that list was non-null and non-empty; on false, including after an exception, the
	 * next finishing feed tries again.
	 */
	private boolean fillListView(int podcastId) {
		boolean filled = false;
		try {
			episodes = DatabaseFunctions.getRecentEpisodes(podcastId);
			if (episodes != null && episodes.size() > 0) {
				adapter = new EpisodesAdapter(this.getActivity(), episodes,
						false, true, true);	
				listView.setAdapter(adapter);
				filled = true;
			} else {
				filled = false;
			}

		} catch (Exception e) {
		}
		return filled;
	}
	
	@SuppressLint("NewApi")
	private void openActionDialog(int position){
		
		// The adapter is non-null here because rows exist only after fillListView has set it.
		final Episode episode = (Episode) adapter.getItem(position);
		final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());
		List<String> list;
		// Three cases: a stored filename with download status 2 offers only streaming and info; a
		// stored filename with any other status offers Play and Delete; no filename offers Stream
		// and Download.
		if(filename.length()>0){
			if(DatabaseFunctions.getEpisodeDownloadStatus(episode.getId())==2){
				list  = Arrays.asList(
						"Stream online",
						"Show information" );
			}
			else{
				list  = Arrays.asList(
					"Play",
					"Delete",
					"Show information" );
			}
			
		}else{
			list  = Arrays.asList(
					"Stream online",
					"Download episode",
					"Show information" );
		}
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // Each handler matches the label text, so these strings must stay identical to the
		        // labels in the lists above.
		        if(items[item].equals("Show information")){
		        	openDescriptionDialog(episode.getTitle(),episode.getDescription());
		        }
		        if(items[item].equals("Play")){
		        	// Same directory that the DownloadManager branch below writes into, joined
		        	// with the filename stored for the episode.
		        	File file= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WorldNewsApp/Media"+ "/" + filename);
		        	if(file.getAbsolutePath().endsWith(".mp3")){
		        		Intent intent = new Intent(Intent.ACTION_VIEW);
		        		intent.setDataAndType(Uri.fromFile(file), "audio/*");
		        		try {
		        			startActivity(intent);
		        		} catch (ActivityNotFoundException e) {
		        			Toast.makeText(getActivity(), "Unable to play",Toast.LENGTH_SHORT).show();			}
		        	}
		        	else if(file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith(".3gp")){
		        			Intent intent = new Intent(Intent.ACTION_VIEW);
			        		intent.setDataAndType(Uri.fromFile(file), "video/*");
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException e) {
			        			Toast.makeText(getActivity(), "Unable to play",Toast.LENGTH_SHORT).show();
			        		}
		        	}
		        	else {
		        		Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
		        	}
		        }
		        if(items[item].equals("Delete")){
		        	File file= new File(Environment.getExternalStorageDirectory() + "/WorldNewsApp/Media" + "/" +filename);
		        	
		        	// The database record is removed first and the file is touched only if that
		        	// succeeds; the toast reports the database result.
		        	if(DatabaseFunctions.deleteOfflineEpisode(episode.getId())){
				        if (file.exists()) {
				        	file.delete();        
				        }
				        Toast.makeText(getActivity(), "File deleted!",Toast.LENGTH_SHORT).show();
		        	}
		        	else{
		        		Toast.makeText(getActivity(), "problem in deleting!",Toast.LENGTH_SHORT).show();
		        	}
		        	
		        }
		        if(items[item].equals("Stream online")){
		        	// An empty link shows "No url found!" instead of trying to open it.
		        	if(episode.getLink().length()>0){
		        		
		        		if(episode.getLink().endsWith(".mp3")){
		        			Intent intent = new Intent(Intent.ACTION_VIEW);
		        			intent.setDataAndType(Uri.parse(episode.getLink()),"audio/*");
		        			try {
		        				startActivity(intent);
		        			} catch (ActivityNotFoundException e) {
		        				Toast.makeText(getActivity(), "Unable to play",Toast.LENGTH_SHORT).show();
		        			}
		        		}
		        		else if(episode.getLink().endsWith(".mp4") || episode.getLink().endsWith(".3gp")){
		        			Intent intent = new Intent(Intent.ACTION_VIEW);
		        			intent.setDataAndType(Uri.parse(episode.getLink()),"video/*");
		        			try {
		        				startActivity(intent);
		        			} catch (ActivityNotFoundException e) {
		        				Toast.makeText(getActivity(), "Unable to play",Toast.LENGTH_SHORT).show();
		        			}
		        		}
		        		else {
		        			Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
		        		}
		        	}
		        	else{
		        		Toast.makeText(getActivity(), "No url found!", Toast.LENGTH_SHORT).show();
		        	}
		        }
		        	
		
		        if(items[item].equals("Download episode")){
		        	// Status 2 is treated as downloading and 1 as downloaded; any other value
		        	// starts a new download.
		        	int downloadStatus = DatabaseFunctions.getEpisodeDownloadStatus(episode.getId());
		        	if(downloadStatus==2){
		        		Toast.makeText(getActivity(), "File already downloading!", Toast.LENGTH_SHORT).show();
		        	} else if(downloadStatus==1){
		        		Toast.makeText(getActivity(), "File already downloaded!", Toast.LENGTH_SHORT).show();
		        	}
		        	else{
		        		// Redirects are resolved first so the file name is the last path segment
		        		// of the final URL, for example "a/b/ep12.mp3" gives "ep12.mp3".
		        		String mainUrl = Utility.getRedirectedUrl(episode.getLink());
		        		String downloadFileName = mainUrl.substring(mainUrl.lastIndexOf('/')+1, mainUrl.length());

		        		// API levels above 8 use the system DownloadManager; older ones fall back
		        		// to DownloadFile with the unresolved link. In both branches nothing
		        		// happens, and no message is shown, when offline.
		        		if(Build.VERSION.SDK_INT>8)
		        		{
		        			if(Utility.isOnline(getActivity())){	
		        				// The filename is recorded before the download starts, so the next
		        				// time this dialog opens it takes the stored-filename branch.
		        				DatabaseFunctions.addOfflineEpisode(episode.getId(), downloadFileName);
		        				Uri Download_Uri = Uri.parse(mainUrl);
		        				DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

		        			    DownloadManager dm = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
		        				// Title shown in the download notification, for example
		        				// "42:Episode title" for episode id 42.
		        				request.setTitle(episode.getId()+ ":" + episode.getTitle());

		        				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		        				
		        				// The directory is created before the request names it as the
		        				// destination.
		        				Utility.createDirectories("/WorldNewsApp/Media");
		        				request.setDestinationInExternalPublicDir("/WorldNewsApp/Media", downloadFileName);

		        				dm.enqueue(request);
		        			}
		        			
		        		}
		        		else
		        		{
		        			if(Utility.isOnline(getActivity())){ 	
		        				DatabaseFunctions.addOfflineEpisode(episode.getId(), downloadFileName);
			        			DownloadFile file = new DownloadFile(getActivity());			        			
			        			file.startDownload(episode.getId(),episode.getLink());
		        			}
		        		
		        		}
		        	}

		        }
		    }
		}).create().show();

	}
	
	/**
	 * Shows the title as plain text and renders the description as HTML in a WebView inside a
	 * translucent dialog.
	 */
	private void openDescriptionDialog(String title, String description){
		final Dialog descriptionDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		descriptionDialog.setContentView(R.layout.dialog_episode_description);
		descriptionDialog.setTitle("Episode info");
		descriptionDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;

		TextView textTitle = (TextView) descriptionDialog.findViewById(R.id.text_title);
		WebView webDescription = (WebView) descriptionDialog.findViewById(R.id.webview_description);
		textTitle.setText(title);
		webDescription.loadDataWithBaseURL("",
				description, "text/html", "utf-8", "");

		descriptionDialog.show();
		
	}
	
	/**
	 * One instance per subscription: params[0] is the feed URL and params[1] the podcast id, saved
	 * to fields in the background step and read back in onPostExecute.
	 */
	public class PodcastLinkApi extends AsyncTask<String, Integer, SyndFeed> {
		String feedUrl;
		int podcastId;

		@Override
		protected void onPreExecute() {
			progressLoad.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected SyndFeed doInBackground(String... params) {
			// Any failure while parsing the id or fetching the feed leaves the result null;
			// onPostExecute still counts the task.
			SyndFeed feed = null;
			try {
				
				feedUrl = params[0];
				podcastId = Integer.parseInt(params[1]);
				FeedRetriever feedRetriever = new FeedRetriever();
				feed = feedRetriever.getMostRecentNews(feedUrl);
				



			} catch (Exception e) {
			}
			return feed;
		}

		@Override
		protected void onPostExecute(SyndFeed result) {
			// Counted before any result check, so failed and empty feeds also bring the progress
			// bar closer to hiding.
			loopCount++;
			if (result != null) {
				try {
					if (result.getEntries().size() > 0) {
						// New refresh id is the stored maximum plus one, for example 4 gives 5; a
						// podcast with no stored rows gets 1.
						int refreshId = DatabaseFunctions
								.getMaxRefreshId(podcastId);
						if (refreshId == 0) {
							refreshId = 1;
						} else {
							refreshId++;
						}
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
							// An episode is identified by its podcast id and enclosure URL, so
							// entries already stored are not added again.
							if (!DatabaseFunctions.episodeExists(
									podcastId, enc.getUrl())) {
								DatabaseFunctions.addEpisode(podcastId,
										refreshId, entry.getTitle(), entry
												.getPublishedDate().toString(),
										enc.getUrl(), false, entry.getDescription().getValue());
							}
						}
						// Keeps trying to fill until one feed yields recent episodes; after that
						// the adapter is kept and later feeds append.
						if (!listFilled) {
							listFilled = fillListView(podcastId);
						} else {
								ArrayList<Episode> newEpisodes = DatabaseFunctions
										.getRecentEpisodes(podcastId);
								if (newEpisodes != null
										&& newEpisodes.size() > 0) {
									for (int i = 0; i < newEpisodes.size(); i++) {
										// Appends into the list backing the adapter, so
										// notifyDataSetChanged is enough to show the new rows.
										episodes.add(newEpisodes.get(i));
									}

									adapter.notifyDataSetChanged();

								}
							}
					}
				} catch (Exception e) {
				}
			} 
			// Hidden only after the last task has finished, whatever its result.
			if(loopCount>=podcastLinks.size()){
				progressLoad.setVisibility(View.INVISIBLE);
			}
			
			

			super.onPostExecute(result);
		}

	}

}
