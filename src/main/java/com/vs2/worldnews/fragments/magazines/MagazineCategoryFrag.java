/*
 * Shows a list of magazine categories and opens the magazine list for the category the user taps.
 * On first display nothing is held yet, so onActivityCreated starts MagazineCategoryApi when the
 * device is online. That task fetches off the main thread and stores a non-empty result in
 * mCategories. fillListView is the shared step that turns mCategories into a fresh adapter and
 * shows the list; it is also rerun from onResume. Row taps read the adapter, so they depend on
 * fillListView having set it.
 */
package com.vs2.worldnews.fragments.magazines;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.MagazineCategoryAdapter;
import com.vs2.worldnews.objects.MagazineCategory;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class MagazineCategoryFrag extends SherlockFragment {

	private View mView;
	private TextView textTitle,textLoading;
	private ListView listView;
	private MagazineCategoryAdapter adapter;
	/**
	 * Lives on the fragment instance rather than the view. After Back returns from the magazine
	 * list, the view is rebuilt but this list is still held, so no new fetch is needed.
	 */
	private ArrayList<MagazineCategory> mCategories;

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
			// Returns false only while mCategories is null or empty. Only in that case is a
			// network fetch started; otherwise the held list is shown at once.
			if(!fillListView()){
				if(Utility.isOnline(getActivity()))
					new MagazineCategoryApi().execute();
				else
					Utility.noConnectionMessage(getActivity());
			}
		}catch(Exception e){}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Rebuilds the adapter from whatever is in mCategories. While nothing is held yet, the
		// loading text or message of the fetch stays shown.
		fillListView();
		super.onResume();
	}
	
	private void intiGlobals(){
		textTitle = (TextView)mView.findViewById(R.id.text_news_title);
		textLoading = (TextView)mView.findViewById(R.id.text_loading);
		listView = (ListView)mView.findViewById(R.id.news_list);
		textTitle.setText("List of Magazines");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// adapter is assigned only inside fillListView, and rows only exist after that, so
				// it is set whenever a row can be tapped.
				MagazineCategory c = adapter.getItem(position);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The four animations are, in order: enter, exit, and the pop-enter and pop-exit
				// pair played when Back reverses this transaction.
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up, R.anim.slide_out_right);
				// The id selects which magazines the next screen fetches; toString() becomes its
				// title text.
				ft.replace(R.id.content_frame, MagazineListFrag.newInstance(c.getId(), c.toString()));
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}
	
	/**
	 * Builds a new adapter on every call instead of updating the old one. A null or empty list
	 * leaves every view untouched, so the loading or "No category found" text stays visible.
	 */
	private boolean fillListView(){
		boolean filled = false;
		try{
			if(mCategories != null && mCategories.size() > 0){
				listView.setVisibility(View.VISIBLE);
				textLoading.setVisibility(View.GONE);
				adapter = new MagazineCategoryAdapter(getActivity(), mCategories);
				listView.setAdapter(adapter);
				filled = true;
			}
		}catch(Exception e){}
		return filled;
	}
	
	public class MagazineCategoryApi extends AsyncTask<String, Integer, ArrayList<MagazineCategory>>{
		
		@Override
		protected void onPreExecute() {
			// INVISIBLE rather than GONE keeps the list's space in the layout while the loading
			// text is shown.
			listView.setVisibility(View.INVISIBLE);
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<MagazineCategory> doInBackground(
				String... params) {
			ArrayList<MagazineCategory> categories = null;
			try{
				// Runs on a background thread. Any exception leaves categories null, which
				// onPostExecute handles the same way as an empty result.
				categories = MagazineCategory.getCategories();
			}catch(Exception e){}
			
			return categories;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MagazineCategory> result) {
			try{
				if(result != null && result.size() > 0){
					mCategories = result;
					fillListView();
				}else{
					// mCategories is not assigned here, so on the first load it stays null. The
					// next onActivityCreated will therefore try the fetch again.
					textLoading.setText("No category found");
				}
			}catch(Exception e){}
			
			super.onPostExecute(result);
		}
	}
}
