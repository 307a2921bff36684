/*
 * A banner frame that listens to ViewPager page events: each selected page recolors the dot
 * indicators, and the scroll state drives a self-rescheduling autoScrollTask on handler. While
 * autoPlay is on, dragging or settling clears the handler queue, and reaching idle posts the task
 * again after duration milliseconds. Each run sends a tick message to handler and posts itself
 * again.
 */
package com.mobile.adx;

import app.adbanner.AdApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdxAutoBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    public static final int defaultIndex;

    static {
        defaultIndex = 0;
    }

    public List<AdApp> ads = new ArrayList<>();
    public int selectedColor = Color.RED;
    public int unselectedColor = Color.GRAY;
    public int duration = 8000;
    public boolean autoPlay = true;
    /**
     * Parallel to ads by index: onPageSelected reads dots.get(i) for every ad, so it needs at
     * least ads.size() entries, each with a GradientDrawable background.
     */
    public List<TextView> dots = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1205) {
                // The auto-scroll tick makes no page change here.
            }
        }
    };

    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 1205;
            handler.sendMessage(message);
            // Dropping any pending copy before posting keeps a single scheduled run, even if the
            // task was also posted from the idle path.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, duration);
        }
    };

    public AdxAutoBanner(@NonNull Context context) {
        this(context, null);
    }

    public AdxAutoBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.adx_auto_banner, this);
    }

    //停止轮播
    public void stopAutoScroll() {
        if (!autoPlay) {
            return;
        }
        // Passing null removes every callback and message on handler, including pending ticks, not
        // only autoScrollTask.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A banner off the window stops rescheduling itself.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            //滚动中
            stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            //滚动到指定页
            stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (autoPlay) {
                stopAutoScroll();
                // duration is read when the task is posted, so a value set by setDuration applies
                // from the next idle state or the next self-reschedule.
                handler.postDelayed(autoScrollTask, duration);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Folds the pager's huge position range onto the ad list: with 3 ads, position 7 selects
        // dot 1. Because the position is taken modulo its size, ads must hold at least one entry.
        int selectIndex = position % ads.size();
        for (int i = 0; i < ads.size(); i++) {
            GradientDrawable gradientDrawable = (GradientDrawable) dots.get(i).getBackground();
            if (i == selectIndex) {
                gradientDrawable.setColor(selectedColor);
            } else {
                gradientDrawable.setColor(unselectedColor);
            }
        }
    }

    public void setAuto(boolean auto) {
        // Turning auto-scroll off stops the running task; stopAutoScroll does nothing once it is off.
        if (!auto) {
            handler.removeCallbacksAndMessages(null);
        }
        autoPlay = auto;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless page count lets the pager keep moving forward while
            // onPageSelected maps positions back onto ads by modulo.
            return Integer.MAX_VALUE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            throw null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page object is its own view, as the identity check in isViewFromObject expects,
            // so it can be removed from the container directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
