/*
 * Shows the podcast tab's menu and swaps the matching screen into the content frame when an item
 * is tapped. The list rows come from a string array and an icon array given to MenuAdapter, and
 * selectMenu maps each row position to a screen. In tablet landscape it remembers which screen is
 * showing in CurrentFrag so tapping that item again is ignored; elsewhere every tap loads a fresh
 * screen onto the back stack.
 */
package com.vs2.worldnews.fragments.podcasts;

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
import com.worldnewsradiospodcasts.R;

public class PodcastMenu extends SherlockFragment {
	private View mView;
	private ListView listview;
	private Resources resource;

	/**
	 * Row positions in R.array.podcast_menu, so their order must match that array's entries.
	 */
	private static final int CHANNEL = 0;
	private static final int OFFLINE = 1;
	private static final int FAVORITE = 2;
	private static final int SEARCH = 3;
	private static final int RECENT_EPISODES = 4;
	/**
	 * Each menu starts at CHANNEL, the list the tab shows beside it in tablet landscape, so a first
	 * tap on Channels there does nothing until another item has been chosen.
	 */
	private int CurrentFrag = CHANNEL;

	@Override
	@SuppressLint("Recycle")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.menu, container, false);
			listview = (ListView) mView.findViewById(R.id.menu_list);
			resource = getActivity().getResources();
			String[] _options = resource.getStringArray(R.array.podcast_menu);
			// The icon TypedArray is handed to MenuAdapter and not recycled here, which is what
			// the Recycle lint suppression covers.
			TypedArray _icons = resource.obtainTypedArray(R.array.podcast_menu_icon);
			MenuAdapter _adapter = new MenuAdapter(getActivity(), R.layout.menu, _options, _icons);
			listview.setAdapter(_adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectMenu(position);
				}
			});
		} catch (Exception e) {

		}
		return mView;
	}

	// in tablet landscape the selected fragment is not reloaded and no back stack is kept
	private void selectMenu(int position) {
		// Each case checks the landscape flag on each tap, so a rotation changes the behaviour of
		// the very next tap.
		switch (position) {
		case CHANNEL:
			if (TabHostActivity.isTabLandscape) {
				if (CurrentFrag != CHANNEL) {
					CurrentFrag = CHANNEL;
					loadChannel(false);
				}
			} else {
				// Outside tablet landscape CurrentFrag is left unchanged, and repeated taps on the
				// same item stack one fragment per tap.
				loadChannel(true);
			}
			break;
		case RECENT_EPISODES:
			if (TabHostActivity.isTabLandscape) {
				if (CurrentFrag != RECENT_EPISODES) {
					CurrentFrag = RECENT_EPISODES;
					loadRecentEpisodes(false);
				}
			} else {
				loadRecentEpisodes(true);
			}
			break;
		case OFFLINE:
			if (TabHostActivity.isTabLandscape) {
				if (CurrentFrag != OFFLINE) {
					CurrentFrag = OFFLINE;
					loadOffline(false);
				}
			} else {
				loadOffline(true);
			}
			break;
		case FAVORITE:
			if (TabHostActivity.isTabLandscape) {
				if (CurrentFrag != FAVORITE) {
					CurrentFrag = FAVORITE;
					loadFavorite(false);
				}
			} else {
				loadFavorite(true);
			}
			break;
		case SEARCH:
			if (TabHostActivity.isTabLandscape) {
				if (CurrentFrag != SEARCH) {
					CurrentFrag = SEARCH;
					loadSearch(false);
				}
			} else {
				loadSearch(true);
			}
			break;
		// Positions beyond RECENT_EPISODES, such as extra entries in the menu array, do nothing.
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each load method replaces the content frame with a new fragment instance; only the class and
	 * the back-stack flag differ between them.
	 */
	private void loadChannel(boolean isBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, new PodcastChannel());
		if (isBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	private void loadOffline(boolean isBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, new OfflinePodcast());
		if (isBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	private void loadFavorite(boolean isBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, new FavoritePodcast());
		if (isBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	private void loadSearch(boolean isBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, new SearchPodcast());
		if (isBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	private void loadRecentEpisodes(boolean isBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, new RecentEpisodes());
		if (isBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

}
