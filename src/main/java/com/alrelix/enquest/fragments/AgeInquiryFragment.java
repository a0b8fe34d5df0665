/*
 * Runs an ageing inquiry screen: the user sets an as-on date, optionally picks an account group
 * and then a ledger in that group, edits a list of day bands, and searches. The band list in
 * daysLists is shared state: setDefault seeds it, setAgeItemTable draws one editable row per band,
 * and this fragment's own onClick, onFocusChange and onEditorAction handlers change the list and
 * redraw it. callGetAgeingSummary sends the filters and bands to the server with this fragment as
 * listener. onComplete turns each detail and total row of the reply into an ordered map of display
 * strings and passes them to three builders for the header, body and totals tables. initView
 * relies on onCreate having already set activity and tbAge.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.Manage;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.AgeLedgerInquiryDialog;
import com.alrelix.enquest.dialogs.AgeingAccountGroupDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.AccountGroupList;
import com.alrelix.enquest.models.AgeLedgerInquiry;
import com.alrelix.enquest.models.DaysList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the band rows built in setAgeItemTable (clicks, focus changes and
 * editor actions) and for the network call.
 */
public class AgeInquiryFragment extends Fragment implements View.OnClickListener , View.OnFocusChangeListener, RequestListener, TextView.OnEditorActionListener {
    /**
     * Host activity, cast in onCreate; used as the Context for every view and dialog this fragment
     * builds.
     */
    private MainActivity activity;
    Util tbAge;
    /**
     * Date picker for the as-on date; a new one is created on each tap of the date field.
     */
    DatePickerDialog asOnDateDialog;
    HorizontalScrollView hs_age;
    ScrollView sv_age_inquiry;
    RelativeLayout ll_search,ll_account_group,ll_age_ledger_inquiry;
    ImageView iv_search,iv_age_delete,iv_age_ledger_inquiry_delete;
    LinearLayout ll_search_filter,ll_search_filter_width;
    /**
     * Shows the as-on date as text, and its tag holds the same date in epoch milliseconds as a
     * String so the picker can reopen on it.
     */
    AppCompatEditText et_asondate_picker;
    TextView tv_account_group,tv_age_ledger_inquiry;
    FlatButton btn_age_search;
    LinearLayout ll_age_table_value,ll_age_table_item_title,ll_age_table_item_value,ll_age_table_item_total;
    /**
     * Formats amounts in the reply with the default locale; set up in onCreate.
     */
    NumberFormat numberFormat;

    /**
     * Points to this same instance, set in newInstance; onActivityCreated passes it to the
     * activity's setFocus.
     */
    private AgeInquiryFragment fragment;

    /**
     * Current account-group choice; null when none is chosen, and required before the ledger
     * dialog will open.
     */
    AccountGroupList accountGroupList;
    /**
     * Current ledger choice; null when none is chosen, and reset whenever the account group
     * changes or is cleared.
     */
    AgeLedgerInquiry ageLedgerInquiry;

    AgeLedgerInquiryDialog ageLedgerInquiryDialog;
    AgeingAccountGroupDialog ageingAccountGroupDialog;


    /**
     * Builds the fragment and stores the self-reference that onActivityCreated later hands to the
     * activity.
     */
    public static AgeInquiryFragment newInstance() {
        AgeInquiryFragment fragment = new AgeInquiryFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    /**
     * Day bands, each with From and To, in table order; the request sends them as DaysString and
     * the band table is redrawn from them.
     */
    List<DaysList> daysLists = new ArrayList<>();
    /**
     * Holds the band value read when a band field gains focus.
     */
    int to = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        tbAge = Util.getInstance();
        // Allows up to 8 fraction digits so that amounts are not cut to NumberFormat's default of
        // 3 decimals.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_inquiry, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this screen with the activity under the ageing-inquiry title before the views
        // are wired.
        activity.setFocus(fragment, getResources().getString(R.string.ageing_inquiry));
        initView(getView());
    }

