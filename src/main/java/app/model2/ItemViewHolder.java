package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragments.CustomerHomeFragment;

/**
 * Holds views and a fragment reference. None of them go into the parcel, so an unparcelled
 * instance has every field at its default.
 */
public final class ItemViewHolder implements Parcelable {

    public CustomerHomeFragment category;
    public String code;
    public String sku, unit, itemName, note, price;
    public TextView titleView;
    public LinearLayout rowLayout;
    public FrameLayout container;
    public int position, quantity;
    /** A block of the customer home screen (xdAppScreenBlock): its type, titles, row limit, media and child blocks. */
    public int blockType, itemLimit;
    public String blockDescription, blockDescriptionA, mediaUrl, timestamp, childSearchList;
    /** The block's "view more" label (its drawable is the arrow). */
    public TextView moreView;

    public ItemViewHolder() {
    }

    /**
     * The argument is unused; like the no-argument constructor, this one sets nothing.
     */
    public ItemViewHolder(int ignored) {
    }

    // Nothing is written to the parcel, so an empty instance is created
    public static final Creator<ItemViewHolder> CREATOR = new Creator<ItemViewHolder>() {
        @Override
        public ItemViewHolder createFromParcel(Parcel in) {
            return new ItemViewHolder(0);
        }

        @Override
        public ItemViewHolder[] newArray(int size) {
            return new ItemViewHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
