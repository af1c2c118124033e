/*
 * Binds saved WebPage entries to rss_fav_news_item rows, showing each page's title and a second
 * line made of its domain and saved-on value joined by " - ". Rows are recycled through a
 * ViewHolder kept in each row's tag. A selected index can be stored and read back, but it is not
 * used when drawing rows.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.objects.WebPage;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class WebPageAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private int mItemIndex = -1;
    private ArrayList<WebPage> mWebPages;

    public WebPageAdapter(Context context, ArrayList<WebPage> webpages)
    {
        mWebPages = webpages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mWebPages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mWebPages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the list position, so it follows the order of the list passed to the
        // constructor.
        return position;
    }

    public void setSelectItem(int index)
    {
        mItemIndex = index;
    }

    public int getSelectItem()
    {
        return mItemIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.rss_fav_news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            // The layout's published text view is reused to show the domain and saved-on line.
            holder.textSavedOn = (TextView) convertView.findViewById(R.id.text_published);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.textTitle.setText(mWebPages.get(position).getTitle());
        // For example, domain "news" and saved-on "today" give "news - today"; string
        // concatenation shows a null part as "null".
        String savedin = mWebPages.get(position).getDomain() + " - " + mWebPages.get(position).getSavedOn();
        holder.textSavedOn.setText(savedin);
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textSavedOn;
    }
}
