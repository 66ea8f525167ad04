package com.zenrezo.sdk;

import android.app.Activity;

/**
 * An activity that shows a loading dialog while the SDK waits, e.g. for the auth server.
 */
public interface ILoadingActivity {

    void showProgressDialog(Activity activity, String msg);

    void hideProgressDialog(Activity activity);
}
