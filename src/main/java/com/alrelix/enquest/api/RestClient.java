/*
 * A static helper sends JSON GET and POST requests through one shared asynchronous HTTP client and
 * turns each reply into a typed result for a RequestListener. Each public call first sets
 * timeouts, JSON and gzip headers and, when logged in, an Authorization header, then builds the
 * full URL from a stored base address. Replies are parsed into Manage; valid ones go through
 * verifyResponse, which reads the ModelData part into the class or type the RequestCode names.
 * Invalid replies and failures are shown as toasts, and some reach the listener through
 * onException. One shared progress dialog is shown when a request starts and hidden when it ends.
 */
package com.alrelix.enquest.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.Html;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.LoginActivity;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.ErrorTableDialog;
import com.alrelix.enquest.fragments.HomeFragment;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.ErrorList;
import com.alrelix.enquest.models.StockErrorList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    /**
     * The one client is shared by every request, so headers and timeouts set for one call stay in
     * force for later GET and POST calls; cancelAllRequest is the only place that replaces it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Built once and reused for all parsing here; the builder options only change how objects are
     * written out, which matters to callers that serialize through getGson.
     */
    private static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();
   /**
    * The single progress dialog for the whole app: showProgressDialog creates it or shows it
    * again, and hideProgressDialog clears it once a showing dialog has been dismissed.
    */
   private static ProgressDialog progressDialog;
    /**
     * A Handler made with the no-argument constructor is tied to the Looper of the thread that
     * first loads this class, and hideProgressDialog's runnables run on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * Hands out the same configured instance, so other code serializes with the same settings this
     * class uses.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Passing true lets running requests be interrupted; the new client starts with no headers, so
     * the next get or post has to set them up again.
     */
    public static void cancelAllRequest() {
        client.cancelAllRequests(true);
        hideProgressDialog(0);
        client = new AsyncHttpClient();
    }

    /**
     * Sets up the shared client, then hands off to the private overload, which checks connectivity
     * and sends the body.
     */
    public static void post(final Activity context, String url, JSONObject jsonParams,
            final RequestListener responseHandler, final RequestCode requestCode,
            Boolean isFinalRequest) {
        // Connect and response timeouts are both 60000 ms, which is 60 seconds.
        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.setResponseTimeout(60000);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept-Encoding", "gzip");
        // Authorization is sent as "<tokenType> <accessToken>" only when both parts are non-null.
        // Once set on the shared client, it stays there until cancelAllRequest replaces the
        // client.
        if (LoginController.getInstance().getTokenType() != null
                && LoginController.getInstance().getAccessToken() != null) {
            client.addHeader("Authorization",
                    LoginController.getInstance().getTokenType() + " " + LoginController
                            .getInstance().getAccessToken());
        }

        // The 500 and false fill the private overload's delay and isShowError parameters; with
        // false, the empty-toast branch in its success handler is skipped.
        post(context, url, jsonParams, responseHandler, requestCode, isFinalRequest, 500,
                false);
    }

    /**
     * Sends params as the query string and reports the parsed result to responseHandler under the
     * given requestCode.
     */
    public static void get(final Activity context, String url, RequestParams params,
            final RequestListener responseHandler, final RequestCode requestCode,
            Boolean isFinalRequest) {

        // Same header setup as post; because the client is shared, whichever method runs last
        // leaves its headers on it.
        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.setResponseTimeout(60000);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept-Encoding", "gzip");

        if (LoginController.getInstance().getTokenType() != null
                && LoginController.getInstance().getAccessToken() != null) {
            client.addHeader("Authorization",
                    LoginController.getInstance().getTokenType() + " " + LoginController
                            .getInstance().getAccessToken());
        }

        // When there is no connection, no request is made and the listener is never called; only
        // the else branch's toast is shown.
        if (Util.getInstance().isConnectingToInternet()) {
            Logger.info(getAbsoluteUrl(url) + " " + params);
            // The callbacks below run asynchronously, so this method returns before any result
            // arrives.
            client.get(context, getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Logger.info("onStart");
                            // onRequestInit is called without the null check used elsewhere, so a
                            // request sent with a null listener fails here.
                            showProgressDialog(context);
                            responseHandler.onRequestInit();
                        }

                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header
                                [] headers, byte[] responseBody) {
                            Logger.info("onSuccess" + statusCode);
                            Logger.info("onSuccess" + new String(responseBody));
                            // The body is decoded with the platform default charset before it is
                            // parsed.
                            String response = new String(responseBody);
                            // Every reply is first read as the Manage envelope, whose isValid
                            // decides between the success path and the error path.
                            Manage manage = gson.fromJson(response, Manage.class);
                            if (manage.isValid()) {
                                // verifyResponse returns null when there is no usable ModelData,
                                // so onComplete may receive null even on success.
                                Object object = verifyResponse(response, manage, requestCode);
                                if (responseHandler != null) {
                                    responseHandler.onComplete(requestCode, object);
                                }
                                hideProgressDialog(0);
                            } else {
                                // The toast lists only the first message of each error entry, one
                                // per line; two entries whose first messages are "A" and "B" give
                                // "A\nB\n".
                                List<ErrorList> errorListList = manage.getErrorList();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < errorListList.size(); i++) {
                                    stringBuilder.append(
                                            errorListList.get(i).getErrorMessages().get(0)
                                                    .getAsString() + "\n");
                                }
                                Util.getInstance().setToast(context, stringBuilder.toString());
                                hideProgressDialog(0);
                                // Only these two request codes tell the listener about an invalid
                                // reply; for others the toast is the only signal. statusCode here
                                // is the HTTP success code, and the error is null.
                                if (requestCode == RequestCode.GetStockItemImage) {
                                    if(responseHandler!=null){
                                        responseHandler.onException(statusCode, null,requestCode);
                                    }
                                } else if (requestCode == RequestCode.PrintTransaction) {
                                    if (responseHandler != null) {
                                        responseHandler
                                                .onException(statusCode, null, requestCode);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header
                                [] headers,
                                byte[] responseBody, Throwable error) {
                            Logger.info("onFailure" + statusCode);
                            // The dialog is hidden before any branch, so it goes away whatever the
                            // status.
                            error.printStackTrace();
                            Logger.info("onException" + error.getMessage());
                            hideProgressDialog(0);
                            // 401 logs the user out and moves to LoginActivity without calling the
                            // listener.
                            if (statusCode == 401) {
                                LoginController.getInstance().logout();
                                Util.getInstance().setToast(context,
                                        "Session Expired, Please login " + "again.");
                                Util.getInstance()
                                        .transitionToActivity(context, LoginActivity.class, true);
                            } else if (statusCode == 0) {
                                // Status 0 means no HTTP response was received. The listener is
                                // called only when the error has a message, but the cast that
                                // follows always runs, so this path requires context to be a
                                // MainActivity.
                                if (responseHandler != null && error.getMessage() != null) {
                                    Util.getInstance().setToast(context, error.getMessage());
                                    responseHandler
                                            .onException(statusCode, error, requestCode);
                                }
                                ((MainActivity) context).showFragment(HomeFragment.newInstance());
                            } else if (responseHandler != null && error.getMessage() != null) {
                                // Any other status reaches the listener only when the error
                                // message is non-null; otherwise the failure is only logged.
                                Util.getInstance().setToast(context, error.getMessage());
                                responseHandler
                                        .onException(statusCode, error, requestCode);
                            }
                        }
                    });
        } else {
            // Offline requests only hide the dialog and show a toast.
            hideProgressDialog(0);
            Util.getInstance()
                    .setToast(context, context.getResources().getString(R.string.internet_problem));
        }
    }


    /**
     * Plain string concatenation with no separator added, so base "X/" and relative "Orders" give
     * "X/Orders"; one of the two must carry the slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BaseApplication.mDatabaseHandler.getUrl() + relativeUrl;
    }


    /**
     * Does the real POST for the public overload, using the headers it has just set on the shared
     * client.
     */
    private static void post(final Activity context, String url, JSONObject jsonParams,
            final RequestListener responseHandler, final RequestCode requestCode,
            Boolean isFinalRequest, int delayResponseTime, final Boolean isShowError) {

        if (Util.getInstance().isConnectingToInternet()) {
            Logger.info(getAbsoluteUrl(url) + " " + jsonParams);
            StringEntity entity = null;
            // The entity stays null when jsonParams is null or encoding fails, and the POST is
            // then sent with no body.
            if (jsonParams != null) {
                try {
                    entity = new StringEntity(jsonParams.toString(), "application/json", "UTF-8");
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String fullURL = getAbsoluteUrl(url);
            Logger.info("fullurl = " + fullURL);

            // The content type is also passed here, alongside the one set on the entity.
            client.post(context, fullURL, entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            showProgressDialog(context);
                            responseHandler.onRequestInit();
                        }

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header
                                [] headers,
                                byte[] responseBody) {
                            Logger.info("onSuccess" + statusCode);
                            Logger.info("onSuccess" + new String(responseBody));
                            String response = new String(responseBody);
                            Manage manage = gson.fromJson(response, Manage.class);
                            // Same envelope check as in get; the valid branch builds the typed
                            // result through verifyResponse.
                            if (manage.isValid()) {
                                Object object = verifyResponse(response, manage, requestCode);
                                if (responseHandler != null) {
                                    // When isShowError is true, an empty toast is raised on the
                                    // application context for every code except CallLogin.
                                    if (isShowError) {
                                        if (requestCode != RequestCode.CallLogin) {
                                            Util.getInstance().setToast(
                                                    (Activity) BaseApplication.mContext, "");
                                        }
                                    }
                                    responseHandler.onComplete(requestCode, object);
                                }
                                hideProgressDialog(0);
                            } else {
                                // An invalid SaveDispatchNote reply is handled only when a
                                // listener exists; with a null listener nothing is shown.
                                if (requestCode == RequestCode.SaveDispatchNote) {
                                    if (responseHandler != null) {
                                        List<StockErrorList> stockErrorList = manage
                                                .getStockErrorList();
                                        // Per-item stock errors are shown in a table dialog; the
                                        // listener hears of the failure only after the user
                                        // confirms it.
                                        if(stockErrorList!=null&&stockErrorList.size()>0){
                                            ErrorTableDialog errorTableDialog = ErrorTableDialog
                                                    .newInstance(stockErrorList,
                                                            new ActionClickListener() {
                                                                @Override
                                                                public void onClick(int position, Object object) {
                                                                    // RESULT_OK from the non-cancelable table dialog
                                                                    // is the only click that reports onException.
                                                                    if (position == Activity.RESULT_OK) {
                                                                        responseHandler
                                                                                .onException
                                                                                        (statusCode,
                                                                                                null, requestCode);
                                                                    }
                                                                }
                                                            });

                                            // setCancelable(false) is called after show, so the
                                            // dialog cannot be dismissed by back or an outside
                                            // touch and closes only through its own click.
                                            errorTableDialog.show(context.getFragmentManager(), "");
                                            errorTableDialog.setCancelable(false);
                                        }else{
                                            // Without stock errors the reply falls back to the
                                            // joined first messages, and the listener is not
                                            // called.
                                            List<ErrorList> errorListList = manage.getErrorList();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int i = 0; i < errorListList.size(); i++) {
                                                stringBuilder.append(
                                                        errorListList.get(i).getErrorMessages().get(0)
                                                                .getAsString() + "\n");
                                            }
                                            Util.getInstance()
                                                    .setToast(context, stringBuilder.toString());

                                        }
                                    }
                                } else {

                                    // For every other request code the joined error messages are
                                    // shown as a toast.
                                    List<ErrorList> errorListList = manage.getErrorList();
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < errorListList.size(); i++) {
                                        stringBuilder.append(
                                                errorListList.get(i).getErrorMessages().get(0)
                                                        .getAsString() + "\n");
                                    }
                                    Util.getInstance()
                                            .setToast(context, stringBuilder.toString());
                                    // Of these codes, only GetDispatchNoteDetailForSalesOrders
                                    // also reports the invalid reply to the listener, with a null
                                    // error.
                                    if(requestCode == RequestCode.GetDispatchNoteDetailForSalesOrders) {
                                        if (responseHandler != null) {
                                            responseHandler
                                                    .onException(statusCode, null, requestCode);
                                        }
                                    }
                                }
                                hideProgressDialog(0);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header
                                [] headers,
                                byte[] responseBody, Throwable error) {
                            Logger.info("onFailure" + statusCode);
                            error.printStackTrace();
                            Logger.info("onException" + error.getMessage());
                            hideProgressDialog(0);
                            // 401 handling matches get: logout, toast and move to login, with no
                            // listener call.
                            if (statusCode == 401) {
                                LoginController.getInstance().logout();
                                Util.getInstance().setToast(context,
                                        "Session Expired, Please login " + "again.");
                                Util.getInstance()
                                        .transitionToActivity(context, LoginActivity.class, true);
                            } else if (statusCode == 0) {
                                // As in get, this needs a MainActivity context, because the cast
                                // runs even when the message is null.
                                if (responseHandler != null && error.getMessage() != null) {
                                    Util.getInstance().setToast(context, error.getMessage());
                                    responseHandler
                                            .onException(statusCode, error, requestCode);
                                }
                                ((MainActivity) context).showFragment(HomeFragment.newInstance());
                            } else if (responseHandler != null) {
                                // Unlike get, this branch has no null-message check, so the
                                // listener is called for every other status and the toast may get
                                // a null message.
                                Util.getInstance().setToast(context, error.getMessage());
                                responseHandler
                                        .onException(statusCode, error, requestCode);
                            }
                        }

                        // Only logs; the dialog is hidden in onSuccess and onFailure instead.
                        @Override
                        public void onFinish() {
                            Logger.info("onFinish");
                        }
                    });
        } else {
            hideProgressDialog(0);
            Util.getInstance()
                    .setToast(context, context.getResources().getString(R.string.internet_problem));
        }
    }

    /**
     * Turns the raw response into the object that requestCode asks for: the whole Manage envelope,
     * a List read from a ModelData array, or a single object read from ModelData. Any parse error
     * leaves null.
     */
    private static <T> Object verifyResponse(String response, Manage manage,
            RequestCode requestCode) {
        Object object = null;
        JSONObject jsonObject = null;
        // If this parse fails, jsonObject stays null, and the later has call throws inside the
        // second try, so the result is null.
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A Manage target re-reads the whole response rather than just ModelData.
            if (requestCode.getLocalClass().equals(Manage.class)) {
                object = gson.fromJson(response, Manage.class);
            } else {
                // A reply without a ModelData key gives null.
                if (jsonObject.has("ModelData")) {
                    // For an array class such as Foo[], ModelData [{...},{...}] becomes Foo[2] and
                    // is then wrapped as a fixed-size List of two elements.
                    if (requestCode.getLocalClass().isArray()) {
                        object = gson.fromJson(jsonObject.getJSONArray("ModelData").toString(),
                                requestCode.getLocalClass());
                        object = Arrays.asList((Object[]) object);
                    } else {
                        // An empty ModelData object {} gives null rather than an empty instance.
                        if (!jsonObject.getJSONObject("ModelData").toString().equals("{}")) {
                            Logger.info("" + jsonObject.getJSONObject("ModelData"));
                            // A non-null local type is used in its place, which allows generic
                            // targets that a plain Class cannot describe.
                            if (requestCode.getLocalType() == null) {
                                object = gson.fromJson(
                                        jsonObject.getJSONObject("ModelData").toString(),
                                        requestCode.getLocalClass());
                            } else {
                                object = gson.fromJson(
                                        jsonObject.getJSONObject("ModelData").toString(),
                                        requestCode.getLocalType());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is caught here, including a ModelData that is null or is not an object,
            // so callers receive null.
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Posts the dismiss to mHandler after delayResponseTime milliseconds. The field is cleared
     * only if the dialog was showing; a created but hidden dialog is kept for reuse. The dialog
     * of a destroyed activity went with its window, so it is only let go.
     */
    public static void hideProgressDialog(long delayResponseTime) {
        // Every call in this class passes 0, which still defers the dismiss to the handler's
        // queue.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        // The owner activity is set in showProgressDialog, so dialogs made there
                        // always have one.
                        if (!progressDialog.getOwnerActivity().isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                    }
                }
            }
        }, delayResponseTime);

    }

        /**
         * Shows the shared dialog for the given activity; the request callbacks hide it when the
         * request ends.
         */
        public static void showProgressDialog(final Activity context) {
        if (context != null) {
            // Posted to the activity's UI thread, so it may run after code that was queued earlier
            // on that thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity gets no dialog, and the request goes on without one.
                    if (!context.isFinishing()) {
                        // The dialog is created once and bound to the first activity that shows
                        // it; later calls from another activity show that same dialog again.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setOwnerActivity(context);
                            progressDialog
                                    .setMessage(Html.fromHtml("<font color='#000000'>Please Wait...</font>"));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } else {
                            // A dialog that is already showing is left as it is, so requests that
                            // overlap share one dialog.
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }
}
