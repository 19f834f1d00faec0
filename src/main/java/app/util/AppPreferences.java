/*
 * Keeps app settings in static fields and in the private SharedPreferences file named
 * PREFS_XNAPPSALES. loadPreferences copies many stored keys into this class's fields and into the
 * SyncState singleton, while the typed read and write helpers handle one key each. Every method
 * catches any exception, logs it through AppLogger and falls back to a default, so no failure
 * reaches the caller. readStringPreference and all write helpers use the static appContext, which
 * must be assigned first; loadPreferences, readIntPreference and readLongPreference use the
 * context passed in.
 */
package app.util;

import app.logging.AppLogger;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The type App preferences.
 */
public final class AppPreferences {
    /**
     * The constant appContext.
     */
    public static Context appContext;
    /**
     * The constant bluetoothScannerAddress.
     */
    public static String bluetoothScannerAddress = "";
    /**
     * The constant language.
     */
    public static String language = "English";
    /**
     * The default unit of measure (the route setting DEFAULTUOM).
     */
    public static String defaultUom = "";
    /**
     * The constant counter.
     */
    public static int counter = 0;

    /**
     * Read string preference string.
     *
     * @param key the key
     * @return the string
     */
    public static String readStringPreference(String key) {
        // Stays empty when the key is missing or when the lookup throws, for example a
        // NullPointerException while appContext is still null, so an empty result cannot tell an
        // unset key from a failure.
        String value = "";
        try {
            SharedPreferences settings = appContext.getSharedPreferences(
                    "PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            // getString throws ClassCastException if the key holds a non-string value; that case
            // is caught below and also yields an empty string.
            value = settings.getString(key, "");
        } catch (Exception ex) {
            AppLogger.logException("readSharedPreferences", ex,
                    "AppConfig", true);
        }
        return value;
    }

    /**
     * Read shared preferences.
     *
     * @param context the context
     */
    public static void loadPreferences(Context context) {
        // The whole body sits in one try block, so if any read or date conversion throws, fields
        // already assigned keep their new values and every later assignment is skipped, leaving
        // those fields as they were.
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            // Most values land on the shared SyncState instance, so code reading that singleton
            // sees them once this method returns.
            SyncState syncState = SyncState.getInstance();

            // Each field takes the value of the key on its own line; the key string, not the field
            // name, decides which stored setting is read, and a missing key gives an empty string,
            // false or 0.
            bluetoothScannerAddress = settings.getString("BTSCANNERADDR", "");
            syncState.deviceId = settings.getString("BTPRINTERADDRESS", "");

            syncState.enabled = settings.getBoolean("ISLOGGEDIN", false);
            syncState.sessionId = settings.getString("LASTSYNCSERVER_DBTIME", "");
            syncState.tenantId = settings.getString("SERVERBLANKDBUPDATETIME", "");
            syncState.locationId = settings.getString("MOCID", "");
            syncState.routeKey = settings.getString("CURRENTMONTH", "");

            syncState.retryIndex = settings.getInt("JOURNEYPLANNUMBER", 0);
            syncState.tickCount = settings.getInt("ROUTEITEMLISTKEY", 0);
            syncState.autoSync = settings.getBoolean("ISDBENCRYPTED", false);
            settings.getInt("CHECKCHANGEDTABLES", 0);
            // A missing LANGUAGE key replaces the initial "English" with an empty string rather
            // than keeping it.
            language = settings.getString("LANGUAGE", "");

            syncState.authToken = settings.getString("XS_KEY_DEVICE_TOKEN_ID", "");
            syncState.deviceKey = settings.getString("DEVICETIMESYNCKEY", "");
            syncState.userName = settings.getString("ENCRYPTIONKEYSTR", "");
            syncState.currentDocument = settings.getString("TOKENID", "");

            syncState.currentTable = settings.getString("LICENSEKEY", "");
            syncState.downloadCount = settings.getInt("ROUTENO", 0);
            syncState.uploadCount = settings.getInt("SALESMANNUMBER", 0);
            settings.getInt("DEVICENUMBER", 0);
            syncState.uploadPath = settings.getString("SERVICEURL", "");
            // configServerUrl starts out equal to uploadPath, both holding the SERVICEURL value.
            syncState.configServerUrl = syncState.uploadPath;
            syncState.sqlConnectionName = settings.getString("SQLCONNECTIONNAME", "");

            settings.getString("LOGGEDINUSERNAME", "");
            syncState.retryAttempts = settings.getInt("ROUTENUMBER", 0);
            syncState.errorCount = settings.getInt("SALESMANID", 0);
            syncState.hhtId = settings.getInt("HHTID", 0);
            syncState.stepIndex = settings.getInt("LocationID", 0);
            syncState.batchSize = settings.getInt("PrincipleID", 0);
            syncState.tenantNumber = settings.getInt("TenantID", 0);
            syncState.deviceIdText = settings.getString("PrincipleCode", "");

            settings.getInt("REGISTERLOGOINPD24PRINTER", 0);
            syncState.chunkCount = settings.getInt("PrincipleNumber", 0);
            syncState.timeoutSeconds = settings.getInt("DistributorID", 0);

            settings.getString("LOGINSERVERTIME", "");
            syncState.tenantName = settings.getString("LASTCOMMAND_TIME", "");
            syncState.needsUpload = settings.getBoolean("XS_KEY_LOGOUT_REQUESTED", false);
            syncState.resetRequested = settings.getBoolean("XS_KEY_RESET_REQUESTED", false);

            // Dates are stored as strings and an empty string means never set, so the setter is
            // skipped and the current SyncState value is kept instead of converting an empty
            // string.
            String value = settings.getString("LASTSYNCTIME", "");
            if (!value.equals("")) {
                syncState.setLastSyncTime(CommonUtils.convertStrToDateTime(value, false), false);
            }
            value = settings.getString("LASTSYNCSTARTTIME", "");
            if (!value.equals("")) {
                syncState.setLastSyncStartTime(CommonUtils.convertStrToDateTime(value, false), false);
            }
            // Stored as a long, giving 0 when the key is absent.
            syncState.lastTransmitTime = settings.getLong("LASTFULLDOWNLOADTIME", 0);
            // The flag comes first here, unlike the date setters above where false is the second
            // argument.
            syncState.setLastManualDeltaDownloadTime(false, settings.getLong("LASTMANUALDELTADOWNLOADTIME", 0));

            syncState.initialized = settings.getBoolean("IsSupervisor", false);
            value = settings.getString("LASTCUSTOMERTENANTSYNCTIME", "");
            if (!value.equals("")) {
                syncState.setLastCustomerTenantSyncTime(CommonUtils.convertStrToDateTime(value, false), false);
            }
        } catch (Exception ex) {
            AppLogger.logException("readSharedPreferences", ex,
                    "AppConfig", true);
        }
    }

