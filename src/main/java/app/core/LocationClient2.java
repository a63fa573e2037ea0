/*
 * Routes location-update registration and last-location reads to a LocationClientImpl, while
 * settings checks go straight to the connected LocationService. The impl object also serves as a
 * lock: the ConnectionInfo overload of requestLocationUpdates and disconnect both synchronize on
 * it, so a registration and a teardown cannot interleave. On disconnect, while still connected,
 * updates are stopped and the impl is released before the base class disconnects.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.eluVLUKVLksQAVGVU;
import com.google.android.gms.location.hgAeTi9zueZkkuGVrfLHK;

import javax.annotation.Nullable;

public final class LocationClient2 extends BaseClient {
    /**
     * Created once per client and used as the monitor for registration and teardown.
     */
    private final LocationClientImpl impl;

    public LocationClient2(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener, String tag, @Nullable ClientSettings clientSettings) {
        super(context, looper, connectionCallbacks, connectionFailedListener, tag, clientSettings);
        // Built after super(...) so the inherited clientLooper is already available to hand to the
        // impl.
        impl = new LocationClientImpl(context, clientLooper);
    }

    public final void requestLocationUpdates(ConnectionInfo request, ListenerHolder<eluVLUKVLksQAVGVU> listenerHolder, LocationUpdateCallback callback) {
        synchronized (impl) {
            impl.requestLocationUpdates(request, listenerHolder, callback);
        }
    }

    /**
     * Unlike the other overload, this one calls the impl without taking its lock.
     */
    public final void requestLocationUpdates(ListenerHolder.ListenerKey<eluVLUKVLksQAVGVU> listenerKey, LocationUpdateCallback callback) {
        impl.requestLocationUpdates(listenerKey, callback);
    }

    /**
     * Connection and arguments are checked before the result holder is wrapped in a
     * SettingsResultCallback. A null request or holder fails in Preconditions.checkArgument with
     * IllegalArgumentException.
     */
    public final void checkLocationSettings(LocationSettingsRequest settingsRequest, BaseImplementation.ResultHolder<hgAeTi9zueZkkuGVrfLHK> resultHolder, @Nullable String tag) {
        checkConnected();
        Preconditions.checkArgument(settingsRequest != null, "locationSettingsRequest can't be null nor empty.");
        Preconditions.checkArgument(resultHolder != null, "listener can't be null.");
        SettingsResultCallback callback = new SettingsResultCallback(resultHolder);
        ((LocationService) this.getService()).checkLocationSettings(settingsRequest, callback, tag);
    }

    public final Location getLastLocation() {
        return impl.getLastLocation();
    }

    @Override
    public final void disconnect() {
        synchronized (impl) {
            // Cleanup runs only while connected, and updates are stopped before the impl is
            // released.
            if (this.isConnected()) {
                try {
                    impl.stopLocationUpdates();
                    impl.release();
                } catch (Exception e) {
                    // cleanup failures must not prevent disconnecting
                }
            }
            // Runs whether or not cleanup threw, and still under the impl lock.
            super.disconnect();
        }
    }

}
