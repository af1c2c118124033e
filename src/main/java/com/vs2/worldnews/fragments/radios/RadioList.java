/*
 * Lists the radio stations of one country, fetched in the background, and hands a tapped station
 * to the shared player fragment. newInstance stores the country id and name in the arguments,
 * which intiGlobals reads when the view is built; onActivityCreated then starts RadioApi only when
 * the device is online. RadioApi shows a loading text, fetches the stations, and either fills the
 * list or shows a not-found message. A long press offers adding the station to the favorites kept
 * in the local database.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.RadioAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioList extends SherlockFragment {
	private static final String COUNTRY_KEY = "country";
	private static final String COUNTRY_ID_KEY = "countryId";
	private View mView;
	private RadioAdapter adapter;
	private ListView listView;
	private RelativeLayout layoutHeader;
	private TextView textTitle;
	private TextView textLoading;
	private ArrayList<Radio> mRadios;
	/**
	 * Country passed to the station fetch in RadioApi.
	 */
	private int mCountryId;
	private String mCountryName;

	/**
	 * Arguments are kept when the fragment is recreated, so the country is read back from them
	 * instead of from fields set at construction.
	 */
	public static RadioList newInstance(int countryId, String country) {

		RadioList fragment = new RadioList();

		Bundle bundle = new Bundle();
		bundle.putInt(COUNTRY_ID_KEY, countryId);
		bundle.putString(COUNTRY_KEY, country);

		fragment.setArguments(bundle);
		return fragment;
	}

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
			// Offline, no fetch starts and the user gets the no-connection message instead.
			if (Utility.isOnline(getActivity())) {
				new RadioApi().execute();
			} else {
				Utility.noConnectionMessage(getActivity());
			}
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView
				.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);
		// Needs the arguments set by newInstance; without them getArguments returns null and the
		// catch in onCreateView skips the rest of the setup.
		mCountryId = getArguments().getInt(COUNTRY_ID_KEY);
		mCountryName = getArguments().getString(COUNTRY_KEY);
		// Concatenation shows "null" instead of throwing when no name was stored.
		textTitle.setText("" + mCountryName);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Radio radio = adapter.getItem(position);
					// Playback goes to whichever player fragment TabHostActivity holds at tap
					// time; if it is null, the catch drops the tap.
					TabHostActivity.playerFragment.playRadio(radio);
				} catch (Exception e) {
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception e) {
				}
				// Consumed, so the lifted finger does not also tap (play) the station.
				return true;
			}
		});

	}

	/**
	 * Shows the list and hides the loading text before binding; with no radios the list shows
	 * empty. Returns whether an adapter was set.
	 */
	private boolean fillListView() {
		boolean hasRadios = false;
		listView.setVisibility(View.VISIBLE);
		textLoading.setVisibility(View.GONE);
		try {
			if (mRadios != null && mRadios.size() > 0) {
				adapter = new RadioAdapter(getActivity(), mRadios);
				listView.setAdapter(adapter);
				hasRadios = true;
			}
		} catch (Exception e) {
		}
		return hasRadios;
	}

	private void openActionDialog(final int position) {
		List<String> items = Arrays.asList("Add favorite");
		final CharSequence[] items2 = items.toArray(new CharSequence[items
				.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The station id is checked first, so each station is stored once; the success
				// toast appears only when the insert reports success.
				if (items2[item].equals("Add favorite")) {
					Radio radio = adapter.getItem(position);

					if (!DatabaseFunctions.favoriteRadioExists(radio
							.getId())) {
						if (DatabaseFunctions.addFavouriteRadio(radio)) {
							Toast.makeText(getActivity(),
									"Favorite added!", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getActivity(),
								"Favorite already added!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Its pre and post steps run on the main thread and touch the view fields, which onCreateView
	 * has set before onActivityCreated starts this task.
	 */
	public class RadioApi extends AsyncTask<String, Integer, ArrayList<Radio>> {
		@Override
		protected void onPreExecute() {
			textLoading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			textLoading.setText("Loading...");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Radio> doInBackground(String... params) {
			ArrayList<Radio> radios = null;
			try {
				// Any exception leaves null, which onPostExecute treats like an empty result and
				// shows the not-found text.
				radios = Radio.geRadioList(mCountryId, 0);
			} catch (Exception e) {
			}
			return radios;
		}

		@Override
		protected void onPostExecute(ArrayList<Radio> result) {
			try {
				if (result != null && result.size() > 0) {
					mRadios = result;
					fillListView();
				} else { // no radio stations found
					// The list stays invisible from onPreExecute, so only this message shows.
					textLoading.setText("No Radio station found for this country");
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
