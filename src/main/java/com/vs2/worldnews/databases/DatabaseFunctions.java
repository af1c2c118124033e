/*
 * Static data access over one SQLite database held in two shared static fields, so openDB must run
 * before any other method and closeDB releases the connection afterwards. Each method either
 * builds ContentValues or an SQL string, runs it on the shared db, and maps cursor rows into app
 * objects, or returns a flag, string or number. Exceptions are caught inside the methods, so
 * callers see false, an empty string, a default number or null instead of a thrown error. Some
 * reads also delete rows whose files on external storage are gone. Deletes of podcasts and
 * schedules first clear dependent download records and files before the parent rows.
 */
package com.vs2.worldnews.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.vs2.worldnews.objects.Country;
import com.vs2.worldnews.objects.Episode;
import com.vs2.worldnews.objects.Favorite;
import com.vs2.worldnews.objects.News;
import com.vs2.worldnews.objects.PodcastLink;
import com.vs2.worldnews.objects.Radio;
import com.vs2.worldnews.objects.RssNewsLink;
import com.vs2.worldnews.objects.ScheduleNews;
import com.vs2.worldnews.objects.Song;
import com.vs2.worldnews.objects.UnitedStates;
import com.vs2.worldnews.objects.WebPage;
import com.vs2.worldnews.rss.RssItem;
import com.vs2.worldnews.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatabaseFunctions {
	/**
	 * Replaced with a new helper on every openDB call; closeDB closes it together with db.
	 */
	public static DBHelper dbHelper;
	/**
	 * Shared connection read directly by every method; it stays null until openDB assigns it, so
	 * no query can run before that.
	 */
	public static SQLiteDatabase db;

	/* News Links Functions Starts */
	public static boolean addFavourite(int serverId, String title,
			String webUrl, String linkType) {
		// Inserts one Favorite row. The flag only reports that no exception was thrown;
		// SQLiteDatabase.insert signals a failed insert by returning -1 rather than throwing, so
		// true does not by itself prove a row was written.
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("server_id", serverId);
			values.put("title", title);
			values.put("web_url", webUrl);
			values.put("link_type", linkType);

			db.insert("Favorite", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	/**
	 * Produces a negative server_id lower than every one stored. With an empty table MIN is NULL,
	 * which getInt reads as 0, giving -1; a smallest value of 7 also gives -1, and a smallest
	 * value of -3 gives -4.
	 */
	public static int getFavoriteMinId() {
		int minId = 0;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT MIN(server_id) FROM Favorite", null);
			if (c.moveToFirst()) {
				minId = c.getInt(0);
				// Any non-negative minimum means no negative id is taken yet, so the sequence
				// restarts at -1; otherwise it steps one below the current lowest.
				if (minId >= 0)
					minId = -1;
				else
					minId--;
			}

		} catch (Exception ex) {

		} finally {
			// Closes the cursor on every path, including after an exception in the query or read.
			if (!c.isClosed())
				c.close();
		}
		return minId;
	}

	public static boolean addFavouriteRadio(Radio radio) {
		boolean flag = false;
		try {

			// image_url is always written as an empty string here; getFavoriteRadios selects that
			// column but never reads it.
			ContentValues values = new ContentValues();
			values.put("server_id", radio.getId());
			values.put("title", radio.getRadioTitle());
			values.put("radio_url", radio.getRadioUrl());
			values.put("image_url", "");
			db.insert("FavoriteRadio", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static ArrayList<Favorite> getFavourite() {

		// Returns all Favorite rows of every link type, newest insert first because of the id desc
		// order; an empty table gives an empty list, and null comes back only when an exception
		// skips the return inside the try.
		ArrayList<Favorite> fevorites;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  "
							+ "id,"
							+ "server_id,"
							+ "title,"
							+ "web_url,"
							+ "link_type"
							+ " FROM Favorite order by id desc",
					null);

			if (c != null) {

				fevorites = new ArrayList<Favorite>();
				int id;
				int serverId;
				String title;
				String webUrl;
				String linkType;
				while (c.moveToNext()) {
					id = c.getInt(0);
					serverId = c.getInt(1);
					title = c.getString(2);
					webUrl = c.getString(3);
					linkType = c.getString(4);

					Favorite fav = new Favorite(id, serverId, title, webUrl,
							linkType);
					fevorites.add(fav);
				}
				c.close();
				return fevorites;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static boolean favoriteExists(String fullLink, String linkType) {
		// Matches on host rather than exact URL: both the given link and every stored web_url of
		// that link type go through Utility.getFullDomainName, so any two pages on the same domain
		// count as the same favorite. The scan stops at the first match.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "web_url" + " FROM Favorite " + "where link_type = ?",
					new String[] { String.valueOf(linkType) });

			if (c != null) {

				while (c.moveToNext()) {

					if (Utility.getFullDomainName(fullLink).equals(Utility.getFullDomainName(c.getString(0)))) {
						flag = true;
						c.close();
						break;
					}

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}

	public static boolean favoriteRadioExists(int radioId) {
		// Looks up by server_id, the radio's own id, not by the local row id that
		// deleteFavouriteRadio uses.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  "
					+ "id"
					+ " FROM FavoriteRadio "
					+ "where server_id = " + radioId, null);

			if (c != null) {

				// Any row at all, even a duplicate, makes the result true; only the count is
				// inspected, no columns are read.
				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}
	
	/**
	 * Deletes by the local autoincrement id, not by server_id, so callers must pass the id that
	 * getFavourite returned in each Favorite.
	 */
	public static boolean deleteFavourite(int id) {
		boolean flag = false;
		try {

			db.execSQL("Delete from Favorite where id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}

	/**
	 * Like deleteFavourite, this keys on the local row id of FavoriteRadio; the server_id used by
	 * favoriteRadioExists does not work here.
	 */
	public static boolean deleteFavouriteRadio(int id) {
		boolean flag = false;
		try {

			db.execSQL("Delete from FavoriteRadio where id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}

	public static ArrayList<Favorite> getFavRadios() {

		// Maps radio rows into Favorite objects tagged Favorite.RADIO, with radio_url placed in
		// the slot that getFavourite fills from web_url, so both kinds of favorite share one type.
		ArrayList<Favorite> fevorites;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "id," + "server_id," + "title," + "radio_url"
							+ " FROM FavoriteRadio order by id desc", null);

			if (c != null) {

				fevorites = new ArrayList<Favorite>();
				int id;
				int serverId;
				String title;
				String radioUrl;

				while (c.moveToNext()) {
					id = c.getInt(0);
					serverId = c.getInt(1);
					title = c.getString(2);
					radioUrl = c.getString(3);

					Favorite fav = new Favorite(id, serverId, title, radioUrl,
							Favorite.RADIO);
					fevorites.add(fav);
				}
				c.close();
				return fevorites;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<Radio> getFavoriteRadios() {

		// Returns Radio objects whose id is the stored server_id, not the local row id, newest
		// first; the selected image_url column in position 3 is not read.
		ArrayList<Radio> favoriteRadios;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "server_id," + "title," + "radio_url,"
							+ "image_url" + " FROM FavoriteRadio order by id desc",
					null);

			if (c != null) {

				favoriteRadios = new ArrayList<Radio>();
				int radioId;
				String radioTitle;
				String radioUrl;

				while (c.moveToNext()) {
					radioId = c.getInt(0);
					radioTitle = c.getString(1);
					radioUrl = c.getString(2);
					Radio radio = new Radio();
					radio.setId(radioId);
					radio.setRadioTitle(radioTitle);
					radio.setRadioUrl(radioUrl);
					favoriteRadios.add(radio);
				}
				c.close();
				return favoriteRadios;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	/* News Links Functions Ends */

	/* Country Master Functions Starts */
	public static String getCountryName(int countryId) {

		// Stays empty when no CountryMaster row has this country_id or the query fails.
		String countryName = "";
		Cursor c = null;

		try {

			c = db.rawQuery(" SELECT " + "name"
					+ " FROM CountryMaster " + "where country_id=" + countryId,
					null);

			if (c.moveToFirst()) {
				countryName = c.getString(0);
			}

		} catch (Exception ex) {

		} finally {
			if (!c.isClosed())
				c.close();
		}

		return countryName;

	}

	public static int getCountryId(String isoCode) {

		// Returned unchanged when the iso2 code has no row or the query fails, so callers always
		// get some country id.
		int countryId = 40;
		Cursor c = null;

		try {

			// The code is bound as a parameter, so it is matched exactly, with the case of the
			// letters significant.
			c = db.rawQuery(" SELECT " + "country_id"
					+ " FROM CountryMaster " + "where iso2=?",
					new String[] { String.valueOf(isoCode) });

			if (c.moveToFirst()) {
				countryId = c.getInt(0);
			}

		} catch (Exception ex) {

		} finally {
			if (!c.isClosed())
				c.close();
		}

		return countryId;

	}

	/* Country Master Functions Ends */

	// Countries Functions
	public static ArrayList<Country> getCountries() {

		// Builds the full country list in table order, since the query has no ORDER BY.
		ArrayList<Country> countries;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id," + "country_id," + "iso2,"
					+ "name" + " from CountryMaster", null);

			if (c != null) {

				countries = new ArrayList<Country>();
				int id;
				String countryName;
				String iso2;

				while (c.moveToNext()) {

					// Column 1 is country_id, so each Country carries the master id used by
					// getCountryName, not the row id in column 0.
					id = c.getInt(1);
					iso2 = c.getString(2);
					countryName = c.getString(3);

					Country ctry = new Country(id, iso2, countryName);
					countries.add(ctry);
				}
				c.close();
				return countries;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return null;

	}

	// United States Functions

	public static ArrayList<UnitedStates> getUnitedStates() {

		// Lists every row of UnitedStates in table order, as the query has no ORDER BY.
		ArrayList<UnitedStates> usStates;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id," + "state_id," + "state_name"
					+ " from UnitedStates", null);

			if (c != null) {

				usStates = new ArrayList<UnitedStates>();
				int id;
				String stateName;

				while (c.moveToNext()) {

					// Takes state_id from column 1, not the row id in column 0.
					id = c.getInt(1);
					stateName = c.getString(2);

					UnitedStates state = new UnitedStates(id, stateName);
					usStates.add(state);
				}
				c.close();
				return usStates;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return null;

	}

	// Rss news Functions Starts
	public static boolean RssNewsLinkExists(String link) {
		// Exact match on rss_link, with the link bound as a parameter; any count above zero means
		// the feed is already stored.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM RssNewsMaster "
							+ "where rss_link = ?",
					new String[] { String.valueOf(link) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}

	public static boolean addNewsRssLink(String link, String title) {
		boolean flag = false;
		try {

			// Inserts a feed with no duplicate check; callers pair this with RssNewsLinkExists to
			// avoid a second row for the same link.
			ContentValues values = new ContentValues();
			values.put("rss_link", link);
			values.put("title", title);
			db.insert("RssNewsMaster", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static ArrayList<RssNewsLink> getRssNewsLinks() {

		// Lists feeds newest first, each with its current unread count.
		ArrayList<RssNewsLink> links;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "id, " + "rss_link," + "title"
							+ " FROM RssNewsMaster order by id desc", null);

			if (c != null) {

				links = new ArrayList<RssNewsLink>();
				int id = 0, unreadTotal = 0;
				String link = "", linkTitle = "";

				while (c.moveToNext()) {
					id = c.getInt(0);
					link = c.getString(1);
					linkTitle = c.getString(2);
					// One extra COUNT query per feed row, run on the shared db while this cursor
					// stays open, so the number of feeds sets the number of queries.
					unreadTotal = getNewsUnreadcount(id);
					RssNewsLink rssLink = new RssNewsLink(id, link, linkTitle,
							unreadTotal);
					links.add(rssLink);
				}
				c.close();
				return links;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static boolean deleteNewsRss(int id) {

		boolean flag = false;
		try {

			// Items go first so no RssNews rows are left pointing at a removed feed id; the two
			// statements run separately, without a transaction.
			db.execSQL("Delete from RssNews where rss_id=" + id);
			db.execSQL("Delete from RssNewsMaster where id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}

	public static boolean RssNewsItemsExists(int rssId, String link) {
		// Exists only within one feed: the same item_link stored under another rss_id does not
		// count.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM RssNews " + "where rss_id ="
							+ rssId + " and item_link = ?",
					new String[] { String.valueOf(link) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}

	public static boolean addNewsRssItem(int rssId, String title,
			String published, String link) {
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("rss_id", rssId);
			values.put("title", title);
			values.put("published", published);
			values.put("item_link", link);
			// New items start unread and not favorite, which is exactly what getNewsUnreadcount
			// counts (read_status=0).
			values.put("read_status", 0);
			values.put("is_favorite", 0);
			db.insert("RssNews", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static ArrayList<RssItem> getRssNewsItems(int rssId) {

		// Lists one feed's items, newest insert first; read and favorite flags come back as stored
		// integers.
		ArrayList<RssItem> rssItems;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "id, " + "title," + "published," + "item_link,"
							+ "read_status," + "is_favorite"
							+ " FROM RssNews where rss_id = " + rssId
							+ " order by id desc", null);

			if (c != null) {

				rssItems = new ArrayList<RssItem>();

				while (c.moveToNext()) {

					RssItem item = new RssItem();
					item.setId(c.getInt(0));
					item.setTitle(c.getString(1));
					item.setPubDateString(c.getString(2));
					item.setLink(c.getString(3));
					item.setRead(c.getInt(4));
					item.setFavorite(c.getInt(5));
					rssItems.add(item);
				}
				c.close();
				return rssItems;

			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<RssItem> getRssNewsFavoriteItems() {

		// Same mapping as getRssNewsItems but across all feeds, keeping only rows flagged
		// is_favorite = 1.
		ArrayList<RssItem> rssItems;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "id, " + "title," + "published," + "item_link,"
							+ "read_status," + "is_favorite"
							+ " FROM RssNews where is_favorite = 1 order by id desc",
					null);

			if (c != null) {

				rssItems = new ArrayList<RssItem>();

				while (c.moveToNext()) {

					RssItem item = new RssItem();
					item.setId(c.getInt(0));
					item.setTitle(c.getString(1));
					item.setPubDateString(c.getString(2));
					item.setLink(c.getString(3));
					item.setRead(c.getInt(4));
					item.setFavorite(c.getInt(5));
					rssItems.add(item);
				}
				c.close();
				return rssItems;

			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static boolean updateNewsReadStatus(boolean isChecked, int itemId) {

		boolean flag = false;

		// The column holds integers, so true maps to 1 (read) and false to 0 (unread); an item set
		// back to unread counts again in getNewsUnreadcount.
		int status = 0;

		if (isChecked)
			status = 1;

		try {
			ContentValues values = new ContentValues();
			values.put("read_status", status);
			// Only the row whose id equals itemId changes; an unknown id updates nothing and the
			// flag is still true.
			db.update("RssNews", values, " id=?",
					new String[] { String.valueOf(itemId) });
			flag = true;

		} catch (Exception ex) {

		}

		return flag;
	}

	public static boolean updateNewsFavorite(boolean isChecked, int itemId) {

		boolean flag = false;

		// Writes 1 or 0 so that getRssNewsFavoriteItems, which filters on is_favorite = 1, picks
		// the item up or drops it.
		int status = 0;

		if (isChecked)
			status = 1;

		try {
			ContentValues values = new ContentValues();
			values.put("is_favorite", status);
			db.update("RssNews", values, " id=?",
					new String[] { String.valueOf(itemId) });
			flag = true;

		} catch (Exception ex) {

		}

		return flag;
	}

	public static String getRssNewsTitle(int rssId) {
		// Stays empty when no feed has this id; the loop would keep the last row if several
		// matched.
		String title = "";
		Cursor c = null;
		try {
			c = db.rawQuery(
					"SELECT  " + "title" + " from RssNewsMaster where id="
							+ rssId, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						title = c.getString(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return title;
	}

	public static int getRssNewsMaxId() {
		// MAX over an empty table is NULL, read as 0, so 0 means no feed exists.
		int id = 0;

		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "MAX(id)" + " from RssNewsMaster",
					null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						id = c.getInt(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return id;
	}

	public static int getNewsUnreadcount(int rssId) {
		// Counts a feed's items with read_status 0; 0 is returned for an unknown feed or on
		// failure.
		int count = 0;

		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "COUNT(id)" + " from RssNews WHERE rss_id="
							+ rssId + " and read_status=0", null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						count = c.getInt(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return count;
	}

	// Rss news Functions Ends

	/*								Saved Pages								*/
	
	public static boolean addWebPage(String pageLink, String title,
			String fileName, String savedOn, String domain) {

		// Stores metadata for a saved page; the filename is later resolved under /WorldNewsApp/ on
		// external storage by getWebPages.
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("page_link", pageLink);
			values.put("title", title);
			values.put("filename", fileName);
			values.put("savedOn", savedOn);
			values.put("domain", domain);
			db.insert("SavedPages", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static ArrayList<WebPage> getWebPages() {

		// Returns saved pages newest first, keeping only those whose file still exists; the rest
		// are deleted from the table as they are met.
		ArrayList<WebPage> links;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  "
					+ "id," + "title," + "page_link," + "filename,"
					+ "savedOn," + "domain"
					+ " FROM SavedPages order by id desc", null);

			if (c != null) {

				links = new ArrayList<WebPage>();
				int id;
				String link;
				String filename;
				String title;
				 
				String domain;
				String savedOn;

				while (c.moveToNext()) {
					
					// Built from column 3 before the other columns are read, so the existence test
					// decides whether the row is kept at all.
					File file=new File(Environment.getExternalStorageDirectory()+ "/WorldNewsApp/" + c.getString(3));
					if (file.exists()) {
					
						id = c.getInt(0);
						title=c.getString(1);
						link = c.getString(2);
						filename=c.getString(3);
						savedOn=c.getString(4);
						domain=c.getString(5);
						
						WebPage page = new WebPage(id, title,
								link,filename,savedOn,domain);
						links.add(page);
					
					}
					else
					{
						// Runs a DELETE on the same table while this cursor is still being
						// iterated.
						deleteWebPage(c.getInt(0));//Deletes if file is not available
					}
				}
				c.close();
				return links;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}
	
	public static boolean deleteWebPage(int id) {

		// Removes only the SavedPages row; the page file on storage is left in place.
		boolean flag = false;
		try {

			db.execSQL("Delete from SavedPages where id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}
	
	
	// Podcast Functions Starts

	public static boolean podcastExists(String link) {
		// Exact match on podcast_link; any matching row makes the result true.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "id" + " FROM Podcast "
					+ "where podcast_link = ?", new String[] { String.valueOf(link) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return flag;
	}

	public static boolean addPodcast(String title, String link,
			String description, String imageUrl) {
		// Inserts without a duplicate check; podcastExists is the separate check on the same link
		// column.
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("podcast_link", link);
			values.put("title", title);
			values.put("description", description);
			values.put("image_url", imageUrl);
			db.insert("Podcast", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static ArrayList<PodcastLink> getPodcastLinks() {

		// Lists all podcasts newest first, copying the image_url column into each PodcastLink.
		ArrayList<PodcastLink> links;
		Cursor c = null;

		try {

			c = db.rawQuery(
					"SELECT  " + "id, " + "podcast_link," + "title,"
							+ "description," + "image_url"
							+ " FROM Podcast order by id desc", null);

			if (c != null) {

				links = new ArrayList<PodcastLink>();
				int id;
				String link, title, desc, imageUrl;

				while (c.moveToNext()) {
					id = c.getInt(0);
					link = c.getString(1);
					title = c.getString(2);
					desc = c.getString(3);
					imageUrl=c.getString(4);
					PodcastLink podcastLink = new PodcastLink();
					podcastLink.setId(id);
					podcastLink.setLink(link);
					podcastLink.setTitle(title);
					podcastLink.setDescription(desc);
					podcastLink.setmImageUrl(imageUrl);
					links.add(podcastLink);
				}
				c.close();
				return links;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static boolean deletePodcast(int podcastId) {

		// Removal runs in a fixed order: offline records for this podcast's episodes, then the
		// episode rows, then the podcast row itself.
		Cursor c = null;
		boolean flag = false;
		try {
			
			c = db.rawQuery("SELECT id FROM PodcastEpisodes where podcast_id="+podcastId, null);
			if (c != null) {

				while (c.moveToNext()) {
					// getEpisodeFilename returns "" when no OfflineEpisodes row exists, so a
					// non-empty name marks an episode with a download record to remove; only that
					// record is deleted here, not the media file.
					if(DatabaseFunctions.getEpisodeFilename(c.getInt(0)).length()>0)
					{
						DatabaseFunctions.deleteOfflineEpisode(c.getInt(0));
					}
				}
			}
		} catch (Exception ex) {

		}

		// The podcast rows are only removed once the cursor could be closed
		try {
			c.close();
		} catch (Exception ex) {
			return flag;
		}

		try {
			// Episodes are removed before the podcast so none remain pointing at a podcast id that
			// no longer exists.
			db.execSQL("Delete from PodcastEpisodes where podcast_id="+podcastId);
			db.execSQL("Delete from Podcast where id=" + podcastId);
			flag = true;
			
		} catch (Exception ex) {

		}

		return flag;

	}

	// Podcast Episode Functions

	public static boolean episodeExists(int podcastId, String episodeLink) {
		// Scoped to one podcast: the same episode_link under another podcast_id does not count.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM PodcastEpisodes "
							+ "where podcast_id=" + podcastId
							+ " and episode_link = ?",
					new String[] { String.valueOf(episodeLink) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return flag;
	}
	
	public static boolean padcastHasEpisode(int podcastId) {
		// True when the podcast has at least one stored episode.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM PodcastEpisodes "
							+ "where podcast_id=" + podcastId, null);

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return flag;
	}
	
	public static boolean addEpisode(int podcastId, int refreshId,
			String title, String published, String link, boolean isFavourite,
			String description) {
		// The boolean becomes 0 or 1 to match the integer is_favorite filter used in
		// getFavoriteEpisodes.
		int isFav = 0;
		boolean flag = false;
		if (isFavourite)
			isFav = 1;
		try {

			ContentValues values = new ContentValues();
			values.put("podcast_id", podcastId);
			// refresh_id is stored as given; getEpisodes and getRecentEpisodes order by it, and
			// getMaxRefreshId returns its current highest value per podcast.
			values.put("refresh_id", refreshId);
			values.put("title", title);
			values.put("published", published);
			values.put("episode_link", link);
			values.put("is_favorite", isFav);
			values.put("description", description);
			db.insert("PodcastEpisodes", null, values);
			flag = true;

		} catch (Exception ex) {
			flag = false;
		}
		return flag;
	}

	public static ArrayList<Episode> getEpisodes(int podcastId) {

		// Orders by refresh_id, not id, so rows sharing one refresh_id have no guaranteed order
		// among themselves.
		ArrayList<Episode> episodes;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id, " + "title," + "published,"
					+ "episode_link," + "is_favorite," + "description,"
					+ "podcast_id" + " FROM PodcastEpisodes where podcast_id = "
					+ podcastId + " order by refresh_id desc", null);

			if (c != null) {

				episodes = new ArrayList<Episode>();
	

				while (c.moveToNext()) {

					Episode item = new Episode();
					item.setId(c.getInt(0));
					item.setTitle(c.getString(1));
					item.setPublished(c.getString(2));
					item.setLink(c.getString(3));
					item.setFavorite(c.getInt(4));
					item.setDescription(c.getString(5));
					item.setPodcastId(c.getInt(6));
					episodes.add(item);
				}
				c.close();
				return episodes;

			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<Episode> getRecentEpisodes(int podcastId) {

		// Same query as getEpisodes, filtered in Java to episodes published within the last seven
		// days.
		ArrayList<Episode> episodes;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id, " + "title," + "published,"
					+ "episode_link," + "is_favorite," + "description,"
					+ "podcast_id" + " FROM PodcastEpisodes where podcast_id = "
					+ podcastId + " order by refresh_id desc", null);

			if (c != null) {

				episodes = new ArrayList<Episode>();
				
				// The cutoff keeps the current time of day: run at 10:00 on the 15th, it is 10:00
				// on the 8th, so an episode published at 09:00 on the 8th is left out.
				Calendar cal =Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -7);
				Date lastWeekDateTime=cal.getTime();
				
				Date date;
				Episode item;

				while (c.moveToNext()) {
					date=Utility.getDateFromString(c.getString(2));
					// Rows whose published string Utility.getDateFromString cannot turn into a
					// Date are skipped, not treated as recent.
					if(date!=null){
					// The equals test makes the cutoff inclusive, so an episode stamped exactly
					// seven days ago is kept.
					if (date.after(lastWeekDateTime)||date.equals(lastWeekDateTime)) {
					item = new Episode();
					item.setId(c.getInt(0));
					item.setTitle(c.getString(1));
					item.setPublished(c.getString(2));
					item.setLink(c.getString(3));
					item.setFavorite(c.getInt(4));
					item.setDescription(c.getString(5));
					item.setPodcastId(c.getInt(6));
					episodes.add(item);
					}
				}
				}
				c.close();
				return episodes;

			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<Episode> getOfflineEpisodes() {

		ArrayList<Episode> episodes;
		Cursor c = null;

		try {

			// The WHERE on episode_id keeps only episodes that have an OfflineEpisodes row, so
			// this behaves as an inner join.
			c = db.rawQuery("SELECT " + "Episode.id," + "title," + "published,"
					+ "episode_link," + "is_favorite," + "filename,"
					+ "podcast_id," + "description"
					+ " FROM PodcastEpisodes AS Episode "
					+ "left join OfflineEpisodes as OfflineEpisode "
					+ "where Episode.id = OfflineEpisode.episode_id order by Episode.id desc", null);

			if (c != null) {

				episodes = new ArrayList<Episode>();

				while (c.moveToNext()) {
					// One extra query per row; only status 1 is listed. addOfflineEpisode stores
					// 2, so an episode appears here only after updateEpisodeDownloadStatus has set
					// it to 1.
					if (DatabaseFunctions.getEpisodeDownloadStatus(c.getInt(0)) == 1) {

						// Checks if file is already deleted
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/WorldNewsApp/Media/" + c.getString(5));
						// A download record whose media file is gone is removed, so a second call
						// no longer returns it.
						if (file.exists()) {
							Episode episode = new Episode();
							episode.setId(c.getInt(0));
							episode.setTitle(c.getString(1));
							episode.setPublished(c.getString(2));
							episode.setLink(c.getString(3));
							episode.setFavorite(c.getInt(4));
							episode.setPodcastId(c.getInt(6));
							episode.setDescription(c.getString(7));
							episodes.add(episode);
						} else {
							DatabaseFunctions.deleteOfflineEpisode(c.getInt(0));// Deletes link from database
						}
					}
				}
				c.close();
				return episodes;
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<Episode> getFavoriteEpisodes() {

		// Favorite episodes across all podcasts, newest insert first.
		ArrayList<Episode> episodes;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id, " + "title," + "published,"
					+ "episode_link," + "is_favorite," + "description,"
					+ "podcast_id"
					+ " FROM PodcastEpisodes where is_favorite = 1 order by id desc", null);

			if (c != null) {

				episodes = new ArrayList<Episode>();

				while (c.moveToNext()) {

					Episode item = new Episode();
					item.setId(c.getInt(0));
					item.setTitle(c.getString(1));
					item.setPublished(c.getString(2));
					item.setLink(c.getString(3));
					item.setFavorite(c.getInt(4));
					item.setDescription(c.getString(5));
					item.setPodcastId(c.getInt(6));
					episodes.add(item);
				}
				c.close();
				return episodes;

			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static boolean updateFavoriteEpisode(boolean isChecked, int episodeId) {

		boolean flag = false;

		// Writes 1 or 0 to is_favorite for the one episode whose id matches.
		int status = 0;

		if (isChecked)
			status = 1;

		try {
			ContentValues values = new ContentValues();
			values.put("is_favorite", status);
			db.update("PodcastEpisodes", values, " id=?",
					new String[] { String.valueOf(episodeId) });
			
			flag = true;

		} catch (Exception e) {
			
		}

		return flag;
	}


	public static String getPodcastTitle(int podcastId) {
		// Empty when no podcast has this id; with several matches the last row read wins.
		String title = "";


		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "title" + " from Podcast where id="
							+ podcastId, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						title = c.getString(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return title;
	}

	public static int getMaxRefreshId(int podcastId) {
		// Returns 0 when the podcast has no episodes, since MAX of no rows is NULL and reads as 0.
		int id = 0;


		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "MAX(refresh_id)"
					+ " from PodcastEpisodes where podcast_id=" + podcastId,
					null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						id = c.getInt(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return id;
	}

	public static String getPodcastUrl(int podcastId) {
		// Empty when the podcast id is unknown or the query fails.
		String url = "";


		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "podcast_link" + " from Podcast where id="
					+ podcastId, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						url = c.getString(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return url;
	}

	public static int getPodcastMaxId() {
		// 0 when the Podcast table is empty.
		int id = 0;


		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "MAX(id)" + " from Podcast", null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						id = c.getInt(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return id;
	}

	public static int getPodcastId(String link) {
		// 0 when no podcast has this exact link; the link is bound as a parameter.
		int id = 0;


		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "id" + " from Podcast where podcast_link=?",
					new String[] { String.valueOf(link) });

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						id = c.getInt(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return id;
	}

	/* Offline episode functions */

	public static boolean addOfflineEpisode(int episodeId, String filename) {
		// Each call inserts a new record with no check for an existing one for this episode.
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("episode_id", episodeId);
			values.put("filename", filename);
			// Starting status is 2; getOfflineEpisodes lists only records later moved to 1.
			values.put("download_status", 2);
			db.insert("OfflineEpisodes", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}

	public static boolean updateEpisodeDownloadStatus(int episodeId, int status) {

		boolean flag = false;

		try {
			ContentValues values = new ContentValues();
			values.put("download_status", status);
			// Matches on episode_id, so every download record of that episode gets the new status.
			db.update("OfflineEpisodes", values, " episode_id=?",
					new String[] { String.valueOf(episodeId) });
			flag = true;
			// Success is logged at error level alongside the failure case.
			Log.e("Update Status", "Updated");
		} catch (Exception ex) {
			Log.e("Update Status", "Error : " + ex.toString());
		}

		return flag;

	}

	public static int getEpisodeDownloadStatus(int episodeId) {

		// 0 is returned when the episode has no download record or the query fails.
		int downloadStatus = 0;
		Cursor c = null;

		try {

			c = db.rawQuery(" SELECT " + "download_status"
					+ " FROM OfflineEpisodes " + "where episode_id="
					+ episodeId, null);

			if (c.moveToFirst())
				downloadStatus = c.getInt(0);

		} catch (Exception ex) {

		}

		finally {
			if (!c.isClosed())
				c.close();
		}
		return downloadStatus;

	}
	
	/**
	 * The argument is an episode id, matched against episode_id rather than the record's own id;
	 * the media file itself is not deleted.
	 */
	public static boolean deleteOfflineEpisode(int id) {
		boolean flag = false;
		try {

			db.execSQL("Delete from OfflineEpisodes where episode_id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}
	
	public static String getEpisodeFilename(int episodeId) {
		// Empty string means no download record; deletePodcast relies on that to decide which
		// records to remove.
		String filename = "";


		Cursor c = null;
		try {

			c = db.rawQuery("SELECT  " + "filename" + " from OfflineEpisodes where episode_id= "
					+ episodeId, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						filename = c.getString(0);
					} while (c.moveToNext());
				}

			}
			c.close();
		} catch (Exception ex) {

		}
		return filename;
	}

	// Podcast Functions Ends

	
	// Favorites

	public static boolean myFavNewsExists(String webUrl) {
		// Exact web_url match across all link types, unlike favoriteExists, which compares by
		// domain within one link type.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM Favorite " + "where web_url=?",
					new String[] { String.valueOf(webUrl) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}
	
	public static boolean myChannelExists(String radioUrl) {
		// Exact radio_url match, independent of the server_id lookup in favoriteRadioExists.
		boolean flag = false;
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT  " + "id" + " FROM FavoriteRadio " + "where radio_url=?",
					new String[] { String.valueOf(radioUrl) });

			if (c != null) {

				if (c.getCount() > 0) {
					flag = true;
					if (!c.isClosed())
						c.close();

				}
				c.close();
			}

		} catch (Exception e) {
			c.close();
		} finally {
			if (!c.isClosed())
				c.close();
		}

		return flag;
	}
	// Music Functions
		public static boolean songExists(String songTitle) {
			// Exact match on song_title, so titles differing only in case or spacing are separate
			// songs.
			boolean flag = false;
			Cursor c = null;
			try {

				c = db.rawQuery(
						"SELECT  " + "id" + " FROM MySongs "
								+ "where song_title=?",
						new String[] { String.valueOf(songTitle) });

				if (c != null) {

					if (c.getCount() > 0) {
						flag = true;
						if (!c.isClosed())
							c.close();

					}
					c.close();
				}

			} catch (Exception e) {
				c.close();
			} finally {
				if (!c.isClosed())
					c.close();
			}
			return flag;
		}
		
	/**
	 * No duplicate check here; songExists is the matching lookup.
	 */
	public static boolean addMySong(String songTitle) {
		boolean flag = false;
		try {

			ContentValues values = new ContentValues();
			values.put("song_title", songTitle);
			db.insert("MySongs", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}
	
	/**
	 * Deletes by the row id returned in each Song from getMySongs.
	 */
	public static boolean deleteMySong(int id) {

		boolean flag = false;
		try {

			db.execSQL("Delete from MySongs where id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}
	
	public static ArrayList<Song> getMySongs() {

		// All songs, newest insert first.
		ArrayList<Song> songs;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " + "id," + "song_title"
							+ " FROM MySongs order by id desc", null);

			if (c != null) {

				songs = new ArrayList<Song>();
				int id;
				String songTitle;
				while (c.moveToNext()) {


					id = c.getInt(0);
					songTitle = c.getString(1);

					Song song = new Song(id, songTitle);
					songs.add(song);
				}
				c.close();
				return songs;
			}

		} catch (Exception e) {
			c.close();
			
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	/* Schedule Functions Starts		*/
	
	
	
	public static boolean addNewsSchedule(int newsId,String newsTitle,String webUrl,int hour,int minute)
	{
		// Each call adds a row with status 0 and no duplicate check, so one news_id can hold
		// several rows; the update and delete methods below key on news_id and affect all of them.
		boolean flag=false;
		
		try {

			ContentValues values = new ContentValues();
			values.put("news_id", newsId);
			values.put("title", newsTitle);
			values.put("web_url", webUrl);
			values.put("hour", hour);
			values.put("minute", minute);
			values.put("status", 0);
			db.insert("NewsSchedule", null, values);
			flag = true;

		} catch (Exception ex) {

		}
		return flag;
	}
	

	public static boolean updateNewsScheduleStatus(int id, int status) {

		boolean flag = false;

		try {
			ContentValues values = new ContentValues();
			// Keyed on news_id, not the row id, so every schedule row for that news item gets the
			// new status.
			values.put("status", status);
			db.update("NewsSchedule", values, " news_id=?",
					new String[] { String.valueOf(id) });
			flag = true;

		} catch (Exception ex) {

		}

		return flag;
	}
	
	public static boolean updateNewsSchedule(int id, int hour,int minute) {

		boolean flag = false;

		try {
			ContentValues values = new ContentValues();
			// Also keyed on news_id, moving every schedule row of that news item to the same hour
			// and minute.
			values.put("hour", hour);
			values.put("minute", minute);
			db.update("NewsSchedule", values, " news_id=?",
					new String[] { String.valueOf(id) });
			flag = true;

		} catch (Exception ex) {

		}

		return flag;
	}
	
	
	public static String getNewsScheduleTime(String webUrl,int format) {

		// Empty when no schedule's web_url shares a domain with the given one; the first matching
		// row read is used.
		String time = "";
		Cursor c = null;
		try {

			c = db.rawQuery(
					"SELECT web_url,hour,minute from NewsSchedule",null);

			if (c != null) {
				
				while (c.moveToNext()) {
					if (Utility.getFullDomainName(webUrl).equals(Utility.getFullDomainName(c.getString(0)))) {
						
						int hour=c.getInt(1);
						int minute=c.getInt(2);
						String hoursString,minString;
						
						// Zero-pads to two digits, e.g. hour 7 and minute 5 give "07" and "05".
						if(hour<10)
							hoursString="0"+hour;
						else
							hoursString=hour+"";
						
						if(minute<10)
							minString="0"+minute;
						else
							minString=minute+"";
						
						// Any format other than 24 is shown as 12-hour time
						if(format==24)
						{
							time=hoursString+":"+minString;
						}
						else if(hour>=12)
						{
							// Noon stays 12, so 12:30 gives "12:30 PM", while 14:05 becomes "02:05
							// PM".
							if(hour>12)
								hour-=12;
							if(hour<10)
								hoursString="0"+hour;
							else
								hoursString=hour+"";
							
							time=hoursString+":"+minString+" PM";
						}
						else
						{
							// Midnight is 12 AM, so hour 0 and minute 15 give "12:15 AM".
							if(hour==0)
								hoursString="12";
							time=hoursString+":"+minString+" AM";
						}
						
						break;
					}

				}
				c.close();
			}

		} catch (Exception ex) {
			c.close();

		} finally {
			if (!c.isClosed())
				c.close();
		}
		return time;
	}
	
	public static ArrayList<News> getScheduledNews(int hour,int minute) {

		// Rows due at exactly this hour and minute; each News id is the news_id in column 1, and
		// status is not copied.
		ArrayList<News> newsList;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " 
					+ "id,"
					+ "news_id," 
					+ "title," 
					+ "web_url," 
					+ "status" 
					+ " FROM NewsSchedule where hour=" + hour+" and minute="+minute
					+ " order by id desc", null);

			if (c != null) {

				newsList = new ArrayList<News>();
				News unit;
				while (c.moveToNext()) {

					unit = new News();
					unit.setId(c.getInt(1));
					unit.setNewsTitle(c.getString(2));
					unit.setWebUrl(c.getString(3));
					newsList.add(unit);
				}
				c.close();
				return newsList;
			}

		} catch (Exception e) {
			c.close();
			
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}

	public static ArrayList<News> getOfflineSchedulesForNews() {

		// One entry per news_id: rows arrive newest first, and isNewsEntryExists drops later rows
		// for an id already added, so the newest row's title, URL and status win.
		ArrayList<News> newsList;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " 
					+ "id,"
					+ "news_id," 
					+ "title," 
					+ "web_url," 
					+ "status" 
					+ " FROM NewsSchedule order by id desc", null);

			if (c != null) {

				newsList = new ArrayList<News>();
				News unit;
				while (c.moveToNext()) {

					// Linear scan of the list built so far, so the work grows with the square of
					// the row count.
					if(!isNewsEntryExists(newsList, c.getInt(1)))
					{
					unit = new News();
					unit.setId(c.getInt(1));
					unit.setNewsTitle(c.getString(2));
					unit.setWebUrl(c.getString(3));
					unit.setStatus(c.getInt(4));
					newsList.add(unit);
					}
				}
				c.close();
				return newsList;
			}

		} catch (Exception e) {
			c.close();
			
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}
	
	public static boolean isNewsEntryExists(ArrayList<News> newsList,int id)
	{
		// Compares News ids, which the callers above fill from news_id.
		for(News news:newsList){
			if(news.getId()==id)
			{
				return true;
			}
		}
		return false;
	}

	
	public static ArrayList<ScheduleNews> getOfflineSchedules() {

		// Unlike getOfflineSchedulesForNews, no de-duplication: one entry per schedule row, with
		// its hour and minute.
		ArrayList<ScheduleNews> newsList;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT  " 
					+ "id,"
					+ "news_id," 
					+ "title," 
					+ "web_url," 
					+ "hour," 
					+ "minute" 
					+ " FROM NewsSchedule order by id desc", null);

			if (c != null) {

				newsList = new ArrayList<ScheduleNews>();
				ScheduleNews unit;
				while (c.moveToNext()) {

					unit = new ScheduleNews();
					unit.setId(c.getInt(1));
					unit.setNewsTitle(c.getString(2));
					unit.setWebUrl(c.getString(3));
					unit.setHour(c.getInt(4));
					unit.setMinute(c.getInt(5));
					newsList.add(unit);
				}
				c.close();
				return newsList;
			}

		} catch (Exception e) {
			c.close();
			
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return null;
	}
	
	public static boolean deleteNewsSchedule(int id) {

		boolean flag = false;
		try {

			// Downloads are cleared first because their files are found through
			// NewsScheduleDownloads rows keyed by the same news_id.
			DatabaseFunctions.deleteScheduleNewsDownload(id);
			db.execSQL("Delete from NewsSchedule where news_id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}
	
	public static boolean saveScheduleNewsDownload(int newsId,String link,String localFileName){
		// Records one downloaded file for a news item and link; the name is later resolved under
		// /WorldNewsApp/scheduled/.
		boolean flag=false;
		
		try {
			
			ContentValues values = new ContentValues();
			values.put("news_id", newsId);
			values.put("link", link);
			values.put("filename", localFileName);
			db.insert("NewsScheduleDownloads", null, values);
			flag = true;
		
		} catch (Exception ex) {
		}

		return flag;
	}
	
	public static String getScheduleNewsFilename(int newsId,String link) {
		Cursor c=null;
		// Empty when there is no record for this news_id and link, or when the recorded file no
		// longer exists on storage.
		String filename="";

		try {

			c = db.rawQuery("SELECT  " 
					+ "filename"
					+ " FROM NewsScheduleDownloads where news_id="+newsId+" and link=?",
					new String[] { String.valueOf(link) });

			if (c.moveToFirst()) {
				filename = c.getString(0);
				File file=new File(Environment.getExternalStorageDirectory()+ "/WorldNewsApp/scheduled/" + filename);
	            if(!file.exists())
	            {
	            	filename="";
	            }
			}

		} catch (Exception e) {
			
		} finally {
			if (!c.isClosed())
				c.close();
		}
		
		
		return filename;
	}
	
	public static boolean deleteScheduleNewsDownload(int id) {

		boolean flag = false;
		try {

			// Must come before the DELETE, since the file names are read from the very rows it
			// removes.
			DatabaseFunctions.deleteScheduleNewsFile(id);
			db.execSQL("Delete from NewsScheduleDownloads where news_id=" + id);
			flag = true;
		} catch (Exception ex) {

		}

		return flag;

	}
	
	public static void deleteScheduleNewsFile(int newsId) {

		// Deletes every file recorded for this news id that still exists; the result of
		// File.delete is not checked.
		Cursor c=null;
		try {

			c=db.rawQuery("SELECT "+"filename"+" from NewsScheduleDownloads where news_id="+newsId, null);
			if(c!=null){
				while (c.moveToNext()) {
				
					File file=new File(Environment.getExternalStorageDirectory()+ "/WorldNewsApp/scheduled/" + c.getString(0));
					if (file.exists()) {
						file.delete();
					}
				}
			}

		} catch (Exception ex) {
			Log.e("Delete Schedule news file", "Error : "+ex.toString());
		} finally {
			c.close();
		}

	}

	/* Schedule Functions Ends	*/

	
	/*Common DB Functions*/
	public static void openDB(Context context) {

		// A new helper is created on each call, but a new connection is opened only when db is
		// null or closed; an already open db is kept as it is.
		dbHelper = new DBHelper(context);
		if (db != null) {
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
		} else
			db = dbHelper.getWritableDatabase();
	}

	public static void closeDB() {
		// Requires openDB to have run; the helper is closed only together with an open db.
		if (db.isOpen()) {
			db.close();
			dbHelper.close();
		}

	}

}
