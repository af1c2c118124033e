package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.objects.Song;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists the songs saved from the player by title.
 */
public class MySongAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<Song> mSongs;

    public MySongAdapter(Context context, ArrayList<Song> songs)
    {
        mSongs = songs;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mSongs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mSongs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.textTitle.setText(mSongs.get(position).getTitle());
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up only once per inflated row.
     */
    public class ViewHolder
    {
        TextView textTitle;
    }
}
