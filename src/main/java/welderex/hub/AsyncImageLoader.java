/*
 * Loads bitmaps for image views from a memory LRU cache, then a disk cache directory, then the
 * network, and separately fetches files for listeners. getInstance lazily creates the singleton
 * and its shared static state: the cache, the set of keys in flight, and two thread pools (three
 * threads for view loads, five for fetches). loadImageAsync answers from memory or queues a
 * LoadTask that decodes, caches and calls the view back, while fetchImage queues a FetchTask that
 * reports a file path to an ImageLoadListener.
 */
package welderex.hub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.collection.LruCache;

import cn.telleto.android.digitize.dictionary.LocalFileSearch;
import cn.telleto.android.digitize.imagecache.AsyncImageView;

import com.welderex.framework.api.WelderexAppRequestApi;
import com.welderex.framework.base.AppBaseApplication;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    public final static String TAG = "zp0";

    /**
     * Monitors for the cache and the pending-key set; every get and put on memoryCache and every
     * change to pendingKeys happens inside the matching block.
     */
    private static String memoryCacheLock, keySetLock;

    /**
     * Values of AsyncImageView.decodeMode: MODE_SCALE resizes to the exact requested size,
     * MODE_SAMPLE subsamples while decoding; any other value makes decodeByMode return null.
     */
    public static final int MODE_SCALE = 0;
    public static final int MODE_SAMPLE = 1;
    private static ExecutorService loadExecutor;
    private static ExecutorService fetchExecutor;
    private static LruCache<String, Bitmap> memoryCache;
    /**
     * URLs whose LoadTask is currently working; a second task for the same URL waits on keySetLock
     * until the key is removed.
     */
    private static HashSet<String> pendingKeys;
    private static AsyncImageLoader instance;

    static {
        memoryCacheLock = "memory_cache_lock";
        keySetLock = "key_set_lock";
    }

    private void putMemory(String key, Bitmap bm) {
        if (StringUtil.isEmpty(key) || bm == null) {
            return;
        }
        synchronized (memoryCacheLock) {
            AsyncImageLoader.memoryCache.put(key, bm);
        }
    }

    /**
     * Reads the bounds already in options and returns the factor that shrinks each dimension. It
     * stays 1 when a requested size is zero or the image fits both limits, e.g. 40x40 against
     * 48x48; a 100x100 image for 48x48 gives round(2.08)=2. The decoder may round the value down
     * to a power of two.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int scale = 1;
        if (reqWidth == 0 || reqHeight == 0)
            return scale;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // choose the lower scale ratio; for example, if width=800, height=1280, reqWidth
            // =48, reqHeight=48,
            // heightRatio == 27, widthRatio == 17
            // so inSampleSize == 17
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return scale;
    }

    /**
     * Queued tasks still run, but no new ones are accepted; loadImageAsync and fetchImage need
     * getInstance called again to get fresh pools.
     */
    public static void shutdownExecutors() {
        if (loadExecutor != null) {
            loadExecutor.shutdown();
            loadExecutor = null;
        }
        if (fetchExecutor != null) {
            fetchExecutor.shutdown();
            fetchExecutor = null;
        }
    }

    private Bitmap decodeByMode(int mode, String imagePath, int width, int height) {
        if (StringUtil.isEmpty(imagePath)) {
            return null;
        }
        Bitmap mBitmap = null;
        if (mode == MODE_SCALE) {
            mBitmap = decodeScaled(imagePath, width, height);
        } else if (mode == MODE_SAMPLE) {
            mBitmap = decodeSampled(imagePath, width, height);
        }
        return mBitmap;
    }

    /**
     * With both sizes positive, a bounds-only pass fills outWidth and outHeight without allocating
     * pixels before the real decode; otherwise the image is decoded at full size.
     */
    private Bitmap decodeSampled(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            // decode only bounds
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // decode the full image with the calculated sample size
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        } else {
            options.inSampleSize = 1;
        }
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Decodes at full resolution, then stretches to exactly width x height, so the aspect ratio
     * can change: 400x300 for 200x200 gives sx=0.5, sy=0.667. Images smaller in both dimensions or
     * already that size come back unscaled; any exception or error, such as running out of memory,
     * yields null.
     */
    private Bitmap decodeScaled(String imagePath, int width, int height) {
        Bitmap originBmp;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decode only bounds
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int originSmallHeight = options.outHeight;
            int originSmallWidth = options.outWidth;
            // decode the full image without sampling
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            originBmp = BitmapFactory.decodeFile(imagePath, options);

            if (originSmallHeight < height && originSmallWidth < width) {
                return originBmp;
            }
            if (originSmallHeight == height && originSmallWidth == width) {
                return originBmp;
            }
            float sx = ((float) width / originSmallWidth);
            float sy = ((float) height / originSmallHeight);
            Matrix m = new Matrix();
            // resize image
            m.postScale(sx, sy);
            Bitmap newBmp = Bitmap.createBitmap(originBmp, 0, 0, originSmallWidth, originSmallHeight, m, false);
            originBmp.recycle();
            return newBmp;
        } catch (Exception | Error e) {
            return null;
        }
    }

    /**
     * get picture from local
     *
     * @return null if not found
     */
    private Bitmap decodeFromDisk(AsyncImageView view) {
        // The path is derived from the view's URL the same way LoadTask names downloads, so an
        // earlier download for that URL is found here.
        String filePath = buildCachePath(view.imageUrl, view.keepExtension, view.cacheType);
        if (DbPathUtil.fileExists(filePath)) {
            return decodeByMode(view.decodeMode, filePath, view.reqWidth, view.reqHeight);
        }
        return null;
    }

    /**
     * get picture from memory
     */
    private Bitmap getFromMemory(String key) {
        synchronized (memoryCacheLock) {
            return AsyncImageLoader.memoryCache.get(key);
        }
    }

    /**
     * build cache file name from key
     */
    private String buildFileName(String key, boolean keepExtension) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        // The file name is the md5 of the key, so one URL always maps to the same cache file; the
        // extension is kept only when the dot is not the first character and follows the last slash.
        String fileName = StringUtils.Companion.md5(key);
        if (keepExtension) {
            int pos = key.lastIndexOf(".");
            if (pos > 0 && pos > key.lastIndexOf("/")) {
                fileName += key.substring(pos).toLowerCase();
            }
        }
        return fileName.toLowerCase();
    }

    /**
     * build path from key address
     */
    private String buildCachePath(String key, boolean keepExtension, int cacheType) {
        String fileName = buildFileName(key, keepExtension);
        return getCacheDir(cacheType) + fileName;
    }

    /**
     * get image loader instance
     */
    public static AsyncImageLoader getInstance() {
        // Each piece is created only while null, so calling this after a shutdown recreates the
        // pools but keeps the cache.
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        // init memory cache
        if (AsyncImageLoader.memoryCache == null) {
            long maxMemory = Runtime.getRuntime().maxMemory();
            // The budget is one eighth of the heap limit in bytes, e.g. 256 MB gives 32 MB; sizeOf
            // counts bytes too, so a 100x100 ARGB_8888 bitmap costs 40,000.
            int usableMemory = (int) (maxMemory / 8);
            memoryCache = new LruCache<String, Bitmap>(usableMemory) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        // init key set
        if (AsyncImageLoader.pendingKeys == null) {
            AsyncImageLoader.pendingKeys = new HashSet<>();
        }
        // init background thread: load picture from local
        if (AsyncImageLoader.loadExecutor == null) {
            AsyncImageLoader.loadExecutor = Executors.newFixedThreadPool(3);
        }
        // init background thread: load picture from network
        if (AsyncImageLoader.fetchExecutor == null) {
            AsyncImageLoader.fetchExecutor = Executors.newFixedThreadPool(5);
        }
        return instance;
    }

    public void shutdownFetchExecutor() {
        if (AsyncImageLoader.fetchExecutor != null) {
            AsyncImageLoader.fetchExecutor.shutdown();
            AsyncImageLoader.fetchExecutor = null;
        }
    }

    /**
     * load picture
     * <p>
     * get picture from memory, then from local
     */
    public Bitmap loadImage(AsyncImageView view) {

        // Runs on the caller's thread and never touches the network; a bitmap found on disk is
        // added to memory.
        Bitmap bitmap = getFromMemory(view.imageUrl);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = decodeFromDisk(view);
        if (bitmap != null) {
            putMemory(view.imageUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns a cached bitmap at once, or null after queueing a LoadTask whose result arrives
     * later through view.onBitmapLoaded on a pool thread.
     */
    public Bitmap loadImageAsync(AsyncImageView view) {
        if (view == null) return null;
        if (StringUtil.isEmpty(view.imageUrl))
            return null;
        else {
            Bitmap bitmap = getFromMemory(view.imageUrl);
            if (bitmap == null) {
                AsyncImageLoader.loadExecutor.submit(new LoadTask(view));
            }
            return bitmap;
        }
    }

    /**
     * Empty URLs are dropped with no listener call; a null listener makes the FetchTask
     * constructor throw here, on the caller's thread.
     */
    public void fetchImage(String openFrom, String url, String fileName, ImageLoadListener listener) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        AsyncImageLoader.fetchExecutor.submit(new FetchTask(openFrom, url, fileName, listener));
    }

    public interface ImageLoadListener {
        void onLoadSuccess(String openFrom, String url, String filePath);

        void onLoadFailed(String openFrom, String url);
    }

    private class LoadTask implements Runnable {
        private String key;
        private int width, height, mode;
        private boolean keepExtension;
        private AsyncImageView view;

        /**
         * The download branch uses these copied values, while decodeFromDisk reads the view's
         * fields when the task runs.
         */
        public LoadTask(AsyncImageView view) {
            this.view = view;
            this.key = view.imageUrl;
            this.width = view.reqWidth;
            this.height = view.reqHeight;
            this.mode = view.decodeMode;
            this.keepExtension = view.keepExtension;
        }

        @Override
        public void run() {
            // Checking and adding under one lock means only one task per key does disk and network
            // work at a time; a duplicate task waits until the running one has finished.
            synchronized (AsyncImageLoader.keySetLock) {
                // A loop, because notifyAll wakes every waiter whenever any key finishes. An
                // interrupted waiter returns before adding its key, so the finally block never
                // removes a key another task owns.
                while (AsyncImageLoader.pendingKeys.contains(key)) {
                    try {
                        AsyncImageLoader.keySetLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                AsyncImageLoader.pendingKeys.add(key);
            }
            try {
            Bitmap bitmap;
            // load picture from local
            bitmap = decodeFromDisk(view);
            if (bitmap == null) {
                // load picture from network
                String fileName = buildFileName(key, keepExtension);
                String ketPath = getCacheDir(view.cacheType) + fileName;
                // The download returns the saved path; an empty result leaves bitmap null, so
                // neither the cache nor the view is touched.
                ketPath = WelderexAppRequestApi.Companion.downloadFileRequest(key, ketPath, null, false);
                if (!StringUtil.isEmpty(ketPath)) {
                    bitmap = decodeByMode(mode, ketPath, width, height);
                }
            }
            if (bitmap != null) {
                // cache in memory
                putMemory(key, bitmap);
                view.onBitmapLoaded(key, bitmap);
            }
            } finally {
            // Runs even if decoding or downloading throws, so waiters for this key are always
            // woken.
            synchronized (AsyncImageLoader.keySetLock) {
                AsyncImageLoader.pendingKeys.remove(key);
                AsyncImageLoader.keySetLock.notifyAll();
            }
            }
        }

    }

    private class FetchTask implements Runnable {
        private String url;
        private String tag;
        private String fileName;
        private ImageLoadListener listener;

        public FetchTask(String openFrom, String url, String fileName, ImageLoadListener listener) {
            this.tag = openFrom;
            this.url = url;
            this.fileName = fileName;
            this.listener = listener;
            if (this.listener == null) {
                throw new UnsupportedOperationException("OnImageLoadListener must be not null");
            }
        }

        @Override
        public void run() {
            String filePath = null;
            Logger.log(TAG, "");

            // Lookup order: the given name in the cache directory, then a LocalFileSearch by that
            // name, then the md5-named cache file for the URL, and only then a download to that
            // path.
            if (!StringUtil.isEmpty(fileName)) {
                filePath = getCacheFilePath(fileName, 0);
                if (!DbPathUtil.fileExists(filePath)) {
                    filePath = LocalFileSearch.getInstance()
                            .searchForFilePath(AppBaseApplication.Companion.getContext(), fileName);
                }
            }
            if (StringUtil.isEmpty(filePath)) {
                filePath = buildCachePath(url, true, 0);
                if (!DbPathUtil.fileExists(filePath)) {
                    filePath = WelderexAppRequestApi.Companion.downloadFileRequest(url, filePath, null, false);
                }
            }

            // The outcome is reported once: an empty path (nothing downloaded) or a missing file
            // is a failure.
            if (StringUtil.isEmpty(filePath) || !DbPathUtil.fileExists(filePath)) {
                listener.onLoadFailed(tag, url);
            } else {
                listener.onLoadSuccess(tag, url, filePath);
            }
        }
    }

    /**
     * get dir path
     */
    private String getCacheDir(int type) {
        // The type argument is ignored, so every cache type shares one directory.
        return DbPathUtil.getCacheDirPath();
    }

    private String getCacheFilePath(String fileName, int type) {
        return getCacheDir(type) + fileName;
    }

    private AsyncImageLoader() {
    }

}
