/*
 * Shows the countries from the database in a list that a search box narrows by a case-insensitive
 * substring match on the name. Tapping a country replaces the content frame with either the United
 * States fragment or a station list for that country, and adds the change to the back stack so
 * Back returns here. The full list in mCountries stays fixed, while mCountriesFilter is refilled
 * and given a fresh adapter on each keystroke. Clicks always read from whichever adapter is
 * current.
 */
package com.vs2.worldnews.fragments.radios;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.CountryAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Country;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Locale;

public class CountryRadio extends SherlockFragment {
	private View mView;
	private ListView listView;
	/**
	 * Full country list, loaded once in initGlobals. If it is null or empty, no adapter is set, so
	 * searches do nothing and clicks fail inside their try block.
	 */
	private ArrayList<Country> mCountries;
	private Button btnClear;
	private EditText textSearch;
	private CountryAdapter adapter;
	/**
	 * One list reused for every search result; it is cleared and refilled rather than replaced.
	 */
	private ArrayList<Country> mCountriesFilter = new ArrayList<Country>();
	private int textlength = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.country_list, container, false);
			initGlobals();
		} catch (Exception e) {
		}
		return mView;
	}

	private void initGlobals() {
		listView = (ListView) mView.findViewById(R.id.country_list);
		btnClear = (Button) mView.findViewById(R.id.btn_clear);
		textSearch = (EditText) mView.findViewById(R.id.text_search);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position indexes the current adapter, which after a search holds only the
					// matches, so it maps to the filtered country and not to mCountries.
					Country country = adapter.getItem(position);
					// UNITED_STATES opens UnitedStatesFrag, and every other country opens RadioList
					// with its id and name.
					if (country.getCountryId() == LocalRadio.UNITED_STATES) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_down, R.anim.slide_up,
								R.anim.slide_out_right);
						ft.replace(R.id.content_frame, new UnitedStatesFrag());
						ft.addToBackStack(null);
						ft.commit();
					} else {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_down, R.anim.slide_up,
								R.anim.slide_out_right);
						ft.replace(
								R.id.content_frame,
								RadioList.newInstance(country.getCountryId(),
										country.getCountryName()));
						ft.addToBackStack(null);
						ft.commit();
					}
				} catch (Exception e) {
				}
			}
		});
		mCountries = DatabaseFunctions.getCountries();
		if (mCountries != null && mCountries.size() > 0) {
			adapter = new CountryAdapter(getActivity(), mCountries);
			listView.setAdapter(adapter);
		}

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string. Every name contains
				// the empty string, so this restores the full list.
				textSearch.setText("");
			}
		});
		textSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					getSearch(s);
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"Error : " + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds the filtered list on each text change. Both sides are lowercased with
	 * Locale.ENGLISH so matching does not depend on the device locale; for example, typing "IND"
	 * keeps any name containing "ind", such as "India" or "Indonesia".
	 */
	private void getSearch(CharSequence s) {
		if (mCountries != null && mCountries.size() > 0) {
			mCountriesFilter.clear();

			for (int i = 0; i < mCountries.size(); i++) {
				if (textlength <= mCountries.size()) {
					String countryName = mCountries.get(i).getCountryName();
					countryName = countryName.toLowerCase(Locale.ENGLISH);
					s = s.toString().toLowerCase(Locale.ENGLISH);
					if (countryName.contains(s)) {
						mCountriesFilter.add(mCountries.get(i));
					}
				}
			}
			// A new adapter is set each time instead of notifying the old one, and the click
			// listener reads from this field, so click positions match the rows shown.
			adapter = new CountryAdapter(getActivity(), mCountriesFilter);
			listView.setAdapter(adapter);
		}
	}
}
