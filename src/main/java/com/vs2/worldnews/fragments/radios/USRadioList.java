/*
 * Lists the radio stations of one U.S. state, plays a tapped station and saves a long-pressed one
 * as a favorite. The state id and name travel in the fragment arguments set by newInstance, and
 * onCreateView reads them while wiring the views. onActivityCreated runs after that and starts
 * RadioApi when the device is online. RadioApi calls Radio.geRadioList with the stored state id
 * off the main thread and hands a non-empty result to fillListView, which builds the adapter the
 * click handlers read from.
 */
package com.vs2.worldnews.fragments.radios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class USRadioList extends SherlockFragment {
	private static final String STATE_KEY = "state";
	private static final String STATE_ID_KEY = "stateId";
	private View mView;
	private ListView listView;
	private RelativeLayout layoutHeader;
	private TextView textTitle;
	private TextView textLoading;
	private RadioAdapter adapter;
	/**
	 * Read from the arguments in intiGlobals and passed to geRadioList by RadioApi.
	 */
	private int mStateId;
	private String mStateName;
	private ArrayList<Radio> mRadios;

	/**
	 * Use this factory rather than the constructor. intiGlobals reads both values through
	 * getArguments(), which is null for a fragment created without arguments, and the resulting
	 * exception would leave the view unwired.
	 */
	public static USRadioList newInstance(int stateId, String stateName) {
		USRadioList f = new USRadioList();
		Bundle args = new Bundle();
		args.putInt(STATE_ID_KEY, stateId);
		args.putString(STATE_KEY, stateName);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied against the container.
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();
		} catch (Exception e) {
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// The fetch starts here rather than in onCreateView, so listView and textLoading are
			// already assigned when onPreExecute touches them. When offline, only the
			// no-connection message is shown and the list stays empty.
			if (Utility.isOnline(getActivity())) {
				RadioApi retrieveRadios = new RadioApi();
				retrieveRadios.execute();
			} else {
				Utility.noConnectionMessage(getActivity());
			}
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		listView = (ListView) mView.findViewById(R.id.news_list);

		mStateId = getArguments().getInt(STATE_ID_KEY);
		mStateName = getArguments().getString(STATE_KEY);
		// A state name of "Ohio", for example, gives the title "United States > Ohio".
		textTitle.setText("United States > " + mStateName);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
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

				// Returning true consumes the long press, so the tap handler does not also run.
				return true;
			}
		});
	}
	
	/**
	 * Visibility is switched before the check; returns true only when there were stations to show.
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

	private void openActionDialog(final int position) {
		final String[] actionNames = { "Add favorite" };
		List<String> arr = Arrays.asList(actionNames);
		final CharSequence[] items = arr.toArray(new CharSequence[arr.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Actions");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The whole action is guarded, so a null adapter or a database failure ends
				// silently without a toast. A favorite is added only when none with the station's
				// id exists.
				try {
					if (items[item].equals(actionNames[0])) {
						Radio radio = adapter.getItem(position);
						if (!DatabaseFunctions.favoriteRadioExists(radio.getId())) {
							if (DatabaseFunctions.addFavouriteRadio(radio))
								Toast.makeText(getActivity(), "Favorite added!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "Favorite already added!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
			}
		}).create().show();
	}

	public class RadioApi extends AsyncTask<String, Integer, ArrayList<Radio>> {
		@Override
		protected void onPreExecute() {
			textLoading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			textLoading.setText("Loading...");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Radio> doInBackground(String... params) {
			ArrayList<Radio> radios = null;
			try {
				radios = Radio.geRadioList(0, mStateId);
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
					// Reached for both an empty list and a failed call, since doInBackground
					// returns null on any exception; the list stays hidden from onPreExecute.
					textLoading.setText("No Radio station found for this country");
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
