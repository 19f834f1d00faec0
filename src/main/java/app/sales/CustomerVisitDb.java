package app.sales;

import android.content.Context;

/**
 * The customer visit's database work under the name most screens use: it is VisitSession (the
 * visit keys and the RtCstOpControl queries are VisitSession's own static members), with the
 * visit's state flags beside them.
 */
public final class CustomerVisitDb extends VisitSession {

    /** Non-zero while a visit is open (set when the visit starts, cleared when it ends). */
    public static int visitStatus;
    public static int visitState;

    public CustomerVisitDb(Context context) {
        super(context);
    }

    /** Starts the visit of this.customerId: records it in RtCstOpControl. */
    public void beginVisit() {
        insertRecord();
    }

    /** Records the visit in the visit log (RtCstOpControl_Log). */
    public void insertCstOpControlLog(String customerId) {
        insertInCstOpControlLog(customerId);
    }

    /** Stores the visit's start (or, with isEnd, end) geocode. */
    public static void updateGeoCode(double geocodeX, double geocodeY, int customerId, int visitKey, boolean isEnd) {
        updateCustomerVisitGeoCode(geocodeX, geocodeY, customerId, visitKey, isEnd);
    }
}
