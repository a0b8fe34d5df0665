/*
 * Shows each TaxList in a spinner by its getText value, with all row building inherited from
 * SpinnerTextAdapter.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.TaxList;

import java.util.List;

/**
 * Spinner rows of taxes, each showing its Text.
 */
public class SpinnerTaxListAdapter extends SpinnerTextAdapter<TaxList> {

    public SpinnerTaxListAdapter(Context context, List<TaxList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(TaxList item) {
        return item.getText();
    }
}
