/*
 * Shows the logged-in salesman's dispatch orders for a date range. It lets the user fold a search
 * panel, open an order, or start a new one. A search posts company, login and salesman codes with
 * the two dates to the dispatch note grid service. The reply arrives in onComplete, which swaps
 * the list and shows or hides it. Adding an order first needs high-accuracy location mode and then
 * a positive HasRight reply. While a view exists, the fragment asks for location permissions and
 * stores the latest network fix in two fields.
 */
package com.alrelix.enquest.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import com.alrelix.enquest.adapters.DispatchOrderListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.DispatchOrderList;
import com.alrelix.enquest.models.HasRight;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own RequestListener: both server calls pass this, and onComplete tells their replies
 * apart by RequestCode alone.
 */
public class DispatchOrdersFragment extends Fragment implements RequestListener {
    private MainActivity activity;
    AppCompatEditText et_from_datepicker, et_to_datepicker;
    FlatButton btn_search;
    ListView lv_order;
    RelativeLayout ll_add_order;
    RelativeLayout ll_search;
    ImageView iv_search;
    LinearLayout ll_search_filter;
    /**
     * Set only by newInstance to point at the same object; onActivityCreated hands it to setFocus,
     * so an instance made with the bare constructor would pass null there.
     */
    DispatchOrdersFragment fragment;
    DispatchOrderListAdapter adapter;
    /**
     * Starts empty and is replaced, not filled, by each grid reply; the adapter gets the new
     * reference through notifySetData.
     */
    List<DispatchOrderList> orderLists = new ArrayList<>();

    DatePickerDialog fromDateDialog;
    DatePickerDialog toDateDialog;

    MyLocationListener locationListener;
    /**
     * Written only by MyLocationListener and left at 0 until the first fix arrives.
     */
    double latitude = 0, longitude = 0;
    /**
     * Matched against the requestCode in onRequestPermissionsResult to recognise the prompt sent
     * by requestPermission.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 789;

    /**
     * Use this factory instead of the constructor, since it fills the self-reference that
     * onActivityCreated passes to the activity.
     */
    public static DispatchOrdersFragment newInstance() {
        DispatchOrdersFragment fragment = new DispatchOrdersFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be MainActivity; any other activity makes this cast throw.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dispatch_order, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now the activity exists and getView returns the layout inflated in onCreateView, so
        // initView can bind to it.
        activity.setFocus(fragment, getResources().getString(R.string.dispatch_order));
        initView(getView());
    }

    /**
     * The location updates registered in initView end with the view; the next view registers
     * them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Runs once per created view: it binds widgets, seeds the dates, wires listeners, builds the
     * adapter and starts location handling.
     */
    private void initView(View view) {
        et_from_datepicker = GenericView.findViewById(view, R.id.et_datepicker);
        et_to_datepicker = GenericView.findViewById(view, R.id.et_to_datepicker);
        btn_search = GenericView.findViewById(view, R.id.btn_search);
        lv_order = GenericView.findViewById(view, R.id.lv_order);
        ll_add_order = GenericView.findViewById(view, R.id.ll_add_order);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);

        //set default date
        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_from_datepicker.setTag(String.valueOf(System.currentTimeMillis()));
        et_to_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_to_datepicker.setTag(String.valueOf(System.currentTimeMillis()));

        et_from_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                // The picker is seeded from the tag, not the text, so the tag must always hold a
                // parseable long; initView and onDateSet are the only writers and both store one.
                newCalendar.setTimeInMillis(Long.parseLong(et_from_datepicker.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // getInstance carries the current time of day, and set changes only the
                        // date; monthOfYear is zero-based, as Calendar expects, so March arrives
                        // as 2.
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
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                // Same two-form scheme as the from field, kept in its own tag.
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
            public void onClick(View v) {
                // Equal dates pass, so searching today to today is allowed. A from date after the
                // to date shows a toast and leaves the panel and the list as they are.
                long from = Util.convertDateToUnixTimestamp(et_from_datepicker.getText().toString());
                long to = Util.convertDateToUnixTimestamp(et_to_datepicker.getText().toString());
                if (from <= to) {
                    // Folds the filter panel away before the request goes out.
                    layout_updown(iv_search, ll_search_filter);
                    callGetDispatchNoteGrid();
                } else Util.getInstance().setToast(activity, "Please enter valid date.");
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header toggles the panel; the icon records whether it is open.
                layout_updown(iv_search, ll_search_filter);
            }
        });

