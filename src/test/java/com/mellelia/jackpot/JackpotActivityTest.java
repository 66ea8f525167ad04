/*
 * Drives JackpotActivity under Robolectric to check three behaviours. A class named in application
 * meta-data receives the activity's lifecycle calls and can keep values through the activity as an
 * InstanceHolder. An emulator-like build, with Build.PRODUCT set to "sdk", shows a stop toast and
 * finishes the activity after about ten seconds unless the app is debuggable. ToastTask cancels
 * its toast once its time is over. Build.PRODUCT and the ApplicationInfo flags are shared state,
 * so the emulator test puts PRODUCT back in a finally block.
 */
package com.mellelia.jackpot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JackpotActivityTest {
    /** A proxy named in meta-data: it records its calls and shares a value through the holder. */
    public static class Proxy {
        /**
         * Static because the activity reaches the proxy through static methods, so no instance
         * exists to hold the list; the test compares it against the order in which entries are
         * appended.
         */
        static final List<String> sCalls = new ArrayList<>();

        private static InstanceHolder holder() {
            // Relies on UnityPlayer.currentActivity being the JackpotActivity, cast to
            // InstanceHolder, whenever a callback runs; a different activity there would fail the
            // cast.
            return (InstanceHolder) UnityPlayer.currentActivity;
        }

        public static void onCreate(Bundle state) {
            holder().set("key", "value");
            sCalls.add("onCreate");
        }

        public static void onNewIntent(Intent intent) {
            sCalls.add("onNewIntent " + intent.getAction());
        }

        public static void onResume() {
            // Reads back the value onCreate stored, which shows the holder keeps state between
            // callbacks ("onResume value").
            sCalls.add("onResume " + holder().get("key"));
        }

        public static void onStop() {
            // Removes the key and then reads it, so the recorded "onStop null" shows that the
            // removal took effect.
            holder().remove("key");
            sCalls.add("onStop " + holder().get("key"));
        }
    }

    private static ApplicationInfo appInfo() {
        return RuntimeEnvironment.getApplication().getApplicationInfo();
    }

    private static View content(ActivityController<JackpotActivity> controller) {
        // The first child of the content frame is the view the activity set as its content.
        return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void proxiesGetLifecycleCallsAndInstanceHolder() {
        final String name = RuntimeEnvironment.getApplication().getPackageName();
        final Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).applicationInfo.metaData;
        // Registers Proxy by using its class name as the meta-data key with this marker value; the
        // second flag asks for a JackpotUnityPlayer as content, which is checked at the end.
        metaData.putString(Proxy.class.getName(), "com.mellelia.jackpot.JackpotActivityProxy");
        metaData.putBoolean("com.mellelia.jackpot.UseJackpotUnityPlayer", true);

        final ActivityController<JackpotActivity> controller = Robolectric.buildActivity(JackpotActivity.class).setup();
        // setup() has already run create, start and resume; this adds a new intent with action
        // "open" and then stop, which gives the four expected entries in that order.
        controller.newIntent(new Intent("open")).stop();

        assertEquals(Arrays.asList("onCreate", "onResume value", "onNewIntent open", "onStop null"), Proxy.sCalls);
        assertTrue(content(controller) instanceof JackpotUnityPlayer);
    }

    @Test
    public void emulatorStopsOnlyNonDebuggableBuild() {
        final String product = Build.PRODUCT;
        // PRODUCT is a static final field, so it is changed by reflection and restored in finally
        // so that later tests see the real value.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
        try {
            ActivityController<JackpotActivity> controller = Robolectric.buildActivity(JackpotActivity.class).setup();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bootup_stopped), ShadowToast.getTextOfLatestToast());
            // On a stopped boot no UnityPlayer is put in as content.
            assertFalse(content(controller) instanceof UnityPlayer);
            // At 9 s the activity is still running and by 10 s it is finishing, which pins the
            // delay between those two points.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertFalse(controller.get().isFinishing());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(controller.get().isFinishing());

            // Clears the toast history so that the count below covers only the debuggable run; the
            // flag stays set on the shared ApplicationInfo for the rest of the test.
            ShadowToast.reset();
            appInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            controller = Robolectric.buildActivity(JackpotActivity.class).setup();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(0, ShadowToast.shownToastCount());
            assertFalse(controller.get().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
        }
    }

    @Test
    public void toastIsHiddenWhenItsTimeIsOver() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // get() blocks until the task's result is ready; idling the main looper then runs whatever
        // it posted there, after which the toast must be cancelled.
        ToastTask.create(activity, R.string.bootup_stopped, 100).execute().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
