/*
 * Checks the Radio tab's Search screen (menu row 3). The type helper fills text_search and sends
 * an editor action, then the test reads search_list and the loading text. Only IME_ACTION_GO with
 * three or more characters and a connection starts a search.
 */
package com.vs2.worldnews.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.worldnewsradiospodcasts.R;

import org.junit.Test;

/** Search: a keyword of 3 characters or more, sent with Go. */
public class SearchRadioTest extends RadioTest {

	/**
	 * setText and onEditorAction act like typing and pressing the keyboard's action key; idle()
	 * runs what the action starts.
	 */
	private void type(String text, int action) {
		EditText search = (EditText) content().getView().findViewById(R.id.text_search);
		search.setText(text);
		search.onEditorAction(action);
		idle();
	}

	@Test
	public void searchListsStationsThatPlayAndClears() throws Exception {
		openRadio(3);
		type("jazz", EditorInfo.IME_ACTION_GO);
		waitForList(R.id.search_list);
		assertRows(R.id.search_list, "Sanaga Jazz", "Golden Gate Jazz");
		// Row 1 is Golden Gate Jazz; tapping it plays that station in the player.
		tapRow(R.id.search_list, 1);
		prepare();
		assertEquals("Golden Gate Jazz", playerTitle());
		click(R.id.btn_clear_results);
		assertEquals("", text(R.id.text_search));
		assertEquals(0, list(R.id.search_list).getCount());
	}

	@Test
	public void searchNeedsThreeCharactersGoAndAConnection() throws Exception {
		openRadio(3);
		type("ab", EditorInfo.IME_ACTION_GO);
		assertEquals("type atleast 3 char", toast());
		// DONE starts no search: no loading text is shown and the list never gets an adapter.
		type("jazz", EditorInfo.IME_ACTION_DONE);
		assertFalse(shown(content().getView().findViewById(R.id.text_loading)));
		assertNull(list(R.id.search_list).getAdapter());
		type("polka", EditorInfo.IME_ACTION_GO);
		// A keyword that matches no station gives this text instead of rows.
		waitUntil(() -> text(R.id.text_loading).equals("No radio station found!"));
		offline();
		type("jazz", EditorInfo.IME_ACTION_GO);
		assertEquals("No internet connection!", toast());
	}
}
