/*
 * Shows the item-level sales under one stock group or stock category chosen in the group report,
 * for the date range and store that report passed in. newInstance puts the chosen row, both dates,
 * the optional store and the group/category flag straight into fields. onActivityCreated then sets
 * the title and runs initView, which binds the views, attaches the adapter to groupWiseSalesList
 * and fires the item-sales request. The REST client calls back into onComplete, which replaces the
 * list and totals and hands the new list to the adapter. Tapping the header row opens or closes
 * the totals panel.
 */
package com.alrelix.enquest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.GroupwiseItemAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.GroupWiseItemSales;
import com.alrelix.enquest.models.StockCategoryOrStockGroupSalesDetailList;
import com.alrelix.enquest.models.StockCategoryOrStockGroupWiseStoreSalesList;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own RequestListener, so the REST client reports back to onComplete or onException on
 * this same instance.
 */
public class GroupItemReportFragment extends Fragment implements RequestListener {

    private MainActivity activity;
    /**
     * Points at this same instance; newInstance sets it so onActivityCreated can hand the fragment
     * to the activity along with the title.
     */
    GroupItemReportFragment fragment;
    RelativeLayout rl_report_group;
    LinearLayout ll_group_item_total_detail;
    StockCategoryOrStockGroupSalesDetailList stockCategoryOrStockGroupSalesDetailList;
    GroupwiseItemAdapter adapter;
    ImageView iv_search;
    StoreList storeList;
    GroupWiseItemSales groupWiseSales;
    TextView tv_report_group_gross, tv_report_group_subtotal, tv_report_group_tax, tv_report_group_name, tv_report_item_group_name_title;
    LinearLayout ll_report_group_total;
    ListView lv_report_group;
    /**
     * Range bounds as the parent report converted them from its date fields; they are sent
     * unchanged as FromDate and ToDate.
     */
    long fromDate, toDate;
    /**
     * True for stock groups, false for stock categories; it picks the title, the label text and
     * the DisplayItemsAsPer value of the request.
     */
    boolean isGroup;
    /**
     * Starts empty and is replaced, not filled, by each reply.
     */
    List<StockCategoryOrStockGroupWiseStoreSalesList> groupWiseSalesList = new ArrayList<>();


