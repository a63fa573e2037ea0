/*
 * Rebuilds a ConnectionState from a Parcel in SafeParcel format. It reads the object header to
 * find where the payload ends, then loops over tagged fields, storing each one by id into a local
 * variable. Finally it passes all six values to the ConnectionState constructor.
 */
package app.core;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // This is the parcel position just past this object's payload. The loop below stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionInfo info = null;
        IBinder binder = null;
        PendingIntent intent = null;
        IBinder binder1 = null;
        IBinder binder2 = null;
        // If the parcel carries no field 1, the code is 1. Every other field is null when absent.
        int code = 1;
        // Fields may arrive in any order. If an id appears more than once, its last value wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    code = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    info = SafeParcelReader.createParcelable(parcel, header, ConnectionInfo.CREATOR);
                    continue;
                case 3:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                case 4:
                    intent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    continue;
                case 5:
                    binder1 = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                case 6:
                    binder2 = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                default:
                    // Ids other than 1 through 6 are skipped by their encoded length, so the rest
                    // of the parcel still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Checks that reading stopped exactly at the payload end taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        ConnectionState state;
        state = new ConnectionState(code, info, binder, intent, binder1, binder2);
        return state;
    }

    @Override
    public final Object[] newArray(int size) {
        // Makes a typed ConnectionState array of the requested size for Parcelable array reads.
        return new ConnectionState[size];
    }
}
