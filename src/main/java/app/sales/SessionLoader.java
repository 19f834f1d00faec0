/*
 * Loads the device's session, tenant, location, route, salesman and related settings from the
 * local database into static fields of shared configuration classes, and builds push-message topic
 * names from some of them. loadMasterData is the main entry point. It reads session control and
 * loads route control, and only when RouteRepository.routeKey is positive does it go on. It then
 * calls loadTenantAndLocation(0) and reads route, salesman, vehicle, product-group, mail and
 * start/end-day data in that fixed order. Each query step catches and logs its own exception, so a
 * failing step leaves its targets unchanged and the later steps still run. subscribeToTopics reads
 * the tenant values that loadTenantAndLocation caches, so it should run after that load.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import app.util.CommonUtils;
import app.util.SyncState;
import app.logging.AppLogger;
import app.order.OrderCounter;
import app.promotion.RouteRepository;
import app.features.RouteDataHelper;

/** Loads session and configuration data from the local database. */
public final class SessionLoader {

    /**
     * Context used to build the AppConfig and SyncRepository objects and the RouteRepository and
     * RouteSettings helpers in the load methods; it is set once in the constructor and never
     * replaced.
     */
    public final Context context;
    /**
     * Decimal places for amounts; starts at 2 and is overwritten with AppConfig.formatType at the
     * end of every loadTenantAndLocation call, even when both of its queries failed.
     */
    public static int amountDecimals = 2;
    /**
     * Shared date formatter; starts as the default-locale pattern and is replaced by
     * loadTenantAndLocation with one of three English-locale day, month and year orders.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * Keeps the context for the objects built later; the SyncState.getInstance() result is not
     * stored.
     */
    public SessionLoader(Context context) {
        this.context = context;
        SyncState.getInstance();
    }

    /**
     * Returns ForceApplicationUpdate from the first RtMobileAppMaster row, or 0 when the cursor is
     * null, the table is empty or the query throws; the exception is logged, not rethrown.
     */
    public static int getLatestApkVersion() {
        int code = 0;
        try {
            Cursor c = SyncState.getInstance().getDatabase()
                    .getRecordsByQuery("SELECT ForceApplicationUpdate FROM RtMobileAppMaster");
            if (c != null && c.moveToFirst()) {
                code = c.getInt(c.getColumnIndex("ForceApplicationUpdate"));
            }
            if (c != null) c.close();
        } catch (Exception e) {
            AppLogger.logException("getLatestApkVersion", e, "DbMain", true);
        }
        return code;
    }

    /**
     * Holds the value last copied from AppConfig.formatType by loadTenantAndLocation, or 2 before
     * that method has run.
     */
    public static int getAmountDecimals() { return amountDecimals; }

    /**
     * Subscribes to three nested topics, each adding one key to the one before it: principle, then
     * principle plus tenant code, then that plus location code. For cachedBody P1, cachedTitle T1
     * and location code L1 the topics are Principle_P1, Tenant_P1_T1 and Location_P1_T1_L1. A null
     * part is concatenated as the text null.
     */
    public static void subscribeToTopics() {
        FirebaseMessaging.getInstance()
                .subscribeToTopic("Principle_" + RouteDataHelper.cachedBody);
        FirebaseMessaging.getInstance()
                .subscribeToTopic("Tenant_" + RouteDataHelper.cachedBody + "_" + RouteDataHelper.cachedTitle);
        FirebaseMessaging.getInstance()
                .subscribeToTopic("Location_" + RouteDataHelper.cachedBody + "_" + RouteDataHelper.cachedTitle + "_" + AppConfig.locationCode);
    }

