package browser;

import android.content.Context;

/**
 * Prepares a kind of web core before the first one is created.
 */
public interface WebViewFactory {

    /**
     * Returns Object, so callers must cast it to the kind they asked for.
     */
    Object getObject(Context context);
}
