package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.logging.AppLogger;
import app.model2.CardRow;
import app.model2.ChangeTableSpec;
import app.model2.ItemUnit;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.SalesDbAdapter;
import app.util.AppPreferences;
import app.util.SyncState;
import app.util.SessionState;

/**
 * The queries many screens share, over the app's SQLite database (the tables the sync download
 * fills), and the base of the app-wide state: SyncState extends it, so DbCommon.getInstance()
 * is the one SyncState. Each query logs and returns an empty result (null cursor, 0, "" or an
 * empty list) when the database is not open or the statement fails.
 */
public class DbCommon extends SessionState {

    private static final String TAG = "DbCommon";

    public DbCommon() {
        super();
    }

    /** The app-wide state. */
    public static SyncState getInstance() {
        return SyncState.getInstance();
    }

    public SalesDbAdapter getDb() {
        return getXsdDbAdapter();
    }

    public SalesDbAdapter getDatabase() {
        return getXsdDbAdapter();
    }

    public SalesDbAdapter getDbAdapter() {
        return getXsdDbAdapter();
    }

    public SalesDbAdapter GetXsdDbAdapterM() {
        return getXsdDbAdapter();
    }

    // ---------------------------------------------------------------- helpers

    /** The open database, or null. */
    public static SQLiteDatabase sqlite() {
        SalesDbAdapter adapter = SyncState.getInstance().getXsdDbAdapter();
        return adapter == null ? null : adapter.database;
    }

    /** Runs a query with its values bound; null when the database is not open or the query fails. */
    public static Cursor select(String method, String sql, Object... args) {
        SQLiteDatabase db = sqlite();
        if (db == null) {
            return null;
        }
        try {
            // Each value is bound with its own type (a number as a number), so that a test such as
            // "? = 0" or "CustomerID = ?" on an untyped column compares like with like.
            return db.rawQueryWithFactory((database, driver, editTable, query) -> {
                for (int i = 0; args != null && i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }, sql, null, null);
        } catch (Exception e) {
            AppLogger.logException(method, e, TAG, true);
            return null;
        }
    }

    /** Runs a statement with its values bound; false when it could not run. */
    public static boolean run(String method, String sql, Object... args) {
        SQLiteDatabase db = sqlite();
        if (db == null) {
            return false;
        }
        try {
            db.execSQL(sql, args == null ? new Object[0] : args);
            return true;
        } catch (Exception e) {
            AppLogger.logException(method, e, TAG, true);
            return false;
        }
    }

    /** The first column of the first row as a long, 0 when there is none. */
    public static long scalarLong(String method, String sql, Object... args) {
        Cursor cursor = select(method, sql, args);
        try {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            close(cursor);
        }
    }

    public static int scalarInt(String method, String sql, Object... args) {
        return (int) scalarLong(method, sql, args);
    }

    public static double scalarDouble(String method, String sql, Object... args) {
        Cursor cursor = select(method, sql, args);
        try {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            close(cursor);
        }
    }

    /** The first column of the first row as text, "" when there is none. */
    public static String scalarString(String method, String sql, Object... args) {
        Cursor cursor = select(method, sql, args);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            close(cursor);
        }
    }

