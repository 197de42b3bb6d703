/*
 * Holds a final name and integer value that cross a Parcel as a safeparcel object, with
 * NamedValueCreator reading back what writeToParcel writes.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseFragment;
import safeparcel.SafeParcelWriter;

public final class NamedValue extends BaseFragment {
    public static final Parcelable.Creator<NamedValue> CREATOR = new NamedValueCreator();
    private final String name;
    private final int value;

    public NamedValue(final String name, final int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Writes name as field 1 and value as field 2 inside an object header; NamedValueCreator
     * depends on these ids, and the flags argument is unused.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        final int a = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.value);
        SafeParcelWriter.finishObjectHeader(parcel, a);
    }
}
