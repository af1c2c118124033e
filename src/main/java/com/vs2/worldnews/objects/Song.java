/*
 * Holds a saved song's row id and title as an immutable pair, with both values set in the
 * constructor.
 */
package com.vs2.worldnews.objects;

/**
 * A saved song: a MySongs row.
 */
public class Song {
    private int mId;
    private String mTitle;

    public Song(int id, String title) {
        this.mId = id;
        this.mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
