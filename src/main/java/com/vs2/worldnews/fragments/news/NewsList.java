/*
 * Shows the news list for a country given through newInstance arguments and fetches it each time
 * the fragment's activity is created, when online. intiGlobals reads the id and name from the
 * arguments and wires row taps; onActivityCreated starts NewsApi, whose onPostExecute stores the
 * result in the instance field mNewsList and calls fillListView. Short taps open the item online
 * or offline, and long presses offer favorites and offline scheduling. TimePickerFragment saves or
 * updates a schedule and alarm, then notifies the static adapter.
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
import android.widget.ListView;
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

/**
 * Nothing is cached between instances here: each instance loads its own list, and only the adapter
 * reference is shared.
 */
public class NewsList extends SherlockFragment {
    private TextView textTitle, textLoading;
    private ListView listView;
    /**
     * Per instance and set only by NewsApi.onPostExecute; the row dialogs index it by position.
     */
    private ArrayList<News> mNewsList;
    /**
     * Static, so it holds the adapter of whichever NewsList filled last; TimePickerFragment
     * notifies this one.
     */
    private static NewsAdapter adapter;

    private View mView;
    private int mCountryId;
    private String mCountryName;

    /**
     * Argument keys that newInstance writes and intiGlobals reads, so the two must use the same
     * constants.
     */
    private static final String COUNTRY_ID_KEY = "countryId";
    private static final String COUNTRY_KEY = "country";

    /**
     * For example, newInstance(7, "Chile") stores 7 under countryId and "Chile" under country for
     * intiGlobals.
     */
    public static NewsList newInstance(int countryId, String country) {
        NewsList instance = new NewsList();

        Bundle args = new Bundle();
        args.putInt(COUNTRY_ID_KEY, countryId);
        args.putString(COUNTRY_KEY, country);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation or intiGlobals throws, the catch returns whatever mView holds.
            mView = inflater.inflate(R.layout.news_list, null);
            intiGlobals();
        } catch (Exception e) {
        }