    private void initView(View view) {
        hs_age = GenericView.findViewById(view, R.id.hs_age);
        sv_age_inquiry = GenericView.findViewById(view, R.id.sv_age_inquiry);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        et_asondate_picker = GenericView.findViewById(view, R.id.et_asondate_picker);
        ll_account_group = GenericView.findViewById(view, R.id.ll_account_group);
        tv_account_group = GenericView.findViewById(view, R.id.tv_account_group);
        ll_age_ledger_inquiry = GenericView.findViewById(view, R.id.ll_age_ledger_inquiry);
        tv_age_ledger_inquiry = GenericView.findViewById(view, R.id.tv_age_ledger_inquiry);
        btn_age_search = GenericView.findViewById(view, R.id.btn_age_search);

        ll_age_table_value = GenericView.findViewById(view, R.id.ll_age_table_value);

        ll_age_table_item_title = GenericView.findViewById(view, R.id.ll_age_table_item_title);
        ll_age_table_item_value = GenericView.findViewById(view, R.id.ll_age_table_item_value);
        ll_age_table_item_total = GenericView.findViewById(view, R.id.ll_age_table_item_total);

        iv_age_delete = GenericView.findViewById(view, R.id.iv_age_delete);
        iv_age_ledger_inquiry_delete = GenericView.findViewById(view, R.id.iv_age_ledger_inquiry_delete);

        // Starts the date field at today: the text is for display, and the tag keeps the millis
        // that the picker reads back.
        et_asondate_picker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_asondate_picker.setTag(String.valueOf(System.currentTimeMillis()));

        et_asondate_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                // Seeds the picker from the tag rather than by parsing the displayed text.
                newCalendar.setTimeInMillis(Long.parseLong(et_asondate_picker.getTag().toString()));

                asOnDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar.getInstance keeps the current time of day, and set only
                        // replaces year, month and day.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_asondate_picker.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        // Updates the tag together with the text, so the next opening of the
                        // picker starts on the date just chosen.
                        et_asondate_picker.setTag(String.valueOf(newDate.getTimeInMillis()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                asOnDateDialog.show();
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel open or closed and flips the arrow icon with it.
                layout_updown(iv_search, ll_search_filter);
            }
        });


        iv_age_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both selections, because a ledger choice depends on the group it was
                // picked from.
                tv_account_group.setText("-----Select-----");
                accountGroupList=null;

