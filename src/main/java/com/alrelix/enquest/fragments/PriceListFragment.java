/*
 * Lets the user pick a price list from a dialog, then fetches and shows that list's item summary.
 * A pick fills the header with the list's name, effective date and time, and currency, clears the
 * adapter, and sends a GET request. onComplete takes the returned PriceListSummaryDetail, shows or
 * hides the up-to-quantity column by its matrix flag, and passes that flag and the items to the
 * adapter. priceDialogList is shared between the dialog callback and the request builder, so a
 * request is only sent after a pick.
 */
package com.alrelix.enquest.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.PriceListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.PriceListDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.PriceDialogList;
import com.alrelix.enquest.models.PriceItemList;
import com.alrelix.enquest.models.PriceListSummaryDetail;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PriceListFragment extends Fragment implements RequestListener {
    private MainActivity activity;
    PriceListFragment fragment;
    RelativeLayout ll_dialog_pricelist;
    PriceListDialog priceListDialog;
    ListView lv_pricelist;
    List<PriceItemList> priceItemList = new ArrayList<>();
    PriceListAdapter adapter;
    /**
     * The last price list picked in the dialog; null until the first pick, and read by
     * callGetPriceListWiseItemSummary.
     */
    PriceDialogList priceDialogList;
    LinearLayout ll_UpToQty, ll_pricelist_detail, ll_middle;
    TextView tv_pricelist_date, tv_pricelist_currency, tv_empty, tv_dialog_pricelist;
    PriceListSummaryDetail priceListSummaryDetail;

    public static PriceListFragment newInstance() {
        PriceListFragment fragment = new PriceListFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pricelist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, getResources().getString(R.string.pricelist_));
        initView(getView());
    }

    private void initView(View view) {
        ll_dialog_pricelist = GenericView.findViewById(view, R.id.ll_dialog_pricelist);
        lv_pricelist = GenericView.findViewById(view, R.id.lv_pricelist);
        tv_pricelist_date = GenericView.findViewById(view, R.id.tv_pricelist_date);
        tv_pricelist_currency = GenericView.findViewById(view, R.id.tv_pricelist_currency);
        tv_empty = GenericView.findViewById(view, R.id.tv_empty);
        tv_dialog_pricelist = GenericView.findViewById(view, R.id.tv_dialog_pricelist);
        ll_middle = GenericView.findViewById(view, R.id.ll_middle);
        ll_pricelist_detail = GenericView.findViewById(view, R.id.ll_pricelist_detail);

        ll_dialog_pricelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed for any callback type; only type -1 carries a chosen
                // PriceDialogList.
                priceListDialog = PriceListDialog.newInstance(false, null, new ActionClickListener() {
                    @Override
                    public void onClick(int type, Object object) {
                        priceListDialog.dismiss();
                        if (type == -1) {
                            priceDialogList = (PriceDialogList) object;
                            tv_dialog_pricelist.setText(priceDialogList.getPriceListName());
                            // The effective date arrives as a numeric timestamp string, is parsed
                            // to a long, converted and formatted, then the time string is appended
                            // after a space; a non-numeric value throws NumberFormatException
                            // here.
                            tv_pricelist_date.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().
                                    convertUnixTimeStampToDate(Long.parseLong(priceDialogList.getEffectiveFromDate()))) +
                                    " " + priceDialogList.getEffectiveFromTime());
                            // Shown as description followed by the symbol in parentheses, e.g.
                            // "Euro(€)".
                            tv_pricelist_currency.setText(priceDialogList.getCurrencyDescription() + "(" + priceDialogList.getCurrencySymbol() + ")");
                            // The middle section stays hidden until the first price list is
                            // picked.
                            ll_middle.setVisibility(View.VISIBLE);
                            // The earlier list's rows go at once, so a failed request leaves none
                            // of them under this list's header.
                            adapter.notifySetData(activity, false, new ArrayList<PriceItemList>());
                            callGetPriceListWiseItemSummary();
                        }
                    }
                });
                priceListDialog.show(activity.getFragmentManager(), "");
                priceListDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // With cancel off, back press and outside taps do not close the dialog.
                priceListDialog.setCancelable(false);
            }
        });

        // Starts over the empty list with matrix off; row actions are ignored.
        adapter = new PriceListAdapter(activity, false, priceItemList, new ActionClickListener() {
            @Override
            public void onClick(int type, Object object) {

            }
        });
        // ll_UpToQty is looked up inside the header layout rather than the whole view, so
        // onComplete can toggle that column heading.
        ConstraintLayout pricelist_header = GenericView.findViewById(view, R.id.ll_pricelist_header);
        ll_UpToQty = GenericView.findViewById(pricelist_header, R.id.ll_UpToQty);
        lv_pricelist.setAdapter(adapter);
        // The empty message shows until a non-empty summary arrives.
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void callGetPriceListWiseItemSummary() {
        // Sent as query parameters of a GET, despite the variable's name.
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("PriceListCode", priceDialogList.getPriceListCode());
            RestClient.get(activity, ApiList.Enquest.GetPriceListWiseItemSummary.getUrl(),
                    json, this, RequestCode.GetPriceListWiseItemSummary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object data) {
        switch (requestCode) {
            case GetPriceListWiseItemSummary:
                // The instanceof test also rejects null, so a null or other reply changes nothing.
                if (data instanceof PriceListSummaryDetail) {
                    priceListSummaryDetail = (PriceListSummaryDetail) data;
                    // The matrix flag both shows the up-to-quantity heading and is passed to the
                    // adapter, so header and rows use the same layout.
                    if (priceListSummaryDetail.isUsePriceListMatrix()) {
                        ll_UpToQty.setVisibility(View.VISIBLE);
                    } else {
                        ll_UpToQty.setVisibility(View.GONE);
                    }
                    priceItemList = priceListSummaryDetail.getPriceListSummaryDetailList();
                    adapter.notifySetData(activity, priceListSummaryDetail.isUsePriceListMatrix(), priceItemList);
                    // An empty result shows the empty message but leaves the list's visibility as
                    // it was; the adapter has already received the empty list, so no rows remain.
                    if (priceItemList.size() > 0) {
                        lv_pricelist.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                    }

                }
                break;
        }
    }

    @Override
    public void onException(int httpStatusCode, Throwable error, RequestCode requestCode) {
        // Failures are only printed; the items were already cleared when the list was picked.
        error.printStackTrace();
    }
}
