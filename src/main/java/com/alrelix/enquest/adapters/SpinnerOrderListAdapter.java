/*
 * Shows each TypeList in a spinner by its getText value; all row building is inherited from
 * SpinnerTextAdapter.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;

import com.alrelix.enquest.models.TypeList;

import java.util.List;

/**
 * Spinner rows of voucher types, each showing its Text.
 */
public class SpinnerOrderListAdapter extends SpinnerTextAdapter<TypeList> {

    public SpinnerOrderListAdapter(Context context, List<TypeList> list) {
        super(context, list);
    }

    @Override
    protected String textOf(TypeList item) {
        return item.getText();
    }
}
