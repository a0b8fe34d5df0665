/*
 * Groups helpers behind a lazily created singleton, plus static date formats and converters. The
 * converters map between LONG_DATE text and seconds since the epoch in the device's default time
 * zone, so a parsed date means local midnight. The table helpers build every cell in code:
 * TextViews come from newCell with a shared text size and padding. Each cell then gets either a
 * fixed dp width, so columns line up across rows, or zero width with a weight, so cells share the
 * row's width in proportion.
 */
package com.alrelix.enquest.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.fragments.AgeInquiryFragment;
import com.alrelix.enquest.fragments.DispatchOrderItemDetailFragment;
import com.alrelix.enquest.fragments.OrderItemDetailFragment;
import com.alrelix.enquest.listeners.DialogClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: toasts, dialogs, navigation, network state, date conversion and the cells of the
 * tables the screens build in code.
 *
 * Dates travel to and from the server as Unix timestamps in seconds. Date fields show them with
 * LONG_DATE, and convertDateToUnixTimestamp reads such a text back.
 */
public class Util {

    /**
     * Date shown in the date fields and lists, e.g. "05-Mar-2024".
     */
    public static final SimpleDateFormat LONG_DATE = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * Date with time, e.g. "05-Mar-2024 02:30 PM".
     */
    public static final SimpleDateFormat LONG_DATE_TIME = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

    // cell sizes in dp
    private static final int COLUMN_WIDTH = 120;
    private static final int AGE_COLUMN_WIDTH = 200;
    private static final int IMAGE_SIZE = 40;

    private static Util instance;

    private Util() {
    }

    /**
     * Created on first use and then kept for the rest of the process.
     */
    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    public void setToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * isLong shows the toast for the long duration.
     */
    public void setToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isConnectingToInternet() {
        // Uses the application context, so the check does not depend on which screen calls it.
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Uses isConnected, not isConnectedOrConnecting, so a network that is still connecting
        // counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Starts the activity "to" from "from", and closes "from" when finishCurrent is true.
     */
    public void transitionToActivity(Activity from, Class<?> to, boolean finishCurrent) {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);
        // Finishing after startActivity takes "from" off the back stack, so Back from the new
        // screen does not return to it.
        if (finishCurrent) {
            from.finish();
        }
    }

