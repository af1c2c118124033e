/*
 * Shows the country list read from the database, narrows it as the user types, and opens a news
 * list for the tapped country. onCreateView inflates the layout and calls initGlobals. initGlobals
 * wires the row click, the clear button and the search watcher, and sets the first adapter. Each
 * text change runs getSearch, which rebuilds mCountriesFilter from mCountries and installs a new
 * adapter. Row clicks read from whichever adapter is current, so a tapped position always refers
 * to the list on screen, filtered or not.
 */
package com.vs2.worldnews.fragments.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class CountryNews extends SherlockFragment {
	private View mView;
	private ListView listView;
	private EditText textSearch;
	private Button btnClear;
	private ArrayList<Country> mCountries;
	private ArrayList<Country> mCountriesFilter = new ArrayList<Country>();
	private CountryAdapter adapter;
	private int textlength = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// An exception from inflating or wiring is swallowed here, so if inflate itself throws,
		// the method returns mView still null.
		try {
			mView = inflater.inflate(R.layout.country_list, container, false);

			initGlobals();
		} catch (Exception ex) {
		}

		return mView;
	}

	private void initGlobals() {
		listView = (ListView) mView.findViewById(R.id.country_list);
		btnClear = (Button) mView.findViewById(R.id.btn_clear);
		textSearch = (EditText) mView.findViewById(R.id.text_search);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					InputMethodManager imm = (InputMethodManager) getActivity()
				    .getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard opened by the search box so it does not stay over the
					// news list that replaces this screen.
					imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);
					
					// adapter may be the filtered one from getSearch, so position indexes the
					// visible rows, not mCountries.
					Country country = adapter.getItem(position);
			        FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
					ft.replace(R.id.content_frame, NewsList.newInstance(country.getCountryId(), country.getCountryName()));
					// Adding to the back stack lets Back pop the news list and return to this
					// country list.
					ft.addToBackStack(null);
					ft.commit();
				}catch(Exception ex){}
			}
		});

		mCountries = DatabaseFunctions.getCountries();

		// If the database gives null or no countries, no adapter is set; getSearch checks the same
		// condition, so typing then does nothing.
		if (mCountries != null && mCountries.size() > 0) {
			adapter = new CountryAdapter(getActivity(), mCountries);

			listView.setAdapter(adapter);
		}

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, so getSearch runs with an empty term;
				// every name contains it, and all countries show again.
				textSearch.setText("");
			}
		});

		textSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					getSearch(s);
				} catch (Exception exp) {
					// Filtering errors are shown as a toast rather than escaping the text
					// callback.
					Toast.makeText(getActivity(), "Error : " + exp.toString(),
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
	 * Matches case-insensitively on substrings: typing "IND" becomes "ind" and keeps, for example,
	 * "India" and "Indonesia". A fresh CountryAdapter over the result replaces the old one each
	 * time.
	 */
	private void getSearch(CharSequence s) {

		if (mCountries != null && mCountries.size() > 0) {
			// Emptied before each pass so matches from earlier keystrokes do not pile up; every
			// new adapter receives this same list object.
			mCountriesFilter.clear();

			for (int i = 0; i < mCountries.size(); i++) {
				if (textlength <= mCountries.size()) {

					String name = mCountries.get(i).getCountryName();
					// Lowercasing with Locale.ENGLISH keeps matching independent of the device
					// language, where rules such as the Turkish dotted i would change results.
					name = name.toLowerCase(Locale.ENGLISH);
					s = s.toString().toLowerCase(Locale.ENGLISH);
					if (name.contains(s)) {
						mCountriesFilter.add(mCountries.get(i));
					}
				}
			}

			adapter = new CountryAdapter(getActivity(), mCountriesFilter);

			listView.setAdapter(adapter);
		}
	}

}
