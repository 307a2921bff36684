package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View tree and context checks.
 */
public class ViewUtils {

    /**
     * False for a null context and for an activity (also one behind a wrapper) that is finishing
     * or destroyed.
     */
    public static boolean isContextAlive(Context context) {
        // Unwraps wrapper layers until an Activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper that is its own base would loop forever, so the walk stops there.
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Activity.isDestroyed needs API level 17.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any non-activity context, such as the application, counts as alive whenever it is
        // non-null.
        return context != null;
    }

    public static boolean isViewContextAlive(View view) {
        return view != null && isContextAlive(view.getContext());
    }

    /**
     * The outermost view above the given one (the view itself when it has no parent view).
     */
    public static View getTopParentView(View view) {
        View top = view;
        ViewParent parent = view == null ? null : view.getParent();
        // Stops at the first parent that is not a View, which is the window root. A null view
        // gives null.
        while (parent instanceof View) {
            top = (View) parent;
            parent = parent.getParent();
        }
        return top;
    }

    /**
     * The first view of the given type in the tree under root (root included), depth first.
     */
    public static <T> T findViewByType(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
        // Root is tested before its children, so a matching group wins over matching descendants.
        // Recursion depth follows tree depth.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findViewByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
