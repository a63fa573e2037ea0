/*
 * Builds a scheduler object for dependency injection. The four providers are held until get() is
 * called, which reads each provider once and passes the values to provideJobScheduler. That method
 * delegates to SchedulingModule.provideScheduler and rejects a null result. The static entry point
 * can also be called directly with ready-made values.
 */
package app.core;

import android.content.Context;

public final class JobSchedulerFactory implements TypedCallback<com.google.android.datatransport.runtime.scheduling.jobscheduling.k7YAonFKw9uivfjSoiZc4DBHr> {
  private final ValueProvider<Context> contextProvider;
  private final ValueProvider<Clock> clockProvider;
  private final ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.hgAeTi9zueZkkuGVrfLHK> schedulerConfigProvider;
  private final ValueProvider<EventStore> eventStoreProvider;

  public JobSchedulerFactory(
      ValueProvider<Context> contextProvider,
      ValueProvider<Clock> clockProvider,
      ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.hgAeTi9zueZkkuGVrfLHK> schedulerConfigProvider,
      ValueProvider<EventStore> eventStoreProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.schedulerConfigProvider = schedulerConfigProvider;
    this.eventStoreProvider = eventStoreProvider;
  }

  /**
   * Same as the constructor. It only captures the providers and resolves none of them.
   */
  public static JobSchedulerFactory create(
      ValueProvider<Context> contextProvider,
      ValueProvider<Clock> clockProvider,
      ValueProvider<com.google.android.datatransport.runtime.scheduling.jobscheduling.hgAeTi9zueZkkuGVrfLHK> schedulerConfigProvider,
      ValueProvider<EventStore> eventStoreProvider) {
    return
        new JobSchedulerFactory(
            contextProvider, clockProvider, schedulerConfigProvider, eventStoreProvider);
  }

  /**
   * Takes already resolved dependencies, so it performs no provider lookups of its own.
   */
  public static com.google.android.datatransport.runtime.scheduling.jobscheduling.k7YAonFKw9uivfjSoiZc4DBHr provideJobScheduler(
      Context context,
      Clock clock,
      com.google.android.datatransport.runtime.scheduling.jobscheduling.hgAeTi9zueZkkuGVrfLHK config,
      EventStore eventStore) {
    com.google.android.datatransport.runtime.scheduling.jobscheduling.k7YAonFKw9uivfjSoiZc4DBHr provided
        = SchedulingModule.provideScheduler(context, clock, config, eventStore);
    // A null result throws here rather than being handed to callers that expect a value.
    NullChecks.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  @Override
  public com.google.android.datatransport.runtime.scheduling.jobscheduling.k7YAonFKw9uivfjSoiZc4DBHr get() {
    return provideJobScheduler(
        contextProvider.get(),
        clockProvider.get(),
        schedulerConfigProvider.get(),
        eventStoreProvider.get());
  }
}
