/*
 * Builds a playback settings popup with five speed buttons, a volume slider and a screen
 * brightness slider, all acting on a VideoView passed in through setVideoView. The constructor
 * inflates and measures the layout. initView then binds the controls and fills both sliders from
 * the saved brightness and the current music stream volume. show(View) places the popup beside its
 * anchor and marks the button matching the player's current rate. A tap on a speed button goes
 * through onClick to changeSpeed, which updates the selection and the player. When isTranslucent
 * is set, show() dims the host activity and dismiss() restores it.
 */
package com.mobile.videoplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.utils.SPUtils;
import com.mobile.videoplayer.R;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.mobile.videoplayer.utils.TAnalyticUtils;

import app.ui.AppUtils;
import app.ui.ScreenUtils;

public class MorePopup extends PopupWindow implements View.OnClickListener {
    /**
     * When true, show() lowers the host activity's window alpha to ALPHA_BG and dismiss() sets it
     * back to 1; this only has an effect when context is an Activity.
     */
    public boolean isTranslucent = false;
    public static final float ALPHA_BG = 0.7f;
    private AudioManager mAudioManager;
    private float mBrightness;
    private float mStreamVolume;
    public Context context;
    /**
     * Index of the selected speed button, from 1 to 5; 2 is normal 1x playback and is the value
     * held until a rate is read from the player.
     */
    private int curSpeed = 2;
    private TextView tv_speed_1;
    private TextView tv_speed_2;
    private TextView tv_speed_3;
    private TextView tv_speed_4;
    private TextView tv_speed_5;
    private SeekBar sb_volume;
    private SeekBar sb_bright;
    private VideoView videoView;

    public MorePopup(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(AppUtils.inflateView(R.layout.video_layout_control_more_view));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // initView looks up views inside the inflated content, so it must run after
        // setContentView.
        initView(getContentView());
        // show(View) reads the measured width from this pass to compute its horizontal offset.
        getContentView().measure(0, 0);//UNSPECIFIED 大小不确定
    }

    private void changeSpeed(int speed) {
        if(videoView == null){
            return;
        }
        // Choosing the button that is already selected does nothing, so the player rate is not set
        // again.
        if (curSpeed == speed) {
            return;
        }
        curSpeed = speed;
        // All five buttons are cleared first, so only the button chosen below ends up selected.
        tv_speed_1.setSelected(false);
        tv_speed_2.setSelected(false);
        tv_speed_3.setSelected(false);
        tv_speed_4.setSelected(false);
        tv_speed_5.setSelected(false);
        switch (speed) {
            case 1:
                tv_speed_1.setSelected(true);
                videoView .setSpeed(0.75f);
                break;
            case 2:
                tv_speed_2.setSelected(true);
                videoView .setSpeed(1);
                break;
            case 3:
                tv_speed_3.setSelected(true);
                videoView .setSpeed(1.25f);
                break;
            case 4:
                tv_speed_4.setSelected(true);
                videoView .setSpeed(1.5f);
                break;
            case 5:
                tv_speed_5.setSelected(true);
                videoView .setSpeed(2);
                break;
            // Any index outside 1 to 5 falls back to normal speed with button 2 marked, while
            // curSpeed keeps the out-of-range value.
            default:
                tv_speed_2.setSelected(true);
                videoView .setSpeed(1);
                break;
        }
    }

