/*
 * Resolves app resource ids by name at runtime with Resources.getIdentifier, caching results per
 * name in one static map for each kind: id, color, drawable and string. The type argument is read
 * from a framework resource of that kind (getResourceTypeName gives "id", "color" and so on).
 * Lookups use the context's own package. The InApp variants do the same through the application
 * context of DigitizeApplication.
 */
package welderex.hub;

import android.content.Context;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.util.HashMap;
import java.util.Map;

public class ResourceIds {

    private static final String TAG = "fu1";

    /**
     * Keys are bare names, not package plus name, so lookups through contexts of different
     * packages share entries until clearCaches.
     */
    private static Map<String, Integer> stringCache = new HashMap<String, Integer>();
    private static Map<String, Integer> colorCache = new HashMap<String, Integer>();
    private static Map<String, Integer> drawableCache = new HashMap<String, Integer>();
    private static Map<String, Integer> idCache = new HashMap<String, Integer>();

    public static void clearCaches() {
        stringCache.clear();
        colorCache.clear();
        drawableCache.clear();
        idCache.clear();
    }

    public static int findId(Context context, String name) {
        String packageName  = context.getPackageName();
        int id = 0;
        try {
            // getIdentifier returns 0 for an unknown name, and that 0 is cached too, so repeated
            // misses skip the search.
            if (idCache.containsKey(name)) {
                id = idCache.get(name);
            } else {
                String type = context.getResources().getResourceTypeName(android.R.id.content);
                id = context.getResources().getIdentifier(name, type, packageName);
                idCache.put(name, id);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
            id = 0;
        }
        return id;
    }
    public static int findColor(Context context, String name) {
        String packageName  = context.getPackageName();
        int id = 0;
        try {
            if (colorCache.containsKey(name)) {
                id = colorCache.get(name);
            } else {
                String type = context.getResources().getResourceTypeName(android.R.color.background_dark);
                id = context.getResources().getIdentifier(name, type, packageName);
                colorCache.put(name, id);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
            id = 0;
        }
        return id;
    }
    public static int findDrawable(Context context, String name) {
        String packageName  = context.getPackageName();
        int id = 0;
        try {
            if (drawableCache.containsKey(name)) {
                id = drawableCache.get(name);
            } else {
                String type = context.getResources().getResourceTypeName(android.R.drawable.ic_menu_add);
                id = context.getResources().getIdentifier(name, type, packageName);
                drawableCache.put(name, id);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
            id = 0;
        }
        return id;
    }
    public static String findString(Context context, String name) {
        String packageName  = context.getPackageName();
        // -1 marks a failed lookup here, kept apart from 0, which means the name is unknown.
        int id = -1;
        try {
            if (stringCache.containsKey(name)) {
                id = stringCache.get(name);
            } else {
                String type = context.getResources().getResourceTypeName(android.R.string.cancel);
                id = context.getResources().getIdentifier(name, type, packageName);
                stringCache.put(name, id);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
            id = -1;
        }
        // An unknown name comes back as itself, so findString(ctx, "no_such_key") returns
        // "no_such_key".
        if(id == 0){
            return name;
        }
        return context.getString(id);
    }

    /**
     * Usable without a Context at hand, but only once DigitizeApplication.getInstance() returns an
     * instance.
     */
    public static int findIdInApp(String name) {
        return findId( DigitizeApplication.getInstance().getApplicationContext(), name);
    }
    public static int findColorInApp(String name) {
        return findColor(DigitizeApplication.getInstance().getApplicationContext(), name);
    }
    public static int findDrawableInApp(String name) {
        return findDrawable( DigitizeApplication.getInstance().getApplicationContext(), name);
    }
    public static String findStringInApp(String name) {
        return findString(DigitizeApplication.getInstance().getApplicationContext(), name);
    }
}
