package com.mellelia.jackpot;

/**
 * The Jackpot library's log, under one tag. Debug lines are written only while loggable, which
 * JackpotActivityCallback sets from the debuggable flag; errors are always written.
 */
public class Log {
    private static final String TAG = "Jackpot";

    private static boolean sLoggable = false;

    private Log() {}

    public static void setLoggable(final boolean loggable) {
        sLoggable = loggable;
    }

    public static void d(final String msg) {
        if (sLoggable) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(final String msg, final Throwable tr) {
        if (sLoggable) {
            android.util.Log.d(TAG, String.valueOf(msg), tr);
        }
    }

    public static void e(final String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(final String msg, final Throwable tr) {
        android.util.Log.e(TAG, String.valueOf(msg), tr);
    }
}
