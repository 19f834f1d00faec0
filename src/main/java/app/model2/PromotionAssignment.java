package app.model2;

import java.util.ArrayList;

/**
 * A promotion assignment that PromotionCalculation queues. origin and stops start null.
 */
public final class PromotionAssignment {
    public String title;
    public int index;
    public double weight;
    public PromotionRecord origin;
    public ArrayList<CartLine> stops;
    public double score;
    public int capacity;
    public double distance;
    public int count;

    public final void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setOrigin(PromotionRecord origin) {
        this.origin = origin;
    }

    public final void setWeight(double weight) {
        this.weight = weight;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * this PromotionAssignment.
     */
    public final void setStops(ArrayList<CartLine> stops) {
        this.stops = stops;
    }

    public final void setScore(double score) {
        this.score = score;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
