/*
 * Shows the radio section's menu as a list and, on a tap, swaps the matching radio screen into the
 * content_frame container. onCreateView fills the list from two parallel resource arrays, one of
 * labels and one of icons, and sends each row tap to selectMenu with the row's position.
 * selectMenu picks a load method by that position. It reads TabHostActivity.isTabLandscape to
 * decide whether the change goes on the back stack and whether a repeat tap is ignored, and
 * CurrentFrag is the only state it keeps between taps.
 */
package com.vs2.worldnews.fragments.radios;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.MenuAdapter;
import com.worldnewsradiospodcasts.R;

public class RadioMenu extends SherlockFragment {
	private Resources resource;
	private View mView;
	private ListView listview;
	/**
	 * These values must match the order of entries in R.array.radio_menu, because selectMenu
	 * switches on the tapped row index; reordering that array changes which screen each row opens.
	 */
	private static final int LOCAL = 0;
	private static final int COUNTRY = 1;
	private static final int FAVORITE = 2;
	private static final int SEARCH = 3;
	private static final int MY_SONG = 4;

	/**
	 * Each menu starts at LOCAL, the list the tab shows beside it in landscape, so in landscape a
	 * first tap on Local loads nothing.
	 */
	private int CurrentFrag = LOCAL;

	@SuppressLint("Recycle")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception during setup is caught and ignored, so the method may return a view with
		// no adapter or listener, or null if inflation itself failed.
		try {
			mView = inflater.inflate(R.layout.menu, container, false);
			listview = (ListView) mView.findViewById(R.id.menu_list);

			resource = getActivity().getResources();
			String[] options = resource.getStringArray(R.array.radio_menu);
			// Labels and icons are read as two arrays indexed alike, so row i pairs the i-th label
			// with the i-th icon.
			TypedArray icons = resource.obtainTypedArray(R.array.radio_menu_icon);
			MenuAdapter adapter = new MenuAdapter(getActivity(), R.layout.menu, options, icons);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectMenu(position);
				}
			});
		} catch (Exception e) {
		}
		return mView;
	}

	private void selectMenu(int position) {
		// A position outside 0 to 4 matches no case and does nothing. In landscape, a tap on the
		// entry already held in CurrentFrag is ignored, and other entries load without a back
		// stack entry; for example Country, then Country again, loads CountryRadio once, and Back
		// does not step between screens. In portrait every tap loads a fresh screen and adds it to
		// the back stack, even a repeat.
		switch (position) {
			case LOCAL:
				if (TabHostActivity.isTabLandscape) {
					if (CurrentFrag != LOCAL) {
						CurrentFrag = LOCAL;
						loadLocal(false);
					}
				} else {
					loadLocal(true);
				}
				break;
			case COUNTRY:
				if (TabHostActivity.isTabLandscape) {
					if (CurrentFrag != COUNTRY) {
						CurrentFrag = COUNTRY;
						loadCountry(false);
					}
				} else {
					loadCountry(true);
				}
				break;
			case FAVORITE:
				if (TabHostActivity.isTabLandscape) {
					if (CurrentFrag != FAVORITE) {
						CurrentFrag = FAVORITE;
						loadFavorite(false);
					}
				} else {
					loadFavorite(true);
				}
				break;
			case SEARCH:
				if (TabHostActivity.isTabLandscape) {
					if (CurrentFrag != SEARCH) {
						CurrentFrag = SEARCH;
						loadSearch(false);
					}
				} else {
					loadSearch(true);
				}
				break;
			case MY_SONG:
				if (TabHostActivity.isTabLandscape) {
					if (CurrentFrag != MY_SONG) {
						CurrentFrag = MY_SONG;
						loadMySongs(false);
					}
				} else {
					loadMySongs(true);
				}
				break;
		}
	}

	/**
	 * Each call builds a new LocalRadio and replaces whatever is in content_frame. The four
	 * animations are, in order, enter, exit, and the enter and exit used when Back pops this
	 * change. The other load methods repeat these steps with their own fragment.
	 */
	private void loadLocal(boolean addToBack) {
		FragmentTransaction localFt = getFragmentManager().beginTransaction();
		localFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
		localFt.replace(R.id.content_frame, new LocalRadio());
		if (addToBack)
			localFt.addToBackStack(null);
		localFt.commit();
	}

	private void loadCountry(boolean addToBack) {
		FragmentTransaction countryFt = getFragmentManager().beginTransaction();
		countryFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
		countryFt.replace(R.id.content_frame, new CountryRadio());
		if (addToBack)
			countryFt.addToBackStack(null);
		countryFt.commit();
	}

	private void loadFavorite(boolean addToBack) {
		FragmentTransaction favoriteFt = getFragmentManager().beginTransaction();
		favoriteFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
		favoriteFt.replace(R.id.content_frame, new FavoriteRadio());
		if (addToBack)
			favoriteFt.addToBackStack(null);
		favoriteFt.commit();
	}

	private void loadSearch(boolean addToBack) {
		FragmentTransaction searchFt = getFragmentManager().beginTransaction();
		searchFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
		searchFt.replace(R.id.content_frame, new SearchRadio());
		if (addToBack)
			searchFt.addToBackStack(null);
		searchFt.commit();
	}

	private void loadMySongs(boolean addToBack) {
		FragmentTransaction mySongsFt = getFragmentManager().beginTransaction();
		mySongsFt.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
		mySongsFt.replace(R.id.content_frame, new MySongs());
		if (addToBack)
			mySongsFt.addToBackStack(null);
		mySongsFt.commit();
	}

}
