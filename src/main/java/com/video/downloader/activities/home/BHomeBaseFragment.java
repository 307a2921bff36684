/*
 * Records how long the home page stays visible and, when the stored conditions allow, shows a
 * five-star rating dialog. Lifecycle and visibility callbacks (onResume, showMe, onPause, hideMe
 * and the event IDs in onEvent) call startStayTimer and reportStayTime in pairs, so each visible
 * stretch is logged once as a duration range. The same callbacks call showRatingPopup, which
 * checks stored preferences and posts the shared ratingTask on the view three seconds later. When
 * it runs, ratingTask checks again that the fragment is resumed and no other overlay is up before
 * building the dialog. The rating then sends the user to feedback or to the store.
 */
package com.video.downloader.activities.home;

import app.AppState;

import all.video.downloader.video.saver.R;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import app.tab.anim.TabManager;

import app.ui.AppUtils;
import app.ui.LogUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.activities.settings.FeedbackActivity;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.utils.ChannelUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页基类：统计首页停留时长，并在合适时机弹出五星好评框
 */

public abstract class BHomeBaseFragment extends XXBaseFragment {

    /**
     * Start of the current visible stretch in epoch milliseconds; startStayTimer overwrites it on
     * every show or resume.
     */
    public long stayStartTime = System.currentTimeMillis();
    /**
     * Guards reportStayTime so a stretch is logged at most once, even though onPause and hideMe
     * can both fire for the same stretch.
     */
    public boolean stayTracking = false;

    /**
     * Logs the time since startStayTimer as a range label, then clears stayTracking so a second
     * call does nothing until the timer restarts.
     */
    public void reportStayTime() {
        if (!stayTracking) return;
        stayTracking = false;
        if (stayStartTime != 0L) {
            long duration = System.currentTimeMillis() - stayStartTime;
            // Integer division drops the fraction, e.g. 7.9 s becomes 7 and falls under "5s-10s",
            // while 1.9 s becomes 1 and falls under "0s-1s".
            long durationInSeconds = duration / 1000L;
            String range;
            // Each test is "below the next bound", so the first match picks the label; anything at
            // 601 s or more reaches "600s+".
            if (durationInSeconds < 2) {
                range = "0s-1s";
            } else if (durationInSeconds < 6) {
                range = "2s-5s";
            } else if (durationInSeconds < 11) {
                range = "5s-10s";
            } else if (durationInSeconds < 31) {
                range = "11s-30s";
            } else if (durationInSeconds < 61) {
                range = "31s-60s";
            } else if (durationInSeconds < 181) {
                range = "61s-180s";
            } else if (durationInSeconds < 301) {
                range = "181s-300s";
            } else if (durationInSeconds < 601) {
                range = "301s-600s";
            } else {
                range = "600s+";
            }
            AnalyticsUtil.logEvent("homepage_stay_time", range);
        }
    }

    public void startStayTimer() {
        stayStartTime = System.currentTimeMillis();
        stayTracking = true;
    }

    /**
     * One shared task instance, so removeCallbacks in showRatingPopup and hideMe can cancel a
     * pending post before it runs.
     */
    public RatingDialogTask ratingTask = new RatingDialogTask();
    /**
     * Set from showRatingPopup's return value, so the check in onResume and showMe stops after the
     * first successful scheduling for this fragment instance.
     */
    public boolean starPopShown;

    /**
     * Builds and shows the rating dialog; forceShow and toastText are set by the caller before
     * posting and reset at the end of every run.
     */
    public class RatingDialogTask implements Runnable {

        /**
         * Lets the dialog appear while the fragment is hidden; event 6013 sets it.
         */
        public boolean forceShow = false;
        public String toastText;
        /**
         * Zero-based index of the tapped star (0 to 4), read by the OK button.
         */
        public int selectedStars;


