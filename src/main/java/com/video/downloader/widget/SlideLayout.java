/*
 * Turns a horizontal swipe that starts near the left or right edge into a back or forward gesture.
 * The drag slides an indicator view in from that side; letting go far enough posts an event, and a
 * shorter drag animates the indicator away. dispatchTouchEvent drives it all: resetOnTouchDown
 * anchors each touch, and the first move past touch slop decides once whether this gesture slides.
 * Once it slides, the children get ACTION_CANCEL and see nothing more of the gesture. canGoBack
 * and canGoForward, set from outside, gate each direction, and startLocked and endLocked keep one
 * gesture on one side. onFinishInflate must run before any touch, because the reset uses both
 * indicator views and their params.
 */
package com.video.downloader.widget;

import state.AppState;

import all.video.downloader.video.saver.R;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mobile.utils.SPUtils;
import com.video.downloader.AppApplication;
import com.video.downloader.utils.EventUtil;

public class SlideLayout extends FrameLayout {
    public float currentX = -1.0f;
    public float downX = 0.0f;
    public float currentY = -1.0f;
    public float downY = 0.0f;
    public boolean gestureEnabled = true;
    public boolean globalSwitch = true;
    public boolean leftEdgeTouch = false;
    public boolean rightEdgeTouch = false;
    public boolean backSlide;
    public boolean forwardSlide;
    public boolean canGoBack;
    public boolean canGoForward;
    public View startView;
    public View endView;
    public FrameLayout.LayoutParams startParams;
    public FrameLayout.LayoutParams endParams;
    /**
     * Pixel travel of each indicator: a margin of -skiddingWidth parks the view fully past its
     * edge, and 0 shows it fully.
     */
    public int skiddingWidth;
    /**
     * True from a down event until the first move past touch slop settles whether this gesture
     * slides.
     */
    public boolean gestureStart;

    /**
     * Set once the start view has moved in this gesture, so a reversal cannot move the end view;
     * endLocked mirrors it for the other side.
     */
    public boolean startLocked;
    public boolean endLocked;

