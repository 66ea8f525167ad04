/*
 * Stand-in for the UC game SDK (cn.uc.gamesdk.UCGameSdk), the platform's sign-in and billing
 * service. Results reach the registered receivers' @Subscribe methods on the main thread, as the
 * real SDK's callbacks do: init succeeded (1), login succeeded with a fresh session id (4), logout
 * succeeded (13), exit (15), and for pay an order made from the params (7) that the user then
 * leaves unpaid (8). Role data and pay params are logged under the tag "UCGameSdk".
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();

    private final Set<SDKEventReceiver> receivers = new LinkedHashSet<SDKEventReceiver>();
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** Starts a new session: receivers of an earlier init are dropped. */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        receivers.clear();
        initialized = true;
        post(1);
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(13);
    }

    public void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, "exit");
    }

    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "pay " + params);
        OrderInfo order = new OrderInfo(UUID.randomUUID().toString(),
                Float.parseFloat(String.valueOf(params.get("amount"))));
        post(7, order);
        post(8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "submitRoleData " + params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    /** Calls, on the main thread, each receiver method subscribed to the event. */
    private void post(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (SDKEventReceiver receiver : receivers.toArray(new SDKEventReceiver[0])) {
                    for (Method m : receiver.getClass().getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s == null || s.event() != event) {
                            continue;
                        }
                        m.setAccessible(true);
                        try {
                            m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : args);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        }
                    }
                }
            }
        });
    }
}
