/*
 * Tests PenguinSupport's static calls under Robolectric: archive expansion and its version
 * bookkeeping, background asset reads, device queries and push-token registration. UnityPlayer
 * logs each message sent to the game under the tag "Unity", so unityGot reads those logs to check
 * what the game received. Extraction reports arrive as main-looper tasks, so tests that expand
 * archives must drive the looper with idleUntil. Each test gets its own activity, and its
 * ANDROID_ID is set to "a1b2c3" before the test runs.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.telrezo.penguin.utils.ArchiverManager;
import com.telrezo.penguin.utils.IArchiverListener;
import com.telrezo.penguin.utils.ResultData;
import com.telrezo.penguin.utils.StreamAssetLoadCallBack;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PenguinSupportTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created and resumed
     * activity whose context the static calls can use.
     */
    private final PenguinActivity activity = Robolectric.buildActivity(PenguinActivity.class).setup().get();

    @Before
    public void setAndroidId() {
        // A known id lets the device-id and push-token tests compare against "a1b2c3", including
        // the token fallback before any push registration.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /**
     * The log line reads "UnitySendMessage <object> <method> <payload>", so message is the method,
     * a space and the payload. The end message's payload is empty, so it is matched as
     * "OnResourceEnd ".
     */
    private static boolean unityGot(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals("UnitySendMessage ThirdPlatformSupport " + message)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, where extraction reports, until done holds or 5 s pass. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms allow about 5 s. The condition is checked before each sleep, so the
        // loop returns at once if it already holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Tasks posted to the main looper run here only when it is idled. Without this, the
            // progress and end reports would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void expandsPendingArchives() throws Exception {
        // penguin_file_info.txt lists res.zip (3 bytes, version 2, d/e/a.txt without folder entries);
        // with no free space its size is asked for.
        assertEquals(3, PenguinSupport.GetCanExpand());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        assertEquals(1, PenguinSupport.GetCanExpand());

        File dir = activity.getFilesDir();
        PenguinSupport.ExpandResource(dir.getPath());
        idleUntil(() -> unityGot("OnResourceEnd "));
        assertTrue(unityGot("OnResourceProgress 100"));
        assertTrue(unityGot("OnResourceEnd "));
        // The entry d/e/a.txt has no folder entries, so this also checks that the parent folders
        // are created.
        assertEquals("abc", new String(Files.readAllBytes(new File(dir, "d/e/a.txt").toPath())));
        // The archive's version goes into the "resCode" preferences under the archive's name. That
        // stored version is why GetCanExpand then reports 0.
        assertEquals("2", activity.getSharedPreferences("resCode", 0).getString("res.zip", null));
        assertEquals(0, PenguinSupport.GetCanExpand());
    }

    @Test
    public void failedArchiveIsReportedAndExtractedAgain() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        assertEquals(1, PenguinSupport.GetCanExpand());
        File dir = activity.getFilesDir();
        // A file stands where the archive's folder belongs.
        assertTrue(new File(dir, "d").createNewFile());
        final List<String> ends = new ArrayList<>();
        // ArchiverManager is called directly, with its own listener, so that the success flag is
        // visible.
        ArchiverManager.getInstance().expandResource(dir.getPath(), new IArchiverListener() {
            public void onStartArchiver(String filepath) { }
            public void onProgressArchiver(String filepath, int pos, int filecount) { }
            public void onEndArchiver(String filepath, boolean success) {
                ends.add(filepath + " " + success);
            }
        });
        idleUntil(() -> !ends.isEmpty());
        // The end report names "Complete" and carries false.
        assertEquals(Arrays.asList("Complete false"), ends);
        // No version was stored after the failure, so the archive is still pending.
        assertEquals(1, PenguinSupport.GetCanExpand());
    }

    @Test
    public void readsAssetsInBackground() throws Exception {
        // The private result field of ResultData is read by reflection.
        final Field result = ResultData.class.getDeclaredField("result");
        result.setAccessible(true);
        final Map<String, byte[]> replies = new ConcurrentHashMap<>();
        // The latch counts the two requests. The test thread waits on it without idling the
        // looper, so the callbacks must come from another thread. That is also why the replies go
        // into a ConcurrentHashMap.
        final CountDownLatch done = new CountDownLatch(2);
        StreamAssetLoadCallBack callBack = (data, taskID) -> {
            try {
                replies.put(taskID, (byte[]) result.get(data));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            done.countDown();
        };
        PenguinSupport.GetFromAssetss("abc.txt", "1", callBack);
        PenguinSupport.GetFromAssetss("missing.txt", "2", callBack);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("abc", new String(replies.get("1")));
        // A missing asset yields an empty array, not null.
        assertEquals(0, replies.get("2").length);
    }

    @Test
    public void answersDeviceQueries() {
        assertTrue(PenguinSupport.CameraIsCanUse());
        assertEquals("a1b2c3", PenguinSupport.GetAvalonDeviceID());
        assertEquals(34, PenguinSupport.GetTargetSdkVersion());
        assertTrue(PenguinSupport.IsInstalledApp(activity.getPackageName()));
        assertFalse(PenguinSupport.IsInstalledApp("com.example.absent"));
        assertFalse(PenguinSupport.IsWeChatSupport());
    }

    @Test
    public void xgTokenAfterRegistration() {
        // Before any registration there is no stored push token, so GetXgToken returns the device
        // id. XGPushManager then stores a fresh dash-free UUID, which becomes the token and is
        // also sent to the game as XgPushRegisterResult.
        assertEquals("a1b2c3", PenguinSupport.GetXgToken());
        PenguinSupport.RegisterXgPush("player");
        String token = PenguinSupport.GetXgToken();
        assertNotEquals("a1b2c3", token);
        assertTrue(unityGot("XgPushRegisterResult " + token));
    }
}
