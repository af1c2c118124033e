/*
 * Binds Favorite entries to news_item rows. Each row is shaded by the favorite's link type. News
 * and custom links that have a scheduled time in the database show that time next to an alarm
 * icon. The icon is a fixed drawable when the adapter is built for the radio list; otherwise
 * ImageLoader fetches it from a URL made of a fixed prefix plus the favorite's web URL. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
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
import com.vs2.worldnews.objects.Favorite;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Shows the Favorite RSS News Links
 * 
 */
public class FavoriteAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    private int mItemIndex = -1;
    private ArrayList<Favorite> mFavorites;
    /**
     * Fixed at construction; when true, every row uses the launcher drawable and no image is
     * loaded.
     */
    private boolean isFavRadioList;

    public FavoriteAdapter(Context context, ArrayList<Favorite> favorites, boolean isFavRadioList)
    {
        this.isFavRadioList = isFavRadioList;
        mFavorites = favorites;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        return mFavorites.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mFavorites.get(position);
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
            holder.favoriteFavicon = (SmartImageView) convertView.findViewById(R.id.news_favicon);
            holder.imageAlaram = (ImageView) convertView.findViewById(R.id.image_alaram);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // The title is whatever Favorite.toString returns, shown as plain text without HTML
        // parsing.
        holder.textTitle.setText(mFavorites.get(position).toString());
        // Magazine and web-view favorites get a light grey background and every other type gets
        // white; both branches set a colour, so a recycled row never keeps the shade of the item
        // it showed before.
        if (mFavorites.get(position).getLinkType().equals(Favorite.MAGAZINE)
                || mFavorites.get(position).getLinkType().equals(Favorite.WEBVIEW_FAVORITE))
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        else
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Only news and custom favorites look up a schedule time; the URL and the 12 are passed to
        // DatabaseFunctions unchanged.
        if (mFavorites.get(position).getLinkType().equals(Favorite.NEWS)
                || mFavorites.get(position).getLinkType().equals(Favorite.CUSTOM_FAVORITE))
        {
            String scheduleTime = DatabaseFunctions.getNewsScheduleTime(mFavorites.get(position).getWebUrl(), 12);
            // A null or empty time hides both the alarm icon and the time with INVISIBLE, which
            // keeps their space in the row.
            if (scheduleTime != null && scheduleTime.length() > 0)
            {
                holder.imageAlaram.setVisibility(View.VISIBLE);
                holder.textTime.setVisibility(View.VISIBLE);
                holder.textTime.setText(scheduleTime);
            }
            else
            {
                holder.imageAlaram.setVisibility(View.INVISIBLE);
                holder.textTime.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            holder.imageAlaram.setVisibility(View.INVISIBLE);
            holder.textTime.setVisibility(View.INVISIBLE);
        }
        if (isFavRadioList)
            holder.favoriteFavicon.setBackgroundResource(R.drawable.ic_launcher);
        else
            try
            {
                // Any exception from building the URL or starting the load is caught and ignored,
                // so the row is still returned.
                String url = "http://g.etfv.co/" + mFavorites.get(position).getWebUrl();
                imageLoader.DisplayImage(url, holder.favoriteFavicon);
            }
            catch (Exception e)
            {
            }
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textTime;
        SmartImageView favoriteFavicon;
        ImageView imageAlaram;
    }
}
