/*
 * Shows a centred dialog that searches the server for ledgers within one account group and lists
 * them. newInstance stores the group and a result listener, and onActivityCreated wires the search
 * field, search and cancel icons and the list. A search from the keyboard or the icon sends a GET
 * with company, store, group and term. onComplete then hands the returned list to the adapter and
 * switches the empty-state text. Picks reach the caller as action -1 with the item's data, and
 * cancel as -2 with null.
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
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.DialogAgeLedgerAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.AccountGroupList;
import com.alrelix.enquest.models.AgeLedgerInquiry;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AgeLedgerInquiryDialog extends DialogFragment implements RequestListener{

    /**
     * Set from getActivity in onCreateView, so the dialog must be hosted by MainActivity or the
     * cast throws.
     */
    MainActivity activity;
    ActionClickListener mListener;
    ListView lv_ledger;
    EditText et_ledger;
    ImageView iv_search,iv_cancel;
    DialogAgeLedgerAdapter adapter;
    /**
     * Starts empty and is replaced, not appended to, by each successful search; the adapter gets
     * the new list each time.
     */
    List<AgeLedgerInquiry> ageLedgerInquiryList=new ArrayList<>();
    /**
     * Set only by newInstance. Its group code is sent with every search, so it must be non-null by
     * then.
     */
    AccountGroupList accountGroupList;

    TextView tv_empty;

    /**
     * Creates the dialog for the given account group
     * @param accountGroupList
     * @param listener
     * @return
     */
    public static AgeLedgerInquiryDialog newInstance(AccountGroupList accountGroupList,ActionClickListener listener) {
        AgeLedgerInquiryDialog f = new AgeLedgerInquiryDialog();
        f.accountGroupList=accountGroupList;
        f.mListener=listener;
        return f;
    }

    /**
     * On creating ledger dialog
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On creating view for ledger dialog
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_age_ledger, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    /**
     * On activity created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so both the inflated view and the activity field are ready for
        // init.
        init(getView());
    }

    private void init(View view){
        lv_ledger=GenericView.findViewById(view,R.id.lv_ledger);
        et_ledger=GenericView.findViewById(view,R.id.et_ledger);
        iv_search=GenericView.findViewById(view,R.id.iv_search);
        iv_cancel=GenericView.findViewById(view,R.id.iv_cancel);
        tv_empty=GenericView.findViewById(view,R.id.tv_empty);

        /**Click Listener of Canceling Dialog**/
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancel as -2 with null data. The dialog does not dismiss itself here;
                // that is left to the caller.
                mListener.onClick(-2,null);

            }
        });

        /**Touch Listener of search field; clears text on the delete icon**/
        et_ledger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, which must be
                    // set or this throws. With a 400 px field and a 48 px icon, a lift at x of 352
                    // or more counts as a tap on the icon.
                    if (event.getX() >= (et_ledger.getWidth() - (et_ledger.getCompoundDrawables())[2].getBounds().width())) {
                        Drawable[] drawable=et_ledger.getCompoundDrawables();
                        // The bitmaps are compared by reference, so text is cleared only while the
                        // right icon is the delete icon. A tap in that area is consumed either
                        // way.
                        if(((BitmapDrawable)drawable[2]).getBitmap()==((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_ledger.setText("");
                        }
                        touched=true;
                    }
                }
                return touched;
            }
        });

        /**Editor Action Search**/
        et_ledger.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed and lowercased before sending, so "  Cash Ledger " is searched as
                    // "cash ledger".
                    String searchTerm = et_ledger.getText().toString().trim().toLowerCase();
                    callSearch(searchTerm);
                }
                // Returning false leaves the field's default handling of the key in place after
                // the search starts.
                return false;
            }
        });

        /**
         * List of Age of Ledger Inquiry Adapter*/
        adapter=new DialogAgeLedgerAdapter(activity,ageLedgerInquiryList, new ActionClickListener() {
            @Override
            public void onClick(int action, Object data) {
                // The adapter's own action code is replaced by -1; only the item data is passed
                // on.
                mListener.onClick(-1,data);

            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.dialog_age_ledger_header, lv_ledger,false);
        // Added before setAdapter so it sits above the rows. It remains visible even when a search
        // finds nothing.
        lv_ledger.addHeaderView(header);
        lv_ledger.setAdapter(adapter);

        /**Click Listener of Search Image**/
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchTerm=et_ledger.getText().toString().trim().toLowerCase();
                callSearch(searchTerm);
            }
        });
        // The empty-state view shows from the start, until a search returns at least one row.
        tv_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Call Age/Ledger Popup Search List
     */
    private void callAgeingSummaryLedgerPopupSearchList(String searchTerm) {

        RequestParams json = new RequestParams();
        try {
            // Company and store come from the logged-in session. If reading them throws, the catch
            // below logs it and no request is sent, so neither onComplete nor onException runs.
            json.put("CoCode",LoginController.getInstance().getCoCode());
            json.put("StoreCode",LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("AcGroupCode",accountGroupList.getAcGroupCode());
            json.put("SearchTerm",searchTerm);

            // Passing this with this request code routes the reply to the matching case in
            // onComplete.
            RestClient.get(activity, ApiList.Enquest.AgeingSummaryLedgerPopupSearchList.getUrl(), json, this, RequestCode.AgeingSummaryLedgerPopupSearchList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSearch(String searchTerm){
        // The length test holds for every non-null string, including an empty one, so any non-null
        // term is sent to the server.
        if(searchTerm!=null&&searchTerm.length()>=0){
            /**Request to the Server**/
            callAgeingSummaryLedgerPopupSearchList(searchTerm);

        }
        else {
            adapter.notifySetData(activity,ageLedgerInquiryList);
            lv_ledger.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    /**
     * On request init of Age/Ledger Popup Search List
     */
    @Override
    public void onRequestInit() {

    }

    /**
     * On complete of Age/Ledger Popup Search List
     *
     * @param requestCode
     * @param data
     */
    @Override
    public void onComplete(RequestCode requestCode, Object data) {
        switch (requestCode) {

            case AgeingSummaryLedgerPopupSearchList:
                if (data != null) {
                    // An unchecked cast: the reply for this code is treated as a list of
                    // AgeLedgerInquiry. Null data leaves the current list and views unchanged.
                    ageLedgerInquiryList=(List<AgeLedgerInquiry>)data;
                    adapter.notifySetData(activity,ageLedgerInquiryList);
                    if(ageLedgerInquiryList.size()>0){
                        lv_ledger.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }
                    else {
                        // The list view is not hidden here, so the header row stays above the "No
                        // Record Found." text.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    /**
     * On Exception of Age/Ledger Popup Search List
     *
     * @param code
     * @param e
     * @param requestCode
     */
    @Override
    public void onException(int code,Throwable e, RequestCode requestCode) {
        // Every failure shows the exception's message as a toast; the dialog closes only when code
        // is 0.
        Util.getInstance().setToast(activity, e.getMessage());
        if(code==0)
        this.dismiss();
    }
}
