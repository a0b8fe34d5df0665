/*
 * Runs a tender-wise sales report screen with two date fields, optional store and counter filters,
 * a search button and a result list. Each date field keeps its date twice: as formatted text and
 * as epoch milliseconds in its tag. The picker dialogs read the tag and write back both. Search
 * checks the dates, toggles the filter panel and sends a GET request with this fragment as
 * listener. onComplete then swaps the returned list into the adapter. Picking a store resets the
 * counter filter to ALL, and clearing the store clears the counter as well.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.TenderwiseAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.CounterDialog;
import com.alrelix.enquest.dialogs.StoreGroupDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CounterList;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.models.TenderWiseSales;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements RequestListener so the fragment can pass itself to RestClient.get and receive the
 * response in onComplete or the failure in onException.
 */
public class TenderReportFragment extends Fragment implements RequestListener {

    private MainActivity activity;
    /**
     * Self-reference assigned only in newInstance and handed to activity.setFocus, so instances
     * should be created through newInstance.
     */
    TenderReportFragment fragment;
    TenderwiseAdapter tenderwiseAdapter;
    DatePickerDialog fromDateDialog, toDateDialog;
    AppCompatEditText et_report_fromdate, et_report_todate;
    FlatButton btn_report_search;
    ListView lv_report_tender;
    StoreGroupDialog storeGroupDialog;
    CounterDialog counterDialog;
    RelativeLayout ll_search;
    ImageView iv_search, iv_report_delete,iv_report_store_delete;
    LinearLayout ll_search_filter;
    /**
     * Currently chosen store, or null for all stores; also passed into CounterDialog so the
     * counter list can depend on it.
     */
    StoreList storeList;

    RelativeLayout ll_counter, ll_storename;
    LinearLayout ll_main_counter, ll_main_store;
    TextView tv_report_counter, tv_storename;

    /**
     * Backing list for the adapter; replaced as a whole by each successful response rather than
     * appended to.
     */
    List<TenderWiseSales> tenderWiseSalesList = new ArrayList<>();
    /**
     * Null means all counters, which is sent as an empty CounterCode.
     */
    CounterList counterObj = null;


    public static TenderReportFragment newInstance() {
        TenderReportFragment fragment = new TenderReportFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tender_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookups happen here, after onCreateView has returned the inflated layout, so
        // getView() is not null.
        activity.setFocus(fragment, "Tender Wise Sales");
        initView(getView());
    }

    private void initView(View view) {
        et_report_fromdate = GenericView.findViewById(view, R.id.et_report_fromdate);
        et_report_todate = GenericView.findViewById(view, R.id.et_report_todate);
        btn_report_search = GenericView.findViewById(view, R.id.btn_report_search);
        lv_report_tender = GenericView.findViewById(view, R.id.lv_report_tender);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);

        ll_counter = GenericView.findViewById(view, R.id.ll_counter);
        ll_storename = GenericView.findViewById(view, R.id.ll_storename);
        ll_main_counter = GenericView.findViewById(view, R.id.ll_main_counter);
        ll_main_store = GenericView.findViewById(view, R.id.ll_main_store);
        tv_report_counter = GenericView.findViewById(view, R.id.tv_report_counter);
        tv_storename = GenericView.findViewById(view, R.id.tv_storename);
        iv_report_delete = GenericView.findViewById(view, R.id.iv_report_delete);
        iv_report_store_delete = GenericView.findViewById(view, R.id.iv_report_store_delete);


        // Both fields start at the current day. The tag stores the millisecond value as a string,
        // which the click listeners parse with Long.parseLong. Text and tag must therefore always
        // be set together.
        et_report_fromdate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_report_fromdate.setTag(String.valueOf(System.currentTimeMillis()));

        et_report_todate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_report_todate.setTag(String.valueOf(System.currentTimeMillis()));


