/*
 * Posts and cancels notifications through NotificationManager, all on one channel whose id comes
 * from WelderexAppEnvApi.atypeId. On Android O and later, showNotification first makes sure the
 * channel exists. It then builds the notification with NotificationCompat and posts it under the
 * caller's id, so a repeated id replaces the earlier notification. Every notification joins one
 * group that has no summary.
 */
package welderex.hub

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.welderex.framework.api.WelderexAppEnvApi

object NotificationHelper {

    private const val channelName = "Lumen Notification"
    /**
     * Read once, when the object is first initialized.
     */
    private val channelId : String = "app_${WelderexAppEnvApi.atypeId}"
    private const val groupKey = "group_key_app"

    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureChannel(notificationManager: NotificationManager, withSound : Boolean) {
        // The channel is created only when it is missing, so the first call fixes its sound and
        // vibration: after a first call with withSound=false, later calls with true still get the
        // silent channel.
        if(notificationManager.getNotificationChannel(channelId) == null) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.apply {
                description = "General notifications for the application."
            }
            if(withSound) {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
            } else {
                channel.setSound(null, null)
            }
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun cancelNotification(context: Context,
                           notificationId : Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun showNotification(context: Context,
                         notificationId : Int,
                         title: String,
                         msg: String,
                         @DrawableRes icon: Int,
                         pendingIntent: PendingIntent?,
                         withSound : Boolean,
                         autoCancel : Boolean) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from O on; below O, the builder's own sound and priority apply
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(notificationManager = notificationManager,
                withSound = withSound)
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.apply {
            setSmallIcon(icon)
            setContentTitle(title)
            setContentText(msg)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setGroupSummary(false)
            setGroup(groupKey)
            setAutoCancel(autoCancel)
            // With a null intent no content intent is set, so a tap on the notification launches
            // nothing.
            pendingIntent?.let {
                setContentIntent(it)
            }
            // From O on, the channel's sound decides; this builder setting takes effect only below
            // O.
            if(withSound) {
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                setSound(defaultSoundUri)
            }
        }
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
