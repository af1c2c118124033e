/*
 * Lists the episodes of one podcast and lets the user act on each one. newInstance packs the
 * title, feed link and subscription flag into the arguments, and onCreateView hands off to
 * initiGlobals, which reads them back. A subscribed podcast with stored episodes is listed from
 * the database; otherwise PodcastLinkApi fetches the feed off the main thread and fills the shared
 * episodes list. An unsubscribed podcast keeps that list in memory only, while a subscribed one
 * saves new entries first and then re-reads them. Tapping a row opens openActionDialog, whose
 * choices depend on subscription and download status and lead to playing, streaming, deleting,
 * downloading or showing the description.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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

public class SearchedPodcastEpisodes extends SherlockFragment 
{
	/**
	 * Argument keys written by newInstance and read back in initiGlobals, so the two must use the
	 * same constants.
	 */
	private static final String PODCAST_LINK = "podcast_link";
	private static final String PODCAST_SUBSCRIBED = "podcast_subscribed";
	private static final String PODCAST_TITLE = "podcast_title";
	private ImageView imageRefresh;
	private TextView textTitle;
	private View mView;
	private EpisodesAdapter adapter;
	private ListView listView;
	/**
	 * Shared by initiGlobals, onPostExecute and fillListView: read from the database for a
	 * subscribed podcast, or built straight from the feed otherwise.
	 */
	ArrayList<Episode> episodes;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, or in onStop if the fragment stops
	 * while loading.
	 */
	private ProgressDialog pd;
	private boolean isSubscribed;
	/**
	 * Set only for a subscribed podcast, so it stays 0 when isSubscribed is false.
	 */
	private int podcastId;
	private String podcastLink;
	
	/**
	 * The fragment relies on these arguments in initiGlobals, so it has to be created through this
	 * method; getArguments() is otherwise null there.
	 */
	public static SearchedPodcastEpisodes newInstance(String title, String links, boolean isSubscribed) 
	{
		SearchedPodcastEpisodes f = new SearchedPodcastEpisodes();
		Bundle bundle = new Bundle();
		bundle.putString(PODCAST_TITLE, title);
		bundle.putString(PODCAST_LINK, links);
		bundle.putBoolean(PODCAST_SUBSCRIBED, isSubscribed);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.podcast_list, container, false);
        // Must run after the inflate above, because initiGlobals looks up its views inside mView.
        initiGlobals();
        // consume touches so they do not reach the views underneath
        mView.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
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
	public void onStop() 
	{
		// Closes the loading dialog so it is not left on screen after the fragment stops.
		if(pd!=null && pd.isShowing())
			pd.dismiss();
		super.onStop();
	}
	
	/**
	 * Binds the views, reads the arguments and picks the data source: the database if the
	 * subscribed podcast already has episodes, otherwise a network refresh.
	 */
	private void initiGlobals()
	{
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		imageRefresh = (ImageView) mView.findViewById(R.id.image_add_link);
		imageRefresh.setVisibility(View.GONE);
		
		podcastLink = getArguments().getString(PODCAST_LINK);
		isSubscribed = getArguments().getBoolean(PODCAST_SUBSCRIBED);
		textTitle.setText(getArguments().getString(PODCAST_TITLE));
		if(isSubscribed)
		{
			// The podcast row is found by its feed link, so the link passed to newInstance must
			// match the stored one.
			podcastId = DatabaseFunctions.getPodcastId(podcastLink);
			if(DatabaseFunctions.padcastHasEpisode(podcastId))
			{
				episodes = DatabaseFunctions.getEpisodes(podcastId);
				fillListView();
			}
			else
				refreshEpisode();
		}
		else
		{
			refreshEpisode();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Any exception while building the dialog is swallowed, so the tap then has no
				// visible effect.
				try
				{
					openActionDialog(position);
				}catch(Exception e)
				{}
			}
			 
	     });
	}
	
	/**
	 * When offline, only a message is shown and the list keeps whatever it had.
	 */
	private void refreshEpisode()
	{
		if(Utility.isOnline(getActivity()))
    		new PodcastLinkApi().execute(podcastLink);
    	else
    		Utility.noConnectionMessage(getActivity());
	}
	
	/**
	 * Returns true only when a non-empty episodes list was put into a new adapter; a null or empty
	 * list, or any exception, gives false, which onPostExecute turns into "No episodes found!".
	 */
	private boolean fillListView()
	{
		boolean loaded = false;
		try
		{
			if(episodes != null && episodes.size() > 0)
			{
				adapter = new EpisodesAdapter(getActivity(), episodes, false, true, false);
		 		listView.setAdapter(adapter);
		 		loaded = true;
			 }
			else
			{
				loaded = false;
			}
		 }
		catch(Exception e){}
		
		return loaded;
	}
	
	/**
	 * Chooses the option labels from the episode's state. Subscribed with a stored filename and
	 * status 2 gives Stream/Show; a stored filename with any other status gives Play/Delete/Show;
	 * no filename gives Stream/Download/Show. Unsubscribed gives Stream/Show plus a subscribe
	 * hint, which matches no branch in onClick.
	 */
	private void openActionDialog(int position)
	{
		List<String> optionsList;
		final Episode episode = (Episode) adapter.getItem(position);
		// Looked up by episode id; episodes built from the feed for an unsubscribed podcast all
		// carry id -1.
		final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());
		if(isSubscribed)
		{
			if(filename.length() > 0)
			{
				//status 2 is an episode still downloading, 1 is a downloaded episode
				if(DatabaseFunctions.getEpisodeDownloadStatus(episode.getId()) == 2)
					optionsList = Arrays.asList("Stream online","Show information");
				else
					optionsList = Arrays.asList("Play","Delete","Show information");
			}
			else
				optionsList = Arrays.asList("Stream online", "Download episode", "Show information");
			
		}
		else
			optionsList = Arrays.asList("Stream online", "Show information", "For more please subscribe!");
		
		// onClick compares the chosen label's text, so each label here must match its string there
		// exactly.
		final CharSequence[] items = optionsList.toArray(new CharSequence[optionsList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() 
		{
		    @SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int item) 
		    {
		    	if(items[item].equals("Show information"))
		    	{
		    		openDescriptionDialog(episode.getTitle(), episode.getDescription());
		    	}
		    	if(items[item].equals("Play"))
		    	{
					// Same folder the downloads are saved to. The file extension picks the MIME
					// type: .mp3 is sent as audio, .mp4 or .3gp as video, and anything else only
					// shows a toast.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WorldNewsApp/Media"+ "/" + filename);
					if (file.getAbsolutePath().endsWith(".mp3")) 
					{
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setDataAndType(Uri.fromFile(file), "audio/*");
					    try 
					    {
					       startActivity(intent);
					    } 
					    catch (ActivityNotFoundException e) 
					    {
					       Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
					    }
					} 
					else if (file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith(".3gp")) 
					{
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setDataAndType(Uri.fromFile(file), "video/*");
					    try 
					    {
					       startActivity(intent);
					    } 
					    catch (ActivityNotFoundException e) 
					    {
					       Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
					    }
					} 
					else 
					{
					    // Display error message
					    Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
					}
		    	}
		    	if(items[item].equals("Delete"))
		    	{
		    		File file = new File(Environment.getExternalStorageDirectory()+"/WorldNewsApp/Media"+"/"+filename);
		    		// The database row is removed first, and the file is deleted only if that
		    		// works; a file already gone still reports "File deleted!".
		    		if(DatabaseFunctions.deleteOfflineEpisode(episode.getId()))
	    			{
	    				if(file.exists())
	    					file.delete();
	    				Toast.makeText(getActivity(), "File deleted!", Toast.LENGTH_SHORT).show();
	    			}
	    			else
	    			{
	    				Toast.makeText(getActivity(), "problem in deleting!", Toast.LENGTH_SHORT).show();
	    			}
		    	}
		    	if(items[item].equals("Stream online"))
		    	{
		    		// Applies the same extension rules as Play, but to the remote link, so a link
		    		// like ".../ep.mp3?x=1" ends in neither extension and is rejected.
		    		if(episode.getLink().length() > 0)
		    		{
		    			if (episode.getLink().endsWith(".mp3")) 
						{
						    Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setDataAndType(Uri.parse(episode.getLink()), "audio/*");
						    try 
						    {
						       startActivity(intent);
						    } 
						    catch (ActivityNotFoundException e) 
						    {
						       Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
						    }
						} 
						else if (episode.getLink().endsWith(".mp4") || episode.getLink().endsWith(".3gp")) 
						{
						    Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setDataAndType(Uri.parse(episode.getLink()), "video/*");
						    try 
						    {
						       startActivity(intent);
						    } 
						    catch (ActivityNotFoundException e) 
						    {
						       Toast.makeText(getActivity(), "Unable to play", Toast.LENGTH_SHORT).show();
						    }
						} 
						else 
						{
						    // Display error message
						    Toast.makeText(getActivity(), "Url not valid!", Toast.LENGTH_SHORT).show();
						}
		    		}
		    		else
		    			Toast.makeText(getActivity(), "No url found!", Toast.LENGTH_SHORT).show();
		    	}
		    	if(items[item].equals("Download episode"))
		    	{
		    		// Re-reads the status at click time, so an episode queued since the dialog
		    		// opened is not downloaded twice.
		    		final int downloadStatus = DatabaseFunctions.getEpisodeDownloadStatus(episode.getId());
		    		if(downloadStatus == 2)
		    			Toast.makeText(getActivity(), "File already downloading!", Toast.LENGTH_SHORT).show();
		    		else if(downloadStatus == 1)
		    			Toast.makeText(getActivity(), "File already downloaded!", Toast.LENGTH_SHORT).show();
		    		else
		    		{
		    			// Download file if not
		    			final String mainUrl = Utility.getRedirectedUrl(episode.getLink());
		    			final String filename = mainUrl.substring(mainUrl.lastIndexOf('/')+1,mainUrl.length());
		    			//downloading with download manager for android 2.3 and above
		    			if(android.os.Build.VERSION.SDK_INT>8)
		    			{
		    				// When offline, this branch does nothing and shows no message.
		    				if(Utility.isOnline(getActivity()))
		    				{
		    					// Stores the filename before queuing, so the next openActionDialog
		    					// sees a non-empty filename and offers the stored-episode options.
		    					DatabaseFunctions.addOfflineEpisode(episode.getId(), filename);
		    					Uri Download_Uri = Uri.parse(mainUrl);
		    					DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		    					DownloadManager dm = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
		    					request.setTitle(episode.getId()+":"+episode.getTitle());
		    					// setNotificationVisibility exists only from API 11, so older
		    					// devices keep the default notification.
		    					if(android.os.Build.VERSION.SDK_INT >= 11)
		    						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		    					// The folder is created before the request points into it.
		    					Utility.createDirectories("/WorldNewsApp/Media");
		    					request.setDestinationInExternalPublicDir("/WorldNewsApp/Media",filename);
		    					dm.enqueue(request);
		    				}
		    			}
		    			//asynchronous downloading below android 2.3
		    			else
		    			{
		    				if(Utility.isOnline(getActivity()))
		    				{
		    					// The older path records the filename from the redirected URL, but
		    					// DownloadFile is given the original link.
		    					DatabaseFunctions.addOfflineEpisode(episode.getId(), filename);
		    					DownloadFile file = new DownloadFile(getActivity());
		    					file.startDownload(episode.getId(),episode.getLink());
		    				}
		    			}
		    		}
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the title as text and renders the description as HTML in a WebView with an empty base
	 * URL.
	 */
	private void openDescriptionDialog(String title, String description)
	{
		final Dialog dialog;
        dialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);       
		dialog.setContentView(R.layout.dialog_episode_description);
		dialog.setTitle("Episode info");
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
				
		TextView textTitle = (TextView)dialog.findViewById(R.id.text_title);
		WebView webDescription = (WebView)dialog.findViewById(R.id.webview_description);
		
		textTitle.setText(title);
		webDescription.loadDataWithBaseURL("", description, "text/html", "utf-8", "");
		dialog.show();
	}
	
	/**
	 * Shows a non-cancelable progress dialog, fetches the feed in doInBackground, and builds or
	 * stores episodes in onPostExecute on the main thread.
	 */
	public class PodcastLinkApi extends AsyncTask<String, Integer, SyndFeed> 
 	{
		String feedUrl;
		    protected void onPreExecute() 
		    {
		    	pd = new ProgressDialog(getActivity());
				pd.setMessage("Loading episodes...");
				pd.setCancelable(false);
				pd.show();
		    	super.onPreExecute();
		    }

		    /**
		     * Any failure leaves the feed null, which onPostExecute reports as "No episodes
		     * found!".
		     */
		    protected SyndFeed doInBackground(String... params) 
		    {
		    	SyndFeed feed = null;
		    	try
		    	{
		    		feedUrl = params[0];
		    		FeedRetriever feedRetriever = new FeedRetriever();
		    		feed = feedRetriever.getMostRecentNews(feedUrl);
		    	}catch(Exception e){}
		        return feed;
		    }

		    protected void onPostExecute(SyndFeed result) 
		    {
		    	try
		    	{
		    		pd.dismiss();
			    	if(result != null && result.getEntries().size() > 0)
			    	{
			    		// Unsubscribed: episodes are rebuilt in memory only, and nothing is
			    		// written to the database.
			    		if(!isSubscribed)
			    		{
			    			episodes = new ArrayList<Episode>();
			    			for(int i=0; i<result.getEntries().size(); i++)
							{
								Episode episode = new Episode();
			    				SyndEntry entry = (SyndEntry) result.getEntries().get(i);
								// An entry with no enclosure, publish date or description is
								// skipped, and the entries after it are still listed.
								if(entry.getEnclosures().isEmpty() || entry.getPublishedDate() == null
										|| entry.getDescription() == null)
									continue;
								// Only the first enclosure's URL is used as the episode link.
								SyndEnclosure enc = (SyndEnclosure) entry.getEnclosures().get(0);
			    				// -1 marks an episode with no database row.
			    				episode.setId(-1);
			    				episode.setTitle(entry.getTitle());
			    				episode.setPublished(entry.getPublishedDate().toString());
			    				episode.setLink(enc.getUrl());
			    				episode.setDescription(entry.getDescription().getValue());
			    				episode.setFavorite(false);
			    				episodes.add(episode);
							}
			    		}
			    		else
			    		{
			    			// Each refresh gets the next batch number: a stored maximum of 3 gives
			    			// 4, and no earlier batch (0) gives 1.
			    			int refreshId = DatabaseFunctions.getMaxRefreshId(podcastId);
			    			if(refreshId == 0)
			    				refreshId = 1;
			    			else
			    				refreshId++;
			    			for(int i=0; i<result.getEntries().size(); i++)
			    			{
			    				SyndEntry entry = (SyndEntry) result.getEntries().get(i);
			    				// An entry with no enclosure, publish date or description is skipped.
			    				if(entry.getEnclosures().isEmpty() || entry.getPublishedDate() == null
			    						|| entry.getDescription() == null)
			    					continue;
			    				SyndEnclosure enc = (SyndEnclosure) entry.getEnclosures().get(0);
			    				// Episodes are matched by enclosure URL within the podcast, so a
			    				// repeated refresh adds only entries not seen before, each tagged
			    				// with this refreshId.
			    				if(!DatabaseFunctions.episodeExists(podcastId, enc.getUrl()))
			    				{
			    					DatabaseFunctions.addEpisode(podcastId, refreshId,entry.getTitle(),
				    						entry.getPublishedDate().toString(),
				    						enc.getUrl(), false,
				    						entry.getDescription().getValue());
			    				}
			    			}
			    			// Re-reads the full stored list, so earlier episodes no longer in the
			    			// feed are still shown.
			    			episodes = DatabaseFunctions.getEpisodes(podcastId);
			    		}
			    		// A feed whose entries were all skipped lists nothing, and says so.
			    		if(!fillListView())
			    			Utility.error(getActivity(), "No episodes found!");
					 }
					else
					{
						Utility.error(getActivity(), "No episodes found!");
					}
		    	}
		    	catch(Exception e)
		    	{
		    		// Any exception while building the list, including a null getDescription
		    		// value, ends here with a single error message.
		    		Utility.error(getActivity(), "Unable to get episodes!");
		    	}
		    	super.onPostExecute(result);
		    }
   	}
}
