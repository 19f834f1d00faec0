/*
 * Represents one filter entry, mostly a product category, that can be passed between Android
 * components as a Parcelable and is compared by category number. loadCategories builds these
 * entries from the product-category query and fills in only the number and the description. The
 * parcel carries eight fields in a fixed order, which the Parcel constructor and writeToParcel
 * must share. The hierarchy levels, the selection flag and the class-assortment fields are not
 * carried.
 */
package app.model2;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.errors.ErrorReporter;
import app.db2.DbCommon;

public final class FilterItem implements Cloneable, Parcelable{
    public int categoryId, sortOrder, parentId, childCount;
    public String categoryNumber, categoryDescription, categoryCode;
    public boolean selected = true;
    public int status = 0;
    /** The customer hierarchy level of a hierarchy node (not parcelled). */
    public int hierarchyLevel;
    /** The hierarchy level of a product hierarchy entry (Hierarchy_Level). */
    public int level;

    /**
     * Android uses this to rebuild items from a parcel; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Fields outside the parcel keep their
     * initial values, so selected comes back true and hierarchyLevel, level and the assortment
     * fields come back as 0, null or false.
     */
    public FilterItem(Parcel in) {
        categoryId = in.readInt();
        categoryNumber = in.readString();
        categoryDescription = in.readString();
        categoryCode = in.readString();
        sortOrder = in.readInt();
        parentId = in.readInt();
        childCount = in.readInt();
        status = in.readInt();
    }

    public FilterItem() {
    }

    /**
     * Loads the categories of the given type; when a non-empty list of numbers is given,
     * only categories whose number is in it are returned.
     */
    public static ArrayList loadCategories(int catTypeId, Context context, ArrayList<String> existingNumbers) {
        Cursor cursor = null;
        ArrayList<FilterItem> list = new ArrayList<>();
        try {
            cursor = DbCommon.queryProductCategories(catTypeId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FilterItem item = new FilterItem();
                        item.categoryNumber = cursor.getString(cursor.getColumnIndex("CategoryNumber"));
                        item.categoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                        // A null or empty filter list keeps every row. Otherwise a row is kept
                        // only when its number matches exactly, so with the list "10","20" a row
                        // numbered "30" is dropped.
                        if (existingNumbers != null && existingNumbers.size() > 0) {
                            if (existingNumbers.contains(item.categoryNumber))
                                list.add(item);
                        } else {
                            list.add(item);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorReporter.report(context, "loadCategoryAdvanceSpinner", e, true);
            // On an exception the error is reported, the cursor is closed if it is still open, and
            // the rows collected before the failure are still returned.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }

    @Override
    public Object clone(){
        try {
            // Shallow copy: because FilterItem implements Cloneable this does not throw, and the
            // String fields are shared with the original.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public boolean equals(Object object) {
        // Equality rests on categoryNumber alone; the argument must be a FilterItem whose
        // categoryNumber is set, or the cast or the call throws.
        boolean same = ((FilterItem) object).categoryNumber.equals( this.categoryNumber);
        return same;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or to the set of fields written must be mirrored in the Parcel
        // constructor.
        dest.writeInt(categoryId);
        dest.writeString(categoryNumber);
        dest.writeString(categoryDescription);
        dest.writeString(categoryCode);
        dest.writeInt(sortOrder);
        dest.writeInt(parentId);
        dest.writeInt(childCount);
        dest.writeInt(status);
    }

    /* A class assortment row (RtClassAssortment) shown as a filter. */
    public int normId;
    public String code;
    public String description;
    public String colorCode;
    public int binaryPosition;
    public int complianceDisplay;
    public boolean isVisible;
    public int visibility;
}
