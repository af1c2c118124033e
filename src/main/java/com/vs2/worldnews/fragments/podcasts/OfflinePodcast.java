/*
 * Lists the episodes saved for offline use and offers playback, information and removal through
 * dialogs. intiGlobals wires the views and handlers and calls fillListView, which loads offline
 * episodes from DatabaseFunctions into a new EpisodesAdapter. A tap opens openActionDialog to play
 * the local file or show its description. A long press opens openDeleteActionDialog, which removes
 * the database record and the file, then reloads the list. Exceptions from setup and from both
 * click handlers are caught and dropped, so failures there show no message.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.EpisodesAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Episode;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflinePodcast extends SherlockFragment {
	private View mView;
	private TextView textTitle, textLoading;
	private ListView listView;
	private ImageView imageAddLink;
	private EpisodesAdapter adapter;
	ArrayList<Episode> episodes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation throws, mView keeps its previous value, which is null on a first call, and
		// that value is returned.
		try {
			mView = inflater.inflate(R.layout.podcast_list, null);
			intiGlobals();
		} catch (Exception ex) {
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Every lookup goes through mView, so this runs only after a successful inflation.
	 */
	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);

		imageAddLink = (ImageView) mView.findViewById(R.id.image_add_link);
		imageAddLink.setVisibility(View.GONE);

		textTitle.setText("Saved episodes");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception exxx) {
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				try {
					openDeleteActionDialog(position);
				} catch (Exception exxx) {
				}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});

		fillListView();
	}

	/**
	 * A non-empty result gets a new adapter and returns true. A null or empty result clears the
	 * adapter, shows a message and returns false. An exception returns false and leaves the list
	 * as it was.
	 */
	private boolean fillListView() {
		boolean result = false;
		try {
			episodes = DatabaseFunctions.getOfflineEpisodes();

			textLoading.setVisibility(View.GONE);
			if (episodes != null && episodes.size() > 0) {
				adapter = new EpisodesAdapter(getActivity(), episodes, false,
						false, true);
				listView.setAdapter(adapter);
				result = true;
			} else {
				textLoading.setVisibility(View.VISIBLE);
				textLoading.setText("No offline records!");
				listView.setAdapter(null);
				result = false;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * The episode is taken from the adapter when the option is clicked. The file is deleted only
	 * after its database record is removed. The list is reloaded in both outcomes, so it always
	 * mirrors the database.
	 */
	private void openDeleteActionDialog(final int position) {
		List<String> yourArrayList = Arrays.asList("Remove Episode");
		final CharSequence[] items = yourArrayList
				.toArray(new CharSequence[yourArrayList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				final Episode episode = (Episode) adapter.getItem(position);
				if (items[item].equals("Remove Episode")) {
					final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());
					File path = new File(Environment
							.getExternalStorageDirectory()
							+ "/WorldNewsApp/Media/" + filename);
					if (DatabaseFunctions.deleteOfflineEpisode(episode.getId())) {
						if (path.exists())
							path.delete();
						Toast.makeText(getActivity(), "Removed",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getActivity(), "Unable to remove",
								Toast.LENGTH_SHORT).show();
					fillListView();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("NewApi")
	private void openActionDialog(final int position) {
		// The filename is looked up once, when the dialog opens, and options are later matched by
		// their label text.
		final Episode episode = (Episode) adapter.getItem(position);
		final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());

		List<String> yourArrayList = Arrays.asList("Play", "Show information");
		final CharSequence[] items = yourArrayList
				.toArray(new CharSequence[yourArrayList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Show information"))
					openDescriptionDialog(episode.getTitle(),
							episode.getDescription());

				if (items[item].equals("Play")) {
					File path = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/WorldNewsApp/Media" + "/" + filename);

					if (path.getAbsolutePath().endsWith(".mp3")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(path), "audio/*");
						try {
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException anfe) {
							Toast.makeText(getActivity(), "Unable to play",
									Toast.LENGTH_SHORT).show();
						}
					} else if (path.getAbsolutePath().endsWith(".mp4")
							|| path.getAbsolutePath().endsWith(".3gp")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(path), "video/*");
						try {
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException anfe) {
							Toast.makeText(getActivity(), "Unable to play",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getActivity(), "Url not valid!",
								Toast.LENGTH_SHORT).show();

					}

				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The title goes into a TextView and the description is rendered as UTF-8 HTML in a WebView
	 * inside a translucent dialog.
	 */
	private void openDescriptionDialog(String title, String description) {
		Dialog dialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.dialog_episode_description);
		dialog.setTitle("Episode info");
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
		TextView textTitle = (TextView) dialog
				.findViewById(R.id.text_title);
		WebView webDescription = (WebView) dialog
				.findViewById(R.id.webview_description);
		textTitle.setText(title);
		webDescription.loadDataWithBaseURL("", description, "text/html",
				"utf-8", "");
		dialog.show();
	}
}
