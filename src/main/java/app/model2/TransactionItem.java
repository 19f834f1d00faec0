/*
 * Holds one transaction or order line as a large set of public fields with getters and setters,
 * and passes part of it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the 49 fields from key through tag in one fixed sequence of strings, ints and
 * doubles, with the two booleans sent as ints. Fields outside that block, including the line's tax
 * and amount values and the ten slots, live only in the in-memory object. Several getters read a
 * field under a different name, so callers must know which field backs each accessor.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable transaction item. Only the fields from key through tag are written to and read
 * back from a parcel. Everything declared at the end of the class (waypoints, the slots, the
 * static current and the rest) is not carried over. After a round trip those fields hold their
 * initializer or the Java default.
 */
public final class TransactionItem implements Parcelable {
    /**
     * First of the 49 parcelled fields; adding a field to this block needs a matching write in
     * writeToParcel and a read at the same position in the Parcel constructor.
     */
    public String key;
    public String summary;
    public String owner;
    public String provider;
    public String prefix;
    public String format;
    public String code;
    public int rank = 0;
    public int pageNumber;
    public double length;
    public double heading;
    public double drift;
    public double altitude;
    public String path;
    public String shortName;
    public double cost;
    public double bias;
    public String bookmark;
    public String label;
    public String alias;
    public String sourceUrl;
    public int kind;
    public int group;
    /**
     * Sent as int 1 or 0; on read, only exactly 1 gives true, so any other written value becomes
     * false.
     */
    public boolean visible;
    public int minCount;
    public int maxCount;
    public int avgCount;
    public int category;
    public int batch;
    public String unit;
    public double elevation;
    /**
     * Parcelled like visible: true is written as 1 and restored by comparing the read int with 1.
     */
    public boolean flagged = false;
    public double intensity;
    public int frameCount;
    public double sharpness;
    public int curvature;
    public double sway;
    public int phaseCount;
    public String title;
    public double offsetX;
    public double offsetY;
    public String subtitle;
    public String country;
    public String region;
    public double depth;
    public int priority;
    public double gain;
    public String color;
    public String tag;

    /**
     * Leaves every field at its initializer, so mode starts as "Y", text, caption and notes as "",
     * and the strings without initializers as null.
     */
    public TransactionItem() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; each read consumes the next
     * value, so reading one out of place, or with the wrong type, misaligns every later field.
     */
    public TransactionItem(Parcel in) {
        this.key = in.readString();
        this.summary = in.readString();
        this.owner = in.readString();
        this.provider = in.readString();
        this.prefix = in.readString();
        this.format = in.readString();
        this.code = in.readString();
        this.rank = in.readInt();
        this.pageNumber = in.readInt();
        this.length = in.readDouble();
        this.heading = in.readDouble();
        this.drift = in.readDouble();
        this.altitude = in.readDouble();
        this.path = in.readString();
        this.shortName = in.readString();
        this.cost = in.readDouble();
        this.bias = in.readDouble();
        this.bookmark = in.readString();
        this.label = in.readString();
        this.alias = in.readString();
        this.sourceUrl = in.readString();
        this.kind = in.readInt();
        this.group = in.readInt();
        // Example: a visible item is written as 1, readInt returns 1, 1 == 1 gives true; a hidden
        // one is written as 0 and comes back false.
        this.visible = in.readInt() == 1;
        this.minCount = in.readInt();
        this.maxCount = in.readInt();
        this.avgCount = in.readInt();
        this.category = in.readInt();
        this.batch = in.readInt();
        this.unit = in.readString();
        this.elevation = in.readDouble();
        this.flagged = in.readInt() == 1;
        this.intensity = in.readDouble();
        this.frameCount = in.readInt();
        this.sharpness = in.readDouble();
        this.curvature = in.readInt();
        this.sway = in.readDouble();
        this.phaseCount = in.readInt();
        this.title = in.readString();
        this.offsetX = in.readDouble();
        this.offsetY = in.readDouble();
        this.subtitle = in.readString();
        this.country = in.readString();
        this.region = in.readString();
        this.depth = in.readDouble();
        this.priority = in.readInt();
        this.gain = in.readDouble();
        this.color = in.readString();
        this.tag = in.readString();
    }

