/*
 * Carries an immutable label and count across a Parcel. writeToParcel writes the label and then
 * the count, and the Parcel constructor reads them back in that same order. There is no other
 * constructor, so instances come only from a Parcel.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class LabelCount implements Parcelable {
    public static final Parcelable.Creator<LabelCount> CREATOR = new Parcelable.Creator() {

        public final Object createFromParcel(Parcel parcel) {
            return new LabelCount(parcel);
        }

        public final Object[] newArray(int i) {
            return new LabelCount[i];
        }
    };
    public final String label;
    public final int count;

    public LabelCount(Parcel parcel) {
        this.label = parcel.readString();
        this.count = parcel.readInt();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeInt(this.count);
    }
}
