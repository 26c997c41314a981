package cn.telleto.android.digitize.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture the image loader finds by {@link #imageUrl}: in memory, in the
 * cache folder or from the network, decoded to the requested size.
 */
public class AsyncImageView extends ImageView {

    public String imageUrl;
    /** Whether the cache file keeps the url's extension. */
    public boolean keepExtension;
    public int cacheType;
    /** AsyncImageLoader.MODE_SCALE or MODE_SAMPLE. */
    public int decodeMode;
    public int reqWidth;
    public int reqHeight;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a loaded picture, on the main thread, if the view still wants that url. */
    public void onBitmapLoaded(String key, Bitmap bitmap) {
        // Posted to the main looper so the loader may call from any thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked when the post runs, so a bitmap for a url the view has since dropped is not
            // shown; a null key never shows.
            if (key != null && key.equals(imageUrl)) {
                setImageBitmap(bitmap);
            }
        });
    }
}
