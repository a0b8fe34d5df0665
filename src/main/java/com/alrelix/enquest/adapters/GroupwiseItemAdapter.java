/*
 * Binds a list of store sales records to list rows, one row per store, showing the store name
 * above a nested table of that store's item sales. getView reuses rows through a ViewHolder kept
 * in the view tag, then hands the store's item list to setItemTable, which rebuilds the nested
 * table from scratch on every bind. The adapter's context is cast to Activity while binding, so it
 * must be an Activity, both at construction and after any notifySetData call that replaces it.
 */
package com.alrelix.enquest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.StockCategoryOrStockGroupWiseItemSalesDetailList;
import com.alrelix.enquest.models.StockCategoryOrStockGroupWiseStoreSalesList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;

public class GroupwiseItemAdapter extends BaseAdapter {

    private Context context;
    private List<StockCategoryOrStockGroupWiseStoreSalesList> storeSales;
    private ActionClickListener listener;
    private LayoutInflater layoutInflater;

    public GroupwiseItemAdapter(Context context, List<StockCategoryOrStockGroupWiseStoreSalesList> storeSales, ActionClickListener listener) {
        this.context = context;
        this.storeSales = storeSales;
        this.listener = listener;
        // The inflater comes from the constructor's context and is kept even when notifySetData
        // later swaps the context.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.storeSales.size();
    }
    @Override
    public StockCategoryOrStockGroupWiseStoreSalesList getItem(int i) {
        return storeSales.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // With no row to recycle, a new one is inflated and its holder cached in the tag; a
        // recycled row gets its cached holder back and skips the id lookups.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_report_item_group, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tv_adapter_group_item_store_name.setText(String.valueOf(getItem(position).getStoreName()));

        // A store with an empty item list has its item section set to GONE, so it takes no space;
        // the table below is still rebuilt, just empty.
        if (getItem(position).getStockCategoryOrStockGroupWiseItemSalesDetailList().size() > 0){

            viewHolder.ll_adapter_group_item.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ll_adapter_group_item.setVisibility(View.GONE);
        }

        // The cast throws ClassCastException if the current context is not an Activity.
        setItemTable((Activity) context, viewHolder.report_group_item_adapter_value, getItem(position).getStockCategoryOrStockGroupWiseItemSalesDetailList());

        return view;
    }

    public void setItemTable(Activity activity, LinearLayout report_group_item_adapter_value, List<StockCategoryOrStockGroupWiseItemSalesDetailList> itemSalesDetailList){

        // A recycled row still holds the table built for its previous store, so it is cleared
        // first or tables would pile up on each bind.
        report_group_item_adapter_value.removeAllViews();

        TableLayout tables = new TableLayout(activity);

        TableRow[] tableRows = new TableRow[itemSalesDetailList.size()+1];

        for (int i = 0; i < itemSalesDetailList.size(); i ++){
            tableRows[i] = new TableRow(activity);
            // The tag joins the bind time in milliseconds and the row index with an underscore, so
            // rows built in the same call differ by their suffix.
            tableRows[i].setTag(System.currentTimeMillis() + "_" + i);
            // one-pixel separator line above each row
            TableRow.LayoutParams viewParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    Util.getInstance().dpToPx(activity, 1)
            );
            View view = new View(activity);
            view.setLayoutParams(viewParams);
            view.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            tables.addView(view);
            // Cells go into the row in a fixed order: item name, then quantity, subtotal, tax and
            // gross. Each number is formatted for the default locale, so 1234.5 reads "1,234.5"
            // under an English locale.
            Util.getInstance().setGroupItemNameAdapter(activity, itemSalesDetailList.get(i).getItemName(), tableRows[i]);
            Util.getInstance().setGroupItemAdapter(activity, String.valueOf(NumberFormat.getInstance().format(itemSalesDetailList.get(i).getQty())), tableRows[i]);
            Util.getInstance().setGroupItemAdapter(activity, String.valueOf(NumberFormat.getInstance().format(itemSalesDetailList.get(i).getSubtotal())), tableRows[i]);
            Util.getInstance().setGroupItemAdapter(activity, String.valueOf(NumberFormat.getInstance().format(itemSalesDetailList.get(i).getTax())), tableRows[i]);
            Util.getInstance().setGroupItemAdapter(activity, String.valueOf(NumberFormat.getInstance().format(itemSalesDetailList.get(i).getGross())), tableRows[i]);
            tables.addView(tableRows[i]);

        }

        report_group_item_adapter_value.addView(tables);

    }

    /**
     * Caches the three views found once per inflated row, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        LinearLayout ll_adapter_group_item;
        TextView tv_adapter_group_item_store_name;
        LinearLayout report_group_item_adapter_value;

        public ViewHolder(View view) {
            ll_adapter_group_item = GenericView.findViewById(view,R.id.ll_adapter_group_item);
            tv_adapter_group_item_store_name = GenericView.findViewById(view,R.id.tv_adapter_group_item_store_name);
            report_group_item_adapter_value = GenericView.findViewById(view, R.id.report_group_item_adapter_value);
        }
    }

    /**
     * Replaces both the context and the list, then triggers a rebind; the new context is what
     * later getView calls cast to Activity.
     */
    public void notifySetData(Context context, List<StockCategoryOrStockGroupWiseStoreSalesList> storeSales) {
        this.context = context;
        this.storeSales = storeSales;
        notifyDataSetChanged();
    }
}
