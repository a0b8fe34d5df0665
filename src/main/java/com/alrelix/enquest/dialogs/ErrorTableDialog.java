/*
 * Shows a read-only table of stock errors handed in by the caller, with a header row above the
 * entries, and reports when the user acknowledges it. init binds the list once, after
 * onActivityCreated. onResume then stretches the dialog window to a fixed share of the screen. The
 * OK button dismisses the dialog first and then notifies the listener with RESULT_OK.
 */
package com.alrelix.enquest.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogErrorListAdapter;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.StockErrorList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ErrorTableDialog extends DialogFragment {


    MainActivity activity;
    ActionClickListener mListener;

    ListView lv_error;
    Button btn_ok;

    DialogErrorListAdapter adapter;
    NumberFormat numberFormat;
    List<StockErrorList> stockErrorList;

    public static ErrorTableDialog newInstance( List<StockErrorList> stockErrorList, ActionClickListener mListener) {
        ErrorTableDialog fragment = new ErrorTableDialog();
        fragment.mListener = mListener;
        fragment.stockErrorList = stockErrorList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_table_error, container);
        activity = (MainActivity) getActivity();
        numberFormat=NumberFormat.getInstance(Locale.getDefault());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {

        btn_ok=GenericView.findViewById(view,R.id.btn_ok);
        lv_error=GenericView.findViewById(view,R.id.lv_error);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so the listener is notified after the
                // dialog has been told to close.
                getDialog().dismiss();
                mListener.onClick(Activity.RESULT_OK, null);
            }
        });

        // The caller's list is passed to the adapter as is. There is no empty-state view, so an
        // empty list shows only the header.
        adapter = new DialogErrorListAdapter(activity,stockErrorList);

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_dispatch_error, lv_error, false);
        lv_error.addHeaderView(header);
        lv_error.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer arithmetic truncates: on a 1080 x 1920 screen the width is 103680 / 100 = 1036
        // and the height is 1728. This runs on every resume, so the size follows the current
        // display metrics, for example after a rotation.
        int height = (displayMetrics.heightPixels * 90) / 100;
        int width = (displayMetrics.widthPixels * 96) / 100;
        getDialog().getWindow().setLayout(width, height);
    }

}
