package com.zenrezo.sdk;

import android.content.Intent;

/**
 * The activity's lifecycle, as AvalonSDK forwards it to the plug-in that set this callback.
 */
public interface IActivityCallback {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
