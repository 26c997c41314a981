package cn.telleto.android.digitize.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R;

import welderex.hub.NotificationHelper;

/**
 * Takes ReviewReminderWorker's broadcast and posts the review reminder on the app's notification
 * channel; tapping it opens the app's launcher screen.
 */
public class RemindReceiver extends BroadcastReceiver {

    /** The action that ReviewReminderWorker sends, spelled as it sends it. */
    public static final String ACTION_REVIEW = "cn.telleto.android.digitize.hdlg_ryhbsn1.receiver.RemindReceiver.reivew";

    /**
     * This id is also the PendingIntent's request code, so each reminder reuses the same pending
     * intent slot.
     */
    public static final int REVIEW_NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored and nothing is posted.
        if (!ACTION_REVIEW.equals(intent.getAction())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity the reminder is still posted, only without a tap action.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and up.
        PendingIntent pendingIntent = launch == null ? null
                : PendingIntent.getActivity(context, REVIEW_NOTIFICATION_ID, launch, PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.INSTANCE.showNotification(context, REVIEW_NOTIFICATION_ID,
                context.getString(R.string.app_name), context.getString(R.string.notification_review_remind),
                R.drawable.app_icon_new, pendingIntent, true, true);
    }
}
