/*
 * Shows a dispatch-note report filtered by a date range, an optional voucher type and an optional
 * customer, and lists the results with a per-row signature viewer. onCreate stores the host
 * activity, then onActivityCreated sets the screen title and calls initView, which binds the
 * views, attaches the listeners and adapters, and requests the voucher types. The search button
 * posts the report request. Both responses come back through onComplete, switched on RequestCode,
 * which refills the spinner or the report list. The fields typeSelectList and customerSelectedList
 * are shared between the spinner, the customer dialog and the request builder, and a null value
 * leaves that filter out of the request.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DispatchReportAdapter;
import com.alrelix.enquest.adapters.SpinnerOrderListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.CustomerDispatchReportDialog;
import com.alrelix.enquest.dialogs.DispatchReportSignatureDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchNoteReport;
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the RequestListener for both RestClient calls, so every server result
 * reaches onComplete or onException on this fragment.
 */
public class DispatchReportFragment extends Fragment implements RequestListener {

    /**
     * Set in onCreate and used as the context for the dialogs, adapters, toasts and requests, so
     * it must be assigned before onActivityCreated runs initView.
     */
    private MainActivity activity;
    /**
     * Self reference that only newInstance assigns; it is passed to setFocus, so an instance built
     * with the plain constructor would pass null there.
     */
    DispatchReportFragment fragment;
    ImageView iv_search, iv_dialog_customer;
    LinearLayout ll_search_filter;
    RelativeLayout ll_search, ll_dialog_customer;
    AppCompatEditText et_report_fromdate, et_report_todate;
    FlatButton btn_report_search;
    TextView tv_dialog_customer;
    Spinner sp_order_type;
    ListView lv_report_dispatch;
    /**
     * Lets the spinner ignore its first automatic selection of position 0, which happens when the
     * adapter is attached, while accepting every later selection.
     */
    boolean isFirstOrder = false;
    CustomerDispatchReportDialog customerDialog;
    /**
     * Replaced wholesale in onComplete and pushed to the spinner adapter with notifySetData,
     * because the adapter was built around the original empty list.
     */
    List<TypeList> typeList = new ArrayList<>();
    /**
     * Replaced on each report response and handed again to the adapter through notifySetData.
     */
    List<DispatchNoteReport> dispatchNoteReportList = new ArrayList<>();
    DatePickerDialog fromDateDialog;
    DatePickerDialog toDateDialog;
    /**
     * Voucher type used as the VoucherTypeCode filter; when it is null, no type key is sent.
     */
    TypeList typeSelectList;
    /**
     * Customer chosen in the dialog; null means "ALL", and Customer_Code is then left out of the
     * request.
     */
    CustomerList customerSelectedList;
    SpinnerOrderListAdapter spinnerOrderListAdapter;
    HorizontalScrollView hscrollView;
    DispatchReportAdapter dispatchreportAdapter;
    DispatchReportSignatureDialog imageDialog;

    /**
     * Creates the fragment and wires up its self reference, which setFocus needs.
     */
    public static DispatchReportFragment newInstance() {
        DispatchReportFragment fragment = new DispatchReportFragment();
        fragment.fragment=fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; the cast throws ClassCastException for any other host
        // activity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dispatch_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before initView, so the title is set even if building the views fails.
        activity.setFocus(fragment, "Dispatch Detail Report");
        initView(getView());
    }

