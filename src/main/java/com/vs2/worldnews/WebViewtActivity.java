/*
 * Shows a news page in a WebView, either live from the web or from a copy saved on external
 * storage, with menu items to favourite, share or save the page and an ad banner for non-premium
 * users. onCreate reads the intent extras to choose between a saved archive or HTML file, a live
 * URL, and a scheduled copy looked up in the database by news id and URL. MyWebClient handles
 * every clicked link, and in scheduled mode it pushes the link onto urlStack and loads the saved
 * copy when one exists. onBackPressed walks that stack back. url and currentLink are static, so
 * their values carry over between instances.
 */
package com.vs2.worldnews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.utils.Utility;
import com.vs2.worldnews.utils.WebArchiveReader;
import com.worldnewsradiospodcasts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewtActivity extends SherlockActivity {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private MenuItem menuSave;

	private ActionBar mActionBar;
	/**
	 * Base address of the page. loadNews loads it, and on older versions in scheduled mode,
	 * clicked local links are rebuilt from it.
	 */
	private static String url;

	/**
	 * True from Honeycomb on. It makes saving and scheduled copies use web archives (.xml) instead
	 * of plain HTML files.
	 */
	private boolean isHigherVersion = false;
	/**
	 * The last link shown or clicked. The share item sends it.
	 */
	private static String currentLink;
	/**
	 * History for scheduled mode. The top entry is the page on screen, and the entries below it
	 * are where Back returns.
	 */
	private Stack<String> urlStack;
	/**
	 * Set only by the two scheduled loaders. It switches link handling and Back from the WebView's
	 * own history to urlStack.
	 */
	private boolean isScheduled = false;
	private int newsId;

	private RelativeLayout layoutAdmob;
	private AdView adView;

	private String newsTitle;

	private String fileType;

	public WebViewtActivity() {
		urlStack = new Stack<String>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		try {

			initGlobals();
			// A saved copy comes with file_type Archive or Html plus a filename extra naming a
			// file directly under WorldNewsApp.
			if (getIntent().hasExtra("file_type")) {
				Log.e("load type", getIntent().getStringExtra("file_type"));
				fileType = getIntent().getStringExtra("file_type");
				if (fileType.equals("Archive")) {
					loadArchive();
				} else if (fileType.equals("Html")) {
					loadHtml();
				}

			}

			if (getIntent().hasExtra("web_url")) {
				url = getIntent().getStringExtra("web_url");
				url = url.trim();
				currentLink = url;

				// When file_type is present, the saved copy is already loading, so web_url only
				// replaces url and currentLink, which sharing and link rebuilding use.
				if (!getIntent().hasExtra("file_type")) {
					urlStack.push(url);
					loadNews();
				}

			}

			// Read before load_type because the scheduled loaders look the file up by this id.
			// Without the extra it stays 0.
			if (getIntent().hasExtra("id")) {
				newsId = getIntent().getIntExtra("id", 0);
			}

			if (getIntent().hasExtra("load_type")) {
				// A local load also needs web_url, because the saved file name is looked up by
				// newsId together with url.
				if (getIntent().getStringExtra("load_type").equals("local")) {
					if (Utility.HoneycombOrLater()) {
						loadScheduledArchive(newsId, url);

					} else {
						loadScheduledHtml(newsId, url);
					}

				}
			}
			if (getIntent().hasExtra("title")) {
				newsTitle = getIntent().getStringExtra("title");
			}
		} catch (Exception e) {

		}

	}

	private void setupAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		adView = (AdView) findViewById(R.id.adMob);
		adView.loadAd(adRequest);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.webview_menu, menu);
		menuSave = menu.findItem(R.id.action_save_page);

		// Pages loaded from storage get no Save item, and the favourite item is shown only outside
		// scheduled loads.
		if (getIntent().hasExtra("file_type")
				|| getIntent().hasExtra("load_type")) {
			menuSave.setVisible(false);
		}

		if (!getIntent().hasExtra("load_type")) {
			MenuItem favMenuItem = menu.findItem(R.id.action_fav);
			favMenuItem.setVisible(true);

		}

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else {
			if (item.getItemId() == R.id.action_fav) {
				// Takes the WebView's current title and URL, not the intent's, so the favourite
				// points at whatever page was reached by navigation. A URL already stored as a
				// WEBVIEW_FAVORITE only produces a message, and getFavoriteMinId supplies the new
				// row's id.
				String title = mWebView.getTitle();
				String webViewUrl = mWebView.getUrl();
				if (DatabaseFunctions.favoriteExists(webViewUrl,
						Favorite.WEBVIEW_FAVORITE)) {
					Toast.makeText(WebViewtActivity.this,
							"Favorite already exists!", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (DatabaseFunctions.addFavourite(
							DatabaseFunctions.getFavoriteMinId(), title,
							webViewUrl, Favorite.WEBVIEW_FAVORITE)) {
						Toast.makeText(WebViewtActivity.this,
								"Favorite added!", Toast.LENGTH_SHORT).show();
					}
				}

			}

			if (item.getItemId() == R.id.action_share_page) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Shares currentLink, which MyWebClient updates on each click, so the shared link
				// can differ from the one the activity opened with.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, currentLink);
				startActivity(Intent.createChooser(sharingIntent, getResources()
						.getString(R.string.app_name)));

			}

			if (item.getItemId() == R.id.action_save_page) {
				// The Handler and the link are taken when this Runnable is constructed on the UI
				// thread, so handleMessage, with its database write and Toast, runs there, and the
				// WebView is read there as it must be. The network fetch runs on the new thread.
				new Thread(new Runnable() {
					String filename, link = mWebView.getUrl(), docTitle = "";
					Document doc;
					Long time;
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								// The domain is stored with the record. If Utility.getDomainName
								// throws URISyntaxException, no record is added and the page is
								// reported as not saved.
								String domain = Utility.getDomainName(link);
								DatabaseFunctions.addWebPage(link, docTitle,
										filename, time.toString(), domain);
								Toast.makeText(
										WebViewtActivity.this,
										"Webpage saved! \nTitle : " + docTitle,
										Toast.LENGTH_SHORT).show();
							} catch (URISyntaxException e) {
								Toast.makeText(WebViewtActivity.this,
										"Webpage not saved", Toast.LENGTH_SHORT)
										.show();
							}

							super.handleMessage(msg);
						}
					};

					@Override
					public void run() {
						try {
							// The save time in milliseconds names the file, so 123456 gives
							// 123456.xml or 123456.html. It is also stored as the record's time.
							time = System.currentTimeMillis();
							doc = Jsoup.connect(link).get();
							Elements title = doc.select("title");
							// The title comes from the separately fetched Jsoup document, not from
							// the WebView.
							docTitle = title.html();

							// Newer versions archive the WebView's own content, on the UI thread
							// as WebView calls must be. Older versions store the text of the Jsoup
							// document, which comes from a separate fetch of the same URL.
							if (isHigherVersion) {
								filename = time.toString() + ".xml";
								// Called from the worker thread, this posts to the main queue
								// ahead of the handler message sent below, so the archive is
								// requested before the record is written.
								runOnUiThread(new Runnable() {
									public void run() {
										saveArchive(filename);
									}
								});
							} else {
								filename = time.toString() + ".html";
								saveHtml(filename, doc.toString());
							}
							// Reached only when the fetch and the save raise nothing. Any
							// exception skips it, so no record is written and only the "Saving
							// Webpage..." toast appears.
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();

				Toast.makeText(WebViewtActivity.this, "Saving Webpage...",
						Toast.LENGTH_LONG).show();
			} else {
				// Favourite and share also fall through to here, so after doing their work they
				// return the superclass result.
				return super.onOptionsItemSelected(item);
			}

		}
		return true;
	}

	private void initGlobals() {

		if (Utility.HoneycombOrLater()) {
			isHigherVersion = true;
		} else {
			isHigherVersion = false;
		}
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_webview);

		layoutAdmob = (RelativeLayout) findViewById(R.id.layout_admob_parent);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);

		// Premium users get the ad layout hidden, and no ad is requested.
		if (TabHostActivity.sIsPremium) {
			layoutAdmob.setVisibility(View.GONE);
		} else {
			layoutAdmob.setVisibility(View.VISIBLE);
			setupAd();

		}

	}

	@Override
	public void onBackPressed() {

		// Example: with stack [A, B] and B on screen, Back pops B and reloads A from its saved
		// copy if the database has one, or from the web if not. With only [A] left, the next Back
		// closes the activity.
		if (isScheduled) {
			if (urlStack.size() > 1) {

				urlStack.pop();

				// lastElement reads without popping, so A stays on the stack as the page now
				// shown.
				String historyUrl = urlStack.lastElement();
				String filename = DatabaseFunctions.getScheduleNewsFilename(
						newsId, historyUrl);
				if (filename.length() > 0) {
					if (isHigherVersion) {
						loadScheduledArchive(newsId, historyUrl);
					} else {
						String location = "file:///"
								+ Environment.getExternalStorageDirectory()
								+ "/WorldNewsApp/scheduled/" + filename;
						mWebView.loadUrl(location);
					}
				} else {
					mWebView.loadUrl(historyUrl);
				}
			} else {
				super.onBackPressed();
			}
		} else {
			// Outside scheduled mode, the WebView's own history is used.
			if (mWebView.canGoBack()) {

				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	};

	/**
	 * Loads the saved web archive for this news id and URL from WorldNewsApp/scheduled. It does
	 * not touch urlStack, so link handling and Back can both call it. If the file cannot be
	 * opened, the error is logged and the current page stays.
	 */
	private void loadScheduledArchive(int n_id, String url) {
		isScheduled = true;
		Log.e("url", url);
		String filename = DatabaseFunctions.getScheduleNewsFilename(n_id, url);

		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/WorldNewsApp/scheduled/" + filename);
			InputStream is = new FileInputStream(file);
			WebArchiveReader wr = new WebArchiveReader() {
				@Override
				public void onFinished(WebView view) {
					// You can receive here the webview where the mht'll be
					// loaded.
					continueWhenLoaded(view);
				}
			};

			// The archive is loaded into mWebView only when readWebArchive returns true.
			if (wr.readWebArchive(is)) {
				wr.loadToWebView(mWebView);
			}

		} catch (IOException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Works like loadScheduledArchive, but the file sits directly in WorldNewsApp, where
	 * saveArchive writes, and its name comes from the intent. It does not turn on scheduled mode,
	 * so Back uses WebView history.
	 */
	private void loadArchive() {
		if (getIntent().hasExtra("filename")) {

			String filename = getIntent().getStringExtra("filename");
			Log.e("file", filename);
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/WorldNewsApp/" + filename);
				InputStream is = new FileInputStream(file);
				WebArchiveReader wr = new WebArchiveReader() {
					@Override
					public void onFinished(WebView view) {
						// You can receive here the webview where the mht'll be
						// loaded.
						continueWhenLoaded(view);
					}
				};

				if (wr.readWebArchive(is)) {
					wr.loadToWebView(mWebView);
				}

			} catch (IOException e2) {
				Log.e("error", "error in file");
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Shows saved HTML by pointing url at the file and loading it like a live page.
	 */
	private void loadHtml() {
		if (getIntent().hasExtra("filename")) {
			String filename = getIntent().getStringExtra("filename");
			url = "file://" + Environment.getExternalStorageDirectory()
					+ "/WorldNewsApp/" + filename;
			loadNews();
		}

	}

	/**
	 * Older-version form of the scheduled load. The clients are attached before loading so the
	 * progress bar and link routing work for the local file.
	 */
	private void loadScheduledHtml(int newsId, String url) {
		isScheduled = true;
		String filename = DatabaseFunctions.getScheduleNewsFilename(newsId, url);
		try {

			String location = "file:///" + Environment.getExternalStorageDirectory()
					+ "/WorldNewsApp/scheduled/" + filename;
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.setWebViewClient(new MyWebClient());
			mWebView.loadUrl(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The clients are attached before each load so the progress bar and MyWebClient's link routing
	 * take effect.
	 */
	private void loadNews() {
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.loadUrl(url);
	}

	/**
	 * Writes the WebView's current content as a web archive into WorldNewsApp, the folder
	 * loadArchive reads from. Any exception is ignored, so the caller gets no sign of failure.
	 */
	@SuppressLint("NewApi")
	public void saveArchive(String fileName) {
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/WorldNewsApp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mWebView.saveWebArchive(dir.toString() + File.separator + fileName);
		} catch (Exception e) {

		}
	}

	/** Throws when the file can't be written, so the caller records no page. */
	public void saveHtml(String fileName, String content) throws IOException {
		FileOutputStream fop = null;
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/WorldNewsApp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			fop = new FileOutputStream(file);

			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}

			// get the content in bytes
			byte[] contentInBytes = content.getBytes();
			fop.write(contentInBytes);
			fop.flush();

		} finally {
			// Closing in finally releases the file even when a write throws, and the exception
			// still reaches the caller.
			if (fop != null)
				fop.close();
		}
	}

	/**
	 * Called when WebArchiveReader finishes. Reattaching both clients gives archived pages the
	 * same progress bar and link routing as live ones.
	 */
	void continueWhenLoaded(WebView view) {
		view.setWebChromeClient(new MyWebChromeClient());
		view.setWebViewClient(new MyWebClient());

	}

	/**
	 * Copies page load progress into mProgressBar, hiding it at 100 and showing it for any lower
	 * value. The JavaScript dialog hooks keep the default behaviour.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressBar.setProgress(newProgress);
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * Sends every link click through shouldOverrideUrlLoading. The other callbacks keep the
	 * default behaviour.
	 */
	private class MyWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Recorded before any rewriting, so on older versions a click inside a local copy
			// stores the file address.
			currentLink = url;
			if (!isHigherVersion) {
				// On older versions a scheduled copy is a local HTML file, so its links point
				// under WorldNewsApp/scheduled. The part Utility.urlSeperator takes from the link
				// is appended to the base url, giving the address that the database lookup below
				// uses. Example: a base of news/world becomes news/world/ before the part is
				// appended, and the static url keeps the added slash.
				if (url.contains("/WorldNewsApp/scheduled/")) {
					String queryString = "/WorldNewsApp/scheduled/";
					String filename = Utility.urlSeperator(url, queryString);
					if (!WebViewtActivity.url.endsWith("/")) {
						WebViewtActivity.url = WebViewtActivity.url + "/";
					}
					url = WebViewtActivity.url + filename;

				}
			}
			// Pushed in every mode, though only the scheduled Back path reads the stack.
			urlStack.push(url);

			if (isScheduled) {
				String filename = DatabaseFunctions.getScheduleNewsFilename(
						newsId, url);
				// Shows the saved copy when the database has a file name for this news id and URL,
				// and the live page otherwise.
				if (filename.length() > 0) {
					if (isHigherVersion) {
						loadScheduledArchive(newsId, url);
					} else {
						String location = "file:///"
								+ Environment.getExternalStorageDirectory()
								+ "/WorldNewsApp/scheduled/" + filename;
						view.loadUrl(location);
					}
				} else {
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true keeps the WebView from loading the link itself, since one of the
			// branches above already loaded it.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
