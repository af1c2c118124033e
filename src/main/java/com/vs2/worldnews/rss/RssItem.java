/*
 * Holds one stored RSS item's id, title, date text, link and two flags. The int overloads of the
 * flags map the stored columns, and only 1 becomes true, so 0 or any other value gives false. The
 * boolean overloads set a flag directly in memory, with no mapping.
 */
package com.vs2.worldnews.rss;

/**
 * One stored item of a subscribed RSS feed (an RssNews row).
 */
public class RssItem {
    private int mId;
    private String mTitle;
    /**
     * The published date text as stored, shown unparsed.
     */
    private String mPubDateString;
    private String mLink;
    private boolean mRead;
    private boolean mFavorite;

    public RssItem() {
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The published date as stored (Date.toString() text).
     */
    public void setPubDateString(String pubDate) {
        this.mPubDateString = pubDate;
    }

    public String getPubDateString() {
        return mPubDateString;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * The read_status column: 1 is read.
     */
    public void setRead(int read) {
        this.mRead = read == 1;
    }

    public void setRead(boolean read) {
        this.mRead = read;
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * The is_favorite column: 1 is a favorite.
     */
    public void setFavorite(int favorite) {
        this.mFavorite = favorite == 1;
    }

    public void setFavorite(boolean favorite) {
        this.mFavorite = favorite;
    }

    public boolean isFavorite() {
        return mFavorite;
    }
}
