/*
 * Shows a dialog where the user searches voucher types on the server and picks one, then reports
 * the outcome to the listener given to newInstance. onCreateView inflates the layout and caches
 * the hosting MainActivity. onActivityCreated then calls init, so the views and the activity exist
 * before any wiring. The keyboard search action and the search icon both call callSearch, which
 * sends the term with login data. The response comes back through onComplete, which replaces the
 * adapter's data and switches the empty label. A picked row is forwarded as code -1 with the row
 * object, and the cancel icon sends -2 with null.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogVoucherTypeAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.VoucherTypeList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class VoucherTypeDialog extends DialogFragment implements RequestListener {

    /**
     * Set only by newInstance and read by the cancel icon and the row callback, so a dialog built
     * any other way has no listener.
     */
    ActionClickListener mListener;
    ListView lv_vouchertype;
    EditText et_vouchertype;
    ImageView iv_search, iv_cancel;
    TextView tv_empty;
    DialogVoucherTypeAdapter adapter;
    MainActivity activity;
    /**
     * Starts empty and is replaced, not mutated, when a search response arrives.
     */
    List<VoucherTypeList> voucherTypeLists = new ArrayList<>();


    public static VoucherTypeDialog newInstance(ActionClickListener actionClickListener) {
        VoucherTypeDialog voucherTypeDialog = new VoucherTypeDialog();
        voucherTypeDialog.mListener = actionClickListener;
        return voucherTypeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_voucher_type, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getView() to be non-null, which holds only after onCreateView has returned a
        // view.
        init(getView());
    }

    private void init(View view) {

        lv_vouchertype = GenericView.findViewById(view, R.id.lv_vouchertype);
        et_vouchertype = GenericView.findViewById(view, R.id.et_vouchertype);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);


        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host tells cancel (-2) from a pick (-1) by this code alone; null is passed
                // because no row was chosen.
                mListener.onClick(-2, null);
            }
        });

        et_vouchertype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                // Only the finger-up event is checked. A tap whose x in the field lies within the
                // right drawable's width of the field's right edge is consumed here.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getX() >= (et_vouchertype.getWidth() - et_vouchertype.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Drawable[] drawable = et_vouchertype.getCompoundDrawables();
                        // The bitmaps are compared with ==, so the text is cleared only when the
                        // field's right icon and the delete icon share one Bitmap object. The tap
                        // is consumed even when they differ.
                        Bitmap iconBitmap = ((BitmapDrawable) drawable[DRAWABLE_RIGHT]).getBitmap();
                        Bitmap deleteBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap();
                        if (iconBitmap == deleteBitmap) {
                            et_vouchertype.setText("");
                        }
                        return true;
                    }
                return false;
            }
        });

        et_vouchertype.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This stays false even after a search, so the editor action is never reported as
                // consumed.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callSearch(et_vouchertype.getText().toString().trim().toLowerCase());
                }
                return handled;
            }
        });

        // The adapter's position is dropped and every pick is sent as -1, so the host receives
        // only the row object.
        adapter = new DialogVoucherTypeAdapter(activity, voucherTypeLists, new ActionClickListener() {
            @Override
            public void onClick(int pos, Object object) {
                mListener.onClick(-1, object);
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        // The header is inflated against the list for its layout params but not attached. It is
        // added before setAdapter, so it sits above the first voucher row.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_vouchertype_header, lv_vouchertype, false);
        lv_vouchertype.addHeaderView(header);

        lv_vouchertype.setAdapter(adapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSearch(et_vouchertype.getText().toString().trim().toLowerCase());
            }
        });


        // The empty label is shown until the first search fills the list.
        tv_empty.setVisibility(View.VISIBLE);

    }

    /**
     * If building the params throws, for example when there is no logged-in user, the exception is
     * only printed, no request is sent and the list stays as it was.
     */
    private void callApprovalVoucherTypePopupSearchList(String searchTerm) {
        RequestParams params = new RequestParams();
        try {
            params.put("CoCode", LoginController.getInstance().getCoCode());
            params.put("LoginCode", LoginController.getInstance().getLoginId());
            params.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            params.put("SearchTerm", searchTerm);
            RestClient.get(activity, ApiList.Enquest.ApprovalVoucherTypePopupSearchList.getUrl(), params,
                    this, RequestCode.ApprovalVoucherTypePopupSearchList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSearch(String searchTerm) {
        // Any non-null term, including an empty one, goes to the server. The local else branch
        // runs only for null, which neither caller passes because both use toString().
        if (searchTerm != null && searchTerm.length() >= 0) {
            callApprovalVoucherTypePopupSearchList(searchTerm);
        } else {
            adapter.notifySetData(activity, voucherTypeLists);
            lv_vouchertype.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestInit() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(RequestCode requestCode, Object obj) {
        switch (requestCode) {
            case ApprovalVoucherTypePopupSearchList:
                if (obj != null) {
                    // A null response leaves the previous results. An empty one shows "No Record
                    // Found." but does not hide the list.
                    voucherTypeLists = (List<VoucherTypeList>) obj;
                    adapter.notifySetData(activity, voucherTypeLists);

                    if (voucherTypeLists.size() > 0) {
                        lv_vouchertype.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable throwable, RequestCode requestCode) {
        // Only status 0 closes the dialog, and it does so without calling mListener. Other
        // failures leave the dialog open with its current rows.
        if (statusCode == 0)
            dismiss();
    }
}
