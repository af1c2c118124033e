/*
 * Lets the user search a public podcast directory by keyword and lists the matches. Pressing Go in
 * the search field, when online and with at least three characters, starts a PodcastSearchApi
 * task. Its background step builds the query URL, downloads the JSON array and turns each element
 * into a PodcastLink; its completion step stores the list in mSearchList and builds a new adapter.
 * onResume rebuilds the adapter from mSearchList so results reappear on return, and textLoading
 * and listView swap visibility between a running search and shown results.
 */
package com.vs2.worldnews.fragments.podcasts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.adapters.PodcastSearchAdapter;
import com.vs2.worldnews.objects.PodcastLink;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPodcast extends SherlockFragment {
	private View mView;
	private ListView listView;
	private EditText textSearch;
	private Button btnClear;
	private RelativeLayout layouHeader;
	private Spinner spinnerSearchType;
	private PodcastSearchAdapter adapter;
	private TextView textLoading;
	private ArrayList<PodcastLink> mSearchList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_search_list, container, false);
			initGlobals();
			
		} catch (Exception e) {
		}

		return mView;
	}
	

	@Override
	public void onResume() {

		// mSearchList stays null until the first search that returns results.
		if (mSearchList != null) {

			fillListView();
		}
		super.onResume();
	}
	
	private void initGlobals(){
		textLoading = (TextView) mView.findViewById(R.id.text_loading);
		btnClear = (Button) mView.findViewById(R.id.btn_clear_results);
		layouHeader = (RelativeLayout) mView.findViewById(R.id.layout_news_title);
		layouHeader.setBackgroundResource(R.drawable.red_header);
		spinnerSearchType = (Spinner) mView.findViewById(R.id.spinner_search_filter);
		spinnerSearchType.setVisibility(View.GONE);
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					textLoading.setVisibility(View.GONE);
					textSearch.setText("");
					// The shared list is emptied in place and the adapter built from it is
					// notified, so the rows disappear without a new adapter.
					if(mSearchList!=null){
						mSearchList.clear();
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();	
					}
									

				} catch (Exception e) {
				}				
			}
		});
		
		// setupSearch assigns textSearch, which the clear button handler above uses.
		setupSearch();
		setupList();
		
	}
	
	private void setupList(){
		listView = (ListView) mView.findViewById(R.id.search_list);
		// Tapping a result does nothing here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}
	
	private void setupSearch(){
		textSearch = (EditText) mView.findViewById(R.id.text_search);
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity()
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            // The keyboard is hidden for every editor action, before the action type is
	            // checked.
	            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				try {

					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (Utility.isOnline(getActivity())) {
							// At least three characters are required; "ab" is rejected with a
							// toast.
							if(v.getText().length()>2){
								new PodcastSearchApi().execute(v.getText().toString());
							}else{
								Toast.makeText(getActivity(), "type atleast 3 char", Toast.LENGTH_SHORT).show();
							}
							
							

						} else {

							Utility.noConnectionMessage(getActivity());
						}

					}

				} catch (Exception e) {
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Always shows the list and hides the loading text, even when there are no results, and builds
	 * a fresh adapter with the activity's support fragment manager.
	 */
	private boolean fillListView() {
		boolean filled = false;
		listView.setVisibility(View.VISIBLE);
		textLoading.setVisibility(View.GONE);
		try {
	
			if (mSearchList != null && mSearchList.size() > 0) {
				
				FragmentManager fm = this.getActivity().getSupportFragmentManager();
				adapter = new PodcastSearchAdapter(this.getActivity(), mSearchList,fm);
				listView.setAdapter(adapter);
				filled = true;
			}

		} catch (Exception e) {
		}
		return filled;
	}
	
	public class PodcastSearchApi extends AsyncTask<String, Integer, ArrayList<PodcastLink>> {

		@Override
		protected void onPreExecute() {
			textLoading.setVisibility(View.VISIBLE);
			textLoading.setText("Loading...");
			// The list stays invisible until results arrive; a failed or empty search leaves it
			// hidden behind the "No result found!" text.
			listView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<PodcastLink> doInBackground(String... params) {
			ArrayList<PodcastLink> list = null;
			try {
				

				// searchPodcast returns null on failure, and any other exception here also yields
				// null.
				list = searchPodcast(params[0]);

			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<PodcastLink> result) {
			try {
				if(result!=null && result.size()>0){
					mSearchList = result;
					fillListView();	
				}else{
					textLoading.setText("No result found!");
				}				
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * The keyword is URL-encoded as UTF-8, so "world news" is sent as "world+news". An element
	 * missing any of the four keys is skipped alone, while a body that is not a JSON array, such
	 * as the empty string from a failed request, makes the whole result null.
	 */
	private ArrayList<PodcastLink> searchPodcast(String keyword){

		ArrayList<PodcastLink> links = new ArrayList<PodcastLink>();
		try {
			
			String url = "https://gpodder.net/search.json?q="+ URLEncoder.encode(keyword, "utf-8");

			String jsonData = getJsonArrayString(url);

			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					PodcastLink link = new PodcastLink();
					link.setTitle(json.getString("title"));
					link.setDescription(json.getString("description"));
					link.setmImageUrl(json.getString("logo_url"));
					link.setLink(json.getString("url"));
					
					links.add(link);

				} catch (JSONException e) {
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			links = null;
		}catch (Exception e) {
			links = null;
		}

		return links;
	}
	
	/**
	 * Returns the response body only for status 200, with lines joined without separators; any
	 * other status or an I/O error yields an empty string.
	 */
	private String getJsonArrayString(String url){

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();		
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, and with it the response stream, whatever the outcome.
			client.getConnectionManager().shutdown();
		}
		
		return builder.toString();
	}
	
}
