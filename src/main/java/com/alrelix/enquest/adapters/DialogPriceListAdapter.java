/*
 * Binds PriceDialogList entries to rows of a dialog list, showing each entry's effective date and
 * time, name and currency. The ActionClickListener given at construction receives the tapped
 * entry. getCount, getItem and getView all read priceLists, which notifySetData replaces before
 * the list is redrawn. getView reuses a recycled row and its ViewHolder when one is offered, so it
 * sets every text, colour and click handler again on each call.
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
import com.alrelix.enquest.models.PriceDialogList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogPriceListAdapter extends BaseAdapter {
    private List<PriceDialogList> priceLists;
    private Context context;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogPriceListAdapter(Context context, List<PriceDialogList> priceLists, ActionClickListener listener) {
        this.context = context;
        this.priceLists = priceLists;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return priceLists.size();
    }

    @Override
    public PriceDialogList getItem(int position) {
        return priceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        // Only a newly inflated row gets a ViewHolder tag, so any recycled row must have been
        // built by this method for the cast in the else branch to hold.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_pricelist, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The effective-from string is parsed as a long before it is converted and formatted, so a
        // null or non-numeric value makes parseLong throw NumberFormatException. The formatted
        // date is joined to the time string with a single space.
        viewHolder.tv_pricelist_date.setText(Util.LONG_DATE.format(Util.convertUnixTimeStampToDate(Long.parseLong(getItem(position).getEffectiveFromDate()))) + " " + getItem(position).getEffectiveFromTime());
        viewHolder.tv_pricelist_name.setText(getItem(position).getPriceListName());
        // Description and symbol are joined with no space between them, so "Dollar" and "$" show
        // as "Dollar($)".
        viewHolder.tv_pricelist_currency.setText(getItem(position).getCurrencyDescription()+"("+getItem(position).getCurrencySymbol()+")");
        // Parity is taken on position + 1, so position 0 gets the odd colour and position 1 the
        // even one. Setting the colour on every bind keeps a recycled row from showing its
        // previous colour.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_pricelist.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_pricelist.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // The handler is replaced on each bind so that it captures this call's position. The
        // listener receives -1 and the item at that position in whatever list is current when the
        // tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Only the list reference is swapped before the redraw is requested. Because the adapter keeps
     * the caller's list, later changes to that list show up on the next redraw.
     */
    public void notifySetData(Context context, List<PriceDialogList> priceLists) {
        this.priceLists = priceLists;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tv_pricelist_date, tv_pricelist_name, tv_pricelist_currency;
        LinearLayout ll_dialog_pricelist;

        public ViewHolder(View view) {
            tv_pricelist_date = GenericView.findViewById(view, R.id.tv_pricelist_date);
            tv_pricelist_name = GenericView.findViewById(view, R.id.tv_pricelist_name);
            tv_pricelist_currency = GenericView.findViewById(view, R.id.tv_pricelist_currency);
            ll_dialog_pricelist = GenericView.findViewById(view, R.id.ll_dialog_pricelist);
        }

    }
}
