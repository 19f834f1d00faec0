package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Builds EventData from a parcel; ids 2 to 5 map to name, params, origin and timestamp.
 */
public final class EventParamsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String name = null;
        EventBundle eventBundle = null;
        String origin = null;
        // Fields absent from the parcel stay null, and timestamp stays 0.
        long timestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id; unknown ids are
            // skipped.
            switch ((char) header) {
                case 2:
                    name = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    eventBundle = ParcelReader.readParcelable(parcel, header, EventBundle.CREATOR);
                    break;
                case 4:
                    origin = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    timestamp = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skip(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new EventData(name, eventBundle, origin, timestamp);
    }

    @Override
    public final Object[] newArray(int i) {
        return new EventData[i];
    }
}
