/*
 * Lets the user pick a date range and, optionally, one store, then requests sales totals per stock
 * group or per stock category and lists them with grand subtotal, tax and gross. initView binds
 * the views and inflates the header that matches the mode. It also seeds both date fields with
 * today and wires the date pickers, the store dialog, the search button and the collapsible filter
 * panel. The search button checks the range, folds the filter and sends the request, and
 * onComplete swaps in the reply's rows and totals. Tapping a row opens GroupItemReportFragment for
 * that group or category, with the dates and store currently in the filter.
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
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.GroupwiseAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.StoreGroupDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.GroupWiseSales;
import com.alrelix.enquest.models.StockCategoryOrStockGroupSalesDetailList;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the RequestListener for its own request, so results arrive in onComplete on this
 * instance.
 */
public class GroupReportFragment extends Fragment implements RequestListener {

    private MainActivity activity;
    /**
     * Points at this same instance; newInstance sets it so onActivityCreated can pass the fragment
     * to the activity with the title.
     */
    GroupReportFragment fragment;
    AppCompatEditText et_report_fromdate, et_report_todate;
    FlatButton btn_report_search;
    ListView lv_report_group;
    RelativeLayout ll_search, ll_storename;
    LinearLayout ll_main_store, ll_search_filter;
    ImageView iv_search, iv_report_store_delete;
    GroupwiseAdapter adapter;
    TextView tv_report_group_gross, tv_report_group_subtotal, tv_report_group_tax, tv_storename;
    /**
     * A new dialog is built on each tap of a date field, so each one opens at the date held in
     * that field's tag.
     */
    DatePickerDialog fromDateDialog, toDateDialog;
    StoreGroupDialog storeGroupDialog;
    /**
     * Null means no store is chosen; the label then reads ALL and the request sends an empty
     * StoreCode.
     */
    StoreList storeList;
    GroupWiseSales groupWiseSales;
    HorizontalScrollView hscrollView;
    /**
     * True for stock groups, false for stock categories; it selects the title, the header layout
     * and the DisplayItemsAsPer value.
     */
    boolean isGroup;
    /**
     * Holds the last reply's rows; it starts empty and is swapped for the reply's list in
     * onComplete.
     */
    List<StockCategoryOrStockGroupSalesDetailList> groupWiseSalesList = new ArrayList<>();


    /**
     * Only the mode is set here; dates, store and results start empty and are filled by the user
     * and by the reply.
     */
    public static GroupReportFragment newInstance(boolean isGroup) {
        GroupReportFragment fragment = new GroupReportFragment();
        fragment.fragment = fragment;
        fragment.isGroup = isGroup;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isGroup) {
            activity.setFocus(fragment, "Stock Group Wise Sales Report");
        } else {
            activity.setFocus(fragment, "Stock Category Wise Sales Report");
        }

