/*
 * Lets the user search store groups on the server and pick one from the results. A search is
 * started from the keyboard's search action or the search icon, and it sends the company code and
 * the trimmed, lowercased term. RestClient reports back through onComplete, which puts the
 * returned list in the adapter. A row tap reports -1 with the item, cancel reports -2, and an
 * error with code 0 closes the dialog.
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
import com.alrelix.enquest.adapters.DialogStoreGroupAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.StoreList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestListener because callStorePopupSearchList passes this object to RestClient.get
 * as the callback.
 */
public class StoreGroupDialog extends DialogFragment implements RequestListener {

    ImageView iv_cancel, iv_search;
    ListView lv_storegroup;
    TextView tv_empty;
    MainActivity activity;
    DialogStoreGroupAdapter adapter;
    /**
     * Starts empty and is replaced as a whole by each server result.
     */
    List<StoreList> storeLists = new ArrayList<>();
    ActionClickListener mListener;
    EditText et_storegroup;

    public static StoreGroupDialog newInstance(ActionClickListener listener) {
        StoreGroupDialog storeGroupDialog = new StoreGroupDialog();
        storeGroupDialog.mListener = listener;
        return storeGroupDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_storegroup, container);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here so that getView() and activity are already set.
        init(getView());
    }

    private void init(View view) {
        lv_storegroup = GenericView.findViewById(view, R.id.lv_storegroup);
        et_storegroup = GenericView.findViewById(view, R.id.et_storegroup);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(-2, null);
            }
        });
        et_storegroup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term is trimmed and lowercased, so "  Main Store " is sent as "main
                    // store".
                    callSearch(et_storegroup.getText().toString().trim().toLowerCase());
                }
                // Returning false lets the system still apply its default handling to the editor
                // action.
                return flag;
            }
        });
        et_storegroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean flag = false;
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts a release on the right-hand drawable. With a field 600 px wide and a
                    // 48 px icon, any x of 552 or more matches. The field must have a right
                    // drawable, because index 2 (left, top, right, bottom) is read without a
                    // check.
                    if (event.getX() >= (et_storegroup.getWidth() - et_storegroup.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        Drawable[] drawable = et_storegroup.getCompoundDrawables();
                        // The text is cleared only when the right icon's bitmap is the same object
                        // as the delete icon's. With any other icon the tap is still consumed, but
                        // the text stays.
                        if (((BitmapDrawable) drawable[DRAWABLE_RIGHT]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_delete_text)).getBitmap()) {
                            et_storegroup.setText("");
                        }
                        flag = true;
                    }
                }

                return flag;
            }
        });

        adapter = new DialogStoreGroupAdapter(activity, storeLists, new ActionClickListener() {
            @Override
            public void onClick(int i, Object object) {
                // Forwards the tapped item as -1 and ignores the row index.
                mListener.onClick(-1, object);
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.dialog_storename_header, lv_storegroup, false);
        // Added before setAdapter, since older Android versions reject addHeaderView once an
        // adapter is set.
        lv_storegroup.addHeaderView(header);
        lv_storegroup.setAdapter(adapter);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearch(et_storegroup.getText().toString().trim().toLowerCase());
            }
        });
        // Shown before any search has run.
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callSearch(String text) {
        // getText().toString() is never null and a length is always at least 0, so every search,
        // even one with an empty term, goes to the server.
        if (text != null && text.length() >= 0) {
            callStorePopupSearchList(text);
        } else {
            adapter.notifySetData(activity, storeLists);
            lv_storegroup.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
        }
    }

    private void callStorePopupSearchList(final String search) {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("SearchTerm", search);
            // RequestCode.StorePopupSearchList tags the response so that onComplete can route it.
            RestClient.get(activity, ApiList.Enquest.StorePopupSearchList.getUrl(), json, this, RequestCode.StorePopupSearchList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Only StorePopupSearchList is handled. Any other code is ignored.
        switch (requestCode) {
            case StorePopupSearchList:
                // A null result leaves the previous list on screen.
                if (object != null) {
                    // The server result replaces storeLists, and the adapter receives that same
                    // list.
                    storeLists = (List<StoreList>) object;
                    adapter.notifySetData(activity, storeLists);
                    if (storeLists.size() > 0) {
                        lv_storegroup.setVisibility(View.VISIBLE);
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
    public void onException(int code, Throwable error, RequestCode requestCode) {
        // Only code 0 closes the dialog. Other codes leave it open with its previous results.
        if (code == 0) {
            dismiss();
        }
    }
}