    /** The first column of every row. */
    public static ArrayList<String> column(String method, String sql, Object... args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = select(method, sql, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    values.add(cursor.isNull(0) ? "" : cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return values;
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** The value of column, 0 when the cursor lacks it or it is null. */
    public static int getIntFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** The value of column, "" when the cursor lacks it or it is null. */
    public static String getStringFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    /** True when the language setting asks for the alternate (NameA) columns. */
    private static boolean alternateLanguage() {
        String language = AppPreferences.language;
        return language != null && language.length() > 0 && !language.equalsIgnoreCase("English");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- schema

    /**
     * Adds to the synced tables the columns the app writes that an older download lacks (the
     * held order's division, the comment row's file columns that the upload queries send).
     * SQLite refuses a column that exists already; that failure is expected and ignored.
     */
    public static void alterDbTables() {
        String[] statements = {
                "ALTER TABLE RtHeldOrder ADD COLUMN DivisionID INTEGER NULL DEFAULT 0",
                "ALTER TABLE RtOrderComments ADD COLUMN DocumentUploadURL TEXT NULL",
                "ALTER TABLE RtOrderComments ADD COLUMN FileUploadStatus INTEGER NULL DEFAULT 0",
        };
        SQLiteDatabase db = sqlite();
        if (db == null) {
            return;
        }
        for (String statement : statements) {
            try {
                db.execSQL(statement);
            } catch (Exception ignored) {
                // the column exists already
            }
        }
    }

    /**
     * True for a table of the delta download that the app's database holds, so that its rows are
     * inserted; one it lacks is read past (its insert would name no table).
     */
    public static boolean isBulkTable(String tableName) {
        return scalarInt("isBulkTable", "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", tableName) > 0;
    }

    // ---------------------------------------------------------------- upload state

    /** True when any row waits for upload (the upload queries of AppSettings2 find one). */
    public static boolean checkTransactionsPendingForUpload() {
        for (ChangeTableSpec spec : SyncState.getInstance().queryDefinitionList) {
            if (spec.detailQuery == null || spec.detailQuery.isEmpty()
                    || !spec.detailQuery.contains("TransmitIndicator = 2")) {
                continue;
            }
            SQLiteDatabase db = sqlite();
            if (db == null) {
                return false;
            }
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM (" + spec.detailQuery + ")", null)) {
                if (cursor.moveToFirst() && cursor.getLong(0) > 0) {
                    return true;
                }
            } catch (Exception e) {
                // a table that the download did not bring has nothing to upload
                AppLogger.debug("checkTransactionsPendingForUpload " + spec.detailTable + ": " + e.getMessage());
            }
        }
        return false;
    }

    public static boolean hasPendingTransactions() {
        return checkTransactionsPendingForUpload();
    }

    /** True when a transaction of the route waits for upload. */
    public static boolean checkUnSyncedTransactionAvailable() {
        return scalarLong("checkUnSyncedTransactionAvailable",
                "SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransmitIndicator = 2") > 0;
    }

    /** The transactions of the day with their upload state, newest first. */
    public static Cursor getSyncReportCursor() {
        return select("getSyncReportCursor",
                "SELECT A.TransactionKey AS _id, A.TransactionKey, A.TransactionType, A.DocumentPrefix, A.DocumentNumber,"
                        + " A.TransactionDateTime, A.TransmitIndicator, A.TransmitDateTime, C.CustomerCode, C.CustomerName, C.CustomerNameA,"
                        + " (A.DocumentPrefix || '-' || A.DocumentNumber) AS DocPrefixNumber, COALESCE(A.TotalQuantity, 0) AS TotalQty,"
                        + " CASE WHEN A.TransactionType = 3 THEN COALESCE(A.BalanceDueAmount, 0)"
                        + " ELSE COALESCE(A.TotalDebitSales, 0) + COALESCE(A.TotalCreditSales, 0) END AS Amount"
                        + " FROM RtCstTrnHeader AS A LEFT OUTER JOIN RtCustomer AS C ON C.CustomerID = A.CustomerID"
                        + " WHERE A.RouteKey = ? ORDER BY A.TransactionDateTime DESC",
                RouteRepository.routeKey);
    }

    /** Attendance rows whose photo waits for upload. */
    public static Cursor getAttendanceCursor(int salesmanId) {
        return select("getAttendanceCursor",
                "SELECT RouteKey, SalesmanID, SalesmanCode, AttendanceType, ImageURL, TransactionDateTime FROM RtSalesmanAttendance"
                        + " WHERE SalesmanID = ? AND FileUploadStatus = 2",
                salesmanId);
    }

    /** The attendance entries of a salesman (all with 0), latest first. */
    public static Cursor getAttendanceDetails(int salesmanId) {
        return select("getAttendanceDetails",
                "SELECT A.RouteKey, A.AttendanceType, A.StartDate, A.EndDate, A.TransactionDateTime, A.Remarks, A.ReasonCode, A.ImageURL"
                        + " FROM RtSalesmanAttendance AS A WHERE A.SalesmanID = ? OR ? = 0 ORDER BY A.StartDate DESC",
                salesmanId, salesmanId);
    }

    /** True when attendance is marked for today. */
    public static boolean isAttendanceMarked() {
        return scalarLong("isAttendanceMarked",
                "SELECT COUNT(*) FROM RtSalesmanAttendance WHERE DATE(StartDate) = DATE('now', 'localtime')") > 0;
    }

    /**
     * New service requests whose photo waits for upload: saveServiceRequest writes no
     * FileUploadStatus, and the upload's write-back of the photo's URL sets it to 2.
     */
    public static Cursor getServiceRequestCursor(Context context) {
        return select("getServiceRequestCursor",
                "SELECT RouteKey, CustomerID, ServiceRequestID, RequestType, RequestSource, ApplicationType, RequestImageURL"
                        + " FROM xdServiceRequest WHERE IsNew = 1 AND COALESCE(FileUploadStatus, 0) <> 2");
    }

    /** Sets column (a file path or URL column of RtOrderComments) of a transaction's comment row. */
    public static void updateOrderCommentColumn(Context context, int routeKey, int visitKey, int transactionKey,
                                                String value, String column, int fileUploadStatus) {
        updateOrderCommentUrl(context, routeKey, visitKey, transactionKey, value, column, fileUploadStatus);
    }

    public static void updateOrderCommentUrl(Context context, int routeKey, int visitKey, int transactionKey,
                                             String value, String column, int fileUploadStatus) {
        if (!column.matches("[A-Za-z]+")) {
            throw new IllegalArgumentException("column " + column);
        }
        run("updateOrderCommentUrl",
                "UPDATE RtOrderComments SET " + column + " = ?, FileUploadStatus = ? WHERE RouteKey = ? AND VisitKey = ? AND TransactionKey = ?",
                value, fileUploadStatus, routeKey, visitKey, transactionKey);
    }

    /** Records a printed document (one copy more) in RtPrintLog. */
    public static void updatePrintLog(String documentNumber) {
        SQLiteDatabase db = sqlite();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            long count = scalarLong("updatePrintLog", "SELECT COUNT(*) FROM RtPrintLog WHERE DocumentNumber = ?", documentNumber);
            if (count > 0) {
                db.execSQL("UPDATE RtPrintLog SET NoofCopies = COALESCE(NoofCopies, 0) + 1, SavedDocument = 1 WHERE DocumentNumber = ?",
                        new Object[]{documentNumber});
            } else {
                values.put("RouteKey", RouteRepository.routeKey);
                values.put("CustomerID", CustomerRepository.customerId);
                values.put("DocumentNumber", documentNumber);
                values.put("NoofCopies", 1);
                values.put("SavedDocument", 1);
                db.insertOrThrow("RtPrintLog", null, values);
            }
        } catch (Exception e) {
            AppLogger.logException("updatePrintLog", e, TAG, true);
        }
    }

    // ---------------------------------------------------------------- route and beats

    /** The beat of today's route sequence, 0 when none. */
    public static int getCurrentBeatId() {
        return scalarInt("getCurrentBeatId",
                "SELECT BeatID FROM RtRouteSequence WHERE SequenceWeek = ? AND SequenceDay = ? AND BeatID IS NOT NULL LIMIT 1",
                RouteRepository.routeWeek, RouteRepository.routeDay);
    }

    /** The route's beats as {BeatID, BeatName}. */
    public static ArrayList<String[]> loadBeatNames() {
        ArrayList<String[]> beats = new ArrayList<>();
        Cursor cursor = select("loadBeatNames", "SELECT BeatID, BeatName FROM RtBeatMaster ORDER BY BeatName");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    beats.add(new String[]{cursor.getString(0), cursor.getString(1)});
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return beats;
    }

    /** {value, count} of the open invoices of the customers planned for the week, day and beat. */
    public static double[] getOutstandingCountAndValue(int routeWeek, int routeDay, int beatId) {
        double[] result = {0.0, 0.0};
        Cursor cursor = select("getOutstandingCountAndValue",
                "SELECT COALESCE(SUM(P.BalanceAmount), 0), COUNT(*) FROM RtPendingInvoice AS P"
                        + " INNER JOIN RtRouteSequence AS RS ON RS.CustomerID = P.CustomerID"
                        + " WHERE RS.SequenceWeek = ? AND RS.SequenceDay = ? AND (RS.BeatID = ? OR ? = 0) AND P.BalanceAmount > 0",
                routeWeek, routeDay, beatId, beatId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getDouble(0);
                result[1] = cursor.getDouble(1);
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    /** Minutes spent in outlets today. */
    public static String getTotalTimeInOutlet() {
        return String.valueOf(scalarLong("getTotalTimeInOutlet",
                "SELECT COALESCE(SUM(ROUND((JULIANDAY(VisitEndDateTime) - JULIANDAY(VisitStartDateTime)) * 1440)), 0)"
                        + " FROM RtCstOpControl WHERE RouteKey = ? AND VisitEndDateTime IS NOT NULL",
                RouteRepository.routeKey));
    }

    /** Minutes from the first visit's start to the last visit's end today. */
    public static String getTimeInMarket() {
        return String.valueOf(scalarLong("getTimeInMarket",
                "SELECT COALESCE(ROUND((JULIANDAY(MAX(VisitEndDateTime)) - JULIANDAY(MIN(VisitStartDateTime))) * 1440), 0)"
                        + " FROM RtCstOpControl WHERE RouteKey = ?",
                RouteRepository.routeKey));
    }

    /** The quantity sold today (orders and invoices). */
    public static double getVolumeEc() {
        return scalarDouble("getVolumeEc",
                "SELECT COALESCE(SUM(D.ItemQuantity), 0) FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H"
                        + " ON H.TransactionKey = D.TransactionKey WHERE H.RouteKey = ? AND H.VoidIndicator = 0 AND H.TransactionType IN (1, 2) AND D.TransactionType = 1",
                RouteRepository.routeKey);
    }

    /** The customers with an order or invoice today. */
    public static int getOrderedOutletCount() {
        return scalarInt("getOrderedOutletCount",
                "SELECT COUNT(DISTINCT CustomerID) FROM RtCstTrnHeader WHERE RouteKey = ? AND VoidIndicator = 0 AND TransactionType IN (1, 2) AND BalanceDueAmount > 0",
                RouteRepository.routeKey);
    }

    /** Planned customers of today not visited yet. */
    public static int getVisitRemaining() {
        return scalarInt("getVisitRemaining",
                "SELECT COUNT(*) FROM RtRouteSequence AS RS WHERE RS.SequenceWeek = ? AND RS.SequenceDay = ?"
                        + " AND RS.CustomerID NOT IN (SELECT CustomerID FROM RtCstOpControl WHERE RouteKey = ?)",
                RouteRepository.routeWeek, RouteRepository.routeDay, RouteRepository.routeKey);
    }

    /** True when the customer has a transaction in the visit. */
    public static boolean hasTransactionInVisit(int customerId, int visitKey) {
        return scalarLong("hasTransactionInVisit",
                "SELECT COUNT(*) FROM RtCstTrnHeader WHERE CustomerID = ? AND VisitKey = ? AND RouteKey = ? AND VoidIndicator = 0",
                customerId, visitKey, RouteRepository.routeKey) > 0;
    }

    /** True when the transaction was made in a division other than the current one. */
    public static boolean hasTransactionOtherDivision(int transactionKey, int documentNumber) {
        int division = AppPreferences.readIntPreference(AppPreferences.appContext, "CurrentDivisionId");
        return scalarLong("hasTransactionOtherDivision",
                "SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionKey = ? AND DocumentNumber = ? AND COALESCE(DivisionID, 0) <> ?",
                transactionKey, documentNumber, division) > 0;
    }

    /** True when the history line of the item was ordered in a division other than the current one. */
    public static boolean hasHistoryOtherDivision(String itemCode, int documentNumber, int tab) {
        int division = AppPreferences.readIntPreference(AppPreferences.appContext, "CurrentDivisionId");
        return scalarLong("hasHistoryOtherDivision",
                "SELECT COUNT(*) FROM RtOrderHistory WHERE ItemCode = ? AND DocumentNumber = ? AND COALESCE(DivisionID, 0) <> ?",
                itemCode, documentNumber, division) > 0;
    }

    /** True when the order history entry was made in a division other than the current one. */
    public static boolean hasHistoryOtherDivision(int customerId, int headerId, int tabId) {
        int division = AppPreferences.readIntPreference(AppPreferences.appContext, "CurrentDivisionId");
        return scalarLong("hasHistoryOtherDivision",
                "SELECT COUNT(*) FROM RtOrderHistory WHERE CustomerID = ? AND TransactionKey = ? AND COALESCE(DivisionID, 0) <> ?",
                customerId, headerId, division) > 0;
    }

    /**
     * Re-reads the document counters and brings the order counter up to the highest order
     * number saved (an order saved while the counter was not yet persisted keeps its number).
     */
    public static void updateLastDocumentNumbers() {
        app.order.OrderCounter.initialize();
        int highest = scalarInt("updateLastDocumentNumbers",
                "SELECT COALESCE(MAX(DocumentNumber), 0) FROM RtCstTrnHeader WHERE TransactionType = 1");
        if (highest > app.order.OrderCounter.currentNumber("OrderPrefix")) {
            app.order.OrderCounter.counter = highest;
            app.order.OrderCounter.persistCounter("OrderPrefix");
        }
    }

    // ---------------------------------------------------------------- held orders and divisions

    /** The type of the customer's held order (its lines' ItemTransactionType: 1 a sample order), 0 when none. */
    public static int getHeldOrderType(int customerId) {
        return scalarInt("getHeldOrderType",
                "SELECT COALESCE(MAX(ItemTransactionType), 0) FROM RtHeldOrder WHERE CustomerID = ?", customerId);
    }

    public static boolean isHeldOrderExistForCustomer() {
        return scalarLong("isHeldOrderExistForCustomer",
                "SELECT COUNT(*) FROM RtHeldOrder WHERE CustomerID = ?", CustomerRepository.customerId) > 0;
    }

    public static boolean isHeldOrderExistWithSameDivisionId(int divisionId) {
        return scalarLong("isHeldOrderExistWithSameDivisionId",
                "SELECT COUNT(*) FROM RtHeldOrder WHERE CustomerID = ? AND COALESCE(DivisionID, 0) = ?",
                CustomerRepository.customerId, divisionId) > 0;
    }

    /** The division of the customer's held order and its name. */
    public static Pair<Integer, String> getDivisionInCart() {
        Cursor cursor = select("getDivisionInCart",
                "SELECT H.DivisionID, COALESCE(D.DivisionDescription, '') FROM RtHeldOrder AS H"
                        + " LEFT OUTER JOIN RtDivisions AS D ON D.DivisionID = H.DivisionID WHERE H.CustomerID = ? LIMIT 1",
                CustomerRepository.customerId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<>(cursor.getInt(0), cursor.getString(1));
            }
        } finally {
            close(cursor);
        }
        return new Pair<>(0, "");
    }

    /** The division named by the default division setting (AppConfig.defaultDivision). */
    public static int getDivisionId() {
        return scalarInt("getDivisionId", "SELECT DivisionID FROM RtDivisions WHERE DivisionID = ? OR DivisionCode = ?",
                app.sales.AppConfig.defaultDivision, String.valueOf(app.sales.AppConfig.defaultDivision));
    }

    /** The division named by the default credit control setting. */
    public static int getDivisionIdForDefaultCreditControl() {
        return scalarInt("getDivisionIdForDefaultCreditControl", "SELECT DivisionID FROM RtDivisions WHERE DivisionCode = ?",
                app.sales.AppConfig.defaultCreditControl);
    }

    /** {invoiced balance, overdue balance} of the customer's open invoices. */
    public static double[] getTotalInvoiceBalance(int customerId) {
        double[] result = {0.0, 0.0};
        Cursor cursor = select("getTotalInvoiceBalance",
                "SELECT COALESCE(SUM(BalanceAmount), 0), COALESCE(SUM(CASE WHEN DATE(DueDate) < DATE('now', 'localtime') THEN BalanceAmount ELSE 0 END), 0)"
                        + " FROM RtPendingInvoice WHERE CustomerID = ?",
                customerId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getDouble(0);
                result[1] = cursor.getDouble(1);
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    // ---------------------------------------------------------------- products

    /** The product's MRP (maximum retail price), 0 when unknown. */
    public static double getMrp(int itemNumber) {
        return scalarDouble("getMrp", "SELECT COALESCE(MRP, 0) FROM RtProduct WHERE ItemNumber = ?", itemNumber);
    }

    /**
     * The van stock of the item (RtWarehouseInventory, counted in the base unit) in its unit of
     * item type itemTypeCode: 12 bottles are 1 in a unit of Numerator 12, Denominator 1.
     */
    public static double getVanStockByItemCode(String itemCode, int itemTypeCode) {
        double baseQuantity = scalarDouble("getVanStockByItemCode",
                "SELECT COALESCE(SUM(WH.Quantity), 0) FROM RtWarehouseInventory AS WH INNER JOIN RtProduct AS P ON P.ItemNumber = WH.ItemNumber"
                        + " WHERE P.ItemCode = ?",
                itemCode);
        double size = scalarDouble("getVanStockByItemCode",
                "SELECT Numerator * 1.0 / COALESCE(NULLIF(Denominator, 0), 1) FROM RtProduct WHERE ItemCode = ? AND ItemTypeCode = ? LIMIT 1",
                itemCode, itemTypeCode);
        return size > 0 ? baseQuantity / size : baseQuantity;
    }

    /** The units of measure shown on the device, with their names in both languages. */
    public static Cursor getAllUom() {
        return select("getAllUom",
                "SELECT UnitsOfMeasure, UnitsOfMeasureA, MobileVisible FROM RtUOM WHERE MobileVisible = 1 OR MobileVisible IS NULL");
    }

    /**
     * The units the product (its RtProduct rows of one ItemCode) sells in, largest first, with
     * the unit names of RtUOM where it has them: ItemNumber, IsBUOM, Numerator, Denominator,
     * UnitsOfMeasure, UnitsOfMeasureA, MobileVisible.
     */
    public static Cursor getUomByItemCode(String itemCode, int xColumn, int uomNotation) {
        return select("getUomByItemCode",
                "SELECT A.ItemNumber AS ItemNumber, A.IsBUOM AS IsBUOM, A.Numerator AS Numerator, A.Denominator AS Denominator,"
                        + " A.UnitsOfMeasure AS MinQtyUOM,"
                        + " CASE WHEN (B.UnitsOfMeasure = '' OR B.UnitsOfMeasure IS NULL) THEN A.UnitsOfMeasure ELSE B.UnitsOfMeasure END AS UnitsOfMeasure,"
                        + " CASE WHEN (B.UnitsOfMeasureA = '' OR B.UnitsOfMeasureA IS NULL) THEN A.UnitsOfMeasure ELSE B.UnitsOfMeasureA END AS UnitsOfMeasureA,"
                        + " B.MobileVisible AS MobileVisible FROM RtProduct AS A"
                        + " LEFT OUTER JOIN RtUOM AS B ON UPPER(A.UnitsOfMeasure) = UPPER(B.UnitsOfMeasure)"
                        + " WHERE A.ItemCode = ? AND (B.MobileVisible = 1 OR B.MobileVisible IS NULL) ORDER BY Numerator DESC, IsBUOM",
                itemCode);
    }

    public static Cursor getUomsByItemCode(int itemNumber, int xColumn, int uomNotation, int multiBomPrice, String itemCode) {
        if (itemCode == null || itemCode.isEmpty()) {
            itemCode = scalarString("getUomsByItemCode", "SELECT ItemCode FROM RtProduct WHERE ItemNumber = ?", itemNumber);
        }
        return getUomByItemCode(itemCode, xColumn, uomNotation);
    }

    /**
     * True when qty fills a whole number of one of the product's larger units (units is the
     * product's unit list: latitude/longitude is a unit's size in base units, flags 1 the base
     * unit), e.g. 24 with a unit of 12.
     */
    public static boolean isQtyQualified(ArrayList<ItemUnit> units, double qty) {
        if (units == null) {
            return false;
        }
        for (ItemUnit unit : units) {
            if (unit.flags == 1 || unit.denominator == 0) {
                continue;
            }
            double size = unit.numerator / unit.denominator;
            if (size > 1 && qty >= size && Math.abs(qty / size - Math.rint(qty / size)) < 1e-9) {
                return true;
            }
        }
        return false;
    }

    /** Products whose description contains the text. */
    public static Cursor getProductsByDescription(String description) {
        return select("getProductsByDescription",
                "SELECT ItemNumber AS _id, ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription FROM RtProduct"
                        + " WHERE ItemDescription LIKE ? OR ItemDescriptionA LIKE ? ORDER BY ItemDescription",
                "%" + description + "%", "%" + description + "%");
    }

    public static Cursor searchProducts(String description) {
        return getProductsByDescription(description);
    }

    /** The product's images. */
    public static Cursor getProductImageCursor(String itemCode) {
        return select("getProductImageCursor", "SELECT * FROM xdproductImage WHERE ItemCode = ?", itemCode);
    }

    /** The product categories of a category type. */
    public static Cursor queryProductCategories(int categoryType) {
        return select("queryProductCategories",
                "SELECT CategoryNumber, CategoryDescription FROM RtProductCategory WHERE CategoryType = ? ORDER BY CategoryDescription",
                categoryType);
    }

    public static Cursor queryProductCategoriesByType(int categoryType) {
        return queryProductCategories(categoryType);
    }

    /** The ORDER BY terms of product lists (product sequence, then description). */
    public static String getOrderByClause() {
        return "P.SequenceNumber, P.ItemDescription";
    }

    // ---------------------------------------------------------------- hierarchies and categories

    /** The product hierarchy. */
    public static Cursor getProductHierarchy(Context context) {
        return select("getProductHierarchy",
                "SELECT Hierarchy_Code, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level, Parent_Hierarchy FROM xdProductHierarchy ORDER BY Hierarchy_Level, Hierarchy_Name");
    }

    /** The codes of the product hierarchy entries that products use. */
    public static ArrayList<String> getProductHierarchyCodes() {
        return column("getProductHierarchyCodes", "SELECT DISTINCT HierarchyCode FROM RtProduct WHERE HierarchyCode IS NOT NULL");
    }

    /**
     * The hierarchy codes that products use (the sales achievement filter keeps the categories that
     * some of these codes start with).
     */
    public static ArrayList<String> getProductHierarchyAll() {
        return getProductHierarchyCodes();
    }

    /**
     * The size of each level's part of a hierarchy code, level by level (Level1_Size, Level2_Size, ...
     * of RtHierarchyStructure), for a hierarchy type (PRODUCT, or quoted: 'CUSTOMER'); the filters
     * hand them to CommonUtils.getLevel1ParentHierarchy.
     */
    public static ArrayList<String> getProductHierarchyAll(String hierarchyType) {
        ArrayList<String> sizes = new ArrayList<>();
        Cursor cursor = select("getProductHierarchyAll", "SELECT * FROM RtHierarchyStructure WHERE UPPER(Hierarchy_Name) = ?",
                hierarchyType.replace("'", "").trim().toUpperCase(Locale.US));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                for (int level = 1; cursor.getColumnIndex("Level" + level + "_Size") >= 0; level++) {
                    sizes.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("Level" + level + "_Size"))));
                }
            }
        } finally {
            close(cursor);
        }
        return sizes;
    }

