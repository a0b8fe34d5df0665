/*
 * Shows sales orders in a dialog list and passes the tapped order to an ActionClickListener with
 * code -1. A row is inflated only when no recycled view is offered, and its views are cached in a
 * ViewHolder stored as the view's tag. Every getView call rebinds the texts, the click handler and
 * the stripe color, so a recycled row never shows an earlier order's data. notifySetData swaps the
 * backing list and context and asks the list to redraw.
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
import com.alrelix.enquest.models.DispatchSOList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogDispatchSoListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<DispatchSOList> itemList;
    private Context context;
    /**
     * Receives -1 and the tapped DispatchSOList on each row tap; it must be non-null, since the
     * click handler calls it directly.
     */
    ActionClickListener listener;

    public DialogDispatchSoListAdapter(Context context, List<DispatchSOList> itemList, ActionClickListener listener) {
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
    public DispatchSOList getItem(int i) {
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

            view = layoutInflater.inflate(R.layout.adapter_dialog_dispatch_so, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The views keep their layout ids but show sales order number, quantity and dispatched
        // quantity; numbers pass through String.valueOf so setText gets text, because an int
        // argument would be read as a string resource id.
        viewHolder.tv_partno.setText(getItem(i).getSalesOrderNumber());
        viewHolder.tv_itemname.setText(String.valueOf(getItem(i).getQty()));
        viewHolder.tv_uomsymbol.setText(String.valueOf(getItem(i).getDisQty()));

        // A new listener is set on each bind because the row view may be recycled for another
        // position, and the captured i must match the data just bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(-1, getItem(i));
            }
        });
        // i is zero-based, so i + 1 is the visible row number: i = 0 gives 1, odd, and gets the
        // odd color; i = 1 gives 2 and gets the even color.
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        return view;
    }

    /**
     * The list is swapped by reference and must not be null, since getCount calls size on it.
     */
    public void notifySetData(Context context, List<DispatchSOList> itemList) {
        this.context = context;
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_partno, tv_itemname, tv_uomsymbol;
        LinearLayout ll_dialog_partno;

        public ViewHolder(View view) {
            tv_partno = GenericView.findViewById(view, R.id.tv_partno);
            tv_itemname = GenericView.findViewById(view, R.id.tv_itemname);
            tv_uomsymbol = GenericView.findViewById(view, R.id.tv_uomsymbol);
            ll_dialog_partno = GenericView.findViewById(view, R.id.ll_dialog_partno);
        }
    }

}
