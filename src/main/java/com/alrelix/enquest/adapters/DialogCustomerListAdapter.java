/*
 * Lists CustomerList entries in rows of the adapter_dialog_customer layout, each showing account
 * number, customer name and account group. getView reuses recycled rows through a ViewHolder in
 * the row tag, and rewrites all three fields and the alternating background. It also sets a
 * row-wide click listener that passes -1 and the item to the ActionClickListener. notifySetData
 * replaces the list and redraws, and getCount, getItem and clicks all read the list that is
 * current at call time.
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
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogCustomerListAdapter extends BaseAdapter {

    private Context context;
    private List<CustomerList> customerLists;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogCustomerListAdapter(Context context, List<CustomerList> customerLists, ActionClickListener listener) {
        this.context = context;
        this.customerLists = customerLists;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return customerLists.size();
    }

    @Override
    public CustomerList getItem(int position) {
        return customerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it is not tied to a particular customer.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Only new rows are inflated and looked up, while recycled rows bring their ViewHolder
            // from the tag.
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_customer, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All fields are rewritten because a recycled row still holds the previous customer's
        // text.
        viewHolder.tv_customer_code.setText(getItem(position).getAccountNo());
        viewHolder.tv_customer_name.setText(getItem(position).getCustomerName());
        viewHolder.tv_customer_group.setText(getItem(position).getAcGroupName());

        // For position 2, (2 + 1) % 2 is 1, so it takes the odd colour like position 0, while
        // positions 1 and 3 take the even one.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_customer.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_customer.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched when the row is tapped, not when it was bound.
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    public void notifySetData(Context context, List<CustomerList> customerLists) {
        this.customerLists = customerLists;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_customer_code;
        TextView tv_customer_name;
        TextView tv_customer_group;
        LinearLayout ll_dialog_customer;

        public ViewHolder(View view) {
            tv_customer_code = GenericView.findViewById(view, R.id.tv_customer_code);
            tv_customer_name = GenericView.findViewById(view, R.id.tv_customer_name);
            tv_customer_group = GenericView.findViewById(view, R.id.tv_customer_group);
            ll_dialog_customer = GenericView.findViewById(view, R.id.ll_dialog_customer);
        }
    }
}
