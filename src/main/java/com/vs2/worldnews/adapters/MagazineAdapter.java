/*
 * Binds Magazine entries to news_item rows. Each row shows the magazine's toString parsed as HTML
 * and an icon that ImageLoader fetches from a fixed URL prefix plus the magazine's web URL. Rows
 * are recycled through a ViewHolder kept in the tag. Only the title and icon views are looked up,
 * so the layout's other views stay as they were inflated.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.vs2.worldnews.imageloader.ImageLoader;
import com.vs2.worldnews.objects.Magazine;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class MagazineAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    /**
     * Stored by setSelectItem and returned by getSelectItem; starts at -1 and is not read while
     * drawing rows.
     */
    private int mItemIndex = -1;
    private ArrayList<Magazine> mMegazine;

    public MagazineAdapter(Context context, ArrayList<Magazine> megazine)
    {
        mMegazine = megazine;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        return mMegazine.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMegazine.get(position);
    }

    @Override
    public long getItemId(int position)
    {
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Only two child views are cached in the holder, which is all this adapter sets on
            // each bind.
            convertView = mInflater.inflate(R.layout.news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.magazineFavicon = (SmartImageView) convertView.findViewById(R.id.news_favicon);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // The text comes from Magazine.toString and is parsed as HTML, so tags in the stored name
        // are rendered instead of shown.
        holder.textTitle.setText(Html.fromHtml(mMegazine.get(position).toString()));
        try
        {
            // Any exception from building the URL or starting the load is caught and ignored, so
            // one bad entry does not stop its row from being returned.
            String url = "http://g.etfv.co/" + mMegazine.get(position).getWebUrl();
            imageLoader.DisplayImage(url, holder.magazineFavicon);
        }
        catch (Exception e)
        {
        }
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle;
        SmartImageView magazineFavicon;
    }
}
