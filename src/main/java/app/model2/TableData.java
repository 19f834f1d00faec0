/*
 * Holds a header, rows as String arrays, records as string maps, and a value. rowCount is set
 * separately and is not derived from either list.
 */
package app.model2;

import java.util.ArrayList;
import java.util.HashMap;

public final class TableData {
    public int rowCount;
    public ArrayList<HashMap<String, String>> records;
    public String header;
    public ArrayList<String[]> rows;

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public String value;
}
