/*
 * Value holder for a link with an id, URL, title and unread count, all fixed by the only
 * constructor. toString returns the title, so list displays that call it show the title.
 */
package com.vs2.worldnews.objects;

public class RssNewsLink {
    private int mId;
    private String mLink;
    private String mTitle;
    /**
     * Stored exactly as passed, with no check against negative values.
     */
    private int mUnReadCount;

    public RssNewsLink(int id, String link, String title, int unreadCount) {
        this.mId = id;
        this.mLink = link;
        this.mTitle = title;
        this.mUnReadCount = unreadCount;
    }

    public int getId() {
        return mId;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getUnreadCount() {
        return mUnReadCount;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
