/*
 * Checks that TaskScheduler runs a Kotlin lambda on its own pool thread and enqueues delayed
 * unique work with WorkManager. The lambda signals through a latch and records the thread name.
 * The delayed NoOpWorker is then looked up by its unique-work name.
 */
package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welderex.framework.base.AppBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /**
     * WorkManager creates workers by reflection, so the class is public and static and has the
     * (Context, WorkerParameters) constructor.
     */
    public static class NoOpWorker extends Worker {
        public NoOpWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    @Test
    public void runsTasksOnThePoolAndSchedulesWork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();
        // The lambda returns Unit.INSTANCE because the Kotlin function type it implements expects
        // a Unit result when called from Java.
        TaskScheduler.Companion.execute2(() -> {
            thread.set(Thread.currentThread().getName());
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task ran on a pool thread named with the dispatcher prefix, not on the test thread.
        assertTrue(thread.get().startsWith("welderex-dispatcher"));
        assertNotEquals(Thread.currentThread().getName(), thread.get());

        // The one-hour delay keeps the work ENQUEUED while the test reads it; the lookup below
        // expects the class's simple name as the unique-work name.
        TaskScheduler.Companion.executeDelayUniqueTask2(NoOpWorker.class, 1, TimeUnit.HOURS, null);
        List<WorkInfo> infos = WorkManager.getInstance(AppBaseApplication.Companion.getInstance())
                .getWorkInfosForUniqueWork("NoOpWorker").get(5, TimeUnit.SECONDS);
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
    }
}
