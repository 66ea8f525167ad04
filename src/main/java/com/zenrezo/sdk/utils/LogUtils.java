package com.zenrezo.sdk.utils;

import android.util.Log;

/**
 * Every overload logs under the fixed tag "AvalonSDK", with the given message.
 */
public class LogUtils {

    public static void e(String message, Exception exception) {
        Log.e("AvalonSDK", message, exception);
    }

    public static void e(String message) {
        Log.e("AvalonSDK", message);
    }

    public static void i(String message) {
        Log.i("AvalonSDK", message);
    }

    public static void d(String message) {
        Log.d("AvalonSDK", message);
    }

}
