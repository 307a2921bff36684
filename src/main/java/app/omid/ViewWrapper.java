package app.omid;

import android.view.View;

import androidx.annotation.Nullable;

import d3.VerificationOwner;
import m3.WeakViewRef;

/**
 * Holds a view together with its class name, its owner and an optional custom id.
 */
public class ViewWrapper {
     
    public final VerificationOwner owner;

    // Reference to the wrapped view
    public final WeakViewRef viewRef;

    public final String className;
    public final String customId;

    /**
     * view must not be null, because its class is read here; customId may be null.
     * getCanonicalName returns null for anonymous and local classes.
     */
    public ViewWrapper(View view, VerificationOwner owner, @Nullable String customId) {
        viewRef = new WeakViewRef(view);
        className = view.getClass().getCanonicalName();
        this.owner = owner;
        this.customId = customId;
    }
    
}
