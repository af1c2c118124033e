/*
 * Binds a section menu's option strings and a parallel TypedArray of icons to menu_item rows,
 * recycling row views through a ViewHolder kept in each row's tag. Position i always pairs option
 * i with icon i, so both arrays are expected in the same order.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.worldnewsradiospodcasts.R;

/**
 * Rows of a section menu: option i with icon i of the menu's icon array.
 */
public class MenuAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private String[] mOptions;
    /**
     * Read by index on every bind; this class never recycles the array, so it stays readable while
     * rows are drawn.
     */
    private TypedArray mIcons;

    /**
     * resource is the menu screen's own layout, not a row layout, so it is not used: rows are
     * always R.layout.menu_item.
     */
    public MenuAdapter(Context context, int resource, String[] options, TypedArray icons)
    {
        mOptions = options;
        mIcons = icons;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // The option count alone sets the row count, so icons beyond it are never read.
        return mOptions.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mOptions[position];
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, which is enough for a fixed menu.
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
            convertView = mInflater.inflate(R.layout.menu_item, null);
            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.image_menu_icon);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_menu_title);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Both the icon and the title are set on every bind, because a recycled row still shows
        // its previous option.
        holder.imageIcon.setImageDrawable(mIcons.getDrawable(position));
        holder.textTitle.setText(mOptions[position]);
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up only once per inflated row.
     */
    public class ViewHolder
    {
        ImageView imageIcon;
        TextView textTitle;
    }
}
