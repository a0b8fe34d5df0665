/*
 * Shows ledger accounts in a dialog as three columns, each at least a third of the screen wide,
 * and passes the tapped account to the listener with -1. The constructor reads the display width
 * once and keeps a third of it; getView applies that value as the minimum width of all three text
 * views on every bind. Rows are recycled through a ViewHolder kept in the view tag, and
 * notifySetData replaces only the list.
 */
package com.alrelix.enquest.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.LedgerInquiry;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogLedgerAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<LedgerInquiry> ledgerList;
    private Context context;
    ActionClickListener listener;
    /**
     * Minimum column width in pixels, computed once in the constructor and not recalculated
     * afterwards, for example after rotation.
     */
    int width;

    public DialogLedgerAdapter(Context context, List<LedgerInquiry> ledgerList, ActionClickListener listener) {
        this.context = context;
        this.ledgerList = ledgerList;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);

        // The context must be an Activity, or the cast throws ClassCastException. Integer division
        // truncates: a 1080 px display gives 360, and so does 1081 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        width = width / 3;
    }

    @Override
    public int getCount() {
        return ledgerList.size();
    }

    @Override
    public LedgerInquiry getItem(int i) {
        return ledgerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.adapter_dialog_ledger, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Logged on every bind, so it appears once per row drawn.
        Logger.info("width details=" + String.valueOf(width));
        // Applied on each bind rather than only at inflation; with width 360 every column is at
        // least 360 px, so three columns fill the 1080 px screen.
        viewHolder.tv_account_no.setMinWidth(width);
        viewHolder.tv_ledger_name.setMinWidth(width);
        viewHolder.tv_acgroup_name.setMinWidth(width);

        viewHolder.tv_ledger_name.setText(getItem(i).getLedgerName());
        viewHolder.tv_account_no.setText(getItem(i).getAccountNo());
        viewHolder.tv_acgroup_name.setText(getItem(i).getAcGroupName());
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        // A new listener per bind keeps the captured i in step with a recycled row's current data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(i));

            }
        });

        return view;
    }

    /**
     * Only the list changes; the context and width from construction stay in use.
     */
    public void notifySetData(Context context, List<LedgerInquiry> ledgerList) {
        this.ledgerList = ledgerList;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView tv_ledger_name, tv_account_no, tv_acgroup_name;
        LinearLayout ll_dialog_ledger;

        public ViewHolder(View v) {
            tv_ledger_name = GenericView.findViewById(v, R.id.tv_ledger_name);
            tv_account_no = GenericView.findViewById(v, R.id.tv_account_no);
            tv_acgroup_name = GenericView.findViewById(v, R.id.tv_acgroup_name);
            ll_dialog_ledger = GenericView.findViewById(v, R.id.ll_dialog_ledger);
        }

    }
}
