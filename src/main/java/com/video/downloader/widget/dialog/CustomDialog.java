/*
 * The Builder collects texts, listeners and layout choices, and create passes it to the private
 * constructor, which inflates the layout and binds each part. Empty texts hide their view,
 * including the buttons. The dialog keeps the builder: dismiss reads its cancelable flag and
 * getContentView its view, so a non-cancelable dialog ignores dismiss from buttons without
 * listeners and only forceDismiss closes it. The dismiss listener is read when the dialog closes,
 * so setDismissListener can still change it after create.
 */
package com.video.downloader.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import all.video.downloader.video.saver.R;
import upgrade.DialogCloseClickListener;

/**
 * The app's dialog: a title, a message or a custom view, and up to two buttons. A button without
 * a listener closes the dialog; one with a listener leaves that to the listener. A dialog that is
 * not cancelable is closed only by {@link #forceDismiss()} (its close icon does that too).
 */
public class CustomDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(CustomDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Builder builder;
    private final View rootView;
    private OnDismissListener dismissListener;

    private CustomDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        // Copied to a field so setDismissListener can replace it after create.
        this.dismissListener = builder.dismissListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.d_dialog_custom, null);

        TextView title = rootView.findViewById(R.id.tv_dialog_title);
        bindText(title, builder.title);
        TextView message = rootView.findViewById(R.id.tv_dialog_message);
        bindText(message, builder.message);
        // The custom view is added below the message; title and message stay hidden when their
        // texts are empty.
        if (builder.view != null) {
            ((FrameLayout) rootView.findViewById(R.id.fl_dialog_container)).addView(builder.view);
        }
        // A button without text is hidden, so setting only a positive button shows one button.
        bindButton((TextView) rootView.findViewById(R.id.tv_dialog_cancel), builder.negativeText, builder.negativeListener);
        TextView positive = rootView.findViewById(R.id.tv_dialog_confirm);
        bindButton(positive, builder.positiveText, builder.positiveListener);
        // Zero means no colour was set, and the layout's colour stays.
        if (builder.positiveColor != 0) {
            positive.setTextColor(builder.positiveColor);
        }
        // Takes a View visibility, such as View.GONE, to hide the whole button row.
        rootView.findViewById(R.id.ll_dialog_button).setVisibility(builder.buttonContainerVisibility);
        View close = rootView.findViewById(R.id.iv_close);
        close.setVisibility(builder.closeIcon ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new DialogCloseClickListener(this));

        setContentView(rootView);
        // Also blocks back press and outside taps when false.
        setCancelable(builder.cancelable);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the field at close time, so a listener set after create is the one called.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Any other style value keeps the window's default background.
            if (builder.customStyle == 1) {
                // style 1: the custom view draws its own background
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = builder.gravity;
            // With a 1080 px wide screen and margin 48 the dialog is 984 px wide; margin 0 wraps
            // its content.
            params.width = builder.margin > 0
                    ? builder.context.getResources().getDisplayMetrics().widthPixels - 2 * builder.margin
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private static void bindText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * With no listener the button calls dismiss, which does nothing on a non-cancelable dialog.
     */
    private void bindButton(TextView button, CharSequence text, final OnDialogClickListener listener) {
        bindText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The custom view given to the builder, or the dialog's own view when there is none.
     */
    public View getContentView() {
        return builder.view != null ? builder.view : rootView;
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Closes the dialog unless it is not cancelable.
     */
    @Override
    public void dismiss() {
        // Uses the builder's flag, fixed at create; a later setCancelable call on the dialog does
        // not change this.
        if (builder.cancelable) {
            super.dismiss();
        }
    }

    public void forceDismiss() {
        super.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnDialogClickListener positiveListener;
        private OnDialogClickListener negativeListener;
        private int positiveColor;
        /**
         * Defaults: cancelable, no close icon, buttons shown, default style, no margin, centred.
         */
        private boolean cancelable = true;
        private boolean closeIcon;
        private int buttonContainerVisibility = View.VISIBLE;
        private int customStyle;
        private int margin;
        private int gravity = Gravity.CENTER;
        private OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // The string is resolved here, with the builder's context, at the time of the call.
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int resId, OnDialogClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        /**
         * A null listener makes the button close the dialog when tapped.
         */
        public Builder setPositiveButton(String text, OnDialogClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, OnDialogClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, OnDialogClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCloseIcon() {
            this.closeIcon = true;
            return this;
        }

        public Builder setButtonContainerVisible(int visibility) {
            this.buttonContainerVisibility = visibility;
            return this;
        }

        public Builder setCustomStyle(int style) {
            this.customStyle = style;
            return this;
        }

        /**
         * The space in pixels kept free on each side of the dialog.
         */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the current builder values.
         */
        public CustomDialog create() {
            return new CustomDialog(this);
        }
    }
}
