/*
 * Shows StoreList entries as a dialog list of store names with alternating row colours, and passes
 * the tapped store to the given ActionClickListener. itemList and context are shared by every
 * method. notifySetData replaces both before redrawing, and getView re-binds the name, click
 * handler and colour on each call because rows are recycled.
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
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogStoreGroupAdapter extends BaseAdapter {
    private List<StoreList> itemList;
    private Context context;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogStoreGroupAdapter(Context context, List<StoreList> itemList, ActionClickListener listener) {
        this.context = context;
        this.itemList = itemList;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public StoreList getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        // A recycled row already carries the ViewHolder set here, so the view lookups run once per
        // inflated row rather than once per bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_storegroup, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_storename.setText(getItem(position).getStoreName());
        // The click handler is reattached on each bind so that a recycled row reports its current
        // position. The listener gets -1 and the store at that position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });

        // position + 1 decides the parity, so the first row (position 0) uses the odd colour. Both
        // branches set a colour, which clears whatever a reused row showed before.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }


        return convertView;
    }

    /**
     * Unlike the price-list and voucher-type adapters, this method also replaces the stored
     * context. The colour lookups in getView read that context, so they use the new one from here
     * on.
     */
    public void notifySetData(Context context, List<StoreList> itemList) {
        this.context = context;
        this.itemList = itemList;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tv_storename;
        LinearLayout ll_dialog_partno;

        /**
         * Lookups happen once per inflated row. The fields assume the layout holds a TextView and a
         * LinearLayout under these ids.
         */
        public ViewHolder(View view) {
            tv_storename = GenericView.findViewById(view, R.id.tv_storename);
            ll_dialog_partno = GenericView.findViewById(view, R.id.ll_dialog_partno);
        }
    }
}
