/*
 * Runs work on the calling thread instead of a pool. scheduleDirect runs a task at once, or after
 * sleeping for the delay, and blocks the caller either way. Each worker keeps a priority queue
 * ordered by due time and then by a sequence number. The first thread to enqueue becomes the
 * drainer and runs tasks until the queue is empty; tasks scheduled meanwhile, from inside a
 * running task or from another thread, are only queued and picked up by that loop.
 */
package welderex.hub;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrampolineScheduler extends Scheduler {

    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    @Override
    @NonNull
    public Disposable scheduleDirect(@NonNull Runnable run) {
        // Runs synchronously, so the task has already finished when the disposable is returned and
        // there is nothing left to cancel.
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    @NonNull
    public Disposable scheduleDirect(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
        // The delay blocks the calling thread. If the sleep is interrupted, the task is skipped,
        // the interrupt flag is restored and the error goes to RxJavaPlugins.
        try {
            unit.sleep(delay);
            run.run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }

        return EmptyDisposable.INSTANCE;
    }

    TrampolineScheduler() {

    }


    /**
     * Returns the shared instance of TrampolineScheduler.
     *
     * @return the shared instance of TrampolineScheduler
     */
    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }



    @Override
    @NonNull
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    static final class TrampolineWorker extends Scheduler.Worker implements Disposable {

        /**
         * Sequence number given to each queued runnable to keep insertion order.
         */
        final AtomicInteger counter = new AtomicInteger();

        /**
         * Runnables waiting to run, ordered by execution time and sequence number.
         */
        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue<TimedRunnable>();

        /**
         * Controls the execution and sequence of reentrant calls.
         */
        private final AtomicInteger wip = new AtomicInteger();

        /**
         * Indicate if this worker has been disposed or not.
         */
        volatile boolean disposed;

        TrampolineWorker() {

        }

        @Override
        @NonNull
        public Disposable schedule(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
            // Due time on the worker clock: a 500 ms delay scheduled at time 1000 gets 1500, so it
            // sorts after an immediate task queued later at 1200.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        @Override
        @NonNull
        public Disposable schedule(@NonNull Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        Disposable enqueue(Runnable block, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            // The sequence number breaks ties between equal due times, which keeps first-in
            // first-out order.
            final TimedRunnable timedRunnable = new TimedRunnable(block, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            // Only the thread that moves wip from 0 drains the queue; any other call just leaves
            // its task queued and counts itself in wip, so the drainer loops again.
            if (wip.getAndIncrement() == 0) {

                int missed = 1;
                for (; ; ) {
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }

                    final TimedRunnable t = queue.poll();
                    if (t == null) {
                        // Example: one task scheduled from inside a running task raises wip to 2.
                        // After the queue empties, the first subtraction leaves 1, so the loop
                        // polls once more and leaves when the count reaches 0.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!t.disposed) {
                        t.runnable.run();
                    }
                }
            }

            // Reached only when another call is draining, so the returned disposable can still
            // cancel the task before it runs.
            return Disposables.fromRunnable(new DisposeTask(timedRunnable));
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        final class DisposeTask implements Runnable {

            final TimedRunnable timedRunnable;

            DisposeTask(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public void run() {
                // The flag also covers a task that the drainer has already polled, which removing
                // it from the queue would miss.
                timedRunnable.disposed = true;
                queue.remove(timedRunnable);
            }
        }
    }

    static final class TimedRunnable implements Comparable<TimedRunnable> {
        final Runnable runnable;

        final long execTime;

        final int count;

        volatile boolean disposed;

        TimedRunnable(Runnable runnable, Long execTime, int count) {
            this.runnable = runnable;
            this.execTime = execTime;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable that) {
            // Orders by due time first, and by sequence number only when the due times are equal.
            int result = ObjectHelper.compare(execTime, that.execTime);
            if (result == 0) {
                return ObjectHelper.compare(this.count, that.count);
            }
            return result;
        }
    }

    final static class SleepingRunnable implements Runnable {
        private final Runnable runnable;
        private final TrampolineWorker worker;
        private final long execTime;

        SleepingRunnable(Runnable runnable, TrampolineWorker worker, long execTime) {
            this.runnable = runnable;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // Checked both before and after sleeping, so disposing the worker during the wait
            // stops the task.
            if (worker.disposed) {
                return;
            }

            // Sleeps only for the time still left, since earlier tasks may have used up part of
            // the delay; meanwhile the whole drain loop waits.
            long timeDiff = execTime - worker.now(TimeUnit.MILLISECONDS);
            if (timeDiff > 0) {
                try {
                    Thread.sleep(timeDiff);
                } catch (InterruptedException e) {
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(e);
                    return;
                }
            }

            if (worker.disposed) {
                return;
            }
            runnable.run();
        }
    }
}
