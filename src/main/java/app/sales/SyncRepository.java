/*
 * Reads and writes the local sales SQLite store through the adapter from
 * SyncState.getInstance().getXsdDbAdapter(). It covers upload flags on transmit tables, norm (KPI)
 * definitions and per-customer targets, the route call summary, service requests and the route
 * book. Static methods reach the store through getInstance() directly. Instance methods use the
 * database field, and the context field for localized strings. Many methods read shared static
 * state (CustomerState.customerId, CustomerState.normPositions, RouteRepository.routeKey,
 * routeWeek, routeDay, AppConfig modes), so callers must set that state first. Most methods catch
 * every exception, log it through AppLogger and return a default such as an empty list, 0, false
 * or null.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.db2.DbCommon;
import app.model2.FilterItem;
import app.model2.ReasonEntry;
import app.model2.ServiceRequest;
import app.model2.NormCompliance;
import app.promotion.RouteRepository;

/**
 * Parameter maps passed to the adapter use keys written as "\\?Name", which is the SQL token with
 * its question mark escaped. Values are spliced into the SQL text, so string values that need
 * quoting are wrapped with CommonUtils.toSqlString first.
 */
public final class SyncRepository {

	/**
	 * Used only for string resources (the English label and "Others") and to build the
	 * RouteRepository in setCallSummary.
	 */
	public final Context context;
	/**
	 * Holds the object SyncState.getInstance() returned at construction; every instance method
	 * reaches the adapter through it.
	 */
	public final SyncState database;

	/**
	 * Every value of option, including values not listed, stores the same context and SyncState
	 * instance.
	 */
	public SyncRepository(Context context, int option) {
		switch (option) {
			default:
				this.context = context;
				database = SyncState.getInstance();
				break;
			case 1:
				this.context = context;
				database = SyncState.getInstance();
				break;
			case 2:
				this.context = context;
                database = SyncState.getInstance();
				break;
			case 3:
                this.context = context;
                database = SyncState.getInstance();
				break;
		}
	}


    /**
     * Finishes a file-upload pass: rows flagged 2 become 1 and rows with any other status are left
     * alone. The table name is concatenated into the SQL as is, so it must be a real table name.
     */
    public static void markFileUploadDone(String getTableName) {

        String sQuery;
        sQuery = "UPDATE " + getTableName + " SET FileUploadStatus = 1 "
                + "WHERE FileUploadStatus = 2";
        SyncState.getInstance()
                .getXsdDbAdapter()
                .executeNonQuery(sQuery);
    }

    /**
     * Drops the rows of a table that the server has confirmed (TransmitIndicator 1), for the
     * tables that keep nothing once sent.
     */
    public static void deleteTransmittedRecords(String tableName) {
        SyncState.getInstance().getXsdDbAdapter()
                .executeNonQuery("DELETE FROM " + tableName + " WHERE TransmitIndicator = 1");
    }

    /**
     * Step one of the transmit cycle: every unsent row (0) becomes pending (2). Rows already at 2
     * from an earlier pass stay at 2, so a retry picks them up together with new rows. The name
     * RtPendingInvoiceUpdate, matched in any letter case, is redirected to the RtPendingInvoice
     * table.
     */
    public static void markPendingForTransmit(String getTableName) {
        String sQuery;
			sQuery = "UPDATE "
					+ (getTableName.equalsIgnoreCase("RtPendingInvoiceUpdate") ? "RtPendingInvoice"
							: getTableName) +
                    " SET TransmitIndicator = 2 " +
                    "WHERE TransmitIndicator = 0";
            SyncState.getInstance()
                    .getXsdDbAdapter()
                    .executeNonQuery(sQuery);
    }

    /**
     * Last step of the transmit cycle: pending rows (2) carrying the given key become sent (1).
     * Pending rows stamped with a different key keep 2, so a later pass can send them again. The
     * key is quoted by CommonUtils.toSqlString before it is spliced in.
     */
    public static void markTransmitSent(String getTableName, String getTransmitKey) {

        String sQuery;
			sQuery = "UPDATE "
					+ (getTableName.equalsIgnoreCase("RtPendingInvoiceUpdate") ? "RtPendingInvoice"
							: getTableName)
					+ " SET TransmitIndicator = 1 "
					+ "WHERE TransmitIndicator = 2 AND TransmitKey = "
					+ CommonUtils.toSqlString(getTransmitKey);
            // For these four tables the whole statement is rebuilt so that it also records
            // TransmitDateTime as the current UTC time. The table name is used without the
            // RtPendingInvoiceUpdate redirect, which none of these names needs. The match ignores
            // case, so "rtcsttrnheader" also takes this branch.
            if (getTableName.equalsIgnoreCase("RTCSTTRNHEADER")  ||
                    getTableName.equalsIgnoreCase("RtTaskResponse")
            || getTableName.equalsIgnoreCase("xdSurveyResponse")
                    || getTableName.equalsIgnoreCase("RtSurveyResponse")) {
                    sQuery = "UPDATE " + getTableName + " SET TransmitIndicator = 1 ,TransmitDateTime = '"+CommonUtils.getCurrentUtcDateTime("yyyy-MM-dd HH:mm:ss")+"' "
                    + "WHERE TransmitIndicator = 2 AND TransmitKey = " + CommonUtils.toSqlString(getTransmitKey);
            }
            SyncState.getInstance()
                    .getXsdDbAdapter()
                    .executeNonQuery(sQuery);
    }

    /**
     * Middle step of the transmit cycle: it stamps every pending row (2) with the key. It must run
     * after markPendingForTransmit and before markTransmitSent, because markTransmitSent matches
     * rows on this key.
     */
    public static void setTransmitKey(String getTableName, String getTransmitKeyValue) {
        String sQuery;
			sQuery = "UPDATE "
					+ (getTableName.equalsIgnoreCase("RtPendingInvoiceUpdate") ? "RtPendingInvoice"
							: getTableName)
					+ " SET TransmitKey = "+ CommonUtils.toSqlString(getTransmitKeyValue) +" WHERE TransmitIndicator = 2";
            SyncState.getInstance()
                    .getXsdDbAdapter()
                    .executeNonQuery(sQuery);
    }


