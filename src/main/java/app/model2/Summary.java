/*
 * Serializable summary record of an id, name, code, label, status, note, score, count and level.
 */
package app.model2;

import java.io.Serializable;

public final class Summary implements Serializable {
    public double score;
    public int count;
    public int level;
    public int id;
    public String note;
    public String label;
    public String status;
    public String name;
    public String code;
}
