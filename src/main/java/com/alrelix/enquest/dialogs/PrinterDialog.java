/*
 * Shows a Bluetooth device picker and prints a list of text lines on the device the user chooses.
 * init clears old state, starts discovery, and registers mBTReceiver, which fills btDevices as
 * devices are found. Choosing a row starts a background thread that opens an RFCOMM socket to the
 * device's first advertised service UUID. The result is then posted to the UI thread, where print
 * writes every PrintList entry, saves the device address and reports -1 to the listener. The
 * sockets, the stream and the adapter are static, so they are shared with later instances of the
 * dialog.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.PrinterCommands;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogBluetoothDeviceAdapter;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.PrintList;
import com.alrelix.enquest.widget.GenericView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PrinterDialog extends DialogFragment {

    ImageView iv_printer_cancel;
    private ListView lv_device_list;
    /**
     * The socket that print writes to. finally copies it from mbtSocket, and being static it
     * outlives this dialog instance.
     */
    private static BluetoothSocket btsocket;
    /**
     * Set by print and used by printCustom and printNewLine, so those two only work after print
     * has opened the stream.
     */
    private static OutputStream outputStream;
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Written by the connect thread and read in the UI-thread runnable. It is nulled whenever a
     * connect fails.
     */
    private static BluetoothSocket mbtSocket = null;
    /**
     * Set only through newInstance. print reads it without a null check, so it must not be null.
     */
    List<PrintList> printLists;

    MainActivity activity;

    UUID uuid;
    List<BluetoothDevice> btDevices = new ArrayList<>();
    DialogBluetoothDeviceAdapter adapter;
    /**
     * Receives -2 on cancel or when there is no Bluetooth adapter, and -1 after a print succeeds.
     */
    ActionClickListener listener;

    /**
     * Fields are set directly rather than through arguments, and both are used without null
     * checks, so callers must pass non-null values.
     */
    public static PrinterDialog newInstance(List<PrintList> printLists, ActionClickListener listener) {
        PrinterDialog printer = new PrinterDialog();
        printer.listener = listener;
        printer.printLists = printLists;
        return printer;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_digital_printer, container);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The dialog is 80% of the screen width and half of the longer side tall. For 1080x1920,
        // max is 1920, width is 1080*80/100 = 864 and height is 1920/2 = 960. In landscape,
        // 1920x1080 gives 1536x960.
        int max = (height > width) ? height : width;
        width = (width * 80) / 100;
        height = (max) / 2;
        getDialog().getWindow().setLayout(width, height);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() and activity, which init needs, are both set by now.
        init(getView());
    }

    private void init(View view) {
        lv_device_list = GenericView.findViewById(view, R.id.lv_device_list);
        iv_printer_cancel = GenericView.findViewById(view, R.id.iv_printer_cancel);
        iv_printer_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-2, null);
            }
        });
        // Closes any socket left by an earlier instance, stops a running scan and empties the
        // device list before the new scan starts.
        flushData();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Util.getInstance().setToast(activity, "Bluetooth not supported!");
            // init does not return here, so the list adapter and the receiver are still set up.
            listener.onClick(-2, null);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
            // Devices found by the scan arrive as ACTION_FOUND broadcasts handled by mBTReceiver.
            mBluetoothAdapter.startDiscovery();
        }
        adapter = new DialogBluetoothDeviceAdapter(activity, btDevices, new ActionClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(int i, Object object) {
                // A row selection arrives as -1 with the chosen BluetoothDevice as the object.
                if (i == -1) {
                    final BluetoothDevice device = (BluetoothDevice) object;
                    Logger.info("Name : " + device.getName() + "\n Address : " + device.getAddress());
                    // Discovery is stopped before connecting because a running scan slows down or
                    // disrupts RFCOMM connections.
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }

                    // connect() blocks, so the whole connect sequence runs off the UI thread.
                    Thread connectThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Starts an asynchronous SDP query. getUuids() returns cached
                                // values, or null, until that query completes.
                                device.fetchUuidsWithSdp();

                                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    // The connection always uses the first UUID the device
                                    // advertises. With none known yet it fails like a connect.
                                    if (device.getUuids() == null) {
                                        throw new IOException("No service UUIDs yet");
                                    }
                                    uuid = device.getUuids()[0].getUuid();
                                    mbtSocket = device.createRfcommSocketToServiceRecord(uuid);
                                    mbtSocket.connect();
                                } else {
                                    // An unbonded device with no UUIDs yet gets up to 2 s, then 4
                                    // s more, for 6 s in total. One with UUIDs connects at once.
                                    if (device.getUuids() == null) {
                                        // Give the SDP lookup time to deliver the service UUIDs
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Logger.info("2000..");
                                        if (device.getUuids() == null) {
                                            try {
                                                Thread.sleep(4000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            Logger.info("4000..");
                                            if (device.getUuids() == null) {
                                                throw new IOException("No service UUIDs after 6 s");
                                            }
                                            uuid = device.getUuids()[0].getUuid();
                                            mbtSocket = device.createRfcommSocketToServiceRecord(uuid);
                                            mbtSocket.connect();
                                        } else {
                                            uuid = device.getUuids()[0].getUuid();
                                            mbtSocket = device.createRfcommSocketToServiceRecord(uuid);
                                            mbtSocket.connect();
                                        }
                                    } else {
                                        uuid = device.getUuids()[0].getUuid();
                                        mbtSocket = device.createRfcommSocketToServiceRecord(uuid);
                                        mbtSocket.connect();
                                    }
                                }
                            } catch (IOException e) {
                                // On a failed connect, discovery restarts and the socket, if one
                                // was made, is closed and nulled, so the finally block skips
                                // printing.
                                activity.runOnUiThread(socketErrorRunnable);
                                // Closes a socket that was created but failed to connect.
                                try {
                                    if (mbtSocket != null) {
                                        mbtSocket.close();
                                    }
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                mbtSocket = null;
                            } finally {
                                // Runs after both success and failure. Posting to the UI thread
                                // means print, and the listener call inside it, run on the main
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(socketErrorRunnable);
                                        try {
                                            if (mbtSocket != null && mbtSocket.isConnected()) {
                                                // Both branches take btsocket from mbtSocket. The
                                                // first print in the process finds btsocket null and
                                                // sets it, and a later print replaces the old socket
                                                // with the new one.
                                                if (btsocket == null) {
                                                    try {
                                                        btsocket = getSocket();
                                                        if (btsocket != null) {
                                                            PrinterDialog.this.print(device.getAddress());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    btsocket = getSocket();
                                                    PrinterDialog.this.print(device.getAddress());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    connectThread.start();
                }
            }
        });
        lv_device_list.setAdapter(adapter);
        final IntentFilter btIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(mBTReceiver, btIntentFilter);
    }

    /**
     * Resets the shared static socket and the device list. Every exception and throwable is
     * swallowed, so a failure partway through skips the remaining steps silently.
     */
    private void flushData(){
        try {
            if (this.mbtSocket != null) {
                this.mbtSocket.close();
                this.mbtSocket = null;
            }
            if (this.mBluetoothAdapter != null) {
                this.mBluetoothAdapter.cancelDiscovery();
            }
            if (this.btDevices != null) {
                this.btDevices.clear();
                // A fresh list is assigned, so the adapter built later in init gets this new list.
                this.btDevices = new ArrayList<BluetoothDevice>();
            }
            if (this.adapter != null) {
                // On the first init of an instance this is skipped, because the adapter is created
                // only after flushData.
                this.adapter.notifySetData(activity, new ArrayList<BluetoothDevice>());
            }
            this.finalize();
        } catch (Exception e) {
        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns the static mbtSocket, which may be null or not yet connected.
     */
    public static BluetoothSocket getSocket() {
        return mbtSocket;
    }

    /**
     * Needs btsocket to be set. It writes a first prefix, then each line in list order, flushes,
     * stores the socket in BaseApplication.mSocket and saves the address. On an IOException it
     * only logs, and the listener is not told.
     */
    protected void print(String address) {
        OutputStream opstream = null;
        try {
            opstream = btsocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = opstream;
        try {
            outputStream = btsocket.getOutputStream();

            // Same bytes as the size-0 prefix in printCustom, sent once before any line.
            byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
            outputStream.write(printformat);

            for (int i = 0; i < printLists.size(); i++) {
                printCustom(printLists.get(i).getPrintText(), printLists.get(i).getPrintSize(), printLists.get(i).getPrintAlign());
            }

            outputStream.flush();
            BaseApplication.mSocket = btsocket;
            // The first address is stored with addUuid when the saved value is empty. After that
            // it is overwritten with updateUuid.
            if (BaseApplication.mDatabaseHandler.getUuid().equals("")) {
                BaseApplication.mDatabaseHandler.addUuid(address);
            } else {
                BaseApplication.mDatabaseHandler.updateUuid(address);
            }
            listener.onClick(-1, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * size 0–3 picks one of four three-byte prefixes and align 0–2 picks left, center or right;
     * any other value writes nothing for that setting. The text follows, then byte 10. For
     * example, size 2, align 1 and "Total" write bb2, ESC_ALIGN_CENTER, the bytes of "Total", then
     * 10.
     */
    private void printCustom(String msg, int size, int align) {

        byte[] cc = new byte[]{0x1B, 0x21, 0x03};
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20};
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10};
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }
            switch (align) {
                case 0:
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // getBytes() with no argument uses the platform default charset.
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes FEED_LINE to the stream that print opened.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the scan so the device list keeps filling. The connect thread posts it to the UI
     * thread.
     */
    private Runnable socketErrorRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.startDiscovery();
        }
    };

    /**
     * Adds each found device once and hands the adapter a copy of the list, not the live one.
     * enable() in init is asynchronous, so a discovery started there before the adapter was on
     * fails; it is started again once the adapter reports that it is on.
     */
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    // BluetoothDevice.equals compares hardware addresses, so a device found again
                    // is not added twice.
                    if (!btDevices.contains(device)) {
                        btDevices.add(device);
                        adapter.notifySetData(activity, new ArrayList<BluetoothDevice>(btDevices));
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                mBluetoothAdapter.startDiscovery();
            }
        }
    };

    /**
     * The receiver is registered once in init, but onStop can run again after a restart. A second
     * unregisterReceiver then throws IllegalArgumentException, which is caught here.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            activity.unregisterReceiver(mBTReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
