/*
 * Gathers static helpers that read app assets and raw resources, parse and build JSON lists, and
 * split file paths into names and extensions. Most helpers get the application from
 * AppBaseApplication and catch their own exceptions, turning a failure into null, an empty list,
 * 0, false or the unchanged input instead of throwing. The path helpers build on each other:
 * hashedFileName combines toMd5, baseNameOf, fileNameOf and extensionOf, and assetAsByteStream
 * wraps readAssetBytes. The Default and $default variants fill in a default argument when bit 1 of
 * the mask is set, then call the full method.
 */
package welderex.hub;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.welderex.framework.api.WelderexAppFileApi;
import com.welderex.framework.api.WelderexAppResApi;
import com.welderex.framework.api.WelderexAppStringApi;
import com.welderex.framework.base.AppBaseApplication;
import com.welderex.log.api.WelderexLogApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串、JSON 与资源相关扩展函数
 */

public final class JsonCheck {
    public static final int booleanToInt(boolean value) {
        int result;
        if (value) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Nullable
    public static final InputStream assetAsByteStream(@NotNull String path) {
        // A null path throws here, outside the try, so unlike other failures it is not turned into
        // null.
        Intrinsics.checkNotNullParameter(path, "<this>");

        ByteArrayInputStream stream;
        try {
            stream = new ByteArrayInputStream(readAssetBytes(path));
        } catch (Exception e) {
            stream = null;
        }

        return (InputStream) stream;
    }

    @Nullable
    public static final byte[] readAssetBytes(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        byte[] bytes;
        try {
            InputStream input = AppBaseApplication.Companion.getInstance().getAssets().open(path);
            Throwable failure = null;

            try {
                Intrinsics.checkNotNullExpressionValue(input, "input");
                bytes = ByteStreamsKt.readBytes(input);
            } catch (Throwable thrown) {
                failure = thrown;
                // Rethrown so that the outer catch decides the result: only an Exception becomes
                // null, while an Error still reaches the caller.
                throw thrown;
            } finally {
                // Closes the stream on success and on failure alike; if reading failed, an error
                // from close is added to that failure as suppressed instead of replacing it.
                CloseableKt.closeFinally(input, failure);
            }
        } catch (Exception e) {
            bytes = null;
        }

        return bytes;
    }

    public static final boolean assetExists(@NotNull String text, @NotNull String path) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(path, "path");

        boolean exists = false;

        // Opening the asset at path and closing it at once is the test; any failure, a missing
        // file included, leaves the result false.
        try {
            AppBaseApplication.Companion.getInstance().getAssets().open(path).close();
            exists = true;
        } catch (Exception e) {
        }

        return exists;
    }

    public static final boolean fileExists(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");
        return WelderexAppFileApi.Companion.isFileExist(path);
    }

