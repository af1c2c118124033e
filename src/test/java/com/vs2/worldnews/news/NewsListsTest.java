/*
 * Drives the News tab's lists against the local test server. It covers local papers, papers by
 * country, magazine categories, search, favourites, custom links and the schedule list, and checks
 * rows, toasts, saved preferences and favourites stored through DatabaseFunctions. Some tests hold
 * the lists' AsyncTask work in fetches and run it by hand, to see the loading state, cut the
 * network or reorder results. openNewsRow, waitRows, nextActivity and pickTime come from NewsTest.
 */
package com.vs2.worldnews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.news.NewsList;
import com.vs2.worldnews.objects.Country;
import com.vs2.worldnews.objects.Magazine;
import com.vs2.worldnews.objects.News;
import com.vs2.worldnews.objects.PreferenceData;
import com.worldnewsradiospodcasts.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 1-5: local papers, papers by country, magazines, search and favourites; the schedule list's rows. */
public class NewsListsTest extends NewsTest {

	private String title(ListAdapter a, int i) {
		// Only for lists whose items are News objects; other item types fail the cast.
		return ((News) a.getItem(i)).getNewsTitle();
	}

	/** The lists' fetches, held until the test runs them. */
	private final List<Runnable> fetches = new ArrayList<Runnable>();

	private void holdFetches() {
		// From here on, each AsyncTask's work is queued in fetches instead of running, until
		// runFetch takes it.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
	}

	private void runFetch(int i) {
		// Runs the queued task on the test thread; idle then delivers the result it posted to the
		// main looper.
		fetches.remove(i).run();
		idle();
	}

