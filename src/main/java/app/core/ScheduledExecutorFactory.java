/*
 * Creates a ScheduledExecutorService from a core pool size, a ThreadFactory and a thread priority.
 */
package app.core;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ScheduledExecutorFactory {

  ScheduledExecutorService createScheduledExecutor(int corePoolSize,
            ThreadFactory threadFactory, int threadPriority);
}
