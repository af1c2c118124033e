/*
 * Hosts the app's News, Radio and Podcasts sections as action bar tabs and swaps each section's
 * fragments into the frames of activity_tab_host. onCreate opens the database and, on first
 * launch, seeds the news and radio country ids from the device locale. It then attaches the single
 * PlayerFragment, works out the pane layout and only then adds the tabs. Adding the first tab
 * selects it, which calls showTab, and showTab reads isTabLandscape. onConfigurationChanged
 * recomputes the layout and rebuilds the selected tab when the pane count changes. isTabLandscape
 * and playerFragment are static, so other classes can read the current layout and player without
 * holding the activity.
 */
package com.vs2.worldnews;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.news.LocalNews;
import com.vs2.worldnews.fragments.news.NewsMenu;
import com.vs2.worldnews.fragments.podcasts.PodcastChannel;
import com.vs2.worldnews.fragments.podcasts.PodcastMenu;
import com.vs2.worldnews.fragments.radios.LocalRadio;
import com.vs2.worldnews.fragments.radios.PlayerFragment;
import com.vs2.worldnews.fragments.radios.RadioMenu;
import com.vs2.worldnews.objects.PreferenceData;
import com.worldnewsradiospodcasts.R;

import java.util.Locale;

/**
 * The launcher. Its action bar tabs News, Radio and Podcasts each show their menu; every menu and list is swapped
 * into R.id.content_frame. On a large screen in landscape the menu has its own pane and the
 * section's first list is shown beside it.
 */
public class TabHostActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Set only by setLayoutMode, which keeps menu_frame's visibility in step with it: true only
	 * for a large or bigger screen in landscape.
	 */
	public static boolean isTabLandscape = false;
	/**
	 * Recovered by tag after a recreation, so the existing fragment stays attached instead of a
	 * second player being added.
	 */
	public static PlayerFragment playerFragment;
	/** Nothing sets it: there is no billing, so the ads show. */
	public static boolean sIsPremium = false;

	/**
	 * Each tab's text also serves as its tag, and showTab compares against these tags; any tag
	 * other than Radio or Podcasts shows News.
	 */
	private static final String TAB_NEWS = "News";
	private static final String TAB_RADIO = "Radio";
	private static final String TAB_PODCASTS = "Podcasts";
	/**
	 * The tag under which the player is added to player_frame, and under which onCreate finds it
	 * again.
	 */
	private static final String TAG_PLAYER = "player";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_host);
		// Opened before the first-launch lookup below, which queries it.
		DatabaseFunctions.openDB(this);
		if (PreferenceData.getBooleanPref(PreferenceData.KEY_FIRST_LAUNCH, this)) {
			// The device's country code, e.g. "US" for an en_US locale, is mapped to a database id
			// that becomes the default for both news and radio.
			int countryId = DatabaseFunctions.getCountryId(Locale.getDefault().getCountry());
			PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_ID_NEWS, this, countryId);
			PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_ID_RADIO, this, countryId);
			// Cleared at once, so this block runs on the first launch only.
			PreferenceData.setBooleanPref(PreferenceData.KEY_FIRST_LAUNCH, this, false);
		}

		FragmentManager fm = getSupportFragmentManager();
		playerFragment = (PlayerFragment) fm.findFragmentByTag(TAG_PLAYER);
		if (playerFragment == null) {
			playerFragment = new PlayerFragment();
			fm.beginTransaction().add(R.id.player_frame, playerFragment, TAG_PLAYER).commit();
		}

		// Must come before the tabs are added, because selecting the first tab runs showTab, which
		// depends on isTabLandscape.
		setLayoutMode(getResources().getConfiguration());
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String tag : new String[] { TAB_NEWS, TAB_RADIO, TAB_PODCASTS })
			bar.addTab(bar.newTab().setText(tag).setTag(tag).setTabListener(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean wasTabLandscape = isTabLandscape;
		setLayoutMode(newConfig);
		// Only a change between the one-pane and two-pane layouts rebuilds the tab.
		if (isTabLandscape != wasTabLandscape)
			showTab((String) getSupportActionBar().getSelectedTab().getTag());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
		showTab((String) tab.getTag());
	}

	/**
	 * Nothing needs undoing here, because showTab replaces the frames itself when the next tab is
	 * selected.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {
	}

	/**
	 * Shows the tab's menu, in its own pane beside its first list in landscape, or in
	 * content_frame otherwise. The player is shown with the Radio tab only.
	 */
	private void showTab(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		// Pops the whole back stack, so lists pushed under the previous tab don't return when Back
		// is pressed.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Fragment menu, first;
		if (TAB_RADIO.equals(tabId)) {
			menu = new RadioMenu();
			first = new LocalRadio();
		} else if (TAB_PODCASTS.equals(tabId)) {
			menu = new PodcastMenu();
			first = new PodcastChannel();
		} else {
			menu = new NewsMenu();
			first = new LocalNews();
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (isTabLandscape) {
			ft.replace(R.id.menu_frame, menu);
			ft.replace(R.id.content_frame, first);
		} else {
			// In the one-pane layout, a menu left in the hidden menu_frame from landscape is
			// removed, so only content_frame holds a section fragment.
			Fragment oldMenu = fm.findFragmentById(R.id.menu_frame);
			if (oldMenu != null)
				ft.remove(oldMenu);
			ft.replace(R.id.content_frame, menu);
		}
		ft.commit();
		findViewById(R.id.player_frame).setVisibility(TAB_RADIO.equals(tabId) ? View.VISIBLE : View.GONE);
	}

	private void setLayoutMode(Configuration config) {
		// Keeps only the size bits of screenLayout; e.g. a large tablet in landscape yields true,
		// while a normal phone in landscape yields false.
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTabLandscape = size >= Configuration.SCREENLAYOUT_SIZE_LARGE
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		findViewById(R.id.menu_frame).setVisibility(isTabLandscape ? View.VISIBLE : View.GONE);
	}
}
