/*
 * Hook through which a module applies its options to a LoaderBuilder for a given Context.
 */
package app.codec;

import android.content.Context;

import imaging.LoaderBuilder;

public interface ConfigModule {
    void applyOptions(Context context, LoaderBuilder builder);
}
