package welderex.hub;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Data, file and options must all be non-null.
 */
public interface FileEncoder<T> {
  /** Writes the given data to the given file. */
  boolean encode(@NonNull T data, @NonNull File file, @NonNull LoadOptions options);
}
