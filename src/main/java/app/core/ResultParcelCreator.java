/*
 * Rebuilds a ResultParcel from a Parcel written in the SafeParcel field format. The reader first
 * finds where the object ends, then reads tagged fields until that position. Field 1 becomes the
 * int and field 2 the nested parcelable. Fields that are absent keep 0 and null.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the end offset, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intField = 0;
        com.google.android.gms.common.internal.Efgjf1biJgoJjK5f6nzcLEPHoB parcelField = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    intField = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    parcelField = SafeParcelReader.createParcelable(parcel, header,
                            com.google.android.gms.common.internal.Efgjf1biJgoJjK5f6nzcLEPHoB.CREATOR);
                    break;
                default:
                    // Unknown field ids are skipped by their encoded length, so newer writers stay
                    // readable.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading stopped anywhere but exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResultParcel(intField, parcelField);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultParcel[size];
    }
}
