/*
 * Hook through which a module registers components with an image loader and its component
 * registry.
 */
package app.codec;

import android.content.Context;

import imaging.ComponentRegistry;
import imaging.ImageLoader;

public interface ComponentModule {
    void registerComponents(Context context, ImageLoader imageLoader, ComponentRegistry registry);
}
