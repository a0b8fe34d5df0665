/*
 * Displays price items as rows of an Android list view, one adapter_pricelist layout per item. The
 * constructor, or later notifySetData, supplies the shared list, an up-to-quantity flag and a
 * click listener. getView reads the list by position and fills views cached in a ViewHolder kept
 * in the row's tag. It also colours rows alternately and sends the row's item to the listener on
 * click.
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
import com.alrelix.enquest.models.PriceItemList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * adapter for PriceList component
 */

public class PriceListAdapter extends BaseAdapter {

    private Context context;
    private List<PriceItemList> priceLists;
    private LayoutInflater layoutInflater;
    /**
     * Built once from the default locale, so rates follow its grouping and decimal marks, e.g.
     * 1234.5 shows as "1,234.5" under an English locale; notifySetData does not rebuild it.
     */
    private NumberFormat numberFormat;
    /**
     * Read on every getView call, so changing it through notifySetData shows or hides the
     * up-to-quantity block on all rows at the next redraw.
     */
    private boolean isUpToQty;

    ActionClickListener listener;

    /**
     * @param context         - context
     * @param priceLists      list of price items
     * @param isUpToQty       boolean for enabling upToQty details
     * @param actionClickListener action on click
     */
    public PriceListAdapter(Context context, boolean isUpToQty, List<PriceItemList> priceLists, ActionClickListener actionClickListener) {
        this.context = context;
        this.priceLists = priceLists;
        listener = actionClickListener;
        this.isUpToQty = isUpToQty;
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // Tied to the constructor's context and still used after notifySetData replaces the
        // context field.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list yields no rows.
        return priceLists.size();
    }

    @Override
    public PriceItemList getItem(int position) {
        return priceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No recycled row is available: inflate one and attach its ViewHolder as the tag, so later
        // reuse skips the child lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_pricelist, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows its previous item, so every field below must be reset on
            // each bind.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_pricelist_rowno.setText(String.valueOf(getItem(position).getRowNo()));
        viewHolder.tv_pricelist_partno.setText(getItem(position).getPartNo());
        viewHolder.tv_pricelist_itemname.setText(getItem(position).getItemName());
        viewHolder.tv_pricelist_uom.setText(getItem(position).getUOMName());
        viewHolder.tv_pricelist_price.setText(String.valueOf(numberFormat.format(getItem(position).getRate())));

        // Positions are zero based: position 0 gives 1 % 2 = 1 and the odd colour, and position 1
        // gives 0 and the even colour.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_pricelist.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_pricelist.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        /**
         * toggle visibility of UpToQty
         */
        if (isUpToQty) {
            viewHolder.ll_UpToQty.setVisibility(View.VISIBLE);
            viewHolder.tv_UpToQty.setText(String.valueOf(getItem(position).getUpToQty()));
        } else {
            // GONE rather than INVISIBLE, so the block takes no space when the flag is off.
            viewHolder.ll_UpToQty.setVisibility(View.GONE);
        }

        // A fresh listener replaces the one from the row's previous use; the item is looked up at
        // click time, from whatever list is current then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * to set data and refresh adapter
     *
     * @param context         - context
     * @param isUpToQty       boolean to enable upToQty
     * @param priceItemList list of price items
     */
    public void notifySetData(Context context, boolean isUpToQty, List<PriceItemList> priceItemList) {
        this.context = context;
        this.priceLists = priceItemList;
        this.isUpToQty = isUpToQty;

        // Only the fields changed above; this redraw makes the list view call getCount and getView
        // again against the new list.
        notifyDataSetChanged();
    }

    /**
     * Holds the eight child views of one row, found once at inflation and reused whenever the row
     * is recycled.
     */
    private class ViewHolder {
        TextView tv_pricelist_partno;
        TextView tv_pricelist_rowno;
        TextView tv_pricelist_itemname;
        TextView tv_pricelist_uom;
        TextView tv_pricelist_price;
        LinearLayout ll_pricelist;
        TextView tv_UpToQty;
        LinearLayout ll_UpToQty;

        public ViewHolder(View view) {
            tv_pricelist_partno = GenericView.findViewById(view, R.id.tv_pricelist_partno);
            tv_pricelist_rowno = GenericView.findViewById(view, R.id.tv_pricelist_rowno);
            tv_pricelist_itemname = GenericView.findViewById(view, R.id.tv_pricelist_itemname);
            tv_pricelist_uom = GenericView.findViewById(view, R.id.tv_pricelist_uom);
            tv_pricelist_price = GenericView.findViewById(view, R.id.tv_pricelist_price);
            ll_pricelist = GenericView.findViewById(view, R.id.ll_pricelist);
            tv_UpToQty = GenericView.findViewById(view, R.id.tv_UpToQty);
            ll_UpToQty = GenericView.findViewById(view, R.id.ll_UpToQty);
        }
    }
}