    /**
     * Fills the tenant caches and the static AppConfig location fields, then sets amountDecimals
     * and dateFormat. A locationId of 0 adds no filter, so the first row of the tenant and
     * location join is used. Any other id limits the join to that location.
     */
    public final void loadTenantAndLocation(int locationId) {
        SyncState syncState = SyncState.getInstance();
        Cursor cursor;
        try {
            cursor = syncState.getDatabase().getRecordsByQuery(
                    "SELECT TenantID, TenantCode, TenantDescription, PrincipleCode FROM RtTenantDetails");
            // Only the first tenant row is read. TenantCode goes to cachedTitle and PrincipleCode
            // to cachedBody, the two values that subscribeToTopics puts into its topic names.
            if (cursor != null && cursor.moveToFirst()) {
                CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndex("TenantID")));
                RouteDataHelper.cachedTitle = cursor.getString(
                        cursor.getColumnIndex("TenantCode"));
                cursor.getString(cursor.getColumnIndex("TenantDescription"));
                RouteDataHelper.cachedBody = cursor.getString(
                        cursor.getColumnIndex("PrincipleCode"));
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            AppLogger.logException("getTenantDetails", e, RouteDataHelper.class.getSimpleName(), true);
        }

        // A new AppConfig supplies the database handle and the currency and parameter loaders; the
        // location values are written to static AppConfig fields, so they outlive this instance.
        AppConfig config = new AppConfig(context);
        HashMap<String, String> replacements = new HashMap<>();
        // For locationId 42 the ?Condition placeholder in the query below is paired with " WHERE
        // A.LocationID = 42"; for 0 it is paired with an empty string, which leaves the join
        // unfiltered.
        String condition = (locationId != 0) ? " WHERE A.LocationID = " + locationId : "";
        replacements.put("\\?Condition", condition);

