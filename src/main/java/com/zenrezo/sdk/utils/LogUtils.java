package com.zenrezo.sdk.utils;

import android.util.Log;

/**
 * Every overload logs under the fixed tag "AvalonSDK"; the argument named tag is the message text.
 */
public class LogUtils {

    public static void e(String tag, Exception exception) {
        Log.e("AvalonSDK", tag, exception);
    }

    public static void e(String tag) {
        Log.e("AvalonSDK", tag);
    }

    public static void i(String tag) {
        Log.i("AvalonSDK", tag);
    }

    public static void d(String tag) {
        Log.d("AvalonSDK", tag);
    }

}