    /** The codes of the customer hierarchy entries that customers use. */
    public static ArrayList<String> getCustomerHierarchyCodes() {
        return column("getCustomerHierarchyCodes", "SELECT DISTINCT HierarchyCode FROM RtCustomer WHERE HierarchyCode IS NOT NULL");
    }

    /** The customer categories of a category type (level): CategoryNumber, CategoryDescription. */
    public static Cursor getCustomerCategoryCursor(int level, int mode) {
        return getCategoryDetails(level, "");
    }

    public static Cursor getAllHierarchyCursor(Context context) {
        return select("getAllHierarchyCursor",
                "SELECT Hierarchy_Code, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level, Parent_Hierarchy FROM xdCustomerHierarchy ORDER BY Hierarchy_Level, Hierarchy_Name");
    }

    /** The child entries of parentCode (all entries of the level when it is null). */
    public static Cursor getChildHierarchyCursor(int level, Context context, String parentCode) {
        if (parentCode == null) {
            return select("getChildHierarchyCursor",
                    "SELECT Hierarchy_Code, Hierarchy_Name, Hierarchy_NameA FROM xdCustomerHierarchy WHERE Hierarchy_Level = ? ORDER BY Hierarchy_Name",
                    level);
        }
        return select("getChildHierarchyCursor",
                "SELECT Hierarchy_Code, Hierarchy_Name, Hierarchy_NameA FROM xdCustomerHierarchy WHERE Hierarchy_Level = ? AND Parent_Hierarchy = ? ORDER BY Hierarchy_Name",
                level, parentCode);
    }

