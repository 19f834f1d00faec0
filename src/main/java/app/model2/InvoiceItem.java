package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Invoice item record passed through a Parcel.
 */
public final class InvoiceItem implements Parcelable {
    /**
     * iconUrl, colorName and notes start as "", but after a parcel round trip they can be null,
     * because readString returns null for a null that was written.
     */
    public String iconUrl = "";
    public int status;
    public double longitude;
    public int id;
    public String code;
    public String country;
    public double distance;
    public String colorName = "";
    public int priority;
    public String city;
    public int zipCode;
    public double altitude;
    public String notes = "";
    public double speed;
    public int category;
    public double radius;
    /**
     * sortOrder is not written to or read from the parcel, so an unparceled copy has 0 here.
     */
    public int sortOrder;
    public double heading;
    public double latitude;
    public String street;
    public static final Parcelable.Creator<InvoiceItem> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new InvoiceItem(parcel);
        }

        public final Object[] newArray(int size) {
            return new InvoiceItem[size];
        }
    };

    /**
     * Reads 19 values in a fixed order. Each read must match the type and position of the write in
     * writeToParcel, or every later field shifts.
     */
    public InvoiceItem(Parcel parcel) {
        this.id = parcel.readInt();
        this.code = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.altitude = parcel.readDouble();
        this.street = parcel.readString();
        this.city = parcel.readString();
        this.zipCode = parcel.readInt();
        this.country = parcel.readString();
        this.status = parcel.readInt();
        this.distance = parcel.readDouble();
        this.speed = parcel.readDouble();
        this.heading = parcel.readDouble();
        this.priority = parcel.readInt();
        this.colorName = parcel.readString();
        this.iconUrl = parcel.readString();
        this.radius = parcel.readDouble();
        this.category = parcel.readInt();
        this.notes = parcel.readString();
    }

    public InvoiceItem() {
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read back at the same position in InvoiceItem(Parcel).
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.altitude);
        dest.writeString(this.street);
        dest.writeString(this.city);
        dest.writeInt(this.zipCode);
        dest.writeString(this.country);
        dest.writeInt(this.status);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.heading);
        dest.writeInt(this.priority);
        dest.writeString(this.colorName);
        dest.writeString(this.iconUrl);
        dest.writeDouble(this.radius);
        dest.writeInt(this.category);
        dest.writeString(this.notes);
    }

    // An invoice line that a return can refer to (InvoiceReferenceDetailsActivity): the invoice
    // (number, date, amount, discount, how many of its lines can still take the return), the line's
    // item and unit price, excise and promotion per unit, and the quantity sold, already returned
    // and still returnable, with its display texts.
    public String documentNumber, documentDate, itemCode, itemDescription;
    public double documentAmount, discountAmount;
    public int availableCount, itemNumber, salesLineId, itemTypeCode, sequenceNumber, isFreeGood;
    public double itemQuantity, itemPrice, exciseTax, totalPromotion, returnedQuantity;
    public String availableQuantity, quantityDisplay, uomDisplay;
}
