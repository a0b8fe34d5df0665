/*
 * Read-only dialog list of stock error entries, each row showing part number, store, godown and
 * quantity on an alternating background. Rows have no click handling. getView reuses inflated rows
 * through a ViewHolder kept in the view tag and rebinds every field on each call. notifySetData
 * swaps the list and the context and triggers a redraw.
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
import com.alrelix.enquest.models.StockErrorList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogErrorListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<StockErrorList> itemList;
    private Context context;

    public DialogErrorListAdapter(Context context, List<StockErrorList> itemList) {
        this.context = context;
        this.itemList = itemList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public StockErrorList getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside the list, so the list must not
        // shrink without a notifySetData call.
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.adapter_dialog_error, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // All four fields are set on every bind, so a recycled row shows only this entry's values.
        viewHolder.tv_partno.setText(getItem(i).getPartNo());
        viewHolder.tv_storename.setText(getItem(i).getStoreName());
        viewHolder.tv_godownname.setText(getItem(i).getGoDownName());
        // String.valueOf turns the quantity into text, since setText with an int would be read as
        // a string resource id.
        viewHolder.tv_qty.setText(String.valueOf(getItem(i).getQty()));
        // For i = 2 the visible row is 3, odd, so it gets the odd color; i = 3 is row 4 and gets
        // the even color.
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        return view;
    }

    /**
     * The context is replaced as well, and later color lookups in getView use it.
     */
    public void notifySetData(Context context, List<StockErrorList> itemList) {
        this.context = context;
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once at inflation so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView tv_partno, tv_storename, tv_godownname, tv_qty;
        LinearLayout ll_dialog_partno;

        public ViewHolder(View view) {
            tv_partno = GenericView.findViewById(view, R.id.tv_partno);
            tv_storename = GenericView.findViewById(view, R.id.tv_storename);
            tv_godownname = GenericView.findViewById(view, R.id.tv_godownname);
            tv_qty = GenericView.findViewById(view, R.id.tv_qty);
            ll_dialog_partno = GenericView.findViewById(view, R.id.ll_dialog_partno);
        }
    }

}
