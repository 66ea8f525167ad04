/*
 * Checks that NativeInput, once attached, becomes the last child of the activity's content frame
 * and passes touches on to the views beneath it instead of keeping them, and that detaching
 * removes it again. The main looper is idled after attaching, before the test looks for the
 * overlay.
 */
package com.mellelia.penguin.nativeinputplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrezo.penguin.PenguinActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInputTest {
    @Test
    public void touchReachesOverlayAndSiblings() {
        Activity activity = Robolectric.buildActivity(PenguinActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        final List<Integer> siblingActions = new ArrayList<>();
        // Zero-sized, so the touch can reach it only through the overlay.
        content.addView(new View(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Records the masked actions; returning true claims the gesture, so the UP that
                // follows the DOWN comes here too.
                siblingActions.add(event.getActionMasked());
                return true;
            }
        }, new FrameLayout.LayoutParams(0, 0));

        NativeInput.AttachNativeInput();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is expected last, which puts it on top of every other child.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof NativeInput);

        // Down and up at the same point, 5 ms apart, both dispatched through the activity so that
        // they reach the overlay first.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 10, 20, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), siblingActions);

        NativeInput.DetachNativeInput();
        // -1 means the view is no longer a child of the content frame.
        assertEquals(-1, content.indexOfChild(overlay));
    }
}
