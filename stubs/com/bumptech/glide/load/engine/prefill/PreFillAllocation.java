// Stand-in giving code outside Glide the pre-fill queue of Glide 4.16 (PreFillQueue,
// package-private): how many bitmaps of each size to allocate.
package com.bumptech.glide.load.engine.prefill;

import java.util.HashMap;
import java.util.Map;

public final class PreFillAllocation {
    final PreFillQueue queue;

    public PreFillAllocation(Map<PreFillSize, Integer> bitmapsPerSize) {
        Map<PreFillType, Integer> bitmapsPerType = new HashMap<>();
        for (Map.Entry<PreFillSize, Integer> entry : bitmapsPerSize.entrySet()) {
            // Counts are used as given and weights play no part, unlike Glide's pre-filler, which
            // divides the pool by them.
            bitmapsPerType.put(entry.getKey().type, entry.getValue());
        }
        queue = new PreFillQueue(bitmapsPerType);
    }
}