    public boolean sliding;
    /**
     * Read once, with the application context, when the view is built.
     */
    public final int touchSlop = ViewConfiguration.get(AppApplication.getAppContext()).getScaledTouchSlop();

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The preference is read only here; later changes must go through setGlobalSwitch.
        setGlobalSwitch(SPUtils.getBoolean("settings_slide_enable", true));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With gestures off, every event passes straight through with no reset.
        if (!gestureEnabled) return super.dispatchTouchEvent(ev);
        // Resetting on every event while disabled keeps any half-shown indicator parked and
        // sliding false, so switching off mid-gesture drops the slide.
        if (!isEnabled() || !globalSwitch) {
            resetOnTouchDown(ev);
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                endLocked = false;
                startLocked = false;
                leftEdgeTouch = false;
                rightEdgeTouch = false;
                // The edge zones are a twentieth of the width in integer pixels, e.g. 54 px on a
                // 1080 px wide layout, so a down at x=40 marks leftEdgeTouch.
                if (ev.getX() < getWidth() / 20) {
                    leftEdgeTouch = true;
                }
                if (ev.getX() > getWidth() - getWidth() / 20) {
                    rightEdgeTouch = true;
                }
                resetOnTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();
                // Horizontal travel is halved, so a move counts as horizontal only when it is more
                // than twice the vertical travel, and a 200 px drag moves the indicator by 100 px.
                final float deltaX = Math.abs(currentX - downX) / 2;
                final float deltaY = Math.abs(currentY - downY);
                // Inside the slop nothing is decided and the event goes to the children unchanged.
                if (gestureStart && deltaX < touchSlop && deltaY < touchSlop) {
                    return super.dispatchTouchEvent(ev);
                }
                if (gestureStart && (deltaX > deltaY)) {
                    // Dragging right needs canGoBack and dragging left needs canGoForward; a drag
                    // the other way falls through and ends the decision with no slide.
                    if (currentX - downX > 0 && isCanGoBack() ||
                            currentX - downX < 0 && isCanGoForward()) {
                        // 右滑
                        if (leftEdgeTouch) {
                            backSlide = isCanGoBack();
                        } else if (rightEdgeTouch) {
                            // 左滑
                            forwardSlide = isCanGoForward();
                        } else {
                            // A drag that did not start in an edge zone returns before
                            // gestureStart is cleared, so the next move is judged again.
                            return super.dispatchTouchEvent(ev);
                        }
                        sliding = true;
                        // The children get a cancel so any press or scroll they started is dropped
                        // before this layout takes the gesture.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                    }
                }
                // Past this point the decision is final for the gesture: without a slide, later
                // moves skip the checks above and reach the children as normal.
                gestureStart = false;
                if (sliding) {
                    // The shift is capped at skiddingWidth and drops to 0 under 10 px; with
                    // skiddingWidth 150, a 200 px drag gives moveLength 100 and a start margin of
                    // -50.
                    float moveLength = deltaX;
                    if (moveLength > skiddingWidth) {
                        moveLength = skiddingWidth;
                    }
                    if (moveLength < 10.0f) moveLength = 0;
                    if (currentX - downX > 0) {
                        // Moving one way parks the opposite indicator, and setLayoutParams is
                        // skipped when it is already parked, so each move does not trigger a
                        // relayout.
                        if (endParams.getMarginEnd() != -skiddingWidth) {
                            endParams.setMarginEnd(-skiddingWidth);
                            endView.setLayoutParams(endParams);
                        }
                        if (backSlide && !endLocked) {
                            startLocked = true;
                            startParams.setMarginStart((int) (moveLength - skiddingWidth));
                            startView.setLayoutParams(startParams);
                        }
                    } else {
                        if (startParams.getMarginStart() != -skiddingWidth) {
                            startParams.setMarginStart(-skiddingWidth);
                            startView.setLayoutParams(startParams);
                        }
                        if (forwardSlide && !startLocked) {
                            endLocked = true;
                            endParams.setMarginEnd((int) (moveLength - skiddingWidth));
                            endView.setLayoutParams(endParams);
                        }
                    }
                    // Every move during a slide reaches the children only as a cancel and is
                    // consumed here.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentX = ev.getX();
                currentY = ev.getY();
                // Unlike the move step, the release uses the full, unhalved distance, so with
                // skiddingWidth 150, letting go 150 px from the start succeeds while the indicator
                // shows only 75 px.
                float x = Math.abs(currentX - downX);
                // No decision was made, so the release goes to the children as normal.
                if (gestureStart) break;
                if (sliding) {
                    if (x >= skiddingWidth) {
                        // 成功
                        ValueAnimator valueAnimator = ObjectAnimator.ofObject(new ResponseEvaluator(), 1, 0);
                        valueAnimator.setDuration(250);
                        valueAnimator.start();
                        // The event is posted only when the indicator for this direction actually
                        // moved, judged by the lock flag the move step set.
                        if (currentX - downX > 0) {
                            if (startLocked) {
                                EventUtil.post(4017);
                            }
                        } else {
                            if (endLocked) {
                                EventUtil.post(4018);
                            }
                        }
                    } else {
                        // 取消
                        ValueAnimator valueAnimator = ObjectAnimator.ofObject(new CancelEvaluator(), startParams.getMarginStart(), endParams.getMarginEnd());
                        valueAnimator.setDuration(250);
                        valueAnimator.start();
                    }
                    // The release is consumed; the children already had a cancel during the slide.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When touches are locked or sliding is off, this intercepts only while a slide is marked
        // under way; otherwise FrameLayout's default decides.
        if (AppState.touchLocked || !isEnabled() || !globalSwitch) return sliding;
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Anchors the gesture at the event's point, clears the per-gesture flags, undoes the fade of a
     * past success and parks both indicators off their edges.
     */
    public final void resetOnTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        sliding = false;
        gestureStart = true;
        backSlide = false;
        forwardSlide = false;
        startView.setAlpha(1f);
        endView.setAlpha(1f);
        if (startParams.getMarginStart() != -skiddingWidth) {
            startParams.setMarginStart(-skiddingWidth);
            startView.setLayoutParams(startParams);
        }
        if (endParams.getMarginEnd() != -skiddingWidth) {
            endParams.setMarginEnd(-skiddingWidth);
            endView.setLayoutParams(endParams);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The indicator layout is inflated into this view after its XML children were added, so
        // the indicators come last in child order and draw above them.
        View.inflate(getContext(), R.layout.layout_slide, this);
        skiddingWidth = getResources().getDimensionPixelOffset(R.dimen.main_skidding_width);
        startView = findViewById(R.id.iv_start);
        endView = findViewById(R.id.iv_end);
        startParams = (FrameLayout.LayoutParams) startView.getLayoutParams();
        endParams = (FrameLayout.LayoutParams) endView.getLayoutParams();
    }

    public void setGlobalSwitch(boolean globalSwitch) {
        this.globalSwitch = globalSwitch;
    }

    public void setGestureEnable(boolean gestureEnable) {
        gestureEnabled = gestureEnable;
    }

    public boolean isCanGoForward() {
        return canGoForward;
    }

    public boolean isCanGoBack() {
        return canGoBack;
    }

    public void setCanGoForward(boolean canGoForward) {
        this.canGoForward = canGoForward;
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * Both indicators take the same alpha, read from the int start and end values, e.g. 0.5
     * halfway through the 1-to-0 run.
     */
    public class ResponseEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int start = (int) startValue;
            int end = (int) endValue;
            startView.setAlpha(start + (end - start) * fraction);
            endView.setAlpha(start + (end - start) * fraction);
            return endValue;
        }
    }

    /**
     * Eases each released margin to -skiddingWidth, skipping a view already parked; with
     * skiddingWidth 150, a start margin of -50 becomes -100 at fraction 0.5.
     */
    public class CancelEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int start = (int) startValue;
            int end = (int) endValue;
            if (start != -skiddingWidth) {
                startParams.setMarginStart((int) (start + (-skiddingWidth - start) * fraction));
                startView.setLayoutParams(startParams);
            }
            if (end != -skiddingWidth) {
                endParams.setMarginEnd((int) (end + (-skiddingWidth - end) * fraction));
                endView.setLayoutParams(endParams);
            }
            return endValue;
        }
    }

}
