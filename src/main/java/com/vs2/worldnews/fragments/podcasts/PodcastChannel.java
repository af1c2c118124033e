/*
 * Lists the podcast channels stored through DatabaseFunctions, sorted by title, and lets the user
 * open, remove or add one. Tapping a row shows EpisodeList for that channel's id, a long press
 * offers removal, and the add image opens a dialog that either takes a feed URL or switches to
 * SearchPodcast. A new URL goes through PodcastLinkApi, which fetches the feed off the main
 * thread, stores the channel and its episodes, then calls fillListView so the list is rebuilt from
 * the database. The fields pd and feedUrl are shared between that task and the fragment.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEnclosure;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.PodcastLinkAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.PodcastLink;
import com.vs2.worldnews.rss.FeedRetriever;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PodcastChannel extends SherlockFragment {

	private ImageView imageAddUrl;
	private ListView listView;
	private TextView textLoading, textTitle;
	/**
	 * Created by PodcastLinkApi before each fetch and dismissed either when the fetch ends or in
	 * onStop.
	 */
	private ProgressDialog pd;
	private View mView;
	/**
	 * Backs the adapter, so a removed row is taken out of this list by position and the adapter is
	 * told to redraw.
	 */
	ArrayList<PodcastLink> podcastLinks;
	private PodcastLinkAdapter adapter;
	/**
	 * Written by doInBackground and read by onPostExecute to store the channel under the URL that
	 * was fetched.
	 */
	private String feedUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.podcast_list, container, false);
		initiGlobals();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		// A fetch still running when the fragment stops leaves its progress dialog showing, so it
		// is closed here.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
		super.onStop();
	}

	private void initiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textTitle.setText("Podcast channels");
		imageAddUrl = (ImageView) mView.findViewById(R.id.image_add_link);
		imageAddUrl.setBackgroundResource(R.drawable.ic_action_add_channel);

		// The list is filled before the listeners are set, and they read the adapter this call
		// creates.
		fillListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					PodcastLink link = (PodcastLink) adapter.getItem(position);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down,
							R.anim.slide_up, R.anim.slide_out_right);
					// The channel id is the only thing handed to the episode screen; the back
					// stack entry lets Back return to this list.
					ft.replace(R.id.content_frame, EpisodeList.newInstance(link.getId()));
					ft.addToBackStack(null);
					ft.commit();
				} catch (Exception e) {

				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					openActionDialog(position);
				} catch (Exception e) {

				}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});

		imageAddUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					addUrlDialog();
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * this method fills listview with channels saved in database
	 * @return true if any channel was found
	 */
	private boolean fillListView() {
		boolean result = false;
		try {
			// The prompt is hidden first and shown again only when the database holds no channel.
			textLoading.setVisibility(TextView.GONE);
			podcastLinks = DatabaseFunctions.getPodcastLinks();
			if (podcastLinks != null && podcastLinks.size() > 0) {
				// Sorting ignores case, so "abc" comes before "BBC" even though lowercase letters
				// sort after uppercase.
				Collections.sort(podcastLinks, new Comparator<PodcastLink>() {
					public int compare(PodcastLink lhs, PodcastLink rhs) {
						return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
					}
				});
				// A new adapter is built on each call, so after a channel is added the whole list
				// comes fresh from the database.
				adapter = new PodcastLinkAdapter(getActivity(), podcastLinks);
				listView.setAdapter(adapter);
				result = true;
			} else {
				textLoading.setVisibility(TextView.VISIBLE);
				textLoading.setText("Click + to add podcast");
			}
		} catch (Exception e) {

		}
		return result;
	}

	// dialog to add podcast link manually
	private void addUrlDialog() {
		final Dialog urlDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		urlDialog.setContentView(R.layout.dialog_add_podcast_url);
		urlDialog.setTitle("Add podcast channel link");
		WindowManager.LayoutParams wmlp = urlDialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.Theme_Dialog_Translucent;

		final EditText textLink = (EditText) urlDialog.findViewById(R.id.text_link);
		Button btnLinkOk = (Button) urlDialog.findViewById(R.id.btn_link_ok);
		Button btnSearchPodcast = (Button) urlDialog.findViewById(R.id.btn_search_podcast);
		urlDialog.setTitle("Add Podcast link");

		btnLinkOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = textLink.getText().toString();
				// The typed text is checked as it stands, with no trimming; a known link only
				// shows a toast and closes the dialog.
				if (DatabaseFunctions.podcastExists(link)) {
					Toast.makeText(getActivity(), "Podcast already exists", Toast.LENGTH_SHORT).show();
					urlDialog.dismiss();
				} else {
					try {
						// The dialog closes whether or not the device is online, since
						// callPodcastLinkApi shows its own message when offline.
						callPodcastLinkApi(link);
						urlDialog.dismiss();
					} catch (Exception e) {

					}
				}
			}
		});

		btnSearchPodcast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction searchFt = getFragmentManager().beginTransaction();
				searchFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
						R.anim.slide_out_right);
				searchFt.replace(R.id.content_frame, new SearchPodcast());
				// Matches PodcastMenu: tablet landscape keeps no back stack for content-frame
				// changes.
				if (!TabHostActivity.isTabLandscape) {
					searchFt.addToBackStack(null);
				}
				searchFt.commit();
				urlDialog.dismiss();
			}
		});
		urlDialog.show();
	}

	private void callPodcastLinkApi(String link) {
		if (Utility.isOnline(getActivity())) {
			new PodcastLinkApi().execute(link);
		} else {
			Utility.noConnectionMessage(getActivity());
		}
	}

	/**
	 * Fetches one feed URL in the background and, back on the main thread, stores it as a channel
	 * with all its episodes.
	 */
	public class PodcastLinkApi extends AsyncTask<String, Integer, SyndFeed> {

		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			// Not cancelable, so the user cannot leave the screen by dismissing the dialog while
			// the feed loads.
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		protected SyndFeed doInBackground(String... urls) {
			SyndFeed feed = null;
			try {
				feedUrl = urls[0];
				FeedRetriever feedRetriever = new FeedRetriever();
				feed = feedRetriever.getMostRecentNews(feedUrl);
			} catch (Exception e) {

			}
			// Any failure while fetching yields null, which onPostExecute reports as "No Podcast
			// found!".
			return feed;
		}

		@Override
		protected void onPostExecute(SyndFeed result) {
			int podcastId = 0;
			try {
				pd.dismiss();
				// A feed that parses but has no entries is treated the same as a failed fetch and
				// nothing is stored.
				if (result != null && result.getEntries().size() > 0) {
					String imageUrl = "";
					try {
						// A feed without an image throws here; the catch keeps going, and the
						// channel is stored without an image URL.
						imageUrl = result.getImage().getUrl();
					} catch (Exception e) {
					}
					DatabaseFunctions.addPodcast(result.getTitle(), feedUrl,
							result.getDescription(), imageUrl);
					// The highest channel id is taken as the id of the row just added, and the
					// episodes are filed under it.
					podcastId = DatabaseFunctions.getPodcastMaxId();
					// Episodes get the next refresh number for this channel: a maximum of 0 gives
					// 1, a maximum of 3 gives 4.
					int refreshId = DatabaseFunctions.getMaxRefreshId(podcastId);
					if (refreshId == 0) {
						refreshId = 1;
					} else {
						refreshId = refreshId + 1;
					}
					SyndEntry entry;
					SyndEnclosure enc;
					for (int i = 0; i < result.getEntries().size(); i++) {
						entry = (SyndEntry) result.getEntries().get(i);
						// Each entry needs an enclosure, a published date and a description. If
						// any is missing, the exception reaches the outer catch, which removes the
						// channel just added and shows the link error.
						enc = (SyndEnclosure) entry.getEnclosures().get(0);
						DatabaseFunctions.addEpisode(podcastId, refreshId, entry.getTitle(),
								entry.getPublishedDate().toString(), enc.getUrl(), false,
								entry.getDescription().getValue());
					}

					// Rebuilds the list so the new channel appears in title order.
					fillListView();
				} else {
					Utility.error(getActivity(), "No Podcast found!");
				}
			} catch (Exception e) {
				// Any failure after the fetch, including one entry lacking an enclosure, date or
				// description, removes the channel under the id taken above.
				DatabaseFunctions.deletePodcast(podcastId);
				Utility.error(getActivity(), "Podcast link is not proper try another");
			}
			super.onPostExecute(result);
		}
	}

	private void openActionDialog(final int position) {
		// "Remove Channel" is the only action, and its label is matched again in the click handler
		// below.
		List<String> list = Arrays.asList("Remove Channel");
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Remove Channel")) {
					PodcastLink link = (PodcastLink) adapter.getItem(position);
					// The row is dropped from the screen only when the database reports the delete
					// succeeded.
					if (DatabaseFunctions.deletePodcast(link.getId())) {
						Toast.makeText(getActivity(), "Removed successfully",
								Toast.LENGTH_SHORT).show();
						podcastLinks.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}).create().show();
	}
}
