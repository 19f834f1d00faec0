/*
 * Describes one table for an upload: a detail table name and the query that selects its rows, plus
 * optional parent and child table names, a memo, a filter and required and enabled flags. Each
 * overloaded constructor sets a different subset of these. Any field a constructor skips keeps its
 * initializer, which is "" for strings and false for flags. The no-argument constructor builds a
 * preset for RtJPChangeRequestDetails.
 */
package app.model2;

public final class ChangeTableSpec {
    public String parentTable = "";
    /**
     * detailTable and detailQuery are final, so every constructor must assign both exactly once.
     */
    public final String detailTable;
    public String childTable = "";
    public boolean required = false;
    public String memo = "";
    public String filter = "";
    public boolean enabled = false;
    public final String detailQuery;

    public ChangeTableSpec() {
        this.detailTable = "RtJPChangeRequestDetails";
        // Joins each detail row to its header on both JPSubmitID and RouteKey, and keeps only rows
        // whose header has TransmitIndicator 2.
        this.detailQuery =
                "SELECT A.RouteKey, A.JPSubmitID, A.TenantID, A.LocationID, A.SequenceNumber, " +
                        "A.BeatID, A.IsActive FROM RtJPChangeRequestDetails AS A INNER JOIN " +
                        "RtJPChangeRequest AS B ON B.JPSubmitID = A.JPSubmitID AND A.RouteKey = " +
                        "B.RouteKey  WHERE B.TransmitIndicator = 2";
        this.parentTable = "xnJPChangeRequest";
        this.childTable = "xnJPChangeRequestDetails";
        this.filter = "";
    }

    public ChangeTableSpec(String record, String query) {
        this.detailTable = record;
        this.detailQuery = query;
    }

    public ChangeTableSpec(String record, String query, String parent) {
        this.detailTable = record;
        this.detailQuery = query;
        // The third argument, named parent, is stored in childTable, while parentTable stays "".
        this.childTable = parent;
    }

    /**
     * Takes child before parent, the reverse of the field order in the body.
     */
    public ChangeTableSpec(String record, String query, String child, String parent) {
        this.detailTable = record;
        this.detailQuery = query;
        this.parentTable = parent;
        this.childTable = child;
    }

    public ChangeTableSpec(String record, String query, String child, String parent, String memo) {
        this.detailTable = record;
        this.detailQuery = query;
        this.parentTable = parent;
        this.childTable = child;
        this.filter = "";
        this.memo = memo;
    }

    /**
     * filterFlags goes into required and cfg into enabled, while filter is forced to "".
     */
    public ChangeTableSpec(String record, String query, String child, String parent, String memo, boolean filterFlags, boolean cfg) {
        this.detailTable = record;
        this.detailQuery = query;
        this.parentTable = parent;
        this.childTable = child;
        this.filter = "";
        this.memo = memo;
        this.required = filterFlags;
        this.enabled = cfg;
    }

    /**
     * The argument named parent goes into childTable, filterArg into required and memo into
     * enabled.
     */
    public ChangeTableSpec(String record, String query, String parent, boolean filterArg, boolean memo) {
        this.detailTable = record;
        this.detailQuery = query;
        this.childTable = parent;
        this.required = filterArg;
        this.enabled = memo;
    }

    /**
     * The boolean named memo sets required, and enabled stays false.
     */
    public ChangeTableSpec(String record, String query, boolean memo) {
        this.detailTable = record;
        this.detailQuery = query;
        this.childTable = "";
        this.required = memo;
    }

    /* Whether the full upload skips marking a sent table's rows, and whether it drops them once sent. */
    public boolean transmitted;
    /**
     * No constructor sets either flag, so both start false until a caller assigns them.
     */
    public boolean deleteAfterTransmit;
}
