/*
 * Keeps one process-wide set of route settings in static fields, which the rest of the app reads
 * through static getters. The constructor resets most of that shared state to defaults and binds
 * the database singleton. loadRouteParameters then fills the numbered fields from parameter
 * tables, falling back from business-type rows to location rows overridden by route rows, and
 * adjusts a few values as it goes. getAllRouteDetails uses the same database handle to build a
 * sorted list of ChatEntry.Line entries, headed by an ALL entry. Because nothing is per-instance,
 * creating a new RouteSettings after a load throws the loaded values away, and dbManager must be
 * set by the constructor or a load before getAllRouteDetails can query.
 */
package app.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.ChatEntry;
import app.promotion.RouteRepository;
import app.util.AppPreferences;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every field and method is static, so an instance has no state of its own; constructing one only
 * runs the reset in the constructor and changes what every other caller sees.
 */
public final class RouteSettings {

    /**
     * Set only by the constructor; loadRouteParameters reads preferences from the Context passed
     * to it, not from this field.
     */
    public static Context appContext;
    /**
     * Both the constructor and loadRouteParameters assign the SyncState singleton here. If neither
     * has run, getAllRouteDetails hits a null here, which its catch logs, and it returns an empty
     * list.
     */
    public static SyncState dbManager;
    /**
     * Holds the raw string of parameter 239, with no trimming or length check; a NULL column value
     * read through getString can replace the empty default with null.
     */
    public static String param239;
    /**
     * Loaded values are right-padded with '0' to at least eight characters, so callers indexing
     * its characters can rely on eight positions only after a load has supplied parameter 239's
     * neighbour 275.
     */
    public static String param275;
    /**
     * Kept at exactly eight characters by the load rules, except when set directly through
     * setParam287, which checks nothing.
     */
    public static String param287;
    /**
     * Reset to 0.0 by the constructor and not touched by loadRouteParameters; creditLimit further
     * down is a separate field.
     */
    public static double routeCreditLimit;
    /**
     * getAllRouteDetails leaves out the RtRouteDetails row whose RouteNumber equals this value;
     * the constructor sets it to 0 and nothing in this class sets it to anything else.
     */
    public static int routeNumber;
    /**
     * Reset to 0 by the constructor and read through getFlagG; loadRouteParameters never assigns
     * it.
     */
    public static int flagG;

    /**
     * Each paramNNN int receives the ParameterValue of the row whose ParameterID is NNN. The
     * constructor default is 0 except for param301 and param310 (1) and param357 (10). A load that
     * returns no row for an ID leaves the field at whatever value it last had, not at its default.
     */
    public static int param201;
    public static int param202;
    public static int param203;
    public static int param205;
    public static int param207;
    public static int param208;
    public static int param209;
    public static int param210;
    public static int param211;
    public static int param213;
    public static int param214;
    public static int param220;
    public static int param223;
    public static int param243;
    public static int param245;
    public static int param246;
    public static int param247;
    public static int param255;
    public static int param258;
    public static int param270;
    public static int param277;
    public static int param279;
    public static int param280;
    public static int param282;
    public static int param283;
    public static int param285;
    public static int param286;
    public static int param288;
    public static int param290;
    public static int param291;
    public static int param300;
    public static int param301;
    public static int param302;
    public static int param303;
    public static int param304;
    public static int param305;
    public static int param306;
    public static int param310;
    public static int param312;
    public static int param314;
    public static int param316;
    public static int param317;
    public static int param318;
    public static int param319;
    public static int param322;
    public static int param325;
    public static int param326;
    public static int param327;
    public static int param335;
    public static int param337;
    public static int param342;
    public static int param343;
    public static int param347;
    public static int param353;
    public static int param355;
    public static int param357;
    public static int param359;
    public static int param360;
    public static int param363;
    public static int param375;
    public static int param376;
    public static int param377;
    public static int param378;
    public static int param388;
    public static int param390;
    public static int param395;
    public static int param397;
    public static int param398;
    public static int param400;
    public static int param763;
    public static int param780;
    public static int param781;

