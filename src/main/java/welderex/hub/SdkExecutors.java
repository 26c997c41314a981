/*
 * Provides a lazily started background Handler thread, a shared thread pool, and serial executors
 * layered on that pool. post runs work on the Handler thread, while execute and the serial
 * executors run it on the pool.
 */
package welderex.hub;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SdkExecutors {

    private static Object lock = new Object();
    private static HandlerThread handlerThread;
    private static volatile Handler handler;

    /**
     * Double-checked locking: the volatile handler lets later calls skip the lock, and the second
     * check inside it stops two threads from each starting a HandlerThread.
     */
    public static Handler getHandler() {
        if (handler == null) {
            synchronized (SdkExecutors.class) {
                if (handler == null) {
                    handlerThread = new HandlerThread("SDK_SUB");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * A RejectedExecutionException from the pool is swallowed, so the task is silently not run.
     */
    public static void execute(Runnable runnable) {
        try {
            defaultExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Creates a {@link Executor} that executes all the {@link Runnable}s submitted to it serially.
     * The runnables are serially executed in the first-in-first-out (FIFO) order.
     *
     * @return new {@link Executor} that runs the tasks on the default thread pool.
     */
    public static Executor createSerialExecutor() {
        return new SerialExecutor();
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    private static class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new LinkedList<Runnable>();
        Runnable active;

        /**
         * Takes the next queued task and hands it to the pool; active becomes null when the queue
         * is empty, which lets the next execute start the chain again.
         */
        synchronized protected void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                defaultExecutor.execute(active);
            }
        }

        @Override
        synchronized public void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        // In finally so that a throwing task still passes the turn to the next
                        // one; otherwise the queue would stall with active never cleared.
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public final static Executor defaultExecutor = createThreadPool();

    private static Executor createThreadPool() {
        // With a core size of zero, idle pool threads end after ten seconds.
        return new ThreadPoolExecutor(0, // Core pool size
                3, // Max pool size
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

}
