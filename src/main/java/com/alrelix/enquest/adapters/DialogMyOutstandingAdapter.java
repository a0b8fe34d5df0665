/*
 * Shows account-group search results in a popup list, one name per row on an alternating
 * background, and passes the tapped result to the listener with -1. A row is inflated only when no
 * recycled view is offered, and its views are cached in a ViewHolder kept in the view tag. Every
 * getView call rebinds the text, the stripe color and the click handler. notifySetData replaces
 * the result list and redraws.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.MyOutstandingPopupSearchList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogMyOutstandingAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<MyOutstandingPopupSearchList> searchList;
    private Context context;
    ActionClickListener listener;

    public DialogMyOutstandingAdapter(Context context, List<MyOutstandingPopupSearchList> searchList, ActionClickListener listener) {
        this.context = context;
        this.searchList = searchList;
        this.listener = listener;
        // The inflater comes from the constructor's context and is reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // searchList must be non-null. An empty list shows no rows.
        return searchList.size();
    }

    @Override
    public MyOutstandingPopupSearchList getItem(int i) {
        // Throws IndexOutOfBoundsException if the position is not below the current list size.
        return searchList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.adapter_dialog_myoutstanding, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only the account group name is shown; other fields of the result are not bound.
        viewHolder.tv_acgroup_name.setText(getItem(i).getAcGroupName());
        // i = 0 is visible row 1, odd, so it gets the odd color; i = 1 is row 2 and gets the even
        // color.
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_myoutstanding.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_myoutstanding.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // Set on each bind so the captured position matches the result now shown in a recycled
        // row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(i));

            }
        });

        return view;
    }

    /**
     * The context argument is not stored; the list must be non-null for getCount.
     */
    public void notifySetData(Context context, List<MyOutstandingPopupSearchList> searchList) {
        this.searchList = searchList;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView tv_acgroup_name;
        LinearLayout ll_dialog_myoutstanding;

        public ViewHolder(View v) {
            tv_acgroup_name = GenericView.findViewById(v, R.id.tv_acgroup_name);
            ll_dialog_myoutstanding = GenericView.findViewById(v, R.id.ll_dialog_myoutstanding);
        }

    }
}
