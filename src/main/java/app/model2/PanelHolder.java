/*
 * Groups a route home panel's texts (title, subtitle, caption, footer and status), its row and
 * column counts and rank, its views, and the RouteHomeFragment that owns it. writeToParcel writes
 * nothing and the creator returns a new PanelHolder without reading the parcel, so every field is
 * at its default after a round trip.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.fragments.RouteHomeFragment;

public final class PanelHolder implements Parcelable {
    public static final Parcelable.Creator<PanelHolder> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new PanelHolder(0);
        }

        public final Object[] newArray(int size) {
            return new PanelHolder[size];
        }
    };
    public String caption;
    public LinearLayout actions;
    public int rowCount;
    public FrameLayout container;
    public String title;
    public TextView label;
    public String subtitle;
    public int columnCount;
    public int rank;
    public String footer;
    public RouteHomeFragment panel;
    public String status;

    public PanelHolder() {
    }

    /**
     * The int argument is ignored, so this gives the same empty object as the no-argument
     * constructor.
     */
    public PanelHolder(int i) {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
    }
}
