/*
 * Holds one free-goods line as public fields, with getters for title and distance and setters for
 * part of the rest. Fields without a setter, such as tax, weight, fee, or a nonzero balance, are
 * written directly. No method checks the values or relates them to each other.
 */
package app.model2;

/**
 * Mutable free goods item. Only unit has a non-null default (""). The other reference fields start
 * null, and the numbers start at zero.
 */
public final class FreeGoodsItem {
    public int slot;
    public String code;
    public int level;
    public String label;
    public String comment;
    public int duration;
    public double balance;
    public double rate;
    public String status;
    public String unit = "";
    public String title;
    public String subtitle;
    public String origin;
    public String note;
    public double distance;
    public int sequence;
    /**
     * Holds the quantity that the threshold comment pairs with Qty. For example, tax 10 and
     * threshold 4 show 6 in stock mode 2.
     */
    public double tax;
    public int count;
    public double fee;
    public String destination;
    public double weight;
    /** The quantity already on sales orders (SOQuantity): stock mode 2 shows tax (Qty) minus this. */
    public double threshold;

    public final String getTitle() {
        return this.title;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Stores whatever is passed, including null.
     */
    public final void setCode(String code) {
        this.code = code;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * This is the only method that touches balance, and it only clears it, so any other amount
     * must be written to the public field.
     */
    public final void resetBalance() {
        this.balance = 0.0;
    }

    public final void setRate(double rate) {
        this.rate = rate;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }
}
