package app.model2;

/**
 * Mutable trip row with public fields. Strings without an initializer start null. comment, note,
 * prefix and suffix start empty, unit starts as "Y" and active starts true.
 */
public final class TripRecord {
    public String codeA;
    public String codeB;
    public String extra;
    public String memo;
    public String title;
    public String reference;
    public String address;
    public String detail;
    /**
     * Final and set to "" by the only constructor, so getLabel always returns an empty string.
     */
    public final String label;
    public int sequence;
    public int orderCount;
    public int distanceCount;
    public double latitude;
    public double longitude;
    public int quantity;
    public int startIndex;
    public int endIndex;
    public int count;
    public int total;
    public double speed;
    public int priority;
    public int level;
    public int weight;
    public int indexCount;
    public int rank;
    public int limit;
    public int stopCount;
    public int durationCount;
    public String comment = "";
    public int status;
    public double cost;
    public double heading;
    public double elevation;
    public int attemptCount;
    public int sortOrder;
    public int typeCode;
    public String unit = "Y";
    public String note = "";
    public int kind = 0;
    public String prefix = "";
    public String suffix = "";
    public boolean active = true;
    public int mode = 0;

    /**
     * Getters return the raw fields, so a count that was never set reads 0.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public int getStopCount() {
        return stopCount;
    }

    public int getDistanceCount() {
        return distanceCount;
    }

    public int getDurationCount() {
        return durationCount;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public TripRecord() { this.label = ""; }

    public String getComment() {
        return comment;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Setters exist only for latitude, longitude, address and sequence; every other field is
     * assigned directly.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getNote() {
        return note;
    }

    public String getCodeA() {
        return codeA;
    }

    public String getCodeB() {
        return codeB;
    }

    public int getRank() {
        return rank;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getWeight() {
        return weight;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public int getTotal() {
        return total;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
