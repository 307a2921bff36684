/*
 * A slide-in settings panel for a video player that lets the user pick one of five playback speeds
 * and adjust the music-stream volume and the window brightness. At construction it inflates its
 * layout, wires click and seek-bar listeners, and looks up the player view in the host activity.
 * Speed changes go to that player, volume to the AudioManager, and brightness to the activity
 * window's attributes. showMoreView opens it: it loads the saved brightness and current volume
 * into the seek bars, sizes the panel for the orientation and animates it in. Picking a speed or
 * tapping the dismiss view hides it again.
 */
package com.mobile.videoplayer.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.ScreenUtils;

import com.mobile.utils.SPUtils;
import com.mobile.videoplayer.R;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.mobile.videoplayer.utils.TAnalyticUtils;

public class VideoMoreView extends FrameLayout implements View.OnClickListener{

    /**
     * Selected speed index from 1 to 5, which changeSpeed maps to 0.75x, 1x, 1.25x, 1.5x and 2x;
     * starting at 2 means normal speed.
     */
    private int curSpeed = 2;

    private LinearLayout ll_video_control_more_view;
    private TextView tv_speed_1, tv_speed_2, tv_speed_3, tv_speed_4, tv_speed_5;
    private SeekBar sb_volume, sb_bright;
    private float mBrightness;
    private float mStreamVolume;
    private int width;
    private AudioManager mAudioManager;

    private VideoView videoView;

