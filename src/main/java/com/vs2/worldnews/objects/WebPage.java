/*
 * Holds a saved page's id, title, link, file name, domain and saved timestamp, all set in the
 * constructor. getSavedOn turns the stored timestamp string into an English day-month-year label.
 */
package com.vs2.worldnews.objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WebPage {
	private int mId;
	private String mTitle;
	private String mLink;
	private String mFilename;
	private String mDomain;
	/**
	 * Expected to hold epoch milliseconds as a decimal string, because getSavedOn parses it with
	 * Long.parseLong.
	 */
	private String mSavedOn;
	
	public WebPage() {}
	
	public WebPage(int id, String title, String link, String filename, String savedOn, String domain) {
		this.mId = id;
		this.mTitle = title;
		this.mLink = link;
		this.mFilename = filename;
		this.mSavedOn = savedOn;
		this.mDomain = domain;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getLink() {
		return mLink;
	}
	
	public String getFilename() {
		return mFilename;
	}
	
	public String getDomain() {
		return mDomain;
	}
	
	/**
	 * Parses mSavedOn as milliseconds and formats it with the dd-MMM-yyyy pattern in the default
	 * time zone. A null or non-numeric value, for example "abc", makes parseLong throw, and an
	 * empty string is returned instead of the raw value.
	 */
	public String getSavedOn() {
		String formattedDate = "";
		try {
			long dateTime = Long.parseLong(mSavedOn);
			DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.ENGLISH);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTime);
			formattedDate = formatter.format(calendar.getTime());
		} catch (Exception e) {
		}
		return formattedDate;
	}
	
	@Override
	public String toString() {
		return mTitle;
	}
}
