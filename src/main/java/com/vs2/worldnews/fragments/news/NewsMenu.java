/*
 * Builds the news section menu from the string and icon array resources and swaps the chosen
 * section's fragment into the content frame when a row is tapped. The tapped row index selects a
 * case in selectMenu, which calls one of eight loaders that replace content_frame with a new
 * fragment instance. In landscape tab mode the menu remembers the section on screen in
 * CurrentFrag, ignores a second tap on that row, and keeps transactions off the back stack. In
 * portrait every tap loads again and pushes the transaction, so Back walks through earlier
 * sections.
 */
package com.vs2.worldnews.fragments.news;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.TabHostActivity;
import com.vs2.worldnews.adapters.MenuAdapter;
import com.vs2.worldnews.fragments.magazines.MagazineCategoryFrag;
import com.worldnewsradiospodcasts.R;

public class NewsMenu extends SherlockFragment {

	private ListView listview;
	private View mView;
	private Resources resource;
	
	/**
	 * These values are row indexes into R.array.news_menu, so the array's order must match them;
	 * reordering the array without these constants sends taps to the wrong section.
	 */
	private static final int LOCAL         = 0;
	private static final int COUNTRY       = 1;
	private static final int MAGAZINE      = 2;
	private static final int FAVORITE      = 3;
	private static final int SEARCH        = 4;
	private static final int RSS           = 5;
	private static final int OFFLINE       = 6;
	private static final int OFFLINE_SCHEDULE = 7;
	
	
	/**
	 * Each menu starts at LOCAL, the list the tab shows beside it in landscape, so a first tap on
	 * that row in landscape loads nothing.
	 */
	private int CurrentFrag = LOCAL;	
	
	
	/**
	 * The TypedArray from obtainTypedArray is handed to the adapter instead of being recycled
	 * here, and this annotation silences the lint check about that.
	 */
	@SuppressLint("Recycle")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mView                  =  inflater.inflate(R.layout.menu, container, false);  
		listview               =  (ListView) mView.findViewById(R.id.menu_list);
		resource               =  getActivity().getResources();;
		
		String[] options       = resource.getStringArray(R.array.news_menu); 
		TypedArray icons       = resource.obtainTypedArray(R.array.news_menu_icon);  
		MenuAdapter adapter    = new MenuAdapter(getActivity(), R.layout.menu, options, icons);  
 
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter position is passed unchanged, so the row index is the switch key in
				// selectMenu.
				selectMenu(position);
			}			
		});
		return mView;
	}
	
	
	/**
	 * For example, in landscape with CurrentFrag at LOCAL, tapping row 2 sets MAGAZINE and calls
	 * loadMagazine(false), and tapping row 2 again breaks out with nothing loaded. In portrait,
	 * two taps on row 2 commit two replacements and push both.
	 */
	private void selectMenu(int position){
		switch (position) {
		case LOCAL:
			// The static flag is read at tap time, so rotating between taps switches branches.
			// CurrentFrag is only updated in the landscape branch, so after portrait taps it may
			// not match what is shown.
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == LOCAL)
					break;				
				CurrentFrag = LOCAL;
				loadLocal(false);
			}else{
				loadLocal(true);
			}
			break;
			
		case COUNTRY:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == COUNTRY)
					break;				
				CurrentFrag = COUNTRY;
				loadCountry(false);
			}else{
				loadCountry(true);
			}
			break;
			
		case MAGAZINE:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == MAGAZINE)
					break;				
				CurrentFrag = MAGAZINE;
				loadMagazine(false);
			}else{
				loadMagazine(true);
			}
			break;
			
		case FAVORITE:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == FAVORITE)
					break;				
				CurrentFrag = FAVORITE;
				loadFavorite(false);
			}else{
				loadFavorite(true);
			}
			break;
			
		case SEARCH:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == SEARCH)
					break;				
				CurrentFrag = SEARCH;
				loadSearch(false);
			}else{
				loadSearch(true);
			}
			break;
		case RSS:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == RSS)
					break;				
				CurrentFrag = RSS;
				loadRss(false);
			}else{
				loadRss(true);
			}
			break;	
		case OFFLINE:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == OFFLINE)
					break;				
				CurrentFrag = OFFLINE;
				loadOffline(false);
			}else{
				loadOffline(true);
			}
			break;
			
		case OFFLINE_SCHEDULE:
			if(TabHostActivity.isTabLandscape){
				if(CurrentFrag == OFFLINE_SCHEDULE)
					break;				
				CurrentFrag = OFFLINE_SCHEDULE;
				loadOfflineSchedule(false);
			}else{
				loadOfflineSchedule(true);
			}
			break;
		// Positions above 7, such as extra rows in the array, do nothing.
		default:
			break;		
		
		}
		
	}
	
	
	
	/**
	 * When addToBackStack is true the replacement goes on the back stack. The animations are enter, exit,
	 * pop enter and pop exit, and all the loaders below use the same ones.
	 */
	private void loadLocal(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        // replace removes whatever fragment currently fills content_frame, including a section
        // loaded earlier, and each call builds a fresh fragment with no state carried over.
        ft.replace(R.id.content_frame, new LocalNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        // commit only schedules the transaction; the fragment change happens later on the main
        // thread.
        ft.commit();
	}
	
	private void loadCountry(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new CountryNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	private void loadMagazine(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new MagazineCategoryFrag());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	private void loadFavorite(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new FavoriteNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	private void loadSearch(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new SearchNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	private void loadRss(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new RssNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	private void loadOffline(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new OfflineNews());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
	/**
	 * ScheduleList is the fragment for the OFFLINE_SCHEDULE row, the last position handled.
	 */
	private void loadOfflineSchedule(boolean addToBackStack){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, 
				R.anim.slide_up, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, new ScheduleList());
        if(addToBackStack) {ft.addToBackStack(null);}
        ft.commit();
	}
	
}
