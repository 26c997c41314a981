// Stand-in giving code outside Glide the pre-fill runner of Glide 4.16 (BitmapPreFillRunner,
// package-private): fills the bitmap pool from the allocation on the main thread, a little at a
// time, until it is done or cancelled.
package com.bumptech.glide.load.engine.prefill;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class PreFillRunner implements Runnable {
    private final BitmapPreFillRunner runner;

    public PreFillRunner(BitmapPool bitmapPool, MemoryCache memoryCache, PreFillAllocation allocation) {
        runner = new BitmapPreFillRunner(bitmapPool, memoryCache, allocation.queue);
    }

    public void cancel() {
        runner.cancel();
    }

    @Override
    public void run() {
        runner.run();
    }
}
