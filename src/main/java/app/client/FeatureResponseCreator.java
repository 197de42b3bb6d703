/*
 * Rebuilds a FeatureResponse from a parcel written by FeatureResponse.writeToParcel. It first
 * reads the object's end position, then loops over field headers, sending each field id to its
 * matching reader. After the loop it checks the position against that end and calls the
 * package-private constructor with the collected values.
 */
package app.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class FeatureResponseCreator implements Parcelable.Creator {
    public FeatureResponseCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = ParcelReader.readObjectEnd(parcel);

        // Defaults for fields missing from the parcel: code 0, and null extras, items and options.
        int i = 0;
        feature.Feature[] fi = null;
        Bundle b = null;
        TelemetryOptions o = null;
        // Read fields by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < p) {
            // The field id is taken from this header, and the same header is passed to each
            // reader.
            int k = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(k)) {
                case 1:
                    b = ParcelReader.readBundle(parcel, k);
                    break;
                case 2:
                    Parcelable.Creator<feature.Feature> creator = feature.Feature.CREATOR;
                    fi = ParcelReader.readTypedArray(parcel, k, creator);
                    break;
                case 3:
                    i = ParcelReader.readInt(parcel, k);
                    break;
                case 4:
                    Parcelable.Creator<TelemetryOptions> creator2 = TelemetryOptions.CREATOR;
                    o = ParcelReader.readParcelable(parcel, k, creator2);
                    break;
                default:
                    ParcelReader.skipField(parcel, k);
            }

        }
        // Called with the end position read at the start, once the loop has stopped.
        ParcelReader.ensureAtEnd(parcel, p);
        return new FeatureResponse(b, fi, i, o);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FeatureResponse[i];
    }
}
