/*
 * Shows the news list for the country saved in preferences and lets the user read, favorite or
 * schedule offline downloads of each item. onCreateView inflates the layout and intiGlobals wires
 * the views and reads the country id; onActivityCreated then tries fillListView from the static
 * mNewsList and starts NewsApi only when that list is empty and the device is online. NewsApi
 * hides the list while it loads, writes the static list on the UI thread, then calls fillListView.
 * The header and location icon open a country picker that saves a new id and fetches again.
 * TimePickerFragment stores or updates a schedule and its alarm, then refreshes the static
 * adapter.
 */
package com.vs2.worldnews.fragments.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.CountryAdapter;
import com.vs2.worldnews.adapters.NewsAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Country;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.News;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.offlineNews.NewsAlaram;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Row taps, header taps and the fetch task all act on the views and fields set in intiGlobals, so
 * onCreateView must have run first.
 */
public class LocalNews extends SherlockFragment
{
	private RelativeLayout layoutHeader;
	private TextView textTitle, textLoading;
	private ImageView imageSetLocation;
	private ListView listView;

	/**
	 * Static so TimePickerFragment, which has no reference to the fragment, can call
	 * notifyDataSetChanged; fillListView replaces it each time it runs with items.
	 */
	private static NewsAdapter adapter;
	/**
	 * Static, so it outlives any one fragment instance and a re-created fragment shows the last
	 * result without a new fetch; set to null when a fetch finds nothing.
	 */
	private static ArrayList<News> mNewsList;

	private View mView;
	/**
	 * Read from preferences in intiGlobals and replaced when a country is picked; NewsApi reads it
	 * on its background thread.
	 */
	private int mCountryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        try {
            // If inflation or intiGlobals throws, the catch returns whatever mView holds, possibly
            // null or with only some listeners set.
            mView = inflater.inflate(R.layout.news_list, null);
            intiGlobals();
        } catch (Exception e) {}

		return this.mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
        try {
            // True only when the static list already has items, in which case no network request
            // is made.
            boolean hasData = fillListView();

            if (!hasData) {
                // Offline with no stored list, only the no-connection message is shown and nothing
                // is fetched.
                if (Utility.isOnline(getActivity())) {
                    NewsApi mApi = new NewsApi();
                    mApi.execute();
                } else {
                    Utility.noConnectionMessage(getActivity());
                }
            }
        } catch (Exception e) {}

		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onResume() {
        // Rebuilds the adapter from the static list on every resume; with an empty or null list it
        // changes nothing, and the return value is ignored.
        fillListView();

        super.onResume();
    }

