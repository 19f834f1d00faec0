/*
 * Carries one item's catalogue and stock data; the same type is also used for a survey question or
 * a survey summary. It can travel as a Parcelable, which copies only the fields named in
 * writeToParcel and the Parcel constructor, in one shared order. It can also travel as
 * Serializable, which copies every field, including the survey lists. Fields outside the parcel
 * order, such as code, description, priority, quantity, level, stockLevel and every survey field,
 * come back from a parcel as 0, null or false.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public final class ItemDetail implements Parcelable, Serializable {
    public String code;
    public String description;
    public int priority;
    public int quantity;
    public int colIndex;
    public int rowIndex;
    public int level;
    public int itemId;
    public int categoryId;
    public int rank;
    public int reorderQty;
    public int stockLevel;
    public int minQty;
    public int maxQty;
    public int discountCode;
    public int taxCode;
    public int sortOrder;
    /**
     * Starts as empty text, but after a parcel round trip it is null if null was written.
     */
    public String barcode = "";
    public int cartonQty;
    public int leadDays;
    public String imageUrl = "";
    public int heightMm;
    public int caseQty;
    public String supplier;
    public int weightGrams;
    public int lengthMm;
    public boolean featured;
    public String brand;
    public boolean active;
    public String unit;
    public String notes = "";

    /**
     * These lists are parcelled with writeStringList, so a null list is read back as null, not as
     * an empty list.
     */
    public ArrayList<String> tags;
    public ArrayList<String> colors;
    public ArrayList<String> sizes;

    public ItemDetail() {}

    /**
     * Must make one read for each write in writeToParcel, in the same order; a missed or swapped
     * read shifts every later field.
     */
    public ItemDetail(Parcel in) {
        itemId = in.readInt();
        sortOrder = in.readInt();
        barcode = in.readString();
        taxCode = in.readInt();
        discountCode = in.readInt();
        minQty = in.readInt();
        maxQty = in.readInt();
        reorderQty = in.readInt();
        leadDays = in.readInt();
        rank = in.readInt();
        categoryId = in.readInt();
        cartonQty = in.readInt();
        caseQty = in.readInt();
        imageUrl = in.readString();
        weightGrams = in.readInt();
        lengthMm = in.readInt();
        heightMm = in.readInt();
        unit = in.readString();
        brand = in.readString();
        // Booleans travel as ints: 0 reads as false and any other value reads as true.
        active = in.readInt() != 0;
        notes = in.readString();
        tags = in.createStringArrayList();
        supplier = in.readString();
        colors = in.createStringArrayList();
        sizes = in.createStringArrayList();
        featured = in.readInt() != 0;
    }

    /**
     * Android calls this to rebuild an item from a parcel through the Parcel constructor; newArray
     * only allocates.
     */
    public static final Creator<ItemDetail> CREATOR = new Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel in) {
            return new ItemDetail(in);
        }
        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(sortOrder);
        dest.writeString(barcode);
        dest.writeInt(taxCode);
        dest.writeInt(discountCode);
        dest.writeInt(minQty);
        dest.writeInt(maxQty);
        dest.writeInt(reorderQty);
        dest.writeInt(leadDays);
        dest.writeInt(rank);
        dest.writeInt(categoryId);
        dest.writeInt(cartonQty);
        dest.writeInt(caseQty);
        dest.writeString(imageUrl);
        dest.writeInt(weightGrams);
        dest.writeInt(lengthMm);
        dest.writeInt(heightMm);
        dest.writeString(unit);
        dest.writeString(brand);
        // Written as 1 or 0 to match the != 0 reads in the Parcel constructor.
        dest.writeInt(active ? 1 : 0);
        dest.writeString(notes);
        dest.writeStringList(tags);
        dest.writeString(supplier);
        dest.writeStringList(colors);
        dest.writeStringList(sizes);
        dest.writeInt(featured ? 1 : 0);
    }

    /**
     * Not parcelled; only the Serializable path keeps these values.
     */
    public int surveyId;
    public int responseValidityDays;

    /*
     * A survey question (the survey screens hand lists of them on as Serializable extras): its id, numbering and type, the
     * branch it hangs on (parentQuestionId / parentAnswerId, "~" and "^" joined), the answers
     * given (responses, with their answerIds and answerScores) and the rules of the answer screen.
     */
    public int questionId;
    public int questionNo;
    public int subQuestionNo;
    public int questionType;
    public int mandatory;
    public int refId;
    public int remarksEnabled;
    public int numericInputType;
    public int minValue;
    public int maxValue;
    public String title;
    public String remark;
    public String questionLabel;
    public String parentQuestionId;
    public String parentAnswerId;
    public String ruleValue;
    public String requiredAnswer;
    public boolean isHidden;
    public boolean isHeader;
    public boolean hasChoices;
    public boolean hasLinkedItems;
    /** Set once the question was answered and saved (SurveyHeaderQuestionActivity). */
    public boolean isAnswered;
    /** A header question without answer options reads "Yes" when its sub-questions' weightage reaches this. */
    public int passingScore;
    /**
     * ArrayLists of String, so these lists serialize together with the question when it is passed
     * as a Serializable extra.
     */
    public ArrayList<String> answerIds;
    public ArrayList<String> answerScores;
    public ArrayList<String> responses;

    /* A survey of the survey list (or a survey type of the survey home): its answer limits and how many of its questions (surveys) are done. */
    public int surveyType;
    public int completionRequired;
    public int minAnswers;
    public int maxAnswers;
    public int totalCount;
    public int completedCount;
    public int pendingCount;
    public int closedCount;
    public String expiryDate;
}
