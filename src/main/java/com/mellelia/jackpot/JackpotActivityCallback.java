/*
 * Default lifecycle target of JackpotActivity, holding only static methods that it calls by
 * reflection. onResume turns logging on for debuggable builds. For other builds it checks for a
 * debugger, an emulator product name or a su binary. If one is found, it pauses the player, blanks
 * the screen, shows a toast and finishes the activity ten seconds later. onCreate, onNewIntent and
 * onStop do nothing.
 */
package com.mellelia.jackpot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class JackpotActivityCallback {
    static {
        // Loads the native library behind isSuBinaryPresent; it must be loaded before that method
        // is called.
        System.loadLibrary("jackpot-core");
    }

    private JackpotActivityCallback() {}

    private static Activity activity() {
        return UnityPlayer.currentActivity;
    }

    private static ViewGroup createEmptyViewGroup(Context context) {
        final ViewGroup viewGroup = new FrameLayout(context);
        viewGroup.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        viewGroup.setBackgroundColor(Color.BLACK);
        return viewGroup;
    }

    private static boolean debuggable() {
        final ApplicationInfo info = activity().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static void finish() {
        activity().finish();
    }

    private static void finishIfInappropriateEnvironmentSuspected() {
        if (Debug.isDebuggerConnected() ||
                Build.PRODUCT.equals("google_sdk") ||
                Build.PRODUCT.equals("sdk") ||
                isSuBinaryPresent()) {

            final Activity activity = activity();
            // The pause happens only when the current activity is a JackpotActivity, since only
            // that type exposes the player here.
            if (activity instanceof JackpotActivity) {
                final UnityPlayer player = ((JackpotActivity)activity).getUnityPlayer();
                player.pause();
            }

            // 空の画面に差し替える
            final ViewGroup viewGroup = createEmptyViewGroup(activity());
            activity().setContentView(viewGroup);

            // Toastの表示/停止処理
            final long milliseconds = 10000;
            // The toast and the finish delay share the same 10000 ms.
            final ToastTask toastTask = ToastTask.create(activity(), R.string.bootup_stopped, milliseconds);
            toastTask.execute();

            // Toastの表示時間が経過してからfinishする
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastTask.cancel(true);
                    finish();
                }
            }, milliseconds);
        }
    }

    private static native boolean isSuBinaryPresent();

    public static void onCreate(final Bundle _savedInstanceState) {}

    public static void onNewIntent(final Intent _intent) {}

    public static void onResume() {
        Log.d("JackpotActivityCallback.onResume()");

        final boolean loggable = debuggable();
        Log.setLoggable(loggable);

        Log.d("debuggable: " + loggable);

        // The check runs on every resume, and only for non-debuggable builds.
        if (!loggable) {
            finishIfInappropriateEnvironmentSuspected();
        }
    }

    public static void onStop() {}
}
