package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vs2.worldnews.objects.UnitedStates;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Lists the United States by name. getItem is typed, as UnitedStatesFrag assigns it without a cast.
 */
public class UnitedStatesAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so changes need notifyDataSetChanged to show.
     */
    private ArrayList<UnitedStates> mStates;

    public UnitedStatesAdapter(Context context, ArrayList<UnitedStates> states)
    {
        mStates = states;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mStates.size();
    }

    @Override
    public UnitedStates getItem(int position)
    {
        return mStates.get(position);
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
        holder.textTitle.setText(mStates.get(position).getStateName());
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
