/*
 * Checks the screen after launch on a normal screen and on an extra-large landscape one. It covers
 * the tabs, which fragments fill the menu and content frames, whether the player frame shows, and
 * that turning the screen keeps or restores the right list. It also draws the started window into
 * target/screenshot.png.
 */
package com.vs2.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.news.CountryNews;
import com.vs2.worldnews.fragments.news.LocalNews;
import com.vs2.worldnews.fragments.news.NewsMenu;
import com.vs2.worldnews.fragments.podcasts.PodcastChannel;
import com.vs2.worldnews.fragments.radios.LocalRadio;
import com.vs2.worldnews.fragments.radios.RadioMenu;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app starts on its News menu, with its three tabs and the seeded countries. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	@Test
	public void startsOnTheNewsMenu() throws Exception {
		startApp();
		assertEquals(3, activity.getSupportActionBar().getTabCount());
		assertEquals("Podcasts", activity.getSupportActionBar().getTabAt(2).getText());
		assertTrue(content() instanceof NewsMenu);
		ListView menu = list(R.id.menu_list);
		// The News menu has eight rows; row 5 is bound afresh so its title can be read.
		assertEquals(8, menu.getAdapter().getCount());
		View row = menu.getAdapter().getView(5, null, menu);
		assertEquals("RSS", ((TextView) row.findViewById(R.id.text_menu_title)).getText().toString());
		// Country ids 236 and 40 must resolve from the database the app seeded at start.
		assertEquals("United States", DatabaseFunctions.getCountryName(236));
		assertEquals("Cameroon", DatabaseFunctions.getCountryName(40));
		saveScreenshot(new File("target/screenshot.png"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aLargeLandscapeScreenShowsTheMenuBesideTheFirstList() {
		startApp();
		// With xlarge-land the activity reports the tablet landscape layout, so the menu sits in
		// menu_frame and the tab's first list already fills content_frame.
		assertTrue(TabHostActivity.isTabLandscape);
		FragmentManager fm = activity.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.menu_frame) instanceof NewsMenu);
		assertTrue(content() instanceof LocalNews);
		openTab(1);
		assertTrue(fm.findFragmentById(R.id.menu_frame) instanceof RadioMenu);
		assertTrue(content() instanceof LocalRadio);
		// The player frame shows beside the radio lists and is hidden again on the podcast tab.
		assertTrue(shown(activity.findViewById(R.id.player_frame)));
		openTab(2);
		assertTrue(content() instanceof PodcastChannel);
		assertFalse(shown(activity.findViewById(R.id.player_frame)));
	}

	/** Each tab's menu beside the list opens its second list again after a turn showed the first. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void theMenuBesideTheListOpensItsListAfterATurn() {
		startApp();
		FragmentManager fm = activity.getSupportFragmentManager();
		for (int tab = 0; tab < 3; tab++) {
			openTab(tab);
			Class<?> first = content().getClass();
			ListView menu = (ListView) fm.findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_list);
			// Position 1 with id 1 is clicked without a row view, so the menu's click handler
			// receives a null view.
			menu.performItemClick(null, 1, 1);
			idle();
			Class<?> second = content().getClass();
			// A turn to portrait and back to landscape, after which the content must be the tab's
			// first list again, not the second one opened before the turn.
			for (String turn : new String[] { "+port", "+land" }) {
				RuntimeEnvironment.setQualifiers(turn);
				controller.configurationChange();
				idle();
			}
			assertEquals(first, content().getClass());
			menu = (ListView) fm.findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_list);
			menu.performItemClick(null, 1, 1);
			idle();
			// Opening row 1 again after the turn must still lead to the second list.
			assertEquals(second, content().getClass());
		}
	}

	@Test
	public void turningANormalScreenKeepsTheListShown() {
		startApp();
		tapRow(R.id.menu_list, 1);
		assertTrue(content() instanceof CountryNews);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		// A normal-size screen is never treated as tablet landscape, so the turn leaves
		// CountryNews in place.
		assertFalse(TabHostActivity.isTabLandscape);
		assertTrue(content() instanceof CountryNews);
	}

	private void saveScreenshot(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view already has its size from setup, and NATIVE graphics mode makes draw
		// produce real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
