/*
 * Lets the user pick a ledger and a from/to date range, then fetches and shows that ledger's
 * entries and balance. initView wires every control: the date fields open pickers, the ledger row
 * opens LedgerInquiryDialog to store the chosen LedgerInquiry, and the search button validates the
 * input before calling callGetLedgerInquiry. That request goes through RestClient with this
 * fragment as listener, so the reply lands in onComplete. onComplete fills the header, hands the
 * entry list to LedgerListAdapter and shows or hides the result views. initView must run before
 * any click or response, since every handler uses the view fields it assigns.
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
import com.alrelix.enquest.adapters.LedgerListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.LedgerInquiryDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.LedgerInquiry;
import com.alrelix.enquest.models.LedgerInquiryList;
import com.alrelix.enquest.models.LedgerInquiryMain;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LedgerInquiryFragment extends Fragment implements RequestListener {
    private MainActivity activity;
    AppCompatEditText et_from_datepicker, et_to_datepicker;
    DatePickerDialog fromDateDialog,toDateDialog;
    FlatButton btn_search;
    ListView lv_ledger;
    LedgerListAdapter adapter;
    /**
     * Starts empty so the adapter built in initView has a list before any response; onComplete
     * later replaces this reference with the list from the reply.
     */
    List<LedgerInquiryList> ledgerInquiryList = new ArrayList<>();
    LedgerInquiryDialog ledgerInquiryDialog;
    /**
     * Ledger picked in the dialog; it stays null until a pick, and the search button checks it
     * before any request is sent.
     */
    LedgerInquiry ledgerInquiry;
    ImageView iv_search;
    RelativeLayout ll_search, ll_ledger_inquiry;
    LinearLayout ll_search_filter;
    TextView tv_ledger_inquiry,tv_ledger_inquiry_balance,tv_ledger_inquiry_ledgername;
    LedgerInquiryMain ledgerInquiryMain;
    LinearLayout card_view;
    HorizontalScrollView hscrollView;
    LedgerInquiryFragment fragment;
    /**
     * Created in onCreate from the device locale and used only to format the balance in
     * onComplete.
     */
    NumberFormat numberFormat;

    public static LedgerInquiryFragment newInstance() {
        LedgerInquiryFragment fragment = new LedgerInquiryFragment();
        // The instance keeps a reference to itself so onActivityCreated can pass it to setFocus;
        // an instance made without newInstance leaves this field null.
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity, because this cast throws ClassCastException
        // for any other host.
        activity = (MainActivity) getActivity();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ledger_inquiry, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound only after the title is set, once getView() returns the layout inflated
        // in onCreateView.
        activity.setFocus(fragment, getResources().getString(R.string.ledger_inquiry));
        initView(getView());

    }

    private void initView(View view) {
        et_from_datepicker = GenericView.findViewById(view, R.id.et_datepicker);
        et_to_datepicker = GenericView.findViewById(view, R.id.et_to_datepicker);
        btn_search = GenericView.findViewById(view, R.id.btn_search);
        lv_ledger = GenericView.findViewById(view, R.id.lv_ledger);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        ll_ledger_inquiry = GenericView.findViewById(view, R.id.ll_ledger_inquiry);
        tv_ledger_inquiry = GenericView.findViewById(view, R.id.tv_ledger_inquiry);
        tv_ledger_inquiry_balance = GenericView.findViewById(view, R.id.tv_ledger_inquiry_balance);
        tv_ledger_inquiry_ledgername = GenericView.findViewById(view, R.id.tv_ledger_inquiry_ledgername);
        card_view = GenericView.findViewById(view, R.id.card_view);
        hscrollView = GenericView.findViewById(view, R.id.hscrollView);
        // Both fields start at today. The text shows the date through Util's LONG_DATE format, and
        // the tag keeps the same moment as a millisecond string that the picker handlers parse, so
        // the tag must always hold a valid long.
        et_from_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_from_datepicker.setTag(String.valueOf(System.currentTimeMillis()));
        et_to_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_to_datepicker.setTag(String.valueOf(System.currentTimeMillis()));
        et_from_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // The picker opens at the date kept in the tag rather than the text, so it reopens
                // on the last pick.
                newCalendar.setTimeInMillis(Long.parseLong(et_from_datepicker.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.getInstance starts at now and set changes only year, month and
                        // day, so the stored millis keep the current time of day. Months are
                        // zero-based in both the picker and Calendar, so picking 5 March gives
                        // monthOfYear 2 and needs no shift.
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
                // Same flow as the from field, but it writes only the to field's text and tag.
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

        ll_ledger_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback closes the dialog for any action; only actionId -1 carries a
                // LedgerInquiry to keep and show, so other actions leave the earlier pick in
                // place.
                ledgerInquiryDialog = LedgerInquiryDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int actionId, Object obj) {
                        ledgerInquiryDialog.dismiss();
                        if (actionId == -1) {
                            ledgerInquiry = (LedgerInquiry) obj;
                            tv_ledger_inquiry.setText(ledgerInquiry.getLedgerName());
                        }
                    }
                });
                ledgerInquiryDialog.show(activity.getFragmentManager(), "");
                ledgerInquiryDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // With cancelable off, back presses and outside taps do not close the dialog, and
                // the callback above is the path that dismisses it.
                ledgerInquiryDialog.setCancelable(false);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a ledger with a name must be picked, then the range
                // must not run backwards. Equal dates pass, so the default same-day range is
                // allowed.
                if(ledgerInquiry != null && ledgerInquiry.getLedgerName() != null)
                {
                    // Both bounds come from the displayed text rather than the tags, the same way
                    // callGetLedgerInquiry builds its request.
                    long fromDate = Util.convertDateToUnixTimestamp(et_from_datepicker.getText().toString());
                    long toDate = Util.convertDateToUnixTimestamp(et_to_datepicker.getText().toString());
                    if(fromDate <= toDate)
                    {
                        // Flips the filter panel before sending, so a search made from the open
                        // panel collapses it and leaves room for the results.
                        layout_updown(iv_search, ll_search_filter);
                        callGetLedgerInquiry();
                    }
                    else
                    {
                        Util.getInstance().setToast(activity,"Please enter valid date.");
                    }

                }
                else
                {
                    Util.getInstance().setToast(activity,"Please select ledger.");
                }
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_search_filter);
            }
        });

        // Item actions are ignored here; the adapter only displays rows and is refreshed through
        // notifySetData in onComplete.
        adapter = new LedgerListAdapter(activity, ledgerInquiryList, new ActionClickListener() {
            @Override
            public void onClick(int actionId, Object obj) {

            }
        });
        lv_ledger.setAdapter(adapter);
    }

    /**
     * Parameters are the company code from the logged-in session, the picked ledger's code and
     * both dates converted from the field text. Any exception is only printed, and the user sees
     * no message.
     */
    private void callGetLedgerInquiry() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LedgerCode", ledgerInquiry.getLedgerCode());
            json.put("FromDate", Util.getInstance().convertDateToUnixTimestamp(et_from_datepicker.getText().toString()));
            json.put("ToDate", Util.getInstance().convertDateToUnixTimestamp(et_to_datepicker.getText().toString()));
            // Passes this fragment as listener, so the reply reaches onComplete tagged
            // GetLedgerInquiry.
            RestClient.get(activity, ApiList.Enquest.GetLedgerInquiry.getUrl(), json, this, RequestCode.GetLedgerInquiry, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current icon stands in as the panel state. If it shares ic_up's constant state, the
     * panel counts as open and is hidden with ic_down shown; any other icon, including ic_down,
     * opens it. Swapping these icons therefore changes the toggle.
     */
    private void layout_updown(ImageView imageView, LinearLayout linearLayout)
    {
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
        // Only GetLedgerInquiry is handled, and a null result leaves every view as it was.
        switch (method) {
            case GetLedgerInquiry:
                if (obj != null) {
                    ledgerInquiryMain = (LedgerInquiryMain) obj;
                    // The field takes the list from the reply and the same list goes to the
                    // adapter, so the initial empty list is no longer shown.
                    ledgerInquiryList = ledgerInquiryMain.getLedgerInquiryDetailList();
                    // The balance uses the device locale's grouping, so 12345.5 shows as 12,345.5
                    // in a US English locale, followed by a space and the code from
                    // getBalanceCrDrCode.
                    tv_ledger_inquiry_balance.setText(numberFormat.format(ledgerInquiryMain.getBalance()) + " "+ ledgerInquiryMain.getBalanceCrDrCode());
                    tv_ledger_inquiry_ledgername.setText(ledgerInquiry.getLedgerName());
                    adapter.notifySetData(activity, ledgerInquiryList);
                    // The header card shows for every non-null reply, even one with no entries;
                    // only the scrolling table depends on the list having rows.
                    card_view.setVisibility(View.VISIBLE);
                    if (ledgerInquiryMain != null && ledgerInquiryList != null && !ledgerInquiryList.isEmpty() && ledgerInquiryList.size() > 0)
                    {
                        hscrollView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        hscrollView.setVisibility(View.GONE);
                        Util.getInstance().setToast(activity, "No Data is exists.");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode method) {
        // Failures are only logged: the views and any earlier results stay as they were, and the
        // user sees no message.
        Logger.info("onException=" + error.getMessage());
    }
}
