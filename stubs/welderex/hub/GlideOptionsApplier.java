// Stand-in for Glide 4.16's com.bumptech.glide.module.AppliesOptions, which is package-private in
// the library: a module that sets options on the GlideBuilder.
package welderex.hub;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

interface GlideOptionsApplier {
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
