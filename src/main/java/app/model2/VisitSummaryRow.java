/*
 * Holds a label, a note, two ints, a score and a map of named doubles that starts empty rather
 * than null.
 */
package app.model2;

import java.util.HashMap;

public final class VisitSummaryRow {
    public String label;
    public int first;
    public int second;
    public String note;
    public double score;
    public HashMap<String, Double> values = new HashMap<>();
}