	private void intiGlobals()
	{
		// The header and the location icon get the same click handler, so either opens the country
		// picker.
		layoutHeader = (RelativeLayout) mView.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.green_header);

		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		imageSetLocation = (ImageView) mView.findViewById(R.id.image_set_location);
		imageSetLocation.setBackgroundResource(R.drawable.ic_action_location_found);
		imageSetLocation.setVisibility(View.VISIBLE);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);

		// The stored id picks the country used both for the title and by NewsApi.
		mCountryId = PreferenceData.getIntPref(PreferenceData.KEY_COUNTRY_ID_NEWS, getActivity());
		textTitle.setText("" + DatabaseFunctions.getCountryName(mCountryId));

		// A short tap goes to openSimpleActionDialog, a long press to openActionDialog; both look
		// the row up by its position in the static adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
                try {
                    openSimpleActionDialog(position);
                } catch (Exception e) {}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
                try {
                    openActionDialog(position);
                } catch (Exception e) {}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});

		imageSetLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                try {
                    openCountryDialog();
                } catch (Exception e) {}
			}
		});

		layoutHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                try {
                    openCountryDialog();
                } catch (Exception e) {}
			}
		});
	}
	
	/**
	 * When the static list has at least one item, it shows the list in place of the loading text,
	 * builds a new adapter from that list and returns true. Otherwise the views, with a fetch's
	 * loading text or message, and the old adapter, if any, stay as they are.
	 */
	private boolean fillListView()
	{
		boolean isFilled = false;
		
		try
		{
			// A null list (after a failed fetch) and an empty one are both treated as having no
			// data.
			if (mNewsList != null && mNewsList.size() > 0) 
			{
				listView.setVisibility(View.VISIBLE);
				textLoading.setVisibility(View.GONE);
				// A new adapter is built over the same static list, so the static adapter always
				// matches what the ListView shows.
				adapter = new NewsAdapter(getActivity(), mNewsList);
				listView.setAdapter(adapter);
				
				isFilled = true;
			}
		} 
		catch (Exception e) {}

		return isFilled;
	}
	
	private void openActionDialog(int position)
	{
		// Position comes from the ListView, so it indexes the adapter built in fillListView over
		// mNewsList.
		final News news = (News) adapter.getItem(position);
        // A non-empty result means the item already has a schedule, which switches the menu from
        // two actions to three.
        String scheduledTime = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(), 12);
        List<String> actionList;

        if (scheduledTime != null && scheduledTime.length() > 0)  {
            actionList = Arrays.asList("Add to Favorites", "Update Schedule", "Remove Schedule");
        } else {
            actionList = Arrays.asList("Add to Favorites", "Schedule Offline Download");
        }

		// The click handler matches the chosen entry by its label text, so the labels here and the
		// checks below must stay identical.
		final CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (items[item].equals("Add to Favorites"))
				{
                    // Duplicates are judged by web URL and the Favorite.NEWS type, not by news id.
                    if (!DatabaseFunctions.favoriteExists(news.getWebUrl(), Favorite.NEWS)) {
                        boolean added = DatabaseFunctions.addFavourite(news.getId(), news.getNewsTitle(), news.getWebUrl(), Favorite.NEWS);

                        if (added) {
                            Toast.makeText(getActivity(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Can't add it. It is already in your Favorites!", Toast.LENGTH_SHORT).show();
                    }
				}

                if (items[item].equals("Update Schedule"))
                {
                    // Passing true makes onTimeSet update the existing schedule and alarm instead
                    // of adding new ones.
                    DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(), news.getNewsTitle(), news.getWebUrl(), true);
                    newFragment.show(getFragmentManager(), "Update Offline Schedule");
                }

                if (items[item].equals("Remove Schedule"))
                {
                    // The schedule row and its alarm are both removed by news id, then the list is
                    // redrawn so rows can reflect the change.
                    DatabaseFunctions.deleteNewsSchedule(news.getId());
                    NewsAlaram.cancelAlaramForNews(getActivity(), news.getId());
                    adapter.notifyDataSetChanged();
                }

                if (items[item].equals("Schedule Offline Download"))
                {
                    // Passing false makes onTimeSet insert a schedule and set a new alarm at the
                    // picked time.
                    DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(), news.getNewsTitle(), news.getWebUrl(), false);
                    newFragment.show(getFragmentManager(), "Create Offline Schedule");
                }
			}
		});

		AlertDialog mAlert = builder.create();
		mAlert.show();
	}

    private void openSimpleActionDialog(int position)
    {
        final News news = (News) adapter.getItem(position);
        // With a schedule the user chooses between the web page and the stored copy; without one
        // the web page opens at once.
        String scheduledTime = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(), 12);

        if(scheduledTime != null && scheduledTime.length() > 0)
        {
            List<String> actionList = Arrays.asList("View online", "Show offline");
            final CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Actions");
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    if (items[item].equals("View online"))
                    {
                        Intent intent = new Intent(getActivity(), WebViewtActivity.class);
                        intent.putExtra("id", news.getId());
                        intent.putExtra("title", news.getNewsTitle());
                        intent.putExtra("web_url", news.getWebUrl());
                        startActivity(intent);
                    }

                    if (items[item].equals("Show offline"))
                    {
                        // An empty filename means no stored copy exists for this id and URL, so a
                        // toast is shown instead of opening the viewer.
                        String filename = DatabaseFunctions.getScheduleNewsFilename(news.getId(), news.getWebUrl());

                        if (filename.length() > 0)
                        {
                            Intent intent = new Intent(getActivity(), WebViewtActivity.class);
                            intent.putExtra("id", news.getId());
                            // This intent carries load_type "local" and no title, unlike the two
                            // online intents.
                            intent.putExtra("load_type", "local");
                            intent.putExtra("web_url", news.getWebUrl());
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "File not downloaded yet or has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            AlertDialog mAlert = builder.create();
            mAlert.show();

        } else {
            Intent intent = new Intent(getActivity(), WebViewtActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("title", news.getNewsTitle());
            intent.putExtra("web_url", news.getWebUrl());
            startActivity(intent);
        }
    }

	private void openCountryDialog()
	{
		// The search bar of the shared country layout is hidden, so the dialog shows only the
		// list.
		final Dialog countryDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		countryDialog.setContentView(R.layout.country_list);
		countryDialog.setTitle("Select country");
		countryDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
		LinearLayout layoutSearch = (LinearLayout) countryDialog.findViewById(R.id.layout_search);
		layoutSearch.setVisibility(View.GONE);
		ListView listview = (ListView) countryDialog.findViewById(R.id.country_list);

		// With no countries the dialog still opens, but with no adapter and no click handler.
		final ArrayList<Country> mCountries = DatabaseFunctions.getCountries();
		if (mCountries != null && mCountries.size() > 0)
		{
			CountryAdapter adapter = new CountryAdapter(getActivity(), mCountries);
			listview.setAdapter(adapter);
		
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Offline, the current country stays as it is and only a message is shown; the
					// dialog is dismissed in both cases.
					if (Utility.isOnline(getActivity()))
					{
						// Position indexes mCountries because the CountryAdapter was built from
						// that same list; the id is saved so intiGlobals reads it next time.
						mCountryId = mCountries.get(position).getCountryId();
						PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_ID_NEWS, getActivity(), mCountryId);

						textTitle.setText("" + DatabaseFunctions.getCountryName(mCountryId));
						NewsApi mApi = new NewsApi();
						mApi.execute();

					} else {
						Utility.noConnectionMessage(getActivity().getApplicationContext());
					}

					countryDialog.dismiss();
				}
			});
		}

		countryDialog.show();
	}

	/**
	 * An inner class, so it reads mCountryId and updates the fragment's list and loading text
	 * directly.
	 */
	public class NewsApi extends AsyncTask<String, Integer, ArrayList<News>>
	{
		@Override
		protected void onPreExecute()
		{
			// INVISIBLE rather than GONE, so the list keeps its place in the layout while the
			// loading text shows.
			listView.setVisibility(View.INVISIBLE);
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<News> doInBackground(String... params)
		{
			// Results reach the static cache only in onPostExecute on the UI thread.
			ArrayList<News> newsList = null;

            // A thrown exception leaves null, which onPostExecute treats the same as an empty
            // result.
            try { newsList = News.getNewsList(mCountryId);} catch (Exception e) {}

			return newsList;
		}

		@Override
		protected void onPostExecute(ArrayList<News> mNews)
		{
            try
            {
                if (mNews != null && mNews.size() > 0)
                {
                    // Set before fillListView, which reads the static field.
                    LocalNews.mNewsList = mNews;
                    fillListView();

                }
                else
                {
                    // The last country's papers are dropped, so they are not shown again for this one.
                    LocalNews.mNewsList = null;
                    textLoading.setText("We haven't found any newspaper for this country. It's also possible you've lost your connection to Internet.");

                }

            } catch (Exception e) {}

			super.onPostExecute(mNews);
		}
	}

    /**
     * Static nested, so the framework can re-create it with no outer fragment; all its input
     * travels in the arguments Bundle.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        public static final String KEY_NEWS_ID = "news_id";
        public static final String KEY_NEWS_TITLE = "news_title";
        public static final String KEY_NEWS_URL = "news_url";
        public static final String KEY_IS_UPDATE = "isUpdate";

        int newsId;
        String title;
        String webUrl;
        boolean isUpdate;

        /**
         * Packs the id, title, URL and update flag into arguments, which onCreateDialog reads
         * back.
         */
        public static TimePickerFragment newInstance(int newsId, String title, String webUrl, boolean isUpdate) {
            TimePickerFragment instance = new TimePickerFragment();

            Bundle args = new Bundle();
            args.putInt(KEY_NEWS_ID, newsId);
            args.putString(KEY_NEWS_TITLE, title);
            args.putString(KEY_NEWS_URL, webUrl);
            args.putBoolean(KEY_IS_UPDATE, isUpdate);
            instance.setArguments(args);

            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read from the arguments each time the dialog is built, so the values survive
            // re-creation of the fragment.
            newsId = getArguments().getInt(KEY_NEWS_ID);
            title = getArguments().getString(KEY_NEWS_TITLE);
            webUrl = getArguments().getString(KEY_NEWS_URL);
            isUpdate = getArguments().getBoolean(KEY_IS_UPDATE);

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens at the current hour and minute, in 24-hour mode because of the last
            // argument.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    true);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // isUpdate picks insert-plus-new-alarm versus update-plus-rescheduled-alarm, keeping
            // the database and the alarm in step.
            if (!isUpdate) {
                DatabaseFunctions.addNewsSchedule(newsId, title, webUrl, hourOfDay, minute);
                NewsAlaram.setAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
            } else {
                DatabaseFunctions.updateNewsSchedule(newsId, hourOfDay, minute);
                NewsAlaram.updateAlaramForNews(getActivity(), newsId, title, webUrl, hourOfDay, minute);
            }
            // None yet when the picker was restored with the activity before a list loaded.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
