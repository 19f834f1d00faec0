/*
 * Carries one plan-calendar day as public fields and moves it between Android components as a
 * Parcelable. writeToParcel writes the eleven fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR is what the platform calls to rebuild one instance
 * or an array of them.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A journey plan (PJP) request day, and its event on the plan calendar: its status colours
 * the day, its beat names are the day's text.
 */
public final class CalendarEvent implements Parcelable {

    public int routeKey;
    public int submitId;
    public int journeyPlanNumber;
    public double distance;
    /**
     * These strings start as "" under the no-argument constructor, but the Parcel constructor
     * replaces them with whatever readString returns, which is null if null was written.
     */
    public String calenderDate = "";
    public String jpMonth = "";
    public String requestDate = "";
    public int status;
    public int seqDay;
    public int seqWeek;
    public String beatNames = "";

    public CalendarEvent() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public CalendarEvent(Parcel in) {
        routeKey = in.readInt();
        submitId = in.readInt();
        journeyPlanNumber = in.readInt();
        distance = in.readDouble();
        calenderDate = in.readString();
        jpMonth = in.readString();
        requestDate = in.readString();
        status = in.readInt();
        seqDay = in.readInt();
        seqWeek = in.readInt();
        beatNames = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field; a new field needs a line
        // in both at the same place, or every later read shifts and gets the wrong bytes.
        dest.writeInt(routeKey);
        dest.writeInt(submitId);
        dest.writeInt(journeyPlanNumber);
        dest.writeDouble(distance);
        dest.writeString(calenderDate);
        dest.writeString(jpMonth);
        dest.writeString(requestDate);
        dest.writeInt(status);
        dest.writeInt(seqDay);
        dest.writeInt(seqWeek);
        dest.writeString(beatNames);
    }

    /**
     * Android finds the rebuild hook through this public static field named CREATOR.
     */
    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };
}
