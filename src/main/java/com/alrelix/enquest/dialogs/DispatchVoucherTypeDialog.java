/*
 * Lets the user tick several dispatch sales orders for one customer, store and currency, then
 * returns the ticked set. After onActivityCreated calls init, the dialog wires its close and save
 * controls, builds the adapter over an empty list and posts one request with an empty search term.
 * onComplete loads the result into the adapter together with preselectedSOList. The adapter
 * reports each tick as -1 and each untick as -3, and the dialog mirrors these into
 * selectedVoucherTypeList, keyed by sales-order code; Save sends that list as RESULT_OK, while the
 * close icon and the cancel button both send -2.
 */
package com.alrelix.enquest.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogDispatchVoucherTypeListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListListener;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.models.DispatchVoucherTypeList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DispatchVoucherTypeDialog extends DialogFragment implements RequestListener {


    MainActivity activity;
    ActionClickListListener mListener;

    ListView lv_customer;
    ImageView iv_cancel;
    FlatButton btn_save;
    FlatButton btn_cancel;
    TextView tv_empty;

    DialogDispatchVoucherTypeListAdapter adapter;

    boolean isAdd = false;

    CustomerList customerListObj;
    List<DispatchVoucherTypeList> salesOrderLists = new ArrayList<>();
    List<DispatchVoucherTypeList> preselectedSOList;
    DispatchOrderDetail salesOrderDetail;
    /**
     * The working selection. It starts empty even when preselectedSOList has entries, so it holds
     * only rows toggled inside this dialog.
     */
    List<DispatchVoucherTypeList> selectedVoucherTypeList = new ArrayList<>();
    CurrencyList currencySelectedList;


    /**
     * Arguments live only in fields. salesOrderDetail, customerList and currencySelectedList must
     * be non-null, as the request reads a code from each. preselectedSOList goes to the adapter
     * with every result list.
     */
    public static DispatchVoucherTypeDialog newInstance(boolean isAdd, DispatchOrderDetail salesOrderDetail, CustomerList customerList, CurrencyList currencySelectedList, List<DispatchVoucherTypeList> preselectedSOList, ActionClickListListener mListener) {
        DispatchVoucherTypeDialog fragment = new DispatchVoucherTypeDialog();
        fragment.mListener = mListener;
        fragment.isAdd = isAdd;
        fragment.salesOrderDetail = salesOrderDetail;
        fragment.customerListObj = customerList;
        fragment.currencySelectedList = currencySelectedList;
        fragment.preselectedSOList = preselectedSOList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_dispatch_voucher_type, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {

        lv_customer=GenericView.findViewById(view,R.id.lv_customer);
        iv_cancel=GenericView.findViewById(view,R.id.iv_cancel);
        tv_empty=GenericView.findViewById(view,R.id.tv_empty);
        btn_save=GenericView.findViewById(view,R.id.btn_save);
        btn_cancel=GenericView.findViewById(view,R.id.btn_cancel);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(-2, null);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(-2, null);
            }
        });

        adapter = new DialogDispatchVoucherTypeListAdapter(activity, salesOrderLists, new ActionClickListener() {
            @Override
            public void onClick(int id, Object object) {

                // Both handled ids carry the row object. Any other id only reaches the log line
                // below.
                DispatchVoucherTypeList salesOrder=(DispatchVoucherTypeList)object;
                if(id==-1)//Selection Done
                {
                    // Duplicates are skipped by sales-order code: with codes 5 and 7 already
                    // selected, ticking a row with code 7 adds nothing.
                    if (!exist(salesOrder)) {
                        Logger.info("insert : "+salesOrder.getSalesOrderNumber());
                        selectedVoucherTypeList.add(salesOrder);
                    }
                }else if(id==-3) //cancel selection
                {
                    // Removal goes through List.remove(Object), which matches by equals on the row
                    // object, whereas the exist check matched by sales-order code.
                    if(selectedVoucherTypeList.size()>0) {
                        if (exist(salesOrder) == true) {
                                Logger.info("delete : "+salesOrder.getSalesOrderNumber());
                                selectedVoucherTypeList.remove(salesOrder);
                        }
                    }
                }
                Logger.info("selectedVoucherTypeList="+selectedVoucherTypeList.toString());
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The caller receives the dialog's own list instance, not a copy. The dialog
                    // does not dismiss itself here.
                    mListener.onClick(Activity.RESULT_OK, selectedVoucherTypeList);
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_dispatch_vouchertype_header, lv_customer, false);
        lv_customer.addHeaderView(header);
        lv_customer.setAdapter(adapter);

        tv_empty.setVisibility(View.VISIBLE);

        // First load, with an empty search term. No other path in this class posts a further
        // search.
        callDispatchSalesOrderPopupSearchList("");
    }

    /**
     * Scans the whole selection without stopping early and reports whether any entry shares the
     * row's sales-order code, compared with ==.
     */
    private boolean exist(DispatchVoucherTypeList salesOrder) {
        boolean isExistId = false;
        for (int i = 0; i < selectedVoucherTypeList.size(); i++) {
            if (selectedVoucherTypeList.get(i).getSalesOrderCode() == (salesOrder.getSalesOrderCode()))
                isExistId = true;
        }
        return isExistId;
    }

    /**
     * StoreCode, CurrencyCode and CustomerCode are read straight from the objects given to
     * newInstance. An exception is only printed, which leaves the list empty and tv_empty visible.
     */
    private void callDispatchSalesOrderPopupSearchList(String search) {

        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", salesOrderDetail.getStoreCode());
            json.put("CurrencyCode", currencySelectedList.getValue());
            json.put("CustomerCode", customerListObj.getCustomerCode());
            json.put("SearchTerm", search);

            RestClient.post(activity, ApiList.Enquest.DispatchSalesOrderPopupSearchList.getUrl(), json, this, RequestCode.DispatchSalesOrderPopupSearchList, false);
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

            case DispatchSalesOrderPopupSearchList:
                if (object != null) {
                    // do process with answer
                    salesOrderLists = (List<DispatchVoucherTypeList>) object;

                    // preselectedSOList is passed to the adapter with every result list. It is not
                    // merged into selectedVoucherTypeList.
                    adapter.notifySetData(activity, salesOrderLists,preselectedSOList);
                    // Example: 4 orders show the list and hide tv_empty, while 0 orders show "No
                    // Record Found.".
                    if(salesOrderLists.size() > 0)
                    {
                        lv_customer.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }else {
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Only status 0 closes the dialog. Other failures leave it open unchanged.
        if (statusCode == 0) {
            dismiss();
        }
    }
}
