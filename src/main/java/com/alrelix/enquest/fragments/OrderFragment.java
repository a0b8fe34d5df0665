/*
 * Shows sales orders for a chosen date range and opens order details from them. Each date field
 * holds display text, and its tag holds epoch milliseconds that the date picker reopens at. Search
 * checks that the range runs forward, toggles the filter panel and posts a request; the reply
 * reaches onComplete, which hands the list to the adapter and shows or hides the list views.
 * onCreate must capture the activity before onActivityCreated calls setFocus and initView, because
 * every listener and the request use it.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.OrderListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.OrderList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class OrderFragment extends Fragment implements RequestListener {
    /**
     * Replaced rather than filled by onComplete, so a later result reaches the existing adapter
     * only through notifySetData.
     */
    List<OrderList> orderLists = new ArrayList<>();
    AppCompatEditText et_from_datepicker, et_to_datepicker;
    ImageView iv_search;
    DatePickerDialog fromDateDialog, toDateDialog;
    /**
     * Self-reference set only by newInstance and passed to setFocus; an instance built any other
     * way holds null here.
     */
    OrderFragment fragment;
    private MainActivity activity;
    RelativeLayout ll_search, ll_add_order;
    ListView lv_order;
    LinearLayout ll_search_filter;
    OrderListAdapter adapter;
    FlatButton btn_search;

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, getResources().getString(R.string.order));
        initView(getView());
    }

    private void initView(View view) {
        et_from_datepicker = GenericView.findViewById(view, R.id.et_datepicker);
        et_to_datepicker = GenericView.findViewById(view, R.id.et_to_datepicker);
        btn_search = GenericView.findViewById(view, R.id.btn_search);
        lv_order = GenericView.findViewById(view, R.id.lv_order);
        ll_add_order = GenericView.findViewById(view, R.id.ll_add_order);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);

        // The text is for display and for the search check; the tag below keeps the raw
        // milliseconds for reopening the picker.
        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_from_datepicker.setTag(String.valueOf(System.currentTimeMillis()));

        et_to_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_to_datepicker.setTag(String.valueOf(System.currentTimeMillis()));

        et_from_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // The tag always holds a millisecond string here, because initView sets it and
                // onDateSet rewrites it with each pick.
                newCalendar.setTimeInMillis(Long.parseLong(et_from_datepicker.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only year, month and day change, so the time of day from getInstance
                        // stays; the month is zero-based, e.g. March arrives as 2.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_from_datepicker.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show();
            }
        });

        et_to_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTimeInMillis(Long.parseLong(et_to_datepicker.getTag().toString()));
                toDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_to_datepicker.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_to_datepicker.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check converts the displayed text, not the tags, the same way
                // callGetSalesOrderGrid does, so both agree on the range.
                long fromDate = Util.
                        convertDateToUnixTimestamp(et_from_datepicker.getText().toString());
                long toDate = Util.
                        convertDateToUnixTimestamp(et_to_datepicker.getText().toString());
                // Equal dates pass, so a single-day range is allowed; a reversed range only shows
                // a toast and sends no request.
                if (fromDate <= toDate) {
                    layout_updown(iv_search, ll_search_filter);
                    callGetSalesOrderGrid();
                } else {
                    Util.getInstance().setToast(activity, "Please enter valid date.");
                }
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_updown(iv_search, ll_search_filter);
            }
        });
        adapter = new OrderListAdapter(activity, orderLists, new ActionClickListener() {
            @Override
            public void onClick(int type, Object object) {
                // Only type -1 is a row selection; other action types are ignored here.
                if (type == -1) {
                    OrderList orderList = (OrderList) object;
                    // The tapped order is passed with flag false, unlike the menu item, which
                    // passes no order and true.
                    activity.showFragment(OrderItemDetailFragment.newInstance(orderList, false));
                }
            }
        });
        lv_order.setAdapter(adapter);
        // When the view is built again for this same instance, orderLists may still hold an
        // earlier result. The new adapter is built over it, and this makes it visible.
        if (orderLists != null && !orderLists.isEmpty() && orderLists.size() > 0) {
            ll_add_order.setVisibility(View.VISIBLE);
            lv_order.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * The icon itself stores the panel state: if it shows ic_up, it switches to ic_down and hides
     * the panel; any other drawable switches it to ic_up and shows the panel.
     */
    private void layout_updown(ImageView vw, LinearLayout ll) {
        // Drawables loaded from one resource share a ConstantState, so this compares resources,
        // not drawable instances.
        if (vw.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            vw.setImageResource(R.mipmap.ic_down);
            ll.setVisibility(View.GONE);
        } else {
            vw.setImageResource(R.mipmap.ic_up);
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends company, login, both dates as timestamps and salesman code. The reply comes back
     * through onComplete under RequestCode.GetSalesOrderGrid. Any exception while building or
     * sending is only printed.
     */
    private void callGetSalesOrderGrid() {
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("From_Date", Util.getInstance().convertDateToUnixTimestamp(et_from_datepicker.getText().toString()));
            json.put("To_Date", Util.getInstance().convertDateToUnixTimestamp(et_to_datepicker.getText().toString()));
            json.put("SalesManCode", LoginController.getInstance().getSalesManCode());
            RestClient.post(activity, ApiList.Enquest.GetSalesOrderGrid.getUrl(), json, this,
                    RequestCode.GetSalesOrderGrid, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object data) {
        switch (requestCode) {
            case GetSalesOrderGrid:
                // Null data leaves the list, the views and orderLists untouched.
                if (data != null) {
                    // Unchecked cast: the reply for this request code is taken to be a List of
                    // OrderList.
                    orderLists = (List<OrderList>) data;
                    if (orderLists != null && !orderLists.isEmpty() && orderLists.size() > 0) {
                        ll_add_order.setVisibility(View.VISIBLE);
                        lv_order.setVisibility(View.VISIBLE);
                        adapter.notifySetData(activity, orderLists);
                    } else {
                        ll_add_order.setVisibility(View.GONE);
                        lv_order.setVisibility(View.GONE);
                        // The empty list is still handed to the adapter so earlier rows do not
                        // stay on screen under the toast.
                        adapter.notifySetData(activity, orderLists);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int httpStatusCode, Throwable error, RequestCode requestCode) {
        // Failures are only logged; the list and its visibility stay as they were.
        Logger.info("onException=" + error.getMessage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_order, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_add_order:
                activity.showFragment(OrderItemDetailFragment.newInstance(null, true));
                break;
            default:
                // Unhandled items go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
