/*
 * Shows a centred ledger search dialog that sends the typed term to a ledger search endpoint and
 * lists the matching entries below a header row. onCreateView inflates the layout and keeps the
 * MainActivity, and onActivityCreated then runs init to bind the views, the adapter and the
 * listeners. A search from the keyboard or the icon becomes a GET request carrying the company
 * code, the logged-in user's store code and the trimmed, lowercased term. The response reaches
 * onComplete, which hands the new list to the adapter and shows or hides the empty message. The
 * host learns of a cancel (-2) and a chosen row (-1) through the listener passed to newInstance.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogLedgerAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.LedgerInquiry;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class LedgerInquiryDialog extends DialogFragment implements RequestListener {

    MainActivity activity;
    ListView lv_ledger;
    EditText et_ledger;
    ImageView iv_search, iv_cancel;
    TextView tv_empty;
    DialogLedgerAdapter adapter;
    ActionClickListener mListener;
    /**
     * Empty at first so the adapter has a list at construction; each response replaces this
     * reference and is passed to the adapter.
     */
    List<LedgerInquiry> ledgerList = new ArrayList<>();

    /**
     * mListener is set only here; an instance created another way leaves it null for the cancel
     * and row callbacks.
     */
    public static LedgerInquiryDialog newInstance(ActionClickListener mListener) {
        LedgerInquiryDialog dialogFragment = new LedgerInquiryDialog();
        dialogFragment.mListener = mListener;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_ledger, container);
        // The cast requires a MainActivity host; init uses this field for the adapter and for
        // inflating the header.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because getView() is only available once onCreateView has returned.
        init(getView());
    }

    private void init(View view) {
        lv_ledger = GenericView.findViewById(view, R.id.lv_ledger);
        et_ledger = GenericView.findViewById(view, R.id.et_ledger);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 reports a cancel; the host, not this dialog, decides whether to dismiss.
                mListener.onClick(-2, null);
            }
        });

        // Clears the text when the right-hand delete icon is tapped
        et_ledger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release at or beyond the field width minus the icon width hits the icon,
                    // e.g. a 500 px field with a 40 px icon accepts x ≥ 460.
                    if (event.getX() >= (et_ledger.getWidth() - et_ledger.getCompoundDrawables()[2].getBounds().width())) {
                        Drawable dr[] = et_ledger.getCompoundDrawables();
                        // Compares bitmap references, so clearing happens only when the right-hand
                        // drawable shares its bitmap with ic_delete_text.
                        if (((BitmapDrawable) dr[2]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_ledger.setText("");
                        }
                        // Any release in the icon area is consumed, whether or not the text was
                        // cleared.
                        flag = true;
                    }
                }
                return flag;
            }
        });


        et_ledger.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term is trimmed and lowercased first, e.g. " Cash " becomes "cash".
                    callSearch(et_ledger.getText().toString().trim().toLowerCase());
                }
                // false lets the keyboard's default handling of the action continue.
                return flag;
            }
        });

        adapter = new DialogLedgerAdapter(activity, ledgerList,new ActionClickListener() {
            @Override
            public void onClick(int action, Object data) {
                // Whatever action the adapter reports, the host receives -1 plus the row data.
                mListener.onClick(-1,data);
            }
        });

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) layoutInflater.inflate(R.layout.dialog_ledger_header, lv_ledger, false);
        // Added before setAdapter so the list includes the header above the adapter's rows.
        lv_ledger.addHeaderView(header);
        lv_ledger.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_ledger.getText().toString().trim().toLowerCase());
            }
        });

        // The empty message shows until a response with at least one entry hides it.
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callLedgerInquiryPopupSearchList(String stSearch) {
        RequestParams reqParams = new RequestParams();
        try {
            reqParams.put("CoCode", LoginController.getInstance().getCoCode());
            // The store code comes from the logged-in user, so a user must be logged in before
            // searching.
            reqParams.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            reqParams.put("SearchTerm", stSearch);

            // Results return to onComplete or onException under the LedgerInquiryPopupSearchList
            // request code.
            RestClient.get(activity, ApiList.Enquest.LedgerInquiryPopupSearchList.getUrl(), reqParams,
                    this, RequestCode.LedgerInquiryPopupSearchList, false);

        } catch (Exception ex) {
            // Failures are only printed; no request goes out and the display stays as it was.
            ex.printStackTrace();
        }
    }

    private void callSearch(String text) {
        if (text != null && text.length() >= 0) {
            callLedgerInquiryPopupSearchList(text);
        } else {
            adapter.notifySetData(activity, ledgerList);
            lv_ledger.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode){
            case LedgerInquiryPopupSearchList:
                if(object!=null){
                    // The unchecked cast assumes this request code yields a List<LedgerInquiry>.
                    ledgerList = ((List<LedgerInquiry>) object);
                    adapter.notifySetData(activity, ledgerList);
                    if (ledgerList.size() > 0) {
                        lv_ledger.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        // On an empty result the list's visibility is not touched; only the
                        // message text and visibility change.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable error, RequestCode requestCode) {
        // Only error code 0 closes the dialog; other codes keep it open.
        if(code==0) dismiss();
    }
}
