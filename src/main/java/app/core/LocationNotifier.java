package app.core;

import android.location.Location;

/**
 * Holds one Location, gives it to each listener passed to the one-argument method; the other
 * method does nothing.
 */
final class LocationNotifier implements
    com.google.android.gms.common.api.internal.BJTFx39jryXkTmWHCVdS7t.eluVLUKVLksQAVGVU {

  private final Location location;

  LocationNotifier(LocationClient client, Location location) {
    this.location = location;
  }

  @Override
  public final void BZScsy15hxPIHfV1S(Object listener) {
    ((com.google.android.gms.location.qd95dULODjDBYEW9LXwBi4EKj) listener).BZScsy15hxPIHfV1S(location);
  }

  @Override
  public final void BZScsy15hxPIHfV1S() {
  }
}