    private void initView(View view) {

        et_report_fromdate = GenericView.findViewById(view, R.id.et_report_fromdate);
        et_report_todate = GenericView.findViewById(view, R.id.et_report_todate);
        btn_report_search = GenericView.findViewById(view, R.id.btn_report_search);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        sp_order_type = GenericView.findViewById(view, R.id.sp_order_type);
        ll_dialog_customer = GenericView.findViewById(view, R.id.ll_dialog_customer);
        tv_dialog_customer = GenericView.findViewById(view, R.id.tv_dialog_customer);
        iv_dialog_customer = GenericView.findViewById(view, R.id.iv_dialog_customer);
        // Each date field holds two values: the text is the formatted date, and the tag is the
        // same moment as epoch milliseconds. The pickers read the tag to open on the current
        // value.
        et_report_fromdate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_report_fromdate.setTag(String.valueOf(System.currentTimeMillis()));
        et_report_todate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_report_todate.setTag(String.valueOf(System.currentTimeMillis()));
        hscrollView = GenericView.findViewById(view, R.id.hscrollView);
        lv_report_dispatch = GenericView.findViewById(view, R.id.lv_report_dispatch);
        // Inflates the column header layout for the report list from its ViewStub.
        ViewStub groupHeader = GenericView.findViewById(view, R.id.ll_report_dispatch_header);
        groupHeader.setLayoutResource(R.layout.adapter_report_dispatch_header);
        groupHeader.inflate();

        et_report_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                // Opens the picker on the date last stored in the tag rather than on today.
                newCalendar.setTimeInMillis(Long.parseLong(et_report_fromdate.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker months are zero-based, like Calendar's, so they pass straight
                        // through. Because the Calendar starts at the current time, the stored
                        // millis keep today's time of day.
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
        // Clears the customer filter back to "ALL".
        iv_dialog_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_dialog_customer.setText("ALL");
                customerSelectedList = null;
            }
        });
        btn_report_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check parses the displayed text, not the tags. Equal dates pass: from and to
                // both today runs the search. On success the filter panel toggles, which hides it
                // if it was open.
                long fromDate = Util.convertDateToUnixTimestamp(et_report_fromdate.getText().toString());
                long toDate = Util.convertDateToUnixTimestamp(et_report_todate.getText().toString());
                if (fromDate <= toDate) {
                    layout_updown(iv_search, ll_search_filter);
                    callGetDispatchNoteReport();
                } else {
                    Util.getInstance().setToast(activity, "Please enter valid date.");
                }
            }
        });

        ll_dialog_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder row, so it is skipped and any earlier
                // typeSelectList stays in place.
                if (sp_order_type.getSelectedItem() != null &&
                        sp_order_type.getSelectedItemPosition()>0) {
                    typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                }
                // The dialog gets the current type to filter customers. A callback with position
                // -1 carries the chosen CustomerList; any other position only dismisses the
                // dialog.
                customerDialog = CustomerDispatchReportDialog.newInstance(typeSelectList, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        customerDialog.dismiss();
                        if (position == -1) {
                            customerSelectedList = (CustomerList) object;
                            tv_dialog_customer.setText(customerSelectedList.getCustomerName());
                        }

                    }
                });
                customerDialog.show(activity.getFragmentManager(), "");
                customerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                customerDialog.setCancelable(false);


            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_search_filter);
            }
        });
        dispatchreportAdapter=new DispatchReportAdapter(activity, dispatchNoteReportList, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                // Position -1 marks a signature tap. The row's Base64 signature is decoded to
                // bytes and then to a Bitmap, which is shown in a dismiss-only dialog.
                if(position==-1)
                {
                    DispatchNoteReport dispatchNoteReport=(DispatchNoteReport) object;
                    byte[] signatureBytes = Base64.decode(dispatchNoteReport.getSignatureBase64(), Base64.DEFAULT);
                    Bitmap signature = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);

                    imageDialog = DispatchReportSignatureDialog.newInstance(signature, new ActionClickListener() {
                        @Override
                        public void onClick(int position, Object object) {
                            imageDialog.dismiss();
                        }
                    });
                    imageDialog.show(activity.getFragmentManager(), "");
                    imageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                    imageDialog.setCancelable(false);
                }
            }
        });
        lv_report_dispatch.setAdapter(dispatchreportAdapter);

        spinnerOrderListAdapter = new SpinnerOrderListAdapter(activity, typeList);
        sp_order_type.setAdapter(spinnerOrderListAdapter);
        sp_order_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Trace: the first event at position 0 takes the else branch, sets the flag and
                // leaves typeSelectList unchanged. After that every event, including position 0,
                // stores the item, so re-picking the placeholder stores the "0" entry.
                if (isFirstOrder || position > 0) {
                    Logger.info("sp_order_type called.");
                    isFirstOrder = true;
                    typeSelectList = (TypeList) parent.getItemAtPosition(position);
                } else {
                    isFirstOrder = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("sp_order_type nothing selected.");
            }
        });
        callGetVoucherTypeSelectList();

    }

    /**
     * Toggles a collapsible panel. The drawable's constant state is compared with ic_up to tell
     * whether the panel is open: up switches the icon to down and hides the layout, and anything
     * else shows the layout with the up icon.
     */
    private void layout_updown(ImageView imageView, LinearLayout layout) {
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            layout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a GET for the voucher types with TypeOfVoucher 3 and the login's company, user and
     * store codes. The result arrives in onComplete as GetVoucherTypeSelectList, and exceptions
     * raised while building the request are only printed.
     */
    private void callGetVoucherTypeSelectList() {
        RequestParams requestparams = new RequestParams();
        try {
            requestparams.put("CoCode", LoginController.getInstance().getCoCode());
            requestparams.put("LoginCode", LoginController.getInstance().getLoginId());
            requestparams.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            requestparams.put("TypeOfVoucher", 3);
            RestClient.get(activity, ApiList.Enquest.GetVoucherTypeSelectList.getUrl(), requestparams, this, RequestCode.GetVoucherTypeSelectList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON body for the report. The dates are converted from the displayed text, the
     * customer and voucher type keys are added only when they are set, and SalesManCode is always
     * sent. The result arrives in onComplete as GetDispatchNoteReport.
     */
    private void callGetDispatchNoteReport() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("CoCode", LoginController.getInstance().getCoCode());
            jsonBody.put("LoginCode", LoginController.getInstance().getLoginId());
            jsonBody.put("From_Date", Util.getInstance().convertDateToUnixTimestamp(et_report_fromdate.getText().toString()));
            jsonBody.put("To_Date", Util.getInstance().convertDateToUnixTimestamp(et_report_todate.getText().toString()));
            if (customerSelectedList != null) {
                jsonBody.put("Customer_Code", customerSelectedList.getCustomerCode());
            }
            if (typeSelectList != null) {
                jsonBody.put("VoucherTypeCode", typeSelectList.getValue());
            }

            jsonBody.put("SalesManCode", LoginController.getInstance().getSalesManCode());

            RestClient.post(activity, ApiList.Enquest.GetDispatchNoteReport.getUrl(), jsonBody, this, RequestCode.GetDispatchNoteReport, true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Required by RequestListener and left empty, so nothing visible happens when a request
     * starts.
     */
    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Placeholder row built for the voucher type list.
        TypeList typeListObject;
        switch (requestCode) {
            case GetVoucherTypeSelectList:
                if (object != null) {
                    // A non-empty list gets a "-----Select-----" row with value "0" at index 0, so
                    // real types start at position 1, which is why the listeners test for position
                    // > 0. A null or empty list leaves the spinner unchanged.
                    typeList = (List<TypeList>) object;
                    if (typeList != null && typeList.size() > 0) {
                        typeListObject = new TypeList();
                        typeListObject.setText("-----Select-----");
                        typeListObject.setValue("0");
                        typeListObject.setCodeAutoGenerated(false);
                        typeListObject.setNetAmountToRound(false);
                        typeListObject.setRoundingType(0);
                        typeListObject.setRoundingTypeVal(BigDecimal.valueOf(0));
                        typeListObject.setDefaultGoDownCode(0);
                        List<TypeList> typesWithPlaceholder = new ArrayList<>();
                        typesWithPlaceholder.add(0, typeListObject);
                        typesWithPlaceholder.addAll(typeList);
                        typeList = new ArrayList<>();
                        typeList.addAll(typesWithPlaceholder);
                        spinnerOrderListAdapter.notifySetData(activity, typeList);
                    }
                }
                break;
            case GetDispatchNoteReport:
                if (object != null) {
                    // The adapter is refreshed even for an empty list. The horizontal scroll view
                    // is shown only when rows exist; otherwise it is hidden and "No data Found."
                    // is shown. A null result changes nothing.
                    dispatchNoteReportList = (List<DispatchNoteReport>) object;
                    dispatchreportAdapter.notifySetData(activity, dispatchNoteReportList);
                    if (dispatchNoteReportList != null && dispatchNoteReportList.size() > 0) {
                        hscrollView.setVisibility(View.VISIBLE);
                    } else {
                        hscrollView.setVisibility(View.GONE);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }

                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Only logs the error message, so the list and spinner keep whatever data they already had
        // and the user sees no message.
        Logger.info("onException=" + error.getMessage());
    }


}
