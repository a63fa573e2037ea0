/*
 * Delivers one fixed Location to a listener by casting it to the Play services LocationListener
 * and calling onLocationChanged.
 */
package app.core;

import android.location.Location;

final class LocationNotifier implements
    com.google.android.gms.common.api.internal.ListenerHolder.Notifier {

  private final Location location;

  LocationNotifier(LocationClient client, Location location) {
    this.location = location;
  }

  /**
   * A listener of any other type fails with a ClassCastException.
   */
  @Override
  public final void notifyListener(Object listener) {
    ((com.google.android.gms.location.LocationListener) listener).onLocationChanged(location);
  }

  @Override
  public final void onNotifyListenerFailed() {
  }
}
