/*
 * Shows the newspapers that have an offline-download schedule and lets the user open their saved
 * copy, change or remove the schedule, or save one right away. onCreateView inflates the layout
 * and wires the widgets and listeners through intiGlobals. onActivityCreated then loads the
 * scheduled rows from DatabaseFunctions into a NewsAdapter. A long press builds an action dialog
 * whose choices depend on whether the row has a schedule time and on its status. The nested
 * TimePickerFragment writes the chosen time to the database, sets or updates the alarm and
 * refreshes the list through the static adapter field.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.NewsAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.News;
import com.vs2.worldnews.objects.NewsQueue;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.offlineNews.AlaramReciever;
import com.vs2.worldnews.offlineNews.NewsAlaram;
import com.vs2.worldnews.offlineNews.ScheduleOffline;
import com.vs2.worldnews.utils.MessageCenter;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ScheduleList extends SherlockFragment {
	private ListView listView;
	/**
	 * Static so the static nested TimePickerFragment can reach it; each fillListView call that
	 * finds rows replaces it with a new adapter over the latest list.
	 */
	private static NewsAdapter adapter;
	private TextView textTitle, textLoading;
	private CheckBox checkDownloadPhotos;
	/**
	 * Backing list of the adapter; removing an entry here and then calling notifyDataSetChanged is
	 * how a removed schedule leaves the screen.
	 */
	private ArrayList<News> mNewsList;
	private View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Inflated without a parent, so the root layout params are not resolved against the
			// container; if inflation or wiring throws, the exception is swallowed and whatever
			// mView holds is returned.
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();
		} catch (Exception e) {
		}
		return mView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// Runs here rather than in onCreateView's try block only after intiGlobals has looked
			// up textLoading and listView, which fillListView needs.
			fillListView();
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);
		checkDownloadPhotos = (CheckBox) mView.findViewById(R.id.check_download_photos);
		
		checkDownloadPhotos.setVisibility(View.VISIBLE);
		
		boolean downloadPhotoStatus = PreferenceData.getPhotoDownloadStatus(getActivity());
		
		if(downloadPhotoStatus)
			checkDownloadPhotos.setChecked(true);
		else
			checkDownloadPhotos.setChecked(false);
		
		
		// Attached after the initial setChecked, so restoring the saved value does not trigger a
		// write back to preferences; later toggles store the new state.
		checkDownloadPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceData.setDownloadPhotosStatus(getActivity(), isChecked);
			}
		});
		textTitle.setText("Offline: Full Sites");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					News news = (News) adapter.getItem(position);
					// Check if through local path
					String filename = DatabaseFunctions.getScheduleNewsFilename(news.getId(),news.getWebUrl());
					// A non-empty filename means a downloaded copy is recorded; the activity is
					// given the id, the URL and load_type "local", otherwise a toast says the file
					// is missing.
					if (filename.length() > 0) {//Offline is available
						Intent intent = new Intent(getActivity(),
								WebViewtActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("load_type", "local");
						intent.putExtra("web_url", news.getWebUrl());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(),
								"File not downloaded yet or has been deleted!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					openActionDialog(position);
				}catch(Exception ex){}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
	}

	/**
	 * Reads the scheduled items and binds a fresh NewsAdapter, returning true only when at least
	 * one row loaded; on a null or empty list the hint text is shown and any earlier adapter stays
	 * on the list view.
	 */
	private boolean fillListView() {
		boolean isFilled = false;
		try {
			// Clears the hint first so a populated list does not keep showing the empty-list
			// message.
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			mNewsList = DatabaseFunctions.getOfflineSchedulesForNews();
			if (mNewsList != null && mNewsList.size() > 0) {
				adapter = new NewsAdapter(getActivity(), mNewsList);
				listView.setAdapter(adapter);
				isFilled = true;
			}else{
				textLoading.setText("You currently don't have any newspaper scheduled for offline download!\n\nPlease long press a newspaper name to schedule it.");
				textLoading.setVisibility(View.VISIBLE);				
			}
		} catch (Exception e) {
		}
		return isFilled;
	}

	/**
	 * Builds the long-press menu for the row at position. A non-empty schedule time for the row's
	 * URL means a schedule exists; then "Save Now" is offered only when the status is 1, otherwise
	 * just update and remove; with no time the only choice is "Schedule for offline".
	 */
	private void openActionDialog( final int position) {
		final News news = (News) adapter.getItem(position);

		final String scheduled_time  = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(),12);
		
		
		List<String> listActions = null;
		if(scheduled_time !=null && scheduled_time.length() > 0){
			if(news.getStatus() == 1){//First check if can download offline or not
				listActions = Arrays.asList("Save Now","Update schedule","Remove schedule");
			}else{
				listActions = Arrays.asList("Update schedule","Remove schedule");
			}
		}else{
			listActions = Arrays.asList("Schedule for offline");
		}
		// The click handler matches on these label texts, so the strings in the lists above and in
		// the checks below must stay identical.
		final CharSequence[]items = listActions.toArray(new CharSequence[listActions.size()]);
			

		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    		if(items[item].equals("Update schedule")){
		    			DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(),news.getNewsTitle(),news.getWebUrl(),true);
		    		    newFragment.show(getFragmentManager(), "Update offline schedule");
		    		}
		    		if(items[item].equals("Remove schedule")){
		    			// Removal deletes the database row, cancels the alarm, then drops the
		    			// entry at the position captured when the dialog opened and refreshes the
		    			// list.
		    			DatabaseFunctions.deleteNewsSchedule(news.getId());
		    			NewsAlaram.cancelAlaramForNews(getActivity(), news.getId());
		    			mNewsList.remove(position);
		    			adapter.notifyDataSetChanged();
		    		}
		    		if(items[item].equals("Schedule for offline")){
		    			DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(),news.getNewsTitle(),news.getWebUrl(),false);
		    		    newFragment.show(getFragmentManager(), "Create offline schedule");
		    		}
		    		if(items[item].equals("Save Now")){
		    			// Each save gets a MessageCenter built with the next value of the shared
		    			// counter AlaramReciever.n_id, so queued saves get distinct ids.
		    			MessageCenter mc = new MessageCenter(getActivity(),++AlaramReciever.n_id);
		    			if(AlaramReciever.sitesQueue == null)
		    				AlaramReciever.sitesQueue = new ArrayList<NewsQueue>();
		    			
		    			AlaramReciever.sitesQueue.add(new NewsQueue(news.getId(),news.getNewsTitle(),news.getWebUrl(),mc));
		    			
		    			// A size of 1 means the queue was empty before this add, so the crawl
		    			// starts at once; for example a second quick "Save Now" makes the size 2
		    			// and only posts the queued message.
		    			if(AlaramReciever.sitesQueue.size() == 1){
		    				ScheduleOffline.CrawleSite(getActivity(),news.getWebUrl(),news.getId(),news.getNewsTitle(),mc);
		    				
		    			}else{
		    				mc.notifyMessage(news.getWebUrl(), "In Queue for download...");
		    			}
		    			
		    		}
		    	
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Time picker dialog that creates or updates a schedule. newInstance puts the id, title, URL
	 * and mode into a Bundle so they survive the fragment being recreated, and onCreateDialog
	 * copies them into the fields before onTimeSet reads them.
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
	
	
	// The last constructor argument selects the 24-hour layout; at 18:05 the dialog opens showing
	// 18:05.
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
		// Add path inserts a new schedule row and sets an alarm for the same id and time.
		DatabaseFunctions.addNewsSchedule(newsId, title, webUrl, hourOfDay, minute);
		NewsAlaram.setAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
	}else{//Update
		// Update path changes the stored time and reschedules the existing alarm for this id.
		DatabaseFunctions.updateNewsSchedule(newsId,hourOfDay, minute);
		NewsAlaram.updateAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
	}
	// Refreshes rows through the static adapter that the enclosing fragment created.
	adapter.notifyDataSetChanged();
}
}
	
}
