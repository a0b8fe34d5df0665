/*
 * Sets up the app-wide state once per process in onCreate, in a fixed order: the instance, the
 * files folder path, then the DatabaseHandler that needs that path, and last a lifecycle callback
 * that keeps mContext on the foreground Activity. Screens read these static fields directly
 * instead of passing them around. mSocket stays null until the printer code assigns it.
 */
package com.alrelix.enquest;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;

import com.alrelix.enquest.Utils.ConnectivityReceiver;
import com.alrelix.enquest.database.DatabaseHandler;

/**
 * Application class (named in the manifest). Holds the app-wide state the screens share: the
 * database with the server URL, the folder for local files, the current Activity and the
 * connected Bluetooth printer socket.
 */
public class BaseApplication extends Application {

    /**
     * Folder the app writes its files to (the SQLite database and the signature test.jpg).
     */
    public static String filesDirPath;
    /**
     * Built once in onCreate and shared by all screens; it is null before onCreate runs.
     */
    public static DatabaseHandler mDatabaseHandler;
    /**
     * The Activity that was resumed last, or the application until the first one is resumed.
     */
    public static Context mContext;
    /**
     * Socket of the connected Bluetooth printer; null while no printer is connected.
     */
    public static BluetoothSocket mSocket;

    private static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = this;
        // Must be set before the DatabaseHandler is built, because its file name is joined to it.
        filesDirPath = getFilesDir().getAbsolutePath();
        mDatabaseHandler = new DatabaseHandler(this);

        // Only onActivityResumed does any work. Nothing clears mContext when an Activity pauses or
        // is destroyed, so it keeps pointing at the last resumed one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return mInstance;
    }

    /**
     * The listener is told about every connectivity change ConnectivityReceiver receives.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The field is static and holds a single listener, so each call replaces the previous one
        // and only the last screen to register gets updates.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
