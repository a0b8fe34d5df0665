/*
 * Lists sales orders with a checkbox each and restores checked state from a separate list of
 * already selected orders. On every bind the checkbox is reset, then checked when any selected
 * order has the same sales order code; each such match also sends -1 and the row's item to the
 * listener. A user tap sends -1 when the box ends up checked and -3 when it ends up unchecked. The
 * adapter only reads selectedOrders and never changes it, so the caller keeps the selection and
 * hands it back through notifySetData.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.DispatchVoucherTypeList;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.List;

public class DialogDispatchVoucherTypeListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<DispatchVoucherTypeList> salesOrders;
    private Context context;
    /**
     * Starts as an empty list so binds before any notifySetData see no selection; a later null is
     * tolerated by the check in getView.
     */
    List<DispatchVoucherTypeList> selectedOrders = new ArrayList<>();

    ActionClickListener listener;

    public DialogDispatchVoucherTypeListAdapter(Context context, List<DispatchVoucherTypeList> salesOrders, ActionClickListener listener) {
        this.context = context;
        this.salesOrders = salesOrders;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return salesOrders.size();
    }

    @Override
    public DispatchVoucherTypeList getItem(int i) {
        return salesOrders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_dialog_dispatch_vouchertype, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled row keeps its last checked state, so every bind first clears it before
        // re-checking from selectedOrders.
        viewHolder.chk_vouchertype.setTag(String.valueOf(getItem(i).getSalesOrderCode()) + "false");
        viewHolder.chk_vouchertype.setChecked(false);

        // Check the rows whose sales order is already selected
        if (selectedOrders != null && selectedOrders.size() > 0) {
            // The loop has no break, so a code listed twice in selectedOrders checks the box once
            // but calls the listener twice; the call also repeats each time a matched row is
            // rebound, for example while scrolling.
            for (int index = 0; index < selectedOrders.size(); index++) {
                if (selectedOrders.get(index).getSalesOrderCode() == getItem(i).getSalesOrderCode()) {
                    viewHolder.chk_vouchertype.setChecked(true);
                    viewHolder.chk_vouchertype.setTag(String.valueOf(getItem(i).getSalesOrderCode()) + "true");
                    listener.onClick(-1, getItem(i));
                }
            }
        }

        // The tag ends as the bare sales order code, replacing the "false" or "true" suffixed
        // values set above.
        viewHolder.chk_vouchertype.setTag(String.valueOf(getItem(i).getSalesOrderCode()));
        viewHolder.tv_vouchertype_number.setText(getItem(i).getSalesOrderNumber());


        // The CheckBox has already toggled itself when onClick runs, so isChecked returns the new
        // state: unchecked to checked sends -1, checked to unchecked sends -3; the setChecked
        // calls set the same value again.
        viewHolder.chk_vouchertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    cb.setChecked(true);
                    listener.onClick(-1, getItem(i));
                } else {
                    cb.setChecked(false);
                    listener.onClick(-3, getItem(i));
                }

            }
        });
        // Same striping as the other dialogs: i = 0 is visible row 1 and gets the odd color, i = 3
        // is row 4 and gets the even color.
        if ((i + 1) % 2 != 0) {
            viewHolder.ll_dialog_dispatch_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_dispatch_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }
        return view;
    }

    /**
     * Both lists are replaced by reference; the redraw rebuilds every visible checkbox from the
     * new selectedOrders, so the caller must pass its updated selection here for taps to stay
     * checked after a rebind.
     */
    public void notifySetData(Context context, List<DispatchVoucherTypeList> salesOrders, List<DispatchVoucherTypeList> selectedOrders) {
        this.salesOrders = salesOrders;
        this.selectedOrders = selectedOrders;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        CheckBox chk_vouchertype;
        TextView tv_vouchertype_number;
        LinearLayout ll_dialog_dispatch_vouchertype;

        public ViewHolder(View view) {
            chk_vouchertype = GenericView.findViewById(view, R.id.chk_vouchertype);
            tv_vouchertype_number = GenericView.findViewById(view, R.id.tv_vouchertype_number);
            ll_dialog_dispatch_vouchertype = GenericView.findViewById(view, R.id.ll_dialog_dispatch_vouchertype);

        }
    }
}
