package com.video.downloader.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import all.video.downloader.video.saver.R;
import app.ui.ViewUtils;

/**
 * Shown for a moment before an interstitial ("Loading ad"): it closes itself after
 * {@link #SHOW_MILLIS} while its screen is alive, and its listener then shows the ad.
 */
public class ADLoadingDialog extends Dialog {

    public static final long SHOW_MILLIS = 1000;

    public interface OnDismissListener {
        void onDismiss();
    }

    public ADLoadingDialog(Context context, final OnDismissListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_dialog_ad_loading);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether the timer, a back press or dismiss() closed it.
                listener.onDismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // After SHOW_MILLIS it closes only if still showing and its context is alive, so an early
        // close or a finished screen is left alone.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && ViewUtils.isContextAlive(getContext())) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