    /**
     * A missing file returns null before anything else runs. From API 24 on, the URI comes from
     * FileProvider with the package name plus ".provider" as authority, which must match a
     * provider the app declares; a file outside that provider's configured paths makes
     * getUriForFile throw, which gives null. Older versions get a plain file URI.
     */
    @Nullable
    public static final Uri toFileUri(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        Uri uri = null;
        try {
            if (!fileExists(path)) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                Application application = AppBaseApplication.Companion.getInstance();
                uri = FileProvider.getUriForFile(application, application.getPackageName() + ".provider", new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
        }

        return uri;
    }

    public static final boolean isHttpUrl(@NotNull String url) {
        Intrinsics.checkNotNullParameter(url, "<this>");
        return url.startsWith("https://")
                || url.startsWith("http://");
    }

    @NotNull
    public static final List<Integer> parseIntList(@NotNull String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");

        try {
            boolean notEmpty;
            if (json.length() > 0) {
                notEmpty = true;
            } else {
                notEmpty = false;
            }
            if (notEmpty) {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                ArrayList<Integer> list = new ArrayList<>(length);
                for (int index = 0; index < length; ++index) {
                    list.add(array.optInt(index));
                }
                return list;
            } else {
                return CollectionsKt.emptyList();
            }
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    @NotNull
    public static final List<String> parseStringList(@NotNull String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");

        try {
            boolean notEmpty;
            if (json.length() > 0) {
                notEmpty = true;
            } else {
                notEmpty = false;
            }

            if (notEmpty) {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                ArrayList<String> list = new ArrayList<>(length);
                for (int index = 0; index < length; ++index) {
                    String item = array.optString(index);
                    list.add(item);
                }
                return list;
            } else {
                return CollectionsKt.emptyList();
            }
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    @Nullable
    public static final JSONArray parseJsonArray(@NotNull String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");

        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (Exception e) {
            array = null;
        }

        return array;
    }

    @Nullable
    public static final JSONObject parseJsonObject(@NotNull String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");

        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = null;
        }

        return object;
    }

    /**
     * Empties the object in place. If a removal fails, the error is logged and the keys already
     * removed stay removed.
     */
    public static final void clearJsonObject(@NotNull JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "<this>");
        try {
            Iterator<String> keys = json.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys()");
            // copy the keys first so that removing does not disturb the iteration
            Iterator<String> iterator = SequencesKt.toList(SequencesKt.asSequence(keys)).iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                json.remove(key);
            }
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception("JSONObject.clear()", e);
        }
    }

    /**
     * Looks among drawables first and falls back to mipmaps only when that id is 0 or less; 0
     * means that neither lookup found the name or that a lookup threw.
     */
    public static final int getResourceIdByName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<this>");

        int resourceId;
        try {
            WelderexAppResApi.Companion companion = WelderexAppResApi.Companion;
            resourceId = companion.getDrawableIdByName(name);
            if (resourceId <= 0) {
                resourceId = companion.getMipmapIdByName(name);
            }
        } catch (Exception e) {
            resourceId = 0;
        }

        return resourceId;
    }

    @NotNull
    public static final String intListToJson(@NotNull List<Integer> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");

        String json;
        try {
            json = AppResourceManager.Companion.getInstance().getGson().toJson(list);
            Intrinsics.checkNotNullExpressionValue(json, "{\n        AppResourceBui\u2026rser().toJson(this)\n    }");
        } catch (Exception e) {
            json = "";
        }

        return json;
    }

    @NotNull
    public static final String stringListToJson(@NotNull List<String> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");

        String json;
        try {
            json = AppResourceManager.Companion.getInstance().getGson().toJson(list);
            Intrinsics.checkNotNullExpressionValue(json, "{\n        AppResourceBui\u2026rser().toJson(this)\n    }");
        } catch (Exception e) {
            json = "";
        }

        return json;
    }

    /**
     * Checks only the first character after trimming and does not parse, so "  [1]" and "{broken"
     * both give true, while blank text gives false.
     */
    public static final boolean isJsonLike(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");

        if (StringsKt.isBlank(text)) {
            return false;
        }
        boolean result = false;
        try {
            if (false) {
                throw (JSONException) null;
            }
            if (StringsKt.trim(text).toString().startsWith("{")
                    || StringsKt.trim(text).toString().startsWith("[")) {
                result = true;
            }
        } catch (JSONException e) {
        }

        return result;
    }

    @NotNull
    public static final String replaceCdnHost(@NotNull String url) {
        Intrinsics.checkNotNullParameter(url, "<this>");
        return url.replace("old-host.example/", "new-host.example/");
    }

    @NotNull
    public static final String ensureSuffix(@NotNull String text, @NotNull String suffix) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(suffix, "char");
        return text.endsWith(suffix) ? text : text + suffix;
    }

    @NotNull
    public static final String hashedFileName(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        try {
            path = toMd5(baseNameOf(path)) + extensionOf(fileNameOf(path));
        } catch (Exception e) {
        }

        return path;
    }

    @NotNull
    public static final String toMd5(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");

        try {
            String md5 = WelderexAppStringApi.Companion.getMD5String(text);
            if (md5 != null) {
                text = md5;
            }
        } catch (Exception e) {
        }

        return text;
    }

    @NotNull
    public static final String fileNameOf(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        try {
            String name = path.substring(path.lastIndexOf("/") + 1);
            Intrinsics.checkNotNullExpressionValue(name, "this as java.lang.String).substring(startIndex)");
            path = name;
        } catch (Exception e) {
        }

        return path;
    }

