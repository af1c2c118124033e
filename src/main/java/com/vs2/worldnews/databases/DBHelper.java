/*
 * Defines the local SQLite database schema and seeds it with starting rows. SQLiteOpenHelper calls
 * onCreate when no database file exists yet, and onUpgrade when the stored version is lower than
 * DB_VERSION. Both route to version1Create. That method creates thirteen tables and then runs two
 * insert statements read from string resources. The public table-name constants let other code
 * build queries against the same names.
 */
package com.vs2.worldnews.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.worldnewsradiospodcasts.R;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TAG = DBHelper.class.getSimpleName();
	
	public static final String DB_NAME = "WorldNewsDB";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose between
	 * onCreate and onUpgrade. onUpgrade receives this value as newVersion, and its switch has only
	 * case 1, so any other value runs no statements.
	 */
	public static final int DB_VERSION = 1;
	/**
	 * Kept so version1Create can read the seed statements from the app's resources. It is held for
	 * as long as the helper lives.
	 */
	private Context mContext;
	
	public static final String TABLE_COUNTRY = "CountryMaster";
	public static final String TABLE_FAVORITE = "Favorite";
	public static final String TABLE_RSS_NEWS_MASTER = "RssNewsMaster";
	public static final String TABLE_RSS_NEWS = "RssNews";
	public static final String TABLE_SAVED_PAGES = "SavedPages";
	public static final String TABLE_FAVORITE_RADIO = "FavoriteRadio";
	public static final String TABLE_UNITED_STATES = "UnitedStates";
	public static final String TABLE_PODCAST = "Podcast";
	public static final String TABLE_PODCAST_EPISODES = "PodcastEpisodes";
	public static final String TABLE_OFFLINE_EPISODES = "OfflineEpisodes";
	public static final String TABLE_MY_SONGS = "MySongs";
	public static final String TABLE_NEWS_SCHEDULE = "NewsSchedule";
	public static final String TABLE_NEWS_SCHEDULE_DOWNLOADS = "NewsScheduleDownloads";

	/**
	 * Nothing is opened here. SQLiteOpenHelper opens the file lazily on the first
	 * getReadableDatabase or getWritableDatabase call, and that call is what triggers onCreate or
	 * onUpgrade.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		version1Create(db);
	}

	/**
	 * Every CREATE uses IF NOT EXISTS, so running this on a database that already has these tables
	 * skips them instead of throwing. Existing tables keep their current columns, so a changed
	 * column list here never reaches an existing install.
	 */
	private void version1Create(SQLiteDatabase db){
		String CREATE_COUNTRY_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRY + "(" +
									  "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
									  "country_id INTEGER," +
									  "iso2 CHAR(2)," +
									  "name VARCHAR" +
									  ");";
		
		String CREATE_FAVORITES = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + "(" +
				 "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 "server_id INTEGER," +
				 "title VARCHAR," +
				 "web_url VARCHAR," +
				 "link_type VARCHAR" +
				 ");";
		
		String CREATE_RSS_NEWS_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_RSS_NEWS_MASTER + "(" +
									   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
									   "rss_link VARCHAR," +
									   "title VARCHAR" +
									   ");";
		
		// SQLite has no boolean type, so flag-like columns such as read_status and is_favorite are
		// stored as INTEGER.
		String CREATE_RSS_NEWS = "CREATE TABLE IF NOT EXISTS " + TABLE_RSS_NEWS + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "rss_id INTEGER," +
				   "title VARCHAR," +
				   "published VARCHAR," +
				   "item_link VARCHAR," +
				   "read_status INTEGER," +
				   "is_favorite INTEGER" +
				   ");";
		
		String CREATE_SAVED_PAGES = "CREATE TABLE IF NOT EXISTS " + TABLE_SAVED_PAGES + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "page_link VARCHAR," +
				   "title VARCHAR," +
				   "filename VARCHAR," +
				   "savedOn VARCHAR," +
				   "domain VARCHAR" +
				   ");";
		
		String CREATE_FAVORITE_RADIO = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE_RADIO + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "server_id INTEGER," +
				   "title VARCHAR," +
				   "radio_url VARCHAR," +
				   "image_url VARCHAR" +
				   ");";
		
		String CREATE_US_STATES = "CREATE TABLE IF NOT EXISTS " + TABLE_UNITED_STATES + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "state_id INTEGER," +
				   "state_name VARCHAR" +
				   ");";
		
		String CREATE_PODCAST = "CREATE TABLE IF NOT EXISTS " + TABLE_PODCAST + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "podcast_link VARCHAR," +
				   "title VARCHAR," +
				   "description VARCHAR," +
				   "image_url VARCHAR" +
				   ");";
		
		String CREATE_PODCAST_EPISODES = "CREATE TABLE IF NOT EXISTS " + TABLE_PODCAST_EPISODES + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "podcast_id INTEGER," +
				   "refresh_id INTEGER," +
				   "title VARCHAR," +
				   "published VARCHAR," +
				   "episode_link VARCHAR," +
				   "is_favorite INTEGER," +
				   "description VARCHAR" +
				   ");";
		
		String CREATE_OFFLINE_EPISODES = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE_EPISODES + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "episode_id INTEGER," +
				   "filename VARCHAR," +
				   "download_status INTEGER" +
				   ");";
		
		// COLLATE NOCASE makes equality tests, ORDER BY and indexes on song_title ignore ASCII
		// letter case. For example, WHERE song_title = 'abc' also matches 'ABC'.
		String CREATE_MY_SONGS = "CREATE TABLE IF NOT EXISTS " + TABLE_MY_SONGS + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "song_title TEXT COLLATE NOCASE" +
				   ");";
		
		String CREATE_NEWS_SCHEDULE = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS_SCHEDULE + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "news_id INTEGER," +
				   "title VARCHAR," +
				   "web_url VARCHAR," +
				   "hour INTEGER," +
				   "minute INTEGER," +
				   "status INTEGER" +
				   ");";
		
		String CREATE_NEWS_SCHEDULE_DOWNLOADS = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS_SCHEDULE_DOWNLOADS + "(" +
				   "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "news_id INTEGER," +
				   "link VARCHAR," +
				   "filename VARCHAR" +
				   ");";
		
		// All tables are created before the seed inserts below, so any table those statements
		// write to already exists when they run.
		db.execSQL(CREATE_COUNTRY_MASTER);
		db.execSQL(CREATE_FAVORITES);
		db.execSQL(CREATE_RSS_NEWS_MASTER);
		db.execSQL(CREATE_RSS_NEWS);
		db.execSQL(CREATE_SAVED_PAGES);
		db.execSQL(CREATE_FAVORITE_RADIO);
		db.execSQL(CREATE_US_STATES);
		db.execSQL(CREATE_PODCAST);
		db.execSQL(CREATE_PODCAST_EPISODES);
		db.execSQL(CREATE_OFFLINE_EPISODES);
		db.execSQL(CREATE_MY_SONGS);
		db.execSQL(CREATE_NEWS_SCHEDULE);
		db.execSQL(CREATE_NEWS_SCHEDULE_DOWNLOADS);
		
		//Add countries
		String query = mContext.getResources().getString(R.string.country_insert_query);
		// execSQL runs a single SQL statement, so each seed resource has to hold exactly one
		// statement, such as one multi-row INSERT. An error in the resource text throws from
		// onCreate.
		db.execSQL(query);
		
		//Add US States
		query = mContext.getResources().getString(R.string.united_states_insert);
		db.execSQL(query);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are chosen by the target version, not by the version being upgraded from. For the
		// target version 1, the whole creation and seeding is rerun, and tables already present
		// are left as they are.
		switch(newVersion){
		case 1:
			version1Create(db);
			break;
		}
	}

}
