/*
 * Tests favourite radio stations through RadioTest's helpers. It adds stations by long press from
 * each station list, plays and removes one from the Favorites list, and adds a custom channel link
 * through the add dialog's checks. Each list words the add action and its toasts differently, so
 * addTwice takes the texts to expect. The player title shows what, if anything, is playing.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Radio;
import com.worldnewsradiospodcasts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Favorites: added by a long press on a station, played, removed, or added as a channel link. */
public class FavoriteRadioTest extends RadioTest {

	/** Long-presses the first station twice: added once, then refused. */
	private void addTwice(int listId, String action, String added, String already) {
		// The same first station is added twice, and the second add must be refused.
		longPress(listId, 0);
		chooseAction(action);
		assertEquals(added, toast());
		longPress(listId, 0);
		chooseAction(action);
		assertEquals(already, toast());
	}

	@Test
	public void aLongPressAddsAStationOnceFromEveryList() throws Exception {
		openRadio(0);
		tapRow(R.id.news_list, 4);
		waitForList(R.id.news_list);
		addTwice(R.id.news_list, "Add favorite", "Favorite added!", "Favorite already added!");
		back();
		// The title bar opens the country picker for a second list.
		click(R.id.layout_news_title);
		pickCountry("Canada");
		waitForList(R.id.news_list);
		addTwice(R.id.news_list, "Add to Favorites", "Added to Favorites!", "Already in Favorites!");
		back();
		tapRow(R.id.menu_list, 1);
		((EditText) content().getView().findViewById(R.id.text_search)).setText("Cameroon");
		tapRow(R.id.country_list, 0);
		waitForList(R.id.news_list);
		addTwice(R.id.news_list, "Add favorite", "Favorite added!", "Favorite already added!");
		back();
		back();
		tapRow(R.id.menu_list, 3);
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		search.setText("pop");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitForList(R.id.search_list);
		addTwice(R.id.search_list, "Add To Favorites", "Added to Favorites!", "It was already in your Favorites!");
		// A long press only opens the actions: nothing was played.
		assertEquals("Select station to play", playerTitle());
		back();
		tapRow(R.id.menu_list, 2);
		// Favorites holds one station per list, four in all, since each duplicate was refused.
		assertRows(R.id.news_list, "Thames Pop Radio", "Radio Wouri FM", "Maple Rock 101", "Pacific Surf FM");
	}

	@Test
	public void aFavoritePlaysAndALongPressRemovesIt() throws Exception {
		startApp();
		// Two favourites are seeded straight into the database after start.
		DatabaseFunctions.addFavouriteRadio(new Radio(6, 235, "Thames Pop Radio", "http://radio3.example/stream/thames-pop", ""));
		DatabaseFunctions.addFavouriteRadio(new Radio(4, 41, "Maple Rock 101", "http://radio2.example/stream/maple-rock", ""));
		openRow(2);
		assertEquals("Favorites", text(R.id.text_news_title));
		tapRow(R.id.news_list, 1);
		// Row 1 is Thames Pop Radio though it was added first, so the shown order is not insertion
		// order.
		prepare();
		assertEquals("Thames Pop Radio", playerTitle());
		// Removing the other station leaves the playing one untouched.
		longPress(R.id.news_list, 0);
		chooseAction("Remove from Favorites");
		assertEquals("Deleted from Favorites!", toast());
		assertRows(R.id.news_list, "Thames Pop Radio");
		assertEquals(1, DatabaseFunctions.getFavRadios().size());
		assertEquals("Thames Pop Radio", playerTitle());
	}

	@Test
	public void aChannelLinkNeedsATitleAValidNewLink() throws Exception {
		openRadio(2);
		assertEquals("No favorites found", text(R.id.text_loading));
		click(R.id.image_set_location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText title = (EditText) dialog.findViewById(R.id.text_title);
		EditText link = (EditText) dialog.findViewById(R.id.text_link);
		// Checks run in order (title, link present, link form, duplicate), each with its own
		// toast, and the dialog stays open until one passes.
		dialog.findViewById(R.id.btn_add_link).performClick();
		assertEquals("Please add title", toast());
		title.setText("My Jazz");
		dialog.findViewById(R.id.btn_add_link).performClick();
		assertEquals("Please add channel link", toast());
		link.setText("radio one");
		dialog.findViewById(R.id.btn_add_link).performClick();
		assertEquals("Channel url is not valid", toast());
		link.setText("http://radio1.example/stream/sanaga-jazz");
		dialog.findViewById(R.id.btn_add_link).performClick();
		assertEquals("Channel added successfully!", toast());
		// The dialog is seen closed only after the looper runs.
		idle();
		assertEquals(false, dialog.isShowing());
		assertRows(R.id.news_list, "My Jazz");
		click(R.id.image_set_location);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_title)).setText("Again");
		((EditText) dialog.findViewById(R.id.text_link)).setText("http://radio1.example/stream/sanaga-jazz");
		// A second entry with the same link is refused even though its title differs.
		dialog.findViewById(R.id.btn_add_link).performClick();
		assertEquals("Channel already added!", toast());
		tapRow(R.id.news_list, 0);
		prepare();
		assertEquals("My Jazz", playerTitle());
	}
}
