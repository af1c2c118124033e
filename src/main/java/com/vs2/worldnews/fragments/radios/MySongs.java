/*
 * Shows the songs saved in the local database as a list under a "My songs" header, and lets a long
 * press remove one. onCreateView inflates the news list layout and finds its views;
 * onActivityCreated then loads the songs, so the views exist before they are filled. After a
 * delete is confirmed by the database, the entry is dropped from mSongs and the adapter is told to
 * refresh, without reading the database again.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.MySongAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Song;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySongs extends SherlockFragment {

	private View mView;
	private MySongAdapter adapter;
	private ListView listView;
	private RelativeLayout layoutHeader;
	private TextView textTitle;
	private TextView textLoading;
	/**
	 * Rows last loaded from the database; the remove action indexes it with the clicked list
	 * position.
	 */
	private ArrayList<Song> mSongs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();
		} catch (Exception e) {
		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// Filling runs here, after onCreateView has set listView and textLoading.
			fillListView();
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView
				.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		textTitle.setText("My songs");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// A long press opens the action dialog for that row position.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception e) {
				}
				return false;
			}
		});

	}

	/**
	 * Hides the loading text, reads the saved songs, and either binds them to the list or shows
	 * "No song found" for a null or empty result. Returns whether songs were bound; an exception,
	 * such as one from the database call, leaves it false.
	 */
	private boolean fillListView() {
		boolean hasSongs = false;
		try {
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			mSongs = DatabaseFunctions.getMySongs();

			if (mSongs != null && mSongs.size() > 0) {
				adapter = new MySongAdapter(getActivity(), mSongs);
				listView.setAdapter(adapter);
				hasSongs = true;
			} else {
				textLoading.setText("No song found");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return hasSongs;
	}

	private void openActionDialog(final int position) {
		// The click handler compares the chosen label text, so this string and the one checked
		// below must match.
		List<String> items = Arrays.asList("Remove song");
		final CharSequence[] items2 = items.toArray(new CharSequence[items
				.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				try {
					if (items2[item].equals("Remove song")) {
						Song song = adapter.getItem(position);
						// The row leaves the list only when the database reports the delete
						// worked, so the screen keeps matching the stored songs.
						if (DatabaseFunctions.deleteMySong(song.getId())) {
							Toast.makeText(getActivity(),
									"Song deleted!", Toast.LENGTH_SHORT)
									.show();
							// Uses the same position the adapter was asked for, so mSongs and the
							// adapter rows must be in the same order.
							mSongs.remove(position);
							adapter.notifyDataSetChanged();
						}

					}
				} catch (Exception e) {
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