    /**
     * Binds one norm row into a statement the caller prepared and owns. That statement's SQL needs
     * eleven fixed parameters and then one parameter per character of sBinaryValues. Any failure,
     * such as a character that is not a digit, is logged and the row is not inserted.
     */
    public static void insertNorm(
            int iCustomerId, int iProductId, String sCoverageType, String sBinaryValues,
            SQLiteStatement sqlInsertStatement, double iTarget, double dbAchieved,
            int iRouteDays, int iDaysServed, double dbBalancePercentage, double dbDrop,
            String sCustomerHierarchy, double dbRouteDrop) {
        try {
            // A null or empty binary string means the customer/product pair has no norm flags, so
            // nothing is bound or inserted.
            if (sBinaryValues == null || sBinaryValues.length() <= 0) {
                return;
            }
            char[] iNormCodes = sBinaryValues.toCharArray();
            int iBinaryIndex = 0;
            sqlInsertStatement.bindLong(1, iCustomerId);
            sqlInsertStatement.bindLong(2, iProductId);
            sqlInsertStatement.bindString(3, (sCoverageType == null ? "" : sCoverageType));
            // Negative target and achieved values are stored as 0; the other numeric values are
            // bound unchanged.
            sqlInsertStatement.bindDouble(4, iTarget < 0 ? 0 : iTarget);
            sqlInsertStatement.bindDouble(5, dbAchieved < 0 ? 0 : dbAchieved);
            sqlInsertStatement.bindLong(6, iRouteDays);
            sqlInsertStatement.bindDouble(7, iDaysServed);
            sqlInsertStatement.bindDouble(8, dbBalancePercentage);
            sqlInsertStatement.bindDouble(9, dbDrop);
            // A null hierarchy is bound as an empty string; any other value has surrounding
            // whitespace trimmed.
            sqlInsertStatement.bindString(10, (sCustomerHierarchy != null ? sCustomerHierarchy.trim() : ""));
            sqlInsertStatement.bindDouble(11, dbRouteDrop);

            // one norm flag per binary digit, starting at column 12
            while (iBinaryIndex < iNormCodes.length) {
                // Each character is parsed as a single digit. For example, "101" binds 1, 0 and 1
                // to parameters 12, 13 and 14. A character such as 'x' throws
                // NumberFormatException, which jumps to the catch before executeInsert.
                sqlInsertStatement.bindLong(
                        iBinaryIndex + 12, Integer.parseInt(String.valueOf(iNormCodes[iBinaryIndex])));
                iBinaryIndex++;
            }

            sqlInsertStatement.executeInsert();
        } catch (
                Exception ex) {
            // Errors are logged under the tag "updateNorms", not under this method's name.
            AppLogger.logException("updateNorms", ex, "SyncMethods", true);
        }
    }

