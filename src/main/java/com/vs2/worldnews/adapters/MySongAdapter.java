/*
 * Shows each saved Song in a TitleAdapter list_item row using the text of getTitle, with rows
 * recycled by the base class.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;

import com.vs2.worldnews.objects.Song;

import java.util.ArrayList;

/**
 * Lists the songs saved from the player by title.
 */
public class MySongAdapter extends TitleAdapter<Song>
{
    public MySongAdapter(Context context, ArrayList<Song> songs)
    {
        super(context, songs);
    }

    @Override
    protected String getTitle(Song song)
    {
        return song.getTitle();
    }
}
