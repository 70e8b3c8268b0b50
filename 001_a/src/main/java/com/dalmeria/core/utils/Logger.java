/*
 * Joins the message parts and writes them to android.util.Log at the level of the call.
 */
package com.dalmeria.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void i(String tag, String... msg) {
        Log.i(tag, TextUtils.join("", msg));
    }

    public static void d(String tag, String... msg) {
        Log.d(tag, TextUtils.join("", msg));
    }
}
