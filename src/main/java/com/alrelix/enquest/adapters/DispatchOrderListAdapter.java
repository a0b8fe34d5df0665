/*
 * Lists dispatch orders with date, voucher number, customer and net amount, and hands the tapped
 * order to an ActionClickListener. Cancelled orders get their own background, and the rest
 * alternate by position. One NumberFormat built in the constructor formats every amount. getView
 * re-binds all fields on recycled rows, and notifySetData swaps the list that every method reads.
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
import com.alrelix.enquest.models.DispatchOrderList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DispatchOrderListAdapter extends BaseAdapter {
    private List<DispatchOrderList> orderLists;
    private Context context;
    private LayoutInflater layoutInflater;
    private NumberFormat numberFormat;
    private ActionClickListener listener;

    public DispatchOrderListAdapter(Context context, List<DispatchOrderList> orderLists, ActionClickListener listener) {
        this.context = context;
        this.orderLists = orderLists;
        this.listener = listener;
        // The format uses the device's default locale when the adapter is created, so grouping and
        // decimal marks follow that locale. In a US-English locale, 1234.5 formats as "1,234.5".
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderLists.size();
    }

    @Override
    public DispatchOrderList getItem(int position) {
        return orderLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A newly inflated row is tagged with its holder, and a recycled row reads the holder back
        // from the tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dispatchorderlist, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The date is formatted only for a non-null timestamp above 0; otherwise no date is shown.
        // A non-numeric string still makes parseLong throw.
        if (getItem(position).getTransDate() != null && Long.parseLong(getItem(position).getTransDate()) > 0L) {
            viewHolder.tvDate.setText(Util.LONG_DATE.format(Util.convertUnixTimeStampToDate(Long.parseLong(getItem(position).getTransDate()))));
        } else {
            viewHolder.tvDate.setText("");
        }
        // String.valueOf turns the voucher number into text whatever its type.
        viewHolder.tvNumber.setText(String.valueOf(getItem(position).getVoucherNo()));
        viewHolder.tvCustomer.setText(getItem(position).getCustomerName());
        // NumberFormat's default of at most three fraction digits applies, so 12.3456 shows as
        // "12.346" in a US-English locale.
        viewHolder.tvAmount.setText(String.valueOf(numberFormat.format(getItem(position).getNetAmount())));

        // Cancellation takes precedence, so a cancelled order never gets the alternating colours.
        if (getItem(position).isCancelled()) {
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_background);
        } else {
            // Parity is taken on the position itself, so position 0 uses the even colour. This is
            // the opposite of the dialog adapters, which add 1 first.
            if (position % 2 == 0) {
                viewHolder.ll_adapter.setBackgroundResource(R.color.order_even_background);
            } else {
                viewHolder.ll_adapter.setBackgroundResource(R.color.order_odd_background);
            }
        }


        // The handler sits on the row's ll_adapter layout rather than on convertView. It is
        // reattached on each bind so the current position is reported with -1.
        viewHolder.ll_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference and requests a redraw. The NumberFormat and the context stay as
     * they were.
     */
    public void notifySetData(Context context, List<DispatchOrderList> orderLists) {
        this.orderLists = orderLists;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tvDate, tvNumber, tvCustomer, tvAmount;
        LinearLayout ll_adapter;

        public ViewHolder(View view) {
            ll_adapter = GenericView.findViewById(view, R.id.ll_adapter);
            tvDate = GenericView.findViewById(view, R.id.tvDate);
            tvNumber = GenericView.findViewById(view, R.id.tvNumber);
            tvCustomer = GenericView.findViewById(view, R.id.tvCustomer);
            tvAmount = GenericView.findViewById(view, R.id.tvAmount);
        }

    }
}
