/*
 * Shows radio stations for the country saved in preferences or, when that country is the United
 * States, a list of states read from the local database. Stations for other countries are fetched
 * over the network by RadioApi and kept in the static mRadios, so a recreated fragment can show
 * them again without a new fetch. The header or the location icon opens a country picker that
 * saves the choice and reloads the list. Tapping a station plays it, tapping a state opens
 * USRadioList, and a long-press on a station offers to add it to favorites.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.CountryAdapter;
import com.vs2.worldnews.adapters.RadioAdapter;
import com.vs2.worldnews.adapters.UnitedStatesAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Country;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.objects.UnitedStates;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalRadio extends SherlockFragment {
	/**
	 * Static, so it outlives this fragment and is shared by every instance. It holds the last
	 * successful fetch, or null after an empty or failed one.
	 */
	private static ArrayList<Radio> mRadios;
	private View mView;
	private RelativeLayout layoutHeader;
	private TextView textTitle, textLoading;
	private ImageView imageSetLocation;
	private ListView listView;
	private RadioAdapter adapter;
	private UnitedStatesAdapter adapterStates;
	/**
	 * Country id compared with mCountryId to choose the states path. It is package-private because
	 * CountryRadio also uses it.
	 */
	static final int UNITED_STATES = 236;
	private ArrayList<UnitedStates> mStates;
	/**
	 * Read from preferences in intiGlobals and changed by the country picker; each list choice and
	 * click handler branches on it.
	 */
	private int mCountryId;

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
			// On first show, a cached mRadios is used when present. A network fetch starts only
			// when fillListView finds nothing and the device is online.
			if (mCountryId == UNITED_STATES) {
				fillStatesListView();
			} else if (!fillListView()) {
				if (Utility.isOnline(getActivity())) {
					new RadioApi().execute();
				} else {
					Utility.noConnectionMessage(getActivity());
				}
			}
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		try {
			if (mCountryId == UNITED_STATES) {
				fillStatesListView();
			} else {
				fillListView();
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView
				.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		imageSetLocation = (ImageView) mView
				.findViewById(R.id.image_set_location);
		imageSetLocation.setBackgroundResource(R.drawable.ic_action_location_found);
		imageSetLocation.setVisibility(View.VISIBLE);

		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);

		// Must be read before the title is set and before onActivityCreated, because both depend
		// on it.
		mCountryId = PreferenceData.getIntPref(PreferenceData.KEY_COUNTRY_ID_RADIO, getActivity());
		textTitle.setText("" + DatabaseFunctions.getCountryName(mCountryId));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (mCountryId == UNITED_STATES) {
						UnitedStates states = adapterStates
								.getItem(position);
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_down, R.anim.slide_up,
								R.anim.slide_out_right);
						ft.replace(
								R.id.content_frame,
								USRadioList.newInstance(states.getId(),
										states.toString()));
						ft.addToBackStack(null);
						ft.commit();

					} else {
						// In this branch the current adapter is a RadioAdapter, so position
						// indexes mRadios.
						Radio radio = adapter.getItem(position);
						TabHostActivity.playerFragment.playRadio(radio);
					}
				} catch (Exception e) {
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// States have no favorite action, so in the US view a long-press does nothing
					// but is still consumed.
					if (mCountryId != UNITED_STATES)
						openActionDialog(position);
				} catch (Exception e) {
				}
				return true;
			}
		});

		imageSetLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					openCountryDialog();
				} catch (Exception e) {
				}
			}
		});

		layoutHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					openCountryDialog();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Fetches stations for mCountryId off the UI thread. The country is read when doInBackground
	 * runs, not when the task is created.
	 */
	public class RadioApi extends AsyncTask<String, Integer, ArrayList<Radio>> {

		@Override
		protected void onPreExecute() {
			// The list is hidden while loading so the previous country's stations are not shown
			// during the fetch.
			textLoading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			textLoading.setText("Loading...");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Radio> doInBackground(String... params) {
			ArrayList<Radio> result = null;
			try {
				// Any exception yields null, which onPostExecute treats the same as an empty
				// result.
				result = Radio.geRadioList(mCountryId, 0);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Radio> result) {
			try {
				if (result != null && result.size() > 0) {
					mRadios = result;
					// fillListView makes the list visible again and hides the loading text.
					fillListView();
				} else {
					// The last country's stations are dropped, so they are not shown again for this one.
					mRadios = null;
					textLoading.setText("No Radio station found for this country");
					// onResume may have shown the cached list and hidden the loading text since onPreExecute.
					listView.setVisibility(View.INVISIBLE);
					textLoading.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	private boolean fillListView() {
		boolean isTrue = false;
		// The list is shown and the loading text hidden only when there are cached stations; when
		// false is returned, the callers fetch or show their own message.
		try {
			if (mRadios != null && mRadios.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				textLoading.setVisibility(View.GONE);
				adapter = new RadioAdapter(getActivity(), mRadios);
				listView.setAdapter(adapter);
				isTrue = true;
			}

		} catch (Exception e) {
		}
		return isTrue;
	}

	private void openActionDialog(final int position) {
		final List<String> list_sharing = Arrays
				.asList("Add to Favorites");
		final CharSequence[] items = list_sharing
				.toArray(new CharSequence[list_sharing.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				try {
					if (items[item].equals("Add to Favorites")) {
						// The station id is checked before adding so the same station is not
						// stored twice. The success toast appears only when the insert reports
						// true.
						Radio radio = adapter.getItem(position);
						if (!DatabaseFunctions.favoriteRadioExists(radio
								.getId())) {
							if (DatabaseFunctions.addFavouriteRadio(radio)) {
								Toast.makeText(getActivity(),
										"Added to Favorites!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									"Already in Favorites!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
				}
			}
		}).create().show();
	}

	/**
	 * Reuses the country_list layout with its search row hidden, so the user can only tap to
	 * choose. If the database returns no countries, the dialog opens empty and has no click
	 * handler.
	 */
	private void openCountryDialog() {
		final Dialog countryDialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		countryDialog.setContentView(R.layout.country_list);
		countryDialog.setTitle("Select country");

		WindowManager.LayoutParams wmlp = countryDialog.getWindow()
				.getAttributes();
		wmlp.windowAnimations = R.style.Theme_Dialog_Translucent;

		LinearLayout layoutSearch = (LinearLayout) countryDialog
				.findViewById(R.id.layout_search);
		layoutSearch.setVisibility(View.GONE);
		ListView listview = (ListView) countryDialog
				.findViewById(R.id.country_list);
		final ArrayList<Country> mCountries = DatabaseFunctions.getCountries();
		if (mCountries != null && mCountries.size() > 0) {
			CountryAdapter adapter = new CountryAdapter(getActivity(),
					mCountries);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// mCountryId changes before the online check. When offline, it goes back to
						// the saved country, which the title and the list still show.
						mCountryId = mCountries.get(position).getCountryId();
						// States come from the local database, so the US choice is saved and shown
						// without a connection check. Other countries need the network and are
						// saved only when online.
						if (mCountryId == UNITED_STATES) {
							PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_ID_RADIO,
									getActivity(), mCountryId);
							textTitle.setText(""
									+ DatabaseFunctions
											.getCountryName(mCountryId));
							fillStatesListView();
						} else {
							if (Utility.isOnline(getActivity())) {
								PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_ID_RADIO,
										getActivity(), mCountryId);
								textTitle
										.setText(""
												+ DatabaseFunctions
														.getCountryName(mCountryId));
								new RadioApi().execute();
							} else {
								mCountryId = PreferenceData.getIntPref(PreferenceData.KEY_COUNTRY_ID_RADIO, getActivity());
								Utility.noConnectionMessage(getActivity()
										.getApplicationContext());
							}
						}
					} catch (Exception e) {
						countryDialog.dismiss();
					}
					// Closes the picker after every outcome; the catch block above also closes it
					// when the handler fails.
					countryDialog.dismiss();
				}
			});
		}
		countryDialog.show();
	}

	/**
	 * Unlike fillListView, this first makes the list visible and clears the loading text. If the
	 * database has no states, it then shows "No States found!" over the list.
	 */
	private boolean fillStatesListView() {
		boolean isTrue = false;
		try {
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mStates = DatabaseFunctions.getUnitedStates();
			if (mStates != null && mStates.size() > 0) {
				adapterStates = new UnitedStatesAdapter(getActivity(), mStates);
				listView.setAdapter(adapterStates);
				isTrue = true;
			} else {
				textLoading.setText("No States found!");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return isTrue;
	}
}
