package app.util;

import java.util.ArrayList;
import java.util.Date;

import app.db.TaskQueryHelper;
import app.logging.AppLogger;
import app.customer.CustomerInfo;
import app.model2.AppSettings;
import app.model2.TransactionItem;
import app.db2.DbCommon;

/**
 * The app-wide state: the sync stage and its progress, the session, the theme colours loaded at
 * login and the handle of the app's SQLite database. It is the one instance of core.AppSettings2
 * (AppSettings2.getInstance() returns it), so a value set under either name is read under the
 * other.
 */
public final class SyncState extends DbCommon implements AppLogger.Host {

    /** The key the database is encrypted with (ENCRYPTIONKEYSTR). */
    public String userName = "";
    /** The theme colours of the login (#RRGGBB; "" keeps the app's own colour). */
    public String themeBackgroundColor = "";
    public String toolbarForegroundColor = "";
    public String footerForegroundColor = "";
    public String highlightBackgroundColor = "";
    public String highlightForegroundColor = "";
    public String keypadColor = "";
    public String neutralButtonColor = "";
    public String accentColor = "";
    public String firebaseToken = "";
    public boolean promotionVisit;
    public boolean resetRequested;
    public boolean extendedFieldsEnabled;
    /** The sort of the transaction lists: 0 date ascending, 1 date descending, 2 amount ascending, 3 amount descending. */
    public int transactionSortOrder;
    /** LicenseKey of the login; sent as the device id. */
    public String currentTable = "";
    /** HhtId, TenantId of the login. */
    public int hhtId;
    public int tenantNumber;
    public String cachedTaxId = "";
    public int cachedIsTaxable;
    /** 1 once the day is started, 2 once it is ended, else 0: the day's state stands in currentStep. */
    public int startEndDayStatus;
    /** Set when RtProductGroup rows carry ProductHierarchyCode: promotions apply at hierarchy level. */
    public boolean promotionAtHierarchyLevel;
    public boolean isSalesForceActive;
    public boolean useProductHierarchy;
    public boolean hierarchyPromotionEnabled;
    public boolean dbEncrypted;
    public boolean dbImported;
    public boolean mediaUploadFailed;
    /** 2 while a background sync runs. */
    public int syncStatus;
    public long lastFullDownloadTime;
    public Date lastSyncDateTime;
    public String jointVisitors = "";
    public String folderPath = "";
    public String configPath = "";
    public String configServerUrl = "";
    public int currentTask;
    /** The push sync's answer, filled by the push message, and the lock it is awaited on. */
    public final AppSettings pushSyncResult;
    public final TaskQueryHelper pushSyncResetEvent;
    /** The outlet-level tables copied from a downloaded partial database. */
    public final ArrayList<String> outletTables;
    /** The lines of the order being reported or priced (the same list as orderLines). */
    public final ArrayList<TransactionItem> reportItems;
    /** Woken to make the sync thread upload at once (the same lock object as cacheC). */
    public final TaskQueryHelper customerUploadEvent;
    public final TaskQueryHelper attendanceUploadEvent;
    /** The customer being visited. */
    public CustomerInfo customer;
    public CustomerInfo currentCustomer;
    public CustomerInfo currentVisit;
    public long lastFullDownloadSyncTime;
    /** Rows shown by a home block (ItemLimit), 5 when unset. */
    public int homeBlockItemLimit = 5;
    public String currentUserText = "";
    public boolean isUploadSyncInProgress;
    /** 2 while a background sync runs. */
    public int backgroundSyncState;
    /** The status_id of the last connection check (GetConnectionStatusAndCommand): 1 connected. */
    public int connectionStatus;
    public String pendingMessage = "";
    public boolean uploadFailed;
    public boolean downloadRequired;
    public String currentBeatName = "";
    /** The products the recommendation services suggest for the customer (comma separated codes). */
    public String smartRecommendationSkus = "";
    public String productRecommendationSkus = "";
    /** True while the app is in the background. */
    public boolean inBackground;
    /** The location the customer sync ran for. */
    public int currentLocationId;
    /** True once the visit's end is recorded. */
    public boolean visitCompleted;
    public int salesmanId;
    /** Refuse to work while the device's developer options are on. */
    public boolean blockDeveloperOptions;
    public boolean blockDeveloperMode;
    /** The texts of the visit entry steps shown on the customer home. */
    public String visitEntryFirst = "";
    public String visitEntrySecond = "";
    public String visitEntryThird = "";
    public String visitEntryFourth = "";
    public boolean syncInProgress;

    public SyncState() {
        super();
        pushSyncResult = httpClient;
        pushSyncResetEvent = cacheA;
        outletTables = tableNames;
        reportItems = orderLines;
        AppLogger.host = this;
        customerUploadEvent = cacheC;
        attendanceUploadEvent = cacheC;
    }

    @Override
    public String appFolder() {
        return hostTitle;
    }

    @Override
    public android.database.sqlite.SQLiteDatabase database() {
        return sqlite();
    }

    /** The app-wide instance, built on the first call. */
    public static SyncState getInstance() {
        if (!(mInstance instanceof SyncState)) {
            mInstance = new SyncState();
        }
        return (SyncState) mInstance;
    }

    public static SyncState getSessionState() {
        return getInstance();
    }

    /** Drops the app-wide instance; the next getInstance() builds a fresh one. */
    public static void reset() {
        mInstance = null;
    }

    /** True in supervisor mode (the login's IsSupervisor), where orders are viewed, not taken. */
    public boolean isReadOnly() {
        return initialized;
    }

    /** The folder the sync download (XnappPresales.zip) is written to and unpacked from: the app's folder. */
    public String getDownloadFolder() {
        return hostTitle;
    }

    public void markBackgroundSync(boolean status) {
        setBackgroundSync(status);
    }

    /** Turns the use of the app's database on or off (off while a reset of the data is pending). */
    public void updateDbState(boolean enabled) {
        xsdEnabled = enabled;
    }

    /**
     * Forgets the customer, visit and beat being worked on; without keepLogin the login is
     * forgotten too.
     */
    public void resetSession(boolean keepLogin) {
        customer = null;
        currentCustomer = null;
        currentVisit = null;
        currentBeatName = "";
        pendingMessage = "";
        if (!keepLogin) {
            loggedIn = false;
            enabled = false;
        }
    }

    /** Sets the last sync time (and with write, its preference). */
    public void updateDownloadDate(Date date, boolean write) {
        lastSyncDateTime = date;
        setLastSyncTime(date, write);
    }

    /** Sets the time of the last customer and tenant level sync. */
    public void updateSyncDate(Date date, boolean write) {
        setLastCustomerTenantSyncTime(date, write);
    }

    /** Sets the start time of the sync request under way. */
    public void updateRequestDate(Date date, boolean write) {
        setLastSyncStartTime(date, write);
    }

}
