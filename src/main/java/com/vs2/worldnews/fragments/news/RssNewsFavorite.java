/*
 * A screen listing every RSS item the user has marked favorite, read once from the database when
 * the view is created. Tapping an item opens its link in WebViewtActivity under the "web_url"
 * extra. When no favorites exist, the loading text becomes an explanatory message in place of the
 * list.
 */
package com.vs2.worldnews.fragments.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.RssFavoriteAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.rss.RssItem;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class RssNewsFavorite extends SherlockFragment {
	private TextView textTitle;
	private TextView textLoading;
	private ListView listView;
	private View mView;
	private RssFavoriteAdapter adapter;
	ArrayList<RssItem> rssItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();

			// The list fills right after setup, while the view is still being created; this is the
			// fragment's only load.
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
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textTitle.setText("Favorite Feeds");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					RssItem item = (RssItem) adapter.getItem(position);

					Intent intent = new Intent(getActivity(),
							WebViewtActivity.class);
					intent.putExtra("web_url", item.getLink());
					startActivity(intent);

				} catch (Exception e) {
					// Any failure opening the item is shown to the user as the exception text.
					Toast.makeText(getActivity(), e.toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private boolean fillListView() {
		try {
			// The loading text is hidden first and shown again only for the no-favorites message.
			textLoading.setVisibility(View.GONE);
			rssItems = DatabaseFunctions.getRssNewsFavoriteItems();
			// Null and empty results are handled alike: no adapter is set and the message is
			// shown. An exception returns false without showing it.
			if (rssItems != null && rssItems.size() > 0) {
				adapter = new RssFavoriteAdapter(getActivity(), rssItems);
				listView.setAdapter(adapter);
				return true;
			} else {
				textLoading
						.setText("I haven't found any RSS News favorite! I guess you must favorite one first.");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
