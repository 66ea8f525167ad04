/*
 * Stand-in for the Tencent XG push SDK's settings (com.tencent.android.tpush.XGPushConfig): gives
 * the token that the last registration on this device stored.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static final String PREFS = "tpush";
    static final String KEY_TOKEN = "token";

    /**
     * Null until a registration has succeeded.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
