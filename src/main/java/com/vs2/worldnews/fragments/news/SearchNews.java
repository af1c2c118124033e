/*
 * Searches newspapers or magazines and lists the results, with actions to add favourites and
 * manage offline-download schedules. onCreateView wires the clear button, the type spinner, the
 * search box and the list. Pressing Go with at least three characters while online runs
 * NewsSearchApi, which fetches results off the main thread and hands them to fillListView. The
 * spinner value in searchType decides what is searched, which long-press actions appear and which
 * favourite type is stored. The nested TimePickerFragment stores the chosen schedule time and
 * alarm and refreshes the static adapter when one exists.
 */
package com.vs2.worldnews.fragments.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.NewsAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.News;
import com.vs2.worldnews.offlineNews.NewsAlaram;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchNews extends SherlockFragment {
	private TextView textLoading;
	/**
	 * Static so the static nested TimePickerFragment can refresh the result rows; replaced on each
	 * successful search.
	 */
	private static NewsAdapter adapter;
	private Button btnClear;
	private EditText textSearch;
	private ListView listView;
	/**
	 * Holds the latest non-empty search results; the clear button empties it in place so the bound
	 * adapter shows no rows.
	 */
	private ArrayList<News> mSearchList;
	private Spinner spinnerSearchType;
	/**
	 * Set only by the spinner listener to "Newspaper" or "Magazine", and read by the search task
	 * and the action dialog.
	 */
	private String searchType;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Inflated against the container for its layout params but not attached, since the
			// fragment manager adds the returned view.
			mView = inflater.inflate(R.layout.news_search_list, container,
					false);
			initGlobals();
		} catch (Exception e) {
		}
		return mView;

	}

	private void initGlobals() {
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		btnClear = (Button) mView.findViewById(R.id.btn_clear_results);

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing hides the hint, empties the box and the shared list, then notifies the
				// adapter so the rows disappear.
				try {
					textLoading.setVisibility(View.GONE);
					textSearch.setText("");
					if (mSearchList != null)
						mSearchList.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

			}
		});
		// Each setup method looks up only its own views in mView, so all of them must run after
		// inflation.
		setupSpinner();
		setupSearch();
		setupList();
	}

	private void setupList() {
		listView = (ListView) mView.findViewById(R.id.search_list);
		// when user press on listview item...
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Opens the result online by passing only web_url, with no local load type.
					News news = (News) adapter.getItem(position);
					Intent intent = new Intent(getActivity(),
							WebViewtActivity.class);
					intent.putExtra("web_url", news.getWebUrl());
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		// when user long press on listview item...
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception ex) {
				}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});

	}

	private void openActionDialog(final int position) {
		final News news = (News) adapter.getItem(position);
		List<String> listActions = null;
		// Only newspapers can be scheduled; a non-empty schedule time for the URL decides between
		// update and remove, or scheduling a new download.
		if(searchType.equals("Newspaper")){
			//check if already there in schedule table
			String scheduled_time  = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(),12);
			
			if(scheduled_time!=null && scheduled_time.length() > 0){
				listActions = Arrays.asList("Add to Favorites","Update Schedule","Remove Schedule");
			}else{
				listActions = Arrays.asList("Add to Favorites","Schedule Offline Download");
			}
		}else
			listActions = Arrays.asList("Add to Favorites");
		
		final CharSequence[] items = listActions.toArray(new CharSequence[listActions.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Add to Favorites")) {
					// The favourite type follows the spinner; the URL and type pair is checked
					// first, so a duplicate is refused with a toast, and success is reported only
					// when the insert returns true.
					String type = Favorite.MAGAZINE;
					if(searchType.equals("Newspaper")){
						type = Favorite.NEWS;
					}
					
					if(!DatabaseFunctions.favoriteExists(news.getWebUrl(), type)){
						boolean isAdded = DatabaseFunctions.addFavourite(news.getId(),news.getNewsTitle(), news.getWebUrl(), type);
						if(isAdded){
							Toast.makeText(getActivity(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(),"Can't add it. It is already in your Favorites!", Toast.LENGTH_SHORT).show();
					}
				}
				if(items[item].equals("Update Schedule")){
	    			DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(),news.getNewsTitle(),news.getWebUrl(),true);
	    		    newFragment.show(getFragmentManager(), "Update Offline Schedule");
	    		}
	    		// Removes the schedule row and alarm, but the result stays listed since search
	    		// results are not schedules.
	    		if(items[item].equals("Remove Schedule")){
	    			DatabaseFunctions.deleteNewsSchedule(news.getId());
	    			NewsAlaram.cancelAlaramForNews(getActivity(), news.getId());
	    			adapter.notifyDataSetChanged();
	    		}
	    		if(items[item].equals("Schedule Offline Download")){
	    			DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(),news.getNewsTitle(),news.getWebUrl(),false);
	    		    newFragment.show(getFragmentManager(), "Create Offline Schedule");
	    		}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void setupSearch() {
		textSearch = (EditText) mView.findViewById(R.id.text_search);
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				 // The keyboard is hidden on every editor action, before actionId is checked.
				 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				
				try {
					// Only the Go action searches; "ab" shows the three-character toast while
					// "abc" starts the task, and offline use shows the no-connection message
					// instead.
					if (actionId == EditorInfo.IME_ACTION_GO) {

						if (Utility.isOnline(getActivity())) {
							if (v.getText().length() > 2) {//Fetch records from server
								new NewsSearchApi().execute(v.getText().toString());
							} else {
								Toast.makeText(getActivity(),"type atleast 3 char", Toast.LENGTH_SHORT).show();
							}
						} else {
							Utility.noConnectionMessage(getActivity());
						}
					}
				} catch (Exception e) {
				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// still runs.
				return false;
			}

		});
	}

	// Task to search news in the background
	public class NewsSearchApi extends
			AsyncTask<String, Integer, ArrayList<News>> {
		ArrayList<News> newsList;
		/**
		 * Runs on the UI thread before the search: shows "Loading..." and hides the list until
		 * results arrive.
		 */
		protected void onPreExecute() {
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			listView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<News> doInBackground(String... params) {
			try {
				// Runs off the UI thread and reads searchType at that moment; any exception
				// becomes a null result.
				newsList = News.getNewsSearch(params[0],searchType);

			} catch (Exception e) {
				newsList = null;
				Log.e("SearchList", "Error : " + e.toString());
			}

			return newsList;
		}

		protected void onPostExecute(ArrayList<News> params) {
			try {
				// Only a non-empty result replaces mSearchList; a null or empty one leaves the
				// list hidden and shows "No result found!".
				if (params != null && params.size() > 0) {
					Log.e("SearchList", params.size() + "");
					mSearchList = params;
					// filling list
					fillListView();
				} else {
					textLoading.setText("No result found!");
				}
			} catch (Exception ex) {
				Log.e("SearchList", "Error Post : " + ex.toString());
			}
			super.onPostExecute(params);
		}
	}

	private void setupSpinner() {
		spinnerSearchType = (Spinner) mView.findViewById(R.id.spinner_search_filter);
		// These strings are also the searchType values compared in openActionDialog and onClick,
		// so "Newspaper" must match exactly.
		String[] arrays = { "Newspaper", "Magazine" };

		// This local adapter shadows the static NewsAdapter field; the selection listener reads
		// from it.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, arrays);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerSearchType.setAdapter(adapter);
		spinnerSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				searchType = adapter.getItem(position).toString();			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Shows the list and hides the hint before binding a new NewsAdapter over mSearchList; returns
	 * true only when there were results to bind.
	 */
	private boolean fillListView() {
		boolean isFilled = false;
		listView.setVisibility(View.VISIBLE);
		textLoading.setVisibility(View.GONE);
		try {
			if (mSearchList != null && mSearchList.size() > 0) {
				adapter = new NewsAdapter(getActivity(), mSearchList);
				listView.setAdapter(adapter);
				isFilled = true;
			}
		} catch (Exception e) {
		}
		return isFilled;
	}
	
	/**
	 * Time picker dialog for creating or updating a schedule from a search result; arguments go
	 * through a Bundle so they survive recreation and are copied into the fields in
	 * onCreateDialog.
	 */
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
		
		public static final String
		KEY_NEWS_ID = "news_id",
		KEY_NEWS_TITLE = "news_title",
		KEY_NEWS_URL = "news_url",
		KEY_IS_UPDATE = "isUpdate";
		
		int newsId;
		String title,webUrl;
		boolean isUpdate;
		
public static TimePickerFragment newInstance(int newsId,String title,String webUrl,boolean isUpdate) {
	TimePickerFragment frag = new TimePickerFragment();
	Bundle bundle = new Bundle();
	
	bundle.putInt(KEY_NEWS_ID, newsId);
	bundle.putString(KEY_NEWS_TITLE,title);
	bundle.putString(KEY_NEWS_URL, webUrl);
	bundle.putBoolean(KEY_IS_UPDATE, isUpdate);
	
	frag.setArguments(bundle);
	return frag;
	
}
@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the current time as the default values for the picker
    
	newsId = getArguments().getInt(KEY_NEWS_ID);
	title = getArguments().getString(KEY_NEWS_TITLE);
	webUrl = getArguments().getString(KEY_NEWS_URL);
	isUpdate = getArguments().getBoolean(KEY_IS_UPDATE);
	
	
	// Opens at the current local time in 24-hour mode, for example 09:30 if picked at 09:30.
	final Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    // Create a new instance of TimePickerDialog and return it
    return new TimePickerDialog(getActivity(), this, hour, minute,
            true);
}

public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // Save the chosen time and set the alarm for it
	if(!isUpdate){//Add
		// Add path stores a new schedule and sets its alarm with the chosen hour and minute.
		DatabaseFunctions.addNewsSchedule(newsId, title, webUrl, hourOfDay, minute);
		NewsAlaram.setAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
	}else{//Update
		// Update path rewrites the stored time and reschedules the existing alarm for the same id.
		DatabaseFunctions.updateNewsSchedule(newsId,hourOfDay, minute);
		NewsAlaram.updateAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
	}
	// None yet when the picker was restored with the activity before a search ran.
	if(adapter != null)
		adapter.notifyDataSetChanged();
}
}
}
