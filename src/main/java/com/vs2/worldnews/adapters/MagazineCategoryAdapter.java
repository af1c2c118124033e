package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.objects.MagazineCategory;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists magazine categories by name.
 */
public class MagazineCategoryAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<MagazineCategory> mCategories;

    public MagazineCategoryAdapter(Context context, ArrayList<MagazineCategory> categories)
    {
        mCategories = categories;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mCategories.get(position);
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
        holder.textTitle.setText(mCategories.get(position).getCategory());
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
