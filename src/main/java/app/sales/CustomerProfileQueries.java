package app.sales;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.util.SyncState;

/**
 * The reads behind the customer profile block of the customer's home screen: the customer's own
 * row and the descriptions its coded values are shown with.
 */
public final class CustomerProfileQueries {

    public final Context context;
    public final SyncState state = SyncState.getInstance();

    public CustomerProfileQueries(Context context) {
        this.context = context;
    }

    /**
     * The customer's RtCustomer row (headerType and completed, the header mode and whether the
     * customer's record was just completed, pick no other table here).
     */
    public Cursor getCustomerRow(int headerType, int customerId, boolean completed) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?CustomerId", String.valueOf(customerId));
        return state.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtCustomer WHERE CustomerID = ?CustomerId", params);
    }

    /** Category code -> category description (RtCustomerCategory), for the profile's category rows. */
    public HashMap<String, String> getCategoryDescriptions() {
        return readPairs("SELECT CategoryCode, CategoryDescription FROM RtCustomerCategory");
    }

    /** List code -> description (RtListSelection), for the profile's form-coded rows. */
    public HashMap<String, String> getListDescriptions() {
        return readPairs("SELECT ListIDCode, Description FROM RtListSelection");
    }

    private HashMap<String, String> readPairs(String sql) {
        HashMap<String, String> pairs = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = state.getXsdDbAdapter().getRecordsByQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pairs.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("readPairs", e, "CustomerProfileQueries", true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pairs;
    }
}
