/*
 * Supplies an empty registerComponents for Glide component registrars, so subclasses override it
 * only when they add entries to the Registry.
 */
package welderex.hub;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideModuleBase implements ComponentRegistrar {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
