/*
 * Opens a plain-text share for the given message, aimed at the default SMS app when reflection on
 * android.provider.Telephony finds one. Empty or null text does nothing.
 */
package welderex.hub;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Modifier;

public class SmsTool {
    public static void shareText(Context context, String shareContent) {
        if (TextUtils.isEmpty(shareContent)) {
            return;
        }
        String defaultSmsPackageName = null;
        try {
            Class<?> telephonyCls = Class.forName("android.provider.Telephony");
            Class<?>[] telephonyClassClasses = telephonyCls.getDeclaredClasses();

            for (Class<?> tp : telephonyClassClasses) {
                // Matches the static nested class named Sms; getDefaultSmsPackage is then invoked
                // statically with the context.
                if (Modifier.toString(tp.getModifiers()).contains("static") && tp.getSimpleName().equals("Sms")) {
                    java.lang.reflect.Method method = tp.getMethod("getDefaultSmsPackage", Context.class);
                    defaultSmsPackageName = (String) method.invoke(null, context);
                    break;
                }
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

            // Without a package name the intent stays unrestricted, so any app that handles
            // text/plain may receive it.
            if (!TextUtils.isEmpty(defaultSmsPackageName)) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            context.startActivity(sendIntent);

        } catch (Exception e) {
            // Any failure, including a reflection error before the intent is built, is only
            // logged, and no share takes place.
            Logger.error("SmsTool", e);
        }
    }

}
