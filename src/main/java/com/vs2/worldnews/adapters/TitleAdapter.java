/*
 * Base class for adapters that show one line of text per item in list_item rows. Subclasses supply
 * only getTitle. This class owns the row count, typed item lookup, position-based ids and
 * ViewHolder recycling. The list is read live, so its size and contents at bind time decide what
 * each row shows.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists items by a title in R.layout.list_item rows. getItem is typed, as some callers assign it
 * without a cast.
 */
public abstract class TitleAdapter<T> extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<T> mItems;

    public TitleAdapter(Context context, ArrayList<T> items)
    {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Called on every bind with the item at that position; whatever it returns becomes the row's
     * text.
     */
    protected abstract String getTitle(T item);

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public T getItem(int position)
    {
        return mItems.get(position);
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
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Rewritten on every bind, so a recycled row never keeps another item's title.
        holder.textTitle.setText(getTitle(mItems.get(position)));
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