    /**
     * Overwrites shared static state, so it has to run before loadRouteParameters; running it
     * afterwards wipes the loaded values. Apart from routeCode, routeName and routeNameAlternate,
     * the fields declared further down are not reset here, and param387 is among them.
     */
    public RouteSettings(Context context) {
        appContext = context;
        // With 0 here, getAllRouteDetails leaves out only routes numbered 0 until routeNumber is
        // assigned.
        routeNumber = 0;
        // Binds the shared database handle, so getAllRouteDetails can run straight after
        // construction without a load.
        dbManager = SyncState.getInstance();

        // Initialize fields
        routeCode = "";
        routeName = "";
        routeNameAlternate = "";
        routeCreditLimit = 0.0;
        flagG = 0;

        param201 = 0;
        param202 = 0;
        param203 = 0;
        param205 = 0;
        param207 = 0;
        param208 = 0;
        param209 = 0;
        param210 = 0;
        param211 = 0;
        param213 = 0;
        param214 = 0;
        param220 = 0;
        param223 = 0;
        param239 = "";
        param243 = 0;
        param245 = 0;
        param246 = 0;
        param247 = 0;
        param255 = 0;
        param258 = 0;
        param270 = 0;
        // This default is six characters long. The eight-character padding in loadRouteParameters
        // applies only to values read from the database, so getParam275 returns these six
        // characters until parameter 275 is loaded.
        param275 = "111110";
        param277 = 0;
        param326 = 0;
        param327 = 0;
        param335 = 0;
        param337 = 0;
        param342 = 0;
        param343 = 0;
        param347 = 0;
        param353 = 0;
        param355 = 0;
        // One of the few non-zero defaults; it stays 10 unless a loaded row with ParameterID 357
        // replaces it.
        param357 = 10;
        param359 = 0;
        param360 = 0;
        param363 = 0;
        param376 = 0;
        param378 = 0;

        // Defaults to 1 rather than 0, so code that treats 0 as off sees this setting as on before
        // any load.
        param301 = 1;
        param279 = 0;
        param280 = 0;
        param282 = 0;
        param283 = 0;
        param285 = 0;
        param286 = 0;
        // This is the same eight-character fallback that loadRouteParameters uses when a loaded
        // value is too short.
        param287 = "11111111";
        param288 = 0;
        param290 = 0;
        param291 = 0;
        param300 = 0;
        param302 = 0;
        param303 = 0;
        param304 = 0;
        param305 = 0;
        param306 = 0;
        // Like param301, it starts at 1, so it is on until parameter 310 loads a different value.
        param310 = 1;
        param312 = 0;
        param314 = 0;
        param316 = 0;
        param317 = 0;
        param318 = 0;
        param319 = 0;
        param322 = 0;
        param325 = 0;
        param375 = 0;
        param377 = 0;
        param388 = 0;
        param390 = 0;
        param395 = 0;
        param763 = 0;
        param397 = 0;
        param398 = 0;
        param780 = 0;
        param781 = 0;
        param400 = 0;
    }

