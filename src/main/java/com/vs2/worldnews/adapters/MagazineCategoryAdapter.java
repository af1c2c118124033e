/*
 * Shows each MagazineCategory in a TitleAdapter list_item row using the text of getCategory, and
 * inherits row recycling and typed getItem.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;

import com.vs2.worldnews.objects.MagazineCategory;

import java.util.ArrayList;

/**
 * Lists magazine categories by name.
 */
public class MagazineCategoryAdapter extends TitleAdapter<MagazineCategory>
{
    public MagazineCategoryAdapter(Context context, ArrayList<MagazineCategory> categories)
    {
        super(context, categories);
    }

    @Override
    protected String getTitle(MagazineCategory category)
    {
        return category.getCategory();
    }
}
