package welderex.hub;

import com.bumptech.glide.load.Options;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Data, file and options must all be non-null.
 */
public interface FileEncoder<T> {
  /** Writes the given data to the given file. */
  boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
