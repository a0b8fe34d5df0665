/*
 * Shows a centred part-number search dialog whose typed term is sent to a stock-item search
 * endpoint, with the returned items listed below a fixed header row. Lifecycle order matters:
 * onCreateView inflates the layout and captures the MainActivity, then onActivityCreated calls
 * init, which wires the views, the adapter and the listeners. Pressing the search key or the
 * search icon trims and lowercases the text and posts it as JSON. The response arrives in
 * onComplete, which swaps the list into the adapter and toggles the empty message. Cancelling (-2)
 * and picking a row (-1) are both reported through the single ActionClickListener supplied to
 * newInstance.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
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
import com.alrelix.enquest.adapters.DialogPartNoListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemInquiryPartNoDialog extends DialogFragment implements RequestListener{

    MainActivity activity;
    ListView lv_partno;
    EditText et_partno;
    ImageView iv_search, iv_cancel;
    TextView tv_empty;
    DialogPartNoListAdapter adapter;
    ActionClickListener mListener;
    /**
     * Starts empty so the adapter has a list to show before any search; onComplete replaces this
     * reference with each response list rather than filling it.
     */
    List<ItemList> itemLists = new ArrayList<>();

    /**
     * Only this factory sets mListener, so an instance built any other way has a null listener,
     * and the cancel and row callbacks would fail.
     */
    public static ItemInquiryPartNoDialog newInstance(ActionClickListener mListener) {
        ItemInquiryPartNoDialog dialogFragment = new ItemInquiryPartNoDialog();
        dialogFragment.mListener = mListener;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_ii_partno, container);
        // The cast assumes the host is MainActivity; init later uses this field for the adapter
        // and the header inflater.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because getView() returns the view only once
        // onCreateView has returned it.
        init(getView());
    }

    private void init(View view) {
        lv_partno = GenericView.findViewById(view, R.id.lv_partno);
        et_partno = GenericView.findViewById(view, R.id.et_partno);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code -2 is the cancel signal; the dialog does not dismiss itself, so the
                // host must act on it.
                mListener.onClick(-2, null);
            }
        });

        et_partno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term is trimmed and lowercased before sending, so " AB12 " is searched
                    // as "ab12".
                    callSearch(et_partno.getText().toString().trim().toLowerCase());
                }
                // Returning false leaves the editor action to the keyboard's default handling even
                // after the search has started.
                return flag;
            }
        });

        // Clears the text when the right-hand delete icon is tapped
        et_partno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the right-hand icon when it lands within the
                    // icon's width of the right edge: with a 600 px field and a 48 px icon, x ≥
                    // 552 qualifies.
                    if (event.getX() >= (et_partno.getWidth() - et_partno.getCompoundDrawables()[2].getBounds().width())) {
                        Drawable dr[] = et_partno.getCompoundDrawables();
                        // The bitmaps are compared by reference, so the text is cleared only when
                        // the right-hand icon shares its bitmap with the ic_delete_text resource.
                        if (((BitmapDrawable) dr[2]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_partno.setText("");
                        }
                        // Returning true consumes any release in the icon area, even when the text
                        // was not cleared, so the field does not also act on that touch.
                        flag = true;
                    }
                }
                return flag;
            }
        });

        adapter = new DialogPartNoListAdapter(activity, itemLists,new ActionClickListener() {
            @Override
            public void onClick(int action, Object data) {
                // The adapter's own action code is dropped; every row action reaches the host as
                // -1 with the row's data.
                mListener.onClick(-1,data);
            }
        });

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) layoutInflater.inflate(R.layout.dialog_partno_header, lv_partno, false);
        // The header is added before setAdapter so the ListView includes it; it occupies position
        // 0 above the adapter's rows.
        lv_partno.addHeaderView(header);

        lv_partno.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_partno.getText().toString().trim().toLowerCase());
            }
        });

        // The empty message is visible until the first response with items hides it.
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callStockItemPopupSearchList(String searchTerm) {
        JSONObject json = new JSONObject();
        try {

            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            // Store, supplier, customer and inactive flags are sent as 0 and the currency as an
            // empty string; only company, login and the part-number term vary.
            json.put("StoreCode", 0);
            json.put("PricelistCurrencyCode", "");
            json.put("PartNoSearch", searchTerm);
            json.put("SupplierCode", 0);
            json.put("InActive", 0);
            json.put("CustomerCode", 0);

            // Passing this as the listener routes the result to onComplete or onException, keyed
            // by the StockItemInquiryPopupSearchList request code.
            RestClient.post(activity, ApiList.Enquest.StockItemInquiryPopupSearchList.getUrl(), json,
                    this, RequestCode.StockItemInquiryPopupSearchList, true);


        } catch (Exception ex) {
            // Any failure building or sending the request is only printed, leaving the list and
            // the empty message unchanged.
            ex.printStackTrace();
        }
    }


    private void callSearch(String text) {
        if (text != null && text.length() >= 0) {
            callStockItemPopupSearchList(text);
        } else {
            adapter.notifySetData(activity, itemLists);
            lv_partno.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode){
            case StockItemInquiryPopupSearchList:
                if(object!=null){
                    // The unchecked cast relies on RestClient delivering a List<ItemList> for this
                    // request code.
                    itemLists = ((List<ItemList>) object);
                    adapter.notifySetData(activity, itemLists);
                    if (itemLists.size() > 0) {
                        lv_partno.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        // On an empty result the list's visibility is left as it was; only the
                        // message is shown and set.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable error, RequestCode requestCode) {
            // Only error code 0 closes the dialog; any other code leaves it open with its previous
            // results.
            if(code==0) dismiss();
    }
}
