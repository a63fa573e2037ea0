/*
 * Wraps an IBinder so two wrappers are equal, and hash alike, exactly when they hold equal
 * binders.
 */
package app.core;

import android.os.IBinder;

class RemoteProxy implements RemoteHandle{
    private final IBinder remote;

    RemoteProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteProxy && ((RemoteProxy)o).remote.equals(this.remote);
    }

    @Override
    public int hashCode() {
        return this.remote.hashCode();
    }
}
