/*
 * Checks ResemaraDetectionIdentifierRequest, which answers through a callback with an id string
 * and an int kind. create() waits on a latch for up to ten seconds, because the answer may come
 * from another thread. When an advertising id is available, the id is a hash of that id joined to
 * the package name and the kind is Succeeded; with no current activity, the id is empty and the
 * kind is UnknownError.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResemaraDetectionIdentifierRequestTest {
    /**
     * Written on the callback's thread and read after the latch; countDown and await together make
     * these writes visible to the test thread.
     */
    private String mId;

    private int mKind;

    private void create() throws InterruptedException {
        final CountDownLatch received = new CountDownLatch(1);
        new ResemaraDetectionIdentifierRequest((id, kind) -> {
            mId = id;
            mKind = kind;
            received.countDown();
        }).createResemaraDetectionId();
        // Fails instead of hanging if the callback never comes.
        assertTrue(received.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void hashesAdvertisingIdWithPackage() throws InterruptedException {
        // Setting up the activity gives the request a current activity to work from; the other
        // test clears it to take the error path.
        Robolectric.buildActivity(JackpotActivity.class).setup();
        // The advertising id stand-in keeps its id here.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE)
                .edit().putString("advertising_id", "38400000-8cf0-11bd-b23e-10b96e400011").commit();
        create();
        // md5("38400000-8cf0-11bd-b23e-10b96e400011com.telrezo.penguin"), with its leading zero kept
        assertEquals("0d320fe63807e2bfe8c96b70b6371f5a", mId);
        assertEquals(ResemaraDetectionIdResultKind.Succeeded.getKindInt(), mKind);
    }

    @Test
    public void noActivityIsUnknownError() throws InterruptedException {
        // Clears the static current activity, which sends the request down its error path.
        UnityPlayer.currentActivity = null;
        create();
        assertEquals("", mId);
        assertEquals(ResemaraDetectionIdResultKind.UnknownError.getKindInt(), mKind);
    }
}
