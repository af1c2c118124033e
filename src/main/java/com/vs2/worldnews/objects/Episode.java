/*
 * Holds one podcast episode's fields, filled from the database or from a parsed feed. The class
 * has plain accessors with no checks. The favorite flag has an int overload that maps the stored
 * column, and only 1 becomes true, so 0 or 2 both give false.
 */
package com.vs2.worldnews.objects;

/**
 * One podcast episode: a PodcastEpisodes row, or an entry of a feed not subscribed to (id -1).
 */
public class Episode {
    private int mId;
    /**
     * The id of the podcast this episode belongs to.
     */
    private int mPodcastId;
    private String mTitle;
    /**
     * The published date is kept as unparsed text.
     */
    private String mPublished;
    private String mLink;
    private String mDescription;
    private boolean mFavorite;

    public Episode() {
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setPodcastId(int podcastId) {
        this.mPodcastId = podcastId;
    }

    public int getPodcastId() {
        return mPodcastId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPublished(String published) {
        this.mPublished = published;
    }

    public String getPublished() {
        return mPublished;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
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