    /** The name of a hierarchy level (RtHierarchyStructure) of the types given ('PRODUCT', ...). */
    public static String getHierarchyLevelName(String hierarchyTypes, int level) {
        if (!hierarchyTypes.matches("[A-Za-z',\\s]+")) {
            throw new IllegalArgumentException(hierarchyTypes);
        }
        return scalarString("getHierarchyLevelName",
                "SELECT Level" + level + "_Name FROM RtHierarchyStructure WHERE UPPER(Hierarchy_Name) IN (" + hierarchyTypes + ")");
    }

    public static String buildHeaderLabel(String hierarchyTypes, int level) {
        return getHierarchyLevelName(hierarchyTypes, level);
    }

    public static String getHeaderTitle(String hierarchyTypes, int level) {
        return getHierarchyLevelName(hierarchyTypes, level);
    }

    /** The name of the customer hierarchy entry of level that hierarchyCode falls under. */
    public static String getHierarchyName(Context context, String hierarchyCode, String level) {
        return scalarString("getHierarchyName",
                "SELECT " + (alternateLanguage() ? "Hierarchy_NameA" : "Hierarchy_Name") + " FROM xdCustomerHierarchy"
                        + " WHERE ? LIKE Hierarchy_Code || '%' AND Hierarchy_Level = ? LIMIT 1",
                hierarchyCode, level);
    }

