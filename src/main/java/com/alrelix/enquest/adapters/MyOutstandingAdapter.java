/*
 * Shows outstanding bills in a striped list, one row per bill, with ledger name, bill name, bill
 * date, due date, and the amount, paid and balance figures each followed by its own CrDr code.
 * Binding follows the ViewHolder pattern with the holder stored in the view tag. Both dates are
 * numeric strings parsed to long and turned into text through Util's conversion and its LONG_DATE
 * formatter, and a row tap hands the bill to the listener.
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
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.MyOutstandingList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MyOutstandingAdapter extends BaseAdapter {

    private Context context;
    private List<MyOutstandingList> outstandingLists;
    private ActionClickListener listener;
    private NumberFormat numberFormat;
    private LayoutInflater layoutInflater;

    public MyOutstandingAdapter(Context context, List<MyOutstandingList> outstandingLists, ActionClickListener listener) {
        this.context = context;
        this.outstandingLists = outstandingLists;
        this.listener = listener;
        // One formatter for the default locale, created here and shared by all three amount
        // columns.
        this.numberFormat = NumberFormat.getInstance(Locale.getDefault());
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return outstandingLists.size();
    }

    @Override
    public MyOutstandingList getItem(int position) {
        return outstandingLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // Inflate a new row and cache its holder, or reuse the tagged holder of a recycled row.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_myoutstanding, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The bill date must be null or a numeric string, or Long.parseLong throws out of getView.
        // A null or non-positive value shows no date.
        if (getItem(position).getBillDate() != null && Long.parseLong(getItem(position).getBillDate()) > 0) {
            viewHolder.tv_myoutstanding_billdate.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(getItem(position).getBillDate()))));
        } else {
            viewHolder.tv_myoutstanding_billdate.setText("");
        }
        // If the getter returns null, String.valueOf turns it into the text "null" rather than an
        // empty field; the same holds for the bill name below.
        viewHolder.tv_myoutstanding_ledger_name.setText(String.valueOf(getItem(position).getLedgerName()));
        viewHolder.tv_myoutstanding_billname.setText(String.valueOf(getItem(position).getBillName()));
        // The same rule holds for the due date: it must be null or numeric, and a null or
        // non-positive value shows no date.
        if (getItem(position).getDueDate() != null && Long.parseLong(getItem(position).getDueDate()) > 0) {
            viewHolder.tv_myoutstanding_duedate.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(getItem(position).getDueDate()))));
        } else {
            viewHolder.tv_myoutstanding_duedate.setText("");
        }
        // Each figure shows as number, space, code, so an amount of 2500 with code Cr reads "2,500
        // Cr" under an English locale; a null code would appear as "null" after the space.
        viewHolder.tv_myoutstanding_amount.setText(numberFormat.format(getItem(position).getAmount()) + " " + getItem(position).getAmountCrDrCode());
        viewHolder.tv_myoutstanding_paid.setText(numberFormat.format(getItem(position).getPaid()) + " " + getItem(position).getPaidCrDrCode());
        viewHolder.tv_myoutstanding_balance.setText(numberFormat.format(getItem(position).getBalance()) + " " + getItem(position).getBalanceCrDrCode());

        // Even positions get the even color and odd ones the odd color, reset on each bind since
        // recycled rows keep their last background.
        if (position % 2 == 0) {
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_even_background);
        } else {
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_odd_background);
        }
        // Replaced on each bind so a tap reports the bill at this row's current position, not the
        // one the recycled view last showed.
        viewHolder.ll_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return view;
    }

    /**
     * Replaces the list and rebinds; the formatter, inflater and listener stay as set in the
     * constructor.
     */
    public void notifySetData(Context context, List<MyOutstandingList> outstandingLists) {
        this.outstandingLists = outstandingLists;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, found once per inflation. The background and click target are looked
     * up under the id ll_ledgerlist, and the result is used on every bind, so the row layout is
     * expected to declare that id.
     */
    private class ViewHolder {
        LinearLayout ll_adapter;
        TextView tvDate;
        TextView tv_myoutstanding_ledger_name;
        TextView tv_myoutstanding_billname;
        TextView tv_myoutstanding_billdate;
        TextView tv_myoutstanding_duedate;
        TextView tv_myoutstanding_amount;
        TextView tv_myoutstanding_paid;
        TextView tv_myoutstanding_balance;

        public ViewHolder(View view) {
            ll_adapter = GenericView.findViewById(view, R.id.ll_ledgerlist);
            tvDate = GenericView.findViewById(view, R.id.tv_ledgerlist_date);
            tv_myoutstanding_ledger_name = GenericView.findViewById(view, R.id.tv_myoutstanding_ledger_name);
            tv_myoutstanding_billname = GenericView.findViewById(view, R.id.tv_myoutstanding_billname);
            tv_myoutstanding_billdate = GenericView.findViewById(view, R.id.tv_myoutstanding_billdate);
            tv_myoutstanding_duedate = GenericView.findViewById(view, R.id.tv_myoutstanding_duedate);
            tv_myoutstanding_amount = GenericView.findViewById(view, R.id.tv_myoutstanding_amount);
            tv_myoutstanding_paid = GenericView.findViewById(view, R.id.tv_myoutstanding_paid);
            tv_myoutstanding_balance = GenericView.findViewById(view, R.id.tv_myoutstanding_balance);
        }
    }
}
