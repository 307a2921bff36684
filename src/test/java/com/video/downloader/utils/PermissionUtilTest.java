/*
 * Checks PermissionUtil.requestPermission together with PermissionManager's result handling. For a
 * permission not yet held it returns false and asks the activity with request code 1, and the
 * listener hears nothing until the manager's onRequestPermissionsResult runs; afterwards the
 * manager's callbacks are empty. A denial calls onDenied and also leaves a CustomDialog showing, a
 * held permission answers onGranted at once with true, and two requests made before one result are
 * both answered by it.
 */
package com.video.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.video.downloader.widget.dialog.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionManager;
import core.AppContextHolder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Activity activity;
    /**
     * Records each listener call in order, so a test can compare the whole sequence as one string.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionUtil.PermissionListener listener = new PermissionUtil.PermissionListener() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied() {
            answers.add("denied");
        }
    };

    @Before
    public void setUp() {
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
        // Clearing the singleton keeps callbacks left by an earlier test out of this one.
        PermissionManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedResultEndsInOnGranted() {
        assertFalse(PermissionUtil.requestPermission(activity, CAMERA, listener));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers.isEmpty());

        // The result is fed straight into the manager as the permissions and their grant array.
        PermissionManager.getInstance().onRequestPermissionsResult(CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted]", answers.toString());
        assertTrue(PermissionManager.getInstance().callbacks.isEmpty());
    }

    @Test
    public void deniedResultShowsTheSettingsDialogThenOnDenied() {
        PermissionUtil.requestPermission(activity, CAMERA, listener);
        PermissionManager.getInstance().onRequestPermissionsResult(CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[denied]", answers.toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void heldPermissionAnswersAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.requestPermission(activity, CAMERA, listener));
        assertEquals("[granted]", answers.toString());
    }

    @Test
    public void aRequestMadeWhileTheSameOneIsPendingHearsItsResult() {
        PermissionUtil.requestPermission(activity, CAMERA, listener);
        PermissionUtil.requestPermission(activity, CAMERA, listener);
        PermissionManager.getInstance().onRequestPermissionsResult(CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        // Both requests share one listener, so the single result adds two entries.
        assertEquals("[granted, granted]", answers.toString());
    }
}
