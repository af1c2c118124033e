/*
 * Shows each Country in a TitleAdapter list_item row using the text of getCountryName, with rows
 * recycled by the base class.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;

import com.vs2.worldnews.objects.Country;

import java.util.ArrayList;

/**
 * Lists countries by name.
 */
public class CountryAdapter extends TitleAdapter<Country>
{
    public CountryAdapter(Context context, ArrayList<Country> countries)
    {
        super(context, countries);
    }

    @Override
    protected String getTitle(Country country)
    {
        return country.getCountryName();
    }
}
