package app.util;

/**
 * The app's fixed values: folders, receiver permissions, push sync message types, day states,
 * and the client codes that switch on client-specific printing and pricing. A few mutable
 * fields (visit and task start times, the default delivery date) are shared between screens.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static final String logTag = "XnappSalesMain";

    /** The permission that guards the app's own broadcast receivers (declared in the manifest). */
    public static final String RECEIVER_PERMISSION = "com.evdenor.xnappsalesng.khz.permission.LOCAL_BROADCAST";
    public static final String value = RECEIVER_PERMISSION;
    public static final String localReceiverPermission = RECEIVER_PERMISSION;
    public static final String broadcastPermission = RECEIVER_PERMISSION;
    public static final String receiverTag = RECEIVER_PERMISSION;

    /** Folder names under the app's external files folder. */
    public static final String basePath = "/xnapppresales";
    public static final String rootPath = basePath;
    public static final String appFolder = basePath;
    public static final String appDirPath = basePath;
    public static final String externalPath = basePath;
    public static final String SD_CARD_PATH = basePath;
    public static final String ASSET_IMAGE_DIR = "/ASSET/";
    public static final String appImageFolderName = "/POD/";

    /** JPEG quality of the photos the app stores and uploads. */
    public static final int imageQuality = 80;

    /** Characters removed from text typed by the user before it is stored; a line break becomes a space. */
    public static final String[] invalidChars = {"'", "\"", "\\", "~", "^", "|", "\n"};

    /** Days of logs uploaded on logout and on request (LogUploader.uploadLogs daysBack). */
    public static final int LOG_UPLOAD_TARGET = 2;
    public static final int LOG_UPLOAD_TYPE = LOG_UPLOAD_TARGET;
    public static final int logUploadTarget = LOG_UPLOAD_TARGET;
    public static final int logDirectory = LOG_UPLOAD_TARGET;

    /** The language whose labels are the base columns (Name), not the alternate ones (NameA). */
    public static final String DEFAULT_LANGUAGE = "English";
    public static final String defaultLanguage = DEFAULT_LANGUAGE;
    public static final String ENGLISH = DEFAULT_LANGUAGE;
    public static final String ENGLISH_CODE = DEFAULT_LANGUAGE;
    public static final String LANG_ENGLISH = DEFAULT_LANGUAGE;
    public static final String englishLabel = DEFAULT_LANGUAGE;
    public static final String englishLanguage = DEFAULT_LANGUAGE;

    /** Push sync message types (the PushSyncType of a push message). */
    public static final int PUSHSYNC_TYPE_LOGOUT = 1;
    public static final int PUSHSYNC_TYPE_DOWNLOAD_CHECK = 2;
    public static final int PUSHSYNC_TYPE_DOWNLOAD_STATUS = 3;
    public static final int PUSHSYNC_TYPE_UPLOADLOGS = 4;
    public static final int PUSHSYNC_TYPE_USER_NOTIFICATION = 5;
    public static final int PUSHSYNC_TYPE_ORDERSTATUS_UPDATE = 6;
    public static final int PUSHSYNC_TYPE_REQUEST_APPROVAL = 7;
    public static final int PUSHSYNC_TYPE_RESET_DATA = 8;
    public static final int PUSHSYNC_TYPE_SALESMAN_COMMAND = 9;
    public static final int PUSHSYNC_TYPE_CART_UPDATE = 10;

    /** The day's state (SyncState.currentStep): 0 not started, 1 started, 2 ended. */
    public static final int STATE_DATA_RECEIVING_COMPLETED = 0;
    public static final int STATE_DATA_SET_OPENED = 1;
    public static final int STATE_DATA_SENDING_COMPLETED = 2;
    public static final int STATE_DATA_RECEIVING_SHIORPNGINPROGRESS = 3;
    public static final int STATE_DATA_SENDING_FAILED = 4;

    /** Route list filters (AppConfig.routeFilter). */
    public static final String ROUTE_ALL = "ALL";
    public static final String ROUTE_NONE = "NONE";
    public static final String ROUTE_SEQUENCE = "SEQUENCE";

    /** Settings values that switch a print or report form. */
    public static final String invoiceFormat = "INVOICE";
    public static final String INVOICE_PDF_TYPE = "INVOICE";
    public static final String INVOICE_REPORT_TYPE = "INVOICE";
    public static final String NO_EXCISE = "NONE";
    public static final String FEATURE_KEY = "UOMQTY";
    public static final String LARGE_DENOMINATION_CODE = "LARGE";
    public static final String DEFAULT_PARAM_1021 = "";
    public static final String baseCurrency = "";
    public static final String COLON_ADDRESS_MODEL = "COLON";
    public static final String COLON_ADDRESS_MODEL_ALT = "COLON2";

    /** Client codes (AppConfig company and distributor codes) with their own forms. */
    public static final String BILINGUAL_CLIENT_CODE = "BILINGUAL_CLIENT";
    public static final String TAX_INVOICE_CLIENT_CODE = "TAX_INVOICE_CLIENT";
    public static final String TLV_QR_COMPANY_CODE = "TLV_QR_CLIENT";
    public static final String BARCODE_COMPANY_CODE = "BARCODE_CLIENT";
    public static final String LOGO_COMPANY_CODE = "LOGO_CLIENT";
    public static final String SECOND_LOGO_COMPANY_CODE = "LOGO2_CLIENT";
    public static final String SMALL_LOGO_COMPANY_CODE = "SMALL_LOGO_CLIENT";
    public static final String ROUTE_FILTER_COMPANY = "ROUTE_FILTER_CLIENT";
    public static final String ROUTE_FILTER_COMPANY_SECONDARY = "ROUTE_FILTER_CLIENT2";

    /** Remarks stored with an order when no variance remark is given. */
    public static final String defaultVarianceRemarks = "";

    /** Default counts and values of the cash denominations; each starts at zero. */
    public static final int[] denominationCounts = new int[20];
    public static final double[] denominationValues = new double[20];

    /** Shared between screens: the default delivery date, and when the visit and task began. */
    public static String defaultDeliveryDate = "";
    public static long visitStartTime;
    public static long elapsedVisitTime;
    public static long taskStartTime;
}
