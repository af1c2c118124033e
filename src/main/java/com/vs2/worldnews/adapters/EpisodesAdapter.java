/*
 * Binds a list of Episode objects to rows of the rss_news_item layout. Three constructor flags
 * choose how each row looks: the recent/offline list puts the podcast's name before the title, the
 * episode list shows a download icon based on a database status, and the favorite list hides the
 * favorite checkbox. getView reuses inflated rows through a ViewHolder stored in each row's tag.
 * The favorite checkbox writes its state both to the database and to the Episode held in the list,
 * so a later getView for the same position shows the new state.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs2.worldnews.databases.DatabaseFunctions;
import com.vs2.worldnews.objects.Episode;
import com.vs2.worldnews.utils.Utility;
import com.worldnewsradiospodcasts.R;

import java.util.ArrayList;

public class EpisodesAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Selected row index, -1 until setSelectItem is called; the adapter only stores and returns
     * it, and getView does not read it.
     */
    private int mItemIndex = -1;
    private ArrayList<Episode> mEpisodes;
    /**
     * Set once in the constructor; each flag is checked on its own in getView, so more than one
     * can be true at the same time.
     */
    private boolean isFavoriteList, isEpisodeList, isRecentOfflineList;

    public EpisodesAdapter(Context context, ArrayList<Episode> episodes, boolean isfavlist, boolean isEpiList,
            boolean isRecOffList)
    {
        isFavoriteList = isfavlist;
        isEpisodeList = isEpiList;
        isRecentOfflineList = isRecOffList;
        mEpisodes = episodes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mEpisodes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mEpisodes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the list position, so an item's id changes if the list is reordered.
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
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // child views are looked up once and kept in the holder; a recycled row gets its holder
        // back from its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.rss_news_item, null);
            holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textPublished = (TextView) convertView.findViewById(R.id.text_published);
            holder.checkFavorite = (CheckBox) convertView.findViewById(R.id.check_favorite);
            holder.imageDownload = (ImageView) convertView.findViewById(R.id.image_status);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        final Episode episode = mEpisodes.get(position);
        String epTitle;
        // For the recent/offline list, the podcast title is looked up by the episode's podcast id
        // on every bind, and Utility.formatRecentEpisode combines it with the episode title.
        if (isRecentOfflineList)
        {
            String podName = DatabaseFunctions.getPodcastTitle(episode.getPodcastId());
            epTitle = Utility.formatRecentEpisode(podName, episode.getTitle());
        }
        else
            epTitle = episode.getTitle();
        // The title is parsed as HTML, so markup and entities in feed titles are rendered instead
        // of shown as raw text.
        holder.textTitle.setText(Html.fromHtml(epTitle));
        // Concatenating with "" turns the published value into a String, whatever its type.
        holder.textPublished.setText(episode.getPublished() + "");
        if (isEpisodeList)
        {
            // Only a status of exactly 1 shows the download icon; any other value hides it with
            // INVISIBLE, which keeps its space in the row.
            if (DatabaseFunctions.getEpisodeDownloadStatus(episode.getId()) == 1)
                holder.imageDownload.setVisibility(View.VISIBLE);
            else
                holder.imageDownload.setVisibility(View.INVISIBLE);
        }
        if (isFavoriteList)
            holder.checkFavorite.setVisibility(View.GONE);
        else
        {
            // The checked state is set from the Episode on every bind because a recycled row's
            // checkbox still carries the state of the episode it showed before.
            if (episode.isFavorite())
                holder.checkFavorite.setChecked(true);
            else
                holder.checkFavorite.setChecked(false);
            // Favorite
            holder.checkFavorite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckBox check = (CheckBox) v.findViewById(R.id.check_favorite);
                    // When onClick runs, the checkbox has already toggled, so isChecked gives the
                    // new state; it is saved to the database and copied into the in-memory
                    // Episode.
                    if (check.isChecked())
                    {
                        DatabaseFunctions.updateFavoriteEpisode(true, episode.getId());
                        episode.setFavorite(true);
                    }
                    else
                    {
                        DatabaseFunctions.updateFavoriteEpisode(false, episode.getId());
                        episode.setFavorite(false);
                    }
                }
            });
        }
        return convertView;
    }

    public class ViewHolder
    {
        TextView textTitle, textPublished;
        CheckBox checkFavorite;
        ImageView imageDownload;
    }
}
