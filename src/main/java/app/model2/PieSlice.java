/*
 * Carries a named slice's x and y floats through a Parcel, written and read in the order name, x,
 * y. The no-argument constructor leaves name null and both floats at 0 for callers to fill.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class PieSlice implements Parcelable {
    public static final Parcelable.Creator<PieSlice> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new PieSlice(parcel);
        }

        public final Object[] newArray(int size) {
            return new PieSlice[size];
        }
    };
    public String name;
    public float x;
    public float y;

    public PieSlice(Parcel parcel) {
        this.name = parcel.readString();
        this.x = parcel.readFloat();
        this.y = parcel.readFloat();
    }

    public PieSlice() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }
}
