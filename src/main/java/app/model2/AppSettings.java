/*
 * Holds a set of app settings and carries the first twelve of them, pageSize through lastUrl,
 * across an Android Parcel. writeToParcel and the Parcel constructor must handle those twelve
 * values in the same order and with the same types, or every later read is misaligned. The fields
 * declared after lastUrl keep their initial values on a rebuilt instance.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppSettings implements Parcelable {
    /**
     * A parcel-built instance first takes these initializers and then overwrites the twelve
     * parcelled fields; a null string written to the parcel reads back as null, not as the ""
     * default.
     */
    public int pageSize = 5;
    public String theme = "";
    public String language = "";
    public String fontName = "";
    public int fontSize = 0;
    public int retryCount = 0;
    public String cachePath = "";
    public int zoomLevel = 1;
    public String backupPath = "";
    public int startTab = 0;
    public int lastTab = 0;
    public String lastUrl = "";
    /**
     * Parcelling stops before this field, so after a round trip extra is "", sortOrder is 0 and
     * autoSave is false.
     */
    public String extra = "";
    public int sortOrder;
    public boolean autoSave;
    /** The sync answer's server values, not carried in the parcel. */
    public int journeyPlanNumber;
    public int routeItemListKey;
    public String mocId = "";
    public String blankDbUpdateTime = "";
    public String currentMonth = "";

    public AppSettings() {
    }

    public AppSettings(Parcel in) {
        this.pageSize = in.readInt();
        this.theme = in.readString();
        this.language = in.readString();
        this.fontName = in.readString();
        this.fontSize = in.readInt();
        this.retryCount = in.readInt();
        this.cachePath = in.readString();
        this.zoomLevel = in.readInt();
        this.backupPath = in.readString();
        this.startTab = in.readInt();
        this.lastTab = in.readInt();
        this.lastUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageSize);
        dest.writeString(this.theme);
        dest.writeString(this.language);
        dest.writeString(this.fontName);
        dest.writeInt(this.fontSize);
        dest.writeInt(this.retryCount);
        dest.writeString(this.cachePath);
        dest.writeInt(this.zoomLevel);
        dest.writeString(this.backupPath);
        dest.writeInt(this.startTab);
        dest.writeInt(this.lastTab);
        dest.writeString(this.lastUrl);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };
}