    /**
     * Runs one three-part UNION query and turns each row into a ChatEntry.Line, with a fixed ALL
     * line first. lineRank records which source a row came from: 1 for routes, 2 for xdUserList
     * and 3 for xcUserList. On any exception it logs and returns what it has built so far. That is
     * an empty list if the query itself failed, or at least the ALL line if it failed afterwards.
     */
    public static ArrayList<ChatEntry.Line> getAllRouteDetails() {
        // A new list on every call; nothing is cached between calls.
        ArrayList<ChatEntry.Line> routeHdr = new ArrayList<>();
        try {
            ChatEntry rHdr = new ChatEntry();

            // UNION, not UNION ALL, drops rows that match in all four columns, and the ORDER BY
            // sorts the combined result by UserName. The current route is left out by comparing
            // RouteNumber with the int from getRouteNumber(), which is concatenated straight into
            // the SQL. For route names, RouteNameA falls back to RouteName when it is NULL.
            String cmd = "SELECT RouteCode AS UserCode, "
                    + "RouteName AS UserName, "
                    + "COALESCE(RouteNameA, RouteName) AS UserNameA, "
                    + "1 AS UserType "
                    + " FROM RtRouteDetails WHERE RouteNumber != " + getRouteNumber()
                    + " UNION "
                    + "SELECT UserName AS UserCode, "
                    + "Description AS UserName, "
                    + "Description AS UserNameA, "
                    + "2 AS UserType "
                    + "FROM xdUserList "
                    + " UNION "
                    + "SELECT QueueName AS UserCode , "
                    + "UserName, Description AS UserNameA, "
                    + "3 AS UserType "
                    + "FROM xcUserList "
                    + "ORDER BY UserName";

            // The cursor may come back null; that case is handled below by skipping the loop,
            // which leaves only the ALL line.
            Cursor cRouteHdr = dbManager.getDatabase().getRecordsByQuery(cmd);

            // Added before reading the cursor, so it stays first whatever the ORDER BY produces.
            ChatEntry.Line aHdr = new ChatEntry.Line();
            // The ALL code uses a '.' separator, while other non-queue entries use '_'. With a
            // tenant code of "T", the ALL line is "T.ALL" and route R5 becomes "T_R5".
            aHdr.lineCode = AppConfig.tenantCode + ".ALL";
            aHdr.lineName = "ALL";
            aHdr.lineNote = "ALL";
            // Rank 1 is also the rank given to route rows, so lineRank alone can't tell the ALL
            // line from a route.
            aHdr.lineRank = 1;
            routeHdr.add(aHdr);

            // A null cursor, or one with no rows (moveToFirst returns false), skips the loop, and
            // the list holds only the ALL line.
            if (cRouteHdr != null) {
                if (cRouteHdr.moveToFirst()) {
                    do {
                        // A fresh Line is created for each row because the list keeps references;
                        // reusing one object would leave every entry holding the last row's
                        // values.
                        aHdr = new ChatEntry.Line();
                        // Queue users (type 3) keep their code as is; others get the prefix
                        if (cRouteHdr.getInt(cRouteHdr.getColumnIndex("UserType")) == 3) {
                            aHdr.lineCode = cRouteHdr.getString(cRouteHdr.getColumnIndex("UserCode"));
                        } else {
                            // Route rows (type 1) and xdUserList rows (type 2) get the tenant code
                            // and '_' in front, so a type-2 user "u1" under tenant "T" becomes
                            // "T_u1".
                            aHdr.lineCode = AppConfig.tenantCode + "_" + cRouteHdr.getString(cRouteHdr.getColumnIndex("UserCode"));
                        }
                        aHdr.lineName = cRouteHdr.getString(cRouteHdr.getColumnIndex("UserName"));
                        aHdr.lineNote = cRouteHdr.getString(cRouteHdr.getColumnIndex("UserNameA"));
                        // The UserType literal from the SQL becomes lineRank, so a caller can
                        // group entries by their source table.
                        aHdr.lineRank = cRouteHdr.getInt(cRouteHdr.getColumnIndex("UserType"));
                        routeHdr.add(aHdr);

                    } while (cRouteHdr.moveToNext());
                }
                // Closed only on the normal path; an exception thrown inside the loop goes
                // straight to the catch below.
                cRouteHdr.close();
            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so callers always get a list back,
            // possibly empty or incomplete, and never an exception.
            AppLogger.logException("getAllRouteDetails", ex, "DbCreditControl", true);
        }
        // The list is never null.
        return routeHdr;
    }

    public static int getParam223() {
        return param223;
    }

    public static int getParam314() {
        return param314;
    }

    public static int getParam397() {
        return param397;
    }

    public static int getParam319() {
        return param319;
    }

    public static int getParam335() {
        return param335;
    }

    public static int getParam306() {
        return param306;
    }

    public static int getParam375() {
        return param375;
    }

    /**
     * Returns at least eight characters only after a load has supplied parameter 275; before that
     * it returns the constructor's six-character default.
     */
    public static String getParam275() {
        return param275;
    }

    /**
     * loadRouteParameters also calls this while loading, to check the length of the value it just
     * read.
     */
    public static String getParam287() {
        return param287;
    }

    public static int getParam282(){
        return param282;
    }

    public static int getParam246() {
        return param246;
    }

    /**
     * getAllRouteDetails calls this to build its exclusion filter.
     */
    public static int getRouteNumber() {
        return routeNumber;
    }

    /**
     * Reads one parameter query, or its fallback, and copies known ParameterIDs into the static
     * fields row by row. A customerNumber of -1 goes straight to location/route parameters; any
     * other value first tries business-type parameters for that number. Fields whose ID is absent
     * from the result keep their current values. Exceptions are logged and not rethrown, so a
     * partial load is possible.
     */
    public static void loadRouteParameters(Context context, int customerNumber) {
        // Re-fetches the singleton so this static method works even if no RouteSettings was ever
        // constructed.
        dbManager = SyncState.getInstance();
        int paramID, paramValue;
        // paramValue and paramText are locals. Values read into them for the IDs that have no
        // field end with this call.
        String paramText = "";

        // Reads preferences from the "AppConfig" file of the Context passed in, not from
        // appContext.
        SharedPreferences getPrefs = context.getSharedPreferences(
                "AppConfig", Context.MODE_PRIVATE);

        // A snapshot of every preference, taken once before the loop; only the case for ID 278
        // reads it.
        Map<String, ?> allEntries = getPrefs.getAll();
        SharedPreferences.Editor editor = getPrefs.edit();

        try {
            String cmd;
            // The location table is the base. The LEFT JOIN returns every ID in
            // RtLocationParameters, and COALESCE uses the route table's value when a matching
            // route row has a non-null value. A route parameter whose ID has no location row is
            // not returned at all.
            if (customerNumber == -1) {
                cmd = "SELECT "
                        + "COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, "
                        + "COALESCE(B.ParameterValue, A.ParameterValue) AS ParameterValue "
                        + "FROM RtLocationParameters AS A LEFT JOIN RtRouteParameters AS B ON A.ParameterID = B.ParameterID ";
            } else {
                // Rows for this BusinessType and rows with a NULL BusinessType both match, and the
                // same goes for RouteType. Whatever DbCommon.getCategoryCodeFilter returns is
                // spliced between the two conditions. ORDER BY groups rows by ID, but when several
                // rows share an ID, the one read last sets the field.
                cmd = "SELECT ParameterID, ParameterValue FROM RtBusinessTypeParameters "
                        + "WHERE (BusinessType = " + customerNumber + " OR BusinessType IS NULL) "
                        + DbCommon.getCategoryCodeFilter()
                        + " AND (RouteType = " + RouteRepository.getRouteType() +  " OR RouteType IS NULL) "
                        + "ORDER BY ParameterID";
            }

            // If this returns even one row, the location/route query is not run. Parameters
            // missing from the business-type rows are then not filled from location data, and keep
            // their previous values.
            Cursor cRoutePara = dbManager.getDatabase().getRecordsByQuery(cmd);

            // Fall back to the location/route parameters when nothing was found
            if (cRoutePara == null || cRoutePara.getCount() == 0) {
                // The empty cursor is closed before the variable is reassigned; otherwise it could
                // no longer be closed.
                if (cRoutePara != null) {
                    cRoutePara.close();
                }
                // The same query text as the customerNumber == -1 branch above.
                cmd = "SELECT "
                        + "COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, "
                        + "COALESCE(B.ParameterValue, A.ParameterValue) AS ParameterValue "
                        + "FROM RtLocationParameters AS A LEFT JOIN RtRouteParameters AS B ON A.ParameterID = B.ParameterID ";
                cRoutePara = dbManager.getDatabase().getRecordsByQuery(cmd);
            }

            // The inner try/finally closes the cursor even when a case throws. The exception then
            // still reaches the outer catch.
            if (cRoutePara != null) {
                try {
                // A result with zero rows makes moveToFirst return false, so no field changes.
                if (cRoutePara.moveToFirst()) {
                    do {
                        // Both queries alias their columns to ParameterID and ParameterValue, so
                        // the same column lookups work whichever query produced the cursor.
                        paramID = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterID"));

                        // There is no default branch. An ID with no case, such as 276, 362 or 386,
                        // is skipped without any effect.
                        switch (paramID) {
                            // In each paramNNN case the row's value is read as an int into the
                            // field of the same number. A later row with the same ID overwrites an
                            // earlier one.
                            case 201:
                                param201 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 202:
                                param202 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 203:
                                param203 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 204:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 205:
                                param205 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 206:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 207:
                                param207 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 208:
                                param208 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 209:
                                param209 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            // Parameter 210 is clamped after reading.
                            case 210:
                                param210 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                // Values above 2 become 1. For example, 5 becomes 1, while 0, 1, 2
                                // and negative values are kept as read.
                                if (param210 > 2) param210 = 1;
                                break;
                            case 211:
                                param211 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 212:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 213:
                                param213 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 214:
                                param214 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 215:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 216:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 217:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 218:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                char c = (paramText == null || paramText.isEmpty()) ? '\0' : paramText.charAt(0);
                                break;
                            case 219:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 220:
                                param220 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 221:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 222:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 223:
                                param223 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 224:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 225:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 226:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 227:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 228:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 229:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 230:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 231:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 232:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 233:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 234:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 235:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 236:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 237:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 238:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 239:
                                // Read as a string; a NULL column value read through getString can
                                // make param239 null.
                                param239 = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 240:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 241:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 242:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 243:
                                // A chained assignment: routePrinter and param243 both receive the
                                // same value, so getParam243 and routePrinter agree after a load.
                                routePrinter = param243 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 244:
                                paramText = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 245:
                                param245 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 246:
                                param246 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 247:
                                param247 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 248:
                            case 249:
                            case 250:
                            case 251:
                            case 252:
                            case 253:
                            case 254:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 255:
                                param255 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 256:
                            case 257:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 258:
                                param258 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 259:
                            case 260:
                            case 261:
                            case 262:
                            case 263:
                            case 264:
                            case 265:
                            case 266:
                            case 267:
                            case 268:
                            case 269:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 270:
                                param270 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 271:
                            case 272:
                            case 273:
                            case 274:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            // Parameter 275 is read as text and padded, not parsed.
                            case 275:
                                param275 = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                // Right-pads with '0' to eight characters. For example, "1101" has
                                // length 4, so count is 4 and the result is "11010000". Values of
                                // eight or more characters stay unchanged. A NULL value leaves
                                // param275 null, and length() then throws, which skips the
                                // remaining rows through the outer catch.
                                if (param275.length() < 8) {
                                    int count = 8 - param275.length();
                                    for (int i = 0; i < count; i++) {
                                        param275 = param275 + '0';
                                    }
                                }

                                break;
                            case 277:
                                param277 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            // Unlike the other cases, the result goes to
                            // AppPreferences.defaultUom. A DEFAULTUOM preference that is missing
                            // or stored as an empty string falls through to this row's
                            // ParameterValue.
                            case 278:
                                // A non-empty DEFAULTUOM preference takes precedence over the route parameter
                                if (allEntries.get("DEFAULTUOM") != null
                                        && (allEntries.get("DEFAULTUOM") == null || allEntries.get("DEFAULTUOM").toString().length() != 0))
                                    AppPreferences.defaultUom = String.valueOf(allEntries.get("DEFAULTUOM"));
                                else AppPreferences.defaultUom = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 279:
                                param279 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 280:
                                param280 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 281:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 282:
                                param282 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 283:
                                param283 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 284:
                            case 289:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 285:
                                param285 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 286:
                                param286 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            // Validated in two steps, and the order matters: the length check runs
                            // first, then route type 10 overrides whatever is left.
                            case 287:
                                param287 = cRoutePara.getString(cRoutePara.getColumnIndex("ParameterValue"));
                                // A value shorter than eight characters, such as "101", is
                                // replaced by "11111111". A NULL value makes length() throw, just
                                // as it does for parameter 275.
                                if (getParam287().length() < 8) setParam287("11111111");
                                // For route type 10 the value is always "01000000", even when the
                                // row held a valid eight-character string.
                                if (RouteRepository.getRouteType() == 10) setParam287("01000000");
                                break;
                            case 288:
                                param288 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 290:
                                param290 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 291:
                                param291 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 292:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 293:
                            case 294:
                            case 295:
                            case 296:
                            case 297:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 298:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 299:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            // Route type 6 never keeps a loaded param300: the value is read and
                            // then cleared straight away.
                            case 300:
                                param300 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                // getRouteType is checked only when a row with ID 300 is read.
                                // Changing the route type later does not clear param300 again
                                // until the next load.
                                if (RouteRepository.getRouteType() == 6)
                                    clearParam300();
                                break;
                            case 301:
                                param301 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 302:
                                param302 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 303:
                                param303 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 304:
                                param304 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 305:
                                param305 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 306:
                                param306 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 307:
                            case 308:
                            case 309:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 310:
                                param310 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 311:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 312:
                                param312 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 313:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 314:
                                param314 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 315:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 316:
                                param316 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 317:
                                param317 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 318:
                                param318 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 319:
                                param319 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 320:
                            case 321:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 322:
                                param322 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 323:
                            case 324:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 325:
                                param325 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 326:
                                param326 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 327:
                                param327 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 328:
                            case 329:
                            case 330:
                            case 331:
                            case 332:
                            case 333:
                            case 334:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 335:
                                param335 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 336:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 337:
                                param337 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 338:
                            case 339:
                            case 340:
                            case 341:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 342:
                                param342 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 343:
                                param343 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 344:
                            case 345:
                            case 346:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 347:
                                param347 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 348:
                            case 349:
                            case 350:
                            case 351:
                            case 352:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 353:
                                param353 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 354:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 355:
                                param355 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 356:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 357:
                                param357 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 358:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 359:
                                param359 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 360:
                                param360 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 361:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 363:
                                param363 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 364:
                            case 365:
                            case 366:
                            case 367:
                            case 368:
                            case 369:
                            case 370:
                            case 371:
                            case 372:
                            case 373:
                            case 374:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 375:
                                param375 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 376:
                                param376 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 377:
                                param377 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 378:
                                param378 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 379:
                            case 380:
                            case 381:
                            case 382:
                            case 383:
                            case 384:
                            case 385:
                                paramValue = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 387:
                                // param387 is declared in the lower block, but like the numbered
                                // fields it is filled here. The constructor does not reset it.
                                param387 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 388:
                                param388 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 390:
                                param390 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 395:
                                param395 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 400:
                                param400 = cRoutePara.getInt(cRoutePara.getColumnIndex("ParameterValue"));
                                break;
                            case 763:
                                // getColumnIndexOrThrow throws IllegalArgumentException if the
                                // column is missing. Both queries alias ParameterValue, so the
                                // lookup succeeds with either cursor.
                                param763 = cRoutePara.getInt(cRoutePara.getColumnIndexOrThrow("ParameterValue"));
                                break;
                            case 397:
                                param397 = cRoutePara.getInt(cRoutePara.getColumnIndexOrThrow("ParameterValue"));
                                break;
                            case 398:
                                param398 = cRoutePara.getInt(cRoutePara.getColumnIndexOrThrow("ParameterValue"));
                                break;
                            case 780:
                                param780 = cRoutePara.getInt(cRoutePara.getColumnIndexOrThrow("ParameterValue"));
                                break;
                            case 781:
                                param781 = cRoutePara.getInt(cRoutePara.getColumnIndexOrThrow("ParameterValue"));
                                break;
                        }
                    } while (cRoutePara.moveToNext());
                }
                } finally {
                    // Runs whether or not the loop completes.
                    cRoutePara.close();
                }
            }

        } catch (Exception ex) {
            // Fields assigned before the failing row keep their new values, and later rows are
            // never read. The caller only sees the log entry, because the method returns normally.
            AppLogger.logException("getRouteParameters", ex, RouteSettings.class.getSimpleName());
        }
    }

    /**
     * Always equals routePrinter after a load, because both are set by the same assignment.
     */
    public static int getParam243() {
        return param243;
    }

    public static int getFlagG() {
        return flagG;
    }

    /**
     * Reads the value loaded for parameter 359; it stays 0 when no row with that ID was read.
     */
    public static int getParam359() {
        return param359;
    }

    /**
     * Called during loading for route type 6. Any call lasts only until the next load reads
     * parameter 300 again.
     */
    public static void clearParam300() {
        param300 = 0;
    }

    /**
     * Assigns without any length check; the eight-character rule is applied only inside
     * loadRouteParameters.
     */
    public static void setParam287(String param287) {
        RouteSettings.param287 = param287;
    }

    /*
     * Route settings that callers read under these names; loadRouteParameters fills the
     * paramNNN fields above, so these keep their defaults until a caller sets them.
     */
    public static int allTransaction;
    /**
     * Apart from routePrinter and param387, which loadRouteParameters fills, and routeCode,
     * routeName and routeNameAlternate, which the constructor resets, the fields in this block
     * keep their declared defaults until code outside this class assigns them.
     */
    public static int autoUploadLogsMode;
    public static int b2bEnabled;
    public static int beatBasedRoute;
    public static int beatMode;
    /**
     * String settings here start as empty strings rather than null, so callers can use them before
     * any assignment.
     */
    public static String beatName = "";
    public static int capturePodAtTransaction;
    public static int checkHierarchyAvailability;
    public static int collectionDetailMode;
    public static String configPassword = "";
    /**
     * A separate field from appContext; the constructor sets only appContext.
     */
    public static android.content.Context context;
    /**
     * Independent of routeCreditLimit; the constructor resets that field but not this one.
     */
    public static double creditLimit;
    public static int customerImageMode;
    public static int customerStatusType;
    public static String dayMask = "";
    public static int enabled360;
    public static int flagR;
    /** Copies of each printed document: one unless the route says otherwise. */
    public static int printCopies = 1;
    public static int printLayout;
    public static int gpsAutoCapture;
    public static int gpsCaptureMode;
    public static int gpsOperationsEnabled;
    public static int gpsTrackingMode;
    public static int invoiceTableEnabled;
    public static int itemEditRestriction;
    public static int jointVisitMode;
    public static String logSuffix = "";
    public static int mandateMode;
    public static int mandateReturnApproval;
    public static int mandatoryStockShowFilter;
    public static int masterGeoCodeMode;
    public static String menuCounterConfig = "";
    public static int mmtEnabled;
    /**
     * Filled by loadRouteParameters from the row with ID 387, even though it sits among the named
     * fields.
     */
    public static int param387;
    public static String password = "";
    public static int photoCaptureMode;
    public static int pjpCheckMode;
    public static int primaryGeoCodeMode;
    public static int printCount;
    public static int returnCollectionScreen;
    public static int returnEditHidden;
    /**
     * One of the three fields in this block that the constructor resets to "".
     */
    public static String routeCode = "";
    public static String routeName = "";
    public static String routeNameAlternate = "";
    public static String routeNo = "";
    /**
     * Receives the same value as param243 when parameter 243 is loaded.
     */
    public static int routePrinter;
    public static String routeText = "";
    public static String salesmanCode = "";
    public static int showAllCustomers;
    public static int showInactiveCustomers;
    public static int tlsdQuantityMode;
    public static int trackReturnRow;
    public static String vendorName = "";
    public static int warehouseId;

    /**
     * Returns printCopies, which starts at 1; nothing in this class changes it.
     */
    public static int getPrintCopies() {
        return printCopies;
    }
    public static int getPrintLayout() {
        return printLayout;
    }

    /*
     * Route settings the screens read under these names (not filled by loadRouteParameters yet),
     * and the app state whose database the route printer setting is written to.
     */
    public static int geoCodeMode;
    /**
     * These start at 0, except customerEditMode, which starts at 1. Neither the constructor nor
     * loadRouteParameters assigns them.
     */
    public static int navigationMode;
    /** Offers the customer home's Edit item. */
    public static int customerEditMode = 1;
    public static int photoUpdateMode;
    public static int salesOrderMode;
    public static int inviteCodeMode;
    public static int assetDetailsMode;
    /**
     * A separate field from dbManager, which is the handle both queries in this class use; nothing
     * in this class assigns it.
     */
    public static app.util.SyncState appSettings;
}