        @SuppressLint("WrongConstant")
        public void run() {
            // The task runs three seconds after posting, so the fragment state is checked again
            // here; if it is detached, paused, or hidden without forceShow, nothing is shown.
            if (getActivity() != null && (!isHidden() || forceShow) && isResumed()) {
                // Any of these global flags means another overlay is active, and the dialog is
                // skipped for this run.
                if (AppState.overlayShowing || AppState.dialogShowing || AppState.popupBlocked) {
                } else {
                    // Storing 103 here is what makes showRatingPopup refuse later attempts, so the
                    // dialog counts as shown once it is built, whatever the user does.
                    SPUtils.put("5_star_version_v2", 103);
                    AnalyticsUtil.logEvent("praise_dialog", "praise_pv");
                    View starView = View.inflate(getContext(), R.layout.d_dialog_guide_5_star, null);
                    TextView tvCustomTitle = (TextView) starView.findViewById(R.id.tv_custom_title);
                    TextView btnOk = (TextView) starView.findViewById(R.id.star_ok_btn);
                    ImageView ivCustomIcon = (ImageView) starView.findViewById(R.id.iv_custom_icon);
                    // OK stays disabled until a star is tapped, so selectedStars is always set by
                    // a tap before OK can act.
                    btnOk.setEnabled(false);
                    ImageView ivStar1 = (ImageView) starView.findViewById(R.id.iv_star_1);
                    ImageView ivStar2 = (ImageView) starView.findViewById(R.id.iv_star_2);
                    ImageView ivStar3 = (ImageView) starView.findViewById(R.id.iv_star_3);
                    ImageView ivStar4 = (ImageView) starView.findViewById(R.id.iv_star_4);
                    ImageView ivStar5 = (ImageView) starView.findViewById(R.id.iv_star_5);
                    final List<ImageView> stars = new ArrayList<>();
                    stars.add(ivStar1);
                    stars.add(ivStar2);
                    stars.add(ivStar3);
                    stars.add(ivStar4);
                    stars.add(ivStar5);

                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.1f, 0.9f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.1f, 0.9f);
                    // Only the fifth star pulses, scaling 0.9 to 1.1 and back once per second,
                    // until the dialog is dismissed.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(ivStar5, pvhX,
                            pvhY);
                    objectAnimator.setRepeatMode(-1);
                    objectAnimator.setDuration(1000);
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator.start();

                    // An empty or null toastText keeps the title from the layout.
                    if (!TextUtils.isEmpty(this.toastText)) {
                        tvCustomTitle.setText(this.toastText);
                    }

                    CustomDialog customDialog = new CustomDialog.Builder(BHomeBaseFragment.this.getActivity())
                            .setView(starView).setCustomStyle(1).setButtonContainerVisible(View.GONE).setCloseIcon().setCancelable(false).setDismissListener(new CustomDialog.OnDismissListener() {
                        public void onDismiss() {
                            objectAnimator.cancel();
                            AnalyticsUtil.logEvent("praise_dialog", "praise_close");
                        }
                    }).create();

                    customDialog.show();

                    for (int i = 0; i < stars.size(); ++i) {
                        // Copy of the loop index for the inner class, which can only capture
                        // effectively final locals.
                        int index = i;
                        stars.get(i).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Any tap counts as rated, and showRatingPopup then never shows
                                // the dialog again.
                                SPUtils.put("has_5_star", true);
                                btnOk.setEnabled(true);

                                for (int j = 0; j < stars.size(); ++j) {
                                    // Fills stars 0 through index orange and the rest white, e.g.
                                    // tapping the third star (index 2) colours three.
                                    if (j <= index) {
                                        (stars.get(j)).setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_guide_5_star_orange_c));
                                    } else {
                                        (stars.get(j)).setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_guide_5_star_white_c));
                                    }
                                }

                                // Indices 0 and 1 share the first icon, so the header image has
                                // four states for five stars.
                                if (index < 2) {
                                    ivCustomIcon.setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_5_star_1_b));
                                } else if (index == 2) {
                                    ivCustomIcon.setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_5_star_3_b));
                                } else if (index == 3) {
                                    ivCustomIcon.setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_5_star_4_b));
                                } else if (index == 4) {
                                    ivCustomIcon.setImageDrawable(AppUtils.getDrawable(R.drawable.dialog_5_star_5_b));
                                }

                                RatingDialogTask.this.selectedStars = index;
                            }
                        });
                    }

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Because the index is zero-based, stars one to four (index 0 to 3)
                            // open the feedback screen with the index as an extra, and only the
                            // fifth star goes to rateUs.
                            if (RatingDialogTask.this.selectedStars <= 3) {
                                Intent intent = new Intent(BHomeBaseFragment.this.getContext(), FeedbackActivity.class);
                                intent.putExtra("praise_dialog", RatingDialogTask.this.selectedStars);
                                BHomeBaseFragment.this.getContext().startActivity(intent);
                            } else {
                                ChannelUtil.rateUs(BHomeBaseFragment.this.getActivity());
                            }

                            customDialog.forceDismiss();
                        }
                    });
                }
            }

            // Reset even when no dialog was shown, so a later non-forced post does not reuse the
            // old forced title or visibility override.
            this.forceShow = false;
            this.toastText = "";
        }
    }

    /**
     * Returns true only when ratingTask was posted; the caller stores that in starPopShown. A
     * forced call skips the upgrade-age and usage-days checks but keeps the SDK and stored-flag
     * checks.
     */
    public final boolean showRatingPopup(boolean forceShow) {
        // Devices below API 23 never get the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (SPUtils.getBoolean("has_5_star", false)) {
            LogUtils.logDebug("has 5 star, ignore pop");
            return false;
        } else if (103 == SPUtils.getInt("5_star_version_v2", -1)) {
            LogUtils.logDebug("5 star pop has showed, ignore until version updated");
            return false;
        } else {
            if (forceShow) {
                if (this.getView() != null) {
                    if (this.getView().getHandler() != null) {
                        // Drops any task already queued so repeated calls leave a single pending
                        // post.
                        this.getView().getHandler().removeCallbacks(ratingTask);
                    }

                    // With no view yet, the method falls through and returns false, so onResume or
                    // showMe can try again later.
                    this.getView().postDelayed(ratingTask, 3000L);
                    return true;
                }
            } else {
                // Requires the stored upgrade time to be more than 172800000 ms (48 hours) old;
                // with no stored time the default 0 makes the difference large, so this check
                // passes.
                if (System.currentTimeMillis() - SPUtils.getLong("version_upgrade_time", 0L) <= 172800000L) {
                    LogUtils.logDebug("5 star pop need to delay one day after upgrade");
                    return false;
                }

                // At least three stored usage days are needed; with fewer, nothing is posted and
                // false is returned.
                if (SPUtils.getLong("usage_days") >= 3L) {
                    if (this.getView() != null) {
                        if (this.getView().getHandler() != null) {
                            this.getView().getHandler().removeCallbacks(ratingTask);
                        }

                        this.getView().postDelayed(ratingTask, 3000L);
                        return true;
                    }
                }
            }

            return false;
        }
    }


    /**
     * Logs the visible stretch before hiding and cancels a pending rating post so the dialog
     * cannot appear after the page is hidden.
     */
    @CallSuper
    @Override
    public void hideMe() {
        reportStayTime();
        super.hideMe();
        if (getView() != null && getView().getHandler() != null) {
            getView().getHandler().removeCallbacks(ratingTask);
        }
    }

    @CallSuper
    @Override
    public void onEvent(EventInfo eventInfo) {
        MixedWebView webView = null;
        // webView stays null when there is no current tab.
        if (TabManager.getInstance(getContext()).getCurrentTab() != null) {
            webView = TabManager.getInstance(getContext()).getCurrentTab().webView;
        }

        switch (eventInfo.getId()) {
            case 5001:
                // Events 5001 and 4001 restart the timer before calling showMe on the parent
                // class, which skips this class's showMe and its rating check.
                startStayTimer();
                super.showMe();
                break;
            case 6013:
                Bundle toastInfo = eventInfo.getBundle();
                if (toastInfo != null) {
                    // The toast text uses the block count first, e.g. blockNum 3 gives the adblock
                    // string plus ":3"; a download count only matters when no ads were blocked,
                    // and with neither the text is empty.
                    int blockAdNum = toastInfo.getInt("blockNum", 0);
                    int downAdNum = toastInfo.getInt("downNum", 0);
                    String toastText = "";
                    if (blockAdNum > 0) {
                        toastText = AppUtils.getString2(R.string.adblock_toast_num) + ":" + blockAdNum;
                    } else if (downAdNum > 0) {
                        toastText = AppUtils.getString2(R.string.download_complete);
                    }

                    // Fields are set before the call because run reads them when it fires.
                    this.ratingTask.forceShow = true;
                    this.ratingTask.toastText = toastText;
                    this.showRatingPopup(true);
                }
                break;
            case 4001:
                // Only counts as showing home when the current tab is on the bundled start page.
                if (webView != null && "file:///android_asset/start.html".equals(webView.getUrl())) {
                    startStayTimer();
                    super.showMe();
                }
                break;
            case 5028:
                // Last case, so no break is needed.
                this.refreshContent();
        }

    }

    public abstract void refreshContent();

    @Override
    public void onPause() {
        super.onPause();
        // Ends the stretch after the parent's pause handling; onResume restarts it.
        reportStayTime();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Opens a new stretch on each resume, matching the report in onPause.
        startStayTimer();
        if (!this.starPopShown) {
            this.starPopShown = this.showRatingPopup(false);
        }
    }

    @CallSuper
    @Override
    public void showMe() {
        // Timer starts before the parent's showMe, then hideOthers runs after it.
        startStayTimer();
        super.showMe();
        this.hideOthers();
        if (!this.starPopShown) {
            this.starPopShown = this.showRatingPopup(false);
        }
    }

    @CallSuper
    @Override
    public void initView(View view) {

    }
}
