/*
 * A Glide ModelLoader that loads MediaStore video Uris as InputStreams through ThumbFetcher's
 * video fetcher. handles accepts only MediaStore video Uris. buildLoadData serves them only when
 * MediaStoreUtil reports the width and height as thumbnail size and VideoDecoder.TARGET_FRAME in
 * the options reads -1; otherwise it returns null, so this loader yields no load for that request.
 * UriModelFactory builds a new loader each time build is called.
 */
package welderex.hub;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class UriModelLoader implements ModelLoader < Uri , InputStream > {
   private final Context context;
    public UriModelLoader(Context context) {
        // Keeps the application context rather than the caller's, so the loader does not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
    }
    @Override
    @Nullable
    public ModelLoader.LoadData < InputStream > buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        if (MediaStoreUtil.isThumbnailSize(width, height) && hasNoTimeout(options)) {
            // ObjectKey(uri) makes the key depend on the Uri alone, so width, height and options
            // do not produce separate keys.
            return new ModelLoader.LoadData<> (new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
        }
        return null;
    }
    private boolean hasNoTimeout(Options options) {
        Long timeout = options.get(VideoDecoder.TARGET_FRAME);
        // True only when the option was explicitly set to -1.
        return timeout != null && timeout == -1L;
    }
    @Override
    public boolean handles(@NonNull Uri uri) {
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }
    public static class UriModelFactory implements ModelLoaderFactory < Uri , InputStream > {
        private final Context context;
        public UriModelFactory(Context context) {
            this.context = context;
        }
        @Override
        @NonNull
        public ModelLoader < Uri , InputStream > build(MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(context);
        }
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
