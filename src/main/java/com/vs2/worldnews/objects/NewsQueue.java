/*
 * Bundles a scheduled news site's id, title and URL with the MessageCenter that reports on its
 * download. Every field is set once in the constructor and only read afterwards.
 */
package com.vs2.worldnews.objects;

import com.vs2.worldnews.utils.MessageCenter;

/**
 * A scheduled site waiting for its offline download, with the notification that reports it.
 */
public class NewsQueue {
    private int mNewsId;
    private String mTitle;
    private String mUrl;
    /**
     * Carried with the entry, so the download can report progress for this particular site.
     */
    private MessageCenter mMessageCenter;

    public NewsQueue(int newsId, String title, String url, MessageCenter messageCenter) {
        this.mNewsId = newsId;
        this.mTitle = title;
        this.mUrl = url;
        this.mMessageCenter = messageCenter;
    }

    public int getmNewsId() {
        return mNewsId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrl() {
        return mUrl;
    }

    public MessageCenter getmMessageCenter() {
        return mMessageCenter;
    }
}