                tv_age_ledger_inquiry.setText("-----Select-----");
                ageLedgerInquiry=null;
            }
        });

        iv_age_ledger_inquiry_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the ledger and leaves the account group as it is.
                tv_age_ledger_inquiry.setText("-----Select-----");
                ageLedgerInquiry=null;
            }
        });

        ll_account_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageingAccountGroupDialog = AgeingAccountGroupDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        ageingAccountGroupDialog.dismiss();

                        // Only a callback with position -1 carries a chosen group; any other
                        // position just closes the dialog.
                        if (position == -1) {
                            accountGroupList = (AccountGroupList) object;

                            tv_account_group.setText(accountGroupList.getAcGroupName());

                            // A new group invalidates any ledger picked under the old one, so the
                            // ledger is cleared.
                            tv_age_ledger_inquiry.setText("-----Select-----");
                            ageLedgerInquiry=null;
                        }
                    }
                });
                ageingAccountGroupDialog.show(activity.getFragmentManager(), "");
                ageingAccountGroupDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                ageingAccountGroupDialog.setCancelable(false);
            }
        });

        ll_age_ledger_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ledger dialog is built from the chosen group, so it cannot open without one;
                // the user gets a toast instead.
                if (accountGroupList != null) {

                    ageLedgerInquiryDialog = AgeLedgerInquiryDialog.newInstance(accountGroupList, new ActionClickListener() {
                        @Override
                        public void onClick(int position, Object object) {
                            ageLedgerInquiryDialog.dismiss();

                            // As with the group dialog, position -1 carries the chosen ledger.
                            if (position == -1) {
                                ageLedgerInquiry = (AgeLedgerInquiry) object;
                                tv_age_ledger_inquiry.setText(ageLedgerInquiry.getLedgerName());

                            }
                        }
                    });
                    ageLedgerInquiryDialog.show(activity.getFragmentManager(), "");
                    ageLedgerInquiryDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                    ageLedgerInquiryDialog.setCancelable(false);
                } else {
                    tbAge.setToast(activity, "Please select Account Group.");
                }
            }
        });

        btn_age_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGetAgeingSummary();

            }
        });

        // Rebuilds the default bands and draws them each time the view is set up, so earlier band
        // edits are not carried over.
        setDefault();
        setAgeItemTable();

    }

    /**
     * Builds the GetAgeingSummary request from the current filters and bands and posts it; the
     * reply comes back in onComplete or onException under RequestCode.GetAgeingSummary.
     */
    private void callGetAgeingSummary() {
        JSONObject json = new JSONObject();

        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            // Converts the displayed date text, not the millis tag, so the text must stay in the
            // format convertDateToUnixTimestamp expects.
            json.put("AsOnDate", Util.getInstance().convertDateToUnixTimestamp(et_asondate_picker.getText().toString()));

            StringBuilder stringBuilder = new StringBuilder();

            // Joins the To value of each band with commas and no trailing comma; with the default
            // bands this gives "30,60,90,0".
            for(int i =0 ;i<daysLists.size();i++){
                if(daysLists.size()-1 == i){
                    stringBuilder.append(daysLists.get(i).getTo());
                }else {
                    stringBuilder.append(daysLists.get(i).getTo()+",");
                }
            }
            json.put("DaysString", stringBuilder.toString());

            // A group or ledger with code 0 is sent the same way as no choice, as an empty string.
            if(accountGroupList!=null && accountGroupList.getAcGroupCode()!=0) {
                json.put("AcGroupCodes", accountGroupList.getAcGroupCode());
            }else {
                json.put("AcGroupCodes", "");
            }

            if(ageLedgerInquiry!=null && ageLedgerInquiry.getLedgerCode()!=0) {
                json.put("LedgerCodes", ageLedgerInquiry.getLedgerCode());
            }else {
                json.put("LedgerCodes", "");
            }
            // Both flags are always sent as false from this screen.
            json.put("IsDueDateWise", false);
            json.put("IsForeignCurrency", false);


            RestClient.post(activity, ApiList.Enquest.GetAgeingSummary.getUrl(), json, this, RequestCode.GetAgeingSummary, true);
        } catch (Exception e) {
            // Any failure while building the request is only printed, and no request is sent.
            e.printStackTrace();
        }
    }


    /**
     * Replaces the band list with four bands: 0-30, 31-60, 61-90, and 91 with To 0. Each band
     * starts one day after the previous band's To.
     */
    private void setDefault() {
        daysLists = new ArrayList<>();

        // Empties the band table container; setAgeItemTable draws it again from the new list.
        ll_age_table_value.removeAllViews();
        DaysList daysList1 = new DaysList();
        daysList1.setFrom(0);
        daysList1.setTo(30);
        daysLists.add(daysList1);

        DaysList daysList2 = new DaysList();
        daysList2.setFrom(31);
        daysList2.setTo(60);
        daysLists.add(daysList2);

        DaysList daysList3 = new DaysList();
        daysList3.setFrom(61);
        daysList3.setTo(90);
        daysLists.add(daysList3);

        DaysList daysList4 = new DaysList();
        daysList4.setFrom(91);
        daysList4.setTo(0);
        daysLists.add(daysList4);

    }

    /**
     * Tells the panel's state from the arrow icon: if it shows ic_up, the panel is hidden and the
     * icon becomes ic_down, otherwise the panel is shown and the icon becomes ic_up.
     */
    private void layout_updown(ImageView imageView, LinearLayout layout_view) {
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            layout_view.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            layout_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces the panel open and sets the matching up icon, whatever the current state.
     */
    private void layout_visible(ImageView imageView, LinearLayout layout_view) {
        imageView.setImageResource(R.mipmap.ic_up);
        layout_view.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the band table from daysLists. Every handler that changes the list calls this
     * afterwards, so the rows always match the list index for index.
     */
    public void setAgeItemTable() {
        ll_age_table_value.removeAllViews();

        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        TableLayout tables = new TableLayout(activity);
        tables.setWeightSum(3);
        tables.setLayoutParams(tableParams);


        // Holds one row per band.
        final TableRow[] tablerowD = new TableRow[daysLists.size() + 1];

        for (int i = 0; i < daysLists.size(); i++) {
            tablerowD[i] = new TableRow(activity);

            // Builds a tag from the current millis plus the index, and passes it to the row and to
            // the field and delete helpers. getRowPosition later finds a row by matching a view's
            // tag to the row's tag.
            String strTime = String.valueOf(System.currentTimeMillis() + "_" + i);
            tablerowD[i].setTag(strTime);

            // Each row holds the band's From as a label, its To as an editable field, and a delete
            // control. This fragment is passed in as the listener for the last two.
            tbAge.setAgeTextViewDays(activity, String.valueOf(daysLists.get(i).getFrom()), tablerowD[i]);
            tbAge.setAgeEditText(activity, strTime, String.valueOf(daysLists.get(i).getTo()), tablerowD[i],this);
            tbAge.setAgeDelete(activity, i, strTime, tablerowD[i],this);

            // Rows alternate between even and odd background colours by index.
            if (i % 2 == 0) {
                tablerowD[i].setBackgroundResource(R.color.order_even_background);
            } else {
                tablerowD[i].setBackgroundResource(R.color.order_odd_background);
            }

            tables.addView(tablerowD[i]);
        }

        ll_age_table_value.addView(tables);

    }

    /**
     * Handles taps on a band's delete icon. Nothing happens while only one band is left, so the
     * list never becomes empty this way.
     */
    @Override
    public void onClick(View view) {
        if (daysLists.size() > 1) {
            TableLayout tableLayout = (TableLayout) ll_age_table_value.getChildAt(0);
            int position = getRowPosition(view, tableLayout);

            TableRow tableRow = (TableRow) tableLayout.getChildAt(position);
            ImageView imageView = (ImageView) view;

            // Deletes only when the tapped image is the delete icon, matched by drawable constant
            // state, and then redraws. The other bands keep their From and To values.
            if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_delete_icon).getConstantState()) {

                daysLists.remove(position);

                setAgeItemTable();
            }
        }
    }

    // Returns the index of the row whose tag matches the view's tag, or 0 if none matches.
    private int getRowPosition(View v, TableLayout tableLayout){

        for(int i = 0;i<tableLayout.getChildCount();i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            if(v.getTag().equals(row.getTag())) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onRequestInit() {

    }

    /**
     * Handles the ageing summary reply: the model data arrives as a Gson LinkedTreeMap and is
     * converted to JSONObject so that its keys can be walked in order.
     */
    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode){
            case GetAgeingSummary:
                if (object instanceof Manage) {
                    Manage manage = ((Manage) object);

                    try {
                        LinkedTreeMap mainjsonObject = (LinkedTreeMap) manage.getModelData();
                        JSONObject tempJsonObject = convertKeyValueToJSON(mainjsonObject);

                        // convertKeyValueToJSON puts list values in as they are, which is why
                        // these fields can be cast straight to ArrayList.
                        ArrayList ageingSummaryDetailList = (ArrayList) tempJsonObject.get("AgeingSummaryDetailList");
                        ArrayList ageingSummaryTotalList = (ArrayList) tempJsonObject.get("AgeingSummaryTotal");

                        List<String> ageDetailTitleList = new ArrayList<>();
                        List<LinkedHashMap<String, String>> hashmapList = new ArrayList<>();
                        List<LinkedHashMap<String, String>> hashmapTotalList = new ArrayList<>();

                        // Flattens each detail row into a LinkedHashMap of display strings in key
                        // order. CoCode and LedgerCode are left out.
                        for(int i=0;i<ageingSummaryDetailList.size();i++){
                            LinkedHashMap<String, String> hm = new LinkedHashMap<>();
                            LinkedTreeMap detailRow = (LinkedTreeMap) ageingSummaryDetailList.get(i);
                            JSONObject jsonObject = convertKeyValueToJSON(detailRow);

                            Iterator<String> iter = jsonObject.keys();
                            Object value;
                            String prevKey = "";
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {

                                    if (!key.equals("CoCode") && !key.equals("LedgerCode")) {

                                        // A "_DrCr" column is appended to the preceding numeric value.
                                        if (key.endsWith("_DrCr")) {

                                            String prevValue = hm.get(prevKey).toString();
                                            prevValue = prevValue + " " + jsonObject.get(key).toString();

                                            hm.put(prevKey, prevValue);

                                        } else {
                                            value = jsonObject.get(key);

                                            // Column titles come only from the first row's keys,
                                            // so later rows line up with the header only if they
                                            // give the same keys in the same order.
                                            if (i == 0) {
                                                ageDetailTitleList.add(key);
                                            }

                                            try {
                                                // Numeric values are shown as absolute amounts with
                                                // grouping. For example, -1500.5 becomes "1,500.5"
                                                // in an English locale. prevKey then marks this
                                                // column as the target for a following _DrCr key.
                                                hm.put(key, String.valueOf(numberFormat.format(new BigDecimal(value.toString()).abs())));
                                                prevKey = key;
                                            } catch (Exception e) {
                                                // A value that is not a number is kept as its raw
                                                // string, and prevKey is left unchanged.
                                                hm.put(key, value.toString());
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            hashmapList.add(hm);
                        }

                        // Applies the same flattening to the total rows, but collects no titles.
                        for(int i=0;i<ageingSummaryTotalList.size();i++){
                            LinkedHashMap<String, String> hmTotal = new LinkedHashMap<>();

                            LinkedTreeMap totalRow = (LinkedTreeMap) ageingSummaryTotalList.get(i);
                            JSONObject jsonObject = convertKeyValueToJSON(totalRow);

                            Iterator<String> iter = jsonObject.keys();
                            Object value;

                            String prevKey = "";
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {

                                    if (!key.equals("CoCode") && !key.equals("LedgerCode")) {

                                        if (key.endsWith("_DrCr")) {

                                            // As in the detail rows, the Dr/Cr text is joined to
                                            // the last numeric column with a space, for example
                                            // "1,500.5 Cr".
                                            String prevValue = hmTotal.get(prevKey).toString();
                                            prevValue = prevValue + " " + jsonObject.get(key).toString();

                                            hmTotal.put(prevKey, prevValue);
                                        } else {
                                            value = jsonObject.get(key);

                                            try {
                                                hmTotal.put(key, String.valueOf(numberFormat.format(new BigDecimal(value.toString()).abs())));
                                                prevKey = key;
                                            } catch (Exception e) {
                                                hmTotal.put(key, value.toString());
                                            }
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            hashmapTotalList.add(hmTotal);
                        }

                        // Draws the header, the body and the totals from the same flattened data.
                        // The body cells follow each map's key order.
                        setAgeItemTitle(ageDetailTitleList);
                        setAgeItemValueTableDetail(hashmapList,ageDetailTitleList);
                        setAgeItemValueTableTotal(hashmapTotalList);

                        // Toggles the filter panel, so an open filter closes once results arrive.
                        layout_updown(iv_search,ll_search_filter);

                        // The scroll is posted so that it runs after the new tables are laid out,
                        // bringing both scroll views back to the top-left.
                        sv_age_inquiry.post(new Runnable() {
                            @Override
                            public void run() {
                                sv_age_inquiry.scrollTo(0, 0);
                                hs_age.scrollTo(0, 0);
                            }
                        });

                    } catch (Exception e) {
                        // Any cast or parse failure here stops the rest of the rendering and is
                        // only printed.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the header strip as a horizontal LinearLayout: a 1dp divider in the primary colour,
     * then for each title a 200dp bold white centred cell followed by another divider.
     */
    private void setAgeItemTitle(List<String> ageDetailTitleList) {
        ll_age_table_item_title.removeAllViews();



        LinearLayout tables = new LinearLayout(activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(tbAge.dpToPx(activity, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams viewParams = new TableRow.LayoutParams(tbAge.dpToPx(activity, 1), ViewGroup.LayoutParams.MATCH_PARENT);

        View view1 = new View(activity);
        view1.setLayoutParams(viewParams);
        view1.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        tables.addView(view1);

        TextView[] textViews = new TextView[ageDetailTitleList.size()];
        View[] view = new View[ageDetailTitleList.size()];

        for (int i = 0; i < ageDetailTitleList.size(); i++) {

            textViews[i] = new TextView(activity);
            textViews[i].setLayoutParams(titleParams);

            textViews[i].setGravity(Gravity.CENTER);
            textViews[i].setText(ageDetailTitleList.get(i).toString());
            textViews[i].setTextColor(Color.WHITE);
            textViews[i].setTypeface(textViews[i].getTypeface(), Typeface.BOLD);
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            textViews[i].setPadding(tbAge.dpToPx(activity, 5), tbAge.dpToPx(activity, 10), tbAge.dpToPx(activity, 5), tbAge.dpToPx(activity, 10));

            view[i] = new View(activity);
            view[i].setLayoutParams(viewParams);

            view[i].setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));



            tables.addView(textViews[i]);
            tables.addView(view[i]);
        }

        ll_age_table_item_title.addView(tables);
    }

    /**
     * Draws one TableRow per detail map, with one text cell per entry in map order.
     */
    public void setAgeItemValueTableDetail(List<LinkedHashMap<String, String>> hashmaplist,List<String> ageDetailTitleList) {
        ll_age_table_item_value.removeAllViews();

        TableLayout tables = new TableLayout(activity);
        TableRow[] tablerowD = new TableRow[hashmaplist.size() + 1];

        for (int i = 0; i < hashmaplist.size(); i++) {
            tablerowD[i] = new TableRow(activity);

            String strTime = String.valueOf(System.currentTimeMillis() + "_" + i);
            tablerowD[i].setTag(strTime);

            for (Map.Entry m : hashmaplist.get(i).entrySet()) {

                // Ledger Name and Group Name cells are passed true to the helper; every other
                // column is passed false.
                if(m.getKey().equals("Ledger Name") || m.getKey().equals("Group Name")){
                    tbAge.setAgeTextView(activity, String.valueOf(m.getValue()), tablerowD[i], true);
                }else {
                    tbAge.setAgeTextView(activity, String.valueOf(m.getValue()), tablerowD[i], false);
                }
            }

            if (i % 2 == 0) {
                tablerowD[i].setBackgroundResource(R.color.order_even_background);
            } else {
                tablerowD[i].setBackgroundResource(R.color.order_odd_background);
            }

            tables.addView(tablerowD[i]);
        }

        ll_age_table_item_value.addView(tables);
    }

    /**
     * Draws the total rows in the same way as the body but through the totals cell helper and
     * without alternating backgrounds.
     */
    public void setAgeItemValueTableTotal(List<LinkedHashMap<String, String>> hashmapTotallist) {
        ll_age_table_item_total.removeAllViews();

        TableLayout tables = new TableLayout(activity);
        TableRow[] tablerowD = new TableRow[hashmapTotallist.size() + 1];

        for (int i = 0; i < hashmapTotallist.size(); i++) {
            tablerowD[i] = new TableRow(activity);

            String strTime = String.valueOf(System.currentTimeMillis() + "_" + i);
            tablerowD[i].setTag(strTime);

            for (Map.Entry<String,String> m : hashmapTotallist.get(i).entrySet()) {
                tbAge.setAgeTextViewTotal(activity, String.valueOf(m.getValue()), tablerowD[i]);
            }

            tables.addView(tablerowD[i]);
        }

        ll_age_table_item_total.addView(tables);
    }

    /**
     * Shows the error's message as a toast; nothing else is reset.
     */
    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        Util.getInstance().setToast(activity, error.getMessage());
    }

    /**
     * Copies a Gson LinkedTreeMap into a JSONObject entry by entry and recurses into nested maps.
     * Other values, lists among them, are put as they are, and an entry that JSONObject rejects is
     * skipped after its stack trace is printed.
     */
    public static JSONObject convertKeyValueToJSON(LinkedTreeMap<String, Object> ltm) {
        JSONObject jo = new JSONObject();

        Object[] objs = ltm.entrySet().toArray();
        for (int l = 0; l < objs.length; l++) {
            Map.Entry o = (Map.Entry) objs[l];
            try {
                if (o.getValue() instanceof LinkedTreeMap) {
                    jo.put(o.getKey().toString(), convertKeyValueToJSON((LinkedTreeMap) o.getValue()));
                } else {
                    jo.put(o.getKey().toString(), o.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Checks a band's To field when it loses focus and applies it to daysLists; when it gains
     * focus, it only records the value. The table is redrawn after every loss of focus, whatever
     * the outcome.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        TableLayout tableLayout = (TableLayout) ll_age_table_value.getChildAt(0);
        if (tableLayout != null) {

            int position = getRowPosition(view, tableLayout);

            TableRow tableRow = (TableRow) tableLayout.getChildAt(position);
            AppCompatEditText editText = (AppCompatEditText) view;

            if (!hasFocus) {
                boolean isInvalid = false;

                // An empty field is read as 0.
                if(editText.getText() ==null || editText.getText().toString().equals("")) {
                    editText.setText("0");
                }

                int tempTo = Integer.parseInt(editText.getText().toString());
                int daySize = daysLists.size();

                // With only one band, it is reset to start at 0 and given the typed To (0 becomes
                // 1). A new band then follows from To+1 with To 0. For example, typing 45 gives
                // 0-45 and 46-0.
                if (daySize == 1) {

                    DaysList daysList = daysLists.get(position);
                    daysList.setFrom(0);
                    if(tempTo == 0){
                        daysList.setTo(1);
                        tempTo = 1;
                    }else {
                        daysList.setTo(tempTo);
                    }
                    daysLists.set(position, daysList);

                    DaysList daysList2 = new DaysList();
                    daysList2.setFrom(tempTo + 1);
                    daysList2.setTo(0);
                    daysLists.add(daysList2);

                } else {
                    // A To below the band's own From is marked invalid and daysLists is not
                    // changed; for example, 20 typed into the 31-60 band.
                    if (tempTo < daysLists.get(position).getFrom()) {
                        isInvalid = true;
                        editText.setError("Invalid Value");
                    }

                    if (isInvalid) {
                    } else {
                        // For the second-to-last band, the new To is set and the last band moves
                        // to start at To+1 with To 0. With the defaults, typing 100 in the 61-90
                        // row gives 61-100 and 101-0.
                        if (position == daySize - 2) {
                            DaysList daysList = daysLists.get(position);
                            daysList.setTo(tempTo);
                            daysLists.set(position, daysList);

                            DaysList daysList2 = daysLists.get(position + 1);
                            daysList2.setFrom(tempTo + 1);
                            daysList2.setTo(0);
                            daysLists.set(position + 1, daysList2);

                        } else if (position == daySize - 1) {

                            DaysList daysList = daysLists.get(position);
                            daysList.setTo(tempTo);
                            daysLists.set(position, daysList);

                            DaysList daysList2 = new DaysList();
                            daysList2.setFrom(tempTo + 1);
                            daysList2.setTo(0);
                            daysLists.add(daysList2);

                        } else {
                            // An inner band may not reach the next band's To. With the defaults,
                            // typing 70 into 0-30 is rejected because 70 >= 60, while typing 45
                            // gives 0-45 and moves the next band to start at 46.
                            if (tempTo >= daysLists.get(position + 1).getTo()) {
                                editText.setError("Invalid Value");
                            } else {
                                DaysList daysList = daysLists.get(position);
                                daysList.setTo(tempTo);
                                daysLists.set(position, daysList);

                                DaysList daysList2 = daysLists.get(position + 1);
                                daysList2.setFrom(tempTo + 1);
                                daysLists.set(position + 1, daysList2);
                            }
                        }
                    }
                }

                setAgeItemTable();

            } else {
                to = Integer.parseInt(editText.getText().toString());
            }

        }
    }



    /**
     * On Done or Go, the band field is made non-focusable. That drops its focus, so onFocusChange
     * runs the check and redraws the table.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId== EditorInfo.IME_ACTION_GO) {

            TableLayout tableLayout = (TableLayout) ll_age_table_value.getChildAt(0);
            int position = getRowPosition(view, tableLayout);

            TableRow tableRow = (TableRow) tableLayout.getChildAt(position);
            AppCompatEditText editText = (AppCompatEditText) view;

            editText.setFocusable(false);
        }

        // Returns false, so the keyboard action still gets its default handling.
        return false;
    }
}
