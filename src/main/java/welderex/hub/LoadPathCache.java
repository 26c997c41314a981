/*
 * Caches Glide LoadPath objects keyed by the data, resource and transcode classes. A null path is
 * stored as the shared EMPTY_LOAD_PATH sentinel. As a result, get returns null only for triples
 * never put, and isEmptyPath detects cached misses. Lookups reuse one mutable key held in lastKey,
 * while the map itself is only touched under its own lock.
 */
package welderex.hub;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {

    private static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH;

    static {
        // The sentinel's single decode path has an empty decoder list and uses Object for every
        // class.
        final DecodePath empty = new DecodePath<>(Object.class, Object.class, Object.class,
                Collections.emptyList(), new UnitTranscoder<>(), null);
        EMPTY_LOAD_PATH = new LoadPath<>(Object.class, Object.class, Object.class,
                Collections.singletonList(empty), null);
    }

    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> pathMap;
    private final AtomicReference<MultiClassKey> lastKey;

    public LoadPathCache() {
        pathMap = new ArrayMap<MultiClassKey, LoadPath<?, ?, ?>>();
        lastKey = new AtomicReference<MultiClassKey>();
    }

    private MultiClassKey obtainKey(final Class<?> dataClass, final Class<?> resourceClass, final Class<?> transcodeClass) {
        // getAndSet(null) hands the cached key to one caller at a time. A concurrent caller finds
        // null and allocates its own.
        MultiClassKey key = lastKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }

        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(final Class<Data> dataClass, final Class<TResource> resourceClass, final Class<Transcode> transcodeClass) {
        final MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        final LoadPath<?, ?, ?> result;
        synchronized (pathMap) {
            result = pathMap.get(key);
        }
        // The key goes back for reuse only after the lookup, since get never stores it in the map.
        lastKey.set(key);
        return (LoadPath<Data, TResource, Transcode>) result;
    }

    public void put(
            final Class<?> dataClass,
            final Class<?> resourceClass,
            final Class<?> transcodeClass,
            @Nullable final LoadPath<?, ?, ?> loadPath) {
        synchronized (pathMap) {
            // A fresh key is stored because a recycled one would be overwritten by the next
            // obtainKey.
            pathMap.put(new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY_LOAD_PATH : loadPath);
        }
    }

    public boolean isEmptyPath(@Nullable final LoadPath<?, ?, ?> path) {
        return EMPTY_LOAD_PATH.equals(path);
    }
}
