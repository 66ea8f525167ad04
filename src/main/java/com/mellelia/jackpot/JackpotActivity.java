/*
 * Unity host activity that fans its lifecycle callbacks out, by reflection, to static methods on a
 * list of callback classes, and routes runtime permission results to the PermissionRequest
 * singleton. The list is JackpotActivityCallback by default plus classes named in manifest
 * meta-data. Each lifecycle override calls super first and then invokeMethod with the same
 * arguments. InstanceHolder is served by an InstanceHolderImpl that invokeMethod creates on first
 * use, so set, get and remove depend on a lifecycle dispatch such as onCreate having run first.
 */
package com.mellelia.jackpot;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JackpotActivity extends UnityPlayerNativeActivity implements InstanceHolder {
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 20000;

    // 初回リクエスト
    public static final int REQUEST_PERMISSION_FIRST = 10001;
    // 最終リクエスト
    public static final int REQUEST_PERMISSION_FINAL = 10002;
    // 設定画面を開いた時
    public static final int REQUEST_SETTINGS = 10003;

    /**
     * Null until getActivityClasses first builds it; after that the same list is reused for every
     * callback.
     */
    private ArrayList<Class> mActivityClasses = null;

    private InstanceHolderImpl mInstanceHolderImpl;

    /**
     * The permission from the last denied result; onActivityResult checks this one again when the
     * user comes back from the settings screen.
     */
    private String mPermission;

    /**
     * Built once and cached. The default classes come first, then every class whose name is a
     * meta-data key with the value "com.mellelia.jackpot.JackpotActivityProxy". Class names that
     * cannot be loaded are logged and skipped.
     */
    private List<Class> getActivityClasses() {
        if (mActivityClasses != null) {
            return mActivityClasses;
        }
        mActivityClasses = new ArrayList<>(Arrays.asList(getDefaultClasses()));
        ApplicationInfo ai = null;
        try {
            PackageManager pm = getPackageManager();
            ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(e.getMessage());
        }
        // Without readable meta-data, only the default classes receive callbacks.
        if (ai == null || ai.metaData == null) {
            return mActivityClasses;
        }
        for (final String key : ai.metaData.keySet()) {
            final Object val = ai.metaData.get(key);
            // Only a string value that matches exactly counts; a key with any other value or type
            // is ignored.
            if (val instanceof String && "com.mellelia.jackpot.JackpotActivityProxy".equals(val)) {
                try {
                    final Class cls = Class.forName(key);
                    mActivityClasses.add(cls);
                } catch (final ClassNotFoundException e) {
                    Log.d(e.getLocalizedMessage(), e);
                }
            }
        }
        return mActivityClasses;
    }

    /**
     * Calls the named public static method on every class in list order; the method must be static
     * because invoke gets a null receiver. A class without a matching method is logged and
     * skipped. An exception thrown by a matching method is wrapped in a RuntimeException, and the
     * remaining classes are not called.
     */
    private void invokeMethod(
        final String methodName, final Class<?>[] _argumentTypes, final Object[] _arguments
    ) {
        // Created here, so the holder exists only after the first lifecycle dispatch.
        if (mInstanceHolderImpl == null) {
            mInstanceHolderImpl = new InstanceHolderImpl();
        }
        for (final Class cls : getActivityClasses()) {
            Method method = null;
            try {
                method = cls.getMethod(methodName, _argumentTypes);
            } catch (final NoSuchMethodException e) {
                Log.d(e.getLocalizedMessage(), e);
            }
            if (method == null) { continue; }
            try {
                method.invoke(null, _arguments);
            } catch (final IllegalArgumentException | IllegalAccessException | InvocationTargetException exp) {
                throw new RuntimeException(exp);
            }
        }
    }

    @Override
    public Object get(final String key) {
        return mInstanceHolderImpl.get(key);
    }

    /**
     * Subclasses can override this to change the classes that come before the meta-data ones.
     */
    protected Class[] getDefaultClasses() {
        return new Class[] { JackpotActivityCallback.class };
    }

    /**
     * Package-private access to the player, which onCreate may have replaced with a
     * JackpotUnityPlayer; JackpotActivityCallback uses it to pause.
     */
    UnityPlayer getUnityPlayer() { return mUnityPlayer; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the settings screen is handled. The grant state is read again
        // because that screen reports no permission result.
        if (requestCode == REQUEST_SETTINGS) {
            if (PermissionChecker.checkSelfPermission(this.getApplicationContext(), mPermission) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequest.getInstance().handlePermissionDenied();
            } else {
                PermissionRequest.getInstance().handlePermissionGranted();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle _savedInstanceState) {
        Log.d("onCreate(Bundle)");

        super.onCreate(_savedInstanceState);

        // Dispatched after super.onCreate has run.
        invokeMethod("onCreate", new Class[] { Bundle.class }, new Object[] { _savedInstanceState });

        final ApplicationInfo info;
        try {
            final PackageManager pm = getPackageManager();
            info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException exp) {
            Log.e(exp.getMessage(), exp);
            // If the package info cannot be read, the player created by the base class is kept.
            return;
        }
        // getBoolean yields false for an absent key, so the custom player is used only when the
        // flag is present and true.
        if (info.metaData != null && info.metaData.getBoolean("com.mellelia.jackpot.UseJackpotUnityPlayer")) {
            // Replaces the base class player and makes it the content view.
            mUnityPlayer = new JackpotUnityPlayer(this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
        }
    }

    @Override
    protected void onNewIntent(final Intent _intent) {
        Log.d("onNewIntent(Intent)");

        super.onNewIntent(_intent);

        invokeMethod("onNewIntent", new Class[] { Intent.class }, new Object[] { _intent });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the two request codes issued by the app are handled here; any other code goes to
        // super.
        if (requestCode == REQUEST_PERMISSION_FIRST || requestCode == REQUEST_PERMISSION_FINAL) {
            // Only the first entry is checked, so each request is expected to carry one
            // permission. A grant ends the flow. Otherwise the branches below either ask for an
            // explanation, send the user to settings, or report a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionRequest.getInstance().handlePermissionGranted();
            } else if (permissions.length == 0) {
                // An interrupted request answers with empty arrays; it counts as denied.
                PermissionRequest.getInstance().handlePermissionDenied();
            } else {
                // 次の分岐のために、最後にリクエストしたパーミッションを保持しておく
                mPermission = permissions[0];

                // ユーザーが今後許可しないを選択したかチェックする
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission)) {

                    // 許可しないではなく、キャンセル押下 もしくは はじめての権限リクエストの場合：　権限の説明画面を表示する
                    if (requestCode == REQUEST_PERMISSION_FIRST) {
                        // 権限の説明画面を表示する
                        PermissionRequest.getInstance().handlePermissionNeedExplain(PermissionExplainType.Normal, mPermission);
                    } else if (requestCode == REQUEST_PERMISSION_FINAL) {
                        // 最終リクエストでも拒否された場合は、権限拒否として完了とする
                        PermissionRequest.getInstance().handlePermissionDenied();
                    }
                } else {
                    // 今後許可しない状態が選択された場合：　設定画面を表示する
                    PermissionRequest.getInstance().handlePermissionNeedExplain(PermissionExplainType.OpenSettings, mPermission);
                }
            }
        } else {
            // アプリ内で処理しない場合は従来の処理を呼び出す
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        Log.d("onResume()");

        super.onResume();

        // Empty type and value arrays select the no-argument static onResume on each class.
        invokeMethod("onResume", new Class[0], new Object[0]);
    }

    @Override
    protected void onStop() {
        Log.d("onStop()");

        super.onStop();

        invokeMethod("onStop", new Class[0], new Object[0]);
    }

    @Override
    public void remove(final String key) {
        mInstanceHolderImpl.remove(key);
    }

    @Override
    public void set(final String key, final Object val) {
        mInstanceHolderImpl.set(key, val);
    }
}
