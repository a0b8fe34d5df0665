/*
 * Shows a centred dialog for searching the counters of one store and picking one from a list.
 * newInstance stores the store and a callback before the fragment is shown. init runs from
 * onActivityCreated, after the view and activity are set, and wires the widgets. Pressing search
 * on the keyboard or tapping the search icon sends the trimmed, lowercased text to the counter
 * search endpoint, with this dialog as the listener. onComplete replaces the adapter's data with
 * the returned list and shows or hides the empty message. A row tap reports -1 with the row object
 * to the callback, and the cancel icon reports -2 with null.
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
import com.alrelix.enquest.adapters.DialogCounterAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.CounterList;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CounterDialog extends DialogFragment implements RequestListener {

    /**
     * Caller's callback. It receives -2 with null on cancel and -1 with the chosen counter object
     * on a row tap.
     */
    ActionClickListener mListener;

    EditText et_counter;
    ImageView iv_search, iv_cancel;

    DialogCounterAdapter adapter;
    MainActivity activity;
    /**
     * Starts empty and is replaced, not appended to, by each successful search result. The adapter
     * gets the new list through notifySetData.
     */
    List<CounterList> counterLists = new ArrayList<>();
    ListView lv_counter;
    /**
     * May be null; searches then send an empty StoreCode.
     */
    StoreList storeList;
    TextView tv_empty;

    /**
     * Assigns the store and callback straight onto the new fragment. The callback must be non-null
     * because the cancel icon and row taps call it without a check.
     */
    public static CounterDialog newInstance(StoreList storeList, ActionClickListener listener) {
        CounterDialog fragment = new CounterDialog();
        fragment.mListener = listener;
        fragment.storeList = storeList;
        return fragment;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Centres the dialog window on screen before its content is inflated.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        final View view = inflater.inflate(R.layout.dialog_counter, container);
        // Kept for the adapter, the header inflater and the RestClient call. The cast requires the
        // host activity to be a MainActivity.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it needs the view returned by onCreateView and the activity set
        // there.
        init(getView());
    }


    private void init(View view) {
        lv_counter = GenericView.findViewById(view, R.id.lv_counter);
        et_counter = GenericView.findViewById(view, R.id.et_counter);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is only reported to the caller with -2 and null; this dialog does not
                // dismiss itself here.
                mListener.onClick(-2, null);
            }
        });
        // Tapping the right-hand delete icon clears the search text
        et_counter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit zone is the rightmost strip as wide as the icon. For example, with a
                    // 600 px field and a 48 px icon, a lift at x of 552 or more counts.
                    if (event.getX() >= (et_counter.getWidth() - et_counter.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Drawable[] d = et_counter.getCompoundDrawables();
                        // Clears the text only when the right drawable shares the delete icon's
                        // bitmap instance.
                        if (((BitmapDrawable) d[DRAWABLE_RIGHT]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_counter.setText("");
                        }
                        // Consumes a lift inside the icon strip whether or not the text was
                        // cleared. Other touches return false, so normal cursor placement and
                        // editing still happen.
                        return true;
                    }
                }
                return false;
            }
        });
        et_counter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed and lowercased before searching, so "  Main " is sent as
                    // "main".
                    callSearch(et_counter.getText().toString().trim().toLowerCase());
                }
                return handled;
            }
        });
        adapter = new DialogCounterAdapter(activity, counterLists, new ActionClickListener() {
            @Override
            public void onClick(int position, Object object) {
                // Row taps are forwarded as -1 with the row's object; the adapter's position is
                // not passed on.
                mListener.onClick(-1, object);
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_counter_header, lv_counter, false);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        lv_counter.addHeaderView(header);
        lv_counter.setAdapter(adapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_counter.getText().toString().trim().toLowerCase());
            }
        });

        // The empty message stays visible until a search returns at least one row.
        tv_empty.setVisibility(View.VISIBLE);
    }


    /**
     * Builds the query from the logged-in company code, the store id and the search term, then
     * issues a GET. The result arrives in onComplete or onException tagged CounterPopupSearchList.
     * Any exception thrown while building or sending is printed and swallowed.
     */
    private void callCounterSearchList(String query) {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            if (storeList != null) {
                json.put("StoreCode", storeList.getStoreId());
            } else {
                json.put("StoreCode", "");
            }
            json.put("SearchTerm", query);
            RestClient.get(activity, ApiList.Enquest.CounterPopupSearchList.getUrl(), json, this, RequestCode.CounterPopupSearchList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSearch(String query) {
        if (query != null && query.length() >= 0) {
            callCounterSearchList(query);
        } else {
            adapter.notifySetData(activity, counterLists);
            lv_counter.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);

        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Only CounterPopupSearchList results are handled; any other request code is ignored.
        switch (requestCode) {
            case CounterPopupSearchList:
                if (object != null) {
                    // The cast relies on RestClient delivering a List<CounterList> for this
                    // request code. A null result leaves the list and views unchanged.
                    counterLists = (List<CounterList>) object;
                    adapter.notifySetData(activity, counterLists);
                    if (counterLists.size() > 0) {
                        lv_counter.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        // With zero rows the empty message is shown with the text No Record Found.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("No Record Found.");
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int code, Throwable e, RequestCode requestCode) {

        // Closes the dialog only when the error code is 0; any other code leaves it open with its
        // current list.
        if (code == 0) {
            dismiss();
        }
    }


}
