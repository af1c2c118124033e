/*
 * Binds favorite RssItem objects to rss_fav_news_item rows that show only the title and the
 * published date text. Rows are recycled through a ViewHolder kept in each view's tag, and both
 * texts are rewritten on every bind. The list is read live, so its size and order at bind time
 * decide what appears.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.rss.RssItem;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists the favorite RSS items with their published date.
 */
public class RssFavoriteAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<RssItem> mRssItems;

    public RssFavoriteAdapter(Context context, ArrayList<RssItem> rssItems)
    {
        mRssItems = rssItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mRssItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mRssItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so an id does not stay tied to the same item once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated with no parent, so the layout's root attributes are not applied as layout
            // params.
            convertView = mInflater.inflate(R.layout.rss_fav_news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textPublished = (TextView) convertView.findViewById(R.id.text_published);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Both texts are set on every bind, so a recycled row never keeps another item's title or
        // date.
        holder.textTitle.setText(mRssItems.get(position).getTitle());
        holder.textPublished.setText(mRssItems.get(position).getPubDateString());
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up only once per inflated row.
     */
    public class ViewHolder
    {
        TextView textTitle, textPublished;
    }
}
