/*
 * Shows per-group sales totals with a name, quantity, subtotal, tax and gross amount, and reports
 * the tapped group to an ActionClickListener. groupSales backs getCount, getItem and getView, and
 * notifySetData replaces it together with the context. Rows are recycled through a ViewHolder tag,
 * so getView rewrites every text, background and click handler each time.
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
import com.alrelix.enquest.models.StockCategoryOrStockGroupSalesDetailList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;

public class GroupwiseAdapter extends BaseAdapter {
    private List<StockCategoryOrStockGroupSalesDetailList> groupSales;
    private Context context;
    private LayoutInflater layoutInflater;
    private ActionClickListener listener;

    public GroupwiseAdapter(Context context, List<StockCategoryOrStockGroupSalesDetailList> groupSales, ActionClickListener listener) {
        this.context = context;
        this.groupSales = groupSales;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groupSales.size();
    }

    @Override
    public StockCategoryOrStockGroupSalesDetailList getItem(int position) {
        return groupSales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The tag set on a new row is read back for recycled rows, so the view lookups run once
        // per inflated row.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_report_group, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name passes through String.valueOf before it is displayed.
        viewHolder.tv_stock_group_name.setText(String.valueOf(getItem(position).getStockCategoryOrStockGroupName()));
        // Each numeric field asks NumberFormat.getInstance() for a formatter in the current
        // default locale at bind time. In a US-English locale, a quantity of 1500 shows as "1,500"
        // and a value of 2.5 as "2.5".
        viewHolder.tv_qty.setText(String.valueOf(NumberFormat.getInstance().format(getItem(position).getQty())));
        viewHolder.tv_subtotal.setText(String.valueOf(NumberFormat.getInstance().format(getItem(position).getSubtotal())));
        viewHolder.tv_tax.setText(String.valueOf(NumberFormat.getInstance().format(getItem(position).getTax())));
        viewHolder.tv_gross.setText(String.valueOf(NumberFormat.getInstance().format(getItem(position).getGross())));
        // Position 0 gets the even colour and position 1 the odd one. Setting a colour in both
        // branches keeps recycled rows from keeping a previous colour.
        if (position % 2 == 0) {
            viewHolder.ll_report_group.setBackgroundResource(R.color.order_even_background);
        } else {
            viewHolder.ll_report_group.setBackgroundResource(R.color.order_odd_background);
        }
        // The handler is attached to ll_report_group on each bind so it reports the current
        // position. The listener receives -1 and that group's entry.
        viewHolder.ll_report_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Swaps in the new context and list and asks attached views to redraw. Later binds read the
     * new list and use the new context.
     */
    public void notifySetData(Context context, List<StockCategoryOrStockGroupSalesDetailList> groupSales) {
        this.context = context;
        this.groupSales = groupSales;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tv_stock_group_name, tv_qty, tv_subtotal, tv_tax, tv_gross;
        LinearLayout ll_report_group;

        /**
         * Each field assumes adapter_report_group defines these ids with these widget types; a
         * mismatch throws ClassCastException when the first row is inflated.
         */
        public ViewHolder(View view) {
            ll_report_group = GenericView.findViewById(view, R.id.ll_report_group);
            tv_stock_group_name = GenericView.findViewById(view, R.id.tv_stock_group_name);
            tv_qty = GenericView.findViewById(view, R.id.tv_qty);
            tv_subtotal = GenericView.findViewById(view, R.id.tv_subtotal);
            tv_tax = GenericView.findViewById(view, R.id.tv_tax);
            tv_gross = GenericView.findViewById(view, R.id.tv_gross);
        }
    }
}
