package app.model2;

public final class ReasonEntry {
    public String label;
    public boolean selected;
    public String name;
    public int position;

    public ReasonEntry() {
    }

    /**
     * The argument becomes name. label and position keep their defaults.
     */
    public ReasonEntry(String key) {
        this.name = key;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPosition() {
        return this.position;
    }
}
