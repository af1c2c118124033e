/*
 * Shows the U.S. states read from the local database and, on a tap, opens the station list for
 * that state. fillListView loads the states synchronously on the main thread once the activity is
 * created. Each row tap replaces content_frame with a USRadioList built from the state's id and
 * its toString() text, and pushes that change on the back stack so Back returns to the states.
 */
package com.vs2.worldnews.fragments.radios;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.UnitedStatesAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.UnitedStates;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class UnitedStatesFrag extends SherlockFragment {
	private View mView;
	private ListView listView;
	private RelativeLayout layoutHeader;
	private TextView textTitle;
	private TextView textLoading;
	private UnitedStatesAdapter adapter;
	private ArrayList<UnitedStates> mStates;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list, null);
			intiGlobals();
		} catch (Exception e) {
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// Runs after onCreateView has assigned listView and textLoading, which fillListView
			// uses.
			fillListView();
		} catch (Exception e) {
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void intiGlobals() {
		layoutHeader = (RelativeLayout) mView.findViewById(R.id.layout_news_title);
		layoutHeader.setBackgroundResource(R.drawable.blue_header);
		textTitle = (TextView) mView.findViewById(R.id.text_news_title);
		listView = (ListView) mView.findViewById(R.id.news_list);
		textLoading = (TextView) mView.findViewById(R.id.text_loading);

		textTitle.setText("United States");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					UnitedStates state = adapter.getItem(position);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
					// The state's toString() text becomes the name shown in the next screen's
					// title.
					ft.replace(R.id.content_frame, USRadioList.newInstance(state.getId(), state.toString()));
					ft.addToBackStack(null);
					ft.commit();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Returns true when the database gave at least one state. A null or empty result shows "No
	 * States found!" instead, and an exception from the database call leaves the loading text
	 * hidden.
	 */
	private boolean fillListView() {
		boolean isFilled = false;
		try {
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			mStates = DatabaseFunctions.getUnitedStates();
			if (mStates != null && mStates.size() > 0) {
				adapter = new UnitedStatesAdapter(getActivity(), mStates);
				listView.setAdapter(adapter);
				isFilled = true;
			} else {
				textLoading.setText("No States found!");
				textLoading.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return isFilled;
	}
}
