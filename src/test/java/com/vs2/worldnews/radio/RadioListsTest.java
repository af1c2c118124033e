/*
 * Checks the Radio tab's Local screen (menu row 0) and Country screen (menu row 1) through
 * RadioTest's helpers. It covers the 51-row US states list, a state's stations, and countries
 * picked from Local's dialog together with the saved countryIdRadio preference. It also covers the
 * Country search filter and the toasts shown when offline. Station lists are waited for with
 * waitForList before their rows are read.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.radios.RadioList;
import com.vs2.worldnews.fragments.radios.USRadioList;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.objects.UnitedStates;
import com.worldnewsradiospodcasts.R;

import org.junit.Test;

/** Local and Country: the stations of a country or of a US state. */
public class RadioListsTest extends RadioTest {

	/**
	 * Text that text_loading shows when the chosen country has no stations.
	 */
	private static final String NONE = "No Radio station found for this country";

	@Test
	public void localListsTheSavedCountryOrTheStates() throws Exception {
		openRadio(0);
		assertEquals("United States", text(R.id.text_news_title));
		// The states list has 51 rows; row 4 is California and row 43 is Texas, as used below.
		assertEquals(51, list(R.id.news_list).getAdapter().getCount());
		tapRow(R.id.news_list, 4);
		assertEquals("United States > California", text(R.id.text_news_title));
		waitForList(R.id.news_list);
		assertRows(R.id.news_list, "Pacific Surf FM", "Golden Gate Jazz", "Valley Country 98");
		// Back leaves California's stations for the states list, where the title area opens the
		// country dialog.
		back();
		click(R.id.layout_news_title);
		pickCountry("Cameroon");
		assertEquals("Cameroon", text(R.id.text_news_title));
		waitForList(R.id.news_list);
		assertRows(R.id.news_list, "Radio Wouri FM", "Sanaga Jazz", "Mount Cameroon Talk");
		// Picking a country saves its id under countryIdRadio; Cameroon is 40 here, the value
		// SongsTest sets directly.
		assertEquals(40, PreferenceData.getIntPref("countryIdRadio", activity));
		// The location image opens the same country dialog as the title.
		click(R.id.image_set_location);
		pickCountry("United States");
		assertEquals("United States", text(R.id.text_news_title));
		// Going back to United States shows the states again, not a station list.
		assertEquals("California", ((UnitedStates) list(R.id.news_list).getAdapter().getItem(4)).getStateName());
	}

	/** A country without stations says so, also when Local opens again or the app comes back; the states show after it. */
	@Test
	public void localCountryWithoutStations() throws Exception {
		openRadio(0);
		click(R.id.layout_news_title);
		// Canada's list is waited for first, so Afghanistan's empty result has to take the place
		// of a list already shown.
		pickCountry("Canada");
		waitForList(R.id.news_list);
		click(R.id.layout_news_title);
		pickCountry("Afghanistan");
		waitUntil(this::noStations);
		// The activity goes through stop and restart, and the no-stations message must survive
		// that.
		controller.pause().stop().restart().resume();
		assertTrue(noStations());
		click(R.id.layout_news_title);
		// After an empty country, choosing United States shows the states list again with all 51
		// rows.
		pickCountry("United States");
		assertTrue(shown(list(R.id.news_list)));
		assertEquals(51, list(R.id.news_list).getAdapter().getCount());
		click(R.id.layout_news_title);
		pickCountry("Afghanistan");
		waitUntil(this::noStations);
		// Back to the menu and into Local again: the saved country, Afghanistan, is reopened and
		// still shows no stations.
		back();
		tapRow(R.id.menu_list, 0);
		assertEquals("Afghanistan", text(R.id.text_news_title));
		waitUntil(this::noStations);
	}

	/**
	 * True only when text_loading reads NONE and is visible, and the list is either hidden or
	 * shown with no rows; both forms of an empty list are accepted.
	 */
	private boolean noStations() {
		return text(R.id.text_loading).equals(NONE) && shown(content().getView().findViewById(R.id.text_loading))
				&& (!shown(list(R.id.news_list)) || list(R.id.news_list).getCount() == 0);
	}

	@Test
	public void countryFiltersAndOpensStationsOrStates() throws Exception {
		openRadio(1);
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		// The filter ignores case, so "CAMEROON" matches "Cameroon".
		search.setText("CAMEROON");
		assertRows(R.id.country_list, "Cameroon");
		tapRow(R.id.country_list, 0);
		assertEquals("Cameroon", text(R.id.text_news_title));
		waitForList(R.id.news_list);
		assertRows(R.id.news_list, "Radio Wouri FM", "Sanaga Jazz", "Mount Cameroon Talk");
		back();
		click(R.id.btn_clear);
		// After clearing the search, the list holds every country the database gives.
		assertEquals(DatabaseFunctions.getCountries().size(), list(R.id.country_list).getAdapter().getCount());
		((EditText) content().getView().findViewById(R.id.text_search)).setText("united s");
		// "united s" matches both names that start with it, and United States comes first.
		assertRows(R.id.country_list, "United States", "United States Minor Outlying Islands");
		tapRow(R.id.country_list, 0);
		assertEquals("United States", text(R.id.text_news_title));
		tapRow(R.id.news_list, 43);
		assertEquals("United States > Texas", text(R.id.text_news_title));
		waitForList(R.id.news_list);
		assertRows(R.id.news_list, "Lone Star Country", "Gulf Coast Blues");
	}

	/** Offline: the lists say so, and a country picked in Local is not taken. */
	@Test
	public void listsOffline() throws Exception {
		openRadio(0);
		// From here on, the connectivity manager reports no active network.
		offline();
		click(R.id.layout_news_title);
		pickCountry("Cameroon");
		assertEquals("No internet connection!", toast());
		// Offline, the picked country is not taken: the title stays United States.
		assertEquals("United States", text(R.id.text_news_title));
		tapRow(R.id.news_list, 4);
		// Offline, a state still opens its station screen; only the toast tells that nothing
		// loads.
		assertTrue(content() instanceof USRadioList);
		assertEquals("No internet connection!", toast());
		back();
		back();
		tapRow(R.id.menu_list, 1);
		((EditText) content().getView().findViewById(R.id.text_search)).setText("Cameroon");
		tapRow(R.id.country_list, 0);
		// Offline, a country from the Country list still opens RadioList, with the same toast.
		assertTrue(content() instanceof RadioList);
		assertEquals("No internet connection!", toast());
	}
}
