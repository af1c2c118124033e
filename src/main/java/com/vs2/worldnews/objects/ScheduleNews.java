/*
 * Holds a news item's id, title and URL together with an hour and a minute, each settable
 * separately or through the full constructor. hour and minute are stored as given, and no range
 * check is applied.
 */
package com.vs2.worldnews.objects;

public class ScheduleNews {
    private int mNewsId;
    private String mNewsTitle;
    private String mWebUrl;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * The no-argument constructor leaves both at 0 until setHour or setMinute runs.
     */
    private int hour;
    private int minute;

    public ScheduleNews() {
    }

    public ScheduleNews(int newsId, String newsTitle, String webUrl, int hour, int minute) {
        this.mNewsId = newsId;
        this.mNewsTitle = newsTitle;
        this.mWebUrl = webUrl;
        this.hour= hour;
        this.minute=minute;
    }

    public void setId(int id) {
        this.mNewsId = id;
    }

    public int getId() {
        return mNewsId;
    }

    public void setNewsTitle(String newsTitle) {
        this.mNewsTitle = newsTitle;
    }

    public String getNewsTitle() {
        return mNewsTitle;
    }

    /**
     * The parameter name says image, but the value becomes the web URL that getWebUrl returns.
     */
    public void setWebUrl(String imageUrl) {
        this.mWebUrl = imageUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String toString() {
        return mNewsTitle;
    }


}