    /**
     * Snackbar on the login screen telling whether the network is connected.
     */
    public void showLoginSnack(Activity activity, boolean isConnected) {
        String message = isConnected ? "Connected to Internet." : "Sorry! Not connected to internet.";
        // Anchored to android.R.id.content, the root of the activity's content, so it does not
        // depend on the screen's own layout.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Converts a size in dp to pixels for the device's screen density.
     */
    public int dpToPx(Context context, int value) {
        // The fractional part is cut off: at a density of 2.625, 5 dp is 13.125 px and becomes 13,
        // while 120 dp becomes 315.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Parses a LONG_DATE text to a Unix timestamp in seconds; 0 when the text is not such a date.
     */
    public static long convertDateToUnixTimestamp(String date) {
        try {
            // DateFormat.parse reads from the start and may stop before the end, so trailing text
            // such as a time is ignored. The format has no time zone of its own, so the result is
            // midnight in the device's default zone.
            Date parsed = LONG_DATE.parse(date);
            // Integer division from milliseconds to seconds drops any millisecond part.
            return parsed.getTime() / 1000L;
        } catch (ParseException e) {
            // Callers get 0 instead of an exception, so text that fails to parse becomes time 0 if
            // it is passed on.
            return 0;
        }
    }

    /**
     * Date of a Unix timestamp in seconds.
     */
    public static Date convertUnixTimeStampToDate(long timestamp) {
        // Seconds are turned into milliseconds, e.g. 90 becomes 90000.
        return new Date(timestamp * 1000L);
    }

    /**
     * Non-cancelable confirmation dialog. Both buttons close it and pass the pressed button
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) to the listener.
     */
    public void showInfoDialog(Activity activity, String positiveText, String negativeText, String title,
                               String message, int iconRes, final DialogClickListener listener) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener is called, so it closes whatever the
                // listener does; with a null listener it just closes.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(positiveText, onClickListener)
                .setNegativeButton(negativeText, onClickListener)
                .setCancelable(false)
                .show();
    }

    // ---- table cells ----

    /**
     * Text cell of the item table of an order or dispatch note.
     */
    public void setSingleColumn(Activity activity, String text, TableRow row) {
        TextView textView = newCell(activity, text, Gravity.CENTER);
        // A fixed width rather than a weight, so each item column lines up with the same column in
        // other rows regardless of text length.
        textView.setLayoutParams(new TableRow.LayoutParams(dpToPx(activity, COLUMN_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(textView);
    }

    /**
     * Edit icon of an order item row; the tag is the row's tag.
     */
    public void setImageEdit(Activity activity, int index, String tag, TableRow row, OrderItemDetailFragment listener) {
        addImageCell(activity, R.drawable.ic_edit, tag, row, listener);
    }

    /**
     * Delete icon (R.drawable.ic_delete) of an order item row; the tag is the row's tag.
     */
    public void setImageColumn(Activity activity, int index, String tag, TableRow row, OrderItemDetailFragment listener) {
        addImageCell(activity, R.drawable.ic_delete, tag, row, listener);
    }

    /**
     * Edit icon of a dispatch note item row; the tag is the row's tag.
     */
    public void setImageEditDispatch(Activity activity, int index, String tag, TableRow row, DispatchOrderItemDetailFragment listener) {
        addImageCell(activity, R.drawable.ic_edit, tag, row, listener);
    }

    /**
     * Delete icon (R.drawable.ic_delete) of a dispatch note item row; the tag is the row's tag.
     */
    public void setImageColumnDispatch(Activity activity, int index, String tag, TableRow row, DispatchOrderItemDetailFragment listener) {
        addImageCell(activity, R.drawable.ic_delete, tag, row, listener);
    }

    /**
     * "From" cell of an ageing bucket row (the bucket table has three equal columns).
     */
    public void setAgeTextViewDays(Activity activity, String text, TableRow row) {
        // From, To and delete all use zero width and weight 1, so each takes a third of the row.
        addWeightedCell(activity, text, row, Gravity.CENTER, 1f);
    }

    /**
     * Editable "To" cell of an ageing bucket row. It carries the row's tag, takes whole numbers and
     * reports focus changes and the Done key to the fragment.
     */
    public void setAgeEditText(Activity activity, String tag, String text, TableRow row, AgeInquiryFragment listener) {
        AppCompatEditText editText = new AppCompatEditText(activity);
        editText.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        editText.setGravity(Gravity.CENTER);
        // TYPE_CLASS_NUMBER without the sign or decimal flags asks for a digits-only keyboard.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A single line makes the Enter key send the Done action to the listener's onEditorAction
        // instead of inserting a newline.
        editText.setSingleLine(true);
        editText.setText(text);
        editText.setTag(tag);
        editText.setOnFocusChangeListener(listener);
        editText.setOnEditorActionListener(listener);
        row.addView(editText);
    }

    /**
     * Delete icon (R.mipmap.ic_delete_icon) of an ageing bucket row; the tag is the row's tag.
     */
    public void setAgeDelete(Activity activity, int index, String tag, TableRow row, AgeInquiryFragment listener) {
        ImageView imageView = new ImageView(activity);
        // The height is fixed at IMAGE_SIZE while the width follows the weight. FIT_CENTER scales
        // the icon to fit that box and keeps its proportions.
        imageView.setLayoutParams(new TableRow.LayoutParams(0, dpToPx(activity, IMAGE_SIZE), 1f));
        imageView.setImageResource(R.mipmap.ic_delete_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setTag(tag);
        imageView.setOnClickListener(listener);
        row.addView(imageView);
    }

    /**
     * Cell of the ageing summary. The columns line up with the title row: a separator line starts
     * the row, and each cell is followed by one. isName marks the name column, which is aligned to
     * the start; amounts are aligned to the end.
     */
    public void setAgeTextView(Activity activity, String text, TableRow row, boolean isName) {
        // START keeps names at the left edge; END makes amounts of different lengths line up on
        // their last digit.
        addAgeCell(activity, text, row, isName ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL, false);
    }

    /**
     * Bold cell of the ageing summary's total row, laid out like setAgeTextView.
     */
    public void setAgeTextViewTotal(Activity activity, String text, TableRow row) {
        addAgeCell(activity, text, row, Gravity.END | Gravity.CENTER_VERTICAL, true);
    }

    /**
     * Date cell of the tender-wise report (one of three equal columns).
     */
    public void setTenderReportDate(Activity activity, String text, TableRow row) {
        // All three report cells use weight 10, so each gets a third of the row; only the ratio
        // between weights matters.
        addWeightedCell(activity, text, row, Gravity.START | Gravity.CENTER_VERTICAL, 10f);
    }

    /**
     * Tender type cell of the tender-wise report.
     */
    public void setTenderReportTenderType(Activity activity, String text, TableRow row) {
        addWeightedCell(activity, text, row, Gravity.CENTER, 10f);
    }

    /**
     * Amount cell of the tender-wise report.
     */
    public void setTenderReportAmount(Activity activity, String text, TableRow row) {
        addWeightedCell(activity, text, row, Gravity.END | Gravity.CENTER_VERTICAL, 10f);
    }

    /**
     * Item name cell of the group-wise item report (twice as wide as a value cell).
     */
    public void setGroupItemNameAdapter(Activity activity, String text, TableRow row) {
        // Weight 2 against weight 1 for each value cell, so with a name and two values the name
        // gets half the row.
        addWeightedCell(activity, text, row, Gravity.START | Gravity.CENTER_VERTICAL, 2f);
    }

    /**
     * Value cell (quantity or amount) of the group-wise item report.
     */
    public void setGroupItemAdapter(Activity activity, String text, TableRow row) {
        addWeightedCell(activity, text, row, Gravity.END | Gravity.CENTER_VERTICAL, 1f);
    }

    private TextView newCell(Activity activity, String text, int gravity) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(gravity);
        // Sized in sp, so the text follows the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setPadding(dpToPx(activity, 5), dpToPx(activity, 8), dpToPx(activity, 5), dpToPx(activity, 8));
        return textView;
    }

    private void addWeightedCell(Activity activity, String text, TableRow row, int gravity, float weight) {
        // Zero width with a weight lets the row divide its width among its cells in proportion to
        // their weights.
        TextView textView = newCell(activity, text, gravity);
        textView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        row.addView(textView);
    }

    private void addImageCell(Activity activity, int drawableRes, String tag, TableRow row, View.OnClickListener listener) {
        ImageView imageView = new ImageView(activity);
        // A square IMAGE_SIZE box; CENTER_INSIDE only shrinks an icon that is too large and never
        // enlarges a smaller one.
        imageView.setLayoutParams(new TableRow.LayoutParams(dpToPx(activity, IMAGE_SIZE), dpToPx(activity, IMAGE_SIZE)));
        imageView.setImageResource(drawableRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setTag(tag);
        imageView.setOnClickListener(listener);
        row.addView(imageView);
    }

    private void addAgeCell(Activity activity, String text, TableRow row, int gravity, boolean bold) {
        // Only the first cell adds a leading separator. A row of three cells therefore holds seven
        // views: line, cell, line, cell, line, cell, line.
        if (row.getChildCount() == 0) {
            row.addView(newSeparator(activity));
        }
        TextView textView = newCell(activity, text, gravity);
        textView.setLayoutParams(new TableRow.LayoutParams(dpToPx(activity, AGE_COLUMN_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Replaces the 8 dp vertical padding from newCell with 10 dp.
        textView.setPadding(dpToPx(activity, 5), dpToPx(activity, 10), dpToPx(activity, 5), dpToPx(activity, 10));
        if (bold) {
            // Passing the current typeface keeps its family and only adds bold.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        row.addView(textView);
        row.addView(newSeparator(activity));
    }

    private View newSeparator(Activity activity) {
        View view = new View(activity);
        // 1 dp wide and as tall as the row, so it acts as a vertical grid line.
        view.setLayoutParams(new TableRow.LayoutParams(dpToPx(activity, 1), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        return view;
    }
}