    private void initView(View contentView) {
        tv_speed_1 = contentView.findViewById(R.id.tv_speed_1);
        tv_speed_2 = contentView.findViewById(R.id.tv_speed_2);
        tv_speed_3 = contentView.findViewById(R.id.tv_speed_3);
        tv_speed_4 = contentView.findViewById(R.id.tv_speed_4);
        tv_speed_5 = contentView.findViewById(R.id.tv_speed_5);
        tv_speed_1.setOnClickListener(this);
        tv_speed_2.setOnClickListener(this);
        tv_speed_3.setOnClickListener(this);
        tv_speed_4.setOnClickListener(this);
        tv_speed_5.setOnClickListener(this);

        sb_volume = contentView.findViewById(R.id.sb_volume);
        sb_bright = contentView.findViewById(R.id.sb_bright);
        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves set the volume; the programmatic setProgress in initView,
                // truncated to a whole percent, would write a lower level back to the stream.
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
                // There is no fromUser check here, so the setProgress call below applies the saved
                // brightness to the window as soon as the popup is built; a progress of 500
                // becomes 0.5.
                slideToChangeBrightness(((float) progress) / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The stored brightness runs from 0 to 1 and is scaled by 1000 to match the slider; the
        // default of 0.5 gives a progress of 500.
        sb_bright.setProgress((int) (SPUtils.getFloat("video_brightness", 0.5f)*1000));

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mStreamVolume = currentVolume;
        // Converts the stream level to a whole percent, truncating; a level of 7 out of a maximum
        // of 15 gives 46.
        int level = (int) (mStreamVolume / maxVolume * 100.0F);
        sb_volume.setProgress(level);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full opacity under the same condition show() uses to dim the window.
        if (isTranslucent && context instanceof Activity) {
            setBackgroundAlpha((Activity) context, 1f);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that report these container ids are ignored.
        if (v.getId() == R.id.control_more_view || v.getId() == R.id.ll_video_control_more_view) {
            return;
        }
        if (v.getId() == R.id.tv_speed_1) {
            changeSpeed(1);
            // The tapped button's label text is logged as the chosen speed.
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed",((TextView)v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_2) {
            changeSpeed(2);
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed",((TextView)v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_3) {
            changeSpeed(3);
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed",((TextView)v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_4) {
            changeSpeed(4);
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed",((TextView)v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_5) {
            changeSpeed(5);
            TAnalyticUtils.logEvent("video_play_speed", "video_play_speed",((TextView)v).getText().toString());
        }
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Only dims the activity; it does not display the popup, which is done by show(View).
     */
    public void show() {
        if (isTranslucent && context instanceof Activity) {
            setBackgroundAlpha((Activity) context, ALPHA_BG);
        }
    }

    /**
     * percent is on a 0 to 100 scale; with a maximum of 15, 50 gives 7.5, which is truncated to
     * level 7. Flag 0 sets the level without showing the system volume panel.
     */
    public void slideToChangeVolume(float percent) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float index = (percent / 100) * max;
        index = index > max ? max : index;
        index = index < 0.0f ? 0.0f : index;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
    }

    /**
     * @param percent 设置范围 0~1
     */
    private void slideToChangeBrightness(float percent) {
        Activity activity = PlayerUtils.scanForActivity(context);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (mBrightness == -1.0f) {
            mBrightness = 0.5f;
        }
        // The window receives the value clamped to the range 0 to 1, while the preference written
        // at the end stores percent as it was passed in.
        float brightness = percent < 0.0F ? 0.0F : percent;
        brightness = brightness > 1.0F ? 1.0F : brightness;
        // This overrides the brightness of this activity's window only, not the system setting.
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        SPUtils.put("video_brightness", percent);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        // Does nothing for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            // An alpha of exactly 1 counts as undimmed and clears FLAG_DIM_BEHIND; any other value
            // turns the dim flag on.
            if (bgAlpha == 1) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            activity.getWindow().setAttributes(lp);
        }
    }

    public void show(View anchor) {
        int width = getContentView().getMeasuredWidth();
        int offset = ScreenUtils.dpToPx(10.0F);
        // With Gravity.END the popup lines up with the anchor's end edge, and the negative x
        // offset moves it toward the start by its own width plus 10dp; a popup 300px wide at
        // density 3 moves 330px.
        showAsDropDown(anchor, -(width + offset), 0, Gravity.END);
        if (videoView != null) {
            float speed = videoView.getSpeed();
            // Exact float comparison works because every rate that changeSpeed sets (0.75, 1,
            // 1.25, 1.5 and 2) is exactly representable; any other rate leaves curSpeed and the
            // selection unchanged.
            if (speed == 0.75f) {
                curSpeed = 1;
                tv_speed_1.setSelected(true);

            } else if (speed == 1f) {
                curSpeed = 2;
                tv_speed_2.setSelected(true);

            } else if (speed == 1.25f) {
                curSpeed = 3;
                tv_speed_3.setSelected(true);

            } else if (speed == 1.5f) {
                curSpeed = 4;
                tv_speed_4.setSelected(true);
            } else if (speed == 2) {
                curSpeed = 5;
                tv_speed_5.setSelected(true);
            }

        }
        changeSpeed(curSpeed);
    }
}
