/*
 * Supplies each UnitedStates item's state name as its title to the list logic inherited from
 * TitleAdapter.
 */
package com.vs2.worldnews.adapters;

import android.content.Context;

import com.vs2.worldnews.objects.UnitedStates;

import java.util.ArrayList;

/**
 * Lists the US states by name.
 */
public class UnitedStatesAdapter extends TitleAdapter<UnitedStates>
{
    public UnitedStatesAdapter(Context context, ArrayList<UnitedStates> states)
    {
        super(context, states);
    }

    @Override
    protected String getTitle(UnitedStates state)
    {
        // A null state here throws NullPointerException, while a null state name is returned
        // unchanged.
        return state.getStateName();
    }
}
