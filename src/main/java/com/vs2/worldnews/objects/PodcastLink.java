/*
 * Carries one podcast feed's id, feed link, title, description and artwork URL as plain fields
 * with no checks. toString returns the title, so it is null until setTitle has been called.
 */
package com.vs2.worldnews.objects;

/**
 * A podcast feed: a subscribed Podcast row, or a directory search result (id 0).
 */
public class PodcastLink {
    private int mId;
    private String mLink;
    private String mTitle;
    private String mDescription;
    /**
     * Artwork URL, stored as given.
     */
    private String mImageUrl;

    public PodcastLink() {
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setmImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    /**
     * The title: the adapters show it and subscribing stores it.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