        et_report_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar newCalendar = Calendar.getInstance();
                // The picker opens on the date held in the tag, not on the displayed text.
                newCalendar.setTimeInMillis(Long.parseLong(et_report_fromdate.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // set(year, month, day) keeps the time-of-day from getInstance, so the
                        // stored tag includes the moment of selection. monthOfYear is zero-based,
                        // matching Calendar.MONTH.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_report_fromdate.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_report_fromdate.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show();
            }
        });

        et_report_todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTimeInMillis(Long.parseLong(et_report_todate.getTag().toString()));
                toDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_report_todate.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_report_todate.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show();
            }
        });

        ll_counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current store, possibly null, is passed so the dialog can offer counters for
                // it.
                counterDialog = CounterDialog.newInstance(storeList, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        counterDialog.dismiss();
                        // Only position -1 is taken as a selection; any other value just closes
                        // the dialog and leaves the filter unchanged. For example, a callback of
                        // (-1, counter) stores that counter and shows its name.
                        if (position == -1) {
                            counterObj = (CounterList) object;
                            tv_report_counter.setText(counterObj.getCounterName());
                        }
                    }
                });
                counterDialog.show(activity.getFragmentManager(), "");
                counterDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                counterDialog.setCancelable(false);
            }
        });

        ll_storename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeGroupDialog = StoreGroupDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        storeGroupDialog.dismiss();
                        if (position == -1) {
                            storeList = (StoreList) object;
                            tv_storename.setText(storeList.getStoreName());

                            // Picking any store resets the counter to ALL, so a counter chosen
                            // under the previous store is not sent with the new one.
                            counterObj=null;

                            tv_report_counter.setText("ALL");
                        }
                    }
                });
                storeGroupDialog.show(activity.getFragmentManager(), "");
                storeGroupDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                storeGroupDialog.setCancelable(false);
            }
        });

        iv_report_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_report_counter.setText("ALL");
                counterObj=null;
            }
        });

        iv_report_store_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_storename.setText("ALL");
                // Clearing the store also clears the counter, keeping both filters at ALL
                // together.
                storeList=null;
                tv_report_counter.setText("ALL");
                counterObj=null;
            }
        });


        btn_report_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check parses the displayed text, not the tags. Equal dates pass: picking the
                // same day for both gives fromDate == toDate, and the search proceeds.
                long fromDate = Util.convertDateToUnixTimestamp(et_report_fromdate.getText().toString());
                long toDate = Util.convertDateToUnixTimestamp(et_report_todate.getText().toString());
                if (fromDate <= toDate) {
                    // This is a toggle, not a forced collapse. If the panel is already hidden, it
                    // opens instead.
                    layout_updown(iv_search, ll_search_filter);
                    callGetTenderWiseSalesReport();

                } else {
                    Util.getInstance().setToast(activity, "Please enter valid date.");
                }
            }
        });


        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_search_filter);
            }
        });

        // Row clicks are given an empty listener, so tapping a report row does nothing.
        tenderwiseAdapter = new TenderwiseAdapter(activity, tenderWiseSalesList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {

            }
        });
        lv_report_tender.setAdapter(tenderwiseAdapter);


    }

    // Toggles the filter panel and its arrow icon
    private void layout_updown(ImageView imageView, LinearLayout linearLayout) {
        // The current icon is detected by comparing drawable constant states. ic_up means the
        // panel is open, so it is hidden. Any other icon is treated as collapsed, and the panel is
        // shown.
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            linearLayout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            linearLayout.setVisibility(View.VISIBLE);

        }
    }


    private void callGetTenderWiseSalesReport() {
        // RequestParams rather than a JSON body; with RestClient.get these keys are sent as
        // request parameters.
        RequestParams json = new RequestParams();
        try {


            json.put("CoCode", (LoginController.getInstance().getCoCode()));
            if (storeList != null) {
                json.put("StoreCode", (storeList.getStoreId()));
            } else {
                // With no store chosen, StoreCode is sent as an empty string.
                json.put("StoreCode", "");
            }

            if (counterObj != null) {
                json.put("CounterCode", (counterObj.getCounterCode()));
            } else {
                json.put("CounterCode", "");
            }
            // Dates are converted from the field text, the same source the search check used. The
            // request therefore matches the range that passed validation.
            json.put("FromDate", (Util.getInstance().convertDateToUnixTimestamp(et_report_fromdate.getText().toString())));
            json.put("ToDate", (Util.getInstance().convertDateToUnixTimestamp(et_report_todate.getText().toString())));

            // The result comes back through onComplete tagged with
            // RequestCode.GetTenderWiseSalesReport, which is how it is told apart from other
            // requests.
            RestClient.get(activity, ApiList.Enquest.GetTenderWiseSalesReport.getUrl(), json, this, RequestCode.GetTenderWiseSalesReport, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nothing is done when a request starts; no progress state is kept by the fragment.
     */
    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Only the tender report code is handled; any other request code falls through and is
        // ignored.
        switch (requestCode) {
            case GetTenderWiseSalesReport:
                // A null result leaves the previous rows on screen and shows no message.
                if (object != null) {
                    // Unchecked cast: the client must deliver a List<TenderWiseSales> for this
                    // code. notifySetData hands the new list to the adapter, since the old
                    // reference is no longer updated.
                    tenderWiseSalesList = (List<TenderWiseSales>) object;
                    tenderwiseAdapter.notifySetData(activity, tenderWiseSalesList);
                    // An empty list still replaces the old rows, so the list clears, and the user
                    // gets a "No data Found." toast.
                    if (tenderWiseSalesList != null && tenderWiseSalesList.size() > 0) {

                    } else
                        Util.getInstance().setToast(activity, "No data Found.");
                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Failures are only logged; the user sees no message and the list keeps its previous rows.
        Logger.info("onException=" + error.getMessage());
    }
}
