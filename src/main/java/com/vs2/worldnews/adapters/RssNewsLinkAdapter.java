/*
 * Binds RssNewsLink feeds to list_item rows that show the title and, on the second line, an unread
 * count. Rows are recycled through a ViewHolder kept in each view's tag. The second line is made
 * visible once, when the row is inflated, and every later bind only rewrites the two texts. The
 * list is read live, so new counts appear after notifyDataSetChanged.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.objects.RssNewsLink;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists the RSS feeds with the number of their unread items.
 */
public class RssNewsLinkAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<RssNewsLink> mRssLinks;

    public RssNewsLinkAdapter(Context context, ArrayList<RssNewsLink> rssLinks)
    {
        mRssLinks = rssLinks;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mRssLinks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mRssLinks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so an id does not stay tied to the same feed if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Uses the same two-line list_item layout as TitleAdapter; here text_description
            // carries the count.
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textUnread = (TextView) convertView.findViewById(R.id.text_description);
            // The second line is hidden in the layout; feeds always show their unread count.
            holder.textUnread.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.textTitle.setText(mRssLinks.get(position).getTitle());
        // The count is appended to a fixed label, so a feed with 3 unread items shows "Unread: 3".
        holder.textUnread.setText("Unread: " + mRssLinks.get(position).getUnreadCount());
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up only once per inflated row.
     */
    public class ViewHolder
    {
        TextView textTitle, textUnread;
    }
}