    /**
     * Returns 0 because the parcelled values are only strings, ints and doubles, none of them a
     * file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes the 49-value block in the order the Parcel constructor reads it,
     * with no length or version prefix, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.summary);
        dest.writeString(this.owner);
        dest.writeString(this.provider);
        dest.writeString(this.prefix);
        dest.writeString(this.format);
        dest.writeString(this.code);
        dest.writeInt(this.rank);
        dest.writeInt(this.pageNumber);
        dest.writeDouble(this.length);
        dest.writeDouble(this.heading);
        dest.writeDouble(this.drift);
        dest.writeDouble(this.altitude);
        dest.writeString(this.path);
        dest.writeString(this.shortName);
        dest.writeDouble(this.cost);
        dest.writeDouble(this.bias);
        dest.writeString(this.bookmark);
        dest.writeString(this.label);
        dest.writeString(this.alias);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.kind);
        dest.writeInt(this.group);
        // Written as an int so that the reader's readInt() == 1 test restores it.
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeInt(this.minCount);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.avgCount);
        dest.writeInt(this.category);
        dest.writeInt(this.batch);
        dest.writeString(this.unit);
        dest.writeDouble(this.elevation);
        dest.writeInt(this.flagged ? 1 : 0);
        dest.writeDouble(this.intensity);
        dest.writeInt(this.frameCount);
        dest.writeDouble(this.sharpness);
        dest.writeInt(this.curvature);
        dest.writeDouble(this.sway);
        dest.writeInt(this.phaseCount);
        dest.writeString(this.title);
        dest.writeDouble(this.offsetX);
        dest.writeDouble(this.offsetY);
        dest.writeString(this.subtitle);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeDouble(this.depth);
        dest.writeInt(this.priority);
        dest.writeDouble(this.gain);
        dest.writeString(this.color);
        dest.writeString(this.tag);
    }

    /**
     * Backed by depth; setDepth writes the same field.
     */
    public double getDepth() {
        return this.depth;
    }

