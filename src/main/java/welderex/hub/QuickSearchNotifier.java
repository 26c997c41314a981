/*
 * Shows or removes the quick-search notification depending on the flag. When it is on, the method
 * builds a title and text from string resources and a pending intent that opens
 * QuickSearchActivity, then passes them to NotificationHelper. When it is off, it cancels the
 * notification through the system NotificationManager, using the same fixed id.
 */
package welderex.hub;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.activity.QuickSearchActivity;

import com.mobile.auth.R;

public class QuickSearchNotifier {
    public static void updateQuickSearchNotification(Context context, boolean notificationOn) {
        // Both branches must use this same id, or turning the notification off would leave the
        // shown one on screen.
        final int QUICK_SEARCH_NOTIFICATION_ID = 1;
        if (notificationOn) {
            String notificationTitle = context.getString(R.string.app_name);
            String notificationText =
                    context.getString(cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R.string.notification_quick_search);
            Intent intent = new Intent(context, QuickSearchActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

            NotificationHelper.INSTANCE.showNotification(context, QUICK_SEARCH_NOTIFICATION_ID, notificationTitle, notificationText,
                    cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R.drawable.app_icon_new,
                    pendingIntent, false, false);
        } else {
            NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(QUICK_SEARCH_NOTIFICATION_ID);
        }
    }
}
