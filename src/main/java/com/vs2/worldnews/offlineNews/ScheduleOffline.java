package com.vs2.worldnews.offlineNews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.NewsLinks;
import com.vs2.worldnews.objects.NewsQueue;
import com.vs2.worldnews.objects.PreferenceData;
import com.vs2.worldnews.utils.MessageCenter;
import com.vs2.worldnews.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Crawls one site at a time for offline reading. The home page is archived, its same-domain links
 * are collected, and each link is loaded in a second WebView and archived. All state is static, so
 * only one crawl can run at once. The head of AlaramReciever.sitesQueue is always the site being
 * crawled.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ScheduleOffline {
	static Context context;
	static String mainUrl, news_title;
	static Document result;
	static WebView parentWebView, childWebView;
	static ArrayList<NewsLinks> siteLinks;
	public enum DownLoadStatus {
	    IN_QUEUE,DOWNLOADED,DOWNLOADING
	}
	public static boolean downloadingStatus = false;
	private static boolean mainPageLoaded =false;
	static  int news_id, linkCounter, totalLinks, failedLinks, totalProgress,progressCompleted,prevPageCounter;
	static Long startTime, finishTime;
	static boolean haltDownload = false, firstUrl;
	static MessageCenter messageCenter;
	private static Timer progressCheckTimer;
	/**
	 * Resets every counter and clears haltDownload. Starting the next queued site therefore also
	 * lifts a cancel of the previous one; the previous site's callbacks no longer match the
	 * current views and are ignored.
	 */
	public static void CrawleSite(Context ctx, String url, int newsId,
			String newsTitle, MessageCenter messageCenter1) {
		news_id = newsId;
		context = ctx;
		mainUrl = url;
		news_title = newsTitle;
		parentWebView = new WebView(context);
		childWebView = new WebView(context);
		siteLinks = new ArrayList<NewsLinks>();
		failedLinks = 0;
		totalLinks = 0;
		linkCounter = 0;
		prevPageCounter = -1;
		messageCenter = messageCenter1;
		downloadingStatus = true;
		mainPageLoaded = false;
		haltDownload = false;
		messageCenter.notifyMessage("Saving " + news_title,
				"Saving home page");
		WebSettings parentSettings = parentWebView.getSettings();
		WebSettings childSettings = childWebView.getSettings();
		// When the photo preference is off, both views block network images, so archives are saved
		// without pictures.
		if (PreferenceData.getPhotoDownloadStatus(ctx))
		{
			parentSettings.setBlockNetworkImage(false);
			childSettings.setBlockNetworkImage(false);
		}
		else
        {
			parentSettings.setBlockNetworkImage(true);
			childSettings.setBlockNetworkImage(true);
        }
		Log.e("main url", mainUrl);
		parentSettings.setAppCacheEnabled(false);
		childSettings.setAppCacheEnabled(false);
		parentSettings
				.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		childSettings
		.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		firstUrl = true;
		parentWebView.setWebViewClient(new WebViewClient() {
			boolean isError =false;
			// The default handling cancels the load. isError makes the finish event that follows
			// be ignored, and checkForQueue has already moved on to the next site. A view that a
			// later crawl has replaced is left alone.
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				if (view == parentWebView) {
				messageCenter.notifyMessage(news_title, "Site Server not responding");
	               isError = true;
	               checkForQueue();
				}
				super.onReceivedSslError(view, handler, error);
			}
			
	        @SuppressLint("NewApi")
	        @SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (view == parentWebView) {
	        	messageCenter.notifyMessage(news_title, "Site Server not responding");
				  isError = true;
		         checkForQueue();
				}
				 super.onReceivedError(view, errorCode, description, failingUrl);				
			}
	        @Override
	        public void onPageStarted(WebView view, String url,
	   	           Bitmap favicon) {
	        	super.onPageStarted(view, url, favicon);
	        }	

			public void onPageFinished(final WebView view, final String url) {
				if (!haltDownload && view == parentWebView) {
					// the finish event that follows an error is skipped
					if(isError)isError=false;
					else{
					mainPageLoaded = true;
					saveArchive(url, true);
					getLinksFromMainPage(url);
					super.onPageFinished(view, url);
					}
				} 
			}
		});
		// Without a connection the schedule is marked with status 1, the same value every failure
		// path here uses, and the queue advances.
		if (Utility.isOnline(context)) {
			parentWebView.loadUrl(mainUrl);
		} else {
				DatabaseFunctions.updateNewsScheduleStatus(news_id, 1);
				messageCenter.notifyMessage(news_title,
						"Failed due to no internet!");
				checkForQueue();
		}

	}

	/**
	 * Queued entries are simply removed. A running crawl is halted instead.
	 */
	public static boolean cancelDownLoad(int id) {
		boolean isCancelled = false;
		if (getDownloadingStatus(id)==DownLoadStatus.IN_QUEUE){
			for (int l = 0; l < AlaramReciever.sitesQueue.size(); l++) {
				if (id == AlaramReciever.sitesQueue.get(l).getmNewsId()) {
					AlaramReciever.sitesQueue.get(l).getmMessageCenter().removeMessage();
				AlaramReciever.sitesQueue.remove(l);
				break;
				}
			}
			isCancelled = true;
		}
		// for downloading
		else if (getDownloadingStatus(id)==DownLoadStatus.DOWNLOADING){
			// Every callback and handler of the current crawl checks haltDownload and returns
			// early. checkForQueue then drops the crawl from the queue head and starts the next
			// site, which clears the flag again; the cancelled crawl's callbacks then no longer
			// match the current views.
			haltDownload = true;
			messageCenter.removeMessage();
			checkForQueue();
			isCancelled = true;
		}
		return isCancelled;
	}
	public static DownLoadStatus getDownloadingStatus(int id){
		if(news_id!=id){
			for(NewsQueue nq: AlaramReciever.sitesQueue){
				if(id==nq.getmNewsId())return DownLoadStatus.IN_QUEUE;
			}
			return DownLoadStatus.DOWNLOADED;
		} else{
			// Uses the same end point as processNextPage: the crawl counts as done once
			// linkCounter reaches totalLinks.
			if(linkCounter>=totalLinks)return DownLoadStatus.DOWNLOADED;
			return DownLoadStatus.DOWNLOADING;
		}
	}
	/**
	 * Daemon timer, so it never keeps the process alive on its own.
	 */
	public static void  setupTimer(){
		progressCheckTimer = new Timer(true);
		// every 20 seconds, skip a page that has made no progress since the last check
		progressCheckTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// The check runs on the main thread, as the WebView callbacks do, since it touches
				// the WebView and the counters they advance.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// totalLinks stays 0 until the links are parsed, so the home page phase is
						// never skipped by this check.
						if(!haltDownload && totalLinks!=0){
							if(prevPageCounter==linkCounter){
								// With nothing queued the timer stops itself.
								if(AlaramReciever.sitesQueue.size()==0)
								{cancel();return;}
								linkCounter++;failedLinks++;processNextPage();
							}
							prevPageCounter = linkCounter; 
						}
					}
				});
			}
		}, 0,20000);
	}
	/**
	 * Drops the finished or failed head of the queue and starts the next entry. When none is left
	 * it stops OfflineDownloadService.
	 */
	static void checkForQueue() {
			if (AlaramReciever.sitesQueue.size() > 0) {
				AlaramReciever.sitesQueue.remove(0);
				if (AlaramReciever.sitesQueue.size() > 0) {
					NewsQueue nq = AlaramReciever.sitesQueue.get(0);
					CrawleSite(context, nq.getmUrl(), nq
							.getmNewsId(), nq.getmTitle(), nq.getmMessageCenter());
				}
				else {
					context.stopService(new Intent(context,
							OfflineDownloadService.class));
				}
			} else {
				context.stopService(new Intent(context,
						OfflineDownloadService.class));
			}	
	}

	private static void getLinksFromMainPage(final String url) {
		firstUrl = false;
		if (!Utility.isOnline(context)) {
			DatabaseFunctions.updateNewsScheduleStatus(news_id, 1);
			messageCenter.notifyMessage(news_title,
					"Failed due to no internet!");
			checkForQueue();
			return;
		}
		// The Handler is created on the calling thread, the WebView callback thread. So
		// handleMessage, and the WebView work it leads to, runs there and not on the network
		// thread. A reply for a crawl that has since been replaced by the next site is dropped.
		final WebView parent = parentWebView;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Jsoup fetches the page again over the network. Links come from this copy,
					// not from the WebView.
					result = Jsoup.connect(url).get();
					handler.sendEmptyMessage(0);
				}
				catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							if (!haltDownload && parent == parentWebView) {
								messageCenter.notifyMessage(news_title,
										"Unable to make local copy");
								checkForQueue();
							}
						}
					});
				}
			}
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!haltDownload && parent == parentWebView) {
						try {
							messageCenter.notifyMessage("Saving " + news_title, "Parsing Links...");
							Elements elms = result.getElementsByTag("a");
							for (Element element : elms) {
								String m = ProcessLinksWithRegardToDomain(
										element.attr("href"), url);
								if (m != null) {
									// Links are kept unique by processed form, so two hrefs
									// resolving to the same URL are loaded once.
									if (!isLinkExist(m)) {
										NewsLinks nl = new NewsLinks();
										nl.setmOriginalLink(element
												.attr("href"));
										nl.setmProcessedLink(m);
										siteLinks.add(nl);
									}
								}
							}
							saveLinkAsArchive();
						} catch (Exception ex) {
							if (!haltDownload) {
								messageCenter.notifyMessage(news_title,
										"Unable to save!");
								checkForQueue();
							}
						}
					}
				}
			};
		};
        Thread pageParser = new Thread(runnable);
		pageParser.start();
	}

	/**
	 * Returns false while halted, so nothing counts as a duplicate then.
	 */
	public static boolean isLinkExist(String linkurl) {
		boolean isExist = false;
		if (!haltDownload) {
			if (siteLinks != null && siteLinks.size() > 0) {

				for (NewsLinks nl : siteLinks) {
					if (nl.getmProcessedLink() == linkurl
							|| (linkurl != null && linkurl.equals(nl.getmProcessedLink()))) {
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}

	public static String ProcessLinksWithRegardToDomain(String link,
			String Base_Url) {
		if (haltDownload) {
			link = null;
		} else {
			try {
				String b_Url = Utility.getFullDomainName(Base_Url);
				if (!b_Url.startsWith("http")) {
					b_Url = "http://" + b_Url;
				}
				if (link.startsWith("#") || link.length() <= 2
						|| link.contains("javascript")
						|| link.contains("facebook")
						|| link.contains("twitter")
						|| !(link.startsWith(".") || link.startsWith("/") || (link
								.substring(0, 1)).matches("[a-zA-Z0-9]"))){
					link = null;
				}
				else {
					if (link.startsWith("/") || link.startsWith("http")
							|| link.startsWith("www") || link.startsWith(".")) {
						if (link.startsWith("/"))
							link = b_Url + link;
						if (!link.startsWith("http")) {
							if (link.startsWith("m.") || link.startsWith("www")) {
								link = "http://" + link;
							} else if (!link.startsWith(".")) {
								link = b_Url + link;
							}
						}
						// A relative path is resolved against the page it came from.
						if (link.startsWith(".")) {
							link = new URL(new URL(Base_Url), link).toString();
						}
					} else
						link = b_Url + "/" + link;
					if (link.startsWith("www"))
						link = "http://" + link;
					// Collapses a doubled scheme produced by the joins above into one.
					if (link.startsWith("http://http//")) {
						link = link.replace("http://http//", "http://");
					}
					if (link.startsWith("http://http://")) {
						link = link.replace("http://http://", "http://");
					}
					// Both URLs are built only to validate them. A MalformedURLException drops the
					// link.
					new URL(link);
					new URL(Base_Url);
					Log.e("link", link);
					if (isSimilarDomains(link, b_Url)) {
						Log.e("CRAWLING LINK ", link);
					} else {
						link = null;
					}
				}
			} catch (URISyntaxException ex) {
				// Only Utility.getFullDomainName can throw this here. The link is dropped and the
				// user is told.
				ex.printStackTrace();
				link = null;
				messageCenter.notifyMessage(news_title, "Problem in parsing!");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				link = null;
			}
		}
		return link;

	}

	/**
	 * A plain substring test: any link containing the trimmed base passes, wherever the base
	 * appears in it.
	 */
	private static boolean isSimilarDomains(String url_link, String base_url) {
		boolean similar = false;
		if (base_url.startsWith("www")) {
			base_url = base_url.substring(4);
		} else if (base_url.startsWith("http")) {
			base_url = base_url.substring(base_url.indexOf("//") + 2).replaceFirst("^www\\.", "");
		} else if (base_url.startsWith("https")) {
			base_url = base_url.substring(13);
		}
		if (base_url.endsWith("/"))
			base_url = base_url.substring(0, base_url.length() - 2);
		Log.e("base url", base_url);
		Log.e("link", url_link);
		if (url_link.contains(base_url)) {
			similar = true;
		}
		return similar;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	static void saveLinkAsArchive() {
		if (!haltDownload) {
		totalLinks = siteLinks.size();
		if (totalLinks == 0) {
			messageCenter.notifyMessage(news_title, "No Pages Saved!");
			// Only the home page is saved; processNextPage ends the crawl.
			processNextPage();
		} else {
			linkCounter = 0;
			messageCenter.notifyMessage("Saving " + news_title, "Total pages:"
					+ totalLinks);
			

			childWebView.setWebViewClient(new WebViewClient() {
				  // A failed page counts as failed and the crawl moves to the next index. A view that
				  // a later crawl has replaced is left alone.
				  public void onReceivedError(WebView view, int errorCode,
                          String description, String failingUrl) {
					  if(!haltDownload && view == childWebView){
					linkCounter++;failedLinks++;
					processNextPage();
					super.onReceivedError(view, errorCode, description, failingUrl);	}
				}
				public void onPageFinished(WebView view, final String url) {
					if(!haltDownload && view == childWebView){
					try {

						if (linkCounter < totalLinks) {
							// This Runnable is built and run inside onPageFinished, so the save and
							// its Handler are on the callback thread, the WebView's own. The counter
							// advance and the next load happen there after the save.
							Runnable runnable = new Runnable() {
								public void run() {
									saveArchive(siteLinks.get(linkCounter)
											.getmProcessedLink(), false);
									handler.sendEmptyMessage(0);
								}
								private Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if(!haltDownload && view == childWebView){
											linkCounter++;
											processNextPage();
									}
									}
								};
							};
							runnable.run();
						}
					} catch (Exception ex) {
						if (!haltDownload) {
							linkCounter++;
							processNextPage();
						}
					}
					}
				}
			});
			if (!Utility.isOnline(context)) {
				
					DatabaseFunctions.updateNewsScheduleStatus(news_id, 1);
					messageCenter.notifyMessage(news_title,
							"Failed due to no internet!");
					checkForQueue();
			}
			else{childWebView.loadUrl(siteLinks.get(linkCounter)
					.getmProcessedLink());
			}
	}
		}
	}

	/**
	 * Ends the crawl when linkCounter reaches totalLinks. Otherwise it loads siteLinks at
	 * linkCounter.
	 */
	public static void processNextPage() {
		if(!haltDownload){
		 // Stops a page that may still be loading, as after a timeout skip, before the next load
		 // or the end of the run.
		 childWebView.stopLoading();
		if (linkCounter == totalLinks) {
			if (totalLinks != 0)
				messageCenter.notifyMessage(news_title + " Saved!", "Pages:"
						+ linkCounter + "/" + totalLinks + " Failed:"
						+ failedLinks);
			// Status 0 marks a completed schedule. It is set even when some pages failed.
			DatabaseFunctions.updateNewsScheduleStatus(news_id, 0);
			checkForQueue();

		} else if (linkCounter < totalLinks) {
			messageCenter.notifyMessage("Saving " + news_title, "Pages:"
					+ linkCounter + "/" + totalLinks + " Failed:"
					+ failedLinks);
			if (!Utility.isOnline(context)) {
				DatabaseFunctions.updateNewsScheduleStatus(news_id, 1);
				messageCenter.notifyMessage(news_title,
					"Failed due to no internet!");
				checkForQueue();
			} else childWebView.loadUrl(siteLinks.get(linkCounter)
					.getmProcessedLink());
		}}
	}
	@SuppressLint("NewApi")
	public static void saveArchive(String currentUrl, boolean isIndex) {
		String url = "";
		String filename="";
		try {
			Log.e("SaveArchive", "Called : " + currentUrl + " IsFirst :"
					+ isIndex);
			File root = Environment.getExternalStorageDirectory();
			url = currentUrl;
			File folder = new File(root.getAbsolutePath()
					+ File.separator + "WorldNewsApp");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File folder1 = new File(folder.getAbsolutePath()
					+ File.separator + "scheduled");
			if (!folder1.exists()) {
				folder1.mkdirs();
			}
			// Files are named by the current time in milliseconds, for example 1400000000000.xml.
			Long tsLong = System.currentTimeMillis();
			if (Utility.HoneycombOrLater()) {
				filename = tsLong.toString() + ".xml";
				if (isIndex) {
					// The home page is recorded under mainUrl rather than the URL the view
					// finished on.
					url = mainUrl;
					parentWebView.saveWebArchive(folder1.toString()
							+ File.separator + filename);
				} else {
					childWebView.saveWebArchive(folder1.toString()
							+ File.separator + filename);
				}
				url = url.trim();
				DatabaseFunctions.saveScheduleNewsDownload(news_id, url,
						filename);
				Log.e("archive", "saved succesfully "+url);
			}
			else {
				filename = tsLong.toString() + ".html";
				saveHtml(filename, url, isIndex);
			}
		} catch (Exception ex) {
			Log.e("error", "error in saving archive " + ex.toString());
			messageCenter.notifyMessage(news_title, "Problem in saving");
		}
	}
	/**
	 * The row is only written after the file has been written and closed. An IOException leaves
	 * no file record, the user is told, as saveArchive does, and the page is counted as failed.
	 */
	private static void saveHtml(String filename, String url, boolean isIndex) {
		try {
			final Document doc = Jsoup.connect(url).get();
			String html = "";
			html = doc.toString();
			final File file;
			final FileOutputStream fop;
				file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + File.separator + "WorldNewsApp"+
								File.separator+"scheduled", filename);
				fop = new FileOutputStream(file);
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					byte[] contentInBytes = html.getBytes();
					fop.write(contentInBytes);
					fop.flush();
				} finally {
					fop.close();
				}
				if(isIndex)url = mainUrl;
				
					DatabaseFunctions.saveScheduleNewsDownload(news_id, url, filename);	
		} catch (IOException e) {
			failedLinks++;
			messageCenter.notifyMessage(news_title, "Problem in saving");
		}

}}
