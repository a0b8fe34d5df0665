/*
 * Binds a list of ApprovalList records to list rows built from the adapter_approval layout, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. For each row, getView copies
 * customer, voucher number, date, amount and type from getItem(position) into the holder's views.
 * It then picks a background by position parity and routes taps on ll_approval_image to the
 * ActionClickListener. notifySetData swaps in a new list and triggers a redraw, and every later
 * getCount, getItem and click lookup reads that list.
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
import com.alrelix.enquest.models.ApprovalList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class ApprovalAdapter  extends BaseAdapter{

    private Context context;
    private List<ApprovalList> approvalLists;
    private LayoutInflater layoutInflater;
    private ActionClickListener listener;

    public ApprovalAdapter(Context context, List<ApprovalList> approvalLists, ActionClickListener listener) {
        this.context = context;
        this.approvalLists = approvalLists;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return approvalLists.size();
    }

    @Override
    public ApprovalList getItem(int position) {
        return approvalLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row slot rather than the record, and it
        // changes meaning after notifySetData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated with attachToRoot false because the list widget adds the row
            // itself. The ViewHolder lookups run only for newly inflated rows.
            convertView = layoutInflater.inflate(R.layout.adapter_approval, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows the previous item, so every view below is set again on
            // each call.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_approval_customer.setText(String.valueOf(getItem(position).getLedgerName()));
        viewHolder.tv_approval_voucherno.setText(String.valueOf(getItem(position).getTransNumber()));
       // The date is written only when the raw value is non-null and parses as an int above zero.
       // It is then parsed again as a long for the timestamp conversion. A non-numeric string
       // throws NumberFormatException here. Otherwise no date is shown.
       if(getItem(position).getTransDate()!=null && (Integer.parseInt(getItem(position).getTransDate())>0)){
            // The same string is read as a Unix timestamp, converted to a date by Util and
            // formatted with its LONG_DATE pattern.
            viewHolder.tvDate.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(getItem(position).getTransDate()))));
        }else{
            // Clearing matters for recycled rows, which would otherwise keep the date of an
            // earlier item.
            viewHolder.tvDate.setText("");
        }
        viewHolder.tv_approval_amount.setText(String.valueOf(getItem(position).getAmount()));
        viewHolder.tv_approval_type.setText(getItem(position).getVoucherTypeName());
        // Positions count from zero, so rows 0, 2 and 4 take the even colour and rows 1, 3 and 5
        // take the odd one.
        if (position % 2 == 0) {
            viewHolder.ll_approvallist.setBackgroundResource(R.color.order_even_background);
        } else {
            viewHolder.ll_approvallist.setBackgroundResource(R.color.order_odd_background);
        }
        viewHolder.ll_approval_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends -1 with the item looked up at tap time, from whichever list the adapter
                // holds then.
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * The context argument is not used, and the list reference is stored as given.
     */
    public void notifySetData(Context context,List<ApprovalList> approvalLists){
        this.approvalLists = approvalLists;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        LinearLayout ll_approvallist;
        TextView tvDate;
        TextView tv_approval_customer;
        TextView tv_approval_voucherno;
        TextView tv_approval_amount;
        TextView tv_approval_type;
        TextView ll_approval_image;

        public ViewHolder(View view) {
            ll_approvallist = GenericView.findViewById(view, R.id.ll_approvallist);
            tvDate = GenericView.findViewById(view, R.id.tv_approval_date);
            tv_approval_customer = GenericView.findViewById(view, R.id.tv_approval_customer);
            tv_approval_voucherno = GenericView.findViewById(view, R.id.tv_approval_voucherno);
            tv_approval_amount = GenericView.findViewById(view, R.id.tv_approval_amount);
            tv_approval_type = GenericView.findViewById(view, R.id.tv_approval_type);
            ll_approval_image = GenericView.findViewById(view, R.id.ll_approval_image);
        }
    }
}