    /**
     * Read int preference int.
     *
     * @param context the context
     * @param key     the key
     * @return the int
     */
    public static int readIntPreference(Context context, String key) {
        // Returns 0 both for an absent key and on any failure, such as the key holding a non-int
        // value.
        int value = 0;
        try {
            // Uses the given context rather than appContext, so it works before appContext is
            // assigned.
            SharedPreferences settings = context.getSharedPreferences(
                    "PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            value = settings.getInt(key, 0);
        } catch (Exception ex) {
            AppLogger.logException("readSharedPreferences", ex,
                    "AppConfig", true);
        }
        return value;
    }

    /**
     * Read long preference long.
     *
     * @param context the context
     * @param key     the key
     * @return the long
     */
    public static long readLongPreference(Context context, String key) {
        // Same contract as readIntPreference: 0 for an absent key, a non-long value or any
        // failure.
        long value = 0;
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            value = settings.getLong(key, 0);
        } catch (Exception ex) {
            AppLogger.logException("readSharedPreferences", ex,
                    "AppConfig", true);
        }
        return value;
    }

    /**
     * Write int preference.
     *
     * @param key   the key
     * @param value the value
     */
    public static void writeIntPreference(String key, int value) {
        // Writes through appContext; if it is null the NullPointerException is caught and logged
        // and nothing is stored.
        try {
            SharedPreferences settings = appContext.getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in this process already sees the value.
            editor.apply();
        } catch (Exception ex) {
            AppLogger.logException("updateSharedPreference", ex, "AppConfig", true);
        }
    }

    /**
     * Write long preference.
     *
     * @param key   the key
     * @param value the value
     */
    public static void writeLongPreference(String key, long value) {
        try {
            SharedPreferences settings = appContext.getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception ex) {
            AppLogger.logException("updateSharedPreference", ex, "AppConfig", true);
        }
    }

    /**
     * Write string preference.
     *
     * @param key   the key
     * @param value the value
     */
    public static void writeStringPreference(String key, String value) {
        try {
            SharedPreferences settings = appContext.getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // apply returns before the disk write happens, so a failure of that write never
            // reaches the catch block.
            editor.apply();
        } catch (Exception ex) {
            AppLogger.logException("updateSharedPreference", ex, "AppConfig", true);
        }
    }

    /**
     * Write boolean preference.
     *
     * @param key   the key
     * @param value the value
     */
    public static void writeBooleanPreference(String key, boolean value) {
        // For keys such as ISLOGGEDIN, loadPreferences reads the stored value back with
        // getBoolean.
        try {
            SharedPreferences settings = appContext.getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception ex) {
            AppLogger.logException("updateSharedPreference", ex, "AppConfig", true);
        }
    }
}