    public static String getHierarchyDescriptionByLevel(Context context, String hierarchyCode, String level) {
        return getHierarchyName(context, hierarchyCode, level);
    }

    /** The name of the customer hierarchy entry hierarchyCode. */
    public static String getHierarchyDescription(Context context, String hierarchyCode) {
        return scalarString("getHierarchyDescription",
                "SELECT " + (alternateLanguage() ? "Hierarchy_NameA" : "Hierarchy_Name") + " FROM xdCustomerHierarchy WHERE Hierarchy_Code = ?",
                hierarchyCode);
    }

    /** The description of a customer category number of a category type. */
    public static String getCategoryName(String categoryNumber, int categoryType, int locationId) {
        return scalarString("getCategoryName",
                "SELECT CategoryDescription FROM RtCustomerCategory WHERE CategoryNumber = ? AND CategoryType = ?",
                categoryNumber, categoryType);
    }

    public static String getCategoryDescription(String categoryNumber, int categoryType, int locationId) {
        return getCategoryName(categoryNumber, categoryType, locationId);
    }

    /** The customer categories of a category type (CategoryNumber, CategoryDescription). */
    public static Cursor getCategoryDetails(int categoryType, String categoryFilter) {
        return select("getCategoryDetails",
                "SELECT CategoryNumber, CategoryDescription FROM RtCustomerCategory WHERE CategoryType = ? ORDER BY CategoryDescription",
                categoryType);
    }

    public static Cursor getCategoryDetails(int categoryType, int categoryFilter) {
        return getCategoryDetails(categoryType, String.valueOf(categoryFilter));
    }

    /** The AND term that limits business-type parameters to the customer's categories. */
    public static String getCategoryCodeFilter() {
        StringBuilder filter = new StringBuilder();
        int[] codes = {CustomerRepository.categoryCode1, CustomerRepository.categoryCode2, CustomerRepository.categoryCode3,
                CustomerRepository.categoryCode4, CustomerRepository.categoryCode5, CustomerRepository.categoryCode6,
                CustomerRepository.categoryCode7, CustomerRepository.categoryCode8, CustomerRepository.categoryCode9};
        for (int i = 0; i < codes.length; i++) {
            filter.append(" AND (CategoryCode").append(i + 1).append(" = ").append(codes[i])
                    .append(" OR CategoryCode").append(i + 1).append(" IS NULL)");
        }
        return filter.toString();
    }

    // ---------------------------------------------------------------- reasons, messages, blocks

    /** The reasons of a module (RtListSelection rows of that list type): ListIDCode (also as Code), Description, ListTypeCode. */
    public static Cursor getReasons(int listType) {
        return select("getReasons",
                "SELECT ListIDCode AS _id, ListIDCode, ListIDCode AS Code, Description, ListTypeCode FROM RtListSelection WHERE ListTypeCode = ? ORDER BY ListIDCode",
                listType);
    }

    /** The reason code stored for the asset's failure. */
    public static String getFailureReason(int assetId, int processIdentifier) {
        return scalarString("getFailureReason",
                "SELECT RouteRemark FROM RtAssetVerification WHERE AssetID = ? AND ProcessIdentifier = ? ORDER BY ScanDate DESC LIMIT 1",
                assetId, processIdentifier);
    }

    /** The footer text printed under documents: the route's latest message. */
    public static String getMessageText() {
        return scalarString("getMessageText",
                "SELECT Message FROM RtRouteMessages ORDER BY CreateDate DESC LIMIT 1");
    }

    /** The description of an order status. */
    public static String getOrderStatusDescription(int orderStatus) {
        return scalarString("getOrderStatusDescription",
                "SELECT Description FROM RtStatusEnum WHERE StatusID = ?", orderStatus);
    }

    /** Unread notifications. */
    public static int getUnreadNotificationCount() {
        return scalarInt("getUnreadNotificationCount",
                "SELECT COUNT(*) FROM RtCustomerNotification WHERE COALESCE(NotificationStatus, 0) = 0");
    }

    /** Marks the messages of a kind read: 1 route messages, 2 the visited customer's messages. */
    public static void updateMessagesRead(int kind) {
        if (kind == 1) {
            run("updateMessagesRead", "UPDATE RtRouteMessages SET ReadStatus = 1");
        } else {
            run("updateMessagesRead", "UPDATE RtCustomerMessages SET ReadStatus = 1 WHERE MessageID IN"
                    + " (SELECT MessageID FROM RtCustomerMessagesMapping WHERE CustomerID = ?)", CustomerRepository.customerId);
        }
    }

