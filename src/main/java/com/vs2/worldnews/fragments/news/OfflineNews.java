/*
 * Lists the pages the user saved for offline reading, as records from
 * DatabaseFunctions.getWebPages(), each tied to a file under WorldNewsApp on external storage.
 * onCreateView inflates the layout and wires the listeners through intiGlobals. onActivityCreated
 * then fills the list, so the views must exist before fillListView runs. A tap opens the saved
 * file in WebViewtActivity, and a long press offers removal, which deletes the database row, then
 * the file, then the list entry. Exceptions are caught and dropped throughout, so a failure just
 * leaves the list empty or a tap ignored.
 */
package com.vs2.worldnews.fragments.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.worldnews.WebViewtActivity;
import com.vs2.worldnews.adapters.WebPageAdapter;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.WebPage;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineNews extends SherlockFragment{
	private View mView;	
	private TextView textTitle;
	private TextView textLoading;		
	private ListView listView;
	private ArrayList<WebPage> mWebPages;
	private WebPageAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.news_list,null);
			intiGlobals();
		} catch (Exception e) {
		}
		return mView;
	}
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// Any failure here, including a null view left by a failed onCreateView, is swallowed
			// before the super call.
			fillListView();
		} catch (Exception e) {
		} 
        super.onActivityCreated(savedInstanceState);
    }

	
	private void intiGlobals(){
		textTitle    = (TextView) mView.findViewById(R.id.text_news_title);
		listView     = (ListView) mView.findViewById(R.id.news_list);
		textLoading  = (TextView) mView.findViewById(R.id.text_loading);
		
		textTitle.setText("Offline: Single Pages");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
				try {
					WebPage webpage = (WebPage) adapter.getItem(position);
					// This path must match the one in deleteWebPageFile, or removal would leave
					// the file behind.
					File file = new File(Environment.getExternalStorageDirectory() + "/WorldNewsApp/" + webpage.getFilename());
					if(file.exists()){
						Intent intent = new Intent(getActivity(), WebViewtActivity.class);
						intent.putExtra("filename", webpage.getFilename());
						intent.putExtra("web_url",  webpage.getLink());
						
						// The viewer gets "Archive" on Honeycomb or later and "Html" on older
						// versions.
						if(Utility.HoneycombOrLater())
							intent.putExtra("file_type", "Archive");
						else
							intent.putExtra("file_type", "Html");
					
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "Saved file not found!",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
	        }
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					openActionDialog(position);
				} catch (Exception e) {
				}
				// Consumed, so the lifted finger does not also tap the row.
				return true;
			}
		});
	}
	
	/**
	 * Returns true only when the adapter is set; on an empty list or an exception it returns
	 * false.
	 */
	private boolean fillListView() {
		boolean valid = false;
		try {
			textLoading.setText("");
			textLoading.setVisibility(View.GONE);
			
			mWebPages = DatabaseFunctions.getWebPages();
			// Both null and an empty list show the hint text instead of rows, and no adapter is
			// set, so there are no rows to tap or long-press.
			if(mWebPages == null || mWebPages.size() <= 0){
				textLoading.setText("You haven't saved any page of any newspaper/magazine yet!\n\n" +
						"Use the 'Save' button while browsing a website or magazine " +
						"to save a single page for later viewing.");
				
				textLoading.setVisibility(View.VISIBLE);	
				return false;
			}			
			
			adapter = new WebPageAdapter(getActivity(), mWebPages);
			listView.setAdapter(adapter);
			valid = true;		
		} catch (Exception e) {
		}
        return valid;
	}
	
	/**
	 * position is final so the dialog's click handler can still use it after this method returns.
	 */
	private void openActionDialog(final int position){
		List<String> itemlist = Arrays.asList("Remove This Page");
        final CharSequence[] items = itemlist.toArray(new CharSequence[itemlist.size()]);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Actions");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
        		// The check compares the label text, so it must stay identical to the string in
        		// itemlist above.
        		if (items[item].equals("Remove This Page")) {
        			WebPage webpage = (WebPage) adapter.getItem(position);
        			// The file and the list entry are only removed when the database delete
        			// reports success, so a failed delete leaves everything in place.
        			if(DatabaseFunctions.deleteWebPage(webpage.getId())){
        				Toast.makeText(getActivity(), "Offline Page Deleted!", Toast.LENGTH_SHORT).show();
        				deleteWebPageFile(webpage.getFilename());
        				// The entry is removed by position from mWebPages, and the adapter is then
        				// told to redraw.
        				mWebPages.remove(position);
        				adapter.notifyDataSetChanged();
        			}
        		}
         }
       }).create().show();
	}
	
	public void deleteWebPageFile(String fileName) {
		try {
			 File file = new File(Environment.getExternalStorageDirectory() + "/WorldNewsApp/" + fileName);
             // isFile skips directories, a missing file is silently ignored, and the result of
             // delete is not checked.
             if (file.isFile() && file.exists()) {
                 file.delete();
             }
		 } catch (Exception e) {
		 }
	}	
}
