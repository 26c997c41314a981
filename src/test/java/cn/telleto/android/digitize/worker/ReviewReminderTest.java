package cn.telleto.android.digitize.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.receiver.RemindReceiver;

import com.welderex.framework.base.AppDispatcherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The review reminder as the started app schedules it: WorkManager's own database and processor
 * stand in for its test driver (work-testing is not served here), the delay met the way the
 * driver meets it, by moving the work's enqueue time back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);

    /** Room refuses the main thread, which is the test's. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // A new executor on each call. The 5 s limit turns a hang into a failure instead of a
        // blocked test.
        return Executors.newSingleThreadExecutor().submit(call).get(5, TimeUnit.SECONDS);
    }

    private WorkSpec scheduledReminder() throws Exception {
        // As unique work there is one entry. The start must have enqueued it, and it must not have
        // run yet.
        List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("ReviewReminderWorker").get(5, TimeUnit.SECONDS);
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        String id = infos.get(0).getId().toString();
        return offMain(() -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(id));
    }

    @Test
    public void startSchedulesTheReminderDailyWithItsFirstRunAtTheHour() throws Exception {
        WorkSpec spec = scheduledReminder();
        // One day between runs.
        assertEquals(TimeUnit.DAYS.toMillis(1), spec.intervalDuration);
        // No flex window: the whole day is one period, and the first run waits for the hour.
        assertEquals(spec.intervalDuration, spec.flexDuration);
        // The first run falls within the next day.
        assertTrue(spec.initialDelay <= TimeUnit.DAYS.toMillis(1));
        // Counted from now, a little after the start scheduled it (2 minutes allowed for), and at
        // least the 5 minutes that TaskScheduler keeps as the shortest delay.
        Calendar firstRun = Calendar.getInstance();
        firstRun.setTimeInMillis(firstRun.getTimeInMillis() + spec.initialDelay + TimeUnit.MINUTES.toMillis(2));
        assertEquals(DigitizeApplication.REVIEW_REMIND_HOUR, firstRun.get(Calendar.HOUR_OF_DAY));
        // At most 7 minutes past the hour: the 5 minute shortest delay plus the 2 minutes allowed.
        assertTrue(firstRun.get(Calendar.MINUTE) <= 7);
    }

    @Test
    public void reminderRunPostsTheNotificationThatOpensTheApp() throws Exception {
        WorkSpec spec = scheduledReminder();
        WorkSpecDao dao = workManager.getWorkDatabase().workSpecDao();
        offMain(() -> {
            // Moving the last enqueue time back by the initial delay makes the work due now. A 3
            // hour delay, for example, puts the enqueue 3 hours earlier.
            dao.setLastEnqueuedTime(spec.id, spec.lastEnqueueTime - spec.initialDelay);
            return null;
        });
        // Hands the work to WorkManager's processor directly, at the generation the spec has.
        workManager.startWork(new StartStopToken(new WorkGenerationalId(spec.id, spec.getGeneration())));

        // The worker runs on WorkManager's threads; its broadcast reaches the receiver on the main looper.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
        // Up to 250 × 20 ms, about 5 s. The main looper is idled on each pass so the receiver gets
        // to run.
        for (int i = 0; i < 250 && notifications.getNotification(RemindReceiver.REVIEW_NOTIFICATION_ID) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = notifications.getNotification(RemindReceiver.REVIEW_NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals("Time to review your words", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the launcher's dispatcher activity.
        assertEquals(AppDispatcherActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