    @NotNull
    public static final String baseNameOf(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        try {
            String name = path.substring(path.lastIndexOf("/") + 1,
                    path.lastIndexOf("."));
            Intrinsics.checkNotNullExpressionValue(name, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            path = name;
        } catch (Exception e) {
        }

        return path;
    }

    @NotNull
    public static final String extensionOf(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        String extension;
        try {
            extension = path.substring(path.lastIndexOf("."));
            Intrinsics.checkNotNullExpressionValue(extension, "this as java.lang.String).substring(startIndex)");
        } catch (Exception e) {
            extension = "";
        }

        return extension;
    }

    /**
     * When bit 1 of mask is set, each is replaced with the default group size 6 before delegating.
     */
    public static CharSequence insertSoftHyphens$default(CharSequence text, int each, int mask, Object marker) {
        if ((mask & 1) != 0) {
            each = 6;
        }
        return insertSoftHyphens(text, each);
    }

    @Nullable
    public static final CharSequence insertSoftHyphens(@NotNull CharSequence text, int each) {
        Intrinsics.checkNotNullParameter(text, "<this>");

        if (text.length() <= each) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        int index = 0;
        for (int length = text.length(); index < length; ++index) {
            char ch = text.charAt(index);
            int nextCount = count + 1;
            builder.append(ch);
            // count is the index of the character just appended, so comparing it with the last
            // index keeps a hyphen off the end.
            if (nextCount % each == 0 && count < StringsKt.getLastIndex(text)) {
                builder.append('\u00ad');
            }

            count = nextCount;
        }

        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
        return result;
    }

    /**
     * When bit 1 of mask is set, charset defaults to UTF-8.
     */
    public static String readAssetTextDefault(String path, Charset charset, int mask, Object marker) {
        if ((mask & 1) != 0) {
           charset = Charsets.UTF_8;
        }

        return readAssetText(path, charset);
    }
    @Nullable
    public static final String readAssetText(@NotNull String path, @NotNull Charset charset) {
        Intrinsics.checkNotNullParameter(path, "<this>");
        Intrinsics.checkNotNullParameter(charset, "charset");

        String text;
        try {
            InputStream input = AppBaseApplication.Companion.getInstance().getAssets().open(path);
            Throwable inputFailure = null;

            try {
                Intrinsics.checkNotNullExpressionValue(input, "input");
                Reader streamReader = new InputStreamReader(input, charset);
                BufferedReader bufferedReader;
                if (streamReader instanceof BufferedReader) {
                    bufferedReader = (BufferedReader) streamReader;
                } else {
                    bufferedReader = new BufferedReader(streamReader, 8192);
                }

                Throwable readerFailure = null;

                try {
                    text = TextStreamsKt.readText(bufferedReader);
                } catch (Throwable thrown) {
                    readerFailure = thrown;
                    throw thrown;
                } finally {
                    CloseableKt.closeFinally(bufferedReader, readerFailure);
                }

            } catch (Throwable thrown) {
                inputFailure = thrown;
                throw thrown;
            } finally {
                CloseableKt.closeFinally(input, inputFailure);
            }

        } catch (Exception e) {
            text = null;
        }

        return text;
    }

    public static String bytesToStringDefault(byte[] bytes, Charset charset, int mask, Object marker) {
        if ((mask & 1) != 0) {
            charset = Charsets.UTF_8;
        }

        return bytesToString(bytes, charset);
    }

    @NotNull
    public static final String bytesToString(@NotNull byte[] bytes, @NotNull Charset charset) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        Intrinsics.checkNotNullParameter(charset, "charset");
        return new String(bytes, charset);
    }

    @Nullable
    public static final byte[] readRawResourceBytes(int resourceId) {
        byte[] bytes;
        try {
            InputStream input = AppBaseApplication.Companion.getInstance().getResources().openRawResource(resourceId);
            Throwable failure = null;

            try {
                Intrinsics.checkNotNullExpressionValue(input, "input");
                bytes = ByteStreamsKt.readBytes(input);
            } catch (Throwable thrown) {
                failure = thrown;
                throw thrown;
            } finally {
                CloseableKt.closeFinally(input, failure);
            }
        } catch (Exception e) {
            bytes = null;
        }

        return bytes;
    }

    @Nullable
    public static final InputStream openAssetStream(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<this>");

        InputStream stream;
        try {
            stream = AppBaseApplication.Companion.getInstance().getAssets().open(path);
        } catch (Exception e) {
            stream = null;
        }

        return stream;
    }

    @Nullable
    public static final InputStream openRawResourceStream(int resourceId) {
        InputStream stream;
        try {
            stream = AppBaseApplication.Companion.getInstance().getResources().openRawResource(resourceId);
        } catch (Exception e) {
            stream = null;
        }

        return stream;
    }

    @NotNull
    public static final List<String> listAssetFiles(@NotNull String dir) throws IOException {
        Intrinsics.checkNotNullParameter(dir, "<this>");

        Application application = AppBaseApplication.Companion.getInstance();
        List<String> files = new ArrayList<>();
        String[] names = application.getAssets().list(dir);
        if (names == null) {
            return files;
        }

        for (String name : names) {
            String fullPath = name;
            // The root takes no separator, so its entries stay bare names such as "b.json" rather
            // than "/b.json".
            if (dir.length() != 0) {
                fullPath = dir + "/" + name;
            }
            String[] children = application.getAssets().list(fullPath);
            // a path with children is a folder: collect its files recursively
            if (children != null && children.length != 0) {
                Intrinsics.checkNotNullExpressionValue(fullPath, "fullPath");
                files.addAll(listAssetFiles(fullPath));
                continue;
            }
            Intrinsics.checkNotNullExpressionValue(fullPath, "fullPath");
            files.add(fullPath);
        }

        return files;
    }
}
