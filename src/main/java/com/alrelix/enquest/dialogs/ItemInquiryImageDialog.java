/*
 * Fetches and shows the stored picture of one stock item, and signals the listener to close when
 * there is none. init wires the close icon, shows any Bitmap already held in the image field, then
 * sends a request carrying the company code and the item code. onComplete decodes the returned
 * Base64 string into a Bitmap for the preview. An empty string or any request failure sends -2 to
 * the listener instead, and the dialog never dismisses itself, leaving closing to the listener.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.ItemInquiryImage;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

public class ItemInquiryImageDialog extends DialogFragment implements RequestListener {

    MainActivity activity;

    ActionClickListener mListener;
    ImageView iv_preview_image;
    ImageView iv_cancel;

    ItemList itemList;
    ItemInquiryImage itemInquiryImage;
    /**
     * Holds the last decoded picture. init shows it before sending a new request.
     */
    Bitmap image;

    public static ItemInquiryImageDialog newInstance(ItemList itemList, ActionClickListener mListener) {
        ItemInquiryImageDialog fragment = new ItemInquiryImageDialog();
        fragment.mListener = mListener;
        fragment.itemList = itemList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_item_inquiry_image, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {

        iv_preview_image = GenericView.findViewById(view, R.id.iv_preview_image);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mListener.onClick(-2, null);
            }
        });

        if(image != null) {
            iv_preview_image.setImageBitmap(image);
        }
        callGetStockItemImage();
    }

    private void callGetStockItemImage() {
        // Parameters are collected in a loopj RequestParams and sent through RestClient.get. The
        // dispatch dialogs instead post a JSON body.
        RequestParams json=new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("ItemCode", itemList.getItemCode());
            RestClient.get(activity, ApiList.Enquest.GetStockItemImage.getUrl(), json, this, RequestCode.GetStockItemImage, false);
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
            case GetStockItemImage:
                if(object != null) {
                    // do process with answer
                    itemInquiryImage = (ItemInquiryImage) object;

                    if (itemInquiryImage.getStockItemImageBase64String() != null && itemInquiryImage.getStockItemImageBase64String().length() > 0) {
                        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
                        // and setting a null bitmap clears the preview.
                        byte[] decodedString = Base64.decode(itemInquiryImage.getStockItemImageBase64String(), Base64.DEFAULT);
                        image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        iv_preview_image.setImageBitmap(image);
                    }
                    else{
                        // A missing or empty string counts as no image, and the caller gets -2 to
                        // close.
                        mListener.onClick(-2, null);
                    }

                }
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        if(error != null) {
            error.printStackTrace();
        }
        // Every failure sends -2, whatever its status code. Status 0 gets no special handling
        // here, unlike in the dispatch dialogs.
        mListener.onClick(-2, null);
    }
}
