/*
 * A FrameLayout that takes every touch gesture away from its children until disableInterceptLater
 * clears the intercepting flag 1.5 seconds later; from then on, interception falls back to the
 * default FrameLayout rule.
 */
package com.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdContainerView extends FrameLayout {

    // While true, every touch event is intercepted by this container.
    public boolean intercepting = true;

    /**
     * Posts through the view's own message queue, so the flag is cleared on the UI thread; calling
     * this again schedules another clear.
     */
    public void disableInterceptLater() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                intercepting = false;
            }
        }, 1500L);
    }

    public AdContainerView(@NonNull Context context) {
        this(context, null);
    }

    public AdContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (intercepting) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
