/*
 * Rebuilds TelemetryOptions from a parcel written by TelemetryOptions.writeToParcel. It reads the
 * end position, then each field header in a loop, sending each field id to its matching reader.
 * Finally it passes the collected values to the public constructor.
 */
package app.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class TelemetryOptionsCreator implements Parcelable.Creator {
    public TelemetryOptionsCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int o = ParcelReader.readObjectEnd(parcel);

        // Defaults if a field is missing: priority 0, null for both arrays and the configuration,
        // and false for both flags.
        int j = 0;
        int[] k = null;
        int[] l = null;
        TelemetryConfiguration t = null;
        boolean b = false;
        boolean c = false;
        // Read fields by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < o) {
            int i = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(i)) {
                case 1:
                    Parcelable.Creator<TelemetryConfiguration> creator = TelemetryConfiguration.CREATOR;
                    t = ParcelReader.readParcelable(parcel, i, creator);
                    break;
                case 2:
                    // Field 2 goes into c, which becomes the enabled argument; field 3 goes into
                    // b, which becomes verbose.
                    c = ParcelReader.readBoolean(parcel, i);
                    break;
                case 3:
                    b = ParcelReader.readBoolean(parcel, i);
                    break;
                case 4:
                    l = ParcelReader.readIntArray(parcel, i);
                    break;
                case 5:
                    j = ParcelReader.readInt(parcel, i);
                    break;
                case 6:
                    k = ParcelReader.readIntArray(parcel, i);
                    break;
                default:
                    ParcelReader.skipField(parcel, i);
            }

        }

        ParcelReader.ensureAtEnd(parcel, o);
        // Arguments run config, enabled, verbose, ids, priority, extraIds. Example: a parcel
        // holding only field 5 with value 3 gives priority 3, with everything else at its default.
        return new TelemetryOptions(t, c, b, l, j, k);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TelemetryOptions[i];
    }
}
