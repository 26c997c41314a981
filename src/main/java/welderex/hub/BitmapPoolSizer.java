/*
 * Divides the memory Glide could still use for bitmaps among requested bitmap sizes, in proportion
 * to each size's weight, and turns each share into a count of bitmaps. setSizes fills in any
 * missing bitmap config from the decode format, builds the sizes, and computes the allocation with
 * calculateSizes. It then posts a PreFillRunner to the UI thread to fill the pool. The runner is
 * kept so the next setSizes call can cancel it first.
 */
package welderex.hub;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.prefill.PreFillAllocation;
import com.bumptech.glide.load.engine.prefill.PreFillRunner;
import com.bumptech.glide.load.engine.prefill.PreFillSize;
import com.bumptech.glide.util.Util;

import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.DecodeFormat;

import java.util.HashMap;
import java.util.Map;

public final class BitmapPoolSizer {
    private final MemoryCache memoryCache;
    private final BitmapPool bitmapPool;
    private final DecodeFormat decodeFormat;
    /**
     * Runner from the latest setSizes call; null until the first call.
     */
    private PreFillRunner currentPool;



    public BitmapPoolSizer(MemoryCache memoryCache, BitmapPool bitmapPool,
            DecodeFormat decodeFormat) {
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
    }

    @VisibleForTesting
    PreFillAllocation calculateSizes(PreFillSize... args) {
        // The byte budget is the memory cache's free room plus the whole pool capacity. For
        // example, a max of 8,000,000, a current size of 2,000,000 and a pool of 4,000,000 give
        // 10,000,000.
        long size = memoryCache.getMaxSize() - memoryCache.getCurrentSize() + bitmapPool.getMaxSize();

        int weight = 0;
        for (PreFillSize arg : args) {
            weight += arg.getWeight();
        }

        // Bytes per unit of weight: with weights 1 and 4, the 10,000,000 bytes give 2,000,000 per
        // unit.
        float memoryPoolPercentage = size / (float) weight;

        Map<PreFillSize, Integer> sizes = new HashMap<>();
        for (PreFillSize arg : args) {
            int available = Math.round(memoryPoolPercentage * arg.getWeight());
            int bitmapSize = getBitmapSize(arg);
            // Integer division drops the remainder. A weight-4 share of 8,000,000 bytes for a
            // 500x400 ARGB_8888 bitmap, at 800,000 bytes each, yields 10 bitmaps.
            sizes.put(arg, Integer.valueOf(available / bitmapSize));
        }

        return new PreFillAllocation(sizes);
    }

    private static int getBitmapSize(PreFillSize size) {
        return Util.getBitmapByteSize(size.getWidth(), size.getHeight(), size.getConfig());
    }

    public void setSizes(PreFillSize.Builder... sizeConfigs) {
        // Asks the previous runner to stop before the new allocation replaces it.
        if (currentPool != null) {
            currentPool.cancel();
        }

        PreFillSize[] sizes = new PreFillSize[sizeConfigs.length];
        for (int i = 0; i < sizeConfigs.length; i++) {
            PreFillSize.Builder current = sizeConfigs[i];
            // A builder with no config gets ARGB_8888 when the format is PREFER_ARGB_8888 and
            // RGB_565 for any other format. The caller's builder itself is changed, and the config
            // decides the byte size used in calculateSizes.
            if (current.getConfig() == null) {
                current.setConfig(decodeFormat == DecodeFormat.PREFER_ARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            }
            sizes[i] = current.build();
        }

        PreFillAllocation calculator = calculateSizes(sizes);
        currentPool = new PreFillRunner(bitmapPool, memoryCache, calculator);
        // The fill runs on the UI thread; setSizes returns right after posting it.
        Util.postOnUiThread(currentPool);
    }
}
