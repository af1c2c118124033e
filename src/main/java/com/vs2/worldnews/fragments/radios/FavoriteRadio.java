/*
 * Lists the saved favorite stations from the database, plays one on tap through the shared player
 * fragment, and removes one on long-press. A header button opens a dialog where the user types a
 * title and a link to add a custom channel, which is checked, stored as a favorite and shown by
 * reloading the list. onCreateView wires the views and listeners, and onActivityCreated loads the
 * list, so the adapter stays null until then and whenever no favorites are found. Exceptions in
 * the handlers are caught and dropped without a message.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.FavoriteAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteRadio extends SherlockFragment {
	private View mView;
	private RelativeLayout layoutHeader;
	private TextView textTitle;
	private ListView listView;
	private TextView textLoading;
	private FavoriteAdapter adapter;
	private ImageView imageAddLink;
	private ArrayList<Favorite> mFavorites;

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
			fillListView();
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView
				.findViewById(R.id.layout_news_title);
		// The shared news_list layout is restyled here for favorites, and its location image
		// becomes the add-channel button.
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);

		textTitle.setText("Favorites");
		imageAddLink = (ImageView) mView.findViewById(R.id.image_set_location);
		imageAddLink.setBackgroundResource(R.drawable.ic_action_add_channel);
		imageAddLink.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The favorite is copied into a Radio with the same id, title and URL because
					// the player takes a Radio.
					Favorite fav = (Favorite) adapter.getItem(position);
					Radio radio = new Radio();
					radio.setId(fav.getId());
					radio.setRadioTitle(fav.getTitle());
					radio.setRadioUrl(fav.getWebUrl());
					TabHostActivity.playerFragment.playRadio(radio);
				} catch (Exception e) {
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception e) {
				}
				// Returns true even when the dialog fails, so the long-press is consumed and no
				// item click follows it.
				return true;
			}
		});

		imageAddLink.setOnClickListener(new View.OnClickListener() {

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
	 * Reloads favorites from the database and rebuilds the adapter, returning true only when at
	 * least one exists. On a null or empty result it shows the "No favorites found" text and
	 * leaves the adapter and list untouched.
	 */
	private boolean fillListView() {
		boolean isTrue = false;
		try {
			// The message is hidden first so that a successful reload clears text left over from
			// an earlier empty result.
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			mFavorites = DatabaseFunctions.getFavRadios();
			if (mFavorites != null && mFavorites.size() > 0) {
				adapter = new FavoriteAdapter(getActivity(), mFavorites, true);
				listView.setAdapter(adapter);
				isTrue = true;
			} else {
				textLoading.setText("No favorites found");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return isTrue;
	}

	private void openActionDialog(final int position) {
		final List<String> list = Arrays
				.asList("Remove from Favorites");
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				try {
					// The chosen row is matched by its label, so this text must equal the label in
					// the list above.
					if (items[item].equals("Remove from Favorites")) {
						Favorite favorite = (Favorite) adapter
								.getItem(position);
						Radio radio = new Radio();
						radio.setId(favorite.getId());
						radio.setRadioTitle(favorite.getTitle());
						radio.setRadioUrl(favorite.getWebUrl());
						// Only after the database delete reports success is the row removed from
						// mFavorites at the same position and the adapter told to redraw.
						if (DatabaseFunctions.deleteFavouriteRadio(radio
								.getId())) {
							Toast.makeText(getActivity(),
									"Deleted from Favorites!",
									Toast.LENGTH_SHORT).show();
							mFavorites.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}
		}).create().show();
	}

	/**
	 * Builds a translucent dialog with title and link fields. The add button checks, in order, for
	 * an empty title, an empty link, a URL rejected by Utility.isUrlValid, and a channel already
	 * stored with that link. Each failed check shows its own toast and keeps the dialog open; for
	 * example, a title with an empty link stops at "Please add channel link" before the URL and
	 * duplicate checks run.
	 */
	private void addUrlDialog() {
		final Dialog urlDialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		urlDialog.setContentView(R.layout.dialog_add_user_link);
		urlDialog.setTitle("Add radio channel link");

		WindowManager.LayoutParams wmlp = urlDialog.getWindow()
				.getAttributes();
		// The animation style is set on the window attributes before show, so it is in place when
		// the dialog opens.
		wmlp.windowAnimations = R.style.Theme_Dialog_Translucent;

		final EditText textTitle = (EditText) urlDialog
				.findViewById(R.id.text_title);
		final EditText textLink = (EditText) urlDialog
				.findViewById(R.id.text_link);
		textLink.setHint("Add channel link");

		Button btnAddLink = (Button) urlDialog.findViewById(R.id.btn_add_link);

		btnAddLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = textTitle.getText().toString();
				String link = textLink.getText().toString();
				try {
					if (title.length() == 0) {
						Toast.makeText(getActivity(), "Please add title",
								Toast.LENGTH_SHORT).show();
					} else if (link.length() == 0) {
						Toast.makeText(getActivity(),
								"Please add channel link", Toast.LENGTH_SHORT)
								.show();
					} else if (!Utility.isUrlValid(link)) {
						Toast.makeText(getActivity(),
								"Channel url is not valid", Toast.LENGTH_SHORT)
								.show();
					} else if (DatabaseFunctions.myChannelExists(link)) {
						Toast.makeText(getActivity(),
								"Channel already added!", Toast.LENGTH_SHORT)
								.show();
					} else {
						Radio radio = new Radio();
						// User-added channels are stored with the fixed id -5 rather than a
						// station id. Duplicates are kept out by the link check above, not by id.
						radio.setId(-5);
						radio.setRadioTitle(title);
						radio.setRadioUrl(link);
						DatabaseFunctions.addFavouriteRadio(radio);
						Toast.makeText(getActivity(),
								"Channel added successfully!",
								Toast.LENGTH_SHORT).show();
						// The list is reloaded from the database so the new channel appears, and
						// the dialog closes only on this success path.
						fillListView();
						urlDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});
		urlDialog.show();
	}

}
