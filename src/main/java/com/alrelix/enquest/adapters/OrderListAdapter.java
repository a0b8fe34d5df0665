/*
 * Lists orders as rows of date, voucher number, customer and net amount, recycling row views
 * through a ViewHolder kept in the view tag. Cancelled orders get their own background in place of
 * the even/odd stripe, and tapping a row passes its order to the listener.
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
import com.alrelix.enquest.models.OrderList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderList> orderLists;
    private ActionClickListener listener;
    private NumberFormat numberFormat;
    private LayoutInflater layoutInflater;

    public OrderListAdapter(Context context, List<OrderList> orderLists, ActionClickListener listener) {
        this.context = context;
        this.orderLists = orderLists;
        this.listener = listener;
        // A default-locale formatter built once and reused for every net amount.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderLists.size();
    }

    @Override
    public OrderList getItem(int position) {
        return orderLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // New rows are inflated and tagged with a holder; recycled rows reuse that holder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_orderlist, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The transaction date must be null or a numeric string, or Long.parseLong throws out of
        // getView. A null or non-positive value shows no date.
        if (getItem(position).getTransDate() != null && Long.parseLong(getItem(position).getTransDate()) > 0) {
            viewHolder.tvDate.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(getItem(position).getTransDate()))));
        } else {
            viewHolder.tvDate.setText("");
        }
        viewHolder.tvNumber.setText(String.valueOf(getItem(position).getVoucherNo()));
        viewHolder.tvCustomer.setText(getItem(position).getCustomerName());
        // The amount is formatted with grouping and at most three decimals, so 12345.6789 shows as
        // "12,345.679" under an English locale.
        viewHolder.tvAmount.setText(String.valueOf(numberFormat.format(getItem(position).getNetAmount())));

        // Cancellation is checked first, so a cancelled order at any position gets the cancelled
        // color; only other orders fall through to the stripe.
        if (getItem(position).isCancelled()){
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_background);
        }else {
            // Every branch sets a color, which a recycled row needs so it doesn't keep the color
            // of the order it showed before.
            if (position % 2 == 0) {
                viewHolder.ll_adapter.setBackgroundResource(R.color.order_even_background);
            } else {
                viewHolder.ll_adapter.setBackgroundResource(R.color.order_odd_background);
            }
        }
        // Set anew on each bind so a recycled row reports the order now at its position.
        viewHolder.ll_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return view;
    }

    /**
     * Replaces the list and asks the list view to rebind every visible row.
     */
    public void notifySetData(Context context, List<OrderList> orderLists) {
        this.orderLists = orderLists;
        notifyDataSetChanged();
    }

    /**
     * Views found once per inflated row and reused on every later bind.
     */
    private class ViewHolder {
        LinearLayout ll_adapter;
        TextView tvDate;
        TextView tvNumber;
        TextView tvCustomer;
        TextView tvAmount;

        public ViewHolder(View view) {
            ll_adapter = GenericView.findViewById(view, R.id.ll_adapter);
            tvDate = GenericView.findViewById(view, R.id.tvDate);
            tvNumber = GenericView.findViewById(view, R.id.tvNumber);
            tvCustomer = GenericView.findViewById(view, R.id.tvCustomer);
            tvAmount = GenericView.findViewById(view, R.id.tvAmount);
        }
    }
}
