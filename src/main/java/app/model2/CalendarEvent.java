package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A journey plan (PJP) request day, and an event shown on the plan calendar.
 */
public final class CalendarEvent implements Parcelable {

    public int routeKey;
    public int requestStatus;
    public int submitId;
    public int journeyPlanNumber;
    public int sequenceWeek;
    public int sequenceDay;
    public double distance;
    public String calenderDate = "";
    public String jpMonth = "";
    public String requestDate = "";
    public int status;
    public String dateTime = "";
    public String monthYear = "";
    public String createdTime = "";
    public int seqDay;
    public int seqWeek;
    public String beatNames = "";
    public String dateText = "";
    public String title = "";
    public int colorType;
    public String startDate = "";
    public String selectedBeatName = "";
    public int id;
    public int model;

    public CalendarEvent() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public CalendarEvent(Parcel in) {
        routeKey = in.readInt();
        requestStatus = in.readInt();
        submitId = in.readInt();
        journeyPlanNumber = in.readInt();
        sequenceWeek = in.readInt();
        sequenceDay = in.readInt();
        distance = in.readDouble();
        calenderDate = in.readString();
        jpMonth = in.readString();
        requestDate = in.readString();
        status = in.readInt();
        dateTime = in.readString();
        monthYear = in.readString();
        createdTime = in.readString();
        seqDay = in.readInt();
        seqWeek = in.readInt();
        beatNames = in.readString();
        dateText = in.readString();
        title = in.readString();
        colorType = in.readInt();
        startDate = in.readString();
        selectedBeatName = in.readString();
        id = in.readInt();
        model = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeKey);
        dest.writeInt(requestStatus);
        dest.writeInt(submitId);
        dest.writeInt(journeyPlanNumber);
        dest.writeInt(sequenceWeek);
        dest.writeInt(sequenceDay);
        dest.writeDouble(distance);
        dest.writeString(calenderDate);
        dest.writeString(jpMonth);
        dest.writeString(requestDate);
        dest.writeInt(status);
        dest.writeString(dateTime);
        dest.writeString(monthYear);
        dest.writeString(createdTime);
        dest.writeInt(seqDay);
        dest.writeInt(seqWeek);
        dest.writeString(beatNames);
        dest.writeString(dateText);
        dest.writeString(title);
        dest.writeInt(colorType);
        dest.writeString(startDate);
        dest.writeString(selectedBeatName);
        dest.writeInt(id);
        dest.writeInt(model);
    }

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
