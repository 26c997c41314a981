/*
 * Declares a conversion from a Glide Resource of type Z to one of type R using the given Options;
 * the result may be null.
 */
package welderex.hub;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResourceTransformation<Z, R> {
    @Nullable
    Resource<R> transform(@NonNull Resource<Z> toTransform, @NonNull Options options);
}
