/*
 * Holds a merchandising norm row and its achievement, together with a location point and its
 * heading, accuracy, status and ordering fields. It can cross component boundaries as a
 * Parcelable. Only the twelve fields from name to flags are parcelled, in one order that the
 * Parcel constructor and writeToParcel share. The norm and KPI fields declared below them are not
 * parcelled, so after a parcel round trip they read back as 0 or null.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable norm row. distance and position are not written to the parcel, so they come back as 0
 * after a round trip.
 */
public final class NormCompliance implements Parcelable {

    public String name;
    public String note;
    public int stopIndex;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public float heading = 0;
    public float accuracy = 0;
    public int status = 0;
    public int priority = 0;
    public int flags = 0;
    public int sequence = 0;
    public double distance;
    public int position;

    public NormCompliance() {}

    public NormCompliance(Parcel in) {
        name = in.readString();
        note = in.readString();
        stopIndex = in.readInt();
        latitude = in.readDouble();
        // In the parcel, sequence sits between latitude and longitude. Reordering it on one side
        // but not the other swaps values or misreads the doubles that follow.
        sequence = in.readInt();
        longitude = in.readDouble();
        altitude = in.readDouble();
        heading = in.readFloat();
        accuracy = in.readFloat();
        status = in.readInt();
        priority = in.readInt();
        flags = in.readInt();
    }

    /**
     * Android uses this to rebuild rows from a parcel through the Parcel constructor; newArray
     * only allocates.
     */
    public static final Creator<NormCompliance> CREATOR = new Creator<NormCompliance>() {
        @Override
        public NormCompliance createFromParcel(Parcel in) {
            return new NormCompliance(in);
        }
        @Override
        public NormCompliance[] newArray(int size) {
            return new NormCompliance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(note);
        dest.writeInt(stopIndex);
        dest.writeDouble(latitude);
        dest.writeInt(sequence);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(heading);
        dest.writeFloat(accuracy);
        dest.writeInt(status);
        dest.writeInt(priority);
        // this.flags is the field; the bare name flags would be the parameter holding the
        // Parcelable write flags.
        dest.writeInt(this.flags);
    }

    /* A merchandising norm of the outlet and its achievement. */
    public int normId;
    public int binaryPosition;
    public String title;
    public String code;
    public String description;
    public int displayAlertInOrderSummary;
    public int displayIndicator;
    public double target;
    public int targetCount;
    public int targetAchieved;
    public long percentageAchieved;
    public int percentageAchievedMonth;
    public double thresholdBalance;
    /** Status colour of a KPI row, set by app.ui2.KpisAdapter as it binds the row. */
    public int color;
}
