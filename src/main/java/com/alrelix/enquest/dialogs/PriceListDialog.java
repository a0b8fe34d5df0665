/*
 * Shows a centered dialog for searching price lists and returning the row the user taps. A term
 * entered through the keyboard Search action or the search icon is sent as a GET with the
 * session's company, login and store code. onComplete loads the returned PriceDialogList rows into
 * the adapter. The caller's ActionClickListener gets -1 with the tapped row, or -2 with null when
 * cancel is pressed. No search runs when the dialog opens, so the list starts empty behind the
 * empty-state text.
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
import com.alrelix.enquest.adapters.DialogPriceListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.PriceDialogList;
import com.alrelix.enquest.models.SalesOrderDetail;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestListener so the price-list search response returns to onComplete and failures
 * to onException.
 */
public class PriceListDialog extends DialogFragment implements RequestListener
{
    MainActivity activity;
    ListView lv_pricelist;
    EditText et_pricelist;
    DialogPriceListAdapter adapter;
    ActionClickListener mListener;
    boolean isAdd = false;
    ImageView iv_cancel, iv_search;
    TextView tv_empty;
    /**
     * Adapter's backing list; each successful response replaces it rather than adding to it.
     */
    List<PriceDialogList> priceList = new ArrayList<>();

    /**
     * The listener and flag are set directly on the new fragment rather than passed through an
     * arguments Bundle.
     */
    public static PriceListDialog newInstance(boolean isAdd, SalesOrderDetail salesOrderDetail, ActionClickListener listener)
    {
        PriceListDialog f = new PriceListDialog();
        f.mListener = listener;
        f.isAdd = isAdd;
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
        // The inflated root becomes getView(), which onActivityCreated passes to init.
        View rootView = inflater.inflate(R.layout.dialog_pricelist, container);
        activity = (MainActivity) getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this callback so the layout exists and activity is already set when the
        // adapter and header are built.
        init(getView());
    }

    @SuppressWarnings("deprecation")
    private void init(View view)
    {
        lv_pricelist = GenericView.findViewById(view, R.id.lv_pricelist);
        et_pricelist = GenericView.findViewById(view, R.id.et_pricelist);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status -2 with null signals cancellation; the listener decides whether to
                // dismiss.
                mListener.onClick(-2, null);
            }
        });

        // Tapping the right-hand delete icon clears the search text
        et_pricelist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Compares the release x against the right-hand compound drawable's span. With
                    // a 300px field and a 40px icon, taps at x >= 260 are treated as icon taps.
                    if(event.getX() >= (et_pricelist.getWidth() - et_pricelist.getCompoundDrawables()[2].getBounds().width()))
                    {
                        Drawable[] drawables = et_pricelist.getCompoundDrawables();
                        BitmapDrawable iconDrawable = (BitmapDrawable) drawables[2];
                        BitmapDrawable deleteDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text);
                        // Reference equality of bitmaps means text is cleared only while the
                        // delete icon is shown, yet any tap in that area is consumed.
                        if(iconDrawable.getBitmap() == deleteDrawable.getBitmap())
                        {
                            et_pricelist.setText("");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        et_pricelist.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The typed text is trimmed and lowercased before searching, and only the
                    // Search IME action triggers it.
                    callSearch(et_pricelist.getText().toString().trim().toLowerCase());
                }
                return handled;
            }
        });
        adapter = new DialogPriceListAdapter(activity, priceList, new ActionClickListener() {
            @Override
            public void onClick(int status, Object obj) {
                // A tapped row is forwarded with status -1 and its object.
                mListener.onClick(-1, obj);
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.dialog_pricelist_header2, lv_pricelist, false);
        // The header is attached before setAdapter, as older ListView versions require.
        lv_pricelist.addHeaderView(header);
        lv_pricelist.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_pricelist.getText().toString().trim().toLowerCase());
            }
        });
        // Stays visible until a non-empty response hides it.
        tv_empty.setVisibility(View.VISIBLE);
    }


    private void callPriceListPopupSearchList(String searchTerm){
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            // Unlike the session's company and login, the store code comes from the logged-in user
            // object.
            json.put("StoreCode",LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("SearchTerm",searchTerm);
            // The reply is routed back to onComplete tagged with
            // RequestCode.PriceListPopupSearchList.
            RestClient.get(activity, ApiList.Enquest.PriceListPopupSearchList.getUrl(), json, this, RequestCode.PriceListPopupSearchList, false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void callSearch(String searchTerm)
    {
        if(searchTerm == null || searchTerm.length() < 0)
        {
            adapter.notifySetData(activity, priceList);
            lv_pricelist.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            return;
        }
        callPriceListPopupSearchList(searchTerm);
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
            case PriceListPopupSearchList:
                if (response != null)
                {
                    // Unchecked cast of the response replaces priceList; a null response keeps the
                    // previous rows.
                    priceList = (List<PriceDialogList>) response;
                    adapter.notifySetData(activity, priceList);
                    if (priceList.size() > 0)
                    {
                        lv_pricelist.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }
                    else
                    {
                        // With no rows only the message is shown; the list's visibility is left as
                        // it was, leaving just the header visible.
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
        // The dialog is dismissed only for errorCode 0; other failures keep it open.
        if(errorCode == 0)
            this.dismiss();
    }
}
