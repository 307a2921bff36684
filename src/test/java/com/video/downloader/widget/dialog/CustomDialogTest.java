/*
 * Checks CustomDialog as built by its Builder. With listeners set, the confirm and cancel views
 * call the positive and negative listeners and leave the dialog showing; dismiss() leaves a dialog
 * made non-cancelable open, while forceDismiss() closes it and calls the dismiss listener once. A
 * button given a null listener closes the dialog when clicked.
 */
package com.video.downloader.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * A field initializer runs for each test instance, and JUnit makes a new one for every test
     * method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonsCallTheirListenersAndForceDismissClosesANonCancelableDialog() {
        final List<String> clicks = new ArrayList<>();
        final List<String> dismissed = new ArrayList<>();
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("title")
                .setCancelable(false)
                .setPositiveButton(R.string.bb_base_ok, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog d) {
                        clicks.add("positive");
                    }
                })
                .setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog d) {
                        clicks.add("negative");
                    }
                })
                .setDismissListener(new CustomDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissed.add("dismissed");
                    }
                })
                .create();
        dialog.show();

        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Clicks with listeners leave the dialog open; it is still showing at the check after
        // dismiss().
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals("[positive, negative]", clicks.toString());

        dialog.dismiss();
        assertTrue("dismiss() leaves a non-cancelable dialog open", dialog.isShowing());

        dialog.forceDismiss();
        // Idles the main looper so work posted by the dismissal has run before the listener count
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.size());
    }

    @Test
    public void aButtonWithoutListenerClosesTheDialog() {
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setMessage("message")
                .setNegativeButton("No", null)
                .create();
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
