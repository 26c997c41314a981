package welderex.hub;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class UriModelLoader implements DataLoader < Uri , InputStream > {
   private final Context context;
    public UriModelLoader(Context context) {
        // Keeps the application context so the loader does not hold an Activity or other
        // short-lived context.
        this.context = context.getApplicationContext();
    }
    @Override
    @Nullable
    public DataLoader.LoadRequest < InputStream > buildLoadData(@NonNull Uri uri, int width, int height, @NonNull LoadOptions options) {
        // Returns null, meaning no load, unless the size is supported and the timeout option is
        // exactly -1.
        if (UriLoaderUtils.isSupportedSize(width, height) && hasNoTimeout(options)) {
            return new DataLoader.LoadRequest<> (new ModelKey(uri), UriStreamFetcher.create(context, uri));
        }
        return null;
    }
    private boolean hasNoTimeout(LoadOptions options) {
        // An unset option gives null, which counts as having a timeout.
        Long timeout = options.get(LoaderOptionKeys.TIMEOUT);
        // True only when the option was explicitly set to -1.
        return timeout != null && timeout == -1L;
    }
    @Override
    public boolean handles(@NonNull Uri uri) {
        return UriLoaderUtils.isSupportedUri(uri);
    }
    public static class UriModelFactory implements DataLoaderFactory < Uri , InputStream > {
        private final Context context;
        public UriModelFactory(Context context) {
            // Stored as given; the loader switches to the application context itself.
            this.context = context;
        }
        @Override
        @NonNull
        public DataLoader < Uri , InputStream > build(LoaderRegistry multiFactory) {
            return new UriModelLoader(context);
        }
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
