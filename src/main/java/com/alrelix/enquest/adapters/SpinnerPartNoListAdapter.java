/*
 * Shows each ItemList in a spinner by its part number from getPartNo rather than by a name; the
 * rows come from SpinnerTextAdapter.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.ItemList;

import java.util.List;

/**
 * Spinner rows of items, each showing its PartNo.
 */
public class SpinnerPartNoListAdapter extends SpinnerTextAdapter<ItemList> {

    public SpinnerPartNoListAdapter(Context context, List<ItemList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(ItemList item) {
        return item.getPartNo();
    }
}
