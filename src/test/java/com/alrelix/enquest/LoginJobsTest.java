/*
 * Covers the login screen's three panels (server URL, login, forgotten password) and what happens
 * to a saved session once the server no longer accepts its token. Tests either drive LoginActivity
 * directly or reach MainActivity through the harness's login. They then check which panel is
 * visible, the toast or field error shown, the URL stored in BaseApplication's database handler,
 * LoginController's logged-in state and the activity started next.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import com.alrelix.enquest.activity.LoginActivity;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.fragments.HomeFragment;
import com.alrelix.enquest.fragments.OrderFragment;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.widget.MaterialTextField;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 server URL, J2 log in and auto-login, J3 forgot password, J21 session expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppHarness {

    @Test
    public void firstStartAsksForTheServerUrlAndLongPressReopensIt() {
        // A first start has no stored URL, so only the server-URL panel is visible.
        LoginActivity a = launchLogin();
        assertPanel(a, R.id.ll_server_url);

        type(a, R.id.edSUrl, server.url());
        // A valid URL is stored in the database handler and the screen moves on to the login
        // panel.
        click(root(a), R.id.btnSave);
        assertEquals(server.url(), BaseApplication.mDatabaseHandler.getUrl());
        assertPanel(a, R.id.ll_login);

        // A long press on the login panel reopens the URL panel, filled with the stored address so
        // it can be changed.
        a.findViewById(R.id.ll_login).performLongClick();
        assertPanel(a, R.id.ll_server_url);
        assertEquals(server.url(), field(a, R.id.edSUrl).getEditTextValue());
    }

    @Test
    public void serverUrlMustBeLongerThanTenAndStartWithHttp() {
        LoginActivity a = launchLogin();
        // Each value is refused: the first is too short, the second is exactly ten characters and
        // so not longer than ten, the third does not start with http.
        for (String bad : new String[] {"abc", "http://a.b", "ftp://127.0.0.1:8085"}) {
            // Toasts are reset each round so the assertion reads this round's toast and not one
            // left from the round before.
            ShadowToast.reset();
            type(a, R.id.edSUrl, bad);
            click(root(a), R.id.btnSave);
            assertEquals(bad, "Please enter valid url.", ShadowToast.getTextOfLatestToast());
            assertPanel(a, R.id.ll_server_url);
        }
        // After three refusals no URL has been stored.
        assertEquals("", BaseApplication.mDatabaseHandler.getUrl());

        // Case does not matter; a second save replaces the first.
        type(a, R.id.edSUrl, "HTTPS://sales.example.com");
        // An upper-case scheme is accepted, which moves the screen to the login panel.
        click(root(a), R.id.btnSave);
        // The long press is needed to reach the URL panel again after that successful save.
        a.findViewById(R.id.ll_login).performLongClick();
        type(a, R.id.edSUrl, server.url());
        click(root(a), R.id.btnSave);
        // The second save has replaced the first URL.
        assertEquals(server.url(), BaseApplication.mDatabaseHandler.getUrl());
    }

    @Test
    public void theEyeInThePasswordBoxShowsThePasswordOnlyWhenItIsTapped() {
        LoginActivity a = launchLogin();
        type(a, R.id.edSUrl, server.url());
        click(root(a), R.id.btnSave);
        EditText password = field(a, R.id.edPassword).getEditText();
        // Before the tap the box masks the password; after it the box shows the text plainly
        // through HideReturnsTransformationMethod.
        liftOn(password, false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        liftOn(password, true);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void seedUserLogsInToTheHomeGrid() {
        MainActivity main = login("admin", "admin123");
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void refusedLoginsStayOnTheLoginPanel() {
        // A wrong password gets the server's refusal toast; no activity is started and
        // LoginController stays logged out.
        LoginActivity a = submitLogin("admin", "wrong");
        awaitToast("The user name or password is incorrect.");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(LoginController.getInstance().isLoggedIn());

        // Toasts are cleared so the count checked later covers only the empty-username attempt.
        ShadowToast.reset();
        type(a, R.id.edEmail, "");
        type(a, R.id.edPassword, "admin123");
        click(root(a), R.id.btnLogin);
        // An empty user name is reported as an error on the field itself, not as a toast.
        assertEquals("Please enter your username",
                String.valueOf(field(a, R.id.edEmail).getEditText().getError()));
        // Two seconds of main-looper time pass with no toast and no started activity, so the empty
        // name stops the login before any request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void nextStartWithASavedSessionLogsInByItself() {
        // This login saves the session that the next LoginActivity start picks up.
        login("sales", "sales123");

        // The saved user name and password are filled in, and MainActivity starts without the
        // login button being tapped.
        LoginActivity again = launchLogin();
        assertEquals("sales", field(again, R.id.edEmail).getEditTextValue());
        assertEquals("sales123", field(again, R.id.edPassword).getEditTextValue());
        Intent next = awaitStarted(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sales", LoginController.getInstance().getLoginName());
    }

    @Test
    public void forgotPasswordNeedsAnEmailAndBackReturnsToLogin() {
        LoginActivity a = launchLogin();
        type(a, R.id.edSUrl, server.url());
        click(root(a), R.id.btnSave);

        // The forgot-password panel checks for an email before sending anything; its toast appears
        // at once.
        click(root(a), R.id.tv_forgot_password);
        assertPanel(a, R.id.ll_Forgot_Password);
        click(root(a), R.id.btnForgotPasswrod);
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());

        // Back on the forgot panel returns to the login panel and does not finish the activity.
        a.onBackPressed();
        assertPanel(a, R.id.ll_login);
        assertFalse(a.isFinishing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsEndsTheSession() {
        MainActivity main = login("admin", "admin123");
        // After forgetTokens the server rejects the current token, so the next call that needs it
        // fails.
        server.forgetTokens();

        click(main.findViewById(R.id.main_container), R.id.ll_order);
        assertTrue(shown(main) instanceof OrderFragment);
        // The order search is the first call made after the token was forgotten.
        click(shown(main).getView(), R.id.btn_search);
        awaitToast("Session Expired, Please login again.");

        // The expired session finishes MainActivity, starts LoginActivity and logs LoginController
        // out.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(LoginController.getInstance().isLoggedIn());

        // The saved credentials went with the session: no auto-login on the next start.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Two seconds of idle time give any auto-login the chance to start an activity; none may
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPanel(a, R.id.ll_login);
        // The user name box comes back empty because the saved credentials were cleared with the
        // session.
        assertEquals("", field(a, R.id.edEmail).getEditTextValue());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static View root(LoginActivity a) {
        // The decor view lets click find views in every panel of the window.
        return a.getWindow().getDecorView();
    }

    private static MaterialTextField field(LoginActivity a, int id) {
        return (MaterialTextField) a.findViewById(id);
    }

    /** Exactly one of the three panels of the login screen is shown. */
    private static void assertPanel(LoginActivity a, int shown) {
        // Each panel's resource entry name is used as the assertion message, so a failure names
        // the panel that was wrongly shown or hidden.
        for (int id : new int[] {R.id.ll_server_url, R.id.ll_login, R.id.ll_Forgot_Password}) {
            assertEquals(a.getResources().getResourceEntryName(id), id == shown,
                    a.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
