/*
 * A screen listing saved RSS feed links, built from the news_list layout, where the user adds a
 * feed by URL or keyword, opens a feed's items, or removes or refreshes a feed from a long-press
 * menu. Adding and refreshing each run an AsyncTask that fetches the feed off the UI thread, then
 * writes the link and its entries through DatabaseFunctions. Each task then calls fillListView,
 * which reloads every saved link and rebuilds the adapter. Both the view setup in onCreateView and
 * that first fill must run before any listener can find the adapter and list.
 */
package com.vs2.worldnews.fragments.news;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.vs2.worldnews.adapters.RssNewsLinkAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.RssNewsLink;
import com.vs2.worldnews.rss.FeedRetriever;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RssNews extends SherlockFragment {
	private TextView textTitle;
	private ListView listView;
	private View mView;
	private ImageView imageAddUrl, imageFavorite;
	private RssNewsLinkAdapter adapter;
	/**
	 * The list backing the adapter; removing a row here and then notifying the adapter is how a
	 * deletion shows on screen without a reload.
	 */
	ArrayList<RssNewsLink> rssLinks;

	public static RssNews newInstance() {
		RssNews fragment = new RssNews();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list, null);
			// Runs only after inflation because every lookup goes through mView; a failure here is
			// swallowed, leaving the fragment with whatever views were wired so far.
			intiGlobals();

		} catch (Exception e) {
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// listView was assigned in onCreateView, which runs before this callback, so the first
		// fill happens once the view exists.
		fillListView();
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textTitle.setText("Rss News Feeds");
		imageAddUrl = (ImageView) mView.findViewById(R.id.image_set_location);
		imageAddUrl.setBackgroundResource(R.drawable.ic_action_new);
		imageAddUrl.setVisibility(View.VISIBLE);

		imageFavorite = (ImageView) mView.findViewById(R.id.image_favorite);
		imageFavorite.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					RssNewsLink rssLink = (RssNewsLink) adapter
							.getItem(position);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_down, R.anim.slide_up,
							R.anim.slide_out_right);
					// The tapped link's database id is all the items fragment receives; it reads
					// the rest from the database itself.
					ft.replace(R.id.content_frame,
							RssNewsItems.newInstance(rssLink.getId()));
					// Kept on the back stack so Back returns to this list rather than leaving the
					// screen.
					ft.addToBackStack(null);
					ft.commit();

				} catch (Exception e) {
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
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

		imageFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_down, R.anim.slide_up,
							R.anim.slide_out_right);
					// Opens the favorite items across all feeds, with the same animations and
					// back-stack handling as opening a feed.
					ft.replace(R.id.content_frame, new RssNewsFavorite());
					ft.addToBackStack(null);
					ft.commit();

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Reads every saved link and builds a new adapter only when there is at least one. It returns
	 * true then, and false for null, empty or any exception; callers ignore the result.
	 */
	private boolean fillListView() {
		try {
			rssLinks = DatabaseFunctions.getRssNewsLinks();
			if (rssLinks != null && rssLinks.size() > 0) {
				adapter = new RssNewsLinkAdapter(getActivity(), rssLinks);
				listView.setAdapter(adapter);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * One dialog holds two panels, one for a direct feed URL and one for a search keyword; the two
	 * show buttons swap which panel is visible and retitle the dialog.
	 */
	private void addUrlDialog() {
		final Dialog urlDialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		urlDialog.setContentView(R.layout.dialog_add_url);
		urlDialog.setTitle("Add Rss link");
		urlDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;

		final RelativeLayout layoutLink = (RelativeLayout) urlDialog
				.findViewById(R.id.layout_add_link);
		final RelativeLayout layoutKeyword = (RelativeLayout) urlDialog
				.findViewById(R.id.layout_add_keyword);

		final EditText textLink = (EditText) urlDialog
				.findViewById(R.id.text_link);
		final EditText textKeyword = (EditText) urlDialog
				.findViewById(R.id.text_keyword);

		Button btnLinkOk = (Button) urlDialog.findViewById(R.id.btn_link_ok);
		Button btnKeyOk = (Button) urlDialog.findViewById(R.id.btn_key_ok);
		Button btnShowKey = (Button) urlDialog
				.findViewById(R.id.btn_show_keyword);
		Button btnShowLink = (Button) urlDialog
				.findViewById(R.id.btn_show_link);

		btnShowKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					urlDialog.setTitle("Search web");
					layoutKeyword.setVisibility(View.VISIBLE);
					layoutLink.setVisibility(View.GONE);
					return;
				} catch (Exception e) {
				}
			}
		});

		btnShowLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					urlDialog.setTitle("Add Rss link");
					layoutLink.setVisibility(View.VISIBLE);
					layoutKeyword.setVisibility(View.GONE);
					return;
				} catch (Exception e) {
				}
			}
		});

		btnLinkOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is used exactly as typed, with no trimming or validation; the dialog
				// closes even if the call throws.
				String link = textLink.getText().toString();
				try {
					callNewsRssApi(link);
				} catch (Exception e) {
				}

				urlDialog.dismiss();
			}
		});

		btnKeyOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String keyword = textKeyword.getText().toString();
					// The keyword is URL-encoded so spaces and symbols fit the query, e.g. "world
					// cup" becomes "world+cup"; the result then goes through the same path as a
					// typed link.
					String link = "https://news.google.com/news/feeds?q="
							+ URLEncoder.encode(keyword, "UTF-8")
							+ "&output=rss";
					callNewsRssApi(link);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}

				urlDialog.dismiss();
			}
		});

		urlDialog.show();
	}

	private void callNewsRssApi(String link) {
		// The duplicate check comes first, so a link already stored shows an error without needing
		// a connection; only a new link with the device online starts a fetch.
		if (!DatabaseFunctions.RssNewsLinkExists(link)) {
			if (Utility.isOnline(getActivity())) {
				new NewsRssApi().execute(link);
			} else {
				Utility.noConnectionMessage(getActivity());
			}
		} else {
			Utility.error(getActivity(), "Rss already added!");
		}
	}

	private void openActionDialog(final int position) {
		// These labels double as action keys, because the click handler below compares the chosen
		// text against them.
		List<String> list = Arrays.asList("Remove Rss", "Refresh");
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// position is the row long-pressed when the dialog was built, captured for use
				// when an action is chosen later.
				RssNewsLink rssLink = (RssNewsLink) adapter.getItem(position);
				if (items[item].equals("Remove Rss")) {
					if (DatabaseFunctions.deleteNewsRss(rssLink.getId())) {
						Toast.makeText(getActivity(),
								"Rss " + rssLink.getTitle() + " removed!",
								Toast.LENGTH_SHORT).show();
						// The in-memory row is removed only after the database delete reports
						// success, so list and database stay in step.
						rssLinks.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
				if (items[item].equals("Refresh")) {
					// Both arguments travel as Strings to match the task's parameter type; the id
					// is parsed back to an int in doInBackground.
					new NewsRssRefreshApi().execute(rssLinks.get(position)
							.getLink(), rssLinks.get(position).getId() + "");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public class NewsRssApi extends AsyncTask<String, Integer, SyndFeed> {
		// Each task's own, so a refresh running meanwhile changes neither the URL stored here nor
		// the dialog dismissed.
		private String feedUrl;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background fetch begins; onPostExecute dismisses
			// it first thing.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected SyndFeed doInBackground(String... args) {
			SyndFeed newsList = null;
			try {
				final String link = args[0];
				feedUrl = link;
				FeedRetriever feedRetriever = new FeedRetriever();
				newsList = feedRetriever.getMostRecentNews(link);

			} catch (Exception e) {
			}
			return newsList;
		}

		@Override
		protected void onPostExecute(final SyndFeed result) {
			try {
				pd.dismiss();
				// A feed needs at least one entry to be saved; a null or empty result stores
				// nothing.
				if (result != null && result.getEntries().size() > 0) {
					// The link row is inserted first, titled with the feed's own title, so the
					// maximum id read next belongs to it.
					DatabaseFunctions.addNewsRssLink(feedUrl, result.getTitle());

					// The highest stored id is taken as the new link's id, and every entry below
					// is attached to it.
					int id = DatabaseFunctions.getRssNewsMaxId();

					for (int i = 0; i < result.getEntries().size(); i++) {
						final SyndEntry entry = (SyndEntry) result.getEntries()
								.get(i);

						// An entry is skipped when its link is already stored under this id, so
						// repeated links within one feed are saved once.
						if (!DatabaseFunctions.RssNewsItemsExists(id,
								entry.getLink())) {

							// An exception here ends the loop and shows the format message. The
							// link row and the items added so far remain. An entry without a
							// published date is stored with an empty one.
							DatabaseFunctions.addNewsRssItem(id,
									entry.getTitle(), entry.getPublishedDate() == null ? ""
											: entry.getPublishedDate().toString(), entry.getLink());
						}
					}

					// Reloads from the database so the newly added link appears in the list.
					fillListView();

				} else {
					Utility.error(getActivity(), "No Rss found!");
				}
			} catch (Exception e) {
				Utility.error(getActivity(),
						"RSS format is not proper for the given link. Try other links please...");
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Re-fetches an already saved feed and adds only entries whose link is not yet stored under
	 * its id; it creates no new link row.
	 */
	public class NewsRssRefreshApi extends AsyncTask<String, Integer, SyndFeed> {
		int linkId;
		private String feedUrl;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Refreshing...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected SyndFeed doInBackground(String... args) {
			SyndFeed newsList = null;
			try {
				// The id arrives as text, e.g. "7" becomes 7; if parsing throws, no fetch happens,
				// the result stays null and the refresh error is shown.
				linkId = Integer.parseInt(args[1]);
				final String link = args[0];
				feedUrl = link;
				FeedRetriever feedRetriever = new FeedRetriever();
				newsList = feedRetriever.getMostRecentNews(link);

			} catch (Exception e) {
			}
			return newsList;
		}

		@Override
		protected void onPostExecute(final SyndFeed result) {
			try {
				pd.dismiss();
				if (result != null && result.getEntries().size() > 0) {

					for (int i = 0; i < result.getEntries().size(); i++) {
						final SyndEntry entry = (SyndEntry) result.getEntries()
								.get(i);

						if (!DatabaseFunctions.RssNewsItemsExists(linkId,
								entry.getLink())) {

							DatabaseFunctions.addNewsRssItem(linkId,
									entry.getTitle(), entry.getPublishedDate() == null ? ""
											: entry.getPublishedDate().toString(), entry.getLink());
						}
					}

					fillListView();

				} else {
					// An empty feed and a storage failure both show the same refresh error.
					Utility.error(getActivity(), "Rss refresh error!");
				}
			} catch (Exception e) {
				Utility.error(getActivity(), "Rss refresh error!");
			}

			super.onPostExecute(result);
		}
	}
}
