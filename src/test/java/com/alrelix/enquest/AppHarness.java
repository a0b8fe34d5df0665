/*
 * Base class for Robolectric UI tests. Before each test it starts a new StubServer on port 0 and
 * grants storage permission; after each test it waits out pending calls, logs out and stops the
 * server. The static helpers act as a user would, then advance the main looper, because
 * Robolectric runs posted work only when that looper is idled. The waiting helpers idle in small
 * steps with real sleeps between them, since server answers arrive in real time. login() runs
 * submitLogin, then awaitStarted, then MainActivity setup, and keeps the controller in
 * mainController.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alrelix.enquest.activity.LoginActivity;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.PartNoDialog;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.widget.MaterialTextField;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/**
 * Runs the app against a fresh server stand-in on a free port of 127.0.0.1: launches
 * LoginActivity as the manifest does, logs in through its screen and follows the app into
 * MainActivity.
 */
public abstract class AppHarness {

    /**
     * Spinners select as on a device (the listener hears a selection once, at layout), not
     * also at once from setSelection as Robolectric's spinner shadow does by default.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /**
     * A new server for each test. Port 0 lets the server take any free port, and url() gives the
     * login screen the port it actually got.
     */
    protected StubServer server;

    /** Drives the MainActivity that login() opened (configuration changes, re-creation). */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        // Set at the start of every test and cleared in stopServer, so it applies to every
        // activity the test builds and to no other test class.
        System.setProperty(REAL_SPINNER, "true");
        server = StubServer.start(0);
        // Granted to the application before any activity starts, so no test has to answer a
        // runtime request for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Calls still on their way finish before the next test, rather than failing in it.
        idle(Duration.ofMillis(300));
        // LoginController is a process-wide singleton, so without logout the next test would start
        // with this test's user.
        LoginController.getInstance().logout();
        server.stop();
        System.clearProperty(REAL_SPINNER);
    }

    /** Idles the main looper, letting time pass, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, not looper time. Each pass advances the
        // looper by 50 ms and then sleeps 10 ms, so background threads get real time to deliver
        // their answers.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the condition holds, 600 ms more are idled so that work the change posted, such as
        // layout passes, has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until a toast with this text was shown. */
    public static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    public static void idle() {
        // Runs every task that is already due, without moving the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a layout pass run, where a spinner tells its listener of a new selection. */
    public static void settle() {
        // Advances the looper clock by 100 ms, enough for a posted layout pass to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the given time pass, in real time too, so that any answer of the server would come. */
    public static void idle(Duration d) {
        // Unlike await, there is no condition to stop early: the loop always runs for the full
        // duration, idling 100 ms of looper time and sleeping 20 ms per pass.
        long end = System.currentTimeMillis() + d.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a date field and sets the date on the date picker it opens (month 1–12). */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog picker = null;
        // Keeps the last showing DatePickerDialog in the list, so an earlier picker left open is
        // passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DatePickerDialog && d.isShowing()) {
                picker = (DatePickerDialog) d;
            }
        }
        // DatePicker counts months from 0, so month 3 is passed as 2.
        picker.updateDate(year, month - 1, day);
        // Pressing the positive button is what fires the field's date listener. updateDate alone
        // only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a date field; the date its picker opens on ("day-month-year", month 1–12), the picker closed again. */
    public static String pickerDate(View field) {
        field.performClick();
        idle();
        // Assumes the picker is the most recent dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Dismissing the dialog does not reset its DatePicker, so the date can still be read
        // afterwards.
        picker.dismiss();
        DatePicker d = picker.getDatePicker();
        return d.getDayOfMonth() + "-" + (d.getMonth() + 1) + "-" + d.getYear();
    }

    public static LoginActivity launchLogin() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully
        // shown. The idle then runs work posted during those steps.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Goes through MaterialTextField.getEditText, so the id must name the wrapper and not the
     * EditText inside it.
     */
    public static void type(Activity a, int id, String text) {
        ((MaterialTextField) a.findViewById(id)).getEditText().setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        // Fails the test when the control is hidden, since a user could not tap it.
        assertTrue("view not shown", v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the digits and points into the box key by key, as on a keyboard. */
    public static void typeKeys(TextView box, String keys) {
        box.requestFocus();
        for (char c : keys.toCharArray()) {
            // Digit key codes are consecutive, so '7' gives KEYCODE_0 + 7, which is KEYCODE_7. The
            // keys may therefore hold only digits and points.
            int code = c == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + c - '0';
            // Sending both down and up makes key listeners see a full key press, which setText
            // would never produce.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves the stand-in's URL on the first-start panel and logs in as the given user. */
    public LoginActivity submitLogin(String user, String password) {
        LoginActivity a = launchLogin();
        // The server URL is saved before the credentials are typed, because the login request
        // needs it.
        type(a, R.id.edSUrl, server.url());
        click(a.getWindow().getDecorView(), R.id.btnSave);
        type(a, R.id.edEmail, user);
        type(a, R.id.edPassword, password);
        click(a.getWindow().getDecorView(), R.id.btnLogin);
        return a;
    }

    /** Logs in and opens the activity the login screen starts (MainActivity, at its home grid). */
    public MainActivity login(String user, String password) {
        // Robolectric records the started intent but does not launch the activity, so MainActivity
        // is built from that intent here.
        Intent next = awaitStarted(submitLogin(user, password));
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /** Waits until the activity has started another one; the intent it started it with. */
    public static Intent awaitStarted(Activity a) {
        // peek leaves the intent in the queue, so getNextStartedActivity can take it after the
        // wait.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static Fragment shown(MainActivity main) {
        // Screens are support fragments placed in main_container, while dialogs are platform
        // fragments and are looked up elsewhere.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits until the main container shows a screen of this class; the screen's view. */
    public static View awaitScreen(MainActivity main, Class<?> screen) {
        // Both the class and a view are required, because the manager knows a fragment before its
        // onCreateView has run.
        await(() -> screen.isInstance(shown(main)) && shown(main).getView() != null);
        return shown(main).getView();
    }

    /** Taps a card of the shown screen and waits for the screen of this class; its view. */
    public static View open(MainActivity main, int card, Class<?> screen) {
        click(shown(main).getView(), card);
        return awaitScreen(main, screen);
    }

    /** Clicks, then waits until the server call's "Please Wait..." dialog came and went. */
    public static void clickAndAwaitCall(View root, int id) {
        // Remembers the dialog that was latest before the click, so an older ProgressDialog that
        // has already closed is not taken for this call's.
        Dialog before = ShadowDialog.getLatestDialog();
        click(root, id);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d instanceof ProgressDialog && !d.isShowing();
        });
    }

    /** Opens the search filter panel of a list screen when a search has folded it. */
    public static void unfold(View screen) {
        // isShown is false while the panel or any parent is hidden. Only then is ll_search tapped,
        // so an open panel is left as it is.
        if (!screen.findViewById(R.id.ll_search_filter).isShown()) {
            click(screen, R.id.ll_search);
        }
    }

    /** On the sales order or dispatch note list: sets From and To, presses Search; the result list. */
    public static ListView search(Fragment list, int y1, int m1, int d1, int y2, int m2, int d2) {
        View screen = list.getView();
        unfold(screen);
        pickDate(screen.findViewById(R.id.et_datepicker), y1, m1, d1);
        pickDate(screen.findViewById(R.id.et_to_datepicker), y2, m2, d2);
        click(screen, R.id.btn_search);
        // Returned straight after the click, so callers wait for the rows themselves.
        return screen.findViewById(R.id.lv_order);
    }

    // ---- dialogs

    /** The added dialog fragment of this class, or null. */
    @SuppressWarnings("deprecation")
    public static <T extends DialogFragment> T dialogOrNull(MainActivity main, Class<T> type) {
        // The dialogs are android.app.DialogFragment instances, so they are found through the
        // platform FragmentManager and not the support one.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            // isAdded skips a fragment that has already been removed but is still listed.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The shown dialog fragment of this class, once it is there with its view (10 s at most). */
    public static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) {
        long deadline = System.currentTimeMillis() + 10_000;
        T d;
        // A fragment that is added but not yet through onCreateView has no view, so the loop keeps
        // idling until both conditions hold.
        while ((d = dialogOrNull(main, type)) == null || d.getView() == null) {
            assertTrue(type.getSimpleName() + " not shown", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return d;
    }

    /** Answers Yes to the latest alert dialog, which must ask this. */
    public static void confirm(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // Clicking the positive button runs the app's Yes handler; the idle then runs whatever
        // that handler posted.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the field and searches the dialog of this class it opens for the term; the dialog. */
    public static DialogFragment searchIn(MainActivity main, View screen, int field,
            Class<? extends DialogFragment> type, int searchBox, String term) {
        click(screen, field);
        DialogFragment d = dialog(main, type);
        ((TextView) d.getView().findViewById(searchBox)).setText(term);
        click(d.getView(), R.id.iv_search);
        return d;
    }

    /** Searches the field's dialog for the term and taps the first result: no such dialog is left. */
    public static void pick(MainActivity main, View screen, int field, Class<? extends DialogFragment> type,
            int searchBox, String term, int list) {
        ListView lv = searchIn(main, screen, field, type, searchBox, term).getView().findViewById(list);
        // The adapter count includes header rows, so with one header a count of 2 means one result
        // has arrived.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        row(lv, 0).performClick();
        idle();
        // Tapping a result must close the dialog; a dialog still added fails the test.
        assertNull(dialogOrNull(main, type));
    }

    /** Searches the field's dialog for the term and taps the result showing this text: no such dialog is left. */
    public static void pick(MainActivity main, View screen, int field, Class<? extends DialogFragment> type,
            int searchBox, String term, int list, String shows) {
        tapRow(searchIn(main, screen, field, type, searchBox, term).getView().findViewById(list), shows);
        assertNull(dialogOrNull(main, type));
    }

    /**
     * Taps the part field of an item dialog, whose part dialog first searches for the part shown;
     * once that result is in, searches for the term and taps the row of the part.
     */
    public static void pickPartAgain(MainActivity main, View itemDialog, String shown, String term, String partNo) {
        click(itemDialog, R.id.ll_dialog_partno);
        View d = dialog(main, PartNoDialog.class).getView();
        ListView parts = d.findViewById(R.id.lv_partno);
        // The first search is the dialog's own, for the part already shown. The new term is typed
        // only after that result appears, so the two results cannot be confused.
        await(() -> rowWith(parts, shown) != null);
        ((TextView) d.findViewById(R.id.et_partno)).setText(term);
        click(d, R.id.iv_search);
        tapRow(parts, partNo);
    }

    /**
     * Types "term" into the dialog's search box, the dialog laid out 100 px right of the screen's
     * left edge, and lifts a finger on the box just left of its right-hand icon, then on the icon;
     * the box's text after each.
     */
    public static List<String> tapsOnSearchBox(DialogFragment d, int box) {
        View root = d.getView();
        // Measured and laid out by hand at 600 by 800 px, because Robolectric lays out windows
        // only when drawn and the box needs a real width.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 800);
        EditText et = root.findViewById(box);
        et.setText("term");
        List<String> after = new ArrayList<>();
        // The tap beside the icon comes first and the tap on the icon second, and the returned
        // list keeps that order.
        for (boolean onIcon : new boolean[] {false, true}) {
            liftOn(et, onIcon);
            after.add(et.getText().toString());
        }
        return after;
    }

    /**
     * Lifts a finger on the box just left of its right-hand icon, or on the icon, the box's
     * window sitting 100 px right of the screen's left edge.
     */
    public static void liftOn(EditText et, boolean onIcon) {
        int[] at = new int[2];
        et.getLocationOnScreen(at);
        // Index 2 of getCompoundDrawables is the right-hand drawable, whose bounds give the icon's
        // width.
        int icon = et.getCompoundDrawables()[2].getBounds().width();
        // For a box 600 px wide with a 40 px icon, the tap beside the icon is at x = 550 and the
        // tap on the icon is at x = 580.
        int x = onIcon ? et.getWidth() - icon / 2 : et.getWidth() - icon - 10;
        // Built at screen x 100 + at[0] + x. With at[0] = 0 and x = 550, getRawX is 650 while getX
        // becomes 550 after the offset on the next line.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + at[0] + x, 10, 0);
        up.offsetLocation(-100 - at[0], 0);   // x within the box; the raw x stays on the screen
        et.dispatchTouchEvent(up);
    }

    // ---- lists and tables

    /** Lays the list out large (Robolectric lays windows out only when drawn), so its rows are shown. */
    public static void layOut(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // With 8000 px of height, lists of ordinary length get every row laid out, so getChildAt
        // can reach them.
        lv.layout(0, 0, 2000, 8000);
    }

    /** The shown view of the index-th data row (after any header) of the list. */
    public static View row(ListView lv, int index) {
        layOut(lv);
        // Child indexes count only laid-out rows, so the adapter position is shifted by the first
        // visible position. With 1 header, index 2 and no scrolling, child 3 is taken.
        View r = lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
        assertNotNull("row " + index + " not shown", r);
        return r;
    }

    /** The shown data row (header rows aside) holding a text equal to this one, or null. */
    public static View rowWith(ListView lv, String shows) {
        layOut(lv);
        for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
            // Matches one whole text exactly, not a part of a text.
            if (texts(lv.getChildAt(i)).contains(shows)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for a data row of the list showing the text and taps it. */
    public static void tapRow(ListView lv, String shows) {
        await(() -> rowWith(lv, shows) != null);
        // Looked up again after the wait, because the row found inside the condition is not kept.
        rowWith(lv, shows).performClick();
        idle();
    }

    /** The texts of the view and its children, in order. */
    public static List<String> texts(View v) {
        List<String> parts = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, so their text is included; images and other
        // views add nothing.
        if (v instanceof TextView) {
            parts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                parts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return parts;
    }

    /** The texts of each row of the table shown in the box (none while the box is empty). */
    public static List<List<String>> tableRows(View screen, int box) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup b = screen.findViewById(box);
        // The box's first child is the table, and each child of the table is one row.
        if (b.getChildCount() > 0) {
            ViewGroup table = (ViewGroup) b.getChildAt(0);
            for (int i = 0; i < table.getChildCount(); i++) {
                rows.add(texts(table.getChildAt(i)));
            }
        }
        return rows;
    }

    /** The item lines of a sales order or dispatch note form, each as its cells' texts joined by spaces. */
    public static List<String> itemLines(View form) {
        List<String> lines = new ArrayList<>();
        for (List<String> cells : tableRows(form, R.id.od_table_value)) {
            // The cells are joined with single spaces, so cells "A" and "2" give "A 2".
            lines.add(String.join(" ", cells));
        }
        return lines;
    }

    /** The form's i-th item line; its last two cells are the pencil and the bin. */
    public static ViewGroup itemLine(View form, int i) {
        // The chain goes from the box to the table to the row, the same path tableRows takes.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.od_table_value)).getChildAt(0))
                .getChildAt(i);
    }

    /** Taps the pencil of the form's i-th item line. */
    public static void editItemLine(View form, int i) {
        ViewGroup line = itemLine(form, i);
        // No idle follows the click, so whatever it posts waits for the caller's next idle.
        line.getChildAt(line.getChildCount() - 2).performClick();
    }

    /** Taps the bin of the form's i-th item line and confirms the deletion. */
    public static void deleteItemLine(View form, int i) {
        ViewGroup line = itemLine(form, i);
        line.getChildAt(line.getChildCount() - 1).performClick();
        // The idle lets the confirmation dialog appear before confirm reads it as the latest
        // alert.
        idle();
        confirm("Do you want to delete?");
    }
}
