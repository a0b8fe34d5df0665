/*
 * Binds a caller-owned list of BluetoothDevice objects to the rows of a dialog list, reusing row
 * views through a ViewHolder kept in each view's tag. Each row shows a name and an address on
 * alternating background colours and passes a tap on to the ActionClickListener. The list is read
 * again on every getCount and getView, so changes to it appear only after notifyDataSetChanged or
 * notifySetData.
 */
package com.alrelix.enquest.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

/**
 * Dialog list of discovered Bluetooth devices showing name and hardware address. Tapping a row
 * passes its BluetoothDevice to the listener with -1 as the first argument.
 */
public class DialogBluetoothDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothDevice> devices;
    private LayoutInflater layoutInflater;
    ActionClickListener listener;

    public DialogBluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices, ActionClickListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
        // The inflater keeps the constructor's context; the context given to notifySetData is used
        // only to look up the row colours.
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not the device.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when no recycled view is offered. Its ViewHolder then stays
        // in the view's tag, so later binds skip the view lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_dialog_bluetooth_device, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = getItem(position);
        // A device that did not report its name shows its address in the name column too.
        String name = device.getName();
        viewHolder.tv_device_name.setText(name != null ? name : device.getAddress());
        viewHolder.tv_device_address.setText(device.getAddress());

        // Row 0 uses order_odd_background and colours alternate from there.
        if ((position + 1) % 2 != 0) {
            viewHolder.ll_dialog_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
        } else {
            viewHolder.ll_dialog_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
        }

        // A new listener replaces the old one on every bind, so a recycled row reports the device
        // at the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference with the caller's list, not a copy, then redraws.
     */
    public void notifySetData(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tv_device_name;
        TextView tv_device_address;
        LinearLayout ll_dialog_bluetooth;

        public ViewHolder(View view) {
            tv_device_name = GenericView.findViewById(view, R.id.tv_device_name);
            tv_device_address = GenericView.findViewById(view, R.id.tv_device_address);
            ll_dialog_bluetooth = GenericView.findViewById(view, R.id.ll_dialog_bluetooth);
        }
    }
}
