/*
 * Holds an order home card's texts (title, subtitle, contact fields, note and tags) and its
 * counters, together with the views and the OrderHomeFragment that show it. writeToParcel and the
 * Parcel constructor handle the same thirteen values in the same order: rank, sequence, count,
 * title, subtitle, tags, priority, address, phone, email, website, fax and note. The views and
 * card are not parcelled, so a block rebuilt from a Parcel has them null.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.fragments.OrderHomeFragment;

public final class OrderHomeBlock implements Parcelable {
    public int rank;
    public String phone;
    public String note;
    public int priority;
    public LinearLayout actions;
    public OrderHomeFragment card;
    public String email;
    public int sequence;
    public FrameLayout container;
    public String fax;
    public String address;
    public String subtitle;
    public int count;
    public static final Parcelable.Creator<OrderHomeBlock> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new OrderHomeBlock(parcel);
        }

        public final Object[] newArray(int size) {
            return new OrderHomeBlock[size];
        }
    };
    public TextView label;
    public String website;
    public String[] tags;
    public String title;

    public OrderHomeBlock(Parcel parcel) {
        this.rank = parcel.readInt();
        this.sequence = parcel.readInt();
        this.count = parcel.readInt();
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        // createStringArray reads back what writeStringArray wrote, and a null tags array comes
        // back as null.
        this.tags = parcel.createStringArray();
        this.priority = parcel.readInt();
        this.address = parcel.readString();
        this.phone = parcel.readString();
        this.email = parcel.readString();
        this.website = parcel.readString();
        this.fax = parcel.readString();
        this.note = parcel.readString();
    }

    /**
     * Leaves every field at its default, for callers to assign directly.
     */
    public OrderHomeBlock() {
    }

    public final int getCount() {
        return this.count;
    }

    public final String getNote() {
        return this.note;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read back at the same position in OrderHomeBlock(Parcel).
     */
    public final void writeToParcel(Parcel dest, int flags) {
        // Values are written untagged, so reading them in any other order would shift them
        // silently. For example, sequence would land in rank.
        dest.writeInt(this.rank);
        dest.writeInt(this.sequence);
        dest.writeInt(this.count);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeStringArray(this.tags);
        dest.writeInt(this.priority);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.website);
        dest.writeString(this.fax);
        dest.writeString(this.note);
    }
}
