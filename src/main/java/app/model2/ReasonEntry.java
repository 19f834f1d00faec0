package app.model2;

public final class ReasonEntry {
    public String code;
    public boolean selected;
    public String description;
    public int listTypeCode;

    public ReasonEntry() {
    }

    /**
     * The argument becomes description. code and listTypeCode keep their defaults.
     */
    public ReasonEntry(String key) {
        this.description = key;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getListTypeCode() {
        return this.listTypeCode;
    }
}