        try {
            // COALESCE turns missing address, contact, currency and GST values into empty strings
            // or 0. TradeIDNumber, StateID, ExciseTaxNumber and the other plain columns are not
            // coalesced and can come back null.
            cursor = config.dbCommon.getDatabase().getRecordsWithParams(
                    "SELECT B.TenantID, B.TenantCode, A.LocationID, A.LocationCode, A.LocationName, " +
                            "A.TradeIDNumber,A.SalesTaxNumber,A.ReferenceCode,A.Fax, " +
                            "COALESCE(A.Address,'') AS Address, COALESCE(A.City,'') AS City, " +
                            "COALESCE(A.State,'') AS State, COALESCE(A.Country,'') AS Country, " +
                            "COALESCE(A.Zip,'') AS Zip, COALESCE(A.Phone,'') AS Phone, " +
                            "COALESCE(A.Email,'') AS Email, COALESCE(A.Website,'') AS Website, " +
                            "COALESCE(A.BaseCurrencyID,0) AS BaseCurrencyID , " +
                            "A.ExciseTaxNumber, A.StateID, COALESCE(A.GSTNumber, '') AS GSTNumber, " +
                            "B.PrincipleID, B.PrincipleCode, B.PrincipleName " +
                            "FROM RtLocationDetails AS A " +
                            "INNER JOIN RtTenantDetails AS B ON A.TenantID = B.TenantID ?Condition",
                    replacements);

            // Only the first joined row is used; when no row matches, the static AppConfig fields
            // keep their earlier values.
            if (cursor != null && cursor.moveToFirst()) {
                AppConfig.tenantId = CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndex("TenantID")));
                AppConfig.tenantCode = cursor.getString(cursor.getColumnIndex("TenantCode"));
                AppConfig.locationId = CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndex("LocationID")));
                AppConfig.locationCode = cursor.getString(cursor.getColumnIndex("LocationCode"));
                AppConfig.locationName = cursor.getString(cursor.getColumnIndex("LocationName"));
                AppConfig.address = cursor.getString(cursor.getColumnIndex("Address"));
                AppConfig.city = cursor.getString(cursor.getColumnIndex("City"));
                AppConfig.state = cursor.getString(cursor.getColumnIndex("State"));
                AppConfig.country = cursor.getString(cursor.getColumnIndex("Country"));
                AppConfig.zip = cursor.getString(cursor.getColumnIndex("Zip"));
                AppConfig.phone = cursor.getString(cursor.getColumnIndex("Phone"));
                cursor.getString(cursor.getColumnIndex("Email"));
                cursor.getString(cursor.getColumnIndex("Website"));
                CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndex("BaseCurrencyID")));
                AppConfig.tradeIdNumber = cursor.getString(cursor.getColumnIndex("TradeIDNumber"));
                cursor.getString(cursor.getColumnIndex("SalesTaxNumber"));
                cursor.getString(cursor.getColumnIndex("ReferenceCode"));
                cursor.getString(cursor.getColumnIndex("Fax"));
                cursor.getString(cursor.getColumnIndex("ExciseTaxNumber"));
                AppConfig.stateId = cursor.getString(cursor.getColumnIndex("StateID"));
                AppConfig.gstNumber = cursor.getString(cursor.getColumnIndex("GSTNumber"));
                AppConfig.principleId = cursor.getInt(cursor.getColumnIndex("PrincipleID"));
                AppConfig.principleCode = cursor.getString(cursor.getColumnIndex("PrincipleCode"));
                cursor.getString(cursor.getColumnIndex("PrincipleName"));
                // The base currency code, symbol and exchange rate are loaded only when a location
                // row was found, after the location fields above have been set.
                config.loadBaseCurrencyCode();
                config.loadBaseCurrencySymbol();
                config.readExchangeRate();
            }
            // Location parameters load even when no row matched, with -1 as the second argument;
            // an exception earlier in this try block skips this call.
            if (cursor != null) cursor.close();
            config.loadLocationParameters(context, -1);
        } catch (Exception e) {
            AppLogger.logException("getLocationDetails", e, AppConfig.class.getSimpleName(), true);
        }

        // These assignments run after both try blocks, so they use whatever formatType and
        // dateFormatIndex AppConfig holds even if the queries failed. Index 0 gives dd/MM/yyyy, 1
        // gives MM/dd/yyyy and 2 gives yyyy/MM/dd. Any other index falls back to dd/MM/yyyy.
        amountDecimals = AppConfig.formatType;
        dateFormat = (AppConfig.dateFormatIndex == 0) ? new SimpleDateFormat("dd/MM/yyyy", new Locale("en")) :
                (AppConfig.dateFormatIndex == 1) ? new SimpleDateFormat("MM/dd/yyyy", new Locale("en")) :
                        (AppConfig.dateFormatIndex == 2) ? new SimpleDateFormat("yyyy/MM/dd", new Locale("en")) :
                                new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
    }

    /**
     * Runs the full session bootstrap. RtSessionControl is read first, then route control. All
     * later steps depend on a positive RouteRepository.routeKey, and each has its own try block,
     * so one logged failure does not stop the rest.
     */
    public final void loadMasterData() {
        SyncState syncState = SyncState.getInstance();
        Cursor cursor;
        try {
            cursor = syncState.getDatabase().getRecordsByQuery(
                    "SELECT ProgramName, ProgramVersion, InitialDownload, ApplicationState " +
                            "FROM RtSessionControl");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String programName = CommonUtils.toSqlString(
                            cursor.getString(cursor.getColumnIndex("ProgramName")));
                    String programVersion = CommonUtils.toSqlString(
                            cursor.getString(cursor.getColumnIndex("ProgramVersion")));
                    int initialDownload = cursor.getInt(cursor.getColumnIndex("InitialDownload"));
                    // ApplicationState from the first session row is stored in
                    // ClaimSubmitter.claimCount; the field stays unchanged when the table is empty
                    // or the query fails.
                    ClaimSubmitter.claimCount = cursor.getInt(cursor.getColumnIndex("ApplicationState"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getSessionControlDetails", e, ClaimSubmitter.class.getSimpleName(), true);
        }

        // The routeKey test below reads the static value as it stands after this call; with a key
        // of 0 or less, nothing more in this method runs.
        new RouteRepository(context, 4).loadRouteControl();
        if (RouteRepository.routeKey > 0) {
            // Tenant, location, amount decimals and date format are set before any of the route
            // steps run.
            loadTenantAndLocation(0);
            // The new RouteSettings instance is not kept; the query below goes through its static
            // dbManager, and the results land in static RouteSettings fields.
            new RouteSettings(context);
            try {
                // The inner join with RtRouteControl matches the route whose number equals the
                // route control row's; only the first result is read.
                cursor = RouteSettings.dbManager.getDatabase().getRecordsByQuery(
                        "SELECT A.RouteNumber, A.RouteCode, A.RouteName, " +
                                "COALESCE(A.RouteNameA, '') AS RouteNameA, " +
                                "A.MaxLoadLimit, COALESCE(A.WarehouseID, 0) AS WarehouseID," +
                                "COALESCE(A.CreditLimit, 0) AS CreditLimit, " +
                                "COALESCE(A.ExposureLimit, 0) AS ExposureLimit, " +
                                "A.CurrentHHTVersion,A.CurrentConfigVersion, A.AdminEmail, " +
                                "A.Description FROM RtRouteDetails AS A " +
                                "INNER JOIN RtRouteControl AS B ON A.RouteNumber = B.RouteNumber");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        RouteSettings.routeNumber = CommonUtils.stringToInt(
                                cursor.getString(cursor.getColumnIndex("RouteNumber")));
                        RouteSettings.routeCode = cursor.getString(cursor.getColumnIndex("RouteCode"));
                        RouteSettings.routeName = cursor.getString(cursor.getColumnIndex("RouteName"));
                        RouteSettings.routeNameAlternate = cursor.getString(cursor.getColumnIndex("RouteNameA"));
                        CommonUtils.stringToDouble(
                                cursor.getString(cursor.getColumnIndex("MaxLoadLimit")));
                        RouteSettings.warehouseId = CommonUtils.stringToInt(
                                cursor.getString(cursor.getColumnIndex("WarehouseID")));
                        // The query coalesces a missing credit limit and warehouse id to 0, so
                        // these fields are parsed from "0" rather than from a null string.
                        RouteSettings.creditLimit = CommonUtils.stringToDouble(
                                cursor.getString(cursor.getColumnIndex("CreditLimit")));
                        CommonUtils.stringToDouble(
                                cursor.getString(cursor.getColumnIndex("ExposureLimit")));
                        cursor.getString(cursor.getColumnIndex("CurrentHHTVersion"));
                        cursor.getString(cursor.getColumnIndex("CurrentConfigVersion"));
                        cursor.getString(cursor.getColumnIndex("AdminEmail"));
                        cursor.getString(cursor.getColumnIndex("Description"));
                    }
                    cursor.close();
                }
                // Route parameters load after the route row is read, and also when no row matched;
                // this call uses the static appContext, not this loader's context.
                RouteSettings.loadRouteParameters(RouteSettings.appContext, -1);
            } catch (Exception e) {
                AppLogger.logException("getRouteDetails", e, RouteSettings.class.getSimpleName(), true);
            }

            SyncState salesmanSyncState = SyncState.getInstance();
            Cursor cursor2;
            try {
                // The CASE falls back to SalesmanName when SalesmanNameA is empty or null, so for
                // SalesmanName S1 and SalesmanNameA '' the alternate name read below is S1.
                cursor2 = salesmanSyncState.getDatabase().getRecordsByQuery(
                        "SELECT SalesmanID, SalesmanCode, SalesmanName, " +
                                "CASE WHEN (SalesmanNameA = '' OR SalesmanNameA IS NULL) " +
                                "THEN SalesmanName ELSE COALESCE(SalesmanNameA, SalesmanName) END AS SalesmanNameA, " +
                                "Password, PasswordExpiryDate, HasPasswordModified, Phone, ExposureLimit " +
                                "FROM RtSalesmanDetails");
                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        // Salesman id, code, names and phone go into static CustomerQueries
                        // fields, which keep their earlier values when there is no salesman row.
                        CustomerQueries.salesmanId = CommonUtils.stringToInt(
                                cursor2.getString(cursor2.getColumnIndex("SalesmanID")));
                        CustomerQueries.salesmanCode = cursor2.getString(cursor2.getColumnIndex("SalesmanCode"));
                        CustomerQueries.salesmanName = cursor2.getString(cursor2.getColumnIndex("SalesmanName"));
                        CustomerQueries.salesmanNameAlt = cursor2.getString(cursor2.getColumnIndex("SalesmanNameA"));
                        String text = cursor2.getString(cursor2.getColumnIndex("Password"));
                        String date = cursor2.getString(cursor2.getColumnIndex("PasswordExpiryDate"));
                        int flag = cursor2.getInt(cursor2.getColumnIndex("HasPasswordModified"));
                        CustomerQueries.salesmanPhone = cursor2.getString(cursor2.getColumnIndex("Phone"));
                        double limit = cursor2.getDouble(cursor2.getColumnIndex("ExposureLimit"));
                    }
                    cursor2.close();
                }
            } catch (Exception e) {
                AppLogger.logException("getSalesmanDetails", e, CustomerQueries.class.getSimpleName(), true);
            }

            // The order counter is initialised only after the route, tenant and salesman data
            // above have been loaded.
            OrderCounter.initialize();

            // The vehicle query joins on RtRouteControl, so it matches only the vehicle whose
            // VehicleID equals the route control row's.
            CustomerRepository vehicleRepo = new CustomerRepository(4, 0);
            Cursor vehicleCursor = null;
            try {
                vehicleCursor = vehicleRepo.session.getDatabase().getRecordsByQuery(
                        "SELECT A.VehicleID AS VehicleID,A.VehicleCode AS VehicleCode," +
                                "A.VehicleTitle AS VehicleTitle," +
                                "COALESCE(A.OilChangeLimit,0) AS OilChangeLimit," +
                                "COALESCE(A.LastOilChangePrompt,0) AS LastOilChangePrompt " +
                                "FROM RtVehicleDetails AS A " +
                                "INNER JOIN RtRouteControl AS B ON A.VehicleID = B.VehicleID");
                if (vehicleCursor != null && vehicleCursor.moveToFirst()) {
                    int vId = vehicleCursor.getInt(vehicleCursor.getColumnIndex("VehicleID"));
                    String vCode = vehicleCursor.getString(vehicleCursor.getColumnIndex("VehicleCode"));
                    String vTitle = vehicleCursor.getString(vehicleCursor.getColumnIndex("VehicleTitle"));
                    double oilLimit = vehicleCursor.getDouble(vehicleCursor.getColumnIndex("OilChangeLimit"));
                    double oilPrompt = vehicleCursor.getDouble(vehicleCursor.getColumnIndex("LastOilChangePrompt"));
                }
            } catch (Exception e) {
                AppLogger.logException("getVehicleDetails", e, CustomerRepository.class.getSimpleName(), true);
            } finally {
                // The finally block closes the cursor even when a column read throws.
                if (vehicleCursor != null) vehicleCursor.close();
            }

            try {
                SyncState promotionSyncState = SyncState.getInstance();
                // Counts product groups that have a hierarchy code. Any count above 0 sets
                // promotionAtHierarchyLevel to true. A count of 0 leaves the flag as it was, so
                // this step never resets it to false.
                long count = promotionSyncState.getDatabase().executeScalarLong(
                        "SELECT COUNT(*) FROM RtProductGroup WHERE ProductHierarchyCode IS NOT NULL");
                if (count > 0) promotionSyncState.promotionAtHierarchyLevel = true;
            } catch (Exception e) {
                AppLogger.logException("setPromotionAtHierarchyLevelFlag", e, "DbCommon", true);
            }

            SyncState smtpSyncState = SyncState.getInstance();
            Cursor smtpCursor = null;
            try {
                // Only the first mail-mapping row is read; the finally block closes the cursor
                // whether the read succeeds or throws.
                smtpCursor = smtpSyncState.getDatabase().getRecordsByQuery(
                        "SELECT SMTP_EmailFrom, SMTP_EmailUserName, SMTP_EmailPassword, " +
                                "SMTP_ServerName, SMTP_Port, SMTP_FactorySocket, " +
                                "SMTP_EmailPasswordPlain FROM RtSMTPMapping");
                if (smtpCursor != null && smtpCursor.moveToFirst()) {
                    String smtpFrom = smtpCursor.getString(smtpCursor.getColumnIndex("SMTP_EmailFrom"));
                    String smtpUser = smtpCursor.getString(smtpCursor.getColumnIndex("SMTP_EmailUserName"));
                    String smtpPass = smtpCursor.getString(smtpCursor.getColumnIndex("SMTP_EmailPasswordPlain"));
                    String smtpServer = smtpCursor.getString(smtpCursor.getColumnIndex("SMTP_ServerName"));
                    int smtpPort = smtpCursor.getInt(smtpCursor.getColumnIndex("SMTP_Port"));
                    int smtpTls = smtpCursor.getInt(smtpCursor.getColumnIndex("SMTP_FactorySocket"));
                }
            } catch (Exception e) {
                AppLogger.logException("getSMTPDetails", e, PromotionRepository.class.getSimpleName(), true);
            } finally {
                if (smtpCursor != null) smtpCursor.close();
            }

            // The call summary is set after the route, salesman and vehicle steps, through a
            // SyncRepository built with this loader's context.
            SyncRepository syncRepo = new SyncRepository(context, 0);
            syncRepo.setCallSummary();

            // Start/end-day status is only recomputed when the feature flag is 1. Otherwise
            // currentStep is left as it was.
            if (AppConfig.startEndDayEnabled == 1) {
                SyncState orderSyncState = SyncState.getInstance();
                try {
                    // The numeric route key is appended to the query text, so a key of 15 yields
                    // WHERE RouteKey = 15.
                    String query = "SELECT RouteStartDateTime, RouteEndDateTime FROM RtStartDay " +
                            " WHERE RouteKey = " + RouteRepository.routeKey;
                    Cursor startEndCursor = orderSyncState.getDatabase().getRecordsByQuery(query);
                    if (startEndCursor != null) {
                        // currentStep is set from the first RtStartDay row: 1 when only a start
                        // time is present, 2 when both start and end are present, and 0 when
                        // neither is, when there is no row, or when the cursor is null.
                        if (startEndCursor.moveToFirst() && (startEndCursor.getString(
                                startEndCursor.getColumnIndexOrThrow("RouteStartDateTime")) != null ||
                                startEndCursor.getString(
                                        startEndCursor.getColumnIndexOrThrow("RouteEndDateTime")) != null)) {

                            if (startEndCursor.getString(startEndCursor.getColumnIndexOrThrow(
                                    "RouteStartDateTime")) != null &&
                                    startEndCursor.getString(startEndCursor.getColumnIndexOrThrow(
                                            "RouteEndDateTime")) == null) {
                                orderSyncState.currentStep = 1;
                                String startTime = startEndCursor.getString(
                                        startEndCursor.getColumnIndexOrThrow("RouteStartDateTime"));
                            } else if (startEndCursor.getString(startEndCursor.getColumnIndexOrThrow(
                                    "RouteStartDateTime")) != null &&
                                    startEndCursor.getString(startEndCursor.getColumnIndexOrThrow(
                                            "RouteEndDateTime")) != null) {
                                orderSyncState.currentStep = 2;
                                String startTime = startEndCursor.getString(
                                        startEndCursor.getColumnIndexOrThrow("RouteStartDateTime"));
                                String endTime = startEndCursor.getString(
                                        startEndCursor.getColumnIndexOrThrow("RouteEndDateTime"));
                            } else {
                                // Reached when an end time exists without a start time, which the
                                // outer condition lets through; that case is treated like no
                                // start, with step 0.
                                orderSyncState.currentStep = 0;
                            }
                        } else {
                            orderSyncState.currentStep = 0;
                        }
                        startEndCursor.close();
                    } else {
                        orderSyncState.currentStep = 0;
                    }
                } catch (Exception e) {
                    // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException,
                    // which lands here; currentStep then keeps the value it held before this step.
                    AppLogger.logException("getStartEndDayDetails", e, SessionLoader.class.getSimpleName(), true);
                }
            }
        }
    }

    /** 1 shows the local return menu of the customised forms (value type 57). */
    public static int enabledLocalReturnMenu;

    /**
     * Returns the static flag as it stands; this class never assigns it, so within this class it
     * keeps Java's default of 0.
     */
    public static int getEnabledlocalReturnMenu() {
        return enabledLocalReturnMenu;
    }
}
