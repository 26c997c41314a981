package welderex.hub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Maps a handle of Z to a handle of R under the given options. The result may be null.
 */
public interface ResourceTransformation<Z, R> {
    @Nullable
    ResourceHandle<R> transform(@NonNull ResourceHandle<Z> toTransform, @NonNull LoadOptions options);
}
