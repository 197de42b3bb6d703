/*
 * Parcelable result carrying an extras Bundle, an array of feature.Feature, an int code and
 * TelemetryOptions, written as fields 1 to 4 and rebuilt by FeatureResponseCreator.
 */
package app.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;

public final class FeatureResponse extends parcel.BaseFragment {

    public static final Parcelable.Creator<FeatureResponse> CREATOR = new FeatureResponseCreator();
    Bundle extras;
    feature.Feature[] items;
    int code;
    TelemetryOptions options;

    public FeatureResponse() {
    }

    /**
     * Package-private, so only same-package code such as FeatureResponseCreator builds filled
     * instances.
     */
    FeatureResponse(Bundle extras, feature.Feature[] items, int code, TelemetryOptions options) {
        this.extras = extras;
        this.items = items;
        this.code = code;
        this.options = options;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The field ids 1 to 4 written here must match the case labels in FeatureResponseCreator;
        // the value from beginObject is handed to endObject to close the object.
        int o = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeBundle(parcel, 1, extras, false);
        ParcelWriter.writeTypedArray(parcel, 2, items, i, false);
        ParcelWriter.writeInt(parcel, 3, code);
        ParcelWriter.writeParcelable(parcel, 4, options, i, false);
        ParcelWriter.endObject(parcel, o);
    }
}
