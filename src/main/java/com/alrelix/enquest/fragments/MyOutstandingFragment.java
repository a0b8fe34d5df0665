/*
 * Lets the user pick an account group and an as-on date, then fetches and lists the outstanding
 * items for that group. initView binds the views and wires the date picker, the group row that
 * opens MyOutstandingDialog, the filter toggle and the search button, which validates the input
 * and calls callGetMyOutstanding. The request goes through RestClient with this fragment as
 * listener. onComplete hands the returned list to MyOutstandingAdapter and shows or hides the
 * table. initView must run first, because every handler reads the view fields it sets.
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
import com.alrelix.enquest.adapters.MyOutstandingAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.MyOutstandingDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.MyOutstandingList;
import com.alrelix.enquest.models.MyOutstandingPopupSearchList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyOutstandingFragment extends Fragment implements RequestListener {
    private MainActivity activity;
    AppCompatEditText et_from_datepicker;
    DatePickerDialog fromDateDialog;
    FlatButton btn_search;
    ListView lv_myoutstanding;
    MyOutstandingAdapter adapter;
    /**
     * Starts empty so the adapter built in initView has a list before any reply; onComplete
     * replaces this reference with the returned list.
     */
    List<MyOutstandingList> myOutstandingList = new ArrayList<>();
    MyOutstandingDialog myOutstandingDialog;
    ImageView iv_search;
    RelativeLayout ll_search, ll_myoutstanding;
    LinearLayout ll_search_filter;
    TextView tv_myoutstanding;
    HorizontalScrollView hscrollView;
    MyOutstandingFragment fragment;
    /**
     * Account group picked in the dialog; it stays null until a pick, and the search button checks
     * it before any request.
     */
    MyOutstandingPopupSearchList myOutstandingPopupSearchList;

    public static MyOutstandingFragment newInstance() {
        MyOutstandingFragment fragment = new MyOutstandingFragment();
        // The self-reference is what onActivityCreated passes to setFocus; an instance made
        // without newInstance leaves it null.
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires MainActivity as host; any other activity throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myoutstanding, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, getResources().getString(R.string.myoutstanding));
        // Runs after the title is set, when getView() returns the layout from onCreateView.
        initView(getView());
    }

    private void initView(View view) {
        et_from_datepicker = GenericView.findViewById(view, R.id.et_datepicker);
        btn_search = GenericView.findViewById(view, R.id.btn_search);
        lv_myoutstanding = GenericView.findViewById(view, R.id.lv_myoutstanding);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        ll_myoutstanding = GenericView.findViewById(view, R.id.ll_myoutstanding);
        tv_myoutstanding = GenericView.findViewById(view, R.id.tv_myoutstanding);
        hscrollView = GenericView.findViewById(view, R.id.hscrollView);
        // The date starts at today. The text uses Util's LONG_DATE format, and the tag keeps the
        // moment as a millisecond string that the picker handler parses, so it must always hold a
        // valid long.
        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_from_datepicker.setTag(String.valueOf(System.currentTimeMillis()));

        et_from_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // The picker opens at the tag's date, so it reopens on the last pick rather than
                // on today.
                newCalendar.setTimeInMillis(Long.parseLong(et_from_datepicker.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only year, month and day change, so the current time of day stays in the
                        // stored millis. Both the picker and Calendar use zero-based months, so no
                        // shift is needed.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_from_datepicker.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show();
            }
        });

        ll_myoutstanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any action closes the dialog, but only actionId -1 stores the
                // MyOutstandingPopupSearchList and shows its group name.
                myOutstandingDialog = MyOutstandingDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int actionId, Object obj) {
                        myOutstandingDialog.dismiss();
                        if (actionId == -1) {
                            myOutstandingPopupSearchList = (MyOutstandingPopupSearchList) obj;
                            tv_myoutstanding.setText(myOutstandingPopupSearchList.getAcGroupName());
                        }
                    }
                });
                myOutstandingDialog.show(activity.getFragmentManager(), "");
                myOutstandingDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // Back presses and outside taps cannot close the dialog; it closes through the
                // callback above.
                myOutstandingDialog.setCancelable(false);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An account group with a name is required first; only then is the date checked.
                if(myOutstandingPopupSearchList != null && myOutstandingPopupSearchList.getAcGroupName() != null)
                {
                    long fromdate = Util.convertDateToUnixTimestamp(et_from_datepicker.getText().toString());
                    // Only a positive timestamp counts as valid; zero or below shows the date
                    // toast and sends nothing.
                    if(fromdate > 0)
                    {
                        // Toggles the filter panel before the request, so a search from the open
                        // panel collapses it.
                        layout_updown(iv_search, ll_search_filter);
                        callGetMyOutstanding();
                    }
                    else
                    {
                        Util.getInstance().setToast(activity,"Please enter valid date.");
                    }

                }
                else
                {
                    Util.getInstance().setToast(activity,"Please select Account Group.");
                }
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_search_filter);
            }
        });

        // Row actions are ignored; rows change only through notifySetData in onComplete.
        adapter = new MyOutstandingAdapter(activity, myOutstandingList, new ActionClickListener() {
            @Override
            public void onClick(int actionId, Object obj) {

            }
        });
        lv_myoutstanding.setAdapter(adapter);
    }

    /**
     * Sends the company and salesman codes from the logged-in session along with the picked group
     * code and the as-on date converted from the field text. Any exception is only printed, with
     * no message to the user.
     */
    private void callGetMyOutstanding() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("AcGroupCode", myOutstandingPopupSearchList.getAcGroupCode());
            json.put("AsOnDate", Util.getInstance().convertDateToUnixTimestamp(et_from_datepicker.getText().toString()));
            json.put("SalesManCode", LoginController.getInstance().getSalesManCode());
            // With this fragment as listener, the reply arrives in onComplete tagged
            // GetMyOutstanding.
            RestClient.get(activity, ApiList.Enquest.GetMyOutstanding.getUrl(), json, this, RequestCode.GetMyOutstanding, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void layout_updown(ImageView imageView, LinearLayout linearLayout)
    {
        // Uses the icon as the panel state: an icon matching ic_up's constant state means open, so
        // the panel is hidden and ic_down shown; any other icon opens it and shows ic_up.
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            linearLayout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode method, Object obj) {
        // Only GetMyOutstanding is handled; a null reply changes nothing on screen.
        switch (method) {
            case GetMyOutstanding:
                if (obj != null) {
                    // The reply is cast to a list of MyOutstandingList without a type check; that
                    // list replaces the field and goes straight to the adapter.
                    myOutstandingList = (List<MyOutstandingList>) obj;
                    adapter.notifySetData(activity, myOutstandingList);
                    // A list with rows shows the table. An empty list hides it and shows a toast,
                    // yet the adapter has still received the empty list.
                    if (myOutstandingList != null && !myOutstandingList.isEmpty() && myOutstandingList.size() > 0) {
                        hscrollView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        hscrollView.setVisibility(View.GONE);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode method) {
        // Errors are only logged; the table keeps its earlier state and the user sees no message.
        Logger.info("onException=" + error.getMessage());
    }
}
