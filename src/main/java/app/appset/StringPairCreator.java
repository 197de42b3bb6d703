/*
 * Rebuilds a StringPair from a Parcel, reading field headers up to the end position the object
 * header gives.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int y = SafeParcelReader.validateObjectHeader(parcel);
        String key = null;
        String value = null;
        // Fields may come in any order: id 1 fills key, id 2 fills value, other ids are skipped,
        // the last of a repeated id wins, and a missing one stays null.
        while (parcel.dataPosition() < y) {
            final int q = SafeParcelReader.readHeader(parcel);
            final int m = SafeParcelReader.getFieldId(q);
            if (m != 1) {
                if (m != 2) {
                    SafeParcelReader.skipField(parcel, q);
                } else {
                    value = SafeParcelReader.readString(parcel, q);
                }
            } else {
                key = SafeParcelReader.readString(parcel, q);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, y);
        return new StringPair(key, value);
    }

    @Override
    public final Object[] newArray(int n) {
        return new StringPair[n];
    }
}
