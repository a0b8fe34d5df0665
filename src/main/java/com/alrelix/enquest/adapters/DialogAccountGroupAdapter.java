/*
 * Lists AccountGroupList entries in rows of the adapter_dialog_account_group layout, each showing
 * a group name in a view at least a third of the screen wide. The constructor measures that width
 * once through the Activity's window manager. getView then reuses rows through a ViewHolder,
 * applies the width and an alternating background, and makes a tap anywhere on the row pass -1 and
 * the item to the ActionClickListener. notifySetData replaces the list and asks the widget to
 * redraw.
 */
package com.alrelix.enquest.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.AccountGroupList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogAccountGroupAdapter extends BaseAdapter {

    private Context context;
    private List<AccountGroupList> accountGroupList;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;
    int width;

    public DialogAccountGroupAdapter(Context context, List<AccountGroupList> accountGroupList, ActionClickListener listener) {
        this.context = context;
        this.accountGroupList = accountGroupList;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(this.context);

        // The context must be an Activity, because the cast on the next line throws
        // ClassCastException for any other Context.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;
        // This is integer division, so a 1080-pixel-wide display gives 360 and a 1081-pixel one
        // also gives 360.
        width = width / 3;
    }

    @Override
    public int getCount() {
        return accountGroupList.size();
    }

    @Override
    public AccountGroupList getItem(int position) {
        return accountGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_account_group, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Logger.info("width details=" + String.valueOf(width));
        viewHolder.tv_account_name.setMinWidth(width);

        viewHolder.tv_account_name.setText(getItem(position).getAcGroupName());

        // position + 1 is odd for positions 0, 2 and 4, so the first row gets the odd colour and
        // the second gets the even one.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_ledger.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // A new listener replaces the recycled row's old one, so a tap reports this row's current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * The context argument is not used.
     */
    public void notifySetData(Context context, List<AccountGroupList> accountGroupList) {
        this.accountGroupList = accountGroupList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_account_name;
        LinearLayout ll_dialog_ledger;

        public ViewHolder(View view) {
            tv_account_name = GenericView.findViewById(view, R.id.tv_account_name);
            ll_dialog_ledger = GenericView.findViewById(view, R.id.ll_dialog_ledger);
        }
    }
}