	/** Runs the held fetches while no server can be reached. */
	private void runFetchesUnreachable() {
		ProxySelector direct = ProxySelector.getDefault();
		// A proxy selector that throws for every URI makes every connection that consults it fail
		// before reaching any server.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				throw new IllegalStateException("network unreachable");
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// Always index 0, so tasks run in the order they were queued, including any queued
			// while others ran.
			while (!fetches.isEmpty())
				runFetch(0);
		} finally {
			// Restored even when a task throws, so later fetches reach the server again.
			ProxySelector.setDefault(direct);
		}
	}

	private int countryRow(String name) {
		ListAdapter a = list(R.id.country_list).getAdapter();
		// The name must be in the list; the loop has no bound of its own.
		for (int i = 0; ; i++)
			if (((Country) a.getItem(i)).getCountryName().equals(name))
				return i;
	}

	@Test
	public void localPapersOfTheSavedCountryAndAnotherPicked() throws Exception {
		openNewsRow(0);
		// The saved country at start is the United States, whose two papers list The Evening Post
		// first.
		ListAdapter papers = waitRows(R.id.news_list, 2);
		assertEquals("United States", text(R.id.text_news_title));
		assertEquals("The Evening Post", title(papers, 0));
		tapRow(R.id.news_list, 0);
		Intent page = nextActivity();
		assertEquals(WebViewtActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.evening-post.example/", page.getStringExtra("web_url"));

		content().getView().findViewById(R.id.image_set_location).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The location dialog reuses the country list layout with its search box hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_search).getVisibility());
		ListView countries = (ListView) dialog.findViewById(R.id.country_list);
		// Position 39 holds Cameroon, and picking it saves country id 40 to countryIdNews.
		assertEquals("Cameroon", ((Country) countries.getAdapter().getItem(39)).getCountryName());
		countries.performItemClick(countries.getAdapter().getView(39, null, countries), 39, 39);
		// Picking a country reloads the papers in place and closes the dialog.
		waitUntil(() -> list(R.id.news_list).getAdapter().getCount() == 3);
		assertEquals("The Daily News", title(list(R.id.news_list).getAdapter(), 0));
		assertEquals("Cameroon", text(R.id.text_news_title));
		assertEquals(40, PreferenceData.getIntPref("countryIdNews", activity));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void countryListFiltersAndOpensThePapers() throws Exception {
		openNewsRow(1);
		ListAdapter all = waitRows(R.id.country_list, 200);
		int count = all.getCount();
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		// Filtering ignores case: "CAM" keeps two countries, with Cambodia first.
		search.setText("CAM");
		ListAdapter found = list(R.id.country_list).getAdapter();
		assertEquals(2, found.getCount());
		assertEquals("Cambodia", ((Country) found.getItem(0)).getCountryName());
		content().getView().findViewById(R.id.btn_clear).performClick();
		assertEquals("", search.getText().toString());
		// Clearing the box restores the full count taken before filtering.
		assertEquals(count, list(R.id.country_list).getAdapter().getCount());
		search.setText("cameroon");
		tapRow(R.id.country_list, 0);
		assertTrue(content() instanceof NewsList);
		ListAdapter papers = waitRows(R.id.news_list, 3);
		assertEquals("Cameroon", text(R.id.text_news_title));
		assertEquals("Yaounde Times", title(papers, 2));
		// The third paper is long-pressed. The menu adds it to favourites without opening its
		// page, and this screen's toast reads "Favorite added!".
		longPress(R.id.news_list, 2);
		choose("Add to Favorites");
		assertEquals("Favorite added!", toast());
		assertNull(nextActivity());
	}

	@Test
	public void magazinesByCategoryOpenAndGoToFavourites() throws Exception {
		openNewsRow(2);
		ListAdapter categories = waitRows(R.id.news_list, 6);
		// Six categories, read through toString, with Business first.
		assertEquals("Business", categories.getItem(0).toString());
		tapRow(R.id.news_list, 0);
		ListAdapter magazines = waitRows(R.id.news_list, 2);
		assertEquals("Business", text(R.id.text_news_title));
		assertEquals("Trade Quarterly", ((Magazine) magazines.getItem(1)).getMagazineTitle());
		tapRow(R.id.news_list, 1);
		assertEquals("http://www.trade-quarterly.example/", nextActivity().getStringExtra("web_url"));
		longPress(R.id.news_list, 1);
		choose("Add to Favorites");
		assertEquals("Added to Favorites!", toast());
		assertNull(nextActivity());
		// A second add of the same magazine shows the duplicate message and keeps a single
		// favourite of type Magazines.
		longPress(R.id.news_list, 1);
		choose("Add to Favorites");
		assertEquals("This was already in your Favorites list!", toast());
		assertEquals(1, DatabaseFunctions.getFavourite().size());
		assertEquals("Magazines", DatabaseFunctions.getFavourite().get(0).getLinkType());
	}

	@Test
	public void searchPapersOrMagazinesWithThreeLetters() throws Exception {
		openNewsRow(4);
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		search.setText("he");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Two letters are refused with a toast.
		assertEquals("type atleast 3 char", toast());
		search.setText("the");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		ListAdapter found = waitRows(R.id.search_list, 3);
		assertEquals("The Daily News", title(found, 0));
		// The three matches list The Daily News first and The Evening Post third.
		assertEquals(3, found.getCount());
		tapRow(R.id.search_list, 2);
		assertEquals("http://www.evening-post.example/", nextActivity().getStringExtra("web_url"));

		content().getView().findViewById(R.id.btn_clear_results).performClick();
		assertEquals("", search.getText().toString());
		// Clearing the results empties both the box and the list.
		assertEquals(0, list(R.id.search_list).getAdapter().getCount());

		Spinner type = (Spinner) content().getView().findViewById(R.id.spinner_search_filter);
		// Filter position 1 searches magazines: "gazer" finds only Star Gazer, and its favourite
		// is stored as Magazines.
		type.setSelection(1);
		idle();
		search.setText("gazer");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitUntil(() -> list(R.id.search_list).getAdapter().getCount() == 1);
		assertEquals("Star Gazer", title(list(R.id.search_list).getAdapter(), 0));
		longPress(R.id.search_list, 0);
		choose("Add to Favorites");
		assertEquals("Magazines", DatabaseFunctions.getFavourite().get(0).getLinkType());
		assertNull(nextActivity());
	}

	@Test
	public void favouritesOfPapersAndCustomLinks() throws Exception {
		openNewsRow(0);
		waitRows(R.id.news_list, 2);
		longPress(R.id.news_list, 1);
		choose("Add to Favorites");
		assertEquals("Added to Favorites!", toast());
		assertNull(nextActivity());
		longPress(R.id.news_list, 1);
		choose("Add to Favorites");
		// A repeat of the same paper is refused, with a message that differs from the magazines
		// screen's.
		assertEquals("Can't add it. It is already in your Favorites!", toast());
		// The magazine and the page as MagazineListFrag and WebViewtActivity add them.
		DatabaseFunctions.addFavourite(4, "Star Gazer", "http://www.star-gazer.example/", "Magazines");
		// The page favourite takes its id from getFavoriteMinId.
		DatabaseFunctions.addFavourite(DatabaseFunctions.getFavoriteMinId(), "A page",
				"http://www.lab-notes.example/cells.html", "WebviewFavorite");

		activity.getSupportFragmentManager().popBackStackImmediate();
		// Back on the News menu, row 3 opens the favourites, listed here in the reverse of the
		// order they were added.
		tapRow(R.id.menu_list, 3);
		ListAdapter favourites = waitRows(R.id.news_list, 3);
		assertEquals("A page", favourites.getItem(0).toString());
		assertEquals("Star Gazer", favourites.getItem(1).toString());
		assertEquals("Liberty Tribune", favourites.getItem(2).toString());
		tapRow(R.id.news_list, 2);
		assertEquals("http://www.liberty-tribune.example/", nextActivity().getStringExtra("web_url"));

		content().getView().findViewById(R.id.image_set_location).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText title = (EditText) dialog.findViewById(R.id.text_title);
		EditText link = (EditText) dialog.findViewById(R.id.text_link);
		View add = dialog.findViewById(R.id.btn_add_link);
		// The add-link dialog checks in order for a title, then a link, then a valid URL, and each
		// failure shows its own toast.
		add.performClick();
		assertEquals("Please add title", toast());
		title.setText("My paper");
		add.performClick();
		assertEquals("Please add link", toast());
		link.setText("not a link");
		add.performClick();
		assertEquals("url is not valid", toast());
		link.setText("http://www.douala-herald.example/city.html");
		add.performClick();
		assertEquals("url added successfully!", toast());
		assertFalse(dialog.isShowing());
		// The new link goes to the top of the list.
		assertEquals("My paper", list(R.id.news_list).getAdapter().getItem(0).toString());

		content().getView().findViewById(R.id.image_set_location).performClick();
		idle();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_title)).setText("Again");
		((EditText) dialog.findViewById(R.id.text_link)).setText("http://www.douala-herald.example/");
		dialog.findViewById(R.id.btn_add_link).performClick();
		// A link on the host of a saved one counts as existing, even with a different path.
		assertEquals("url already exists!", toast());

		longPress(R.id.news_list, 1);
		choose("Remove from Favorites");
		assertEquals("Deleted from Favorites!", toast());
		assertNull(nextActivity());
		// Removing row 1, A page, leaves three rows in both the list and the database, with Star
		// Gazer moved up to row 1.
		assertEquals(3, list(R.id.news_list).getAdapter().getCount());
		assertEquals(3, DatabaseFunctions.getFavourite().size());
		assertEquals("Star Gazer", list(R.id.news_list).getAdapter().getItem(1).toString());
	}

	@Test
	public void reopeningLocalAfterACountryWithoutPapersShowsNoOldPapers() throws Exception {
		openNewsRow(0);
		waitRows(R.id.news_list, 2);
		content().getView().findViewById(R.id.layout_news_title).performClick();
		idle();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_list);
		// Position 155 is Nepal, a country for which the server has no papers.
		countries.performItemClick(countries.getAdapter().getView(155, null, countries), 155, 155);
		waitUntil(() -> text(R.id.text_loading).startsWith("We haven't found any newspaper"));

		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow(R.id.menu_list, 0);
		final TextView message = (TextView) content().getView().findViewById(R.id.text_loading);
		waitUntil(() -> message.getText().toString().startsWith("We haven't found any newspaper"));
		assertTrue(message.isShown());
		assertEquals("Nepal", text(R.id.text_news_title));
		// Reopened from the menu, the screen shows the saved country's empty message and has no
		// adapter, so the United States papers shown earlier do not come back.
		assertEquals(null, list(R.id.news_list).getAdapter());
	}

	@Test
	public void emptyResultsAndNoConnectionAreShown() throws Exception {
		// Set before the screen opens: the first launch is already over, and the saved country is
		// id 1, which has no papers.
		PreferenceData.setBooleanPref(PreferenceData.KEY_FIRST_LAUNCH, RuntimeEnvironment.getApplication(), false);
		PreferenceData.setIntPref("countryIdNews", RuntimeEnvironment.getApplication(), 1);
		openNewsRow(0);
		final TextView message = (TextView) content().getView().findViewById(R.id.text_loading);
		waitUntil(() -> message.getText().toString().startsWith("We haven't found any newspaper"));
		assertTrue(message.isShown());

		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow(R.id.menu_list, 4);
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		search.setText("nothing like it");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		final TextView result = (TextView) content().getView().findViewById(R.id.text_loading);
		waitUntil(() -> "No result found!".equals(result.getText().toString()));

		// With no active network, the search is refused with a toast.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("No internet connection!", toast());
		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow(R.id.menu_list, 0);
		content().getView().findViewById(R.id.layout_news_title).performClick();
		idle();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_list);
		countries.performItemClick(countries.getAdapter().getView(39, null, countries), 39, 39);
		// Offline, a picked country is not saved, so countryIdNews stays 1.
		assertEquals("No internet connection!", toast());
		assertEquals(1, PreferenceData.getIntPref("countryIdNews", activity));
	}

	@Test
	public void listsShowLoadingAndThenTheirMessageWhenTheServerCantBeReached() throws Exception {
		// Fetches are held, so the categories screen can be seen while it is still loading.
		holdFetches();
		openNewsRow(2);
		TextView message = (TextView) content().getView().findViewById(R.id.text_loading);
		assertTrue(message.isShown());
		assertEquals("Loading...", message.getText().toString());
		runFetchesUnreachable();
		assertTrue(message.isShown());
		// With the server unreachable, the categories screen ends on its empty message instead of
		// Loading....
		assertEquals("No category found", message.getText().toString());

		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow(R.id.menu_list, 0);
		assertTrue(content().getView().findViewById(R.id.text_loading).isShown());
		assertEquals("Loading...", text(R.id.text_loading));
		// This fetch runs after the proxy selector was restored, so it reaches the server.
		runFetch(0);
		assertEquals("The Evening Post", title(list(R.id.news_list).getAdapter(), 0));
	}

	@Test
	public void twoCountriesTappedQuicklyOpenThePapersOfTheOneShown() throws Exception {
		openNewsRow(1);
		waitRows(R.id.country_list, 200);
		holdFetches();
		ListView countries = list(R.id.country_list);
		int first = countryRow("Cameroon"), second = countryRow("United States");
		countries.performItemClick(row(R.id.country_list, first), first, first);
		countries.performItemClick(row(R.id.country_list, second), second, second);
		// Both taps run their handlers before any fetch, so fetches holds Cameroon's task first
		// and the United States' second.
		idle();
		// The papers of the country tapped first come last.
		runFetch(1);
		runFetch(0);
		// The title and first paper belong to the United States, the country tapped last, even
		// though Cameroon's result was delivered after it.
		assertEquals("United States", text(R.id.text_news_title));
		tapRow(R.id.news_list, 0);
		assertEquals("http://www.evening-post.example/", nextActivity().getStringExtra("web_url"));
	}

	@Test
	public void aScheduleIsSetWhenTheAppComesBackToItsTimePicker() throws Exception {
		openNewsRow(1);
		waitRows(R.id.country_list, 200);
		tapRow(R.id.country_list, countryRow("United States"));
		waitRows(R.id.news_list, 2);
		longPress(R.id.news_list, 0);
		choose("Schedule Offline Download");
		// The system ends the app behind the picker, and the user comes back to it.
		Bundle state = new Bundle();
		// The saved Bundle is the only state the rebuilt activity gets back.
		controller.saveInstanceState(state).pause().stop().destroy();
		Field adapter = NewsList.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		// The static adapter field is cleared, as a new process would have it, so the picker must
		// work from the saved state alone.
		adapter.set(null, null);
		controller = Robolectric.buildActivity(TabHostActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup(state);
		activity = controller.get();
		pickTime("Create Offline Schedule", 6, 30);
		// Picking 6:30 stores "06:30 AM" as the schedule for The Evening Post's URL.
		assertEquals("06:30 AM", DatabaseFunctions.getNewsScheduleTime("http://www.evening-post.example/", 12));
	}

	@Test
	public void scheduleListRowsKeepTheirOwnColourWhenRedrawn() throws Exception {
		startApp();
		DatabaseFunctions.addNewsSchedule(9, "Liberty Tribune", "http://www.liberty-tribune.example/", 8, 0);
		DatabaseFunctions.addNewsSchedule(8, "The Evening Post", "http://www.evening-post.example/", 9, 0);
		// The Evening Post's last download failed.
		DatabaseFunctions.updateNewsScheduleStatus(8, 1);
		tapRow(R.id.menu_list, 7);
		longPress(R.id.news_list, 0);
		// The long press opens the menu without a toast.
		assertNull(toast());
		choose("Remove schedule");
		TextView title = (TextView) list(R.id.news_list).getChildAt(0).findViewById(R.id.text_title);
		assertEquals("Liberty Tribune", title.getText().toString());
		// After row 0 is removed, the redrawn row 0 is Liberty Tribune, whose download did not
		// fail, so it must not keep the red of the failed row.
		assertNotEquals(Color.RED, title.getCurrentTextColor());
	}
}