    /**
     * Takes the KPIIndicator of the given norm, finds every norm whose ParentKPI equals that
     * indicator, and returns their BinaryPosition values as Integers. If the norm has no children
     * or the query fails, the list is empty.
     */
    public final ArrayList getAssortmentBinaryPositions(int NormID) {
        ArrayList assortmentBinaryPositions = new ArrayList();
        
        HashMap htQueryParams = new HashMap();

        Cursor dbCursor = null;

        try {
            
            // The norm id is a number, so it is substituted without quotes into both nested
            // sub-selects.
            htQueryParams.put("\\?NormID", String.valueOf(NormID));

            String inwardQry = "SELECT BinaryPosition "
                    + "FROM RtNormDefinition "
                    + "WHERE NormID IN (SELECT NormID FROM RtKPICalculationLogic WHERE  ParentKPI = (SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = ?NormID))";
            dbCursor = database.getXsdDbAdapter()
                    .getRecordsWithParams(inwardQry, htQueryParams);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    assortmentBinaryPositions.add(dbCursor.getInt(dbCursor
                            .getColumnIndex("BinaryPosition")));
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getAssortmentKPIFilter", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            // Each cursor-reading method closes its cursor in finally, so the cursor is released
            // on the error path too.
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        
        return assortmentBinaryPositions;
    }

    /**
     * Builds a FilterItem for each norm whose KPI logic row has IncludeInAssortment = 1. Items
     * appear in the order the query returns them. If an error occurs partway, the items read so
     * far are returned.
     */
    public final ArrayList getAssortmentNormList() {
        
        ArrayList alAssortmentNorms = new ArrayList();
        FilterItem classAssortmentData;
        Cursor dbCursor = null;
        try {
            String query = "SELECT * "
                    + "FROM RtNormDefinition "
                    + "WHERE NormID IN (SELECT NormID FROM RtKPICalculationLogic WHERE IncludeInAssortment = 1)";

            dbCursor = database.getXsdDbAdapter()
                    .getRecordsByQuery(query);

            // Column choice: DescriptionA is the default. Description is used when the language is
            // unset, empty or equal to the English label. The other column is kept as a fallback
            // for rows whose chosen column is null or empty.
            String description = "DescriptionA";
            String erroneousDescription = "Description";
            if (AppPreferences.language == null
                    || AppPreferences.language.length() == 0
                    ||
                    AppPreferences.language.equalsIgnoreCase(
                            context.getString(R.string.LblText_English))) {
                description = "Description";
                erroneousDescription = "DescriptionA";
            }

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    classAssortmentData = new FilterItem();
                    classAssortmentData.normId = dbCursor.getInt(dbCursor
                            .getColumnIndex("NormID"));
                    classAssortmentData.code = dbCursor.getString(dbCursor
                            .getColumnIndex("Code"));
                    classAssortmentData.description = dbCursor.getString(dbCursor
                            .getColumnIndex(description));
                    classAssortmentData.colorCode = dbCursor.getString(dbCursor
                            .getColumnIndex("ColorCode"));
                    classAssortmentData.binaryPosition = dbCursor.getInt(dbCursor
                            .getColumnIndex("BinaryPosition"));
                    classAssortmentData.complianceDisplay = dbCursor.getInt(dbCursor
                            .getColumnIndex("ComplianceDisplay"));
                    dbCursor.getInt(dbCursor
                            .getColumnIndex("FontStyle"));
                    // For example, with English selected and Description empty for a row, that row
                    // shows its DescriptionA text instead.
                    if (classAssortmentData.description == null
                            || classAssortmentData.description.length() == 0) {
                        classAssortmentData.description = dbCursor
                                .getString(dbCursor
                                        .getColumnIndex(erroneousDescription));
                    }


                    alAssortmentNorms.add(classAssortmentData);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getAssortmentNorms", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return alAssortmentNorms;
    }

    /**
     * Collects the NormID column of SalesQueries.assortmentNormQuery, so that query must return a
     * column named NormID. On an error the ids read so far are returned.
     */
    public final ArrayList getAssortmentNormIds() {
        ArrayList assortmentNormIDs = new ArrayList();
        
        Cursor dbCursor = null;
        try {
            String sQuery = SalesQueries.assortmentNormQuery;

            dbCursor = database.getXsdDbAdapter()
                    .getRecordsByQuery(sQuery);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    assortmentNormIDs.add(dbCursor.getInt(dbCursor
                            .getColumnIndex("NormID")));
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getAssortmentNormID", ex, SyncRepository.class.getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return assortmentNormIDs;
    }

    /**
     * Compares a customer's running total for one KPI (TargetAchieved + DailyAchievement) with its
     * threshold (MonthTarget × Threshold1 / 100). It flips OutletAchieved when the total crosses
     * the threshold in either direction and returns 1 when it flips. Example: MonthTarget 200 and
     * Threshold1 50 give a threshold of 100. A total of 120 with OutletAchieved 0 sets the flag to
     * 1 and returns 1. A total of 80 with OutletAchieved 1 sets it to 0 and also returns 1.
     * Anything else returns 0.
     */
    public static int updatePerfectStoreThreshold(String sKPIIndicator) {
        // -1 leaves OutletAchieved unchanged
        int threshold = -1;
        int achievedCount = 0;
        LinkedHashMap parameters = new LinkedHashMap();
        Cursor dbCursor = null;
        try {

            parameters.put("\\?KPIIndicator", CommonUtils.toSqlString(sKPIIndicator));
            // The customer is always the current CustomerState.customerId, not a parameter.
            parameters.put("\\?CustomerID", String.valueOf(CustomerState.customerId));

            String sQry = "SELECT TargetAchieved + DailyAchievement AS TotalAchieved, "
                    + "(MonthTarget*(Threshold1/100)) AS ThresholdMonthTarget, OutletAchieved"
                    + "\tFROM RtCustomerTarget "
                    + "WHERE KPIIndicator = ?KPIIndicator AND CustomerID = ?CustomerID ";
            dbCursor = SyncState.getInstance().getXsdDbAdapter()
                    .getRecordsWithParams(sQry, parameters);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                // Both sums are read with getLong, so fractions are dropped before the comparison;
                // a threshold of 99.5 is compared as 99.
                long totalAchieved = dbCursor.getLong(dbCursor.getColumnIndex("TotalAchieved"));
                long thresholdMonthTarget = dbCursor.getLong(dbCursor.getColumnIndex("ThresholdMonthTarget"));
                int outletAchieved = dbCursor.getInt(dbCursor.getColumnIndex("OutletAchieved"));
                // A zero threshold (no month target or no threshold percentage) never changes the
                // flag, so the method returns 0.
                if (thresholdMonthTarget != 0) {
                    if (totalAchieved >= thresholdMonthTarget && outletAchieved == 0) {
                        threshold = 1;
                        achievedCount = 1;
                    } else if (totalAchieved < thresholdMonthTarget && outletAchieved == 1) {
                        threshold = 0;
                        achievedCount = 1;
                    }
                }
            }

            // The UPDATE reuses the same map, so the ?CustomerID value set for the SELECT applies
            // here as well.
            if (threshold != -1) {
                parameters.put("\\?OutletAchieved", String.valueOf(threshold));
                // The UPDATE gets the indicator wrapped by CommonUtils.toSqlString, the same
                // value the SELECT used. ?CustomerID carries over from the SELECT.
                parameters.put("\\?KPIIndicator", CommonUtils.toSqlString(sKPIIndicator));

                String query = "UPDATE RtCustomerTarget "
                        + "SET OutletAchieved = ?OutletAchieved "
                        + " WHERE KPIIndicator =?KPIIndicator AND CustomerID = ?CustomerID ";
                SyncState.getInstance()
                        .getXsdDbAdapter()
                        .executeNonQueryWithParams(query, parameters);
            }
        } catch (Exception ex) {
            AppLogger.logException("getPerfectStoreThresholdCount", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        // The same value, 1, is returned whether the outlet gained or lost its status, so callers
        // cannot tell the direction from the result.
        return achievedCount;

    }

    /**
     * Returns true only when at least one product has StockTake = 1. An empty result, a zero count
     * or an error all give false, so the initial true never survives.
     */
    public final boolean hasStockTakeItems() {
        
        boolean bItemsFound = true;
        Cursor dbCursor = null;
        try {

            String query = "SELECT COUNT(ItemNumber) AS value "
                    + "FROM RtProduct "
                    + "WHERE StockTake = 1";

            dbCursor = database.getXsdDbAdapter()
                    .getRecordsByQuery(query);

            if (dbCursor != null && dbCursor.moveToFirst() && dbCursor.getInt(dbCursor
                    .getColumnIndex("value")) > 0) {
                bItemsFound = true;
            } else {
                bItemsFound = false;
            }
        } catch (Exception ex) {
            AppLogger.logException("getCountStockTake", ex, SyncRepository.class
                    .getSimpleName(), true);
            bItemsFound = false;
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return bItemsFound;
    }

    /**
     * Returns one FilterItem per norm definition, limited to CustomerState.normPositions when that
     * is set, with the same description column rule and fallback as getAssortmentNormList.
     */
    public final ArrayList getNormCategories() {
        ArrayList alNormsCategories = new ArrayList();
        Cursor dbCursor = null;
        LinkedHashMap parameters = new LinkedHashMap();
        try {
            // The token is first set to empty so that it is always replaced, and with no
            // normPositions every norm definition is returned. Otherwise normPositions is spliced
            // in as SQL, so it must be a comma-separated list of positions: "3,5" gives WHERE
            // BinaryPosition IN (3,5).
            parameters.put("\\?strBinaryPos", "");
            if (!CustomerState.normPositions.isEmpty()) {
                parameters.put("\\?strBinaryPos", " WHERE BinaryPosition IN (" + CustomerState.normPositions + ") ");
            }

            String sQuery = "SELECT NormID , Code , Description, DescriptionA, ColorCode , FontStyle, " +
                    "BinaryPosition , ComplianceDisplay FROM RtNormDefinition ?strBinaryPos ";

            dbCursor = database.getXsdDbAdapter()
                    .getRecordsWithParams(sQuery, parameters);
            // DescriptionA is the default column; the next check switches to Description for an
            // unset, empty or English language.
            String description = "DescriptionA";
            String erroneousDescription = "Description";


            if (AppPreferences.language == null
                    || AppPreferences.language.length() == 0
                    ||
                    AppPreferences.language.equalsIgnoreCase(
                            context.getString(R.string.LblText_English))) {
                description = "Description";
                erroneousDescription = "DescriptionA";
            }

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    FilterItem NormsObj = new FilterItem();

                    NormsObj.normId = dbCursor
                            .getInt(dbCursor.getColumnIndex("NormID"));
                    NormsObj.code = dbCursor.getString(dbCursor
                            .getColumnIndex("Code"));
                    NormsObj.description = dbCursor.getString(dbCursor
                            .getColumnIndex(description));
                    NormsObj.colorCode = dbCursor.getString(dbCursor
                            .getColumnIndex("ColorCode"));
                    NormsObj.binaryPosition = dbCursor.getInt(dbCursor
                            .getColumnIndex("BinaryPosition"));
                    NormsObj.complianceDisplay = dbCursor.getInt(dbCursor
                            .getColumnIndex("ComplianceDisplay"));
                    dbCursor.getInt(dbCursor
                            .getColumnIndex("FontStyle"));
                    // A row whose chosen description is null or empty shows the other language
                    // column instead.
                    if (NormsObj.description == null || NormsObj.description.length() == 0) {
                        NormsObj.description = dbCursor.getString(dbCursor
                                .getColumnIndex(erroneousDescription));
                    }

                    alNormsCategories
                            .add(NormsObj);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getNormsCategory", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return alNormsCategories;
    }

    /**
     * Lists norms flagged ComplianceDisplay = 1 together with how many items each norm requires
     * for the current customer. Norms with a count of 0 are left out. The WHERE condition on ND
     * drops logic rows that have no matching norm definition, even though the join is a LEFT JOIN.
     */
    public final ArrayList getComplianceDisplayNorms() {
        ArrayList cmpDisplayNorms = new ArrayList();
        Cursor dbCursor = null;
        try {

            // Unlike the FilterItem builders, this method has no fallback: the row keeps whatever
            // the chosen column holds.
            String desColumn = "DescriptionA";
            if (AppPreferences.language == null
                    || AppPreferences.language.length() == 0
                    ||
                    AppPreferences.language.equalsIgnoreCase(
                            context.getString(R.string.LblText_English))) {
                desColumn = "Description";
            }
            // If the query fails, the error is logged and the cursor stays null, so the method
            // returns an empty list instead of aborting.
            try {
                String sQuery = "SELECT ND.NormID, ND.Description, ND.DescriptionA, ND.CODE, KL.DisplayAlertInOrderSummary "
                        + "FROM RtKPICalculationLogic AS KL "
                        + "LEFT JOIN RtNormDefinition AS ND ON KL.NormID = ND.NormID "
                        + "WHERE ND.ComplianceDisplay = 1";

                dbCursor = database.getXsdDbAdapter()
                        .getRecordsByQuery(sQuery);
            } catch (Exception ex) {
                AppLogger.logException("getNormsComplianceDisplay", ex, SyncRepository.class
                        .getSimpleName(), true);
            }
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    NormCompliance compNorms = new NormCompliance();

                    compNorms.description = dbCursor.getString(dbCursor
                            .getColumnIndexOrThrow(desColumn));
                    compNorms.code = dbCursor.getString(dbCursor
                            .getColumnIndexOrThrow("Code"));
                    compNorms.normId = dbCursor.getInt(dbCursor
                            .getColumnIndexOrThrow("NormID"));
                    // Runs one more count query per norm row, using the customer and assortment
                    // rules in getTotalItemsByNorm.
                    compNorms.target =
                            getTotalItemsByNorm(CustomerState.customerId, compNorms.normId);
                    compNorms.targetCount = (int) compNorms.target;
                    compNorms.displayAlertInOrderSummary = dbCursor
                            .getInt(dbCursor
                                    .getColumnIndexOrThrow("DisplayAlertInOrderSummary"));

                    if (compNorms.target > 0) {
                        cmpDisplayNorms.add(compNorms);
                    }
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getNormsComplianceDisplay", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }

        return cmpDisplayNorms;
    }

    /**
     * Builds the order-summary rows for one customer: every target with IncludeInSummary = 1 and
     * ScreenName = 0, in SequenceNumber order. Each row carries its threshold, achievement,
     * percentages and balance. If the query fails, an empty list is returned.
     */
    public final ArrayList getNormsSummary(int sCusId) {
        ArrayList alNormsDatas = new ArrayList();
        Cursor dbCursor = null;

        try {
            AppLogger.trace("getNormsData",
                    SyncRepository.class.getSimpleName(),
                    3, "TRACE", false);
            LinkedHashMap htQueryParams = new LinkedHashMap();
            // A failing query is logged here and leaves the cursor null, so the list comes back
            // empty.
            try {
                htQueryParams.put("\\?CustomerID", String.valueOf(sCusId));

                // COALESCE covers KPIs that have no norm definition: the code falls back to the
                // KPI indicator and the description falls back to the target name. DescriptionA
                // falls back first to TargetNameA and then to the English text.
                String sQuery = "SELECT ND.NormID AS NormID, " +
                        "COALESCE(ND.Code, KL.KPIIndicator) AS Code, " +
                        "COALESCE(ND.Description, CT.TargetName) AS Description, " +

                        " COALESCE(COALESCE( ND.DescriptionA, CT.TargetNameA), " +
                        "COALESCE(ND.Description, CT.TargetName)) AS DescriptionA, " +


                        " (CT.MonthTarget * (CT.Threshold1/100)) AS Target, " +
                        "CT.TillDateTarget AS TillDateTarget, " +
                        "CT.TargetAchieved AS TargetAchieved, " +
                        "CT.MonthTarget AS MonthTarget, " +
                        "CT.DisplayIndicator AS DisplayIndicator, " +

                        " (CT.TargetAchieved + CT.DailyAchievement) AS TargetAchieved," +
                        "((CT.TargetAchieved + CT.DailyAchievement)/CT.MonthTarget) * 100 AS PercentageAchievedMonth, " +
                        "((CT.TargetAchieved + CT.DailyAchievement)/CT.TillDateTarget) * 100 AS PercentageAchieved, " +

                        " CASE WHEN (CT.TargetAchieved + CT.DailyAchievement) > (CT.MonthTarget*(CT.Threshold1/100)) THEN 0 " +
                        "ELSE (CT.MonthTarget*(CT.Threshold1/100)) - (CT.TargetAchieved + CT.DailyAchievement) " +
                        "END AS ThresholdBalance, " +

                        " KL.DisplayAlertInOrderSummary AS DisplayAlertInOrderSummary " +
                        "FROM RtKPICalculationLogic AS KL  " +
                        "INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator  " +
                        "LEFT JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID  " +
                        "WHERE KL.IncludeInSummary = 1 AND CT.ScreenName = 0 AND CT.CustomerID = ?CustomerID ORDER BY CT.SequenceNumber";


                dbCursor = database.getXsdDbAdapter()
                        .getRecordsWithParams(sQuery, htQueryParams);

            } catch (Exception ex) {
                AppLogger.logException("getNormsData", ex, SyncRepository.class
                        .getSimpleName(), true);
            }

            // No fallback between the two columns is needed here because the SQL already filled
            // DescriptionA from the English text.
            String columnName = "DescriptionA";
            if (AppPreferences.language == null
                    || AppPreferences.language.length() == 0
                    || AppPreferences.language.equalsIgnoreCase(
                    context.getString(R.string.LblText_English))) {
                columnName = "Description";
            }

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    NormCompliance NormData = new NormCompliance();
                    NormData.description = dbCursor
                            .getString(dbCursor.getColumnIndexOrThrow(columnName));
                    NormData.code = dbCursor.getString(dbCursor
                            .getColumnIndexOrThrow("Code"));
                    NormData.targetAchieved = dbCursor
                            .getInt(dbCursor.getColumnIndexOrThrow("TargetAchieved"));
                    NormData.target = dbCursor.getDouble(dbCursor.getColumnIndexOrThrow("Target"));
                    NormData.normId = dbCursor.getInt(dbCursor
                            .getColumnIndexOrThrow("NormID"));
                    NormData.thresholdBalance = dbCursor.getDouble(dbCursor.getColumnIndexOrThrow("ThresholdBalance"));
                    // Both percentages are rounded to the nearest whole number; 79.6 becomes 80.
                    NormData.percentageAchieved  = Math.round(dbCursor
                            .getDouble(dbCursor.getColumnIndexOrThrow("PercentageAchieved")));
                    NormData.percentageAchievedMonth  = Math.round(dbCursor.getFloat(dbCursor.getColumnIndexOrThrow("PercentageAchievedMonth")));
                    NormData.displayIndicator = dbCursor
                            .getInt(dbCursor.getColumnIndexOrThrow("DisplayIndicator"));
                    NormData.displayAlertInOrderSummary = dbCursor
                            .getInt(dbCursor.getColumnIndexOrThrow("DisplayAlertInOrderSummary"));
                    alNormsDatas.add(NormData);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getNormsData", ex, SyncRepository.class
                    .getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }

        }
        return alNormsDatas;
    }

    /**
     * Fills SalesQueries.normUpdateQuery with the norm position and a caller-built WHERE clause.
     * The clause is spliced in as raw SQL, so it must be valid SQL text. Failures are only logged.
     */
    public static void updateProductNormPosition(String whereClues, int normPosition) {
        SyncState objContext = SyncState.getInstance();
        try {
            LinkedHashMap htQueryParams = new LinkedHashMap();
            htQueryParams.put("\\?normPosition", String.valueOf(normPosition));
            htQueryParams.put("\\?whereClues", whereClues);
            objContext
                    .getXsdDbAdapter()
                    .executeNonQueryWithParams(
                            SalesQueries.normUpdateQuery,
                            htQueryParams);
        } catch (Exception ex) {
            AppLogger.logException("updateProductNormDetails ", ex,
                    "SyncMethods", true);
        }
    }

    /**
     * Maps each parent norm's BinaryPosition (for KPIs with KPILogic = 1) to the list of its
     * children's positions. If two rows share a parent position, the later row replaces the
     * earlier list. If an error occurs partway, the map holds only the entries read so far.
     */
    public static HashMap getParentNormMap() {
        HashMap parentNormMap = new HashMap();
        Cursor dbCursor = null;
        try {
            String query = "SELECT ND.BinaryPosition AS ParentBinaryPosition, KPL.KPIIndicator AS KPIIndicator "
                    + "FROM RtKPICalculationLogic AS KPL "
                    + "INNER JOIN RTNormDefinition AS ND ON ND.NormID = KPL.NormID "
                    + "WHERE KPILogic = 1";

            dbCursor = SyncState.getInstance()
                    .getXsdDbAdapter()
                    .getRecordsByQuery(query);


            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    // getChildNormPositions opens a second cursor for each parent row while this
                    // cursor is still being read.
                    parentNormMap
                            .put(
                                    dbCursor.getInt(dbCursor
                                            .getColumnIndexOrThrow("ParentBinaryPosition")),
                                    getChildNormPositions(
                                            dbCursor.getString(dbCursor
                                                    .getColumnIndexOrThrow("KPIIndicator"))));
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getParentNormDetails ", ex,
                    "SyncMethods", true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }

        return parentNormMap;
    }

    /**
     * Returns the BinaryPosition of each norm whose KPI has the given ParentKPI, or an empty list
     * when there are none or the query fails.
     */
    public static ArrayList getChildNormPositions(String sKPIIndicator) {
        ArrayList childNormDetailsList = new ArrayList();
        LinkedHashMap htQueryParams = new LinkedHashMap();
        Cursor dbCursor = null;
        try {

            // The SQL already puts quotes around ?ParentKPI, so the indicator is stored without
            // CommonUtils.toSqlString here.
            htQueryParams.put("\\?ParentKPI", sKPIIndicator);
            String sQry = "SELECT ND.BinaryPosition AS ChildBinaryPosition "
                    + "FROM RtKPICalculationLogic AS KPL "
                    + "INNER JOIN RTNormDefinition AS ND ON ND.NormID = KPL.NormID "
                    + "WHERE KPL.ParentKPI = '?ParentKPI'";
            dbCursor = SyncState.getInstance()
                    .getXsdDbAdapter()
                    .getRecordsWithParams(sQry, htQueryParams);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    childNormDetailsList.add(dbCursor.getInt(dbCursor
                            .getColumnIndexOrThrow("ChildBinaryPosition")));
                } while (dbCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getChildNormDetails ", ex,
                    "SyncMethods", true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return childNormDetailsList;
    }

    /**
     * Makes sure RtCallSummary has a row for the current RouteRepository.routeKey. When a row
     * already exists, nothing changes. Otherwise the table is emptied for every route, today's
     * planned calls are counted and a fresh row is inserted as pending transmit (2). All other
     * counters start at 0 and are filled later by updateCallSummary.
     */
    public final void setCallSummary() {
        SyncState objContext = database;
        LinkedHashMap htQueryParams = new LinkedHashMap();
        try {
            String cmdText;

            htQueryParams.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            cmdText = "SELECT COUNT(RouteKey) RecordCount FROM RtCallSummary WHERE RouteKey = ?RouteKey";
            cmdText = objContext.getXsdDbAdapter().replaceTokens(cmdText, htQueryParams);
            int iRecordCount = objContext.getXsdDbAdapter()
                    .executeScalarInt(cmdText);

            AppLogger.info("setCallSummaryDetails iRecordCount:"
                    + iRecordCount, "DbCallSummary");

            if (iRecordCount == 0) {
                // calculateWeekDay runs for today's date before routeWeek and routeDay are read
                // below for the planned-call count.
                new RouteRepository(context, 4).calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));
                // This delete has no route filter, so a summary row left from an earlier route is
                // removed before the new one is written.
                objContext.getXsdDbAdapter()
                        .executeNonQuery("DELETE FROM RTCallSummary");

                htQueryParams.clear();
                htQueryParams.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
                htQueryParams.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
                // Counts every customer sequenced for this week and day, without a RouteKey
                // filter. For example, 12 sequenced customers give InPlanCustomers = 12.
                String query = "SELECT COALESCE(COUNT(CustomerID),0) AS Plannedcalls FROM RtRouteSequence "
                        + "WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay";
                query = objContext.getXsdDbAdapter().replaceTokens(query, htQueryParams);
                int iPlannedCalls = (int) objContext.getXsdDbAdapter()
                        .executeScalarLong(query);

                htQueryParams.clear();
                htQueryParams.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                htQueryParams.put("\\?InPlanCustomers", String.valueOf(iPlannedCalls));
                query = "INSERT INTO RtCallSummary( RouteKey, InPlanCustomers, OutPlanCustomers, UnservicedCustomers, "
                        + "TotalVisited, ProductiveCalls, UnProductiveCalls, NoSaleCalls, TotalPlannedCustomers, TransmitIndicator )"
                        + " VALUES ( ?RouteKey,?InPlanCustomers,0,0,0,0,0,0,0,2)";
                objContext.getXsdDbAdapter().executeInsertOrUpdate(query, htQueryParams);

                AppLogger.info("setCallSummaryDetails with Planned Customers:"
                        + iPlannedCalls, "DbCallSummary");
            }

        } catch (Exception e) {
            AppLogger.logException("setCallSummaryDetails", e,
                    "DbCallSummary", true);
        } finally {
            // The map is cleared in finally on both the normal and the error path.
            htQueryParams.clear();
        }
    }

    /**
     * Recomputes every counter of the current route's summary row from the transaction and visit
     * tables, then marks the row for transmit again. It relies on routeKey, routeWeek and routeDay
     * already being set, and on the row created by setCallSummary.
     */
    public final void updateCallSummary() {
        SyncState objContext = database;
        LinkedHashMap htQueryParams = new LinkedHashMap();
        try {

            htQueryParams.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            // No-sale calls are distinct customers with a type 4 transaction on this route.
            // Productive calls, counted below, are distinct customers with a non-void type 1, 2 or
            // 3 transaction.
            int iNoSaleCalls = (int) objContext.getXsdDbAdapter()
                    .executeScalarLongWithParams("SELECT Count(DISTINCT CustomerID) AS UnServicedCustomers FROM RtCstTrnHeader WHERE TransactionType = 4 AND RouteKey= ?RouteKey", htQueryParams);

            int iTotalVisited = (int) objContext.getXsdDbAdapter()
                    .executeScalarLongWithParams("SELECT Count(Distinct CustomerID) AS NoOfcalls  FROM RtCstOpControl WHERE  RouteKey= ?RouteKey", htQueryParams);

            int iProductiveCalls = (int) objContext.getXsdDbAdapter()
                    .executeScalarLongWithParams("SELECT Count(Distinct CustomerID) AS ProductiveCalls FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 3) AND VoidIndicator = 0 AND RouteKey= ?RouteKey", htQueryParams);

            //Unserved Calls
            htQueryParams.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
            htQueryParams.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
            // Unserviced customers are those planned for today on this route who have no
            // RtCstOpControl entry, that is, planned but not visited.
            String query = "SELECT COUNT(Distinct CustomerID) AS Totalofcalls FROM RtRouteSequence "
                    + "WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND RouteKey= ?RouteKey AND "
                    + "CustomerID NOT IN (SELECT Distinct CustomerID from RtCstOpControl  WHERE RouteKey= ?RouteKey)";
            query = objContext.getXsdDbAdapter().replaceTokensQuoted(query,
                    htQueryParams);
            int iUnservicedCustomers = (int) objContext.getXsdDbAdapter()
                    .executeScalarLong(query);
            //Unproductive calls
            int iUnProductiveCalls = iTotalVisited - iProductiveCalls;
            //Offplan calls
            query = "SELECT COALESCE(COUNT(CustomerID),0) AS Plannedcalls FROM RtRouteSequence "
                    + "WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND RouteKey= ?RouteKey";
            query = objContext.getXsdDbAdapter().replaceTokensQuoted(query, htQueryParams);
            int iPlanedCalls = (int) objContext.getXsdDbAdapter()
                    .executeScalarLong(query);
            // Worked example: 10 planned, 8 visited (7 of them on plan) and 5 productive.
            // Unserviced is 3, unproductive is 8 − 5 = 3, and out-of-plan is 3 + 8 − 10 = 1, which
            // is the one visit made to a customer off the plan.
            int iOutPlanCustomers =
                    iUnservicedCustomers + iTotalVisited - iPlanedCalls;

            // The map is rebuilt so that only the update tokens and RouteKey remain for the
            // UPDATE.
            htQueryParams.clear();
            htQueryParams.put("\\?OutPlanCustomers",
                    String.valueOf(iOutPlanCustomers));
            htQueryParams.put("\\?UnservicedCustomers",
                    String.valueOf(iUnservicedCustomers));
            htQueryParams.put("\\?TotalVisited", String.valueOf(iTotalVisited));
            htQueryParams.put("\\?ProductiveCalls",
                    String.valueOf(iProductiveCalls));
            htQueryParams.put("\\?UnProductiveCalls",
                    String.valueOf(iUnProductiveCalls));
            htQueryParams.put("\\?NoSaleCalls", String.valueOf(iNoSaleCalls));
            htQueryParams.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            // TotalPlannedCustomers adds the out-of-plan count to the stored InPlanCustomers.
            // Resetting TransmitIndicator to 2 and clearing TransmitKey makes the updated row
            // pending again for the next transmit pass.
            query = "UPDATE RtCallSummary SET OutPlanCustomers = ?OutPlanCustomers , "
                    + "UnservicedCustomers = ?UnservicedCustomers, "
                    + "TotalVisited = ?TotalVisited , "
                    + "ProductiveCalls = ?ProductiveCalls, "
                    + "UnProductiveCalls = ?UnProductiveCalls, "
                    + "NoSaleCalls = ?NoSaleCalls, "
                    + "TotalPlannedCustomers = InPlanCustomers + ?OutPlanCustomers, "
                    + "TransmitIndicator = 2, TransmitKey = '' WHERE RouteKey = ?RouteKey";
            objContext.getXsdDbAdapter().executeInsertOrUpdate(query, htQueryParams);

            AppLogger.info("updateCallSummaryDetails with details:"
                            + RouteRepository.routeKey + "," + iOutPlanCustomers
                            + "," + iUnservicedCustomers + "," + iTotalVisited
                            + "," + iProductiveCalls + "," + iUnProductiveCalls
                            + "," + iNoSaleCalls,
                    "DbCallSummary");

        } catch (Exception e) {
            AppLogger.logException("updateCallSummaryDetails", e,
                    "DbCallSummary", true);
        } finally {
            htQueryParams.clear();
        }
    }

    /**
     * Returns the ids of norms whose KPI logic has RealTimeUpate = 1. These are the norms whose
     * achievements the two daily-achievement updaters can change as transactions happen.
     */
    public final ArrayList getRealTimeTargetNormIds() {
        ArrayList realTimeTargetNorms = new ArrayList();
        try {
            String query = "SELECT A.NormID AS NormID FROM RtNormDefinition "
                    + "AS A INNER JOIN RtKPICalculationLogic AS B ON A.NormID = B.NormID "
                    + "WHERE B.RealTimeUpate = 1";

            Cursor dbCursor = database.getXsdDbAdapter()
                    .getRecordsByQuery(query);

            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    do {
                        realTimeTargetNorms.add(dbCursor.getInt(dbCursor
                                .getColumnIndex("NormID")));
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("getRealTimeTargetNorms", ex, SyncRepository.class
                    .getSimpleName(), true);
        }
        return realTimeTargetNorms;
    }

    /**
     * Adjusts the route-level DailyAchievement of the real-time KPI linked to a norm. It adds the
     * amount, or subtracts it when deduct is true. A norm with no real-time KPI leaves the table
     * unchanged.
     */
    public final void updateRouteDailyAchievement(int iNormID,
                                            int iDailyAchievement, boolean deduct) {
        SyncState objContext = database;
        LinkedHashMap htQueryParams = new LinkedHashMap();
        try {
            String query;

            htQueryParams.put("\\?NormID", String.valueOf(iNormID));
            query = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = ?NormID AND RealTimeUpate = 1";
            query = objContext.getXsdDbAdapter().replaceTokens(query, htQueryParams);
            String sIndicator = objContext.getXsdDbAdapter().executeScalarString(query);
            // The indicator is stored quoted for the UPDATE's ?KPIIndicator token.
            htQueryParams.put("\\?KPIIndicator",
                    CommonUtils.toSqlString(sIndicator));

            if (sIndicator.length() > 0) {
                // In mode 0 the caller's amount is applied as given. In any other mode the amount
                // is replaced by updatePerfectStoreThreshold's result, 1 when the current
                // customer's outlet flag flipped and 0 otherwise. That call also writes the flag.
                // So in those modes the route total moves by at most one outlet per call.
                switch (AppConfig.perfectStoreMode) {
                    case 0: {
                        query = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + ?achieved WHERE KPIIndicator = ?KPIIndicator";
                        if (deduct)
                            query = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - ?achieved WHERE KPIIndicator = ?KPIIndicator";
                        break;
                    }

                    default: {
                        iDailyAchievement = updatePerfectStoreThreshold(sIndicator);
                        query = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + ?achieved WHERE KPIIndicator = ?KPIIndicator";
                        if (deduct)
                            query = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - ?achieved WHERE KPIIndicator = ?KPIIndicator";
                        break;
                    }
                }

                // The amount is added only after the switch because the perfect-store branch may
                // have replaced it.
                htQueryParams.put("\\?achieved",
                        String.valueOf(iDailyAchievement));
                if (!query.equals("")) {
                    objContext.getXsdDbAdapter().executeNonQueryWithParams(query,
                            htQueryParams);
                }
            }

        } catch (Exception e) {
            AppLogger.logException("updateIQDailyAchievement", e,
                    SyncRepository.class.getSimpleName(), true);
        } finally {
            htQueryParams.clear();
        }
    }

    /**
     * Applies the same real-time KPI lookup as updateRouteDailyAchievement, but to the given
     * customer's RtCustomerTarget row. The caller's amount is always used, with no perfect-store
     * step. deduct chooses subtraction.
     */
    public final void updateCustomerDailyAchievement(int iNormID,
                                               int iDailyAchievement, int currentCustomerId, boolean deduct) {
        SyncState objContext = database;
        LinkedHashMap htQueryParams = new LinkedHashMap();
        try {
            String query;

            htQueryParams.put("\\?NormID", String.valueOf(iNormID));
            query = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = ?NormID AND RealTimeUpate = 1";
            query = objContext.getXsdDbAdapter().replaceTokens(query, htQueryParams);
            String sIndicator = objContext.getXsdDbAdapter().executeScalarString(query);
            htQueryParams.put("\\?achieved",
                    String.valueOf(iDailyAchievement));
            htQueryParams.put("\\?KPIIndicator",
                    CommonUtils.toSqlString(sIndicator));
            // The customer comes from the parameter, not from CustomerState, so targets of a
            // customer other than the current one can be changed.
            htQueryParams.put("\\?CustomerID", String.valueOf(currentCustomerId));

            if (sIndicator.length() > 0) {

                query = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement + ?achieved  WHERE KPIIndicator = ?KPIIndicator AND CustomerID = ?CustomerID";
                if (deduct)
                    query = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement - ?achieved WHERE KPIIndicator = ?KPIIndicator AND CustomerID = ?CustomerID";
                if (!query.equals("")) {
                    objContext.getXsdDbAdapter().executeNonQueryWithParams(query,
                            htQueryParams);
                }
            }

        } catch (Exception e) {
            AppLogger.logException("updateIQDailyAchievement", e,
                    SyncRepository.class.getSimpleName(), true);
        } finally {
            htQueryParams.clear();
        }
    }

    /**
     * Counts the items a norm requires for a customer, using one of four SalesQueries. When
     * AppConfig.assortmentType is 0, it uses normCountQuery if an authorized item list is set and
     * normItemCountQuery if not. Otherwise it uses distinctHierarchyCountQuery with a list and
     * normHierarchyCountWithCondition without one. The result is parsed with
     * CommonUtils.stringToInt, and 0 is returned on an error.
     */
    public final int getTotalItemsByNorm(int customerId, int normId) {
        LinkedHashMap htQueryParams = new LinkedHashMap();
        int itemCount = 0;
        SyncState objContext;
        try {
            AppLogger.trace("getTotalItemsByNorms",
                    SyncRepository.class.getSimpleName(),
                    2, "TRACE", false);
            htQueryParams.put("\\?CustomerID", Integer.toString(customerId));
            htQueryParams.put("\\?NormID", String.valueOf(normId));
            String query;
            objContext = database;

            if (AppConfig.assortmentType == 0) {
                if (CustomerState.authorizedItemListKey != 0) {
                    htQueryParams.put("\\?AuthorizedItemListKey", String.valueOf(CustomerState.authorizedItemListKey));
                    query = SalesQueries.normCountQuery;
                } else {
                    query = SalesQueries.normItemCountQuery;
                }
            } else {
                // Used only by the non-zero assortment types: minOrderQtyMode 1 counts items with
                // MinOrderQty > 0, and any other mode counts items with SuggestedOrder > 0. The
                // text is spliced into the query through the ?Condition token.
                String sCondition;
                if (AppConfig.minOrderQtyMode == 1) {
                    sCondition = " AND MinOrderQty > 0";
                } else {
                    sCondition = " AND SuggestedOrder > 0";
                }
                htQueryParams.put("\\?Condition", sCondition);


                if (CustomerState.authorizedItemListKey != 0) {
                    htQueryParams.put("\\?AuthorizedItemListKey", String.valueOf(CustomerState.authorizedItemListKey));
                    query = SalesQueries.distinctHierarchyCountQuery;
                } else {
                    query = SalesQueries.normHierarchyCountWithCondition;
                }
            }

            // All tokens are substituted here, so the chosen query must use only tokens present in
            // the map.
            query = objContext.getXsdDbAdapter().replaceTokens(query, htQueryParams);

            if (query != null && !query.equals("")) {
                itemCount = CommonUtils
                        .stringToInt(objContext.getXsdDbAdapter().executeScalarString(
                                query));
            }
        } catch (Exception e) {
            AppLogger.logException("getTotalItemsByNorms", e,
                    SyncRepository.class.getSimpleName(), true);
        }

        return itemCount;
    }

    /**
     * Returns one more than the highest ServiceRequestID, or 1 for an empty table; a maximum of 41
     * gives 42. It also returns 1 when the query fails.
     */
    public final long getNextServiceRequestId() {
        long iServiceRequestId = 1;
        try {
            String query = "SELECT COALESCE(MAX(ServiceRequestID)+1,1) FROM xdServiceRequest ";
            iServiceRequestId = database
                    .getXsdDbAdapter()
                    .executeScalarLong(query);
        } catch (Exception ex) {
            AppLogger.logException("getIssueListForModule", ex,
                    SyncRepository.class.getSimpleName(), true);
        }
        return iServiceRequestId;
    }

    /**
     * Builds the reason list for the chosen module, marks the codes named in issuesSelectedArray
     * as selected and appends an "Others" entry. The module is identified by its position in
     * allModules: the first to fourth entries map to reason modules 54 to 57, and no match gives
     * 0.
     */
    public final ArrayList getIssueList(CharSequence dataObj, CharSequence[] allModules, String issuesSelectedArray) {
        ArrayList alReasons = new ArrayList();
        Cursor dbCursor = null;
        int moduleId = 0;

        try {
            String[] selectedArray = null;

            // The selection is a comma-separated list of codes. "A1,B2" marks the rows coded A1
            // and B2, ignoring case. Spaces are not trimmed, so " B2" would not match.
            if (issuesSelectedArray != null && !issuesSelectedArray.isEmpty()) {
                selectedArray = issuesSelectedArray.split(",");
            }

            if (dataObj != null && allModules != null && allModules.length > 0) {
                // Checks run in order and stop at the first match. If allModules is too short for
                // the comparison that is reached, the array read throws. The exception is logged
                // and the list is returned without the Others entry.
                if (dataObj.equals(allModules[0])) {
                    moduleId = 54;
                } else if (dataObj.equals(allModules[1])) {
                    moduleId = 55;
                } else if (dataObj.equals(allModules[2])) {
                    moduleId = 56;
                } else if (dataObj.equals(allModules[3])) {
                    moduleId = 57;
                }
                dbCursor = DbCommon.getReasons(moduleId);

                if (dbCursor != null && dbCursor.moveToFirst()) {
                    do {
                        ReasonEntry objIssueRow = new ReasonEntry();
                        objIssueRow.description = dbCursor
                                .getString(dbCursor.getColumnIndex("Description"));
                        objIssueRow.code = dbCursor
                                .getString(dbCursor.getColumnIndex("Code"));

                        // set selected flag
                        if (selectedArray != null) {
                            for (int businessType = 0; businessType < selectedArray.length; businessType++) {
                                String issueCode = selectedArray[businessType];
                                if (issueCode != null && issueCode.equalsIgnoreCase(objIssueRow.code)) {
                                    objIssueRow.selected = true;
                                    break;
                                }
                            }
                        }
                        alReasons.add(objIssueRow);
                    } while (dbCursor.moveToNext());
                }
            }

            // When no exception occurs, an "Others" entry with no code ends the list, even when
            // dataObj is null or allModules is empty and no reasons were read.
            ReasonEntry objIssueRow = new ReasonEntry();
            objIssueRow.description = context.getResources()
                    .getString(R.string.Lbl_Others);
            alReasons.add(objIssueRow);
        } catch (Exception ex) {
            AppLogger.logException("getIssueListForModule", ex,
                    SyncRepository.class.getSimpleName(), true);
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return alReasons;
    }

    /**
     * Saves a service request with a serviceRequestId of -1 as a new row. Any other id updates the
     * existing row of the current route and customer. Text values are quoted with
     * CommonUtils.toSqlString. The method returns true when the statement runs without throwing,
     * even if the UPDATE matched no row.
     */
    public final boolean saveServiceRequest(ServiceRequest myRequest) {
        try {
            String sQuery = "";
            if (myRequest.serviceRequestId == -1) {
                // A new row gets the next free id, the current route, location and customer, and
                // fixed values: RequestSource 2, ApplicationType 1, IsNew 1 and TransmitIndicator
                // 2. RequestDate is SQLite's DATETIME('now'), which is in UTC.
                sQuery = "INSERT INTO xdServiceRequest ( RouteNumber,ServiceRequestID ,RouteKey, LocationID, "
                        +
                        "CustomerID, RequestType, RequestSource, ApplicationType, RequestDate, RequestTitle, " +
                        "RequestImageURL, RequestText, ModuleName, IssueType, IsNew, RequestStatus, ReasonCodes, TransmitIndicator " +
                        ((myRequest.assetId == -1) || (myRequest.assetId ==
                                0) ? "" : ",AssetID") + ")" +
                        " VALUES( "
                        + RouteRepository.routeNumber + ","
                        + getNextServiceRequestId() + ", "
                        + RouteRepository.routeKey
                        + "," + RouteRepository.locationId + ","
                        + CustomerState.customerId + "," + myRequest.requestType + ","
                        +
                        Integer.toString(2) + ","
                        + Integer.toString(1) + ","
                        + "DATETIME('now')," + CommonUtils.toSqlString(myRequest.requestTitle)
                        +
                        ","
                        + CommonUtils.toSqlString(myRequest.requestImageUrl) + ","
                        +
                        CommonUtils.toSqlString(myRequest.requestText) +
                        "," +

                        CommonUtils.toSqlString(myRequest.moduleName) +
                        "," +
                        CommonUtils.toSqlString(myRequest.issueType) +
                        "," +
                        Integer.toString(1) + ","
                        + myRequest.requestStatus + ","
                        + CommonUtils.toSqlString(myRequest.reasonCodes) +
                        ",2" +
                        ((myRequest.assetId == -1) ||
                                (myRequest.assetId == 0) ? "" : ("," + myRequest.assetId)) + ")";
            } else {
                // An update also refreshes RequestDate. AssetID is left unchanged when assetId is
                // -1 or 0.
                sQuery = "UPDATE xdServiceRequest SET " +
                        "RequestDate = DATETIME('now'), " +
                        "RequestType = " + myRequest.requestType +
                        ", RequestTitle = " + CommonUtils.toSqlString(myRequest.requestTitle) +
                        ", RequestImageURL = " +
                        CommonUtils.toSqlString(myRequest.requestImageUrl) + ", RequestText = "
                        + CommonUtils.toSqlString(myRequest.requestText) +
                        ", ModuleName = " +
                        CommonUtils.toSqlString(myRequest.moduleName) +

                        ", IssueType = " +
                        CommonUtils.toSqlString(myRequest.issueType) +
                        ", ReasonCodes = " +
                        CommonUtils.toSqlString(myRequest.reasonCodes) +
                        ((myRequest.assetId == -1) || (myRequest.assetId == 0) ? "" :
                                (", AssetID = " + myRequest.assetId))
                        + "  WHERE ServiceRequestID = "
                        + myRequest.serviceRequestId + " AND RouteKey = "
                        + RouteRepository.routeKey + " AND CustomerID = "
                        + CustomerState.customerId;
            }
            database
                    .getXsdDbAdapter()
                    .executeNonQuery(sQuery);
            return true;
        } catch (Exception ex) {
            AppLogger.logException("insertReqRecord", ex, SyncRepository.class
                    .getSimpleName(), true);
        }
        return false;
    }

    /**
     * Loads one request by customer and id into a ServiceRequest. It returns null when no row
     * matches or the query fails. Only the first row is read.
     */
    public final ServiceRequest getServiceRequest(int p_iCustomerId, int p_iRequestId) {
        Cursor dbCursor = null;
        ServiceRequest myRequest = null;
        try {
            String sQuery = "SELECT * FROM xdServiceRequest " +
                    "WHERE CustomerID = " + p_iCustomerId + " AND ServiceRequestID = "
                    + p_iRequestId;
            dbCursor = database
                    .getXsdDbAdapter()
                    .getRecordsByQuery(sQuery);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                myRequest = new ServiceRequest();

                myRequest.issueType = dbCursor.getString(dbCursor
                        .getColumnIndex("IssueType"));
                myRequest.moduleName = dbCursor.getString(dbCursor
                        .getColumnIndex("ModuleName"));
                // The stored date is converted from yyyy-MM-dd to MM/dd/yyyy for display.
                myRequest.requestDate = CommonUtils
                        .convertDateFormat(dbCursor.getString(dbCursor
                                        .getColumnIndex("RequestDate")),
                                "yyyy-MM-dd", "MM/dd/yyyy");
                myRequest.requestImageUrl = dbCursor.getString(dbCursor
                        .getColumnIndex("RequestImageURL"));
                myRequest.requestText = dbCursor.getString(dbCursor
                        .getColumnIndex("RequestText"));
                myRequest.requestTitle = dbCursor.getString(dbCursor
                        .getColumnIndex("RequestTitle"));
                myRequest.responseText = dbCursor.getString(dbCursor
                        .getColumnIndex("ResponseText"));
                myRequest.requestType = dbCursor.getInt(dbCursor
                        .getColumnIndex("RequestType"));
                myRequest.requestStatus = dbCursor.getInt(dbCursor
                        .getColumnIndex("RequestStatus"));
                myRequest.serviceRequestId = dbCursor.getInt(dbCursor
                        .getColumnIndex("ServiceRequestID"));
                // IsNew is stored as an integer; only 1 reads as true.
                myRequest.isNew = dbCursor.getInt(dbCursor
                        .getColumnIndex("IsNew")) == 1;
                myRequest.reasonCodes = dbCursor.getString(dbCursor
                        .getColumnIndex("ReasonCodes"));

            }
        } catch (Exception ex) {
            AppLogger.logException("getRequestWithId", ex, SyncRepository.class
                    .getSimpleName(), true);

        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }

        }
        return myRequest;
    }

    /**
     * Returns an open cursor over route book rows, which the caller must close, or null on an
     * error. With fullRouteBook false, only rows joined to products flagged IsUpdated = 1 are
     * returned, matching on either hierarchy code or item number. A route book row that matches
     * several such products appears once for each match.
     */
    public static Cursor getRouteBook(boolean fullRouteBook) {
        Cursor dbCursor = null;
        LinkedHashMap htQueryParams = new LinkedHashMap();
        try {
            String sQuery = "";
            if (fullRouteBook) {
                sQuery = "SELECT CustomerID, ItemNumber,ProductHierarchyCode,NormBinaryValues, SuggestedOrder, " +
                        "TargetAchieved, VisitsDone, InvCheckFlag, BuildToQty, MinOrderQty, CustomerHierarchyCode, " +
                        "MaxOrderQty FROM RTROUTEBOOK";
            } else {
                sQuery = "SELECT A.CustomerID AS CustomerID, A.ItemNumber AS ItemNumber,ProductHierarchyCode,NormBinaryValues, " +
                        "SuggestedOrder, TargetAchieved, VisitsDone, InvCheckFlag, BuildToQty, MinOrderQty, A.CustomerHierarchyCode, " +
                        "MaxOrderQty FROM RTROUTEBOOK AS A INNER JOIN RtProduct AS B ON A.ProductHierarchyCode " +
                        "= B.HierarchyCode OR A.ItemNumber = B.ItemNumber  WHERE B.IsUpdated = 1";
            }
            // The parameter map is empty, so the query runs with no substitution.
            if (!sQuery.equals("")) {
                dbCursor = SyncState.getInstance()
                        .getXsdDbAdapter()
                        .getRecordsWithParams(sQuery, htQueryParams);
            }
        } catch (Exception ex) {
            AppLogger.logException("getRouteBookDetails", ex, "SyncMethods", true);
        } finally {

            htQueryParams.clear();
        }
        return dbCursor;
    }


}
