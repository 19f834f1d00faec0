/*
 * Holds two strings and carries them through a Parcel, writing first and then second and reading
 * them back in that order. Either may be null, since Parcel's writeString and readString keep a
 * null as null. The no-argument constructor leaves both null for direct assignment.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPair implements Parcelable {
    public String second;
    public String first;
    public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new StringPair(parcel);
        }

        public final Object[] newArray(int size) {
            return new StringPair[size];
        }
    };

    public StringPair(Parcel parcel) {
        this.first = parcel.readString();
        this.second = parcel.readString();
    }

    public StringPair() {
    }

    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first);
        dest.writeString(this.second);
    }
}
