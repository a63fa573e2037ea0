/*
 * Base class for a local Binder service. The constructor registers the object under a descriptor,
 * and each incoming transaction goes either to the framework's default handling or to the subclass
 * hook onCustomTransact.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean stop;

        // Codes above LAST_CALL_TRANSACTION are system transactions that Binder handles itself.
        // Ordinary codes must first carry the matching interface token, or enforceInterface throws
        // SecurityException.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            stop = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
            stop = false;
        }
        return stop ? true : this.onCustomTransact(code, data, reply, flags);
    }
}
