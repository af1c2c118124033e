/*
 * Lists the user's saved favorites and offers actions on them. A tap opens the online page or,
 * when scheduled, an offline copy. A long press removes the favorite or creates, updates or
 * removes an offline download schedule. The add icon saves a custom link. intiGlobals wires the
 * views, onActivityCreated loads rows through fillListView, and adding a link reloads them the
 * same way. The static adapter lets the nested TimePickerFragment refresh the list after it writes
 * a schedule through DatabaseFunctions and sets an alarm through NewsAlaram.
 */
package com.vs2.worldnews.fragments.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.FavoriteAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.offlineNews.NewsAlaram;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FavoriteNews extends SherlockFragment {
	private View mView;
	private ListView listView;
	/**
	 * Static so the static nested TimePickerFragment can call notifyDataSetChanged on it; it holds
	 * the adapter fillListView built last.
	 */
	private static FavoriteAdapter adapter;
	private TextView textTitle;
	private TextView textLoading;
	private ArrayList<Favorite> mFavorites;
	private ImageView imageAddLink;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.news_list, null);

		intiGlobals();

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		try {
			// Runs here rather than in onCreateView because FavoriteAdapter is built with
			// getActivity() as its context.
			fillListView();
		} catch (Exception ex) {
		}

		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		
		// The shared news_list layout is reused: its title is set here and its location icon is
		// repurposed as the add-link button.
		textTitle.setText("Favorites");
		
		imageAddLink = (ImageView) mView.findViewById(R.id.image_set_location);
		imageAddLink.setBackgroundResource(R.drawable.ic_action_add_channel);
		imageAddLink.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					openSimpleActionDialog(position);					
				}catch(Exception ex){}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press opens the management dialog; a short press goes to
				// openSimpleActionDialog instead.
				openActionDialog(position);
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
		
		imageAddLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addUrlDialog();				
			}
		});
	}

	/**
	 * Returns true only when at least one favorite was loaded. Otherwise it shows the empty-list
	 * message and leaves any earlier adapter on the list.
	 */
	private boolean fillListView() {
		boolean isLoaded = false;

		try {

			// The message is reset first so stale text does not linger once favorites exist.
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);			

			// get Favorite list
			mFavorites = DatabaseFunctions.getFavourite();

			if (mFavorites != null && mFavorites.size() > 0) {
				adapter = new FavoriteAdapter(getActivity(), mFavorites, false);

				listView.setAdapter(adapter);

				isLoaded = true;
			} else {
				// show msg
				textLoading.setText("You haven't added any newspaper or magazines to your Favorites yet!\n\nLong press on a newspaper or magazine to see the option.");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {

		}

		return isLoaded;

	}

	private void openSimpleActionDialog(int position) {

		final Favorite favorite = (Favorite) adapter.getItem(position);

		// A non-empty schedule time for the URL marks the favorite as scheduled for offline
		// download; only then is a choice offered, otherwise the page opens online at once.
		String timeStamp = DatabaseFunctions.getNewsScheduleTime(favorite.getWebUrl(), 12);

		if (timeStamp != null && timeStamp.length() > 0) {
			List<String> list;
			
			// Magazines are offered only the online view, even when a schedule exists.
			if(favorite.getLinkType().equals(Favorite.MAGAZINE))
			{
				list	= Arrays.asList("View online");
			}else
			{
				list = Arrays.asList("View online",
						"Show offline");
			}

			final CharSequence[] items = list.toArray(new CharSequence[list
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Actions");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Choices are matched by their label text, so these strings must equal the
					// ones placed in the list above.
					if (items[item].equals("View online")) {
						Intent intent	= new Intent(getActivity(), WebViewtActivity.class);
						intent.putExtra("web_url", favorite.getWebUrl());
						startActivity(intent);
					}
					
					if (items[item].equals("Show offline")) {
						//get file path
						String filePath	= DatabaseFunctions.getScheduleNewsFilename(favorite.getServerId(), favorite.getWebUrl());
						
						// An empty file path means no stored copy, and the user gets a toast
						// instead of a viewer.
						if(filePath.length() > 0)
						{
							Intent intent	= new Intent(getActivity(), WebViewtActivity.class);
							// Unlike the online branch, this intent adds the server id and
							// load_type "local" alongside the URL.
							intent.putExtra("id", favorite.getServerId());
							intent.putExtra("load_type", "local");
							intent.putExtra("web_url", favorite.getWebUrl());
							startActivity(intent);
						}else
						{
							Toast.makeText(getActivity(), "File not downloaded yet or has been deleted!", Toast.LENGTH_SHORT).show();
						}
					}					
				}
			}).create().show();
		} else {
			// open online browser
			Intent intent = new Intent(getActivity(), WebViewtActivity.class);
			intent.putExtra("web_url", favorite.getWebUrl());
			startActivity(intent);
		}
	}

	private void openActionDialog(final int position) {

		try {
			final Favorite favorite = (Favorite) adapter.getItem(position);

			List<String> list;

			//If webview or magazine then dont give schedule option
			if (favorite.getLinkType().equals(Favorite.WEBVIEW_FAVORITE)
					|| favorite.getLinkType().equals(Favorite.MAGAZINE)) {
				list = Arrays.asList("Remove from Favorites");
			} else {
				//check exists already
				
				String timeStamp = DatabaseFunctions.getNewsScheduleTime(favorite.getWebUrl(), 12);
				
				if(timeStamp != null && timeStamp.length() > 0)
				{				
						list = Arrays.asList(
							"Remove from Favorites",
							"Update Schedule",
							"Remove Schedule"
							);					
				}else
				{
					list = Arrays.asList(
							"Remove from Favorites",
							"Schedule Offline Download"
							);	
				}							
			}

			final CharSequence[] items = list.toArray(new CharSequence[list
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Actions");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					//#1 remove from favorite
					if (items[item].equals("Remove from Favorites")) {
						//Also delete schedule
						final Favorite favorite = (Favorite) adapter.getItem(position);
						// Only favorites with a negative server id also have their schedule row
						// and alarm removed before the favorite is deleted.
						if(favorite.getServerId() < 0)
						{
							DatabaseFunctions.deleteNewsSchedule(favorite.getServerId());
							NewsAlaram.cancelAlaramForNews(getActivity(), favorite.getServerId());
						}
						
						
						// delete from favorite
						boolean isDel = DatabaseFunctions
								.deleteFavourite(favorite.getId());
						if (isDel) {
							Toast.makeText(getActivity(), "Deleted from Favorites!",
									Toast.LENGTH_SHORT).show();
							// mFavorites backs the adapter, so removing at the same position and
							// notifying updates the rows; this happens only after the database
							// delete succeeds.
							mFavorites.remove(position);
							adapter.notifyDataSetChanged();

						}

					}

					//#2 Update Schedule
					if (items[item].equals("Update Schedule")) {

						// Passing true makes onTimeSet update the existing schedule and alarm
						// rather than add new ones.
						DialogFragment dialogFragment = TimePickerFragment
								.newInstance(favorite.getServerId(),
										favorite.getTitle(), favorite.getWebUrl(), true);
						dialogFragment.show(getFragmentManager(), "Update Offline Schedule"); 
					}
					
					
					//#3 Remove the schedule of a news which has already been scheduled
					if (items[item].equals("Remove Schedule")) {
						// Both the schedule row and its pending alarm are dropped; the notify lets
						// rows redraw.
						DatabaseFunctions.deleteNewsSchedule(favorite.getServerId());
						NewsAlaram.cancelAlaramForNews(getActivity(), favorite.getServerId());
						adapter.notifyDataSetChanged();
					}
					
					//#4 Schedule a news which has not been scheduled yet
					if (items[item].equals("Schedule Offline Download")) {

						// Passing false makes onTimeSet insert a new schedule and set a fresh
						// alarm.
						DialogFragment dialogFragment = TimePickerFragment
								.newInstance(favorite.getServerId(),
										favorite.getTitle(), favorite.getWebUrl(), false);
						dialogFragment.show(getFragmentManager(), "Create Offline Schedule"); 


					}

					

				}
			}).create().show();
		} catch (Exception ex) {
		}

	}
	
	private void addUrlDialog()
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.dialog_add_user_link);
		dialog.setTitle("Add link");
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;

		final EditText textTitle	= (EditText) dialog.findViewById(R.id.text_title);
		final EditText textLink	= (EditText) dialog.findViewById(R.id.text_link);
		Button btnAddLink		= (Button) dialog.findViewById(R.id.btn_add_link);
		
		btnAddLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title	= textTitle.getText().toString();
				String link		= textLink.getText().toString();
				
				try{
					// The checks run in order (title, link, URL format); the first failure shows a
					// toast and leaves the dialog open for correction.
					if(title.length() == 0)
					{
						Toast.makeText(getActivity(), "Please add title", Toast.LENGTH_SHORT).show();
					}else if(link.length() == 0)					
					{
						Toast.makeText(getActivity(), "Please add link", Toast.LENGTH_SHORT).show();
					}else if(!Utility.isUrlValid(link))
					{
						Toast.makeText(getActivity(), "url is not valid", Toast.LENGTH_SHORT).show();
					}else
					{
						//check if already exists
						if(!DatabaseFunctions.favoriteExists(link, Favorite.CUSTOM_FAVORITE))
						{
							DatabaseFunctions.addFavourite(DatabaseFunctions.getFavoriteMinId(), title, link, Favorite.CUSTOM_FAVORITE);
							
							Toast.makeText(getActivity(), "url added successfully!", Toast.LENGTH_SHORT).show();
						}else
						{
							Toast.makeText(getActivity(), "url already exists!", Toast.LENGTH_SHORT).show();
						}
						
						//load favorite		
						fillListView();
						dialog.dismiss();
					}
				}catch(Exception ex){}
			}
		});
		
		dialog.show();
	}

	/**
	 * Time picker that adds or updates the offline download schedule for one favorite and its
	 * alarm, choosing by the isUpdate argument.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		public static final String KEY_NEWS_ID = "news_id";
		public static final String KEY_NEWS_TITLE = "news_title";
		public static final String KEY_NEWS_URL = "news_url";
		public static final String KEY_IS_UPDATE = "isUpdate";
		int newsId;
		String title;
		String webUrl;
		boolean isUpdate;

		/**
		 * Values travel in the arguments Bundle, which the framework restores when it recreates
		 * the fragment through its no-argument constructor.
		 */
		public static TimePickerFragment newInstance(int newsId, String title,
				String webUrl, boolean isUpdate) {
			TimePickerFragment f = new TimePickerFragment();

			Bundle args = new Bundle();
			args.putInt(KEY_NEWS_ID, newsId);
			args.putString(KEY_NEWS_TITLE, title);
			args.putString(KEY_NEWS_URL, webUrl);
			args.putBoolean(KEY_IS_UPDATE, isUpdate);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The fields are read back here, and onTimeSet runs only from the dialog created here,
			// so they are set before it uses them.
			newsId = getArguments().getInt(KEY_NEWS_ID);
			title = getArguments().getString(KEY_NEWS_TITLE);
			webUrl = getArguments().getString(KEY_NEWS_URL);
			isUpdate = getArguments().getBoolean(KEY_IS_UPDATE);

			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					true);
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (!isUpdate) {
				// add to database
				DatabaseFunctions.addNewsSchedule(newsId, title, webUrl,
						hourOfDay, minute);

				// set alaram
				NewsAlaram.setAlaramForNews(getActivity(), newsId, title,
						webUrl, hourOfDay, minute);
			} else {
				// Update database
				DatabaseFunctions.updateNewsSchedule(newsId, hourOfDay, minute);

				// cancel old alaram and set a new one

				NewsAlaram.updateAlaramForNews(getActivity(), newsId, title,
						webUrl, hourOfDay, minute);
			}

			// Refreshes the FavoriteNews list through the static adapter so the schedule change
			// shows without reloading.
			adapter.notifyDataSetChanged();
		}		
	}
}
