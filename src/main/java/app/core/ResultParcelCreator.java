package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.XeFnBV04fXAGvTgql4KG(parcel);
        int intField = 0;
        com.google.android.gms.common.internal.Efgjf1biJgoJjK5f6nzcLEPHoB parcelField = null;
        // Reads field headers until end; field ids other than 1 and 2 are skipped, and absent
        // fields keep 0 and null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.BZScsy15hxPIHfV1S(parcel);
            switch (SafeParcelReader.BZScsy15hxPIHfV1S(header)) {
                case 1:
                    intField = SafeParcelReader.c8icvK25gKwiBhvkqbHeNnh2CC(parcel, header);
                    break;
                case 2:
                    parcelField = SafeParcelReader.BZScsy15hxPIHfV1S(parcel, header,
                            com.google.android.gms.common.internal.Efgjf1biJgoJjK5f6nzcLEPHoB.CREATOR);
                    break;
                default:
                    SafeParcelReader.k0VVr516VYrlupTLaE9d64S(parcel, header);
                    break;
            }
        }
        SafeParcelReader.sdw3Q41QkV(parcel, end);
        // The constructor receives the fields in id order: 1, then 2.
        return new ResultParcel(intField, parcelField);
    }

    @Override
    public final Object[] newArray(int size) {
        // The entries start as null; callers fill them.
        return new ResultParcel[size];
    }
}
