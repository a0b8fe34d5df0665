/*
 * Shows each CurrencyList in a spinner by its getText value and leaves inflation, recycling and
 * list handling to SpinnerTextAdapter.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.CurrencyList;

import java.util.List;

/**
 * Spinner rows of currencies, each showing its Text.
 */
public class SpinnerCurrencyListAdapter extends SpinnerTextAdapter<CurrencyList> {

    public SpinnerCurrencyListAdapter(Context context, List<CurrencyList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(CurrencyList item) {
        return item.getText();
    }
}
