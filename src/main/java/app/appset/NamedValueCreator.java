/*
 * Rebuilds a NamedValue from a Parcel by reading fields until the object's end position, mapping
 * id 1 to the name and id 2 to the value.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class NamedValueCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = SafeParcelReader.validateObjectHeader(parcel);
        int n2 = 0;
        String g = null;
        // Unknown ids are skipped, a repeated id keeps its last value, and a missing field leaves
        // the name null or the value 0.
        while (parcel.dataPosition() < n) {
            int q = SafeParcelReader.readHeader(parcel);
            int n3 = SafeParcelReader.getFieldId(q);
            if (n3 != 1) {
                if (n3 != 2) {
                    SafeParcelReader.skipField(parcel, q);
                    continue;
                }
                n2 = SafeParcelReader.readInt(parcel, q);
                continue;
            }
            g = SafeParcelReader.readString(parcel, q);
        }
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new NamedValue(g, n2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new NamedValue[n];
    }
}
