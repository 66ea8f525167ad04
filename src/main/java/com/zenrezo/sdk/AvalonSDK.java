package com.zenrezo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.zenrezo.sdk.plugin.AvalonPay;
import com.zenrezo.sdk.plugin.AvalonUser;
import com.zenrezo.sdk.verify.AvalonToken;
import com.zenrezo.sdk.verify.AvalonVerify;

/**
 * The SDK's centre: init loads the user and pay plug-ins named in the manifest meta-data, the
 * activity's lifecycle reaches the plug-in's IActivityCallback, and the plug-ins' login and pay
 * results reach the game's IAvalonSDKListener. A login's session id is verified with the auth
 * server at the AVALON_AUTH_URL meta-data.
 */
public class AvalonSDK {
    private static AvalonSDK instance;

    private Activity context;
    private String authUrl;
    private IAvalonSDKListener listener;
    private IActivityCallback activityCallback;
    private AvalonToken uToken;

    public static AvalonSDK getInstance() {
        if (instance == null) {
            instance = new AvalonSDK();
        }
        return instance;
    }

    /** Keeps the activity, then creates the plug-ins through their (Activity) constructors. */
    public void init(Activity activity) {
        this.context = activity;
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            authUrl = meta.getString("AVALON_AUTH_URL");
            AvalonUser.getInstance().init((IUser) Class.forName(meta.getString("AVALON_USER_PLUGIN"))
                    .getConstructor(Activity.class).newInstance(activity));
            AvalonPay.getInstance().init((IPay) Class.forName(meta.getString("AVALON_PAY_PLUGIN"))
                    .getConstructor(Activity.class).newInstance(activity));
        } catch (Exception e) {
            throw new RuntimeException("AvalonSDK init failed", e);
        }
    }

    public void setSDKListener(IAvalonSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public boolean isLandScape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The auth server's token of the last login, or null before one. */
    public AvalonToken getUToken() {
        return uToken;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The user plug-in's login answer: a session id, or "fail". A session id is verified off the
     * main thread while the activity's loading dialog shows; the token then reaches the listener.
     */
    public void onLoginResult(final String result) {
        listener.onLoginResult(result);
        if ("fail".equals(result)) {
            return;
        }
        final Activity activity = context;
        final ILoadingActivity loading = activity instanceof ILoadingActivity ? (ILoadingActivity) activity : null;
        if (loading != null) {
            loading.showProgressDialog(activity, "登录验证中...");
        }
        final String url = authUrl;
        new Thread(new Runnable() {
            public void run() {
                final AvalonToken token = AvalonVerify.auth(url, result);
                runOnMainThread(new Runnable() {
                    public void run() {
                        if (loading != null) {
                            loading.hideProgressDialog(activity);
                        }
                        uToken = token;
                        listener.onAuthResult(token);
                    }
                });
            }
        }).start();
    }

    public void onPayResult(PayResult result) {
        listener.onPayResult(result);
    }

    public void onCreate() {
        activityCallback.onCreate();
    }

    public void onStart() {
        activityCallback.onStart();
    }

    public void onResume() {
        activityCallback.onResume();
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onStop() {
        activityCallback.onStop();
    }

    public void onRestart() {
        activityCallback.onRestart();
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onBackPressed() {
        activityCallback.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        activityCallback.onNewIntent(intent);
    }
}
