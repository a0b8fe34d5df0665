/*
 * Shows each PriceList in a spinner by getPriceListName; inflation, recycling and the list itself
 * are handled by SpinnerTextAdapter.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.PriceList;

import java.util.List;

/**
 * Spinner rows of price lists, each showing its PriceListName.
 */
public class SpinnerPriceListAdapter extends SpinnerTextAdapter<PriceList> {

    public SpinnerPriceListAdapter(Context context, List<PriceList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(PriceList item) {
        return item.getPriceListName();
    }
}
