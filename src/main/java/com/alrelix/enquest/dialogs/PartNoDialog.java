/*
 * Shows a centered dialog where the user searches stock items by part number and picks one from a
 * list. A term entered through the keyboard Search action or the search icon is sent as a POST
 * built from the login session and the optional customer and price list. onComplete then loads the
 * returned items into the adapter. The caller's ActionClickListener receives -1 with the chosen
 * item, or -2 with null on cancel. init runs only once the layout is inflated and the activity
 * field is set.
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
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.widget.GenericView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own RequestListener, so search responses arrive in onComplete and failures in
 * onException.
 */
public class PartNoDialog extends DialogFragment implements RequestListener
{
    MainActivity activity;
    ListView lv_partno;
    EditText et_partno;
    DialogPartNoListAdapter adapter;
    ActionClickListener mListener;
    boolean isAdd = false;
    ImageView iv_cancel, iv_search;
    TextView tv_empty;
    /**
     * Item the caller already chose; when non-null, init fills the search box with its part number
     * and starts a search at once.
     */
    ItemList itemListSelected;
    /**
     * Backing list for the adapter; it starts empty and each search response replaces it rather
     * than being appended.
     */
    List<ItemList> itemLists = new ArrayList<>();
    CustomerList customerList;
    PriceList priceList;
    /**
     * Fields are set directly on the new fragment rather than through an arguments Bundle;
     * customerList, priceList and itemListSelected may be null and only narrow or prefill the
     * search.
     */
    public static PartNoDialog newInstance(boolean isAdd, CustomerList customerList, PriceList priceList, ItemList itemListSelected, ActionClickListener listener)
    {
        PartNoDialog f = new PartNoDialog();
        f.mListener = listener;
        f.isAdd = isAdd;
        f.itemListSelected = itemListSelected;
        f.customerList = customerList;
        f.priceList = priceList;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // Inflates into the dialog's container; this root view is what getView() later hands to
        // init.
        View rootView = inflater.inflate(R.layout.dialog_partno, container);
        activity = (MainActivity) getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // init is called here rather than in onCreateView so that getView() returns the inflated
        // layout and activity is already set for the adapter and header inflation.
        init(getView());
    }

    @SuppressWarnings("deprecation")
    private void init(View view)
    {
        lv_partno = GenericView.findViewById(view, R.id.lv_partno);
        et_partno = GenericView.findViewById(view, R.id.et_partno);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status -2 with a null object tells the caller the user cancelled; closing the
                // dialog is left to the listener.
                mListener.onClick(-2, null);
            }
        });

        et_partno.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Only the keyboard Search action starts a query; the term is trimmed and
                    // lowercased, so "  AB12 " is sent as "ab12".
                    callSearch(et_partno.getText().toString().trim().toLowerCase());
                }
                return handled;
            }
        });
        // Tapping the right-hand delete icon clears the search text
        et_partno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable; a release
                    // whose x falls within that drawable's width from the right edge counts as an
                    // icon tap. For a 400px field with a 48px icon, x >= 352 qualifies.
                    if(event.getX() >= (et_partno.getWidth() - et_partno.getCompoundDrawables()[2].getBounds().width()))
                    {
                        Drawable[] drawables = et_partno.getCompoundDrawables();
                        BitmapDrawable iconDrawable = (BitmapDrawable) drawables[2];
                        BitmapDrawable deleteDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text);
                        // Bitmaps are compared by reference, so the text is cleared only while the
                        // right drawable is the delete icon; the touch is consumed either way.
                        if(iconDrawable.getBitmap() == deleteDrawable.getBitmap())
                        {
                            et_partno.setText("");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        adapter = new DialogPartNoListAdapter(activity, itemLists, new ActionClickListener() {
            @Override
            public void onClick(int status, Object obj) {
                // Row taps from the adapter are forwarded to the caller with status -1 and the
                // tapped row's object.
                mListener.onClick(-1, obj);
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.dialog_partno_header, lv_partno, false);
        // The header is added before setAdapter, which older ListView versions require.
        lv_partno.addHeaderView(header);
        lv_partno.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_partno.getText().toString().trim().toLowerCase());
            }
        });
        // The empty-state text stays visible until a response with at least one row hides it.
        tv_empty.setVisibility(View.VISIBLE);


        if(itemListSelected != null)
        {
            et_partno.setText(itemListSelected.getPartNo());
            // The prefilled part number doubles as the initial search term, so the list opens
            // already filtered to it.
            callStockItemPopupSearchList(String.valueOf(itemListSelected.getPartNo()));
        }
    }


    private void callStockItemPopupSearchList(String searchTerm){
        JSONObject json = new JSONObject();
        try {
            // Company and login come from the session; store, supplier and inactive filters are
            // fixed at 0. The currency and customer keys are added only when those objects are
            // present.
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode",0);
            if(priceList!=null && priceList.getCurrencyCode()!=null)
            {
                json.put("PricelistCurrencyCode",priceList.getCurrencyCode());
            }

            json.put("PartNoSearch",searchTerm);
            json.put("SupplierCode",0);
            json.put("InActive",0);
            if(customerList != null) {
                json.put("CustomerCode",customerList.getCustomerCode());
            }
            // The result comes back to onComplete tagged with
            // RequestCode.StockItemPopupSearchList.
            RestClient.post(activity, ApiList.Enquest.StockItemPopupSearchList.getUrl(), json, this, RequestCode.StockItemPopupSearchList, true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void callSearch(String searchTerm)
    {

        if(searchTerm == null || searchTerm.length() < 0)
        {
            adapter.notifySetData(activity, itemLists);
            lv_partno.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            return;
        }
        callStockItemPopupSearchList(searchTerm);
    }

    @Override
    public void onRequestInit()
    {

    }

    @Override
    public void onComplete(RequestCode code, Object response)
    {
        switch(code)
        {
            case StockItemPopupSearchList:
                if (response != null)
                {
                    // The response replaces itemLists wholesale through an unchecked cast; a null
                    // response leaves the previous results on screen.
                    itemLists = (List<ItemList>) response;
                    adapter.notifySetData(activity, itemLists);
                    if (itemLists.size() > 0)
                    {
                        lv_partno.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }
                    else
                    {
                        // With zero rows only the empty message changes; the list keeps its
                        // previous visibility and now shows just its header.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int errorCode, Throwable error, RequestCode code)
    {
        // Only errorCode 0 closes the dialog; any other code leaves it open with the current
        // results.
        if(errorCode == 0)
            dismiss();
    }
}
