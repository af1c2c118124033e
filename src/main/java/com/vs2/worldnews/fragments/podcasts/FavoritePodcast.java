/*
 * Shows the episodes marked as favorites and handles every action on them through option dialogs.
 * intiGlobals wires the views and click handlers, then calls fillListView, which loads favorites
 * from DatabaseFunctions into a new EpisodesAdapter. A tap opens openActionDialog, whose options
 * depend on whether a filename is stored for the episode: play, delete or show info when there is
 * one, stream, download or show info when there is none. A long press offers removal from
 * favorites, after which the list is rebuilt. Both dialogs look rows up through the adapter field
 * that fillListView sets.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.vs2.worldnews.DownloadFile;
import com.vs2.worldnews.adapters.EpisodesAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Episode;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritePodcast extends SherlockFragment {
	private View mView;
	private TextView textTitle, textLoading;
	private ListView listView;
	private ImageView imageAddLink;
	private EpisodesAdapter adapter;
	private ArrayList<Episode> episodes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.podcast_list, null);
		intiGlobals();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Every lookup goes through mView, so this must run after the layout is inflated. The list is
	 * filled last, once the handlers are attached.
	 */
	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);

		imageAddLink = (ImageView) mView.findViewById(R.id.image_add_link);
		imageAddLink.setVisibility(View.GONE);
		textTitle.setText("Favorites");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				openActionDialog(position);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				openLongClickActionDialog(position);
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
		fillListView();
	}

	/**
	 * Hiding the loading text first means it only stays visible in the empty case. A non-empty
	 * result gets a fresh adapter and returns true. A null or empty result clears the adapter,
	 * shows a message and returns false. An exception returns false and leaves the list as it was.
	 */
	private boolean fillListView() {
		boolean result = false;
		try {
			textLoading.setVisibility(View.GONE);
			episodes = DatabaseFunctions.getFavoriteEpisodes();
			if (episodes != null && episodes.size() > 0) {
				adapter = new EpisodesAdapter(getActivity(), episodes, true,
						false, false);
				listView.setAdapter(adapter);
				result = true;
			} else {
				textLoading.setVisibility(View.VISIBLE);
				textLoading.setText("No favorite episode found!");
				listView.setAdapter(null);
				result = false;
			}
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * There is only one option, so the clicked index is never checked. The episode is read from
	 * the adapter at click time. A successful database update rebuilds the list, which drops the
	 * row. A failed update shows nothing, and exceptions while building the dialog are swallowed.
	 */
	private void openLongClickActionDialog(final int position) {
		try {
			List<String> yourArrayList = Arrays
					.asList("Remove from Favorites");
			final CharSequence[] items = yourArrayList
					.toArray(new CharSequence[yourArrayList.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Actions");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					final Episode episode = (Episode) adapter.getItem(position);
					if (DatabaseFunctions.updateFavoriteEpisode(false, episode.getId())) {
						fillListView();
						Toast.makeText(getActivity(), "Removed from Favorites!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {

		}

	}

	/**
	 * The episode and its filename are fetched once, when the dialog opens. An empty filename
	 * means there is no local copy, so streaming and download are offered instead of play and
	 * delete.
	 */
	private void openActionDialog(final int position) {
		final Episode episode = (Episode) adapter.getItem(position);
		final String filename = DatabaseFunctions.getEpisodeFilename(episode.getId());
		List<String> yourArrayList = null;
		if (filename.length() > 0)
			yourArrayList = Arrays.asList("Play", "Delete", "Show information");
		else
			yourArrayList = Arrays.asList("Stream online", "Download episode",
					"Show information");
		final CharSequence[] items = yourArrayList
				.toArray(new CharSequence[yourArrayList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(DialogInterface dialog, int item) {
				// Options are matched by their label text, so a label changed in the lists above
				// must also be changed in these comparisons.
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

				if (items[item].equals("Delete")) {
					File path = new File(
							Environment.getExternalStorageDirectory()
									+ "/WorldNewsApp/Media/" + filename);
					// The database record is removed first. The file is deleted only if that
					// succeeds, and a missing file is not treated as an error.
					if (DatabaseFunctions.deleteOfflineEpisode(episode.getId())) {
						if (path.exists())
							path.delete();
						Toast.makeText(getActivity(), "File deleted!",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getActivity(), "problem in deleting!",
								Toast.LENGTH_SHORT).show();

				}

				// The raw episode link goes straight to an external player, typed by the same
				// extension rule as local playback.
				if (items[item].equals("Stream online")) {
					if (episode.getLink().length() > 0) {
						if (episode.getLink().endsWith(".mp3")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(episode.getLink()),
									"audio/*");
							try {
								startActivity(intent);
							} catch (android.content.ActivityNotFoundException anfe) {
								Toast.makeText(getActivity(), "Unable to play",
										Toast.LENGTH_SHORT).show();
							}
						} else if (episode.getLink().endsWith(".mp4")
								|| episode.getLink().endsWith(".3gp")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(episode.getLink()),
									"video/*");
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
					} else
						Toast.makeText(getActivity(), "No url found!",
								Toast.LENGTH_SHORT).show();
				}

				if (items[item].equals("Download episode")) {
					int status = DatabaseFunctions.getEpisodeDownloadStatus(episode.getId());
					// A status of 2 or 1 is answered with a message. Any other value starts a
					// download.
					if (status == 2)
						Toast.makeText(getActivity(),
								"File already downloading!", Toast.LENGTH_SHORT)
								.show();
					else if (status == 1)
						Toast.makeText(getActivity(),
								"File already downloaded!", Toast.LENGTH_SHORT)
								.show();
					else {
						String durl = Utility.getRedirectedUrl(episode.getLink());
						String filename = durl.substring(durl.lastIndexOf('/') + 1,
								durl.length());
						if (android.os.Build.VERSION.SDK_INT > 8) // Check if device
																	// is above
																	// froyo
						{ // Forward to DownloadManager
							// The filename is recorded for the episode before the download is
							// queued. When Utility.isOnline is false, nothing is recorded or
							// queued and no message appears.
							if (Utility.isOnline(getActivity())) {
								DatabaseFunctions.addOfflineEpisode(episode.getId(),filename);
								Uri Download_Uri = Uri.parse(durl);
								DownloadManager.Request request = new DownloadManager.Request(
										Download_Uri);
								DownloadManager dm = (DownloadManager) getActivity()
										.getSystemService(Context.DOWNLOAD_SERVICE);
								// The notification title joins id and title, e.g. id 42 and title
								// News give 42:News.
								request.setTitle(episode.getId()+":"+episode.getTitle());
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
								Utility.createDirectories("/WorldNewsApp/Media");
								request.setDestinationInExternalPublicDir("/WorldNewsApp/Media", filename);
								dm.enqueue(request);

							}

						} else {
							// This path passes the original link to DownloadFile, not the
							// redirected one.
							if (Utility.isOnline(getActivity())) {
								DatabaseFunctions.addOfflineEpisode(episode.getId(),filename);
								DownloadFile downloadFile = new DownloadFile(
										getActivity());
								downloadFile.startDownload(episode.getId(),
										episode.getLink());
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
	 * The description is rendered as UTF-8 HTML in a WebView. The translucent style serves as both
	 * the dialog theme and its window animation.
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
