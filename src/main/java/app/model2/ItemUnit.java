package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

/**
 * Parcelable item unit. Only name, note, numerator, denominator and order travel in the parcel. label,
 * typeName, flags and inputField are dropped on a round trip.
 */
public final class ItemUnit implements Parcelable {
    public String name;
    public String label;
    public String typeName;
    public String note;
    public double numerator;
    public double denominator;
    public int flags;
    public int order;

    /**
     * View reference that is never parcelled, so it is null on a unit rebuilt from a parcel.
     */
    public EditText inputField;

    public ItemUnit() {

    }

    /**
     * numerator and denominator are ints widened to double, so a whole number such as 51 is stored as 51.0.
     * label, typeName and flags keep their defaults.
     */
    public ItemUnit(int order, String name, int numerator, int denominator, String note) {
        this.name = name;
        this.order = order;
        this.note = note;
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * Same order as writeToParcel: name, note, numerator, denominator, order.
     */
    public ItemUnit(Parcel in) {
        this.name = in.readString();
        this.note = in.readString();
        this.numerator = in.readDouble();
        this.denominator = in.readDouble();
        this.order = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeDouble(this.numerator);
        dest.writeDouble(this.denominator);
        dest.writeInt(this.order);
    }

    public static final Creator<ItemUnit> CREATOR = new Creator<ItemUnit>() {
        @Override
        public ItemUnit createFromParcel(Parcel in) {
            return new ItemUnit(in);
        }

        @Override
        public ItemUnit[] newArray(int size) {
            return new ItemUnit[size];
        }
    };

    public void setInputField(EditText editText) {
        this.inputField = editText;
    }

    public EditText getInputField() {
        return this.inputField;
    }

    public String getName() {
        return this.name;
    }

    public double getNumerator() {
        return this.numerator;
    }

    public double getDenominator() {
        return this.denominator;
    }

    /* A unit of measure of the item. */
    public String unitCode;
    public int multiplier;
    public int divisor;
}
