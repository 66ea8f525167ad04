/*
 * Stand-in for the Tencent XG push SDK's entry point (com.tencent.android.tpush.XGPushManager),
 * whose push service can't be had here: a registration makes a new device token on this machine
 * and stores it, so XGPushConfig.getToken returns it from then on.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    /**
     * Error code reported when there is no context to register with.
     */
    static final int ERROR_NO_CONTEXT = -1;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (context == null) {
            callback.onFail(null, ERROR_NO_CONTEXT, "context is null");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(XGPushConfig.KEY_TOKEN, token).commit();
        callback.onSuccess(token, 0);
    }
}
