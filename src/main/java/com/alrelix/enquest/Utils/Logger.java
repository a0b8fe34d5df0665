/*
 * Sends info-level messages to logcat under one fixed tag, so they can be filtered together.
 */
package com.alrelix.enquest.Utils;

import android.util.Log;

/**
 * Writes the app's debug messages to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "Enquest";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
