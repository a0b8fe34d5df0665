/*
 * Keeps a decoded signature bitmap in a field until the view exists, then shows it in iv_signature
 * and routes the close icon to the listener. newInstance sets the fields, onCreateView centres the
 * window and inflates the layout, and onActivityCreated looks up the views. The bitmap is
 * therefore set only after the view hierarchy has been built.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.widget.GenericView;

/**
 * Shows one customer signature from the dispatch report at full dialog width. The close icon
 * reports -2 with null; the caller dismisses the dialog.
 */
public class DispatchReportSignatureDialog extends DialogFragment {
    ActionClickListener mListener;
    /**
     * Held only in this field and not in fragment arguments, so a fragment the system recreates
     * shows no image.
     */
    Bitmap signature;
    ImageView iv_signature, iv_cancel;

    /**
     * signature may be null when the stored Base64 text was not a decodable image; the image
     * area then stays empty.
     */
    public static DispatchReportSignatureDialog newInstance(Bitmap signature, ActionClickListener listener) {
        DispatchReportSignatureDialog fragment = new DispatchReportSignatureDialog();
        fragment.mListener = listener;
        fragment.signature = signature;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        return inflater.inflate(R.layout.dialog_dispatch_report_signature, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    private void init(View view) {
        iv_signature = GenericView.findViewById(view, R.id.iv_signature);
        iv_cancel = GenericView.findViewById(view, R.id.iv_cancel);
        iv_signature.setImageBitmap(signature);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this icon reports to the listener. Closing the dialog in any other way
                // calls nothing here.
                mListener.onClick(-2, null);
            }
        });
    }
}
