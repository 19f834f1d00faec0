/*
 * Holds a card row's layout container, caption, title, subtitle and color index. It implements
 * Parcelable, but writeToParcel writes nothing and the creator returns a new empty CardRow without
 * reading the parcel, so every field is at its default after a parcel round trip.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.LinearLayout;

public final class CardRow implements Parcelable {
    public static final Parcelable.Creator<CardRow> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new CardRow(0);
        }

        public final Object[] newArray(int size) {
            return new CardRow[size];
        }
    };
    public LinearLayout container;
    public String caption;
    public String title;
    public int colorIndex;
    public String subtitle;

    public CardRow() {
    }

    /**
     * The int argument is ignored, so this builds the same empty row as the no-argument
     * constructor.
     */
    public CardRow(int i) {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
    }
}
