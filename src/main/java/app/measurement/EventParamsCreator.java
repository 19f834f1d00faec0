/*
 * Rebuilds EventData from a Parcel written in the safe-parcel layout by reading field headers
 * until the object's end position.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EventParamsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: null name, bundle and origin, and a
        // timestamp of 0.
        String name = null;
        EventBundle eventBundle = null;
        String origin = null;
        long timestamp = 0;
        // The char cast keeps each header's low 16 bits as the field id. Ids 2 to 5 fill name,
        // params, origin and timestamp, and unknown ids are skipped so extra fields don't break
        // reading.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    eventBundle = SafeParcelReader.createParcelable(parcel, header, EventBundle.CREATOR);
                    break;
                case 4:
                    origin = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading finished exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EventData(name, eventBundle, origin, timestamp);
    }

    @Override
    public final Object[] newArray(int i) {
        return new EventData[i];
    }
}
