// Stand-in for Glide 4.16's com.bumptech.glide.module.RegistersComponents, which is
// package-private in the library: a module that adds components to Glide's Registry.
package welderex.hub;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

interface ComponentRegistrar {
    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
