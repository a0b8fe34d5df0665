/*
 * Labels each UOMList row of a SpinnerTextAdapter-based spinner by answering textOf with the
 * unit's Text, and passes the context and list unchanged to the superclass.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.UOMList;

import java.util.List;

/**
 * Spinner rows of units of measure, each showing its Text.
 */
public class SpinnerUOMListAdapter extends SpinnerTextAdapter<UOMList> {

    public SpinnerUOMListAdapter(Context context, List<UOMList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(UOMList item) {
        return item.getText();
    }
}
