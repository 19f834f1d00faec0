/*
 * Carries a notice's width, height, title and body through a Parcel, writing and reading them in
 * that order. The no-argument constructor leaves every field at its default for callers to fill.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class NoticeEntry implements Parcelable {
    public static final Parcelable.Creator<NoticeEntry> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new NoticeEntry(parcel);
        }

        public final Object[] newArray(int size) {
            return new NoticeEntry[size];
        }
    };
    public String body;
    /**
     * Static, so all NoticeEntry objects share this one field, and it is never parcelled. This
     * class never assigns it, so it stays null until some caller does.
     */
    public static NoticeEntry instance;
    public int height;
    public String title;
    public int width;

    public NoticeEntry(Parcel parcel) {
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.title = parcel.readString();
        this.body = parcel.readString();
    }

    public NoticeEntry() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.title);
        dest.writeString(this.body);
    }
}
