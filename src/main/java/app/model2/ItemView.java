/*
 * Pairs an item's title, subtitle and view type with its frame, label view and owning
 * IncentiveHomeFragment. It implements Parcelable, but writeToParcel writes nothing and the
 * creator returns an empty ItemView without reading the parcel, so views and strings are lost
 * across a parcel.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.fragments.IncentiveHomeFragment;

public final class ItemView implements Parcelable {
    public static final Parcelable.Creator<ItemView> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new ItemView(0);
        }

        public final Object[] newArray(int size) {
            return new ItemView[size];
        }
    };
    public String subtitle;
    public FrameLayout container;
    public TextView label;
    public int viewType;
    public IncentiveHomeFragment model;
    public String title;

    public ItemView() {
    }

    /**
     * The int argument is ignored, so this gives the same empty object as the no-argument
     * constructor.
     */
    public ItemView(int i) {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
    }
}