    /**
     * Android looks up this static CREATOR to rebuild items; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<TransactionItem> CREATOR = new Creator<TransactionItem>() {
        @Override
        public TransactionItem createFromParcel(Parcel in) {
            return new TransactionItem(in);
        }

        @Override
        public TransactionItem[] newArray(int size) {
            return new TransactionItem[size];
        }
    };

    public String getUnit() {
        return unit;
    }

    public int getRank() {
        return rank;
    }

    /**
     * pageNumber is in the parcelled block, so a value set here survives writeToParcel and the
     * Parcel constructor.
     */
    public void setPageNumber(int v) {
        this.pageNumber = v;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * mode starts as "Y" and is not parcelled, so an item rebuilt from a parcel reports "Y" from
     * getMode whatever was set before.
     */
    public void setMode(String s) {
        this.mode = s;
    }

    public String getMode() {
        return mode;
    }

    /**
     * amplitude lies outside the parcelled block, as do index, legend, shift, pivot, enabled and
     * level behind the accessors that follow, so on a rebuilt item this returns the default 0.0.
     */
    public double getAmplitude() {
        return amplitude;
    }

    public int getIndex() {
        return index;
    }

    public void setSlot7(int v) {
        this.slot7 = v;
    }

    public int getGroup() {
        return group;
    }

    public void setKey(String s) {
        this.key = s;
    }

    public void setLength(double v) {
        this.length = v;
    }

    public void setPivot(double v) {
        this.pivot = v;
    }

    public String getLegend() {
        return legend;
    }

    public void setFormat(String s) {
        this.format = s;
    }

    public double getShift() {
        return shift;
    }

    /**
     * Maps 1 to 10 onto slot1 to slot10 through the switch; any other index, including 0,
     * negatives and 11, falls through to return 0, which a caller cannot tell apart from a slot
     * that holds 0. Example: after setSlot7(42), getSlot(7) returns 42 and getSlot(11) returns 0.
     */
    public int getSlot(int i) {
        switch(i) {
            case 1:
                return slot1;
            case 2:
                return slot2;
            case 3:
                return slot3;
            case 4:
                return slot4;
            case 5:
                return slot5;
            case 6:
                return slot6;
            case 7:
                return slot7;
            case 8:
                return slot8;
            case 9:
                return slot9;
            case 10:
                return slot10;
        }
        return 0;
    }

    public int getCategory() {
        return category;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setPressure(double v) {
        this.pressure = v;
    }

    public void setCaption(String s) {
        this.caption = s;
    }

    /**
     * enabled starts false and has no setter among these methods, so only direct field writes
     * change what this returns.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setColumnIndex(int v) {
        this.columnIndex = v;
    }

    public String getSummary() {
        return summary;
    }

    public void setSlot2(int v) {
        this.slot2 = v;
    }

    public void setRotation(double v) {
        this.rotation = v;
    }

    public double getPivot() {
        return pivot;
    }

    public void setScore(double v) {
        this.score = v;
    }

    public String getCode() {
        return code;
    }

    public void setSlot1(int v) {
        this.slot1 = v;
    }

    public void setLift(double v) {
        this.lift = v;
    }

    public double getGain() {
        return gain;
    }

    public void setSequence(int v) {
        this.sequence = v;
    }

    /**
     * level is initialized to 0 and no setter here changes it; it is set only by direct
     * assignment.
     */
    public int getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public void setAmplitude(double v) {
        this.amplitude = v;
    }

    public void setOwner(String s) {
        this.owner = s;
    }

    public void setMessage(String s) {
        this.message = s;
    }

    public void setArea(double v) {
        this.area = v;
    }

    public String getLabel() {
        return label;
    }

    public void setSlot5(int v) {
        this.slot5 = v;
    }

    public int getPriority() {
        return priority;
    }

    public String getAlias() {
        return alias;
    }

    public void setSlot6(int v) {
        this.slot6 = v;
    }

    public double getHeading() {
        return heading;
    }

    /**
     * name also backs getUnitCode, so this setter changes the unit code that getUnitCode reports
     * as well as getName.
     */
    public void setName(String s) {
        this.name = s;
    }

    public double getBearing() {
        return bearing;
    }

    public String getExtra() {
        return extra;
    }

    public void setZone(int v) {
        this.zone = v;
    }

    public double getHeight() {
        return height;
    }

    public void setSecondaryLabel(String s) {
        this.secondaryLabel = s;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Writes depth, the same field that is parcelled and returned by getDepth.
     */
    public void setDepth(double v) {
        this.depth = v;
    }

    public double getMargin() {
        return margin;
    }

    public void setSlot3(int v) {
        this.slot3 = v;
    }

    public void setOffsetX(double v) {
        this.offsetX = v;
    }

    public void setRowCount(int v) {
        this.rowCount = v;
    }

    public void setCode(String s) {
        this.code = s;
    }

    public String getFormat() {
        return format;
    }

    public double getElevation() {
        return elevation;
    }

    public void setShift(double v) {
        this.shift = v;
    }

    public double getDensity() {
        return density;
    }

    public void setPrefix(String s) {
        this.prefix = s;
    }

    public void setElevation(double v) {
        this.elevation = v;
    }

    public double getWidth() {
        return width;
    }

    public double getDrift() {
        return drift;
    }

    public void setRegion(String s) {
        this.region = s;
    }

    public void setGain(double v) {
        this.gain = v;
    }

    public double getTolerance() {
        return tolerance;
    }

    public void setSpacing(double v) {
        this.spacing = v;
    }

    public double getScore() {
        return score;
    }

    public void setNotes(String s) {
        this.notes = s;
    }

    public double getRatio() {
        return ratio;
    }

    public void setVariant(String s) {
        this.variant = s;
    }

    public void setProvider(String s) {
        this.provider = s;
    }

    public String getNotes() {
        return notes;
    }

    public void setIndex(int v) {
        this.index = v;
    }

    public void setDrift(double v) {
        this.drift = v;
    }

    public void setSlot8(int v) {
        this.slot8 = v;
    }

    public void setTilt(double v) {
        this.tilt = v;
    }

    public void setHeight(double v) {
        this.height = v;
    }

    public void setMargin(double v) {
        this.margin = v;
    }

    public void setTotal(int v) {
        this.total = v;
    }

    public void setRadius(double v) {
        this.radius = v;
    }

    public void setPitch(double v) {
        this.pitch = v;
    }

    public void setWidth(double v) {
        this.width = v;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setHint(String s) {
        this.hint = s;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDistance(double v) {
        this.distance = v;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setSlot10(int v) {
        this.slot10 = v;
    }

    /**
     * category is parcelled, unlike the ten slot values, so only this code survives a parcel round
     * trip.
     */
    public void setCategory(int v) {
        this.category = v;
    }

    public void setStep(int v) {
        this.step = v;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String s) {
        this.summary = s;
    }

    public String getName() {
        return name;
    }

    public void setRowIndex(int v) {
        this.rowIndex = v;
    }

    public double getPerimeter() {
        return perimeter;
    }

    public int getKind() {
        return kind;
    }

    public void setPrompt(String s) {
        this.prompt = s;
    }

    public void setLatitude(double v) {
        this.latitude = v;
    }

    public void setBatch(int v) {
        this.batch = v;
    }

    public void setSlot9(int v) {
        this.slot9 = v;
    }

    public void setExtra(String s) {
        this.extra = s;
    }

    public void setBearing(double v) {
        this.bearing = v;
    }

    public int getSequence() {
        return sequence;
    }

    public double getArea() {
        return area;
    }

    public void setHeading(double v) {
        this.heading = v;
    }

    public double getBias() {
        return bias;
    }

    /**
     * extent has a setter but no getter, so other code reads it by direct field access.
     */
    public void setExtent(double v) {
        this.extent = v;
    }

    public void setColor(String s) {
        this.color = s;
    }

    public void setUnit(String s) {
        this.unit = s;
    }

    public void setCountry(String s) {
        this.country = s;
    }

    public double getPressure() {
        return pressure;
    }

    public void setSlot4(int v) {
        this.slot4 = v;
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    public void setScale(double v) {
        this.scale = v;
    }

    /**
     * text starts as "" rather than null; passing null here replaces that default.
     */
    public void setText(String s) {
        this.text = s;
    }

    public void setLegend(String s) {
        this.legend = s;
    }

    public String getRegion() {
        return region;
    }

    public double getCost() {
        return cost;
    }

    public double getLength() {
        return length;
    }

    public String getOwner() {
        return owner;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Static, so one reference is shared by every instance and by all code in the process;
     * assigning it replaces the value seen everywhere.
     */
    public static TransactionItem current;
    /** A summary line picked in selection mode (the order and return summaries toggle it). */
    public boolean locked;
    /**
     * No initializer, so it is null until assigned; callers must create the list before adding
     * units.
     */
    public ArrayList<ItemUnit> waypoints;
    public int size;
    public int step;
    public int index;
    /**
     * sequence is an int, so the free-good marker it carries is whatever int the caller stores;
     * nothing here limits it to 0 or 1.
     */
    public int sequence;
    public int columns;
    public int columnIndex;
    public int rowIndex;
    public int rowCount;
    public int total;
    public int zone;
    public int level = 0;
    /**
     * slot1 to slot10 are read by number through getSlot and written through setSlot1 to
     * setSlot10.
     */
    public int slot1;
    public int slot2;
    public int slot3;
    public int slot4;
    public int slot5;
    public int slot6;
    public int slot7;
    public int slot8;
    public int slot9;
    public int slot10;
    public double rotation;
    public double lift;
    public double amplitude;
    public double speed;
    public double pivot;
    public double shift;
    public double opacity;
    public double pressure;
    public double density;
    public double tolerance;
    /**
     * tilt and threshold are explicitly 0.0, the same as the double default, and neither is
     * parcelled.
     */
    public double tilt = 0.0;
    public double score;
    public double area;
    public double height;
    public double threshold = 0.0;
    public double ratio;
    public double spacing;
    public double perimeter;
    public double margin;
    public double longitude;
    public double distance;
    public double latitude;
    public double extent;
    public double width;
    public double minimum;
    public double maximum;
    public double bearing;
    public double pitch;
    public double radius;
    public double scale;
    /**
     * selected and enabled are explicitly false and active defaults to false; only enabled has a
     * getter, and none of the three is parcelled.
     */
    public boolean selected = false;
    public boolean enabled = false;
    public boolean active;
    public String header;
    public String footer;
    public String source;
    public String target;
    /**
     * Not parcelled, so the unit code that getUnitCode reads from here is lost on a parcel round
     * trip.
     */
    public String name;
    public String reference;
    public String message;
    public String extra;
    public String description;
    public String secondaryLabel;
    public String variant;
    public String prompt;
    public String legend;
    public String hint;
    public String comment;
    public String status;
    public String mode = "Y";
    /**
     * text, caption and notes start as "", so getNotes returns an empty string rather than null
     * until setNotes is called.
     */
    public String text = "";
    public String caption = "";
    public String notes = "";

    /*
     * Values of an order line that the order, tax and receipt code keep under these names. The
     * line's columns stand above: summary ItemCode, pageNumber ItemNumber, heading ItemQuantity,
     * distance ItemPrice, perimeter its charge, rank ItemTypeCode, sequence IsFreeGood, extra
     * TaxGroupCode, index TaxID, prefix HierarchyCode, slot1 to slot10 its category codes.
     */
    /** The second tax id of the line's product. */
    public int anchor;
    public int unitId;
    public int categoryCode;
    /** The gross amount that tax is computed on. */
    public double zoomLevel;
    /** 1 when the discount is already in the gross amount. */
    public int vetoRate;
    public double windHint;
    public double windBullets;
    public boolean taxIncl;
    public double totalTaxPercentage;
    /**
     * Backs getSpan: the value getSpan returns is whatever was last assigned here.
     */
    public double lineTotal;
    /**
     * These amount and tax fields have no initializer and are not parcelled, so they read 0.0
     * until set and after any parcel round trip.
     */
    public double amount;
    public double netValue;
    public double offsetZ;
    /** Per-unit promotion amount of the line. */
    public double promoAmount;
    public double originalValue;
    public double bonusValue;
    public double baseQuantity;
    public double priceWithTax;
    public double taxAmount;
    public double unitDiscount;
    public double soOrder;
    /** Suggestion of the promotion in reach: what is still missing, and the base it was worked from. */
    public double dip;
    public double gradient;
    /** Display texts of the line's amounts and quantities. */
    public String noteA = "";
    public String noteB = "";
    public String noteC = "";
    public String summary2 = "";
    public String suffix = "";
    public String tagline = "";
    public String abbrev = "";
    /** The line's discount (return summary) or gross (order summary) text; null shows as 0. */
    public String detailText;

    /**
     * distance lies outside the parcelled block, so this returns 0.0 on a rebuilt item even if
     * setDistance was called before writing.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Returns the same visible field as isVisible, so the two never disagree.
     */
    public boolean getVisible() {
        return visible;
    }

    /** The product row's "since" text (the label the order list hands to the product details). */
    public String getSinceText() {
        // label is parcelled, so this value survives a round trip, unlike most accessors added
        // near the end.
        return label;
    }

    /** The product's item code as the order list hands it on (path), shown in item code mode 1. */
    public String getAltItemCode() {
        // path is in the parcelled block, so this code survives a parcel round trip; there is no
        // setter for path, so it is set by direct assignment or from the parcel.
        return path;
    }

    public double getBaseQuantity() {
        return baseQuantity;
    }

    public double getPriceWithTax() {
        return priceWithTax;
    }

    /**
     * Returns the stored taxAmount as set by other code; no tax is computed in this class.
     */
    public double getTaxAmount() {
        return taxAmount;
    }

    public double getUnitDiscount() {
        return unitDiscount;
    }

    public double getAmount() {
        return amount;
    }

    public double getSpan() {
        return lineTotal;
    }

    /** The line's unit of measure. */
    public String getUnitCode() {
        // Reads name, the same field as getName and setName; this class has no field named
        // unitCode, unlike ItemUnit.
        return name;
    }

    /** The minimum order quantity as display text (the order list's MOQ view). */
    public String minOrderDisplay;

    /**
     * Stores the text unchanged; minOrderDisplay has no initializer, so getMinOrderDisplay returns
     * null until this is called, and the value is not parcelled.
     */
    public void setMinOrderDisplay(String s) {
        minOrderDisplay = s;
    }

    public String getMinOrderDisplay() {
        return minOrderDisplay;
    }
}
