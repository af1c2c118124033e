/*
 * Binds News items to news_item rows. Each row shows the title, and if the database holds a
 * schedule time for the item's web URL, it also shows an alarm icon and that time, with the title
 * in red when the item's status is 1. The title's own colours are saved once when a row is
 * inflated and put back on every bind. An icon is requested through ImageLoader from a fixed
 * prefix plus the web URL.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.imageloader.ImageLoader;
import com.vs2.worldnews.objects.News;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    private int mItemIndex = -1;
    private ArrayList<News> mNewsList;

    public NewsAdapter(Context context, ArrayList<News> newsList)
    {
        mNewsList = newsList;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        return mNewsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mNewsList.get(position);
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
            convertView = mInflater.inflate(R.layout.news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            holder.newsFavicon = (SmartImageView) convertView.findViewById(R.id.news_favicon);
            holder.imageAlaram = (ImageView) convertView.findViewById(R.id.image_alaram);
            // Saved right after inflating, before any red is applied, so these are the layout's
            // own title colours and can be restored on later binds.
            holder.titleColors = holder.textTitle.getTextColors();
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        holder.textTitle.setText(mNewsList.get(position).getNewsTitle());
        // A recycled row may still be red from the item it showed before.
        holder.textTitle.setTextColor(holder.titleColors);
        // Looked up by web URL on every bind; the 12 is passed to DatabaseFunctions unchanged.
        String scheduleTime = DatabaseFunctions.getNewsScheduleTime(mNewsList.get(position).getWebUrl(), 12);
        if (scheduleTime != null && scheduleTime.length() > 0)
        {
            holder.imageAlaram.setVisibility(View.VISIBLE);
            holder.textTime.setVisibility(View.VISIBLE);
            holder.textTime.setText(scheduleTime);
            // The title turns red only when a schedule time exists and the status is exactly 1;
            // with any other status it keeps the colours restored above.
            if (mNewsList.get(position).getStatus() == 1)
                holder.textTitle.setTextColor(Color.RED);
        }
        else
        {
            // No time hides the alarm icon and the time with INVISIBLE, which also clears them
            // from a recycled row that showed them before.
            holder.imageAlaram.setVisibility(View.INVISIBLE);
            holder.textTime.setVisibility(View.INVISIBLE);
        }
        try
        {
            // Any exception from building the URL or starting the load is caught and ignored, so
            // the row is still returned.
            String url = "http://g.etfv.co/" + mNewsList.get(position).getWebUrl();
            imageLoader.DisplayImage(url, holder.newsFavicon);
        }
        catch (Exception e)
        {
        }
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textTime;
        ColorStateList titleColors;
        SmartImageView newsFavicon;
        ImageView imageAlaram;
    }
}
