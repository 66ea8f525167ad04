package com.mellelia.jackpot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

/**
 * Runtime permission flow of the game. The game asks for a permission with request; JackpotActivity
 * routes the answer back here and the listener hears the outcome. After an explanation the game
 * either asks once more (requestFinal) or opens the app's settings screen (openSettings).
 */
public class PermissionRequest {
    public interface Listener {
        void onGranted();

        void onDenied();

        void onNeedExplain(PermissionExplainType type, String permission);
    }

    private static final PermissionRequest sInstance = new PermissionRequest();

    private Listener mListener;

    private String mPermission;

    private PermissionRequest() {}

    public static PermissionRequest getInstance() {
        return sInstance;
    }

    /**
     * Answers at once when the permission is already granted, else asks the user.
     */
    public void request(final String permission, final Listener listener) {
        mPermission = permission;
        mListener = listener;
        final Activity activity = UnityPlayer.currentActivity;
        if (PermissionChecker.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            handlePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[] { permission }, JackpotActivity.REQUEST_PERMISSION_FIRST);
        }
    }

    /**
     * Asks again after the game has explained why the permission is needed.
     */
    public void requestFinal() {
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] { mPermission }, JackpotActivity.REQUEST_PERMISSION_FINAL);
    }

    /**
     * Opens the app's settings screen. JackpotActivity checks the permission again on return.
     */
    public void openSettings() {
        final Activity activity = UnityPlayer.currentActivity;
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, JackpotActivity.REQUEST_SETTINGS);
    }

    void handlePermissionGranted() {
        if (mListener != null) {
            mListener.onGranted();
        }
    }

    void handlePermissionDenied() {
        if (mListener != null) {
            mListener.onDenied();
        }
    }

    void handlePermissionNeedExplain(final PermissionExplainType type, final String permission) {
        if (mListener != null) {
            mListener.onNeedExplain(type, permission);
        }
    }
}
