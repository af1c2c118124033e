/*
 * Binds PodcastLink entries to podcast_feeds_item rows, each showing a title, a description and an
 * image that ImageLoader fetches from the link's image URL. clearCache empties the loader's cache
 * and then calls notifyDataSetChanged, so the visible rows rebind and ask for their images again.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.vs2.worldnews.imageloader.ImageLoader;
import com.vs2.worldnews.objects.PodcastLink;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

/**
 * Shows the podcast links
 * 
 */
public class PodcastLinkAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Created once per adapter and shared by every row, so all rows go through the same cache that
     * clearCache empties.
     */
    public ImageLoader imageLoader;
    private int mItemIndex = -1;
    private ArrayList<PodcastLink> mPodcastLinks;

    public PodcastLinkAdapter(Context context, ArrayList<PodcastLink> rssLinks)
    {
        mPodcastLinks = rssLinks;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        return mPodcastLinks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPodcastLinks.get(position);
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

    /**
     * The cache is cleared before notifyDataSetChanged, so the rebinds it triggers request images
     * with the cache already empty.
     */
    public void clearCache()
    {
        imageLoader.clearCache();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.podcast_feeds_item, null);
            holder = new ViewHolder();
            holder.image = (SmartImageView) convertView.findViewById(R.id.image_podcast_icon);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textDescription = (TextView) convertView.findViewById(R.id.text_description);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Prefixing "" keeps setText from getting a null: a null description, for example, is
        // shown as the text "null".
        holder.textTitle.setText("" + mPodcastLinks.get(position).toString());
        holder.textDescription.setText("" + mPodcastLinks.get(position).getDescription());
        // The image is requested on every bind, including for recycled rows, so each row asks for
        // the image URL of the item it now shows.
        imageLoader.DisplayImage(mPodcastLinks.get(position).getmImageUrl(), holder.image);
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textDescription;
        SmartImageView image;
    }
}
