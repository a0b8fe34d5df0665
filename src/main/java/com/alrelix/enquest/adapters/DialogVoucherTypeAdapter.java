/*
 * Presents VoucherTypeList entries in a dialog list and reports the tapped entry to the
 * ActionClickListener supplied at construction. Each row shows two names from the entry on an
 * alternating background. voucherTypeList is the single source for getCount, getItem and getView.
 * notifySetData swaps it and calls notifyDataSetChanged, and getView then rebuilds or re-binds
 * each visible row.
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
import com.alrelix.enquest.models.VoucherTypeList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogVoucherTypeAdapter extends BaseAdapter {
    private List<VoucherTypeList> voucherTypeList;
    private Context context;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogVoucherTypeAdapter(Context context, List<VoucherTypeList> voucherTypeList, ActionClickListener listener) {
        this.context = context;
        this.voucherTypeList = voucherTypeList;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return voucherTypeList.size();
    }

    @Override
    public VoucherTypeList getItem(int position) {
        return voucherTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The holder travels with the row as its tag. A fresh row gets one built here, and a
        // recycled row reads it back, so the layout's child lookups are not repeated.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_vouchertype, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The type-of-voucher name and the voucher-type name are two separate getters shown in
        // separate text views, both rewritten on each bind.
        viewHolder.tv_typeofvoucher.setText(getItem(position).getTypeOfVoucherName());
        viewHolder.tv_vouchername.setText(getItem(position).getVoucherTypeName());

        // With the + 1 offset, even positions such as 0 and 2 get the odd colour, and positions 1
        // and 3 get the even one.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // A new handler per bind ties the click to this position. It passes -1 with the entry that
        // getItem returns at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Stores the new list reference and asks attached views to redraw. Later reads go to this
     * list.
     */
    public void notifySetData(Context context, List<VoucherTypeList> voucherTypeList) {
        this.voucherTypeList = voucherTypeList;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tv_typeofvoucher, tv_vouchername;
        LinearLayout ll_dialog_vouchertype;

        public ViewHolder(View view) {
            tv_typeofvoucher = GenericView.findViewById(view, R.id.tv_typeofvoucher);
            tv_vouchername = GenericView.findViewById(view, R.id.tv_vouchername);
            ll_dialog_vouchertype = GenericView.findViewById(view, R.id.ll_dialog_vouchertype);
        }
    }
}
