/*
 * Binds podcast search results to podcast_search_item rows, each with a title, description, image
 * and two buttons. The subscribe button shows only when the database has no podcast with the
 * result's link. Pressing it stores the podcast, hides the button on success and shows a toast
 * either way. The browse button puts SearchedPodcastEpisodes for that podcast into content_frame
 * on the back stack, passing whether it is subscribed at the moment of the click.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.fragments.podcasts.SearchedPodcastEpisodes;
import com.vs2.worldnews.imageloader.ImageLoader;
import com.vs2.worldnews.objects.PodcastLink;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class PodcastSearchAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    private int mItemIndex = -1;
    private ArrayList<PodcastLink> mPodcastLinks;
    /**
     * Kept from the constructor so the browse button can start fragment transactions after the row
     * is bound.
     */
    private FragmentManager mFragManager;
    /**
     * Used only to show the subscribe result toasts.
     */
    private Context mContext;

    public PodcastSearchAdapter(Context context, ArrayList<PodcastLink> rssLinks, FragmentManager fm)
    {
        mContext = context;
        mPodcastLinks = rssLinks;
        mInflater = LayoutInflater.from(context);
        mFragManager = fm;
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

    public void clearCache()
    {
        imageLoader.clearCache();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.podcast_search_item, null);
            holder = new ViewHolder();
            holder.image = (SmartImageView) convertView.findViewById(R.id.image_podcast_icon);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textDescription = (TextView) convertView.findViewById(R.id.text_description);
            holder.btnAddChannel = (Button) convertView.findViewById(R.id.btn_add_podcast);
            holder.btnBrowseEpisodes = (Button) convertView.findViewById(R.id.btn_browse_episodes);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        final PodcastLink podcast = mPodcastLinks.get(position);
        holder.textTitle.setText("" + podcast.toString());
        holder.textDescription.setText("" + podcast.getDescription());
        imageLoader.DisplayImage(podcast.getmImageUrl(), holder.image);
        // Checked against the database on every bind, because a recycled row's button may still be
        // hidden from the podcast it showed before.
        if (!DatabaseFunctions.podcastExists(podcast.getLink()))
            holder.btnAddChannel.setVisibility(View.VISIBLE);
        else
            holder.btnAddChannel.setVisibility(View.GONE);
        // The anonymous listener needs a final variable, so this copy points to the same
        // ViewHolder and lets the success branch hide the button in the row.
        final ViewHolder holder1 = holder;
        holder.btnAddChannel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stores the title from toString together with the link, description and image
                // URL; the returned boolean alone decides which toast is shown.
                boolean isAdded = DatabaseFunctions.addPodcast(podcast.toString(), podcast.getLink(),
                        podcast.getDescription(), podcast.getmImageUrl());
                if (isAdded)
                {
                    Toast.makeText(mContext, "Subscribed successfully!", Toast.LENGTH_SHORT).show();
                    // Only the button is hidden here; on the next bind podcastExists now finds the
                    // link, so the button stays hidden.
                    holder1.btnAddChannel.setVisibility(View.GONE);
                }
                else
                    Toast.makeText(mContext, "Unable to subscribe", Toast.LENGTH_SHORT).show();
            }
        });
        holder.btnBrowseEpisodes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Subscription is read when the button is clicked, not when the row is bound, so a
                // subscribe made after binding is passed on.
                boolean isSubscribed = DatabaseFunctions.podcastExists(podcast.getLink());
                FragmentTransaction transaction = mFragManager.beginTransaction();
                // The first two animations play when this replace runs, and the last two play when
                // the back stack pops it.
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_down, R.anim.slide_up,
                        R.anim.slide_out_right);
                transaction.replace(R.id.content_frame,
                        SearchedPodcastEpisodes.newInstance(podcast.getTitle(), podcast.getLink(), isSubscribed));
                // With the transaction on the back stack, going back pops it and shows the search
                // results again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textDescription;
        SmartImageView image;
        Button btnAddChannel, btnBrowseEpisodes;
    }
}
