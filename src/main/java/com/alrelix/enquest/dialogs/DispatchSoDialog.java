/*
 * Shows a searchable list of dispatch sales-order lines for one selected item and hands the tapped
 * row back to the caller. newInstance stores the caller's objects in fields. onCreateView inflates
 * the layout and captures the host MainActivity. onActivityCreated then runs init, which wires the
 * views, builds the adapter and posts a first request with an empty search term. The search icon
 * and the keyboard search action each post a new request, and onComplete swaps the returned list
 * into the adapter and toggles the empty-state text; a row tap reaches the caller as RESULT_OK
 * with the row object, the close icon as -2.
 */
package com.alrelix.enquest.dialogs;

import android.app.Activity;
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
import com.alrelix.enquest.adapters.DialogDispatchSoListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchSOList;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DispatchSoDialog extends DialogFragment implements RequestListener {


    MainActivity activity;
    ActionClickListener mListener;

    ListView lv_partno;
    EditText et_partno;
    ImageView iv_search;
    ImageView iv_cancel;
    TextView tv_empty;

    DialogDispatchSoListAdapter adapter;

    boolean isAdd = false;
    ItemList itemListSelected;
    /**
     * Holds the latest server result. It starts empty so the adapter can be built before any
     * response, and each completed search replaces it rather than appending to it.
     */
    List<DispatchSOList> dispatchSOLists = new ArrayList<>();
    CustomerList customerList;
    CurrencyList currencyList;
    PriceList priceList;

    /**
     * Arguments are kept only in fields, not in a Bundle. itemListSelected must be non-null,
     * because every request reads its item code; customerList and currencyList may be null and are
     * then left out of the request body.
     */
    public static DispatchSoDialog newInstance(boolean isAdd, CustomerList customerList, CurrencyList currencyList, PriceList priceList, ItemList itemListSelected, ActionClickListener mListener) {
        DispatchSoDialog fragment = new DispatchSoDialog();
        fragment.mListener = mListener;
        fragment.isAdd = isAdd;
        fragment.itemListSelected = itemListSelected;
        fragment.customerList = customerList;
        fragment.currencyList = currencyList;
        fragment.priceList = priceList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_dispatch_so, container);
        // The cast assumes the host is MainActivity. init runs later, in onActivityCreated, and
        // relies on this field for the adapter and for inflating the header.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {

        lv_partno=GenericView.findViewById(view,R.id.lv_partno);
        et_partno=GenericView.findViewById(view,R.id.et_partno);
        iv_search=GenericView.findViewById(view,R.id.iv_search);
        iv_cancel=GenericView.findViewById(view,R.id.iv_cancel);
        tv_empty=GenericView.findViewById(view,R.id.tv_empty);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 is the close code the caller receives, with no row attached.
                mListener.onClick(-2, null);
            }
        });

        et_partno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // handled stays false, so the search action is reported as not consumed and the
                // editor keeps its default handling of it.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term is trimmed and lower-cased before it is sent, so "  Bolt " is
                    // searched as "bolt".
                    callSearch(et_partno.getText().toString().trim().toLowerCase());
                }
                return handled;
            }

        });

        // clears the text when the delete icon on the right of the field is tapped
        et_partno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable. A release
                    // whose X in the field lies within that drawable's width from its right edge
                    // counts as a tap on the icon. The field must carry a right drawable, or the
                    // slot is null.
                    if (event.getX() >= (et_partno.getWidth() - et_partno.getCompoundDrawables()[2].getBounds().width()))
                    {
                        Drawable[] drawables = et_partno.getCompoundDrawables();
                        BitmapDrawable iconDrawable = (BitmapDrawable) drawables[2];
                        Bitmap iconBitmap = iconDrawable.getBitmap();
                        BitmapDrawable deleteDrawable = (BitmapDrawable) getResources().getDrawable((R.mipmap.ic_delete_text));
                        Bitmap deleteBitmap = deleteDrawable.getBitmap();
                        // This compares Bitmap references, not pixels. The text clears only when
                        // the right-hand icon holds the very same Bitmap instance as the delete
                        // resource.
                        if (iconBitmap == deleteBitmap)
                        {
                            et_partno.setText("");
                        }
                        // Any release in the icon area is consumed, even when the icon is not the
                        // delete one, so the field does not also treat it as an ordinary touch.
                        return true;
                    }
                }
                return false;
            }
        });

        // The adapter starts on the still-empty dispatchSOLists. Its row callback ignores the
        // adapter's id and forwards the row object to the caller as RESULT_OK.
        adapter = new DialogDispatchSoListAdapter(activity,dispatchSOLists, new ActionClickListener() {
            @Override
            public void onClick(int id, Object object) {
                mListener.onClick(Activity.RESULT_OK, object);
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        // The header is inflated with attachToRoot false and added before setAdapter, so it sits
        // above the rows at list position 0.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_dispatch_so_header, lv_partno, false);
        lv_partno.addHeaderView(header);
        lv_partno.setAdapter(adapter);

        // set on click listener
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_partno.getText().toString().trim().toLowerCase());
            }
        });

        // The empty-state text stays visible until the first response arrives.
        tv_empty.setVisibility(View.VISIBLE);

        callDispatchDetailSalesOrderPopupSearchList("");
    }


    /**
     * Builds the search body from the login session and the selected item, with StoreCode and
     * PrimaryCode always sent as 0. An exception while building or posting is only printed, so no
     * request goes out and the list keeps its current contents. The answer comes back through
     * onComplete under the same RequestCode.
     */
    private void callDispatchDetailSalesOrderPopupSearchList(String search) {

        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", 0);
            json.put("ItemCode", itemListSelected.getItemCode());
            json.put("PrimaryCode", 0);
            json.put("SearchTerm", search);
            if(customerList!=null)
                json.put("CustomerCode", customerList.getCustomerCode());
            if(currencyList!=null)
                json.put("CurrencyCode", currencyList.getValue());
            RestClient.post(activity, ApiList.Enquest.DispatchDetailSalesOrderPopupSearchList.getUrl(), json, this, RequestCode.DispatchDetailSalesOrderPopupSearchList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every non-null term posts a fresh request. An empty term reloads the unfiltered list from
     * the server rather than filtering locally.
     */
    private void callSearch(String text) {
        if ((text == null) || (text.length() < 0)) {
            adapter.notifySetData(activity, dispatchSOLists);
            lv_partno.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        } else {
            callDispatchDetailSalesOrderPopupSearchList(text);
        }
    }


    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {

            case DispatchDetailSalesOrderPopupSearchList:
                if (object != null) {
                    // do process with answer
                    dispatchSOLists = (List<DispatchSOList>) object;

                    adapter.notifySetData(activity, dispatchSOLists);
                    // Example: 3 rows show the list and hide tv_empty, while 0 rows show "No
                    // Record Found." instead.
                    if(dispatchSOLists.size() > 0)
                    {
                        lv_partno.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }else {
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Only status 0 closes the dialog. Any other failure leaves it open with its current list
        // and no message.
        if (statusCode == 0) {
            dismiss();
        }
    }
}
