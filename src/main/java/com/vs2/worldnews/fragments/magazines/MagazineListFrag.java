/*
 * Lists the magazines of one category, whose id and name come from the arguments that newInstance
 * sets. Each onActivityCreated starts MagazineApi when the device is online, which fetches the
 * category's magazines in the background and shows them through fillListView. A tap opens the
 * magazine's web URL in WebViewtActivity. A long press opens a one-item action dialog that adds
 * the magazine to favorites through DatabaseFunctions, after first checking whether it is already
 * stored under the MAGAZINE type.
 */
package com.vs2.worldnews.fragments.magazines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.MagazineAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.Magazine;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MagazineListFrag extends SherlockFragment{
	
	private View mView;
	private TextView textTitle,textLoading;
	private ListView listView;
	private MagazineAdapter adapter;
	private ArrayList<Magazine> mMagazines;
	
	private int mCategoryId;
	private String mCategoryName;
	
	/**
	 * Both keys are written by newInstance and read back in intiGlobals, so the two places must
	 * use the same strings.
	 */
	private static final String CATEGORY_ID_KEY = "categoryId";
	private static final String CATEGORY_KEY = "category"; 
	
	/**
	 * The values go into the arguments bundle rather than constructor fields because the framework
	 * restores that bundle when it recreates the fragment.
	 */
	public static MagazineListFrag newInstance(int categoryId, String category){
		MagazineListFrag frag = new MagazineListFrag();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORY_ID_KEY, categoryId);
		bundle.putString(CATEGORY_KEY, category);
		frag.setArguments(bundle);
		
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.news_list, null);

		intiGlobals();

		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			// The fetch runs on every call, even when mMagazines already holds results. Returning
			// here through Back therefore reloads the list from the network.
			if(Utility.isOnline(getActivity()))
				new MagazineApi().execute();
			else
				Utility.noConnectionMessage(getActivity());
		}catch(Exception e){}
		super.onActivityCreated(savedInstanceState);
	}
	
	private void intiGlobals(){
		textTitle = (TextView)mView.findViewById(R.id.text_news_title);
		textLoading = (TextView)mView.findViewById(R.id.text_loading);
		listView = (ListView)mView.findViewById(R.id.news_list);
		// Requires creation through newInstance; without arguments, getArguments() returns null
		// and this throws inside onCreateView. A missing id key reads as 0.
		mCategoryId = getArguments().getInt(CATEGORY_ID_KEY);
		mCategoryName = getArguments().getString(CATEGORY_KEY);
		
		// String concatenation turns a null name into the literal text "null" rather than
		// throwing.
		textTitle.setText("" + mCategoryName);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					// Any failure while reading the row or starting the activity is shown to the
					// user as the exception's text in a long toast.
					Magazine m = (Magazine) adapter.getItem(position);
					Intent intent = new Intent(getActivity(), WebViewtActivity.class);
					// The page to load is passed under the extra key "web_url".
					intent.putExtra("web_url", m.getWebUrl());
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					openActionDialog(position);
				}catch(Exception e){}
				
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
	}
	
	/**
	 * Unlike the category screen, the list is shown and the loading text hidden before the data is
	 * checked. This is only reached from onPostExecute with a non-empty result, so the list is
	 * always filled there.
	 */
	private boolean fillListView(){
		boolean filled = false;
		listView.setVisibility(View.VISIBLE);
		textLoading.setVisibility(View.GONE);
		try{
			if(mMagazines != null && mMagazines.size() > 0){
				adapter = new MagazineAdapter(getActivity(), mMagazines);
				listView.setAdapter(adapter);
				filled = true;
			}
		}catch(Exception e){}
		return filled;
	}
	
	private void openActionDialog(final int position){
		// The same label text is compared in onClick below. Changing one without the other makes
		// choosing the action do nothing.
		List<String> list = Arrays.asList("Add to Favorites");
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		builder.setTitle("Actions"); 
		builder.setItems(items, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item) { 
				// Each element was converted from a String, so equals compares the text.
				if(items[item].equals("Add to Favorites")){
					// position is the row index captured when the long press opened the dialog.
					// The magazine itself is read from the adapter only when the action is chosen.
					Magazine m = (Magazine) adapter.getItem(position);
					// Looks up the magazine's web URL together with the MAGAZINE favorite type. If
					// it is found, nothing is written and the "already in your Favorites" toast is
					// shown instead.
					if(!DatabaseFunctions.favoriteExists(m.getWebUrl(), Favorite.MAGAZINE)){
						// If addFavourite returns false, nothing is written and no message is
						// shown.
						if(DatabaseFunctions.addFavourite(m.getId(), m.getMagazineTitle(), m.getWebUrl(), Favorite.MAGAZINE)){
							Toast.makeText(getActivity(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
						}
					}else
						Toast.makeText(getActivity(), "This was already in your Favorites list!", Toast.LENGTH_SHORT).show();
				}
			} 
		}).create().show();
	}
	
	public class MagazineApi extends AsyncTask<String, Integer, ArrayList<Magazine>>{
		
		@Override
		protected void onPreExecute() {
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			// INVISIBLE keeps the list's space in the layout while the loading text shows.
			listView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<Magazine> doInBackground(
				String... params) {
			ArrayList<Magazine> magazine = null;
			try{
				// mCategoryId is read on the background thread. It was set in intiGlobals during
				// onCreateView, before onActivityCreated starts this task. Any exception leaves
				// the result null.
				magazine = Magazine.getMagazines(mCategoryId);
			}catch(Exception e){}
			
			return magazine;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Magazine> result) {
			try{
				if(result != null && result.size() > 0){
					mMagazines = result;
					fillListView();
				}else{
					// Reached for both a null and an empty result. mMagazines keeps its earlier
					// value, and the list stays invisible.
					textLoading.setText("No magazine found in this category");
				}
			}catch(Exception e){}
			
			super.onPostExecute(result);
		}
	}
}
