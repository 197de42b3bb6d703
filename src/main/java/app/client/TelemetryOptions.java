/*
 * Parcelable set of telemetry settings: a TelemetryConfiguration, enabled and verbose flags, two
 * int arrays and a priority. Values are set once in the constructor and exposed through getters.
 * writeToParcel writes them as fields 1 to 6, which TelemetryOptionsCreator reads back by the same
 * ids and passes to this constructor.
 */
package app.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.BaseFragment;
import parcel.ParcelWriter;

public class TelemetryOptions extends BaseFragment {
    public static final Parcelable.Creator<TelemetryOptions> CREATOR = new TelemetryOptionsCreator();
    private final boolean enabled;
    private final boolean verbose;
    private final TelemetryConfiguration config;
    /**
     * Both arrays are stored as passed and returned by the getters without copying, so the caller
     * and this instance share them.
     */
    private final int[] ids;
    private final int priority;
    private final int[] extraIds;

    public TelemetryOptions(TelemetryConfiguration config, boolean enabled, boolean verbose, int[] ids, int priority, int[] extraIds) {
        this.config = config;
        this.enabled = enabled;
        this.verbose = verbose;
        this.ids = ids;
        this.priority = priority;
        this.extraIds = extraIds;
    }

    public int getPriority() {
        return priority;
    }

    public int[] getIds() {
        return ids;
    }

    public int[] getExtraIds() {
        return extraIds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public final TelemetryConfiguration getConfig() {
        return this.config;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int o = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeParcelable(parcel, 1, this.config, i, false);
        // Writes through the getters rather than the fields. Ids 2 and 3 must stay enabled and
        // then verbose to match the creator's mapping.
        ParcelWriter.writeBoolean(parcel, 2, this.isEnabled());
        ParcelWriter.writeBoolean(parcel, 3, this.isVerbose());
        ParcelWriter.writeIntArray(parcel, 4, this.getIds(), false);
        ParcelWriter.writeInt(parcel, 5, this.getPriority());
        ParcelWriter.writeIntArray(parcel, 6, this.getExtraIds(), false);
        ParcelWriter.endObject(parcel, o);
    }
}
