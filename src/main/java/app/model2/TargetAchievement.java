package app.model2;

import java.io.Serializable;

/**
 * Serializable so that lists of it inside CustomerRecord can be serialized with that record.
 */
public final class TargetAchievement implements Serializable {
    public double percentageAchieved;
    public double threshold;
}
