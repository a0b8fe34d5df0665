/*
 * Lists transactions waiting for approval within a date range and lets the user approve them one
 * at a time. initView sets both date fields to today. Each field keeps the shown text and a
 * millisecond tag, and the date pickers read and update both. The search button checks from ≤ to,
 * toggles the filter panel and requests the list with the dates, the store and a voucher type
 * code. That code is 0 unless a type was picked in VoucherTypeDialog. Approving passes through a
 * confirmation dialog, an optional remark dialog and then a request. onComplete routes both
 * responses by request code, and a successful approval removes the row held in approval.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.alrelix.enquest.adapters.ApprovalAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.VoucherTypeDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.DialogClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.ApprovalList;
import com.alrelix.enquest.models.ApproveTransaction;
import com.alrelix.enquest.models.VoucherTypeList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApprovalFragment extends Fragment implements RequestListener {
    private MainActivity activity;
    /**
     * Self-reference set by newInstance and passed to setFocus; it is null when the fragment is
     * created any other way.
     */
    ApprovalFragment fragment;
    DatePickerDialog fromDateDialog, toDateDialog;
    RelativeLayout ll_search, ll_approval;
    AppCompatEditText et_approval_fromdate, et_approval_todate;
    ListView lv_approval;
    ApprovalAdapter adapter;
    HorizontalScrollView hscrollView;
    FlatButton btn_approval_search;
    ImageView iv_search, iv_approval_delete;
    LinearLayout ll_search_filter;
    List<ApprovalList> approvalList = new ArrayList<>();
    VoucherTypeDialog voucherTypeDialog;
    TextView tv_approval_vouchertype;
    /**
     * Null means no voucher type filter, which callGetApprovalList sends as VoucherTypeCode 0.
     */
    VoucherTypeList selectedVoucherType = null;
    /**
     * The row whose approval is in progress. It is set when the adapter reports a tap and read by
     * the dialogs, the request and deleteApprovalRow. A second tap before the response arrives
     * overwrites it, so the later row is the one removed.
     */
    ApprovalList approval;

    public static ApprovalFragment newInstance() {
        ApprovalFragment approvalFragment = new ApprovalFragment();
        approvalFragment.fragment = approvalFragment;
        return approvalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once in onCreate and used by every dialog, request and toast
        // below.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setFocus runs before initView, so the screen title is set before the views are wired.
        activity.setFocus(fragment, getResources().getString(R.string.approval));
        initView(getView());
    }

    private void initView(View view) {
        et_approval_fromdate = GenericView.findViewById(view, R.id.et_approval_fromdate);
        et_approval_todate = GenericView.findViewById(view, R.id.et_approval_todate);
        btn_approval_search = GenericView.findViewById(view, R.id.btn_approval_search);
        lv_approval = GenericView.findViewById(view, R.id.lv_approval);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        ll_search_filter = GenericView.findViewById(view, R.id.ll_search_filter);
        hscrollView = GenericView.findViewById(view, R.id.hscrollView);
        ll_approval = GenericView.findViewById(view, R.id.ll_approval);
        tv_approval_vouchertype = GenericView.findViewById(view, R.id.tv_approval_vouchertype);
        iv_approval_delete = GenericView.findViewById(view, R.id.iv_approval_delete);


        // The text holds the formatted date and the tag holds epoch milliseconds as a string. The
        // pickers read only the tag, while search and the request parse the text.
        et_approval_fromdate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_approval_fromdate.setTag(String.valueOf(System.currentTimeMillis()));
        et_approval_todate.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
        et_approval_todate.setTag(String.valueOf(System.currentTimeMillis()));


        et_approval_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar newCalendar = Calendar.getInstance();
                // parseLong needs a numeric tag, which initView and onDateSet always store.
                newCalendar.setTimeInMillis(Long.parseLong(et_approval_fromdate.getTag().toString()));
                fromDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.getInstance() keeps the current time of day, so the tag becomes
                        // the picked date at the current clock time. monthOfYear is zero-based, as
                        // DatePicker delivers it and Calendar expects it.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_approval_fromdate.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_approval_fromdate.setTag(String.valueOf(newDate.getTimeInMillis()));

                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show();
            }
        });

        et_approval_todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTimeInMillis(Long.parseLong(et_approval_todate.getTag().toString()));

                toDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_approval_todate.setText(Util.getInstance().LONG_DATE.format(newDate.getTime()));
                        et_approval_todate.setTag(String.valueOf(newDate.getTimeInMillis()));

                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show();
            }
        });

        ll_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voucherTypeDialog = VoucherTypeDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int pos, Object object) {
                        // The dialog is dismissed for both cancel (-2) and pick (-1), but only a
                        // pick changes the selection and its label.
                        voucherTypeDialog.dismiss();
                        if (pos == -1) {
                            selectedVoucherType = (VoucherTypeList) object;
                            tv_approval_vouchertype.setText(selectedVoucherType.getVoucherTypeName());
                        }

                    }
                });
                voucherTypeDialog.show(activity.getFragmentManager(), "");
                voucherTypeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // With cancelling off, back and outside taps do nothing. The dialog closes through
                // the listener callback or on a status 0 error.
                voucherTypeDialog.setCancelable(false);
            }
        });

        iv_approval_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the filter sets selectedVoucherType to null, so the next search sends
                // VoucherTypeCode 0.
                tv_approval_vouchertype.setText("ALL");
                selectedVoucherType = null;
            }
        });


        btn_approval_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates are parsed from the shown text, and equal dates pass. For example, a
                // from-date of the 10th and a to-date of the 9th shows the toast and sends no
                // request.
                long fromDate = Util.convertDateToUnixTimestamp(et_approval_fromdate.getText().toString());
                long toDate = Util.convertDateToUnixTimestamp(et_approval_todate.getText().toString());
                if (fromDate <= toDate) {
                    // This toggles the filter panel according to its current arrow icon, so it
                    // collapses only when the panel was open.
                    layout_updown(iv_search, ll_search_filter);
                    callGetApprovalList();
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

        adapter = new ApprovalAdapter(activity, approvalList, new ActionClickListener() {
            @Override
            public void onClick(int pos, Object object) {
                // -1 from the adapter means the user asked to approve the row passed as object.
                if (pos == -1) {

                    approval = (ApprovalList) object;
                    if (approvalList != null) {
                        Util.getInstance().showInfoDialog(activity, "Yes", "No", "Approval Confirmation", "are you sure you want to approved this transaction?",
                                R.mipmap.ic_approved_dialog, new DialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only "Yes" continues.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // isAskApprovalComment decides whether a remark dialog
                                            // appears at all. isApprovalCommentRequired then
                                            // decides whether an empty remark is refused.
                                            if (approval.isAskApprovalComment()) {
                                                final Dialog remarkdialog = new Dialog(activity);
                                                remarkdialog.setContentView(R.layout.dialog_remark);
                                                remarkdialog.setTitle("Remark");

                                                final EditText et_dialog_remark = remarkdialog.findViewById(R.id.et_dialog_remark);
                                                Button btnSave = remarkdialog.findViewById(R.id.save);
                                                Button btnCancel = remarkdialog.findViewById(R.id.cancel);

                                                btnSave.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (approval.isApprovalCommentRequired()) {
                                                            if (et_dialog_remark.getText().toString().trim().length() > 0) {
                                                                remarkdialog.dismiss();
                                                                // The remark dialog is closed before the request is
                                                                // sent, and the trimmed text is used.
                                                                callApproveTransaction(approval, et_dialog_remark.getText().toString().trim());
                                                            } else {
                                                                et_dialog_remark.setError("Please enter remark.");
                                                            }
                                                        } else {
                                                            remarkdialog.dismiss();
                                                            // When a remark is optional it may be empty and is
                                                            // sent as an empty string.
                                                            callApproveTransaction(approval, et_dialog_remark.getText().toString().trim());
                                                        }

                                                    }
                                                });

                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        remarkdialog.dismiss();
                                                    }
                                                });

                                                // The layout params are applied after show(), so the
                                                // remark dialog spans the full screen width with its
                                                // height wrapped to content.
                                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                                remarkdialog.setCancelable(false);
                                                remarkdialog.setCanceledOnTouchOutside(false);
                                                remarkdialog.show();
                                                remarkdialog.getWindow().setAttributes(lp);
                                            } else {
                                                // When no remark is asked for, an empty
                                                // ApprovalComment is sent.
                                                callApproveTransaction(approval, "");
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
        lv_approval.setAdapter(adapter);

        // On first creation the list is empty, so this branch runs only when the view is rebuilt
        // while this instance still holds rows from an earlier search.
        if (approvalList != null && !approvalList.isEmpty() && approvalList.size() > 0) {
            hscrollView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The row is captured at call time. If building the params throws, the exception is printed
     * and no approval request is made.
     */
    private void callApproveTransaction(final ApprovalList approval, String remark) {
        RequestParams params = new RequestParams();
        try {
            params.put("CoCode", LoginController.getInstance().getCoCode());
            params.put("LoginCode", LoginController.getInstance().getLoginId());
            params.put("TransType", approval.getTransType());
            params.put("TransCode", approval.getTransCode());
            params.put("ApprovalComment", remark);
            RestClient.get(activity, ApiList.Enquest.ApproveTransaction.getUrl(), params,
                    this, RequestCode.ApproveTransaction, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ConstantState values are compared because a freshly loaded drawable is a new object. For
     * example, while the up arrow shows, a call sets the down arrow and hides the panel, and the
     * next call reverses it.
     */
    private void layout_updown(ImageView iv, LinearLayout layout) {
        if (iv.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            iv.setImageResource(R.mipmap.ic_down);
            layout.setVisibility(View.GONE);
        } else {
            iv.setImageResource(R.mipmap.ic_up);
            layout.setVisibility(View.VISIBLE);
        }
    }

    private void callGetApprovalList() {
        RequestParams params = new RequestParams();
        try {
            params.put("CoCode", LoginController.getInstance().getCoCode());
            params.put("LoginCode", LoginController.getInstance().getLoginId());
            params.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            // The dates sent come from the field text, not from the millisecond tags.
            params.put("FromDate", Util.getInstance().convertDateToUnixTimestamp(et_approval_fromdate.getText().toString()));
            params.put("ToDate", Util.getInstance().convertDateToUnixTimestamp(et_approval_todate.getText().toString()));
            // No picked voucher type sends 0, which is also what the delete icon restores.
            if (selectedVoucherType != null)
                params.put("VoucherTypeCode", selectedVoucherType.getVoucherTypeCode());
            else
                params.put("VoucherTypeCode", 0);

            RestClient.get(activity, ApiList.Enquest.GetApprovalList.getUrl(), params,
                    this, RequestCode.GetApprovalList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(RequestCode requestCode, Object obj) {
        switch (requestCode) {
            case GetApprovalList:
                if (obj != null) {
                    // The response replaces the list reference, and notifySetData hands the new
                    // list to the adapter. A null response leaves the previous results on screen.
                    approvalList = (List<ApprovalList>) obj;
                    if (approvalList != null && !approvalList.isEmpty() && approvalList.size() > 0) {
                        hscrollView.setVisibility(View.VISIBLE);
                    } else {
                        hscrollView.setVisibility(View.GONE);
                        Util.getInstance().setToast(activity, "No data Found.");
                    }
                    adapter.notifySetData(activity, approvalList);
                }
                break;

            case ApproveTransaction:
                if (obj != null) {
                    ApproveTransaction transaction = (ApproveTransaction) obj;
                    // Only a response marked approved removes the row. Otherwise the list is left
                    // unchanged with no message.
                    if (transaction.isApproved()) {
                        deleteApprovalRow();
                    }
                }
                break;
        }
    }


    /**
     * Builds a copy, removes the element that equals approval from it and pushes the new list to
     * the adapter. For example, with three rows, approving one leaves two; approving the last
     * hides the table.
     */
    private void deleteApprovalRow() {
        if (approvalList != null && !approvalList.isEmpty() && approvalList.size() > 0) {
            List<ApprovalList> tempList = new ArrayList<>();
            tempList.addAll(approvalList);
            tempList.remove(approval);
            approvalList = new ArrayList<>();
            approvalList.addAll(tempList);
            if (approvalList.size() == 0) {
                hscrollView.setVisibility(View.GONE);
            }
        } else {
            hscrollView.setVisibility(View.GONE);
        }
        adapter.notifySetData(activity, approvalList);
    }

    /**
     * Scans every row and keeps the last index whose TransCode matches by ==. When nothing matches
     * it returns 0, which cannot be told apart from a match on the first row.
     */
    private int getPositionFromId() {
        int position = 0;
        for (int i = 0; i < approvalList.size(); i++) {
            if (approvalList.get(i).getTransCode() == approval.getTransCode()) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public void onException(int statusCode, Throwable throwable, RequestCode requestCode) {
        // Failures are only logged, with no toast, and the list and dialogs stay as they were.
        Logger.info("onException=" + throwable.getMessage());

    }
}
