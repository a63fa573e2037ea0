/*
 * An ExecutorService that runs tasks one after another on Shell.EXECUTOR. execute wraps each
 * Runnable in a FutureTask around a SerialTaskRunnable. It starts the task at once if none is
 * active and otherwise queues it. runAndScheduleNext runs a task and then hands the next queued
 * one to Shell.EXECUTOR. The active and pending tasks are guarded by this object's monitor.
 * shutdown only refuses new work, while shutdownNow also cancels the active task and returns the
 * queue.
 */
package app.core;

import com.topjohnwu.superuser.Shell;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Runs submitted tasks one at a time on the shared shell executor.
class SerialExecutor
        extends AbstractExecutorService {

    /**
     * Null means no task is running. execute relies on this to choose between starting a task and
     * queuing it.
     */
    private FutureTask activeTask;
    private ArrayDeque<FutureTask> pendingTasks = new ArrayDeque();

    private boolean isShutdown = false;

    private synchronized void scheduleNext() {
        // poll returns null on an empty queue, which clears activeTask so the next execute starts
        // right away.
        FutureTask nextTask = pendingTasks.poll();
        activeTask = nextTask;
        if (nextTask != null) {
            Shell.EXECUTOR.execute(nextTask);
        }
    }

    /**
     * The next task starts only after this one returns or throws.
     */
    public void runAndScheduleNext(Runnable task) {
        try {
            task.run();
        } finally {
            // Because this runs in finally, the queue still advances when a task throws. Without
            // it, every later task would stay queued.
            scheduleNext();
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        FutureTask task;
        synchronized (this) {
            task = activeTask;
        }
        // Only the currently running task is waited on; queued tasks are not. The wait is outside
        // the lock, which the task's own scheduleNext needs before it can finish.
        if (task != null) {
            try {
                task.get(timeout, unit);
                return true;
            } catch (TimeoutException unused) {
                return false;
            } catch (ExecutionException unused) {
                // A task that threw has still finished, so it counts as done.
                return true;
            }
        }
        return true;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            if (isShutdown) {
                // Submissions are refused after shutdown or shutdownNow, including calls made
                // while tasks are still running.
                throw new RejectedExecutionException("Task " + task.toString() + " rejected from " + toString());
            }
            FutureTask futureTask = new FutureTask(new SerialTaskRunnable(this, task), null);
            if (activeTask == null) {
                activeTask = futureTask;
                Shell.EXECUTOR.execute(futureTask);
            } else {
                pendingTasks.offer(futureTask);
            }
        }
    }

    @Override
    public boolean isShutdown() {
        synchronized (this) {
            return isShutdown;
        }
    }

    @Override
    public boolean isTerminated() {
        synchronized (this) {
            // True only once shutdown was requested, nothing is running and the queue is empty.
            return isShutdown && activeTask == null && pendingTasks.isEmpty();
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            isShutdown = true;
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        List<Runnable> list;
        synchronized (this) {
            isShutdown = true;
            FutureTask futureTask = activeTask;
            if (futureTask != null) {
                // Passing true interrupts the task's thread if it is already running.
                futureTask.cancel(true);
            }
            try {
                // The list holds the FutureTask wrappers, not the Runnables that callers passed to
                // execute.
                list = Arrays.asList(pendingTasks.toArray(new Runnable[0]));
                pendingTasks.clear();
            } catch (Throwable th) {
                pendingTasks.clear();
                throw th;
            }
        }
        return list;
    }
}
