/*
 * Builds the login screen, which switches among three panels (login, server URL, forgot password)
 * and signs a user in against a server whose base URL is kept by BaseApplication's database
 * handler. At start it checks the write-storage permission and asks for it if missing. It then
 * shows the URL panel when no URL is stored, or, for a user already logged in, refills the saved
 * credentials and logs in again automatically. callLogin posts a password-grant form with
 * AsyncHttpClient; a 200 reply is parsed by Gson into Login, handed to LoginController, and the
 * app moves to MainActivity. Network changes arrive through a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.alrelix.enquest.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.ConnectivityReceiver;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.PrefHelper;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.Login;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.alrelix.enquest.widget.MaterialTextField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as a RequestListener so a CallLogin result delivered through onComplete ends the same way
 * as the direct HTTP path in callLogin, and as a connectivity listener once onResume registers it
 * with the application.
 */
public class LoginActivity extends AppCompatActivity implements RequestListener, ConnectivityReceiver.ConnectivityReceiverListener {
    FlatButton btnSave,
            btnForgotPasswrod,
            btnLogin;

    MaterialTextField edFp,
            edSUrl,
            edPassword,
            edEmail;

    AppCompatCheckBox cb_rememberme;
    LinearLayout ll_Forgot_Password,
            ll_login,
            ll_server_url;

