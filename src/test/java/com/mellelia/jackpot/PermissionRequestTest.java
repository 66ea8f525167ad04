/*
 * Exercises the PermissionRequest singleton with the test itself as listener, recording each
 * callback in mHeard so a test can assert the exact sequence. Each test sets up a fresh
 * JackpotActivity, calls request, and then plays the system's answer through the activity's
 * dispatchRequestPermissionsResult with the request code the activity used. The codes tell apart
 * the first ask, the final re-ask after an explanation, and the return from the app's settings
 * screen. The tests cover a grant, a denial with rationale, an interrupted request and the path
 * where the user chose not to be asked again.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest implements PermissionRequest.Listener {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Callbacks in arrival order; an explain callback is logged as its type followed by the
     * permission.
     */
    private final List<String> mHeard = new ArrayList<>();

    private JackpotActivity mActivity;

    @Override
    public void onGranted() {
        mHeard.add("granted");
    }

    @Override
    public void onDenied() {
        mHeard.add("denied");
    }

    @Override
    public void onNeedExplain(PermissionExplainType type, String permission) {
        mHeard.add(type + " " + permission);
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(JackpotActivity.class).setup().get();
    }

    /** The user answers the last permission dialog; returns its request code. */
    private int answer(int result, boolean rationale) {
        // A request must have been made first; its permission names are echoed back so that names
        // and results line up one to one.
        final ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        // Set before dispatch, because PermissionRequest reads the rationale flag when the result
        // arrives to choose between an explanation and opening settings.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        // The single result matches the single CAMERA name in the request.
        final Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result });
        // As the system answers: the pending request is cleared, then onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(mActivity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        return request.requestCode;
    }

    @Test
    public void grantedInDialogOrAlready() {
        PermissionRequest.getInstance().request(CAMERA, this);
        // The granted answer arrives under REQUEST_PERMISSION_FIRST; the second request finds the
        // permission already held and reports granted with no answer played.
        assertEquals(JackpotActivity.REQUEST_PERMISSION_FIRST, answer(PackageManager.PERMISSION_GRANTED, false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionRequest.getInstance().request(CAMERA, this);
        assertEquals(Arrays.asList("granted", "granted"), mHeard);
    }

    @Test
    public void deniedWithRationaleIsExplainedThenAskedOnceMore() {
        PermissionRequest.getInstance().request(CAMERA, this);
        assertEquals(JackpotActivity.REQUEST_PERMISSION_FIRST, answer(PackageManager.PERMISSION_DENIED, true));
        // requestFinal asks again after the Normal explanation; a second denial ends in onDenied
        // even though rationale is still true, so no second explanation follows.
        PermissionRequest.getInstance().requestFinal();
        assertEquals(JackpotActivity.REQUEST_PERMISSION_FINAL, answer(PackageManager.PERMISSION_DENIED, true));
        assertEquals(Arrays.asList("Normal " + CAMERA, "denied"), mHeard);
    }

    @Test
    public void interruptedRequestIsDenied() {
        PermissionRequest.getInstance().request(CAMERA, this);
        // The system answers an interrupted request with empty arrays.
        ReflectionHelpers.callInstanceMethod(mActivity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, JackpotActivity.REQUEST_PERMISSION_FIRST), ClassParameter.from(Intent.class, null));
        // An answer with no data counts as a denial, with no explanation asked for.
        assertEquals(Arrays.asList("denied"), mHeard);
    }

    @Test
    public void dontAskAgainOpensSettingsAndChecksOnReturn() {
        PermissionRequest.getInstance().request(CAMERA, this);
        // A denial with no rationale is treated as "don't ask again", which yields the
        // OpenSettings explanation.
        answer(PackageManager.PERMISSION_DENIED, false);
        // Two round trips to settings, first without the permission and then with it, to show that
        // the check runs on every return.
        for (final boolean grant : new boolean[] { false, true }) {
            PermissionRequest.getInstance().openSettings();
            final ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
            assertEquals(JackpotActivity.REQUEST_SETTINGS, started.requestCode);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
            }
            // The result code plays no part: even RESULT_CANCELED leads to a fresh check, so the
            // outcome depends only on whether CAMERA is now granted.
            shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals(Arrays.asList("OpenSettings " + CAMERA, "denied", "granted"), mHeard);
    }
}
