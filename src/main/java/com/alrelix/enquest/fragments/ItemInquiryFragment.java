/*
 * Lets the user pick an item by part number and then shows its stock details. Tapping the
 * part-number row opens ItemInquiryPartNoDialog. A callback with position -1 stores the chosen
 * ItemList in itemListSelected, shows its part number and name, and sends a stock request with the
 * company, store and item codes. onComplete fills and reveals the detail panel from the returned
 * ItemInquiry and toggles the search panel. The image row opens ItemInquiryImageDialog for the
 * current selection, and the search header expands or collapses the search panel.
 */
package com.alrelix.enquest.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.ItemInquiryImageDialog;
import com.alrelix.enquest.dialogs.ItemInquiryPartNoDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.ItemInquiry;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.text.NumberFormat;
import java.util.Locale;

public class ItemInquiryFragment extends Fragment implements RequestListener {
    private    MainActivity activity;
    /**
     * Self reference filled only by newInstance and passed to setFocus in onActivityCreated.
     */
    ItemInquiryFragment fragment;

    RelativeLayout ll_ii_partno, ll_ii_image, ll_search;
    LinearLayout ll_ii_detail, ll_ii_search;
    TextView tv_ii_dialog_partno, tv_ii_itemname, tv_ii_item_description, tv_ii_group, tv_ii_category, tv_ii_uom;
    TextView tv_ii_tax_type, tv_ii_retail_price, tv_ii_current_stock, tv_ii_partno;

    ImageView iv_ii_image, iv_search;
    /**
     * Locale-aware formatter created in onCreate and used only to show the retail price.
     */
    private NumberFormat numberFormat;
    ItemInquiryPartNoDialog itemInquiryPartNoDialog;
    ItemInquiryImageDialog imageDialog;

    ItemInquiry itemInquiry;
    /**
     * Item chosen in the part-number dialog; null until the first pick, and read by both the stock
     * request and the image dialog.
     */
    ItemList itemListSelected;

    public ItemInquiryFragment() {

    }

    public static ItemInquiryFragment newInstance() {
        ItemInquiryFragment fragment = new ItemInquiryFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_inquiry, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, getResources().getString(R.string.item_inquiry));
        initView(getView());
    }

    private void initView(View view) {
        ll_ii_partno = GenericView.findViewById(view, R.id.ll_ii_partno);
        tv_ii_dialog_partno = GenericView.findViewById(view, R.id.tv_ii_dialog_partno);
        tv_ii_itemname = GenericView.findViewById(view, R.id.tv_ii_itemname);
        tv_ii_item_description = GenericView.findViewById(view, R.id.tv_ii_item_description);
        tv_ii_group = GenericView.findViewById(view, R.id.tv_ii_group);
        tv_ii_category = GenericView.findViewById(view, R.id.tv_ii_category);
        tv_ii_uom = GenericView.findViewById(view, R.id.tv_ii_uom);
        tv_ii_tax_type = GenericView.findViewById(view, R.id.tv_ii_tax_type);
        tv_ii_retail_price = GenericView.findViewById(view, R.id.tv_ii_retail_price);
        tv_ii_current_stock = GenericView.findViewById(view, R.id.tv_ii_current_stock);
        iv_ii_image = GenericView.findViewById(view, R.id.iv_ii_image);
        ll_ii_image = GenericView.findViewById(view, R.id.ll_ii_image);
        ll_ii_detail = GenericView.findViewById(view, R.id.ll_ii_detail);

        ll_ii_search = GenericView.findViewById(view, R.id.ll_ii_search);
        ll_search = GenericView.findViewById(view, R.id.ll_search);
        iv_search = GenericView.findViewById(view, R.id.iv_search);
        tv_ii_partno = GenericView.findViewById(view, R.id.tv_ii_partno);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_search, ll_ii_search);
            }
        });

        ll_ii_partno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so its own callback can dismiss it. The callback
                // dismisses on every call but acts only when position is -1, and treats that
                // call's object as the chosen ItemList.
                itemInquiryPartNoDialog = ItemInquiryPartNoDialog.newInstance(new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        itemInquiryPartNoDialog.dismiss();
                        if (position == -1) {
                            // Unchecked cast: a call with position -1 must carry an ItemList, or
                            // this throws ClassCastException.
                            itemListSelected = (ItemList) object;
                            tv_ii_partno.setText(itemListSelected.getPartNo());
                            tv_ii_dialog_partno.setText(itemListSelected.getPartNo());
                            tv_ii_itemname.setText(itemListSelected.getItemName());

                            callGetStockItemInquiry();
                        }
                    }
                });
                itemInquiryPartNoDialog.show(activity.getFragmentManager(), "");
                itemInquiryPartNoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // With cancel disabled, back presses and outside taps do not close the dialog, so
                // the callback's dismiss is the way out.
                itemInquiryPartNoDialog.setCancelable(false);
            }
        });
        ll_ii_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection, which is still null if no part number has been
                // picked. The callback only closes the dialog.
                imageDialog = ItemInquiryImageDialog.newInstance(itemListSelected, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        imageDialog.dismiss();
                    }
                });
                imageDialog.show(activity.getFragmentManager(), "");
                imageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                imageDialog.setCancelable(false);
            }
        });
    }

    // Collapses or expands the layout and swaps the arrow icon accordingly.
    private void layout_updown(ImageView imageView, LinearLayout linearLayout) {
        // Reads the current state by comparing ConstantState objects, which Drawables loaded from
        // the same resource share. An ic_up arrow means expanded, so the panel goes GONE and the
        // arrow becomes ic_down; any other drawable expands the panel.
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            linearLayout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends CoCode, the logged-in user's StoreCode and the selected ItemCode, and the reply comes
     * back to onComplete as GetStockItemInquiry. A null selection or user throws inside the try,
     * and the exception is printed and swallowed.
     */
    private void callGetStockItemInquiry() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("ItemCode", itemListSelected.getItemCode());

            RestClient.get(activity,
                    ApiList.Enquest.GetStockItemInquiry.getUrl(),
                    json,
                    this,
                    RequestCode.GetStockItemInquiry, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {
            case GetStockItemInquiry:
                if (object instanceof ItemInquiry) {
                    itemInquiry = (ItemInquiry) object;
                    if (itemInquiry != null) {
                        ll_ii_detail.setVisibility(View.VISIBLE);
                        // Toggles rather than forcing a state: if the search panel is expanded
                        // (ic_up), it collapses and leaves the details in view.
                        layout_updown(iv_search, ll_ii_search);

                        tv_ii_item_description.setText(itemInquiry.getItemDescription());
                        tv_ii_group.setText(itemInquiry.getStockGroupName());
                        tv_ii_category.setText(itemInquiry.getStockCategoryName());
                        tv_ii_uom.setText(itemInquiry.getUOMName());
                        tv_ii_tax_type.setText(itemInquiry.getTaxTypeName());
                        // A default price of 1234.5, for example, shows as 1,234.5 in an English
                        // locale; the stock figure below is shown without formatting.
                        tv_ii_retail_price.setText(String.valueOf(numberFormat.format(itemInquiry.getDefaultPrice())));
                        tv_ii_current_stock.setText(String.valueOf(itemInquiry.getAvailableStock()));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Failures are only printed, so the detail panel keeps whatever it showed before.
        error.printStackTrace();
    }
}
