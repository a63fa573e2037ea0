/*
 * Deferred factory for LocationClient. It holds three providers and reads them only when get() is
 * called, so each call builds a new client from the context, app id and version those providers
 * return at that moment.
 */
package app.core;

import android.content.Context;

public final class LocationClientFactory implements TypedCallback<LocationClient> {
   private final ValueProvider<Context> contextProvider;
   private final ValueProvider<String> appIdProvider;
   private final ValueProvider<Integer> versionProvider;

   public LocationClientFactory(ValueProvider<Context> contextProvider, ValueProvider<String> appIdProvider, ValueProvider<Integer> clientVersionProvider) {
      this.contextProvider = contextProvider;
      this.appIdProvider = appIdProvider;
      this.versionProvider = clientVersionProvider;
   }

   public static LocationClientFactory create(ValueProvider<Context> contextProvider, ValueProvider<String> appIdProvider, ValueProvider<Integer> clientVersionProvider) {
      return new LocationClientFactory(contextProvider, appIdProvider, clientVersionProvider);
   }

   @Override
   public LocationClient get() {
      // intValue() unboxes the provider's Integer, so a provider that returns null makes this line
      // throw NullPointerException.
      return new LocationClient(this.contextProvider.get(), this.appIdProvider.get(), this.versionProvider.get().intValue());
   }
}
