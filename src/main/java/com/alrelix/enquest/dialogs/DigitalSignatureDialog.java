/*
 * Places a SignatureView in the dialog's frame and turns what is drawn on it into the result sent
 * to the listener. newInstance only sets fields, onCreateView inflates the layout and keeps the
 * MainActivity, and onActivityCreated wires the buttons, so the activity is known before any click
 * can use it. On save, the view's PNG bytes are written to a file and also encoded as Base64 text
 * on a single line. They are sent together with a position from the LocationManager.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.listeners.ActionClickStringListener;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.widget.GenericView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The customer signs the dispatch note with a finger. Save reports -1 with the signature as
 * Base64 PNG text and the device's last known latitude and longitude (0 when none is known).
 * Cancel reports -2 with null and zeros. The caller dismisses the dialog in both cases.
 */
public class DigitalSignatureDialog extends DialogFragment {
    ActionClickStringListener mListener;
    /**
     * Set in onCreateView by a cast, so a host of any class other than MainActivity makes that
     * cast throw.
     */
    MainActivity activity;
    DispatchOrderDetail salesOrderDetail;
    boolean isAdd = false;

    TextView tv_signature_title;
    FrameLayout fl_signature;
    Button btn_clear, btn_cancel, btn_save;
    SignatureView signatureView;

    /**
     * When isAdd is false, the title also shows the dispatch number of salesOrderDetail.
     */
    public static DigitalSignatureDialog newInstance(boolean isAdd, DispatchOrderDetail salesOrderDetail, ActionClickStringListener listener) {
        DigitalSignatureDialog fragment = new DigitalSignatureDialog();
        fragment.mListener = listener;
        fragment.isAdd = isAdd;
        fragment.salesOrderDetail = salesOrderDetail;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        View view = inflater.inflate(R.layout.dialog_digital_signature, container);
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here rather than in onCreateView because init needs both
        // getView() and the activity, which is set there.
        init(getView());
    }

    private void init(View view) {
        tv_signature_title = GenericView.findViewById(view, R.id.tv_signature_title);
        fl_signature = GenericView.findViewById(view, R.id.fl_signature);
        btn_clear = GenericView.findViewById(view, R.id.btn_clear);
        btn_cancel = GenericView.findViewById(view, R.id.btn_cancel);
        btn_save = GenericView.findViewById(view, R.id.btn_save);

        // For a new note, or when the dispatch number is null, the title keeps the text from the
        // layout.
        if (!isAdd && salesOrderDetail != null && salesOrderDetail.getDispatchNumber() != null) {
            tv_signature_title.setText("Customer Signature - " + salesOrderDetail.getDispatchNumber());
        }

        // Built in code rather than declared in the layout, and sized to fill the frame so that
        // the whole area accepts strokes.
        signatureView = new SignatureView(activity);
        fl_signature.addView(signatureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the path and resets the empty flag, so Save asks for a signature again
                // until the next finger-down.
                signatureView.clear();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends no image and zero coordinates. The dialog stays open until the listener
                // closes it.
                mListener.onClick(-2, null, 0, 0);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while no finger has touched down since the view was created or
                // last cleared.
                if (signatureView.isEmpty()) {
                    Util.getInstance().setToast(activity, "Please put signature.");
                    return;
                }
                // The same bytes go to the file and to the Base64 text, so both hold one image.
                byte[] png = signatureView.toPng();
                saveFile(png);
                // NO_WRAP leaves out line breaks, so the result is one unbroken string. For
                // example, 300 PNG bytes become 400 characters, because every 3 bytes map to 4
                // characters.
                String base64 = Base64.encodeToString(png, Base64.NO_WRAP);
                Location location = getLastLocation();
                // Latitude and longitude are read from the same Location, so they never come from
                // two different providers.
                double latitude = location != null ? location.getLatitude() : 0;
                double longitude = location != null ? location.getLongitude() : 0;
                mListener.onClick(-1, base64, latitude, longitude);
            }
        });
    }

    /**
     * Keeps a copy of the signature as test.jpg beside the app's database file; the dispatch
     * screen deletes it after a successful save. A failed write does not stop the save.
     */
    private void saveFile(byte[] png) {
        // The FileOutputStream is opened without append, so each save truncates the same file and
        // only the latest signature is kept.
        File file = new File(BaseApplication.filesDirPath + File.separator + "test.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(png);
            out.close();
        } catch (Exception e) {
            Logger.info("signature file not written: " + e.getMessage());
        }
    }

    /**
     * Last known fix of the GPS provider, else of the network provider; null when neither has
     * one or location permission is missing.
     */
    private Location getLastLocation() {
        // getSystemService is called on the hosting activity, so this only works while the dialog
        // is attached.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Logger.info("location permission missing: " + e.getMessage());
        }
        return location;
    }

    /**
     * Drawing surface: every finger stroke is added to one path, drawn black on white.
     */
    public static class SignatureView extends View {
        /**
         * Holds every stroke since the last clear. Each finger-down starts a new contour with
         * moveTo, so separate strokes are not joined by a line.
         */
        private final Path path = new Path();
        /**
         * Used by both onDraw and toPng, so the exported image has the same stroke as the screen.
         */
        private final Paint paint = new Paint();
        /**
         * Only a finger-down sets it to false and only clear sets it back. A path holding just a
         * dot therefore counts as a signature.
         */
        private boolean empty = true;

        public SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The width is 5 dp, so on a screen with density 2 the stroke is 10 px wide.
            paint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only the path is drawn here. The white comes from the view background set in the
            // constructor.
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A single tap leaves a dot.
                    path.lineTo(x + 0.1f, y);
                    empty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A single MOVE event can batch several earlier positions. Drawing through
                    // each historical point first keeps fast strokes from becoming straight
                    // chords; a history of 3 adds 3 segments before the final one to (x, y).
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(x, y);
                    break;
                // Lifting the finger adds nothing to the path. The next finger-down's moveTo
                // starts the following stroke.
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    // Other actions, such as a cancel, are not consumed and cause no redraw.
                    return false;
            }
            // Returning true for a finger-down is what makes the view receive the MOVE and UP
            // events that follow.
            invalidate();
            return true;
        }

        public boolean isEmpty() {
            return empty;
        }

        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        /**
         * The signature as PNG bytes at the view's size, on a white background.
         */
        public byte[] toPng() {
            // A view not yet laid out has size 0, and createBitmap throws for a width or height of
            // 0, so the result is then a 1 by 1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB bitmap starts transparent and the view's background is not part of it, so
            // white is painted first.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
