/*
 * Shows a centred outstanding-account search dialog that sends the typed account term to an
 * outstanding-balance search endpoint and lists the results under a header row. onCreateView
 * captures the MainActivity and the screen's pixel size before inflating the layout.
 * onActivityCreated then runs init, which sizes the list from that width and wires the adapter and
 * listeners. Searches from the keyboard or the icon become a GET request with company code, the
 * logged-in user's store code and the trimmed, lowercased term. onComplete swaps the returned list
 * into the adapter and toggles the empty message, and the host hears about a cancel (-2) or a row
 * choice (-1) through the listener given to newInstance.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogMyOutstandingAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.MyOutstandingPopupSearchList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyOutstandingDialog extends DialogFragment implements RequestListener {

    MainActivity activity;
    ListView lv_myoutstanding;
    EditText et_account;
    ImageView iv_search, iv_cancel;
    TextView tv_empty;
    DialogMyOutstandingAdapter adapter;
    ActionClickListener mListener;
    /**
     * Empty until the first response so the adapter has a list at construction; each response
     * replaces this reference.
     */
    List<MyOutstandingPopupSearchList> myOutstandingList = new ArrayList<>();
    /**
     * Filled from the display metrics in onCreateView and read by init; both stay 0 if init runs
     * before onCreateView.
     */
    int width=0,height=0;

    /**
     * Only this factory sets mListener; other ways of creating the dialog leave it null for the
     * cancel and row callbacks.
     */
    public static MyOutstandingDialog newInstance(ActionClickListener mListener) {
        MyOutstandingDialog dialogFragment = new MyOutstandingDialog();
        dialogFragment.mListener = mListener;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured first because the display metrics below are read through its
        // window manager.
        activity = (MainActivity) getActivity();
        getDialog().getWindow().setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        height=dm.heightPixels;
        // These are the full display's pixel sizes, not the dialog's, so the list width tracks the
        // screen.
        width=dm.widthPixels;

        View view = inflater.inflate(R.layout.dialog_myoutstanding, container);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs both getView() and the width captured in onCreateView, which is why it runs
        // here.
        init(getView());
    }

    private void init(View view) {
        lv_myoutstanding = GenericView.findViewById(view, R.id.lv_myoutstanding);
        et_account = GenericView.findViewById(view, R.id.et_account);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);

        // The list width is the screen width minus dpToPx(activity, 20). For example, a 1080 px
        // screen and a result of 40 give 1040. LinearLayout params only fit if the list's parent
        // is a LinearLayout.
        lv_myoutstanding.setLayoutParams(new LinearLayout.LayoutParams(width-Util.getInstance().dpToPx(activity,20), ViewGroup.LayoutParams.WRAP_CONTENT));

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 signals cancel; dismissing is left to the host.
                mListener.onClick(-2, null);
            }
        });
        // Clears the text when the right-hand delete icon is tapped
        et_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within the icon's width of the right edge counts as an icon tap:
                    // for a 700 px field with a 48 px icon, x ≥ 652.
                    if (event.getX() >= (et_account.getWidth() - et_account.getCompoundDrawables()[2].getBounds().width())) {
                        Drawable dr[] = et_account.getCompoundDrawables();
                        // Reference comparison of bitmaps; the text clears only when the
                        // right-hand icon shares its bitmap with ic_delete_text.
                        if (((BitmapDrawable) dr[2]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_account.setText("");
                        }
                        // Consumes every release in the icon area, including those that did not
                        // clear the text.
                        flag = true;
                    }
                }
                return flag;
            }
        });

        et_account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed and lowercased before sending, so " ACC01 " is searched as "acc01".
                    callSearch(et_account.getText().toString().trim().toLowerCase());
                }
                // Returning false leaves further handling of the editor action to the keyboard.
                return flag;
            }
        });

        adapter = new DialogMyOutstandingAdapter(activity, myOutstandingList,new ActionClickListener() {
            @Override
            public void onClick(int action, Object data) {
                // The adapter's action code is replaced by -1; the host receives only -1 and the
                // row data.
                mListener.onClick(-1,data);
            }
        });

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) layoutInflater.inflate(R.layout.adapter_dialog_myoutstanding_header, lv_myoutstanding, false);
        // The header is added before setAdapter so the list includes it above the adapter rows.
        lv_myoutstanding.addHeaderView(header);
        lv_myoutstanding.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_account.getText().toString().trim().toLowerCase());
            }
        });

        // Visible from the start; it hides only after a response with at least one row.
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callMyOutstandingPopupSearchList(String stSearch) {
        RequestParams reqParams = new RequestParams();
        try {
            reqParams.put("CoCode", LoginController.getInstance().getCoCode());
            // Reads the store code from the logged-in user, so searching requires a logged-in
            // session.
            reqParams.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            reqParams.put("SearchTerm", stSearch);

            // The response is routed to onComplete or onException under the
            // MyOutstandingPopupSearchList request code.
            RestClient.get(activity, ApiList.Enquest.MyOutstandingPopupSearchList.getUrl(), reqParams,
                    this, RequestCode.MyOutstandingPopupSearchList, false);

        } catch (Exception ex) {
            // Exceptions are only printed, so a failed setup sends nothing and leaves the display
            // unchanged.
            ex.printStackTrace();
        }
    }

    private void callSearch(String text) {
        if (text != null && text.length() >= 0) {
            callMyOutstandingPopupSearchList(text);
        } else {
            adapter.notifySetData(activity, myOutstandingList);
            lv_myoutstanding.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {
            case MyOutstandingPopupSearchList:
                if (object != null) {
                    // Unchecked cast; it depends on RestClient producing a
                    // List<MyOutstandingPopupSearchList> for this request code.
                    myOutstandingList = ((List<MyOutstandingPopupSearchList>) object);
                    adapter.notifySetData(activity, myOutstandingList);
                    if (myOutstandingList.size() > 0) {
                        lv_myoutstanding.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        // For an empty result the list's visibility is left as is; only the
                        // message is shown and its text set.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable error, RequestCode requestCode) {
        // Only code 0 dismisses; any other error code leaves the dialog and its last results on
        // screen.
        if (code == 0) dismiss();
    }
}
