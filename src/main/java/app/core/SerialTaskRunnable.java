package app.core;

/**
 * Runs one task of a SerialExecutor, then has the executor start the next.
 */
final class SerialTaskRunnable implements Runnable {
    private final SerialExecutor executor;
    private final Runnable task;

    SerialTaskRunnable(SerialExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        executor.runAndScheduleNext(task);
    }
}
