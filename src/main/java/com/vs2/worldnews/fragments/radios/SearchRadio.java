/*
 * Lets the user search radio stations by name, plays a tapped result and offers to save a
 * long-pressed result as a favorite. The Go action on the search box starts RadioSearchApi, which
 * runs Radio.getRadioSearch off the main thread. On success it stores the results in mRadios and
 * rebuilds the adapter through fillListView. The clear button and the tap and long-press handlers
 * all read mRadios or adapter, which stay null until a search has returned at least one station.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.RadioAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchRadio extends SherlockFragment {
	private View mView;
	private ListView listView;
	private TextView textLoading;
	private EditText textSearch;
	private Button btnClear;
	private RadioAdapter adapter;
	/**
	 * Holds the latest non-empty search result; an empty or failed search leaves the previous
	 * value in place.
	 */
	private ArrayList<Radio> mRadios;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.radio_search_list, container, false);
			initGlobals();
		} catch (Exception e) {
		}
		return mView;
	}

	private void initGlobals() {
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		btnClear = (Button) mView.findViewById(R.id.btn_clear_results);

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both null checks cover a tap before any search has succeeded.
				textLoading.setVisibility(View.GONE);
				textSearch.setText("");
				if (mRadios != null)
					mRadios.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
		setupSearch();
		setupList();
	}

	private void setupList() {
		listView = (ListView) mView.findViewById(R.id.search_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Before any successful search the adapter is null; the resulting exception is
					// caught and the tap does nothing.
					Radio radio = adapter.getItem(position);
					TabHostActivity.playerFragment.playRadio(radio);
				} catch (Exception ex) {
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception ex) {
				}

				// Returning true consumes the long press, so the plain click handler does not also
				// fire.
				return true;
			}
		});
	}

	private void setupSearch() {
		textSearch = (EditText) mView.findViewById(R.id.text_search);
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden for every editor action, not only Go.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				try {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (Utility.isOnline(getActivity())) {
							// At least three characters are needed: "ab" has length 2 and only
							// shows the toast, while "abc" starts a search.
							if (v.getText().length() > 2) {
								RadioSearchApi radio = new RadioSearchApi();
								radio.execute(v.getText().toString());
							} else {
								Toast.makeText(getActivity(), "type atleast 3 char", Toast.LENGTH_SHORT).show();
							}
						} else {
							Utility.noConnectionMessage(getActivity());
						}
					}
				} catch (Exception e) {
				}
				// Returning false lets the editor also run its default handling of the action.
				return false;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The list is made visible and the loading text hidden before the check, whatever the outcome.
	 * Returns true only when mRadios has stations and a new adapter was set.
	 */
	private boolean fillListView() {
		boolean isFilled = false;
		listView.setVisibility(View.VISIBLE);
		textLoading.setVisibility(View.GONE);

		try {
			if (mRadios != null && mRadios.size() > 0) {
				adapter = new RadioAdapter(getActivity(), mRadios);
				listView.setAdapter(adapter);
				isFilled = true;
			}
		} catch (Exception e) {
		}
		return isFilled;
	}

	/**
	 * A one-entry dialog; the chosen label is matched against actionNames[0] to pick the action.
	 * The station is added only when no favorite with its id exists, and the success toast shows
	 * only if addFavouriteRadio returns true.
	 */
	private void openActionDialog(final int position) {
		final String[] actionNames = { "Add To Favorites" };
		List<String> arr = Arrays.asList(actionNames);
		final CharSequence[] items = arr.toArray(new CharSequence[arr.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(actionNames[0])) {
					Radio radio = adapter.getItem(position);
					if (!DatabaseFunctions.favoriteRadioExists(radio.getId())) {
						if (DatabaseFunctions.addFavouriteRadio(radio))
							Toast.makeText(getActivity(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "It was already in your Favorites!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).create().show();
	}

	public class RadioSearchApi extends AsyncTask<String, Integer, ArrayList<Radio>> {
		@Override
		protected void onPreExecute() {
			// The list is hidden while loading and becomes visible again only through
			// fillListView, so after an empty result it stays hidden under the message.
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			listView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Radio> doInBackground(String... params) {
			// A null return stands for any failure in the lookup, and onPostExecute treats it like
			// an empty result.
			ArrayList<Radio> radios = null;
			try {
				radios = Radio.getRadioSearch(params[0]);
			} catch (Exception e) {
			}
			return radios;
		}

		@Override
		protected void onPostExecute(ArrayList<Radio> result) {
			try {
				if (result != null && result.size() > 0) {
					mRadios = result;
					fillListView();
				} else {
					textLoading.setText("No radio station found!");
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
