/*
 * Binds RssItem objects to rss_news_item rows showing the title, the published date text and a
 * favorite checkbox, and the title's weight marks whether the item has been read. Rows are
 * recycled through a ViewHolder kept in each view's tag, and every field is rebound on each call.
 * The item list is shared with its owner rather than copied, so what a row shows is whatever the
 * item holds at bind time.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vs2.worldnews.rss.RssItem;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists the items of one RSS feed: unread titles in bold, the favorite flag in the checkbox.
 */
public class RssAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference: RssNewsItems changes the items' read and favorite flags, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<RssItem> mRssItems;

    public RssAdapter(Context context, ArrayList<RssItem> rssItems)
    {
        mRssItems = rssItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Reads the shared list's current size, so items added to it are counted once
        // notifyDataSetChanged runs.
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
        // Positions serve as ids, so an id does not stay tied to the same item if the list is
        // reordered.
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
            convertView = mInflater.inflate(R.layout.rss_news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textPublished = (TextView) convertView.findViewById(R.id.text_published);
            holder.checkFavorite = (CheckBox) convertView.findViewById(R.id.check_favorite);
            // The favorite is changed only from RssNewsItems' long-press dialog, so the box just
            // shows it: a tap on it goes to the row instead of toggling it unsaved.
            holder.checkFavorite.setClickable(false);
            // Not focusable either, because a focusable child in a row keeps the ListView from
            // receiving row clicks.
            holder.checkFavorite.setFocusable(false);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        RssItem item = mRssItems.get(position);
        holder.textTitle.setText(item.getTitle());
        // Set on every bind, as a recycled row still shows the previous item's state.
        holder.textTitle.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.textPublished.setText(item.getPubDateString());
        // Set on every bind for the same reason as the typeface: otherwise a recycled row keeps
        // another item's check.
        holder.checkFavorite.setChecked(item.isFavorite());
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up only once per inflated row.
     */
    public class ViewHolder
    {
        TextView textTitle, textPublished;
        CheckBox checkFavorite;
    }
}
