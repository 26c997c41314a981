package welderex.hub;

import com.welderex.framework.repo.db.pojo.AppResourceInfo;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Singleton over AppResourceCache.companion. Writes are synchronized on the instance but reads are
 * not, so a read may overlap a write.
 */
public final class CacheStore {
    @NotNull
    public static final CacheStore instance = new CacheStore();

    private CacheStore() {
    }

    public final synchronized void saveResourceInfos(@NotNull AppResourceInfo... datas) {
        // Every method checks its non-null parameters before touching the cache.
        KotlinIntrinsics.checkParameterNotNull(datas, "datas");
        // The varargs array is copied, so the cache never shares the caller's array.
        AppResourceCache.companion.saveResourceInfos(Arrays.copyOf(datas, datas.length));
    }

    public final synchronized void removeResource(@NotNull String domain, @NotNull String resKey) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(resKey, "resKey");
        AppResourceCache.companion.removeResource(domain, resKey);
    }

    @NotNull
    public final List<String> findMissingKeys(@NotNull String domain, @NotNull Iterable<String> keyCollection) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(keyCollection, "keyCollection");
        return AppResourceCache.companion.findMissingKeys(domain, keyCollection);
    }

    @NotNull
    public final List<String> findExistingKeys(@NotNull String domain, @NotNull Iterable<String> keyCollection) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(keyCollection, "keyCollection");
        return AppResourceCache.companion.findExistingKeys(domain, keyCollection);
    }

    /**
     * Bridge for a Kotlin default argument. Bit 0 of mask set means domain was omitted and becomes
     * null; marker is ignored.
     */
    public static Iterable listKeys$default(CacheStore store, String domain, Iterable keyCollection, int mask, Object marker) {
        if ((mask & 1) != 0) {
            domain = null;
        }

        return store.listKeys(domain, keyCollection);
    }

    /**
     * Unlike every other method here, domain may be null.
     */
    @NotNull
    public final Iterable<String> listKeys(@Nullable String domain, @NotNull Iterable<String> keyCollection) {
        KotlinIntrinsics.checkParameterNotNull(keyCollection, "keyCollection");
        return AppResourceCache.companion.listKeys(domain, keyCollection);
    }

    @NotNull
    public final JSONObject getDomainJson(@NotNull String domain) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        return AppResourceCache.companion.getDomainJson(domain);
    }

    @Nullable
    public final byte[] getBytes(@NotNull String domain, @NotNull String key) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(key, "key");
        return AppResourceCache.companion.getBytes(domain, key);
    }

    @Nullable
    public final AppResourceInfo getResourceInfo(@NotNull String domain, @NotNull String resKey) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(resKey, "resKey");
        return AppResourceCache.companion.getResourceInfo(domain, resKey);
    }

    @Nullable
    public final String getString(@NotNull String domain, @NotNull String key) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(key, "key");
        return AppResourceCache.companion.getString(domain, key);
    }

    public final synchronized void saveResourceInfoList(@NotNull Iterable<AppResourceInfo> datas) {
        KotlinIntrinsics.checkParameterNotNull(datas, "datas");
        AppResourceCache.companion.saveResourceInfoList(datas);
    }

    /**
     * value and type may be null. Both are passed through without checks.
     */
    public final synchronized void putString(@NotNull String domain, @NotNull String key, @Nullable String value, @Nullable String type) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(key, "key");
        AppResourceCache.companion.putString(domain, key, value, type);
    }

    public final synchronized void putBytes(@NotNull String domain, @NotNull String key, @Nullable byte[] content, @Nullable String type) {
        KotlinIntrinsics.checkParameterNotNull(domain, "domain");
        KotlinIntrinsics.checkParameterNotNull(key, "key");
        AppResourceCache.companion.putBytes(domain, key, content, type);
    }

    public final synchronized void clear() {
        AppResourceCache.companion.clear();
    }
}
