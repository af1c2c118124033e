/*
 * Shows each Radio in a TitleAdapter list_item row using the text of getRadioTitle, with rows
 * recycled by the base class.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;

import com.vs2.worldnews.objects.Radio;

import java.util.ArrayList;

/**
 * Lists radio stations by title.
 */
public class RadioAdapter extends TitleAdapter<Radio>
{
    public RadioAdapter(Context context, ArrayList<Radio> radios)
    {
        super(context, radios);
    }

    @Override
    protected String getTitle(Radio radio)
    {
        return radio.getRadioTitle();
    }
}
