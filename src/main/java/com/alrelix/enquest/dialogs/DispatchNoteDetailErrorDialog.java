/*
 * Shows the list handed to newInstance in a ListView with a fixed header row. The fields are set
 * by newInstance, the layout is inflated in onCreateView, and the button and list are wired in
 * onActivityCreated. onResume sizes the window every time the dialog comes back. ErrorAdapter
 * fills one recycled row view per error and alternates two background colours between rows.
 */
package com.alrelix.enquest.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.DispatchNoteDetailErrorList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

/**
 * Read-only table of the sales-order lines that could not be taken into the dispatch note, with
 * a single OK button, which closes the dialog and reports RESULT_OK with null.
 */
public class DispatchNoteDetailErrorDialog extends DialogFragment {

    /**
     * Set in onCreateView. It supplies the inflater, the adapter's context and the display size
     * used by init and onResume.
     */
    MainActivity activity;
    ActionClickListener mListener;

    ListView lv_error;
    Button btn_ok;

    List<DispatchNoteDetailErrorList> errorList;

    /**
     * The error list lives only in a field, so a fragment the system recreates has none.
     */
    public static DispatchNoteDetailErrorDialog newInstance(List<DispatchNoteDetailErrorList> errorList, ActionClickListener mListener) {
        DispatchNoteDetailErrorDialog fragment = new DispatchNoteDetailErrorDialog();
        fragment.mListener = mListener;
        fragment.errorList = errorList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_dispatch_note_detail_error, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {
        btn_ok = GenericView.findViewById(view, R.id.btn_ok);
        lv_error = GenericView.findViewById(view, R.id.lv_error);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener does nothing, so the dialog closes itself first.
                getDialog().dismiss();
                mListener.onClick(Activity.RESULT_OK, null);
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params. addHeaderView comes before setAdapter because older Android releases reject a
        // header added after the adapter.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_dispatch_note_detail_error_header, lv_error, false);
        lv_error.addHeaderView(header);
        lv_error.setAdapter(new ErrorAdapter(activity, errorList));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set in onResume because a layout set before the dialog is shown gets
        // overridden by its window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplying before dividing keeps integer truncation to the last step. A 1080 by 1920
        // portrait display gives 1728 px high and 1036 px wide, with 1036.8 cut down.
        int height = (displayMetrics.heightPixels * 90) / 100;
        int width = (displayMetrics.widthPixels * 96) / 100;
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * One row per rejected line: sales-order number, part number, item name and the reason.
     */
    private static class ErrorAdapter extends BaseAdapter {
        /**
         * Kept for the resources used to colour each row.
         */
        private Context context;
        private List<DispatchNoteDetailErrorList> itemList;
        private LayoutInflater layoutInflater;

        ErrorAdapter(Context context, List<DispatchNoteDetailErrorList> itemList) {
            this.context = context;
            this.itemList = itemList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The header is not counted here. ListView wraps this adapter and adds the header
            // itself.
            return itemList.size();
        }

        @Override
        public DispatchNoteDetailErrorList getItem(int i) {
            return itemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since rows carry no id of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is. Every text and the background are set again
            // below, so nothing from its earlier item remains.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.adapter_dialog_dispatch_note_detail_error, viewGroup, false);
            }
            LinearLayout ll_dialog_error = GenericView.findViewById(view, R.id.ll_dialog_error);
            TextView tv_so_number = GenericView.findViewById(view, R.id.tv_so_number);
            TextView tv_partno = GenericView.findViewById(view, R.id.tv_partno);
            TextView tv_itemname = GenericView.findViewById(view, R.id.tv_itemname);
            TextView tv_message = GenericView.findViewById(view, R.id.tv_message);

            tv_so_number.setText(getItem(i).getSalesOrderNumber());
            tv_partno.setText(getItem(i).getPartNo());
            tv_itemname.setText(getItem(i).getItemName());
            tv_message.setText(getItem(i).getMessage());
            // Row 0 uses order_odd_background and colours alternate from there.
            if ((i + 1) % 2 != 0) {
                ll_dialog_error.setBackgroundColor(context.getResources().getColor(R.color.order_odd_background));
            } else {
                ll_dialog_error.setBackgroundColor(context.getResources().getColor(R.color.order_even_background));
            }
            return view;
        }
    }
}
