/*
 * Process-wide façade over AppResourceCache.Companion for resources addressed by a domain and a
 * key. Each method checks its non-null parameters and then delegates in a single call, covering
 * strings, byte arrays, domain JSON and AppResourceInfo records. The constructor is private, so
 * callers reach it only through instance.
 */
package welderex.hub;

import com.welderex.framework.repo.db.pojo.AppResourceInfo;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Singleton over AppResourceCache.Companion. Writes are synchronized on the instance but reads are
 * not, so a read may overlap a write.
 */
public final class CacheStore {
    @NotNull
    public static final CacheStore instance = new CacheStore();

    private CacheStore() {
    }

    /**
     * Arrays.copyOf gives the cache a fresh array holding the same references, so later writes to
     * the caller's varargs array do not change what was passed on.
     */
    public final synchronized void saveResourceInfos(@NotNull AppResourceInfo... datas) {
        Intrinsics.checkNotNullParameter(datas, "datas");
        AppResourceCache.Companion.saveResourceArray(Arrays.copyOf(datas, datas.length));
    }

    public final synchronized void removeResource(@NotNull String domain, @NotNull String resKey) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(resKey, "resKey");
        AppResourceCache.Companion.deleteResource(domain, resKey);
    }

    /**
     * toList turns the result of filterMissingKeys into a new List, so the caller gets a snapshot
     * and not the iterable that the cache produced.
     */
    @NotNull
    public final List<String> findMissingKeys(@NotNull String domain, @NotNull Iterable<String> keyCollection) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(keyCollection, "keyCollection");
        return CollectionsKt.toList(AppResourceCache.Companion.filterMissingKeys(domain, keyCollection));
    }

    /**
     * Unlike findMissingKeys, the list from queryKeys is returned with no toList step here.
     */
    @NotNull
    public final List<String> findExistingKeys(@NotNull String domain, @NotNull Iterable<String> keyCollection) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(keyCollection, "keyCollection");
        return AppResourceCache.Companion.queryKeys(domain, keyCollection);
    }

    /**
     * Default-argument entry for listKeys. When bit 1 of mask is set, domain is replaced by null
     * before delegating, and marker is never read. For example, mask 1 queries with a null domain,
     * while mask 0 keeps the given domain.
     */
    public static Iterable listKeys$default(CacheStore store, String domain, Iterable keyCollection, int mask, Object marker) {
        if ((mask & 1) != 0) {
            domain = null;
        }

        return store.listKeys(domain, keyCollection);
    }

    /**
     * This is the only lookup whose domain may be null, so only keyCollection is checked before
     * queryValues runs.
     */
    @NotNull
    public final Iterable<String> listKeys(@Nullable String domain, @NotNull Iterable<String> keyCollection) {
        Intrinsics.checkNotNullParameter(keyCollection, "keyCollection");
        return AppResourceCache.Companion.queryValues(domain, keyCollection);
    }

    @NotNull
    public final JSONObject getDomainJson(@NotNull String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        return AppResourceCache.Companion.getDomainJson(domain);
    }

    /**
     * The nullable result of getBytes2 is passed through unchanged.
     */
    @Nullable
    public final byte[] getBytes(@NotNull String domain, @NotNull String key) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(key, "key");
        return AppResourceCache.Companion.getBytes2(domain, key);
    }

    @Nullable
    public final AppResourceInfo getResourceInfo(@NotNull String domain, @NotNull String resKey) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(resKey, "resKey");
        return AppResourceCache.Companion.getResourceInfo(domain, resKey);
    }

    @Nullable
    public final String getString(@NotNull String domain, @NotNull String key) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(key, "key");
        return AppResourceCache.Companion.getString(domain, key);
    }

    /**
     * Iterable counterpart of saveResourceInfos; here the iterable is handed on without copying.
     */
    public final synchronized void saveResourceInfoList(@NotNull Iterable<AppResourceInfo> datas) {
        Intrinsics.checkNotNullParameter(datas, "datas");
        AppResourceCache.Companion.saveResourceInfos(datas);
    }

    /**
     * value and type may be null and are forwarded as given.
     */
    public final synchronized void putString(@NotNull String domain, @NotNull String key, @Nullable String value, @Nullable String type) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(key, "key");
        AppResourceCache.Companion.saveString(domain, key, value, type);
    }

    public final synchronized void putBytes(@NotNull String domain, @NotNull String key, @Nullable byte[] content, @Nullable String type) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(key, "key");
        AppResourceCache.Companion.saveBytes(domain, key, content, type);
    }

    /**
     * Takes the same instance lock as the writes, so it cannot run while a save is in progress.
     */
    public final synchronized void clear() {
        AppResourceCache.Companion.clearAll();
    }
}
