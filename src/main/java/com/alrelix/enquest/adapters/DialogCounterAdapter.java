/*
 * Lists CounterList entries as single-name rows of the adapter_dialog_counter layout, reusing
 * recycled rows through a ViewHolder held in the row tag. Each bind sets the counter name, an
 * alternating background and a row-wide click listener that passes -1 and the item to the
 * ActionClickListener. notifySetData replaces the list and redraws.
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
import com.alrelix.enquest.models.CounterList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

public class DialogCounterAdapter extends BaseAdapter {
    private Context context;
    private List<CounterList> counterList;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogCounterAdapter(Context context, List<CounterList> counterList, ActionClickListener listener) {
        this.context = context;
        this.counterList = counterList;
        this.listener = listener;
        // The inflater is built once so that getView does not create one per row.
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return counterList.size();
    }

    @Override
    public CounterList getItem(int position) {
        return counterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they name slots rather than counters.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows are inflated without attaching and their view lookups are cached in the
            // ViewHolder, while recycled rows reuse the holder from the tag.
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_counter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_counter_name.setText(getItem(position).getCounterName());

        // The first row (position 0) takes the odd colour, the second takes the even one, and so
        // on.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_vouchertype.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // Rebinding replaces the recycled row's listener so that the tap carries this row's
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
     * The context argument is unused, and later getCount and getItem calls read the new list.
     */
    public void notifySetData(Context context, List<CounterList> counterList) {
        this.counterList = counterList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_counter_name;
        LinearLayout ll_dialog_vouchertype;

        public ViewHolder(View view) {
            tv_counter_name = GenericView.findViewById(view, R.id.tv_counter_name);
            ll_dialog_vouchertype = GenericView.findViewById(view, R.id.ll_dialog_vouchertype);
        }
    }
}