    public VideoMoreView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflation must come before initView, whose findViewById calls look up the children just
     * added to this view.
     */
    public VideoMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.video_layout_control_more_view, this);

        initView();
    }
    /**
     * Clears all five buttons first so exactly one stays highlighted, then applies the matching
     * speed. It returns early when no player was found or the index is already current. Example:
     * index 4 selects tv_speed_4 and sets speed 1.5.
     */
    private void changeSpeed(int index) {
        if (videoView == null) return;
        if (curSpeed == index) {
            return;
        }
        curSpeed = index;
        tv_speed_1.setSelected(false);
        tv_speed_2.setSelected(false);
        tv_speed_3.setSelected(false);
        tv_speed_4.setSelected(false);
        tv_speed_5.setSelected(false);

        switch (index) {
            case 1:
                tv_speed_1.setSelected(true);
                videoView.setSpeed(0.75f);
                break;
            case 2:
                tv_speed_2.setSelected(true);
                videoView.setSpeed(1f);
                break;
            case 3:
                tv_speed_3.setSelected(true);
                videoView.setSpeed(1.25f);
                break;
            case 4:
                tv_speed_4.setSelected(true);
                videoView.setSpeed(1.5f);
                break;
            case 5:
                tv_speed_5.setSelected(true);
                videoView.setSpeed(2f);
                break;
            // Out-of-range indexes show and play at normal speed, while curSpeed keeps the passed
            // value.
            default:
                tv_speed_2.setSelected(true);
                videoView.setSpeed(1f);
                break;
        }

    }

    private void initView() {
        // If the context leads to no activity, videoView stays null and changeSpeed ignores every
        // speed change.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            // the player view is registered in the activity under the fixed id 1000
            videoView = activity.findViewById(1000);
        }

        // Tapping this view closes the panel through onClick.
        findViewById(R.id.control_more_view).setOnClickListener(this);

        ll_video_control_more_view = findViewById(R.id.ll_video_control_more_view);
        // The empty branch in onClick still matters: a listener makes the panel clickable, so taps
        // inside it are consumed there.
        ll_video_control_more_view.setOnClickListener(this);

        tv_speed_1 = findViewById(R.id.tv_speed_1);
        tv_speed_2 = findViewById(R.id.tv_speed_2);
        tv_speed_3 = findViewById(R.id.tv_speed_3);
        tv_speed_4 = findViewById(R.id.tv_speed_4);
        tv_speed_5 = findViewById(R.id.tv_speed_5);

        tv_speed_1.setOnClickListener(this);
        tv_speed_2.setOnClickListener(this);
        tv_speed_3.setOnClickListener(this);
        tv_speed_4.setOnClickListener(this);
        tv_speed_5.setOnClickListener(this);

        sb_volume = findViewById(R.id.sb_volume);
        sb_bright = findViewById(R.id.sb_bright);

        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Progress is read as 0..100 percent of the music stream. Only the user's moves set
               // the volume; showMoreView's setProgress, truncated to a whole percent, would lower it.
               if (fromUser) slideToChangeVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read in thousandths of full brightness, so 750 gives 0.75. Unlike
                // the volume bar this also runs for programmatic setProgress, so showMoreView
                // writes the saved brightness to the window whenever it changes the bar's value.
                slideToChangeBrightness(progress / 1000.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // curSpeed already equals 2, so this call returns early; the next line marks the 1x button
        // by hand instead.
        changeSpeed(curSpeed);

        tv_speed_2.setSelected(true);
    }

    /**
     * Sets the activity window's screenBrightness and stores the requested value for the next
     * showMoreView; the value saved is the unclamped percent.
     */
    private void slideToChangeBrightness(float percent) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return;

        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        if (mBrightness == -1.0f) {
            mBrightness = 0.5f;
        }

        // Clamped to 0..1, so 1.2 becomes 1.0 and -0.1 becomes 0.
        float brightness = percent;
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > 1.0f) {
            brightness = 1.0f;
        }
        // 变更亮度
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);

        // Read back in showMoreView with a default of 0.5.
        SPUtils.put("video_brightness", percent);
    }

    public void closeMoreView() {
        VideoMoreView.this.setVisibility(GONE);
    }

    /**
     * Each speed button applies its speed, hides the panel and logs its label text as the event
     * value.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.control_more_view) {

            closeMoreView();

        }else if (v.getId() == R.id.ll_video_control_more_view) {

        }else if (v.getId() == R.id.tv_speed_1) {
            changeSpeed(1);

            closeMoreView();

            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed", ((TextView)v).getText().toString());
        }else if (v.getId() == R.id.tv_speed_2) {
            changeSpeed(2);

            closeMoreView();
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed", ((TextView)v).getText().toString());
        }else if (v.getId() == R.id.tv_speed_3) {
            changeSpeed(3);

            closeMoreView();
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed", ((TextView)v).getText().toString());
        }else if (v.getId() == R.id.tv_speed_4) {
            changeSpeed(4);

            closeMoreView();
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed", ((TextView)v).getText().toString());
        }else if (v.getId() == R.id.tv_speed_5) {
            changeSpeed(5);

            closeMoreView();
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed", ((TextView)v).getText().toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig == null) return;

        // Panel width follows orientation: two thirds of the screen width in portrait, one third
        // otherwise, so 720 of 1080 pixels in portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ll_video_control_more_view.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 2f / 3);
        } else {
            ll_video_control_more_view.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 1f / 3);
        }
    }

    /**
     * Call this each time the panel is shown, so volume changed elsewhere is picked up before the
     * panel becomes visible and animates in.
     */
    public void showMoreView() {
        changeSpeed(curSpeed);
        float brightness = SPUtils.getFloat("video_brightness", 0.5f);
        // Stored brightness becomes thousandths: the default 0.5 sets progress 500.
        sb_bright.setProgress((int) (brightness * 1000));


        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 获取当前设备最大音量
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前音量的百分比
         mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // mStreamVolume is a float, so the division is not integer: 7 of 15 gives 46.67, set as
        // 46.
        float percent = mStreamVolume / streamMaxVolume * 100;
        // The volume listener leaves this programmatic change alone.
        sb_volume.setProgress((int) percent);

        VideoMoreView.this.setVisibility(VISIBLE);

        int orientation = getResources().getConfiguration().orientation;
        // Portrait gets a full-width panel a third of the screen tall, sliding down from half this
        // view's height above; otherwise a screen-wide panel with end gravity slides in from one
        // view width to the right. Both animations last 200 ms.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() / 3);
            ll_video_control_more_view.setLayoutParams(lp);
            ObjectAnimator.ofFloat(this, "translationY", -getHeight() / 2, 0).setDuration(200).start();
        }else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.END;
            ll_video_control_more_view.setLayoutParams(lp);
            ObjectAnimator.ofFloat(this, "translationX", getWidth(), 0).setDuration(200).start();
        }
    }

    /**
     * Converts a 0..100 percent to a music-stream index, rounding down and clamping to 0..max. It
     * sets it with no flags, so no system volume UI appears. Example: 46 with a max of 15 gives
     * 6.9, set as 6. The AudioManager is fetched here if showMoreView has not run yet.
     */
    public void slideToChangeVolume(float percent) {
        if (mAudioManager == null) mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        float volume = percent / 100 * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume > mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        if (volume < 0) volume = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);

    }
}
