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
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer search dialog for the dispatch report. It uses the same layout, header and adapter as
 * the dispatch customer dialog, but searches in the logged-in user's store. The listener gets -2
 * with null when cancel is tapped, and -1 with the chosen CustomerList when a row is picked.
 */
public class CustomerDispatchReportDialog extends DialogFragment implements RequestListener {
    ActionClickListener mListener;
    EditText et_customer;
    ImageView iv_search, iv_cancel;
    DialogCustomerListAdapter adapter;
    MainActivity activity;
    List<CustomerList> customerList = new ArrayList<>();
    ListView lv_customer;
    TextView tv_empty;
    TypeList typeSelectList;

    /**
     * typeSelectList is the voucher type chosen in the report filter. It may be null, in which
     * case the search is sent with VoucherTypeCode "0".
     */
    public static CustomerDispatchReportDialog newInstance(TypeList typeSelectList, ActionClickListener listener) {
        CustomerDispatchReportDialog fragment = new CustomerDispatchReportDialog();
        fragment.mListener = listener;
        fragment.typeSelectList = typeSelectList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        final View view = inflater.inflate(R.layout.dialog_customer, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {
        lv_customer = (ListView) GenericView.findViewById(view, R.id.lv_customer);
        et_customer = (EditText) GenericView.findViewById(view, R.id.et_customer);
        iv_search = (ImageView) GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = (ImageView) GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = (TextView) GenericView.findViewById(view, R.id.tv_empty);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(-2, null);
            }
        });
        // Tapping the right-hand delete icon clears the search text.
        et_customer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (et_customer.getRight() - et_customer.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Drawable[] d = et_customer.getCompoundDrawables();
                        if (((BitmapDrawable) d[DRAWABLE_RIGHT]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_customer.setText("");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        et_customer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callCustomerPopupSearchList(et_customer.getText().toString().trim().toLowerCase());
                }
                return false;
            }
        });
        adapter = new DialogCustomerListAdapter(activity, customerList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                mListener.onClick(-1, object);
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        // The header must be added before setAdapter.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_customer_header, lv_customer, false);
        lv_customer.addHeaderView(header);
        lv_customer.setAdapter(adapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCustomerPopupSearchList(et_customer.getText().toString().trim().toLowerCase());
            }
        });

        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callCustomerPopupSearchList(String query) {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("VoucherTypeCode", typeSelectList != null ? typeSelectList.getValue() : "0");
            json.put("CustomerCode", 0);
            json.put("SearchTerm", query);
            RestClient.get(activity, ApiList.Enquest.CustomerPopupSearchList.getUrl(), json, this, RequestCode.CustomerPopupSearchList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {
            case CustomerPopupSearchList:
                if (object != null) {
                    customerList = (List<CustomerList>) object;
                    adapter.notifySetData(activity, customerList);
                    if (customerList.size() > 0) {
                        lv_customer.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable e, RequestCode requestCode) {
        // Only code 0 closes the dialog; other codes leave the previous results on screen.
        Logger.info("error in CustomerDispatchReportDialog");
        if (code == 0) {
            dismiss();
        }
    }
}