        // Runs only after onCreateView has produced the layout, because initView looks up every
        // view on getView().
        initView(getView());
    }

    private void initView(View view) {
        et_report_fromdate = GenericView.findViewById(view, R.id.et_report_fromdate);
        et_report_todate = GenericView.findViewById(view, R.id.et_report_todate);
        btn_report_search = GenericView.findViewById(view, R.id.btn_report_search);
        lv_report_group = GenericView.findViewById(view, R.id.lv_report_group);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        ll_storename = GenericView.findViewById(view, R.id.ll_storename);
        ll_main_store = GenericView.findViewById(view, R.id.ll_main_store);
        tv_storename = GenericView.findViewById(view, R.id.tv_storename);
        iv_report_store_delete = GenericView.findViewById(view, R.id.iv_report_store_delete);
        hscrollView = GenericView.findViewById(view, R.id.hscrollView);
        tv_report_group_gross = GenericView.findViewById(view, R.id.tv_report_group_gross);
        tv_report_group_subtotal = GenericView.findViewById(view, R.id.tv_report_group_subtotal);
        tv_report_group_tax = GenericView.findViewById(view, R.id.tv_report_group_tax);

        // The stub must get its layout before inflate(), and a ViewStub can be inflated only once,
        // so this happens once per created view.
        ViewStub stub = GenericView.findViewById(view, R.id.ll_report_group_header);
        if (isGroup) {
            stub.setLayoutResource(R.layout.adapter_report_group_header);
        } else {
            stub.setLayoutResource(R.layout.adapter_report_category_header);
        }
        stub.inflate();
        //------------------set data---------------------

        et_report_fromdate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        // Each date field keeps two forms: the formatted text, which requests convert back to a
        // timestamp, and the epoch millis in the tag, which only seeds the picker.
        et_report_fromdate.setTag(String.valueOf(System.currentTimeMillis()));
        et_report_todate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_report_todate.setTag(String.valueOf(System.currentTimeMillis()));
        // A view rebuilt on this instance names the kept store, which the next request still sends.
        if (storeList != null) {
            tv_storename.setText(storeList.getStoreName());
        }

        et_report_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar newCalendar = Calendar.getInstance();
                // Reads the tag, not the text, so the dialog opens at the last picked or seeded
                // date.
                newCalendar.setTimeInMillis(Long.parseLong(et_report_fromdate.getTag().toString()));

                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only year, month and day are set, so the time of day stays that of
                        // Calendar.getInstance(). The formatted text written next is what the
                        // search and the row taps convert.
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

        ll_storename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports a chosen store as position -1 with the StoreList as object;
                // any other position only closes it and keeps the previous store.
                storeGroupDialog = StoreGroupDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        storeGroupDialog.dismiss();
                        if (position == -1) {
                            storeList = (StoreList) object;
                            tv_storename.setText(storeList.getStoreName());
                        }
                    }
                });
                storeGroupDialog.show(activity.getFragmentManager(), "");
                storeGroupDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                storeGroupDialog.setCancelable(false);
            }
        });

        iv_report_store_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_storename.setText("ALL");
                // Clearing the store makes the next request send an empty StoreCode, matching the
                // ALL label.
                storeList = null;
            }
        });

        btn_report_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds come from the visible text. For example, the same day in both fields
                // gives equal stamps and passes, while a from-date after the to-date only shows a
                // toast and sends nothing.
                long fromdate = Util.convertDateToUnixTimestamp(et_report_fromdate.getText().toString());
                long todate = Util.convertDateToUnixTimestamp(et_report_todate.getText().toString());
                if (fromdate <= todate) {
                    // The filter panel is folded before the request goes out, or reopened if it
                    // was already shut, since this is the same toggle the header uses.
                    layout_updown(iv_search, ll_search_filter);
                    callGetStockCategoryOrStockGroupSales();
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
        adapter = new GroupwiseAdapter(activity, groupWiseSalesList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                // Null rows are ignored. Otherwise the item report gets the row, the dates
                // reconverted from the current field text and the current store, which differ from
                // those of the shown results if the filter was edited without searching.
                StockCategoryOrStockGroupSalesDetailList stockCategoryOrStockGroupSalesDetailList = (StockCategoryOrStockGroupSalesDetailList) object;
                if (stockCategoryOrStockGroupSalesDetailList != null) {
                    activity.showFragment(GroupItemReportFragment.newInstance(isGroup, stockCategoryOrStockGroupSalesDetailList, Util.getInstance().convertDateToUnixTimestamp(et_report_fromdate.getText().toString()), Util.getInstance().convertDateToUnixTimestamp(et_report_todate.getText().toString()), storeList));
                }
            }
        });

        lv_report_group.setAdapter(adapter);

        // Non-empty only when a reply reached this instance before the view was rebuilt, for
        // example on return from the item report; the last rows and totals then show with no new
        // request.
        if (groupWiseSalesList != null && !groupWiseSalesList.isEmpty() && groupWiseSalesList.size() > 0) {
            hscrollView.setVisibility(View.VISIBLE);
            tv_report_group_subtotal.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalSubtotal())));
            tv_report_group_tax.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalTax())));
            tv_report_group_gross.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalGross())));
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Toggles by checking whether the icon currently shows ic_up: if so, it switches to ic_down
     * and hides the filter; otherwise it does the reverse.
     */
    private void layout_updown(ImageView iv, LinearLayout ll_search_filter) {
        if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            iv.setImageResource(R.mipmap.ic_down);
            ll_search_filter.setVisibility(View.GONE);
        } else {
            iv.setImageResource(R.mipmap.ic_up);
            ll_search_filter.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends one GET with the company and login codes, the store and the range taken from the field
     * text. For example, category mode with no store gives StoreCode "" and DisplayItemsAsPer 1.
     * An exception while building the call is printed and no request goes out.
     */
    private void callGetStockCategoryOrStockGroupSales() {
        RequestParams params = new RequestParams();
        try {
            params.put("CoCode", LoginController.getInstance().getCoCode());
            params.put("LoginCode", LoginController.getInstance().getLoginId());
            if (storeList != null) {
                params.put("StoreCode", storeList.getStoreId());
            } else {
                params.put("StoreCode", "");
            }
            params.put("FromDate", Util.getInstance().convertDateToUnixTimestamp(et_report_fromdate.getText().toString()));
            params.put("ToDate", Util.getInstance().convertDateToUnixTimestamp(et_report_todate.getText().toString()));
            if (isGroup) {
                params.put("DisplayItemsAsPer", 0);
            } else {
                params.put("DisplayItemsAsPer", 1);
            }
            RestClient.get(activity, ApiList.Enquest.GetStockCategoryOrStockGroupSales.getUrl(), params, this, RequestCode.GetStockCategoryOrStockGroupSales, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode request, Object object) {
        switch (request) {
            case GetStockCategoryOrStockGroupSales:
                // Replies of any other type are dropped with no change on screen.
                if (object instanceof GroupWiseSales) {
                    groupWiseSales = (GroupWiseSales) object;
                    groupWiseSalesList = groupWiseSales.getStockCategoryOrStockGroupSalesDetailList();
                    if (groupWiseSalesList != null && !groupWiseSalesList.isEmpty() && groupWiseSalesList.size() > 0) {
                        hscrollView.setVisibility(View.VISIBLE);
                        // Totals use the default-locale NumberFormat, so 1234.5 shows as 1,234.5
                        // in an English locale.
                        tv_report_group_subtotal.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalSubtotal())));
                        tv_report_group_tax.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalTax())));
                        tv_report_group_gross.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalGross())));

                    } else {
                        // An empty or null list hides the horizontal scroll view again, and the
                        // user gets a toast.
                        hscrollView.setVisibility(View.GONE);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }
                    // The adapter is handed the reply's list in every case, including an empty or
                    // null one.
                    adapter.notifySetData(activity, groupWiseSalesList);
                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode request) {
        // Only the message is logged; the list and totals stay as they were and the user sees
        // nothing.
        Logger.info("onException=" + error.getMessage());
    }

}
