package com.alrelix.enquest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.alrelix.enquest.activity.LoginActivity;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.widget.MaterialTextField;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/**
 * Runs the app against a fresh server stand-in on a free port of 127.0.0.1: launches
 * LoginActivity as the manifest does, logs in through its screen and follows the app into
 * MainActivity.
 */
public abstract class AppHarness {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        LoginController.getInstance().logout();
        server.stop();
    }

    /** Idles the main looper, letting time pass, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until a toast with this text was shown. */
    public static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and sets the date on the date picker it opens (month 1–12). */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog picker = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DatePickerDialog && d.isShowing()) {
                picker = (DatePickerDialog) d;
            }
        }
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static LoginActivity launchLogin() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static void type(Activity a, int id, String text) {
        ((MaterialTextField) a.findViewById(id)).getEditText().setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view not shown", v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves the stand-in's URL on the first-start panel and logs in as the given user. */
    public LoginActivity submitLogin(String user, String password) {
        LoginActivity a = launchLogin();
        type(a, R.id.edSUrl, server.url());
        click(a.getWindow().getDecorView(), R.id.btnSave);
        type(a, R.id.edEmail, user);
        type(a, R.id.edPassword, password);
        click(a.getWindow().getDecorView(), R.id.btnLogin);
        return a;
    }

    /** Logs in and opens the activity the login screen starts (MainActivity, at its home grid). */
    public MainActivity login(String user, String password) {
        LoginActivity a = submitLogin(user, password);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
