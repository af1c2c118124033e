/*
 * A screen showing the stored items of one saved feed, whose id comes from the fragment's
 * arguments. Tapping an item marks it read, both in the database and in the in-memory list, then
 * opens its link in WebViewtActivity. A long press offers two toggles built from the item's
 * current state: read or unread, and favorite or not. Each toggle writes the database first, then
 * updates the list row and notifies the adapter so the screen matches without a reload.
 */
package com.vs2.worldnews.fragments.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.RssAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.rss.RssItem;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RssNewsItems extends SherlockFragment {
	private TextView textTitle;
	private ListView listView;
	private View mView;
	private int mRssId;
	private RssAdapter adapter;
	private static final String RSS_ID_KEY = "rss_id";
	ArrayList<RssItem> rssItems;

	/**
	 * The feed id is stored in the arguments Bundle, not a field, so the fragment can read it back
	 * in intiGlobals whenever its view is created.
	 */
	public static RssNewsItems newInstance(int rss_news_id) {
		RssNewsItems fragment = new RssNewsItems();

		Bundle b = new Bundle();
		b.putInt(RSS_ID_KEY, rss_news_id);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();

			fillListView();

		} catch (Exception e) {
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		// mRssId must be set here before fillListView runs, since both the title lookup and the
		// item query use it.
		mRssId = getArguments().getInt(RSS_ID_KEY);
		textTitle.setText("Feeds - "
				+ DatabaseFunctions.getRssNewsTitle(mRssId));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					RssItem item = (RssItem) adapter.getItem(position);

					// The read flag is saved and mirrored in memory before the web page opens, so
					// the row shows as read on return.
					DatabaseFunctions.updateNewsReadStatus(true, item.getId());
					rssItems.get(position).setRead(true);
					adapter.notifyDataSetChanged();

					Intent intent = new Intent(getActivity(),
							WebViewtActivity.class);
					intent.putExtra("web_url", item.getLink());
					startActivity(intent);

				} catch (Exception e) {
					Toast.makeText(getActivity(), e.toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					openActionDialog(position, view);

				} catch (Exception e) {
				}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
	}

	/**
	 * Loads only this feed's items. The adapter is created only when at least one exists;
	 * otherwise the list is left as it was and false is returned.
	 */
	private boolean fillListView() {
		try {
			rssItems = DatabaseFunctions.getRssNewsItems(mRssId);
			if (rssItems != null && rssItems.size() > 0) {
				adapter = new RssAdapter(getActivity(), rssItems);
				listView.setAdapter(adapter);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void openActionDialog(final int position, View view) {
		final RssItem rssItem = (RssItem) adapter.getItem(position);
		// The favorite checkbox of the pressed row is captured so the favorite toggle can update
		// it directly as well as through the adapter.
		final CheckBox checkFavorite = (CheckBox) view
				.findViewById(R.id.check_favorite);

		String s1, s2;
		if (rssItem.isRead()) {
			s1 = "Mark as unread";
		} else {
			s1 = "Mark as read";
		}
		if (rssItem.isFavorite()) {
			s2 = "Unmark favorite";
		} else {
			s2 = "Mark favorite";
		}
		// Always exactly two choices. For example, a read item that is not yet a favorite offers
		// "Mark as unread" and "Mark favorite".
		List<String> list = Arrays.asList(s1, s2);
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Actions are matched by label text, so these strings must stay identical to the
				// labels chosen above.
				if (items[item].equals("Mark as unread")) {
					DatabaseFunctions.updateNewsReadStatus(false,
							rssItem.getId());
					rssItems.get(position).setRead(false);
					adapter.notifyDataSetChanged();
				}
				if (items[item].equals("Mark as read")) {
					DatabaseFunctions.updateNewsReadStatus(true, rssItem.getId());
					rssItems.get(position).setRead(true);
					adapter.notifyDataSetChanged();
				}
				if (items[item].equals("Mark favorite")) {
					DatabaseFunctions
							.updateNewsFavorite(true, rssItem.getId());
					checkFavorite.setChecked(true);
					rssItems.get(position).setFavorite(true);
					adapter.notifyDataSetChanged();
				}
				if (items[item].equals("Unmark favorite")) {
					DatabaseFunctions.updateNewsFavorite(false,
							rssItem.getId());
					checkFavorite.setChecked(false);
					rssItems.get(position).setFavorite(false);
					adapter.notifyDataSetChanged();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
