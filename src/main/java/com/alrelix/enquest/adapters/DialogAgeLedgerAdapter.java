/*
 * Lists AgeLedgerInquiry records in rows of the adapter_dialog_age_ledger layout. Account number,
 * ledger name and account group sit in three text views, each with a minimum width of one third of
 * the screen. The width is measured once in the constructor from the Activity's display. getView
 * reuses rows through a ViewHolder, reapplies the widths and alternating colours, and sends -1
 * with the tapped item to the ActionClickListener. notifySetData swaps the backing list and
 * redraws.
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
import com.alrelix.enquest.models.AgeLedgerInquiry;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogAgeLedgerAdapter extends BaseAdapter {

    private Context context;
    private List<AgeLedgerInquiry> ledgerList;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;
    int width;

    public DialogAgeLedgerAdapter(Context context, List<AgeLedgerInquiry> ledgerList, ActionClickListener listener) {
        this.context = context;
        this.ledgerList = ledgerList;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(this.context);

        // This needs an Activity context, since the next line casts it to read the display
        // metrics.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;
        // Three columns of a third each fill the width, so a 720-pixel display gives 240 per
        // column.
        width = width / 3;
    }

    @Override
    public int getCount() {
        return ledgerList.size();
    }

    @Override
    public AgeLedgerInquiry getItem(int position) {
        return ledgerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_age_ledger, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Logger.info("width details=" + String.valueOf(width));
        // The minimum widths are applied on every bind, and the value never changes after
        // construction.
        viewHolder.tv_account_no.setMinWidth(width);
        viewHolder.tv_ledger_name.setMinWidth(width);
        viewHolder.tv_acgroup_name.setMinWidth(width);

        viewHolder.tv_ledger_name.setText(getItem(position).getLedgerName());
        viewHolder.tv_account_no.setText(getItem(position).getAccountNo());
        viewHolder.tv_acgroup_name.setText(getItem(position).getAcGroupName());

        // Row 0 gives (0 + 1) % 2 = 1, so it takes the odd colour, while row 1 gives 0 and takes
        // the even one.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // The listener is set on the whole row and replaced on every bind, so recycled rows report
        // the right position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Only the list is replaced, and the context argument is ignored.
     */
    public void notifySetData(Context context, List<AgeLedgerInquiry> ledgerList) {
        this.ledgerList = ledgerList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_ledger_name;
        TextView tv_account_no;
        TextView tv_acgroup_name;
        LinearLayout ll_dialog_ledger;

        public ViewHolder(View view) {
            tv_ledger_name = GenericView.findViewById(view, R.id.tv_ledger_name);
            tv_account_no = GenericView.findViewById(view, R.id.tv_account_no);
            tv_acgroup_name = GenericView.findViewById(view, R.id.tv_acgroup_name);
            ll_dialog_ledger = GenericView.findViewById(view, R.id.ll_dialog_ledger);
        }
    }
}