        return this.mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // The stored list is not checked first, so an online device fetches on every
            // onActivityCreated.
            if (Utility.isOnline(getActivity())) {
                NewsApi mApi = new NewsApi();
                mApi.execute();
            } else {
                Utility.noConnectionMessage(getActivity());
            }
        } catch (Exception e) {
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void intiGlobals() {
        textTitle = (TextView) mView.findViewById(R.id.text_news_title);
        textLoading = (TextView) mView.findViewById(R.id.text_loading);
        listView = (ListView) mView.findViewById(R.id.news_list);

        // Needs the Bundle from newInstance; a fragment built without it has no arguments, and the
        // exception ends intiGlobals before the listeners are set.
        mCountryId = getArguments().getInt(COUNTRY_ID_KEY);
        mCountryName = getArguments().getString(COUNTRY_KEY);

        textTitle.setText("" + mCountryName);

        // A short tap leads to view options, a long press to favorite and schedule options.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    openSimpleActionDialog(position);
                } catch (Exception e) {
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    openActionDialog(position);
                } catch (Exception e) {
                }
                // Consumed, so the lifted finger does not also tap the row.
                return true;
            }
        });
    }

    private boolean fillListView() {
        boolean isFilled = false;

        // Visibility is switched before the check, but onPostExecute calls this method only with a
        // non-empty list.
        listView.setVisibility(View.VISIBLE);
        textLoading.setVisibility(View.GONE);

        try
        {
            if (mNewsList != null && mNewsList.size() > 0) {
                adapter = new NewsAdapter(getActivity(), mNewsList);
                listView.setAdapter(adapter);

                isFilled = true;
            }
        } catch (Exception e) {
        }

        return isFilled;
    }

    private void openSimpleActionDialog(int position)
    {
        // From this fragment's own list, as the static adapter may be another NewsList's.
        final News news = mNewsList.get(position);
        // A non-empty schedule time shows the online and offline choice; otherwise the web page
        // opens directly.
        String scheduledTime = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(), 12);

        if (scheduledTime != null && scheduledTime.length() > 0) {
            List<String> actionList = Arrays.asList("View online", "Show offline");
            final CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Actions");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("View online")) {
                        Intent intent = new Intent(getActivity(), WebViewtActivity.class);
                        intent.putExtra("id", news.getId());
                        intent.putExtra("title", news.getNewsTitle());
                        intent.putExtra("web_url", news.getWebUrl());
                        startActivity(intent);
                    }

                    if (items[item].equals("Show offline")) {
                        // An empty filename means no stored copy, so a toast explains that instead
                        // of opening the viewer.
                        String filename = DatabaseFunctions.getScheduleNewsFilename(news.getId(), news.getWebUrl());

                        if (filename.length() > 0)
                        {
                            Intent intent = new Intent(getActivity(), WebViewtActivity.class);
                            intent.putExtra("id", news.getId());
                            // The offline intent sends load_type "local" and no title.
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

    private void openActionDialog(int position)
    {
        // Read from this instance's list, not the static adapter.
        final News news = mNewsList.get(position);
        String scheduledTime = DatabaseFunctions.getNewsScheduleTime(news.getWebUrl(), 12);
        List<String> actionList;

        // A scheduled item offers update and removal; an unscheduled one offers scheduling.
        if (scheduledTime != null && scheduledTime.length() > 0) {
            actionList = Arrays.asList("Add to Favorites", "Update Schedule", "Remove Schedule");
        } else {
            actionList = Arrays.asList("Add to Favorites", "Schedule Offline Download");
        }

        final CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Actions");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Add to Favorites"))
                {
                    // Favorites are matched by web URL and the Favorite.NEWS type, so the same URL
                    // is never added twice.
                    if (!DatabaseFunctions.favoriteExists(news.getWebUrl(), Favorite.NEWS)) {
                        boolean added = DatabaseFunctions.addFavourite(news.getId(), news.getNewsTitle(), news.getWebUrl(), Favorite.NEWS);

                        if (added)
                        {
                            Toast.makeText(getActivity(), "Favorite added!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Can't add it. It is already in your Favorites!", Toast.LENGTH_SHORT).show();
                    }
                }

                if (items[item].equals("Update Schedule"))
                {
                    // true tells onTimeSet to update the existing schedule and alarm.
                    DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(), news.getNewsTitle(), news.getWebUrl(), true);
                    newFragment.show(getFragmentManager(), "Update Offline Schedule");
                }

                if (items[item].equals("Remove Schedule"))
                {
                    // Deletes the schedule and cancels the alarm by news id, then refreshes
                    // through the ListView's own adapter instead of the static one.
                    DatabaseFunctions.deleteNewsSchedule(news.getId());
                    NewsAlaram.cancelAlaramForNews(getActivity(), news.getId());
                    ((NewsAdapter) listView.getAdapter()).notifyDataSetChanged();
                }

                if (items[item].equals("Schedule Offline Download"))
                {
                    // false tells onTimeSet to insert a schedule and set a new alarm.
                    DialogFragment newFragment = TimePickerFragment.newInstance(news.getId(), news.getNewsTitle(), news.getWebUrl(), false);
                    newFragment.show(getFragmentManager(), "Create Offline Schedule");
                }
            }
        });

        AlertDialog mAlert = builder.create();
        mAlert.show();
    }

    /**
     * An inner class, so it uses this fragment's mCountryId, listView and textLoading.
     */
    public class NewsApi extends AsyncTask<String, Integer, ArrayList<News>> {
        @Override
        protected void onPreExecute() {
            // The loading text replaces the list while fetching; INVISIBLE keeps the list's layout
            // space.
            textLoading.setVisibility(View.VISIBLE);
            textLoading.setText("Loading...");
            listView.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<News> doInBackground(String... params) {
            ArrayList<News> newsList = null;

			// A thrown exception leaves null, which onPostExecute handles as no result.
			try { newsList = News.getNewsList(mCountryId);} catch (Exception e) {}

            return newsList;
        }

        @Override
        protected void onPostExecute(ArrayList<News> mNews) {
            try
            {
                if (mNews != null &&   mNews.size() > 0) {
                    // Set before fillListView, which reads the field.
                    mNewsList = mNews;
                    fillListView();
                } else {
                    // On an empty or failed result mNewsList keeps its earlier value, while the
                    // list stays hidden behind the message.
                    textLoading.setText("We haven't found any newspaper for this country. It's also possible you've lost your connection to Internet.");
                }
            } catch (Exception e) {}

            super.onPostExecute(mNews);
        }
    }

    /**
     * The same scheduling dialog as in LocalNews; its onTimeSet refreshes NewsList's static
     * adapter.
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
         * Arguments carry the id, title, URL and update flag so the dialog can be rebuilt after
         * re-creation.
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

            // Reloaded from the arguments every time the dialog is created.
            newsId = getArguments().getInt(KEY_NEWS_ID);
            title = getArguments().getString(KEY_NEWS_TITLE);
            webUrl = getArguments().getString(KEY_NEWS_URL);
            isUpdate = getArguments().getBoolean(KEY_IS_UPDATE);

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // Defaults to the current hour and minute; the last argument selects 24-hour display.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    true);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The flag chooses between adding a schedule with a new alarm and updating both to the
            // new time.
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