    /**
     * The active blocks of the screen template of a screen type (3 new customer, 4 prospect,
     * 5 salesman survey, 6 customer edit), in their order: caption and title the block's name,
     * subtitle its name in the second language, colorIndex its type.
     */
    public static ArrayList<CardRow> getCustomerBlocks(int screenType) {
        ArrayList<CardRow> blocks = new ArrayList<>();
        Cursor cursor = select("getCustomerBlocks",
                "SELECT * FROM xdAppScreenBlock WHERE Status = 1 AND AppScreenTemplateID ="
                        + " (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType = ?) ORDER BY SequenceNumber",
                screenType);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CardRow block = new CardRow();
                    block.caption = getStringFromCursor(cursor, "AppScreenBlockDescription");
                    block.title = getStringFromCursor(cursor, "AppScreenBlockDescription");
                    block.subtitle = getStringFromCursor(cursor, "AppScreenBlockDescriptionA");
                    block.colorIndex = getIntFromCursor(cursor, "AppScreenBlockType");
                    blocks.add(block);
                } while (cursor.moveToNext());
            }
        } finally {
            close(cursor);
        }
        return blocks;
    }

    /** The media of a home screen block, at most limit rows from offset. */
    public static Cursor getBlockMediaCursor(int blockId, int offset, int limit) {
        return select("getBlockMediaCursor",
                "SELECT * FROM xdAppScreenBlockMedia WHERE AppScreenBlockID = ? ORDER BY SequenceNumber LIMIT ? OFFSET ?",
                blockId, limit, offset);
    }

    /** The block's media, pageSize a page; pages count from 1. */
    public static Cursor getSmartBannerCursor(int blockId, int page, int pageSize) {
        return getBlockMediaCursor(blockId, (page - 1) * pageSize, pageSize);
    }

    // ---------------------------------------------------------------- reports

    /**
     * The columns the transaction lists show: the header, the customer, the document number
     * (DocPrefixNumber), its amount, quantity (TotalQty, DefaultUOMQuantity) and count of lines
     * (TLSD), and for collections the payment types (Mode, RtCCD's TypeCode).
     */
    private static final String REPORT_COLUMNS = "SELECT A.TransactionKey AS _id, A.*, C.CustomerCode, C.CustomerName, C.CustomerNameA,"
            + " (A.DocumentPrefix || '-' || A.DocumentNumber) AS DocPrefixNumber,"
            + " CASE WHEN A.TransactionType = 3 THEN COALESCE(A.BalanceDueAmount, 0)"
            + " ELSE COALESCE(A.TotalDebitSales, 0) + COALESCE(A.TotalCreditSales, 0) END AS Amount,"
            + " COALESCE(A.TotalQuantity, 0) AS TotalQty,"
            + " (SELECT COUNT(DISTINCT D.ItemNumber) FROM RtCstTrnDetail AS D WHERE D.TransactionKey = A.TransactionKey) AS TLSD,"
            + " (SELECT COALESCE(SUM(COALESCE(D.DefaultUOMQuantity, D.ItemQuantity)), 0) FROM RtCstTrnDetail AS D"
            + " WHERE D.TransactionKey = A.TransactionKey) AS DefaultUOMQuantity,"
            + " (SELECT CASE MIN(CCD.TypeCode) WHEN 1 THEN 'Cash' WHEN 2 THEN 'Chq' WHEN 3 THEN 'MMT' END"
            + " FROM RtCCD AS CCD WHERE CCD.TransactionKey = A.TransactionKey) AS Mode,"
            + " (SELECT COALESCE(SUM(P.NoofCopies), 0) FROM RtPrintLog AS P WHERE P.DocumentNumber = A.DocumentNumber) AS NoofCopies"
            + " FROM RtCstTrnHeader AS A LEFT OUTER JOIN RtCustomer AS C ON C.CustomerID = A.CustomerID";

    /**
     * The route's orders, newest first: with limit -1 every customer's, else those of the customer
     * whose home is open (CustomerRepository.customerId), the latest limit of them (0: all).
     */
    public static Cursor getOrderReportCursor(int limit) {
        return select("getOrderReportCursor",
                REPORT_COLUMNS + " WHERE A.TransactionType = 1 AND A.VoidIndicator = 0 AND (A.CustomerID = ? OR ? = -1)"
                        + " AND A.BalanceDueAmount >= ? ORDER BY A.TransactionDateTime DESC LIMIT ?",
                CustomerRepository.customerId, limit, 0, limit > 0 ? limit : -1);
    }

    /** The route's invoices. */
    public static Cursor getOrderReport() {
        return getTransactionsOfType("getOrderReport", "2, 3");
    }

    public static Cursor getTransInvoiceReports() {
        return getTransactionsOfType("getTransInvoiceReports", "2");
    }

    public static Cursor getTransReturnsReports() {
        return select("getTransReturnsReports", REPORT_COLUMNS + " WHERE A.TransactionType = ? AND A.BalanceDueAmount < ? AND A.VoidIndicator = 0"
                + " ORDER BY A.TransactionDateTime DESC", app.constants.TransactionTypes.order, 0);
    }

    /**
     * The route's collections (transaction type 3, or the type given), one row per payment (RtCCD):
     * its Mode (Cash, Chq, MMT by TypeCode) and Amount, with its receipt's header and customer.
     */
    public static Cursor getTransCollectionReports(int transactionType) {
        return select("getTransCollectionReports",
                "SELECT CCD.CCDID AS _id, A.*, C.CustomerCode, C.CustomerName, C.CustomerNameA,"
                        + " (A.DocumentPrefix || '-' || A.DocumentNumber) AS DocPrefixNumber, CCD.Amount AS Amount,"
                        + " CASE CCD.TypeCode WHEN 1 THEN 'Cash' WHEN 2 THEN 'Chq' WHEN 3 THEN 'MMT' END AS Mode"
                        + " FROM RtCCD AS CCD INNER JOIN RtCstTrnHeader AS A ON A.RouteKey = CCD.RouteKey"
                        + " AND A.VisitKey = CCD.VisitKey AND A.TransactionKey = CCD.TransactionKey"
                        + " LEFT OUTER JOIN RtCustomer AS C ON C.CustomerID = A.CustomerID"
                        + " WHERE A.TransactionType = ? AND A.VoidIndicator = 0 ORDER BY A.TransactionDateTime DESC, CCD.CCDID",
                transactionType);
    }

    private static Cursor getTransactionsOfType(String method, String types) {
        return select(method,
                REPORT_COLUMNS + " WHERE A.TransactionType IN (" + types + ") AND A.VoidIndicator = 0 ORDER BY A.TransactionDateTime DESC");
    }

    public static Cursor getInvoiceReport(Object holder) {
        return getTransInvoiceReports();
    }

    public static Cursor getReturnsReport(Object holder) {
        return getTransReturnsReports();
    }

    /**
     * The route's customers of a week/day and beat (any beat when beatId is 0 or below, as the
     * report starts) with their class, beat and the target of the norm's KPI.
     */
    public static Cursor getCustomerDetailsCursor(byte week, byte day, String normCode, int beatId) {
        return select("getCustomerDetailsCursor", app.sales.SalesQueries.customerSummaryQuery
                        + " WHERE RS.SequenceWeek = ? AND RS.SequenceDay = ? AND (RS.BeatID = ? OR ? <= 0)"
                        + " AND (CT.CustomerID IS NULL OR CT.KPIIndicator IN (SELECT K.KPIIndicator FROM RtKPICalculationLogic AS K"
                        + " INNER JOIN RtNormDefinition AS ND ON ND.NormID = K.NormID WHERE ND.Code = ?)) ORDER BY RS.SequenceNumber",
                week, day, beatId, beatId, normCode);
    }

    /**
     * The norms of the route, each listed as an extra drawer entry (BaseNavigationActivity's
     * menuEntries) that opens its compliance report: menu id NormID, label and description
     * Description, code Code, and a shortcut letter of its own that finds it again when tapped.
     */
    public static void getNormComplianceList(Context context) {
        java.util.List<app.model2.ListItem> entries = com.evdenor.xnappsalesng.activities.BaseNavigationActivity.menuEntries;
        entries.clear();
        try (Cursor cursor = select("getNormComplianceList", "SELECT * FROM RtNormDefinition ORDER BY NormID")) {
            while (cursor != null && cursor.moveToNext()) {
                app.model2.ListItem item = new app.model2.ListItem();
                item.itemId = cursor.getInt(cursor.getColumnIndexOrThrow("NormID"));
                item.code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                item.label = item.description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                item.shortcut = (char) ('a' + entries.size());
                entries.add(item);
            }
        } catch (Exception e) {
            AppLogger.logException("getNormComplianceList", e, TAG, true);
        }
    }

    /** Loads the norm icons' URLs (RtNormDefinition.NormIconURL) of the route's norms. */
    public static ArrayList<String> loadNormIconUrls(Context context) {
        return column("loadNormIconUrls", "SELECT NormIconURL FROM RtNormDefinition WHERE NormIconURL IS NOT NULL AND NormIconURL <> ''");
    }

    /** The KPI indicators of the route's beat targets. */
    public static ArrayList<String> getKpiIndicators(Context context) {
        return column("getKpiIndicators", "SELECT DISTINCT KPIIndicator FROM RtBeatTarget WHERE KPIIndicator IS NOT NULL");
    }

    /** Recomputes each beat target's achievement from today's transactions. */
    public static void updateBeatTargetAchievements(Context context, ArrayList<String> indicators) {
        for (String indicator : indicators) {
            run("updateBeatTargetAchievements",
                    "UPDATE RtBeatTarget SET Achievement = (SELECT COALESCE(SUM(H.TotalDebitSales + H.TotalCreditSales), 0) FROM RtCstTrnHeader AS H"
                            + " WHERE H.CustomerID IN (SELECT RS.CustomerID FROM RtRouteSequence AS RS WHERE RS.BeatID = RtBeatTarget.BeatID)"
                            + " AND H.RouteKey = ? AND H.VoidIndicator = 0 AND H.TransactionType IN (1, 2, 3)) WHERE KPIIndicator = ?",
                    RouteRepository.routeKey, indicator);
        }
    }

    /**
     * Quantity, value and outlets per product sold on the route (orders and invoices), limited
     * to products whose code or description contains search (empty: all); filter is what the
     * report's filter hands back (empty: all): the ticked product categories' numbers joined by
     * commas, a product's category of the filter's levels (AppConfig.primaryLevelId and
     * secondaryLevelId) being one of them, or with AppConfig.filterMode 1 the ticked hierarchy
     * codes, the product's HierarchyCode starting with one of them.
     */
    public Cursor getSalesAchievementList(String search, String filter) {
        String text = search == null ? "" : search;
        ArrayList<Object> args = new ArrayList<>(java.util.Arrays.asList(text, text, text));
        String filterClause = "";
        for (String value : filter == null || filter.isEmpty() ? new String[0] : filter.split(",")) {
            filterClause += (filterClause.isEmpty() ? " AND (" : " OR ") + (app.sales.AppConfig.filterMode == 1 ? "P.HierarchyCode LIKE ? || '%'"
                    : "P.CategoryCode" + app.sales.AppConfig.primaryLevelId + " = ? OR P.CategoryCode" + app.sales.AppConfig.secondaryLevelId + " = ?");
            args.add(value);
            if (app.sales.AppConfig.filterMode != 1) {
                args.add(value);
            }
        }
        return select("getSalesAchievementList",
                "SELECT P.ItemNumber AS _id, P.ItemNumber, P.ItemCode, P.ItemTypeCode, P.ShortDescription, P.ItemDescription,"
                        + " SUM(CTD.ItemQuantity) AS ItemQuantity, SUM(COALESCE(CTD.DefaultUOMQuantity, CTD.ItemQuantity)) AS DefaultUOMQuantity,"
                        + " SUM(CTD.ItemQuantity * COALESCE(CTD.ItemPrice, 0)) AS TotalValue,"
                        + " SUM(CTD.ItemQuantity * COALESCE(CTD.ItemPrice, 0) - COALESCE(CTD.ItemTotalPromotion, 0)) AS TotalNetValue,"
                        + " COUNT(DISTINCT CTH.CustomerID) AS OutletCount"
                        + " FROM RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey"
                        + " AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = CTD.ItemNumber"
                        + " WHERE CTH.VoidIndicator = 0 AND CTH.TransactionType IN (1, 2, 3) AND COALESCE(CTD.IsFreeGood, 0) = 0"
                        + " AND (? = '' OR P.ItemCode LIKE '%' || ? || '%' OR P.ItemDescription LIKE '%' || ? || '%')"
                        + (filterClause.isEmpty() ? "" : filterClause + ")")
                        + " GROUP BY P.ItemNumber ORDER BY TotalValue DESC",
                args.toArray());
    }

    /**
     * Stores an attendance entry of the route's salesman (type: field visit, other work or
     * leave), its position and photo; the row waits for upload (TransmitIndicator 2), a photo for
     * its own (FileUploadStatus 2).
     */
    public void insertAttendance(int attendanceType, String startDate, String endDate, double latitude, double longitude,
            String imagePath, String remarks, String reasonCode) {
        app.util.SyncState state = app.util.SyncState.getInstance();
        run("insertAttendance",
                "INSERT INTO RtSalesmanAttendance (RouteKey, SalesmanID, SalesmanCode, AttendanceType, StartDate, EndDate,"
                        + " TransactionDateTime, Latitude, Longitude, ImageURL, Remarks, ReasonCode, FileUploadStatus, TransmitIndicator)"
                        + " VALUES (?, ?, ?, ?, ?, ?, datetime('now', 'localtime'), ?, ?, ?, ?, ?, ?, 2)",
                app.promotion.RouteRepository.routeKey, state.errorCount, app.sales.CustomerQueries.salesmanCode, attendanceType,
                startDate, endDate, latitude, longitude, imagePath, remarks, reasonCode,
                imagePath == null || imagePath.isEmpty() ? 0 : 2);
    }

    /** The attendance entries of a day (yyyy-MM-dd...), in the order they were made. */
    public Cursor getAttendanceDetailsByDate(String date) {
        return select("getAttendanceDetailsByDate",
                "SELECT RouteKey AS _id, RouteKey, SalesmanID, SalesmanCode, AttendanceType, TransactionDateTime, StartDate, EndDate,"
                        + " Latitude, Longitude, ImageURL, Remarks, ReasonCode FROM RtSalesmanAttendance"
                        + " WHERE DATE(StartDate) = DATE(?) ORDER BY TransactionDateTime",
                date);
    }

    /** The rows a dashboard shows, stored as JSON under its kind and mode. */
    public static String getDashboardData(int kind, int mode) {
        return scalarString("getDashboardData",
                "SELECT DashboardData FROM RtEmbeddedDashboard WHERE DashboardType = ? AND (DashboardMode = ? OR ? = -1) ORDER BY DashboardMode LIMIT 1",
                kind, mode, mode);
    }

    /** Stores a dashboard's JSON under its kind and mode, replacing the earlier one. */
    public static void insertEmbeddedDashboard(String json, int kind, int mode) {
        run("insertEmbeddedDashboard", "DELETE FROM RtEmbeddedDashboard WHERE DashboardType = ? AND DashboardMode = ?", kind, mode);
        run("insertEmbeddedDashboard",
                "INSERT INTO RtEmbeddedDashboard (DashboardType, DashboardMode, DashboardData, ModifiedDateTime) VALUES (?, ?, ?, DATETIME('now', 'localtime'))",
                kind, mode, json);
    }

    /** The date of the customer's latest survey response. */
    public static String getLastResponseDateTime(Context context, int customerId) {
        return scalarString("getLastResponseDateTime",
                "SELECT MAX(ResponseDateTime) FROM HstSurveyResponse WHERE CustomerID = ?", customerId);
    }

    /** True when date (yyyy-MM-dd...) falls in the current monthly cycle. */
    public static boolean isDocumentDateInMonthlyCycle(String date) {
        return scalarLong("isDocumentDateInMonthlyCycle",
                "SELECT COUNT(*) FROM RtMonthlyCycle WHERE DATE(?) BETWEEN DATE(StartDate) AND DATE(EndDate)"
                        + " AND DATE('now', 'localtime') BETWEEN DATE(StartDate) AND DATE(EndDate)",
                date) > 0;
    }

    // ---------------------------------------------------------------- promotion quotas

    /** True when the quota (price: quota, discount: achieved) has room left. */
    public static boolean isQuotaAvailable(double quota, double achieved, int planNumber, String quotaCode) {
        return isValidRoutePromotionQuota(quota, achieved, planNumber, quotaCode);
    }

    /**
     * True when a promotion may still be given: without a quota code it always may; with one, the
     * route's quota for the plan must exceed what was achieved.
     */
    public static boolean isValidRoutePromotionQuota(double quota, double achieved, int planNumber, String quotaCode) {
        if (quotaCode == null || quotaCode.isEmpty()) {
            return true;
        }
        Cursor cursor = select("isValidRoutePromotionQuota",
                "SELECT SUM(PromotionQuota), SUM(PromotionAchieved) FROM RtRoutePromotionQuota WHERE PromotionQuotaCode = ?",
                quotaCode);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                quota = cursor.getDouble(0);
                achieved = cursor.getDouble(1);
            }
        } finally {
            close(cursor);
        }
        return quota > achieved;
    }

    // ---------------------------------------------------------------- media

    /** True when the e-learning master holds media (the menus show media only then). */
    public static boolean isMediaAvailable(int mediaType, int mode) {
        return scalarLong("isMediaAvailable",
                "SELECT COUNT(*) FROM xdMobileELearningMaster WHERE MediaURL IS NOT NULL AND MediaURL <> ''") > 0;
    }

    public static boolean isTypeMediaAvailable() {
        return isMediaAvailable(0, 0);
    }

    /**
     * True when the media master still holds the media file named mediaName_version at the media
     * level (the media tabs list a downloaded file only while its row is there).
     */
    public static boolean isMediaInEffect(String mediaName, int level, String version) {
        return scalarLong("isMediaInEffect",
                "SELECT COUNT(*) FROM RTMediaMaster WHERE MediaName || '_' || VersionNo = ? AND MediaLevel = ?",
                mediaName + "_" + version, level) > 0;
    }

    /**
     * The hierarchy and customer categories that the media file mediaName_version of the media
     * level is mapped to: HierarchyCode and CategoryCode1 to CategoryCode10, "null" where unset;
     * empty when the media master has no such file.
     */
    public static HashMap<String, String> getMediaMappingHierarchy(String mediaName, int level, String version) {
        HashMap<String, String> result = new HashMap<>();
        Cursor cursor = select("getMediaMappingHierarchy",
                "SELECT HierarchyCode, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5,"
                        + " CategoryCode6, CategoryCode7, CategoryCode8, CategoryCode9, CategoryCode10"
                        + " FROM RTMediaMaster WHERE MediaName || '_' || VersionNo = ? AND MediaLevel = ?",
                mediaName + "_" + version, level);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    result.put(cursor.getColumnName(i), String.valueOf(cursor.getString(i)));
                }
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    /** The media file names (URLs' last parts) of the e-learning master. */
    public static ArrayList<String> getMediaFiles() {
        return column("getMediaFiles", "SELECT MediaURL FROM xdMobileELearningMaster WHERE MediaURL IS NOT NULL AND MediaURL <> ''");
    }

    public static ArrayList<String> getMediaFileNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (String url : getMediaFiles()) {
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return names;
    }

    /** The product image file names. */
    public static ArrayList<String> getProductFileNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (String url : column("getProductFileNames", "SELECT ImageURL FROM xdproductImage WHERE ImageURL IS NOT NULL AND ImageURL <> ''")) {
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return names;
    }

    /** True when one of the media files is not in the app's media folder. */
    public static boolean hasMissingMediaFiles(Context context, ArrayList<String> mediaUrls) {
        File folder = context.getExternalFilesDir("/Media/");
        for (String url : mediaUrls) {
            if (folder == null || !new File(folder, url.substring(url.lastIndexOf('/') + 1)).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when the media file of fileCode (tagged fileTag) is in the app's media folder. */
    public static boolean mediaExists(Context context, String fileCode, String fileTag) {
        File folder = context.getExternalFilesDir("/Media/");
        return folder != null && new File(folder, fileCode + fileTag).exists();
    }

    /**
     * Removes from the app's media folder the files that neither the e-learning master nor the
     * product images name any more (their masters were replaced by the last download).
     */
    public static void updateMediaFile(ArrayList<String> mediaUrls, ArrayList<String> productFiles) {
        Context context = AppPreferences.appContext;
        File folder = context == null ? null : context.getExternalFilesDir("/Media/");
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.HashSet<String> keep = new java.util.HashSet<>(productFiles);
        for (String url : mediaUrls) {
            keep.add(url.substring(url.lastIndexOf('/') + 1));
        }
        for (File file : files) {
            if (file.isFile() && !keep.contains(file.getName()) && !file.delete()) {
                AppLogger.debug("updateMediaFile: could not delete " + file);
            }
        }
    }
}