        adapter = new DispatchOrderListAdapter(activity, orderLists, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                // Only position -1 is acted on: the object is then the tapped order, opened with a
                // false flag, whereas the add-order path passes null and true.
                if (position == -1) {
                    DispatchOrderList orderList = (DispatchOrderList) object;
                    activity.showFragment(DispatchOrderItemDetailFragment.newInstance(orderList, false));
                }
            }
        });
        lv_order.setAdapter(adapter);

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);
        locationListener = new MyLocationListener();

        // With both permissions: if GPS is off, the settings screen opens and nothing is
        // registered; otherwise network updates are requested with zero minimum time and distance,
        // so each fix is delivered. Without them, settings open if GPS is off, then the prompt
        // follows.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            } else
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        locationListener);
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(i);
            }
            requestPermission();
        }

        // Covers a view rebuilt while orderLists still holds an earlier result, so the list shows
        // again without a new request; on a first view the list is empty and the block is skipped.
        if (orderLists != null && !orderLists.isEmpty() && orderLists.size() > 0) {
            ll_add_order.setVisibility(View.VISIBLE);
            lv_order.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the system location mode; a missing setting leaves 0, the value of LOCATION_MODE_OFF,
     * so the add-order check then sends the user to settings.
     */
    public int getLocationMode() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode;
    }

    //layout Updown
    private void layout_updown(ImageView iv_img, LinearLayout view) {
        // The icon is the only record of the panel state: the up icon means open, so the panel
        // hides and the icon turns down. Any other icon opens the panel and shows up.
        if (iv_img.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            iv_img.setImageResource(R.mipmap.ic_down);
            view.setVisibility(View.GONE);
        } else {
            iv_img.setImageResource(R.mipmap.ic_up);
            view.setVisibility(View.VISIBLE);
        }
    }

    //callGetDispatchNoteGrid
    private void callGetDispatchNoteGrid() {
        // Dates are converted the same way as in the search button's check, so the range checked
        // there is the range sent. If an exception is thrown, only its stack trace is printed and
        // the list keeps its old contents.
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("From_Date", Util.getInstance().convertDateToUnixTimestamp(et_from_datepicker.getText().toString()));
            json.put("To_Date", Util.getInstance().convertDateToUnixTimestamp(et_to_datepicker.getText().toString()));
            json.put("SalesManCode", LoginController.getInstance().getSalesManCode());

            RestClient.post(activity, ApiList.Enquest.GetDispatchNoteGrid.getUrl(), json, this, RequestCode.GetDispatchNoteGrid, true);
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
            case GetDispatchNoteGrid:
                // A null reply leaves the list and views untouched. A non-null empty list hides
                // both views, clears the adapter and shows a toast.
                if (object != null) {
                    orderLists = (List<DispatchOrderList>) object;
                    if (orderLists != null && !orderLists.isEmpty() && orderLists.size() > 0) {
                        ll_add_order.setVisibility(View.VISIBLE);
                        lv_order.setVisibility(View.VISIBLE);
                        adapter.notifySetData(activity, orderLists);
                    } else {
                        ll_add_order.setVisibility(View.GONE);
                        lv_order.setVisibility(View.GONE);
                        adapter.notifySetData(activity, orderLists);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }
                }
                break;

            case HasRight:
                // Only a reply whose right is true opens the new-order screen; false, or an object
                // of another type, changes nothing.
                if (object instanceof HasRight) {
                    final HasRight hasRight = (HasRight) object;
                    if (hasRight.isHasRight()) {
                        activity.showFragment(DispatchOrderItemDetailFragment.newInstance(null, true));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Failures of both requests are only logged; the screen keeps its current state and no
        // message is shown.
        Logger.info("onException=" + error.getMessage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_order, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only items other than add-order fall through to the superclass
        // result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_add_order:
                // A new order may only be started in high-accuracy location mode, and by a user
                // with the dispatch right: the HasRight reply opens it. In any other mode,
                // including off, the user is sent to the location settings.
                if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    callHasDispatchRight();
                } else {
                    Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(i);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    //callHasDispatchRight
    private void callHasDispatchRight() {
        // Sent as GET parameters. Only the company and login codes vary; the right fields are
        // fixed at 0, false and 0 for every call.
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("RightType", 0);
            json.put("RightName", 0);
            json.put("IsReport", false);
            json.put("VoucherTypeCode", 0);

            RestClient.get(activity, ApiList.Enquest.HasRight.getUrl(), json, this, RequestCode.HasRight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onLocationChanged changes state, overwriting both coordinates with each fix; the other
     * callbacks only log.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.info("Status changed: " + s);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.info("PROVIDER ENABLED: " + provider);
        }

        @Override
        public void onProviderDisabled(String s) {
            Logger.info("PROVIDER DISABLED: " + s);
        }
    }

    private void requestPermission() {
        // Below API 23 there is no runtime prompt, so nothing is requested and no result callback
        // follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The indices follow the array order in requestPermission: [0] is fine, [1] is
                // coarse. Denying either one leaves this screen. A cancelled or interrupted prompt
                // delivers empty arrays, which answer nothing, so the screen stays.
                if (grantResults.length == 0) {
                    break;
                }
                // With both granted the screen stays, and this method registers no location
                // updates itself; those are registered in initView.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    }
                } else {
                    Util.getInstance().setToast(activity, "You must allow location permission.");
                    activity.onBackPressed();
                }
                break;
        }
    }
}