    /**
     * Values are assigned directly to fields rather than through an arguments Bundle, so all of
     * this state lives on this instance only.
     */
    public static GroupItemReportFragment newInstance(boolean isGroup, StockCategoryOrStockGroupSalesDetailList stockCategoryOrStockGroupSalesDetailList, long fromDate, long toDate, StoreList storeList) {
        GroupItemReportFragment fragment = new GroupItemReportFragment();
        fragment.fragment = fragment;
        fragment.stockCategoryOrStockGroupSalesDetailList = stockCategoryOrStockGroupSalesDetailList;
        fragment.fromDate = fromDate;
        fragment.toDate = toDate;
        fragment.storeList = storeList;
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
        return inflater.inflate(R.layout.fragment_group_item_report, container, false);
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
        tv_report_item_group_name_title = GenericView.findViewById(view, R.id.tv_report_item_group_name_title);
        lv_report_group = GenericView.findViewById(view, R.id.lv_report_group);
        tv_report_group_gross = GenericView.findViewById(view, R.id.tv_report_group_gross);
        tv_report_group_subtotal = GenericView.findViewById(view, R.id.tv_report_group_subtotal);
        tv_report_group_tax = GenericView.findViewById(view, R.id.tv_report_group_tax);
        ll_report_group_total = GenericView.findViewById(view, R.id.ll_report_group_total);
        tv_report_group_name = GenericView.findViewById(view, R.id.tv_report_group_name);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_group_item_total_detail = GenericView.findViewById(view, R.id.ll_group_item_total_detail);
        rl_report_group = GenericView.findViewById(view, R.id.rl_report_group);

        if (isGroup) {
            tv_report_item_group_name_title.setText("Stock Group :");
        } else {
            tv_report_item_group_name_title.setText("Stock Category :");
        }

        // The name shown comes from the row picked in the parent report, not from the reply.
        tv_report_group_name.setText(stockCategoryOrStockGroupSalesDetailList.getStockCategoryOrStockGroupName());
        rl_report_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_group_item_total_detail);
            }
        });
        // Row taps do nothing on this screen.
        adapter = new GroupwiseItemAdapter(activity, groupWiseSalesList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
            }
        });

        lv_report_group.setAdapter(adapter);

        // Only true when a reply already reached this instance before the view was rebuilt; the
        // last totals then show at once while the request below runs.
        if (groupWiseSalesList != null && !groupWiseSalesList.isEmpty() && groupWiseSalesList.size() > 0) {
            ll_report_group_total.setVisibility(View.VISIBLE);
            tv_report_group_subtotal.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalSubtotal())));
            tv_report_group_tax.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalTax())));
            tv_report_group_gross.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalGross())));
            adapter.notifyDataSetChanged();
        }

        // The fetch runs on every view creation, so coming back to this screen asks the server
        // again.
        callGetStockCategoryOrStockGroupWiseItemSales();
    }


    /**
     * Toggles by checking whether the icon currently shows ic_up: if so, it switches to ic_down
     * and hides the panel; otherwise it does the reverse. The panel state thus follows the icon,
     * with no separate flag.
     */
    private void layout_updown(ImageView iv, LinearLayout ll_group_item_total_detail) {
        if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            iv.setImageResource(R.mipmap.ic_down);
            ll_group_item_total_detail.setVisibility(View.GONE);
        } else {
            iv.setImageResource(R.mipmap.ic_up);
            ll_group_item_total_detail.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends one GET with the company and login codes, the chosen row's code, the range and the
     * store. For example, a stock group with no store gives StoreCode "" and DisplayItemsAsPer 0.
     * An exception while building the call is printed and no request goes out.
     */
    private void callGetStockCategoryOrStockGroupWiseItemSales() {
        RequestParams params = new RequestParams();
        try {
            params.put("CoCode", LoginController.getInstance().getCoCode());
            params.put("LoginCode", LoginController.getInstance().getLoginId());
            params.put("StockCategoryOrStockGroupCode", stockCategoryOrStockGroupSalesDetailList.getStockCategoryOrStockGroupCode());
            params.put("FromDate", fromDate);
            params.put("ToDate", toDate);
            if (storeList != null) {
                params.put("StoreCode", storeList.getStoreId());
            } else {
                params.put("StoreCode", "");
            }
            if (isGroup) {
                params.put("DisplayItemsAsPer", 0);
            } else {
                params.put("DisplayItemsAsPer", 1);
            }
            RestClient.get(activity, ApiList.Enquest.GetStockCategoryOrStockGroupWiseItemSales.getUrl(), params, this, RequestCode.GetStockCategoryOrStockGroupWiseItemSales, true);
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
            case GetStockCategoryOrStockGroupWiseItemSales:
                // Replies of any other type are dropped with no change on screen.
                if (object instanceof GroupWiseItemSales) {
                    groupWiseSales = (GroupWiseItemSales) object;
                    groupWiseSalesList = groupWiseSales.getStockCategoryOrStockGroupWiseStoreSalesList();
                    if (groupWiseSalesList != null && !groupWiseSalesList.isEmpty() && groupWiseSalesList.size() > 0) {
                        ll_report_group_total.setVisibility(View.VISIBLE);
                        // Totals use the default-locale NumberFormat, so 1234.5 shows as 1,234.5
                        // in an English locale.
                        tv_report_group_subtotal.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalSubtotal())));
                        tv_report_group_tax.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalTax())));
                        tv_report_group_gross.setText(String.valueOf(NumberFormat.getInstance().format(groupWiseSales.getFinalGross())));

                    } else {
                        // In this case the totals panel keeps whatever it showed before.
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
        // Only the message is logged; the screen stays as it was and the user sees nothing.
        Logger.info("onException=" + error.getMessage());
    }

}
