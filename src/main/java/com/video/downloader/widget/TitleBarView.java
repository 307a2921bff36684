/*
 * Builds a header bar from layout_title_bar with a left icon, a title and a right icon, filled
 * from XML attributes when they are given. Clicks on the three views go to an optional
 * OnTitleBarClickListener, and a left click that the listener does not consume finishes the
 * hosting Activity. The setters change the inflated views directly, so they rely on init having
 * run, and setBackgroundColor is redirected to the inner header_layout.
 */
package com.video.downloader.widget;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppUtils;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    /**
     * -1 means no image attribute was given, so init leaves the layout's own image; leftImageRes
     * works the same way.
     */
    public int leftImageRes = -1;
    public String title;
    public int rightImageRes = -1;
    public TextView titleView;
    public ImageView leftImage;
    public ImageView rightImage;
    public OnTitleBarClickListener clickListener;

    public TitleBarView(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs from every constructor; the child views are looked up only after inflation, and every
     * setter below uses them.
     */
    public final void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become children of this bar.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView, 0, 0);
            if (null != a) {
                try {
                    // styleable indices: 2 = title, 1 = left image, 0 = right image
                    title = a.getString(R.styleable.TitleBarView_headerTitle);
                    leftImageRes = a.getResourceId(R.styleable.TitleBarView_leftImage, -1);
                    rightImageRes = a.getResourceId(R.styleable.TitleBarView_rightImage, -1);
                } catch (Exception e) {

                } finally {
                    // Recycled in finally so the TypedArray is returned on both paths.
                    a.recycle();
                }
            }
        }
        titleView = (TextView) findViewById(R.id.tv_actionbar_title);
        leftImage = (ImageView) findViewById(R.id.iv_actionbar_left);
        rightImage = (ImageView) findViewById(R.id.iv_actionbar_right);
        leftImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (leftImageRes != -1) {
            leftImage.setImageResource(leftImageRes);
        }
        if (rightImageRes != -1) {
            // Only a right image given as an attribute makes the view visible here; setRightImage
            // later changes the image without touching visibility.
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageResource(rightImageRes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_left:
                // The listener returns true to handle a back click itself; otherwise the bar
                // finishes the Activity, and nothing happens when the context is not an Activity
                // instance, such as a wrapped one.
                if (clickListener != null && clickListener.onLeftClick()) {
                    return;
                }
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.tv_actionbar_title:
                if (clickListener != null) {
                    clickListener.onTitleClick();
                }
                break;
            case R.id.iv_actionbar_right:
                if (clickListener != null) {
                    clickListener.onRightClick();
                }
                break;
            default:
                break;
        }
    }

    public void onNightModel() {
        // Applies the base theme colours and the settings back icon to the header, title and
        // divider line.
        findViewById(R.id.header_layout).setBackgroundColor(getResources().getColor(R.color.base_background));
        leftImage.setImageResource(R.drawable.settings_back_icon);
        titleView.setTextColor(getResources().getColor(R.color.base_text_color));
        findViewById(R.id.common_header_line).setBackgroundColor(AppUtils.getColor(R.color.base_line_bg));
    }


    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.header_layout).setBackgroundColor(color);
    }

    public void setCommonClickListener(OnTitleBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setHeaderLineVisible(int visible) {
        findViewById(R.id.common_header_line).setVisibility(visible);
    }

    public void setHeaderTitle(String title) {
        titleView.setText(title);
    }

    public void setHeaderTitle(int resId) {
        titleView.setText(resId);
    }

    public void setLeftImage(int iconResId) {
        leftImage.setImageResource(iconResId);
    }

    public void setRightBtnEnable(boolean enable) {
        rightImage.setEnabled(enable);
    }

    public void setRightBtnPadding(int padding) {
        rightImage.setPadding(padding, padding, padding, padding);
    }

    public void setRightImage(int iconResId) {
        rightImage.setImageResource(iconResId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Takes a Typeface style constant such as Typeface.BOLD and uses the matching default
     * typeface.
     */
    public void setTitleTypeFace(int typeFace) {
        titleView.setTypeface(Typeface.defaultFromStyle(typeFace));
    }

    /**
     * The return value of onLeftClick decides whether the default finish is skipped.
     */
    public interface OnTitleBarClickListener {
        boolean onLeftClick();

        void onTitleClick();

        void onRightClick();
    }
}
