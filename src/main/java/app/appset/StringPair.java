/*
 * Holds a final key and value pair of strings for Parcel transfer, read back by StringPairCreator.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseFragment;
import safeparcel.SafeParcelWriter;

public final class StringPair extends BaseFragment {
    public static final Parcelable.Creator<StringPair> CREATOR = new StringPairCreator();
    private final String key;
    private final String value;

    public StringPair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Key goes out as field 1 and value as field 2; StringPairCreator matches on these ids and the
     * flags argument is ignored.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        final int a = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.key, false);
        SafeParcelWriter.writeString(parcel, 2, this.value, false);
        SafeParcelWriter.finishObjectHeader(parcel, a);
    }
}
