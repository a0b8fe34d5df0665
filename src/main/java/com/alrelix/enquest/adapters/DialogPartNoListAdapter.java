/*
 * Shows items in a dialog picker, each row with part number, item name and unit symbol on an
 * alternating background, and passes the tapped item to the listener with -1. A row is inflated
 * only when no recycled view is offered, and its views are cached in a ViewHolder stored as the
 * view's tag. Each getView call rebinds the texts, the click handler and the stripe color.
 * notifySetData swaps the list and context and redraws.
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
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogPartNoListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<ItemList> itemList;
    private Context context;
    ActionClickListener listener;

    public DialogPartNoListAdapter(Context context, List<ItemList> itemList, ActionClickListener listener) {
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
    public ItemList getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not stable across a list swap and the same item can
        // get a different id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.adapter_dialog_partno, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // All three texts are set on every bind, so a recycled row shows only this item's values.
        viewHolder.tv_partno.setText(getItem(i).getPartNo());
        viewHolder.tv_itemname.setText(getItem(i).getItemName());
        viewHolder.tv_uomsymbol.setText(getItem(i).getUOM1Symbol());

        // A new listener per bind keeps the captured i matched to the item just bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(i));

            }
        });
        // i = 4 gives visible row 5, odd, and the odd color; i = 5 gives row 6 and the even color.
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_partno.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        return view;
    }

    /**
     * The context is replaced too and is used for later color lookups; the list must be non-null
     * for getCount.
     */
    public void notifySetData(Context context, List<ItemList> itemList) {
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
