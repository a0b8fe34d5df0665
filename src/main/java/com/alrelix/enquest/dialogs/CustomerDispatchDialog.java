/*
 * Shows a centred dialog for searching customers against a dispatch order's store and picking one.
 * It reuses the customer layout, header and adapter. newInstance sets the add flag, the dispatch
 * order, the selected voucher type and a callback. init, run from onActivityCreated, wires the
 * search box, icons and list. When isAdd is false, init pre-fills the customer name and searches
 * immediately. Searches go to the customer search endpoint with company, login, store, voucher
 * type and term. onComplete swaps the adapter's data for the result, and row taps and cancel reach
 * the callback as -1 with the row object or -2 with null.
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
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogCustomerListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CustomerDispatchDialog extends DialogFragment implements RequestListener {
    /**
     * Callback for cancel (-2, null) and selection (-1 with the customer object); it is used
     * without a null check.
     */
    ActionClickListener mListener;
    EditText et_customer;
    ImageView iv_search, iv_cancel;
    DialogCustomerListAdapter adapter;
    MainActivity activity;
    /**
     * Each successful search replaces this list, and the adapter is handed the new list through
     * notifySetData.
     */
    List<CustomerList> customerList = new ArrayList<>();
    ListView lv_customer;
    /**
     * Holds a DispatchOrderDetail despite the field name. Every search reads its store code, and
     * edit mode also reads its customer name.
     */
    DispatchOrderDetail salesOrderDetail;
    TextView tv_empty;
    /**
     * Its value goes out as VoucherTypeCode on each search.
     */
    TypeList typeSelectList;
    /**
     * When false, init fills the box with the dispatch order's customer name and searches straight
     * away.
     */
    boolean isAdd = false;

    /**
     * Sets all four values directly on the new fragment for later use by init and the search.
     */
    public static CustomerDispatchDialog newInstance(boolean isAdd, DispatchOrderDetail salesOrderDetail, TypeList typeSelectList, ActionClickListener listener) {
        CustomerDispatchDialog fragment = new CustomerDispatchDialog();
        fragment.mListener = listener;
        fragment.isAdd = isAdd;
        fragment.salesOrderDetail = salesOrderDetail;
        fragment.typeSelectList = typeSelectList;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Centres the dialog window on screen.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // Inflates the same dialog_customer layout as the sales-order customer dialog, so the view
        // ids below match that layout.
        final View view = inflater.inflate(R.layout.dialog_customer, container);
        // The host activity must be a MainActivity for this cast to succeed. The reference is used
        // by the adapter, the header inflater and RestClient.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this point so both the view from onCreateView and the activity reference
        // exist.
        init(getView());
    }


    private void init(View view) {
        lv_customer = GenericView.findViewById(view, R.id.lv_customer);
        et_customer = GenericView.findViewById(view, R.id.et_customer);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancel as -2 with null and leaves closing the dialog to the caller.
                mListener.onClick(-2, null);
            }
        });
        // Tapping the right-hand delete icon clears the search text
        et_customer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Position 2 in the compound drawable array (left, top, right, bottom) is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A lift counts when it falls in the rightmost strip as wide as the icon. For
                    // example, with a 720 px field and a 64 px icon, x of 656 or more counts.
                    if (event.getX() >= (et_customer.getWidth() - et_customer.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Drawable[] d = et_customer.getCompoundDrawables();
                        // Only a right drawable whose bitmap is the very same instance as the
                        // delete icon's clears the text.
                        if (((BitmapDrawable) d[DRAWABLE_RIGHT]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_customer.setText("");
                        }
                        // The lift is consumed inside the strip even when nothing is cleared.
                        // Touches elsewhere fall through with false to normal editing.
                        return true;
                    }
                }
                return false;
            }
        });
        et_customer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trims and lowercases the box text, turning " Ravi " into "ravi" before the
                    // request.
                    callSearch(et_customer.getText().toString().trim().toLowerCase());
                }
                return handled;
            }
        });
        adapter = new DialogCustomerListAdapter(activity, customerList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                // Passes the tapped row's object to the caller as -1, without the adapter
                // position.
                mListener.onClick(-1, object);
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_customer_header, lv_customer, false);
        // Must precede setAdapter because older ListView versions refuse headers added once an
        // adapter is set.
        lv_customer.addHeaderView(header);
        lv_customer.setAdapter(adapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_customer.getText().toString().trim().toLowerCase());
            }
        });

        // The empty message stays up until some search returns rows.
        tv_empty.setVisibility(View.VISIBLE);
        if (!isAdd) {
            et_customer.setText(salesOrderDetail.getCustomerName());
            // Sends the name untrimmed and with its case kept. A null name becomes the text "null"
            // through String.valueOf.
            callCustomerPopupSearchList(String.valueOf(salesOrderDetail.getCustomerName()));

        }
    }

    /**
     * Builds a GET with company and login codes, the dispatch order's store code, the voucher
     * type, CustomerCode 0 and the term. Replies arrive in onComplete or onException under
     * CustomerPopupSearchList. A null order or voucher type throws inside the try, and the
     * exception is printed with no request sent.
     */
    private void callCustomerPopupSearchList(String query) {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", salesOrderDetail.getStoreCode());
            json.put("VoucherTypeCode", typeSelectList.getValue());
            json.put("CustomerCode", 0);
            json.put("SearchTerm", query);
            RestClient.get(activity, ApiList.Enquest.CustomerPopupSearchList.getUrl(), json, this, RequestCode.CustomerPopupSearchList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSearch(String query) {
        if (query != null && query.length() >= 0) {
            callCustomerPopupSearchList(query);
        } else {
            adapter.notifySetData(activity, customerList);
            lv_customer.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);

        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Handles only the CustomerPopupSearchList code; anything else is ignored.
        switch (requestCode) {
            case CustomerPopupSearchList:
                if (object != null) {
                    // Assumes RestClient delivers a List<CustomerList> for this code. A null
                    // result changes nothing.
                    customerList = (List<CustomerList>) object;
                    adapter.notifySetData(activity, customerList);
                    if (customerList.size() > 0) {
                        lv_customer.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        // A result with no rows shows the No Record Found message.
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable e, RequestCode requestCode) {
        // Logs every failure before deciding whether to close the dialog.
        Logger.info("error in CustomerDispatchDialog");
        // Dismisses only for error code 0; other codes keep the dialog open with its last results.
        if (code == 0) {
            dismiss();
        }
    }
}