    TextView tv_forgot_password;
    public ConstraintLayout clayout;
    /**
     * Rebuilt on every callLogin and read later inside the response callback, so it is never null
     * by the time onSuccess parses a reply.
     */
    Gson gson;
    /**
     * Created lazily by showProgressDialog and set back to null by hideProgressDialog, so the next
     * show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver outlives the activity.
     */
    ConnectivityReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // Relaxes the main-thread policy so that disk or network work done on the UI thread is
            // not flagged by StrictMode.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(100);
        networkChangeReceiver = new ConnectivityReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);


        // These lookups must all finish before showLogin and the listeners below, which read the
        // panel and field references.
        btnLogin = GenericView.findViewById(LoginActivity.this, R.id.btnLogin);
        ll_login = GenericView.findViewById(LoginActivity.this, R.id.ll_login);
        ll_Forgot_Password = GenericView.findViewById(LoginActivity.this, R.id.ll_Forgot_Password);
        ll_server_url = GenericView.findViewById(LoginActivity.this, R.id.ll_server_url);
        edEmail = GenericView.findViewById(LoginActivity.this, R.id.edEmail);
        edPassword = GenericView.findViewById(LoginActivity.this, R.id.edPassword);
        cb_rememberme = GenericView.findViewById(LoginActivity.this, R.id.cb_rememberme);
        tv_forgot_password = GenericView.findViewById(LoginActivity.this, R.id.tv_forgot_password);
        btnForgotPasswrod = GenericView.findViewById(LoginActivity.this, R.id.btnForgotPasswrod);
        edFp = GenericView.findViewById(LoginActivity.this, R.id.edFp);
        clayout = GenericView.findViewById(LoginActivity.this, R.id.clayout);
        edSUrl = GenericView.findViewById(LoginActivity.this, R.id.edSUrl);
        btnSave = GenericView.findViewById(LoginActivity.this, R.id.btnSave);

        //By Default
        showLogin();

        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });

        btnForgotPasswrod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edFp.getEditTextValue().length() > 0) {

                } else {
                    Util.getInstance().setToast(LoginActivity.this, "Please enter email");
                }

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edSUrl.getEditTextValue().length() > 10 && (edSUrl.getEditTextValue().toLowerCase().startsWith("http://") || edSUrl.getEditTextValue().toLowerCase().startsWith("https://"))) {

                    // If getUrl returns an empty string the URL is added with addUrl, otherwise
                    // the stored one is replaced with updateUrl.
                    if (BaseApplication.mDatabaseHandler.getUrl().equals("")) {
                        BaseApplication.mDatabaseHandler.addUrl(edSUrl.getEditTextValue());
                    } else {
                        BaseApplication.mDatabaseHandler.updateUrl(edSUrl.getEditTextValue());
                    }
                    showLogin();
                } else {
                    Util.getInstance().setToast(LoginActivity.this, "Please enter valid url.");
                }


            }
        });



        edPassword.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index 2 is the right-hand slot of the array that getCompoundDrawables returns,
                // in left, top, right, bottom order.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch counts as hitting the eye icon when it is released inside the icon's
                    // width from the right edge. For example, with a 600 px field and a 48 px
                    // icon, any release at x of 552 or more toggles visibility.
                    if (event.getX() >= (edPassword.getEditText().getWidth() - edPassword.getEditText().getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        //password visibility toggle clicked
                        Drawable[] drawable = edPassword.getEditText().getCompoundDrawables();
                        // Finds which state is showing by comparing the bitmap of the current
                        // right drawable with that of the hide icon. When they match, the text is
                        // revealed and the icon switches to show; otherwise the text is masked
                        // again.
                        if (((BitmapDrawable) drawable[DRAWABLE_RIGHT]).getBitmap() == ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_password_hide)).getBitmap()) {
                            edPassword.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_password_show, 0);
                            edPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            edPassword.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_password_hide, 0);
                            edPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Returning true consumes the touch so it does not also move the cursor;
                        // touches outside the icon return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is checked here; the password is sent as typed, even when
                // empty.
                if (edEmail.getEditTextValue().length() > 0) {
                    callLogin();
                } else if (edEmail.getEditTextValue().length() <= 0) {
                    edEmail.setError("Please enter your username");
                }
            }
        });

        ll_login.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showServerUrl();
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });


        // Posting defers the startup check until onCreate has returned and the main looper runs
        // the message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (CheckingPermissionIsEnabledOrNot()) {

                    // A stored URL longer than one character counts as configured; anything else
                    // sends the user to the URL panel first.
                    if (BaseApplication.mDatabaseHandler.getUrl() != null && BaseApplication.mDatabaseHandler.getUrl().length() > 1) {
                        edSUrl.getEditText().setText(BaseApplication.mDatabaseHandler.getUrl());
                        // Auto-login runs only for a session LoginController already reports as
                        // logged in, using the credentials saved after the last successful login.
                        if (LoginController.getInstance().isLoggedIn()) {
                            String un = PrefHelper.getString("LOGIN_USERNAME", null);
                            String pw = PrefHelper.getString("LOGIN_PASSWORD", null);
                            if (PrefHelper.getString("LOGIN_USERNAME", null) != null) {
                                edEmail.getEditText().setText(un);
                            }
                            if (PrefHelper.getString("LOGIN_PASSWORD", null) != null) {
                                edPassword.getEditText().setText(pw);
                            }
                            callLogin();
                        }
                    } else {
                        showServerUrl();
                    }

                } else {
                    // Calling method to enable permission.
                    RequestMultiplePermission();

                }

            }
        });

    }


    // Checking permission is enabled or not using function starts from here.
    public boolean CheckingPermissionIsEnabledOrNot() {
        // Reads the grant state of WRITE_EXTERNAL_STORAGE from the application context.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        return hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    // Calling this function to enable runtime permission.
    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests exist only from Marshmallow on; on older releases nothing is
            // requested here.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }


    /**
     * The code passed to requestPermissions; onRequestPermissionsResult matches this value to tell
     * the storage request apart.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    private void callLogin() {
        // Without a connection no request is built and only the internet-problem string is shown.
        if (Util.getInstance().isConnectingToInternet()) {

            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .enableComplexMapKeySerialization()
                    .serializeNulls()
                    .setPrettyPrinting()
                    .create();

            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Content-Type", "application/x-www-form-urlencoded");
            client.addHeader("Accept-Encoding", "gzip");

            RequestParams params = new RequestParams();
            try {
                // Sent as form fields for a password grant: grant_type, username and password,
                // read straight from the two text fields.
                params.put("grant_type", "password");
                params.put("username", edEmail.getEditTextValue());
                params.put("password", edPassword.getEditTextValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.info("url =" + BaseApplication.mDatabaseHandler.getUrl() + ApiList.Enquest.Login.getUrl());
            try {
                // The target is the stored base URL with the Login path appended, so a wrong base
                // URL shows up either as a thrown exception, caught below, or as an onFailure
                // callback.
                client.post(this, BaseApplication.mDatabaseHandler.getUrl() + ApiList.Enquest.Login.getUrl(), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        // Only status 200 is handled; any other success code leaves the screen
                        // unchanged.
                        if (statusCode == 200) {
                            String response = new String(responseBody);
                            // Any previous session is cleared before the new Login is processed,
                            // so processLogIn starts from a logged-out state.
                            LoginController.getInstance().logout();
                            Login login = gson.fromJson(response, Login.class);
                            Logger.info("login response =" + login.toString());

                            // Saves the trimmed username and password; the startup and permission
                            // paths read them back to refill the fields for auto-login.
                            PrefHelper.setString("LOGIN_USERNAME", edEmail.getEditTextValue().trim());
                            PrefHelper.setString("LOGIN_PASSWORD", edPassword.getEditTextValue().trim());

                            LoginController.getInstance().processLogIn(login);
                            Util.getInstance().transitionToActivity(LoginActivity.this, MainActivity.class, true);

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        // A 400 reply is read as JSON, and its error_description, when present, is
                        // shown as a toast; if the body cannot be parsed, only the stack trace is
                        // printed.
                        if (statusCode == 400) {
                            String response = new String(responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error_description")) {
                                    Util.getInstance().setToast(LoginActivity.this, jsonObject.get("error_description").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error != null) {
                            if (error.getMessage() != null) {
                                Util.getInstance().setToast(LoginActivity.this, error.getMessage());
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // Reached when post itself throws before any callback, which is reported as a URL
                // problem.
                Util.getInstance().setToast(this, "You cannot connect with Server.\nPlease check URL.");
                ex.printStackTrace();
            }

        } else {
            Util.getInstance().setToast(this, getResources().getString(R.string.internet_problem));
        }
    }

    /**
     * Built while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Dismisses after delayResponseTime milliseconds, and only when the dialog exists and is
     * showing; the null reset lets showProgressDialog create a new one next time.
     */
    public void hideProgressDialog(long delayResponseTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null
                        && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, delayResponseTime);
    }


    public void showProgressDialog(final Activity context) {


        if (context != null) {
            // Runs on the UI thread, so callers on any thread may use it; a finishing activity is
            // skipped so no dialog is shown on a window that is going away.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (!context.isFinishing()) {
                        // Reuses an existing hidden dialog instead of stacking a second one.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(context);

                            progressDialog.setMessage(Html.fromHtml("<font color='#000000'>Please Wait...</font>"));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } else if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The three panels are mutually exclusive: each show method makes one visible and hides the
     * other two.
     */
    private void showLogin() {
        ll_login.setVisibility(View.VISIBLE);
        ll_server_url.setVisibility(View.GONE);
        ll_Forgot_Password.setVisibility(View.GONE);


    }

    private void showForgotPassword() {
        ll_login.setVisibility(View.GONE);
        ll_server_url.setVisibility(View.GONE);
        ll_Forgot_Password.setVisibility(View.VISIBLE);

    }

    private void showServerUrl() {
        // Prefills the field with the stored URL so the user edits the current value instead of
        // retyping it.
        edSUrl.getEditText().setText(BaseApplication.mDatabaseHandler.getUrl());
        ll_login.setVisibility(View.GONE);
        ll_server_url.setVisibility(View.VISIBLE);
        ll_Forgot_Password.setVisibility(View.GONE);

    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {

            case CallLogin:
                // Ignores any result for CallLogin that is not a Login. A Login is saved as text
                // under PREF_LOGIN_RESPONSE, then processed and navigated like the direct HTTP
                // success path.
                if (object instanceof Login) {
                    Login login = (Login) object;
                    PrefHelper.setString("PREF_LOGIN_RESPONSE", login.toString());
                    LoginController.getInstance().processLogIn(login);
                    Util.getInstance().transitionToActivity(this, MainActivity.class, true);
                    Logger.info("login response = " + login.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable exception, RequestCode requestCode) {
        // Shows the throwable's message for every request code and ignores statusCode.
        Logger.info("onException=" + exception.getMessage());
        Util.getInstance().setToast(this, exception.getMessage());
    }


    @Override
    public void onBackPressed() {
        // From the URL or forgot-password panel, back returns to the login panel; only from the
        // login panel does it leave the activity.
        if (ll_login.getVisibility() == View.GONE)
            showLogin();
        else
            super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS:

                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial, which shows a toast and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if (BaseApplication.mDatabaseHandler.getUrl() != null && BaseApplication.mDatabaseHandler.getUrl().length() > 1) {
                        edSUrl.getEditText().setText(BaseApplication.mDatabaseHandler.getUrl());
                        if (LoginController.getInstance().isLoggedIn()) {
                            String un = PrefHelper.getString("LOGIN_USERNAME", null);
                            String pw = PrefHelper.getString("LOGIN_PASSWORD", null);
                            if (PrefHelper.getString("LOGIN_USERNAME", null) != null) {
                                edEmail.getEditText().setText(un);
                            }
                            if (PrefHelper.getString("LOGIN_PASSWORD", null) != null) {
                                edPassword.getEditText().setText(pw);
                            }
                            callLogin();
                        }
                    } else {
                        showServerUrl();
                    }


                }
                else {
                    Util.getInstance().setToast(this, "You must allow storage permission.");
                    finish();
                }
                break;

            default:
                // Any other request code runs the same URL and auto-login branch without checking
                // the grant results.
                if (BaseApplication.mDatabaseHandler.getUrl() != null && BaseApplication.mDatabaseHandler.getUrl().length() > 1) {
                    edSUrl.getEditText().setText(BaseApplication.mDatabaseHandler.getUrl());
                    if (LoginController.getInstance().isLoggedIn()) {
                        String un = PrefHelper.getString("LOGIN_USERNAME", null);
                        String pw = PrefHelper.getString("LOGIN_PASSWORD", null);
                        if (PrefHelper.getString("LOGIN_USERNAME", null) != null) {
                            edEmail.getEditText().setText(un);
                        }
                        if (PrefHelper.getString("LOGIN_PASSWORD", null) != null) {
                            edPassword.getEditText().setText(pw);
                        }
                        callLogin();
                    }
                } else {
                    showServerUrl();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this activity receives the callbacks while it is in
        // front.
        BaseApplication.getInstance().setConnectivityListener(LoginActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Passes the new state to showLoginSnack, which reports connectivity to the user on this
        // screen.
        Util.getInstance().showLoginSnack(this, isConnected);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
