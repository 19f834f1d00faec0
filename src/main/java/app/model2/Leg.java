package app.model2;

public final class Leg {
    public String label;
    public boolean selected;
    public String name;
    public int position;

    public Leg() {
    }

    /**
     * The argument becomes name. label and position keep their defaults.
     */
    public Leg(String key) {
        this.name = key;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPosition() {
        return this.position;
    }
}
