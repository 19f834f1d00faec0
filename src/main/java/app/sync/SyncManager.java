/*
 * Moves sales data between the device database and the sync server in both directions. An upload
 * starts in handleUploadSync. It sends each kind of pending media file through handleMediaUpload,
 * fed by the get...Files readers that select rows with FileUploadStatus 0. jupdateUploadedFiles
 * then writes the returned URLs back and deletes the local copies, and fullUpload sends the
 * compressed transmit data. A download runs through processDownloadPushSyncForDistributor:
 * startNewDownloadSync asks for a package, a wait loop takes a push result or polls
 * getSyncTransactionKeyStatus, and processDownloadData fetches, verifies and applies it before the
 * insert and reset methods rebuild derived tables. parseSyncStatus decodes every status reply into
 * an AppSettings whose pageSize holds the server status, while syncResult, tableList,
 * pendingUploads and the SyncState singleton carry state between these calls.
 */
package app.sync;

import app.logging.AppLogger;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;


import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.LogUploader;
import app.util.SyncState;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbSyncDownloadParser;
import app.sales.NewCustomerStore;
import app.sales.ProspectQueries;
import app.sales.RouteDayDetails;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.sales.SyncRepository;

import app.db2.DbCommon;

import app.view.ViewInflater;

import app.db.TaskQueryHelper;

import app.errors.ErrorReporter;
import data.PromoAdapterContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import app.model2.AppSettings;
import app.model2.CaseInsensitiveName;
import app.model2.ChangeTableSpec;
import app.model2.FormState;
import app.model2.NamedEntry;
import app.model2.SyncTimer;

import app.business.ReturnTransactionBl;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.features.CloudGateway;
import app.features.DatabaseQuery;

import app.settings.UnitMeasureUtils;

import app.promotion.RouteRepository;

public final class SyncManager {
    public final RestClient httpService;

    /**
     * Used for preference reads, the database helpers that take a context, connectivity checks and
     * broadcasts; the static file readers take their own context instead.
     */
    public final Context context;
    public final SyncRepository dbHelper;
    /**
     * Streams JSON download files into the database; processDownloadData uses it only on the JSON
     * path, when the delta mode is neither 2 nor 3.
     */
    public final DbSyncDownloadParser jsonImporter;
    /**
     * Tables received in the current download, cleared at the start of each apply in
     * processDownloadData. For a partial database it is filled from that file's
     * TableColumnDetails, and for JSON it is handed to parseColumnDetails. It stays empty for a
     * full database download, so the post-processing steps rely on their full-download flag there.
     * insertNormDetails, insertProductUOMDetails, insertPromotionDetails, checkOrderStatusUpdate,
     * checkRouteKeyUpdate and resetPricingDetails test it with CaseInsensitiveName lookups.
     */
    public final ArrayList<CaseInsensitiveName> tableList;
    public final SyncState appState;
    /**
     * Result of the latest fullUpload call, replaced on every call whatever the outcome;
     * handleUploadSync returns its pageSize, so it is null until fullUpload has run once.
     */
    public AppSettings syncResult;
    /**
     * Set by startNewDownloadSync to true when no last sync time (sessionId) is stored;
     * checkRouteKeyUpdate skips route reloads in that case and insertProductUOMDetails then reads
     * the whole UOM pivot.
     */
    public boolean fullDownload = false;
    /**
     * Status left by the wait loop of the most recent processDownloadPushSyncForDistributor run,
     * assigned before that method decides how to apply the download.
     */
    public int lastSyncStatus = -1;
    /**
     * Incremented on download timeouts, non-200 replies, status 31, zero-result processing and
     * other error statuses; this class only increments it, so any reset has to happen in the
     * caller.
     */
    public int failureCount = 0;
    /**
     * Media items uploaded in the current handleUploadSync run. It is cleared at the start of that
     * run, appended to by handleMediaUpload for each file that returned a URL, and replayed by
     * jupdateUploadedFiles.
     */
    public final ArrayList<FormState> pendingUploads;
    /**
     * Optional progress sink; every report is null-checked and sends an array of three integers,
     * with percent progress in the last slot.
     */
    public DownloadSyncTask progressListener = null;
    /**
     * Sync level sent as SyncMode; 3 switches startNewDownloadSync to a customer request and makes
     * processDownloadData update only the customer sync tables instead of rebuilding norms, UOMs
     * and promotions.
     */
    public int syncMode = 1;
    /**
     * Only matters together with AppConfig.checkChangedTables equal to 1; with both set, a delta
     * request asks the server to check changed tables.
     */
    public boolean syncDoneToday = true;

    /**
     * When 1 and appState.initialized is set, the download request names the current customer and
     * a full database download replaces only the outlet tables instead of the whole database file.
     */
    public int supervisorMode = 0;

    /**
     * Wires the collaborators. appState is the shared SyncState singleton, so flags written here
     * are seen by every other holder of it; dbHelper is a SyncRepository created with the argument
     * 3.
     */
    public SyncManager(Context context) {
        new ArrayList<>();
        pendingUploads = new ArrayList<>();
        this.context = context;
        appState = SyncState.getInstance();
        httpService = new RestClient();
        dbHelper = new SyncRepository(context, 3);
        jsonImporter = new DbSyncDownloadParser();
        tableList = new ArrayList<>();
    }

    /**
     * Selects RtOrderComments rows with a non-empty DocumentUploadURL that are still at
     * FileUploadStatus 0. Any exception is reported and turns into a null return, so callers must
     * null-check the cursor and close it themselves.
     */
    public static Cursor queryTaskDocuments(final Context mContext) {
        try {
            return SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(
                    "SELECT * FROM RtOrderComments WHERE DocumentUploadURL IS NOT NULL AND DocumentUploadURL != '' AND FileUploadStatus = 0");
        } catch (final Exception e) {
            ErrorReporter.report(mContext, "getSignatureFiles", e, true);
            return null;
        }
    }
    
    /**
     * Selects the signature images of RtOrderComments still at FileUploadStatus 0 with only the
     * four columns getPodFilePaths reads. It returns null after reporting any failure.
     */
    public static Cursor queryPodFiles(final Context mContext) {
        try {
           return SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(
                    "SELECT RouteKey, VisitKey, TransactionKey, SignaturePath FROM RtOrderComments WHERE SignaturePath IS NOT NULL AND SignaturePath != 0 AND FileUploadStatus = 0");
        } catch (Exception e) {
            ErrorReporter.report(mContext, "getPODImagePaths", e, true);
            return null;
        }
    }
    
    /**
     * Selects asset verification photos not yet uploaded; AssetID is returned because
     * jupdateUploadedFiles later updates the row by that key alone.
     */
    public static Cursor queryAssetFiles(final Context mContext) {
        try {
            return SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(
                    "SELECT RouteKey, VisitKey, AssetID, AssetPhotoPath FROM RtAssetVerification WHERE AssetPhotoPath IS NOT NULL AND AssetPhotoPath != '' AND FileUploadStatus = 0");
        } catch (Exception e) {
            ErrorReporter.report(mContext, "getAssetFiles", e, true);
            return null;
        }
    }
    
    /**
     * Feeds media type 7: each pending document row becomes a FormState keyed by route, visit and
     * transaction, the keys that DbCommon.updateOrderCommentUrl later uses. Rows are added one at
     * a time, so an exception keeps the rows read before it; the cursor is closed in finally in
     * every case.
     */
    public final ArrayList<FormState> getTaskFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor taskFilesCursor = null;
        try {
            taskFilesCursor = queryTaskDocuments(context);
            // moveToFirst is false on an empty cursor, so an empty query yields an empty list
            // rather than an error.
            if (taskFilesCursor != null && taskFilesCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    // getColumnIndex returns -1 for a column the query lacks, and reading index -1
                    // throws, which ends the loop through the catch below.
                    data.routeKey = taskFilesCursor.getInt(taskFilesCursor
                            .getColumnIndex("RouteKey"));
                    data.visitKey = taskFilesCursor.getInt(taskFilesCursor
                            .getColumnIndex("VisitKey"));
                    data.transactionKey = taskFilesCursor.getInt(taskFilesCursor
                                    .getColumnIndex("TransactionKey"));
                    data.filePath = taskFilesCursor.getString(taskFilesCursor.getColumnIndex("DocumentUploadURL"));
                    // Rows with a null path are dropped here, though handleMediaUpload would also
                    // skip them.
                    if(data.filePath != null) {
                        taskList.add(data);
                    }
                } while (taskFilesCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getTaskFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (taskFilesCursor != null) {
                taskFilesCursor.close();
            }
        }
        return taskList;
    }
    
    /**
     * Feeds media type 12 from the prospect photo query. ProspectID is kept as a string because
     * ProspectQueries.updateProspectColumn later matches on it together with route and visit.
     */
    public final ArrayList<FormState> getProspectAddPdfFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ProspectQueries.getProspectPhotoPaths(context);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.prospectId = cursor.getString(cursor.getColumnIndexOrThrow("ProspectID"));
                    data.routeKey = cursor.getInt(cursor.getColumnIndexOrThrow("RouteKey"));
                    data.visitKey = cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey"));
                    data.filePath = cursor.getString(cursor.getColumnIndexOrThrow("OutletPhotoURL"));
                    if (data.filePath != null) {
                        taskList.add(data);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getProspectAddPdfFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskList;
    }

    /**
     * Same shape as getProspectAddPdfFiles but reads OutletDocumentURL from the document query,
     * feeding media type 16.
     */
    public final ArrayList<FormState> getProspectAddDocumentPdfFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ProspectQueries.getProspectDocumentPaths(context);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.prospectId = cursor.getString(cursor.getColumnIndexOrThrow("ProspectID"));
                    data.routeKey = cursor.getInt(cursor.getColumnIndexOrThrow("RouteKey"));
                    data.visitKey = cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey"));
                    data.filePath = cursor.getString(cursor.getColumnIndexOrThrow("OutletDocumentURL"));
                    if (data.filePath != null) {
                        taskList.add(data);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getProspectAddDocumentPdfFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskList;
    }

    /**
     * Feeds media type 11. CstID goes to entityId and CustomerID to customerId, the pair
     * NewCustomerStore.updateCstAddChgDetail needs to find the new-customer row again.
     */
    public final ArrayList<FormState> getCstAddImageFiles() {
        final ArrayList<FormState> customerImageList = new ArrayList<>();
        Cursor customerImageListCursor = null;
        try {
            customerImageListCursor = NewCustomerStore.getOutletOrImagePaths(context);
            if (customerImageListCursor != null && customerImageListCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.entityId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CstID"));
                    data.routeKey = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("RouteKey"));
                    data.customerId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CustomerID"));
                    data.filePath = customerImageListCursor.getString(customerImageListCursor.getColumnIndexOrThrow("OutletPhotoURL"));
                    if (data.filePath != null) {
                        customerImageList.add(data);
                    }
                } while (customerImageListCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getCstAddImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (customerImageListCursor != null) {
                customerImageListCursor.close();
            }
        }
        return customerImageList;
    }

    /**
     * Reads the same getOutletOrImagePaths cursor as getCstAddImageFiles but takes
     * OutletDocumentURL, feeding media type 15; rows whose document column is null are left out.
     */
    public final ArrayList<FormState> getCstAddDocumentPdfFiles() {
        final ArrayList<FormState> customerImageList = new ArrayList<>();
        Cursor customerImageListCursor = null;
        try {
            customerImageListCursor = NewCustomerStore.getOutletOrImagePaths(context);
            if (customerImageListCursor != null && customerImageListCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.entityId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CstID"));
                    data.routeKey = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("RouteKey"));
                    data.customerId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CustomerID"));
                    data.filePath = customerImageListCursor.getString(customerImageListCursor.getColumnIndexOrThrow("OutletDocumentURL"));
                    if (data.filePath != null) {
                        customerImageList.add(data);
                    }
                } while (customerImageListCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getCstAddDocumentPdfFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (customerImageListCursor != null) {
                customerImageListCursor.close();
            }
        }
        return customerImageList;
    }

    /**
     * Feeds media type 22 from the GST image query, keyed like the other new-customer items so the
     * write-back can target GSTImageURL.
     */
    public final ArrayList<FormState> getCstAddGstImageFiles() {
        final ArrayList<FormState> customerImageList = new ArrayList<>();
        Cursor customerImageListCursor = null;
        try {
            customerImageListCursor = NewCustomerStore.getGstImagePaths(context);
            if (customerImageListCursor != null && customerImageListCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.entityId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CstID"));
                    data.routeKey = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("RouteKey"));
                    data.customerId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CustomerID"));
                    data.filePath = customerImageListCursor.getString(customerImageListCursor.getColumnIndexOrThrow("GSTImageURL"));
                    if (data.filePath != null) {
                        customerImageList.add(data);
                    }
                } while (customerImageListCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getCstAddGSTImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (customerImageListCursor != null) {
                customerImageListCursor.close();
            }
        }
        return customerImageList;
    }

    /**
     * Feeds media type 23 from the PAN card image query; the write-back targets PanCardImageURL
     * with the same CstID and CustomerID keys.
     */
    public final ArrayList<FormState> getCstAddPanImageFiles() {
        final ArrayList<FormState> customerImageList = new ArrayList<>();
        Cursor customerImageListCursor = null;
        try {
            customerImageListCursor = NewCustomerStore.getPanCardImagePaths(context);
            if (customerImageListCursor != null && customerImageListCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.entityId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CstID"));
                    data.routeKey = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("RouteKey"));
                    data.customerId = customerImageListCursor.getInt(customerImageListCursor.getColumnIndexOrThrow("CustomerID"));
                    data.filePath = customerImageListCursor.getString(customerImageListCursor.getColumnIndexOrThrow("PanCardImageURL"));
                    if (data.filePath != null) {
                        customerImageList.add(data);
                    }
                } while (customerImageListCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getCstAddPanImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (customerImageListCursor != null) {
                customerImageListCursor.close();
            }
        }
        return customerImageList;
    }

    
    /**
     * Feeds media type 1. There is no null-path filter here, so rows with a null SignaturePath
     * reach handleMediaUpload, which counts them as handled without uploading.
     */
    public final ArrayList<FormState> getPodFilePaths() {
        final ArrayList<FormState> podImageList = new ArrayList<>();
        Cursor podImagesCursor = null;
        try {
            podImagesCursor = queryPodFiles(context);
            if (podImagesCursor != null && podImagesCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = podImagesCursor.getInt(podImagesCursor.getColumnIndexOrThrow("RouteKey"));
                    data.visitKey = podImagesCursor.getInt(podImagesCursor.getColumnIndexOrThrow("VisitKey"));
                    data.transactionKey = podImagesCursor.getInt(podImagesCursor.getColumnIndexOrThrow("TransactionKey"));
                    data.filePath = podImagesCursor.getString(podImagesCursor.getColumnIndexOrThrow("SignaturePath"));
                    podImageList.add(data);
                } while (podImagesCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getPODFilesPaths", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (podImagesCursor != null) {
                podImagesCursor.close();
            }
        }
        return podImageList;
    }
    
    /**
     * Feeds media type 4; AssetID is the only key jupdateUploadedFiles uses for the
     * RtAssetVerification update.
     */
    public final ArrayList<FormState> getAssetFiles() {
        final ArrayList<FormState> assetList = new ArrayList<>();
        Cursor cssFilesCursor = null;
        try {
            cssFilesCursor = queryAssetFiles(context);
            if (cssFilesCursor != null && cssFilesCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = cssFilesCursor.getInt(cssFilesCursor.getColumnIndexOrThrow("RouteKey"));
                    data.visitKey = cssFilesCursor.getInt(cssFilesCursor.getColumnIndexOrThrow("VisitKey"));
                    data.assetId = cssFilesCursor.getInt(cssFilesCursor.getColumnIndexOrThrow("AssetID"));
                    data.filePath = cssFilesCursor.getString(cssFilesCursor.getColumnIndexOrThrow("AssetPhotoPath"));
                    assetList.add(data);
                } while (cssFilesCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getAssetFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cssFilesCursor != null) {
                cssFilesCursor.close();
            }
        }
        return assetList;
    }
    
    /**
     * Shared by media types 5 and 6. Type 5 uploads filePath and type 6 uploads thumbnailPath,
     * both read from the same rows.
     */
    public final ArrayList<FormState> getTaskMediaFiles() {
        final ArrayList<FormState> taskFileList = new ArrayList<>();
        Cursor taskFilesCursor = null;
        try {
            taskFilesCursor = TaskQueryHelper.getTaskFiles(context);
            if (taskFilesCursor != null && taskFilesCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = taskFilesCursor.getInt(taskFilesCursor.getColumnIndex("RouteKey"));
                    data.visitKey = taskFilesCursor.getInt(taskFilesCursor.getColumnIndex("VisitKey"));
                    data.entityId = taskFilesCursor.getInt(taskFilesCursor
                            .getColumnIndex("TaskID"));
                    data.subTaskId = taskFilesCursor.getInt(taskFilesCursor.getColumnIndex("SubTaskID"));
                    String column1 = "TaskURL";
                    String column2 = "Thumbnail_TaskURL";
                    // taskUrlMode 1 reads the short TaskURL pair, any other value the long-URL
                    // pair; jupdateUploadedFiles makes the same choice when writing the URL back.
                    if (AppConfig.taskUrlMode != 1) {
                        column1 = "TaskLongURL";
                        column2 = "Thumbnail_TaskLongUrl";
                    }
                    data.filePath = taskFilesCursor.getString(taskFilesCursor.getColumnIndex(column1));
                    data.thumbnailPath = taskFilesCursor.getString(taskFilesCursor.getColumnIndex(column2));
                    taskFileList.add(data);
                } while (taskFilesCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getTaskFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (taskFilesCursor != null) {
                taskFilesCursor.close();
            }
        }
        return taskFileList;
    }

    /**
     * Feeds media type 19. The cursor is scoped by appState.errorCount, the same value sent as
     * SalesmanId in upload requests. SalesmanCode and TransactionDateTime are kept because
     * together with RouteKey they identify the attendance row on write-back.
     */
    public final ArrayList<FormState> getAttendanceFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DbCommon.getAttendanceCursor(appState.errorCount);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.filePath = cursor.getString(cursor.getColumnIndex("ImageURL"));
                    data.routeKey = cursor.getInt(cursor.getColumnIndex("RouteKey"));
                    data.code = cursor.getString(cursor.getColumnIndex("SalesmanCode"));
                    data.transactionDateTime = cursor.getString(cursor.getColumnIndex("TransactionDateTime"));
                    taskList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getAttendanceImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskList;
    }

    /**
     * Feeds media type 3. The file path is taken from SurveyResponse itself, and after upload the
     * same column receives the online URL.
     */
    public final ArrayList<FormState> getSurveyFiles() {
        final ArrayList<FormState> surveyList = new ArrayList<>();
        Cursor surveyFilesCursor = null;
        try {
            surveyFilesCursor = PromoAdapterContext.getSurveyCursor(context);
            if (surveyFilesCursor != null && surveyFilesCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = surveyFilesCursor
                            .getInt(surveyFilesCursor
                                    .getColumnIndex("RouteKey"));
                    data.visitKey = surveyFilesCursor
                            .getInt(surveyFilesCursor
                                    .getColumnIndex("VisitKey"));
                    data.surveyId = surveyFilesCursor
                            .getInt(surveyFilesCursor
                                    .getColumnIndex("SurveyID"));
                    data.questionId = surveyFilesCursor
                            .getInt(surveyFilesCursor
                                    .getColumnIndex("QuestionID"));
                    data.filePath = surveyFilesCursor
                            .getString(surveyFilesCursor
                                    .getColumnIndex("SurveyResponse"));
                    surveyList.add(data);
                } while (surveyFilesCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getSurveyFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (surveyFilesCursor != null) {
                surveyFilesCursor.close();
            }
        }
        return surveyList;
    }
    
    /**
     * Feeds media type 21 with a fixed query on RtCCD; CCDID plus route, visit and transaction
     * keys are kept so the write-back can target one cheque row.
     */
    public static ArrayList<FormState> getChequeCollectionPdfFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT CCDID, RouteKey, VisitKey, TransactionKey, RefDocumentPath FROM RtCCD WHERE RefDocumentPath IS NOT NULL AND RefDocumentPath != '' AND FileUploadStatus = 0");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = cursor.getInt(cursor.getColumnIndexOrThrow("RouteKey"));
                    data.visitKey = cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey"));
                    data.transactionKey = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey"));
                    data.filePath = cursor.getString(cursor.getColumnIndexOrThrow("RefDocumentPath"));
                    data.ccdId = cursor.getInt(cursor.getColumnIndexOrThrow("CCDID"));
                    taskList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getChequeCollectionPdfFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskList;
    }

    /**
     * Feeds media type 20. EANNo is stored in the generic code field, and jupdateUploadedFiles
     * uses it with RouteKey to find the asset capture row.
     */
    public static ArrayList<FormState> getAssetImageFiles() {
        final ArrayList<FormState> assetImageList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(" SELECT * FROM RtAssetCapture WHERE AssetPhotoPath IS NOT NULL AND AssetPhotoPath != '' AND FileUploadStatus = 0");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.filePath = cursor.getString(cursor.getColumnIndexOrThrow("AssetPhotoPath"));
                    data.routeKey = cursor.getInt(cursor.getColumnIndexOrThrow("RouteKey"));
                    data.code = cursor.getString(cursor.getColumnIndexOrThrow("EANNo"));
                    assetImageList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getAssetImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assetImageList;
    }

    /**
     * Feeds media type 18 from CustomerRepository; route and customer are the only keys, so the
     * write-back updates every RtCstGeoCode row for that pair.
     */
    public final ArrayList<FormState> getCustomerImageFiles() {
        final ArrayList<FormState> customerImageList = new ArrayList<>();
        Cursor customerImageListCursor = null;
        try {
            customerImageListCursor = CustomerRepository.getCustomerImageFiles(context);
            if (customerImageListCursor != null && customerImageListCursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = customerImageListCursor
                            .getInt(customerImageListCursor
                                    .getColumnIndex("RouteKey"));
                    data.customerId = customerImageListCursor
                            .getInt(customerImageListCursor
                                    .getColumnIndex("CustomerID"));
                    data.filePath = customerImageListCursor
                            .getString(customerImageListCursor
                                    .getColumnIndex("OutletImageURL"));
                    customerImageList.add(data);
                } while (customerImageListCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getCustomerImageFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (customerImageListCursor != null) {
                customerImageListCursor.close();
            }
        }
        return customerImageList;
    }

    /**
     * Feeds media type 10; ServiceRequestID together with route and customer selects the
     * xdServiceRequest row to update.
     */
    public final ArrayList<FormState> getServiceRequestFiles() {
        final ArrayList<FormState> taskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DbCommon.getServiceRequestCursor(context);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final FormState data = new FormState();
                    data.routeKey = cursor.getInt(cursor.getColumnIndex("RouteKey"));
                    data.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                    data.serviceRequestId = cursor.getInt(cursor.getColumnIndex("ServiceRequestID"));
                    data.filePath = cursor.getString(cursor.getColumnIndex("RequestImageURL"));
                    taskList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getServiceRequestFiles", e, SyncManager.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskList;
    }

    // Runs the media uploads, then the data upload; returns the upload status.
    public final int handleUploadSync(final String syncAction, final boolean isFromBGThread) {
        // The source of the call and whether it runs off the main thread are logged first, since
        // the later background check depends on isFromBGThread.
        AppLogger.log("handleUploadSync " + syncAction + ", isFromBGThread: " + isFromBGThread);
        final SyncState activity = this.appState;
        // After a database import, uploading is refused with 141 before any media or data leaves
        // the device.
        if (activity.dbImported) {
            AppLogger.log("handleUploadSync: Disable upload sync after DB import");
            return 141;
        }
        boolean uploadSuccess = true;
        try {
            // Emptied so jupdateUploadedFiles writes back only files uploaded in this run.
            pendingUploads.clear();
            boolean result;
            try {
                // Task media (5) and task thumbnails (6) run as one step; && skips the thumbnails
                // when the main files return false.
                result = handleMediaUpload(5) && handleMediaUpload(6);
            } catch (Exception e) {
                AppLogger.logException("processFullTaskUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            // uploadSuccess is set here once and afterwards only cleared, so any failing step
            // leaves it false. Every later step still runs, because a failure is only logged.
            if (!result) {
                AppLogger.logInfo("processFullTaskUpload failed", "SyncMethods");
                uploadSuccess = false;
            } else {
                uploadSuccess = true;
            }
            try {
                // Each media type gets its own try block, so an exception in one type is turned
                // into a failed result without stopping the remaining types.
                result = handleMediaUpload(7);
            } catch (Exception e) {
                AppLogger.logException("processPdfUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processPdfUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(11);
            } catch (Exception e) {
                AppLogger.logException("processAddNewCustomerImageUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddNewCustomerImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(22);
            } catch (Exception e) {
                AppLogger.logException("processAddNewGSTImageUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddNewGSTImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(23);
            } catch (Exception e) {
                AppLogger.logException("processAddNewPANImageUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddNewPANImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(15);
            } catch (Exception e) {
                AppLogger.logException("processAddNewCustomerDocumentImageUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddNewCustomerDocumentImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(12);
            } catch (Exception e) {
                AppLogger.logException("processAddProspectImageUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddProspectImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(16);
            } catch (Exception e) {
                AppLogger.logException("processAddProspectImageDocumentUpload", e, "XnappSync", true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAddProspectImageDocumentUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(3);
            } catch (Exception e) {
                AppLogger.logException("processSurveyUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processSurveyUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(18);
            } catch (Exception e) {
                AppLogger.logException("processCustomerImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processCustomerImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(19);
            } catch (Exception e) {
                AppLogger.logException("processAttendanceImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAttendanceImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(20);
            } catch (Exception e) {
                AppLogger.logException("processAssetImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAssetImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(1);
            } catch (Exception e) {
                AppLogger.logException("processAssetImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processPODImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(4);
            } catch (Exception e) {
                AppLogger.logException("processAssetTrackImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processAssetTrackImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(21);
            } catch (Exception e) {
                AppLogger.logException("processChequesCollectionPdfUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                uploadSuccess = false;
            }
            try {
                result = handleMediaUpload(10);
            } catch (Exception e) {
                AppLogger.logException("processServiceRequestImageUpload", e, SyncManager.class.getName(), true);
                result = false;
            }
            if (!result) {
                AppLogger.logInfo("processServiceRequestImageUpload failed", "SyncMethods");
                uploadSuccess = false;
            }
            // Runs even when some types failed, so every file that did get a URL is recorded. The
            // rows updated with FileUploadStatus 2 no longer match the pending queries and are not
            // sent again.
            jupdateUploadedFiles();
        } catch (Exception e) {
            AppLogger.logException("processFullTaskUpload", e, SyncManager.class.getName(), true);
        }
        // A media failure is only logged; the data upload below goes ahead regardless.
        if (!uploadSuccess) {
            AppLogger.log("handleUploadSync: MediaUploadFailed ");
        }
        // A background run stops with 140 when background syncing was switched off meanwhile;
        // media already uploaded and written back are kept.
        if (!activity.backgroundSyncing && isFromBGThread) {
            AppLogger.log("handleUploadSync: Before Prepare Json BGSyncEnabled Status: " + activity.backgroundSyncing);
            return 140;
        }
        // fullUpload stores this key and SYNCROUTEKEY before posting and clears both after status
        // 1, so a stored key marks an earlier upload whose success was never confirmed.
        String deviceTimeSyncKey = AppPreferences.readStringPreference("DEVICETIMESYNCKEY");
        if (!deviceTimeSyncKey.isEmpty()) {
            final int syncRouteKey = AppPreferences.readIntPreference(context, "SYNCROUTEKEY");
            AppLogger.log("handleUploadSync with Previous DeviceTimeSyncKey:" + deviceTimeSyncKey + " and SyncRouteKey:" + syncRouteKey);
            // A key saved for another route is discarded rather than resent, and the code below
            // then makes a fresh upload with a new key.
            if (syncRouteKey != RouteRepository.routeKey) {
                AppLogger.log("handleUploadSync Previous Sync RouteKey not matching with current:" + RouteRepository.routeKey);
                AppPreferences.writeIntPreference("SYNCROUTEKEY", 0);
                deviceTimeSyncKey = "";
                AppPreferences.writeStringPreference("DEVICETIMESYNCKEY", "");
            } else {
                // Retry the previous upload with its original sync key
                fullUpload(deviceTimeSyncKey, syncAction, true);
                AppLogger.logInfo("Previoud Upload Sync status " + syncResult.pageSize, SyncManager.class.getSimpleName());
            }
        }
        int status;
        // A fresh upload follows when there was no saved key, or when the retry returned 1 or 128,
        // so new data goes out once the old batch is settled. For any other retry status nothing
        // more is sent. Example: a retry returning 31 makes the method return 31 with no second
        // upload.
        if (deviceTimeSyncKey.isEmpty() || (status = syncResult.pageSize) == 1 || status == 128) {
            // The current epoch milliseconds become the DeviceTimeSyncKey for this batch, later
            // passed to markTransmitSent for the transmitted rows.
            fullUpload(String.valueOf(System.currentTimeMillis()), syncAction, false);
        }
        return syncResult.pageSize;
    }

    /**
     * Writes each uploaded file's online URL back to its source row and deletes the local copy.
     * mediaType picks the table and columns, matching the type numbers of handleMediaUpload, and
     * most cases also set FileUploadStatus 2. Cases wrapped in try report their own errors, and
     * the file delete after the switch runs whatever the update did.
     */
    public final void jupdateUploadedFiles() {
        for (final FormState listItem : pendingUploads) {
            final String onlineURL = listItem.uploadedUrl;
            switch (listItem.mediaType) {
                case 1:
                    // The final argument 2 is passed as the new status to the order-comment update
                    // for the signature column.
                    DbCommon.updateOrderCommentUrl(context, listItem.routeKey, listItem.visitKey, listItem.transactionKey, onlineURL, "SignaturePath", 2);
                    break;
                case 3:
                    try {
                        String sql;
                            // surveyResponseMode 1 writes to xdSurveyResponse, any other value to
                            // RtSurveyResponse. Only the URL goes through sqlEscapeString; the
                            // numeric keys are concatenated directly.
                            if(AppConfig.surveyResponseMode == 1) {
                                sql = "UPDATE xdSurveyResponse SET SurveyResponse=" + DatabaseUtils.sqlEscapeString(String.valueOf(onlineURL))
                                        + ", FileUploadStatus = 2 WHERE RouteKey=" + listItem.routeKey + " AND VisitKey=" + listItem.visitKey
                                        + " AND QuestionID=" + listItem.questionId  + " AND SurveyID =" + listItem.surveyId;
                            }
                            else {
                                sql = "UPDATE RtSurveyResponse SET SurveyResponse=" + DatabaseUtils.sqlEscapeString(String.valueOf(onlineURL))
                                        + ", FileUploadStatus = 2 WHERE RouteKey=" + listItem.routeKey + " AND VisitKey=" + listItem.visitKey
                                        + " AND QuestionID=" + listItem.questionId  + " AND SurveyID =" + listItem.surveyId;
                            }
                        SyncState.getInstance().getXsdDbAdapter().executeNonQuery(sql);
                    } catch (final Exception e) {
                        ErrorReporter.report(context, "updateSurvey", e, true);
                    }
                    break;
                case 4: {
                    final int assetId = listItem.assetId;
                    try {
                        final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
                        // Placeholder keys carry a backslash before the ?, the form used for every
                        // executeNonQueryWithParams call in this class; ?AssetPhotoPath sits
                        // inside quotes in the SQL while ?AssetID is left bare as a number.
                        queryVarMap.put("\\?AssetPhotoPath", onlineURL);
                        queryVarMap.put("\\?AssetID", String.valueOf(assetId));
                        final String sql = "UPDATE RtAssetVerification set AssetPhotoPath = '?AssetPhotoPath', FileUploadStatus = 2 WHERE AssetID = ?AssetID";
                        SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(sql, queryVarMap);
                    } catch (final Exception e) {
                        ErrorReporter.report(context, "updateRtAssetVerification", e, true);
                    }
                    break;
                }
                case 5:
                    // When taskUrlMode is not 1 the long-URL column is updated as well as TaskURL,
                    // so both columns end up holding the online URL.
                    if (AppConfig.taskUrlMode != 1) {
                        TaskQueryHelper.updateTaskURL(context, listItem.routeKey, listItem.visitKey, listItem.entityId, onlineURL, "TaskLongURL", listItem.subTaskId);
                    }
                    TaskQueryHelper.updateTaskURL(context, listItem.routeKey, listItem.visitKey, listItem.entityId, onlineURL, "TaskURL", listItem.subTaskId);
                    break;
                case 6:
                    // Thumbnails follow the same rule as case 5, with the thumbnail column names.
                    if (AppConfig.taskUrlMode != 1) {
                        TaskQueryHelper.updateTaskURL(context, listItem.routeKey, listItem.visitKey, listItem.entityId, onlineURL, "Thumbnail_TaskLongUrl", listItem.subTaskId);
                    }
                    TaskQueryHelper.updateTaskURL(context, listItem.routeKey, listItem.visitKey, listItem.entityId, onlineURL, "Thumbnail_TaskURL", listItem.subTaskId);
                    break;
                case 7:
                    // Documents share RtOrderComments with signatures; only the column passed
                    // (DocumentUploadURL) differs from case 1.
                    DbCommon.updateOrderCommentUrl(context, listItem.routeKey, listItem.visitKey, listItem.transactionKey, onlineURL, "DocumentUploadURL", 2);
                    break;
                case 10: {
                    final int routeKey = listItem.routeKey;
                    final int customerID = listItem.customerId;
                    final int serviceRequestID = listItem.serviceRequestId;

                    try {
                        // ContentValues binds the URL as a parameter, and the status 2 marks the
                        // request image as uploaded.
                        final ContentValues values = new ContentValues();
                        values.put("RequestImageURL", onlineURL);
                        values.put("FileUploadStatus", 2);

                        final String where = "RouteKey =" + routeKey + " AND CustomerID =" + customerID + " AND ServiceRequestID =" + serviceRequestID;
                        SyncState.getInstance().getXsdDbAdapter().updateData(values, "xdServiceRequest", where, null);

                    } catch (Exception e1) {
                        AppLogger.logException("saveCapturedImage", e1, SyncRepository.class.getSimpleName(), true);
                    }
                    break;
                }
                case 11:
                    // entityId holds CstID from getCstAddImageFiles; the column name passed picks
                    // which new-customer field gets the URL.
                    NewCustomerStore.updateCstAddChgDetail(context, listItem.routeKey, listItem.customerId, listItem.entityId, onlineURL, "OutletPhotoURL");
                    break;
                case 12:
                    // prospectId is a string key, and route plus visit narrow the prospect row.
                    ProspectQueries.updateProspectColumn(context, listItem.routeKey, listItem.visitKey, listItem.prospectId, onlineURL, "OutletPhotoURL");
                    break;
                case 15:
                    NewCustomerStore.updateCstAddChgDetail(context, listItem.routeKey, listItem.customerId, listItem.entityId, onlineURL, "OutletDocumentURL");
                    break;
                case 16:
                    ProspectQueries.updateProspectColumn(context, listItem.routeKey, listItem.visitKey, listItem.prospectId, onlineURL, "OutletDocumentURL");
                    break;
                case 18: {
                    final int routeKey = listItem.routeKey;
                    final int customerID = listItem.customerId;
                    try {
                        // The WHERE matches on route and customer only, so every geo-code row for
                        // that pair receives the same image URL.
                        final String sql = "UPDATE RtCstGeoCode set OutletImageURL=" + DatabaseUtils.sqlEscapeString(String.valueOf(onlineURL))
                                + ", FileUploadStatus = 2 WHERE  RouteKey= " + routeKey + " AND CustomerID=" + customerID;
                        SyncState.getInstance().getXsdDbAdapter().executeNonQuery(sql);
                    } catch (final Exception e) {
                        ErrorReporter.report(context, "updateRtCstGeoCodeForCustomerImage", e, true);
                    }
                    break;
                }
                case 19: {
                    final int rtKey = listItem.routeKey;
                    final String transactionDateTime = listItem.transactionDateTime;
                    final String salesmancode = listItem.code;
                    try {
                        // An attendance row is identified by salesman code, route and transaction
                        // time; both text keys are escaped and quoted by sqlEscapeString.
                        final String sql = "UPDATE RtSalesmanAttendance set ImageURL = " + DatabaseUtils.sqlEscapeString(String.valueOf(onlineURL))
                                + ", FileUploadStatus = 2 WHERE  SalesmanCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(salesmancode))
                                + " AND RouteKey = " + rtKey
                                + " AND TransactionDateTime = " + DatabaseUtils.sqlEscapeString(String.valueOf(transactionDateTime));
                        AppLogger.logInfo("updateRtSalesmanAttendanceImage" + sql, context.getClass().getSimpleName());
                        SyncState.getInstance().getXsdDbAdapter().executeNonQuery(sql);
                    } catch (final Exception e) {
                        ErrorReporter.report(context, "updateRtSalesmanAttendanceImage", e, true);
                    }
                    break;
                }
                case 20: {
                    final int routeKey = listItem.routeKey;
                    final String eanNumber = listItem.code;
                    try {
                        final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
                        queryVarMap.put("\\?AssetPhotoPath", onlineURL);
                        queryVarMap.put("\\?RouteKey", String.valueOf(routeKey));
                        // Unlike ?AssetPhotoPath, whose quotes are written in the statement, the
                        // EAN value is given its quotes here as double quotes around the value.
                        queryVarMap.put("\\?EANNo", "\"" + eanNumber + "\"");
                        final String sql = "UPDATE RtAssetCapture set AssetPhotoPath = '?AssetPhotoPath', FileUploadStatus = 2 WHERE  RouteKey = ?RouteKey AND EANNo = ?EANNo";
                        SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(sql, queryVarMap);
                    } catch (final Exception e) {
                        ErrorReporter.report(context, "updateRtAssetCaptureImage", e, true);
                    }
                    break;
                }
                case 21: {
                    final int routeKey = listItem.routeKey;
                    final int visitKey = listItem.visitKey;
                    final int transactionKey = listItem.transactionKey;
                    final int ccdId = listItem.ccdId;
                    final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
                    try {
                        queryVarMap.put("\\?ColumnValue", onlineURL);
                        queryVarMap.put("\\?RouteKey", String.valueOf(routeKey));
                        queryVarMap.put("\\?VisitKey", String.valueOf(visitKey));
                        queryVarMap.put("\\?TranKey", String.valueOf(transactionKey));
                        queryVarMap.put("\\?CCDID", String.valueOf(ccdId));
                        // The cheque row is matched on CCDID plus route, visit and transaction
                        // keys, all numeric and therefore unquoted.
                        final String sql = "UPDATE RtCCD set RefDocumentPath = '?ColumnValue', FileUploadStatus = 2 WHERE CCDID = ?CCDID AND RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND TransactionKey = ?TranKey ";
                        SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(sql, queryVarMap);
                    } catch (final Exception e) {
                        AppLogger.logException("updateRtCCD", e, "DbCommon", true);
                    }
                    break;
                }
                case 22:
                    NewCustomerStore.updateCstAddChgDetail(context, listItem.routeKey, listItem.customerId, listItem.entityId, onlineURL, "GSTImageURL");
                    break;
                case 23:
                    NewCustomerStore.updateCstAddChgDetail(context, listItem.routeKey, listItem.customerId, listItem.entityId, onlineURL, "PanCardImageURL");
                    break;
                default:
                    break;
            }
            // localPath was set by handleMediaUpload to the exact path uploaded; File.delete
            // reports failure only through its return value, which is ignored here.
            new File(listItem.localPath).delete();
            AppLogger.logInfo(" Deleted File :  " + listItem.localPath, "SyncMethods");
        }
    }

    /**
     * Decodes a status reply into result. Status always goes to pageSize. Only for status 1 are
     * other fields read: DataPath into theme, and when DataPath is non-empty also RouteKey into
     * sortOrder, IsNewRouteKey into autoSave, ServerDBTime into cachePath, DeltaSyncMode into
     * zoomLevel, DataHash into language, plus journey plan, item list key, MOC id, blank DB time
     * and month. An empty response gives 126; a JSON error is printed and leaves result partly
     * filled.
     */
    public final void parseSyncStatus(final String response, final AppSettings result) {
        final SyncState activity = this.appState;
        try {
            if (!response.isEmpty()) {
                final JSONObject jo = new JSONObject(response);
                final int status = jo.getInt("Status");
                result.pageSize = status;
                if (status == 1) {
                    // theme is assigned inside the condition; an empty DataPath, as in an upload
                    // reply, skips the download fields while TransactionKey is still copied into
                    // fontName below.
                    if (!(result.theme = jo.optString("DataPath", "")).isEmpty()) {
                        result.autoSave = jo.optInt("IsNewRouteKey", 0) == 1;
                        result.sortOrder = jo.optInt("RouteKey", 0);
                        result.cachePath = jo.optString("ServerDBTime", "");
                        result.zoomLevel = jo.optInt("DeltaSyncMode", 0);
                        result.journeyPlanNumber = jo.optInt("JourneyPlanNumber", 0);
                        result.language = jo.optString("DataHash", "");
                        result.routeItemListKey = jo.optInt("RouteItemListKey", 0);
                        result.mocId = jo.optString("MocID", "");
                        result.blankDbUpdateTime = jo.optString("ServerBlankDBUpdateTime", "");
                        result.currentMonth = jo.optString("CurrentMonth", "");
                    }
                    result.fontName = jo.optString("TransactionKey", "");
                    if (activity.initialized) {
                        // PrincipleId arrives as text and is parsed only when appState.initialized
                        // is set. A non-numeric value throws into the catch, after fontName has
                        // already been filled.
                        final int principleId = Integer.parseInt(jo.optString("PrincipleId", "0"));
                        if (principleId != 0) {
                            activity.batchSize = principleId;
                            AppPreferences.writeIntPreference("PrincipleID", principleId);
                        }
                    }
                } else if (status == 100) {
                    result.pageSize = 100;
                }
            } else {
                // 126 marks an empty body; callers that only accept 1 or 21 treat it as a failure.
                result.pageSize = 126;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the route's transmit batch to the server and settles the local rows once it is
     * accepted. fillFullUploadDataWithJson builds the batch for the current route under key
     * pSyncDateTime; it is gzipped, Base64-encoded and wrapped as XmlString in a JSON request to
     * UploadSyncHandler. syncKey receives the caller's sync action and is compared with the logoff
     * action string. A fresh AppSettings always replaces this.syncResult, keeping its initial
     * pageSize when no branch sets one.
     */
    public final void fullUpload(final String pSyncDateTime, final String syncKey, final boolean isPreviosUpload) {
        final SyncState activity = this.appState;
        final String SQLConnectionName = activity.sqlConnectionName;
        // This local tableList shadows the field: it is appState.queryDefinitions, the list of
        // transmit tables, not the downloaded-table list.
        final ArrayList<ChangeTableSpec> tableList = activity.queryDefinitions;
        final AppSettings syncResult = new AppSettings();
        try {
            final RouteRepository dbService = new RouteRepository(context, 1);
            final String lRtData = dbService.fillFullUploadDataWithJson(RouteRepository.routeKey, pSyncDateTime, isPreviosUpload);
            // Only a fresh upload clears appState.offline; a retry of an earlier batch leaves the
            // flag as it was.
            if(!isPreviosUpload) {
                activity.offline = false;
                AppLogger.logInfo("FirstTransmitAfterVisit Reset to false", "SyncMethods");
            }
            AppLogger.log("fullUpload: with table count: " + tableList.size() + " routeKey: " + RouteRepository.routeKey + ",isPreviousUpload:" + isPreviosUpload);
            // With no transmit tables nothing is sent and the status is 128, which
            // handleUploadSync treats like 1 when deciding on a new upload. On a fresh logoff
            // upload with forceEod 1, closeDay is asked to close the day and overwrites that
            // status with the server's reply.
            if (tableList.isEmpty()) {
                syncResult.pageSize = 128;
               if(AppConfig.forceEod == 1 && syncKey.equals("com.evdenor.xnappsalesng.intentaction.downloadtask.logoff") && !isPreviosUpload)  {
                   closeDay(SQLConnectionName, syncResult);
               }
            } else {
                AppLogger.log(" Full Upload: " + lRtData);
                // Batch text without the NewDataSet marker is not posted, and pageSize keeps its
                // initial value.
                if (lRtData.contains("NewDataSet")) {
                    final byte[] rawData = lRtData.getBytes();
                    byte[] zippedData;
                    try {
                        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        // Closing the gzip stream writes its trailer into byteStream; reading the
                        // bytes before close would give an incomplete archive.
                        final OutputStream zipStream = new GZIPOutputStream(byteStream);
                        zipStream.write(rawData);
                        zipStream.close();
                        zippedData = byteStream.toByteArray();
                    } catch (Exception e) {
                        AppLogger.logException("zipToByteArray ", e, "ZipUtility", true);
                        e.printStackTrace();
                        zippedData = null;
                    }
                    // When compression failed zippedData is null, the encode throws, and
                    // fullUpload ends through the outer catch without posting.
                    final String encodedData = Base64.encodeToString(zippedData, Base64.DEFAULT);
                    final String Input = "";
                    final JSONObject loJSONObj = new JSONObject();
                    loJSONObj.put("DeviceDBType", 2);
                    loJSONObj.put("SQLConnectionName", SQLConnectionName);
                    loJSONObj.put("LicenseKey", activity.currentTable);
                    loJSONObj.put("XmlString", encodedData);
                    loJSONObj.put("XmlStringSigned", Input);
                    loJSONObj.put("uploadType", 10);
                    loJSONObj.put("DeviceTimeSyncKey", pSyncDateTime);
                    loJSONObj.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
                    loJSONObj.put("RouteKey", RouteRepository.routeKey);
                    loJSONObj.put("RouteType", RouteRepository.routeType);
                    loJSONObj.put("LocationId", activity.stepIndex);
                    loJSONObj.put("HhtId", activity.hhtId);
                    loJSONObj.put("SalesmanId", activity.errorCount);
                    loJSONObj.put("RouteNumber", activity.userName);
                    loJSONObj.put("TenantId", activity.tenantNumber);
                    loJSONObj.put("PrincipleId", activity.batchSize);
                    loJSONObj.put("PrincipleCode", activity.deviceIdText);
                    // SupervisorMode is 2 here for an initialized state, while the status,
                    // connection and close-day requests send 1 for the same flag.
                    if (activity.initialized) {
                        loJSONObj.put("SupervisorMode", 2);
                    }
                    // force_eod is added only for a fresh upload made on logoff with
                    // AppConfig.forceEod 1; a retried batch never carries it.
                    if(syncKey.equals("com.evdenor.xnappsalesng.intentaction.downloadtask.logoff") && AppConfig.forceEod == 1 && !isPreviosUpload)  {
                        loJSONObj.put("force_eod", "1");
                    }

                    final JSONObject rootObj = new JSONObject();
                    rootObj.put("data",
                            loJSONObj);
                    final String data = rootObj.toString();

                    if (!isPreviosUpload) {
                        // Store Device Key and Route Key to App Preferences to attempt sync with previous data.
                        AppPreferences.writeStringPreference(
                                "DEVICETIMESYNCKEY", pSyncDateTime);
                        AppPreferences.writeIntPreference(
                                "SYNCROUTEKEY", RouteRepository.routeKey);
                    }

                    // The post happens after the key was saved, so a reply lost in transit still
                    // leaves the key for handleUploadSync to resend the same batch.
                    final NamedEntry result = RestClient.postJson(activity.uploadPath + "UploadSyncHandler", data);
                    // Only HTTP 200 with a body is decoded; anything else sets 31. Statuses 1 and
                    // 21 record the time in LASTUPLOADDOWNLOADTIME.
                    if (result.kind == HttpURLConnection.HTTP_OK && !result.description.isEmpty()) {
                        parseSyncStatus(new JSONObject(result.description).toString(), syncResult);
                        AppLogger.logInfo("getSyncTransactionStatus resultid " + syncResult.pageSize, "SyncMethods");
                        if (syncResult.pageSize == 1
                            || syncResult.pageSize == 21) {
                            final long ts = System.currentTimeMillis();
                            AppPreferences.writeLongPreference(
                                    "LASTUPLOADDOWNLOADTIME", ts);
                            AppLogger.logInfo("dataPath: " + syncResult.theme + " Server Time: "
                                    + syncResult.cachePath + " DataHash:" + syncResult.language +
                                    " UploadKey:" + syncResult.fontName, "SyncMethods");
                        }
                    } else {
                        syncResult.pageSize = 31;
                        AppLogger.logInfo("getSyncTransactionStatus resultid " + syncResult.pageSize, "SyncMethods");
                    }


                }
            }
        } catch (final Exception e) {
            AppLogger.logException("fullUpload", e, SyncManager.class.getSimpleName(), true);
        }
        // Published whatever the outcome, including after an exception, so handleUploadSync always
        // reads the status of this call.
        this.syncResult = syncResult;
        AppLogger.log("handleUploadSync: mPushSyncDownloadStatus: " + this.syncResult.pageSize);
        // On status 1 the retry keys are cleared and each transmit table is settled. A table not
        // yet flagged transmitted has its parentTable, or its own detailTable when parentTable is
        // empty, marked sent with pSyncDateTime, and its rows are deleted only if
        // deleteAfterTransmit is set. A table already flagged transmitted goes straight to
        // deleteTransmittedRecords.
        if (this.syncResult.pageSize == 1) {
            AppLogger.logInfo("Upload Sync status " + this.syncResult.pageSize + " with transaction key: " + this.syncResult.fontName + ", table count:" + tableList.size(), SyncManager.class.getSimpleName());
            AppPreferences.writeStringPreference("DEVICETIMESYNCKEY", "");
            AppPreferences.writeIntPreference("SYNCROUTEKEY", 0);
            for (ChangeTableSpec tableInfo : tableList) {
                final boolean isTransmit = tableInfo.transmitted;
                final String tableName = tableInfo.detailTable;
                if (!isTransmit) {
                    final String transmitTable = tableInfo.parentTable;
                    if (!transmitTable.isEmpty()) {
                        AppLogger.logInfo("Updating Transmit Completed for table : " + transmitTable + " with DeviceTimeSyncKey: " + pSyncDateTime, "SyncMethods");
                        SyncRepository.markTransmitSent(transmitTable, pSyncDateTime);
                    } else {
                        AppLogger.logInfo("Updating Transmit Completed for table : " + tableName + " with DeviceTimeSyncKey: " + pSyncDateTime, "SyncMethods");
                        SyncRepository.markTransmitSent(tableName, pSyncDateTime);
                    }
                    if (!tableInfo.deleteAfterTransmit) {
                        continue;
                    }
                }
                SyncRepository.deleteTransmittedRecords(tableName);
            }
        }
        
    }
    
    /**
     * Fetches and applies the download announced by a status reply. theme holds the file URL,
     * language the expected hash, and zoomLevel the form: 2 a full database, 3 a partial database
     * merged table by table, anything else a JSON file streamed into the database. Returns 1, or 2
     * when the product table came with SyncType 0; 0 for download, hash or unzip failures; -1 when
     * applying fails or the run is stopped.
     */
    public final int processDownloadData(AppSettings uploadAppSettings, final int syncUI) {
        final SyncState activity = this.appState;
        final SyncTimer syncTimer = activity.logger;
        long lastSeconds;
        
        lastSeconds = (System.currentTimeMillis() - syncTimer.requestTime) / 1000;
        
        syncTimer.downloadStartTime = System.currentTimeMillis();
        
        final String path = activity.hostTitle;
        String dbFile = uploadAppSettings.theme;
        try {
            // The data path may carry the hash after the last ':'
            if (dbFile.contains(".zip:")) {
                int idx = dbFile.lastIndexOf(":");
                uploadAppSettings.language = dbFile.substring(idx + 1);
                dbFile = dbFile.substring(0, idx);
            }
        } catch (Exception pE) {
            AppLogger.logException("processFullDownload:Parsing DB Path String " + dbFile, pE, SyncManager.class.getName(), true);
            return -1;
        }
        // Returns the MD5 of the fetched bytes in hex, or "-1" when anything failed; the file is
        // written as XnappPresales.zip, which this method then opens from hostTitle.
        final String dataHashSum = downloadAndWriteToFile(dbFile, progressListener);
        final Context mContext = this.context;
        
        AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -processDownloadData: with DeltaSyncMode:" + uploadAppSettings.zoomLevel, "SyncMethods", 1, "NAV", false);
        if (dataHashSum.equals(String.valueOf(-1)) || dataHashSum.equals(String.valueOf(-2))) {
            AppLogger.logInfo("processDownloadData Error: ".concat(dataHashSum), "SyncMethods");
            return 0;
        } else if (dataHashSum.equalsIgnoreCase(uploadAppSettings.language)) {
            long curTimeDiff = (System.currentTimeMillis() - syncTimer.downloadStartTime) / 1000;
            
            syncTimer.processingStartTime = System.currentTimeMillis();
            int retData;
            // Decompress the downloaded file
            try {
                String fileToDecompressName = "DownloadData.json";
                // Delta modes 2 and 3 ship a SQLite file inside the zip; every other mode ships
                // DownloadData.json.
                if (uploadAppSettings.zoomLevel == 2 || uploadAppSettings.zoomLevel == 3) {
                    fileToDecompressName = "XnappSalesNGDB.s3db";
                }
                File zipFile = new File(path + "/XnappPresales.zip");
                if (CommonUtils.isValidZipFile(mContext, zipFile)) {
                    final ReturnTransactionBl decomp = new ReturnTransactionBl(path + "/XnappPresales.zip", path + "/", fileToDecompressName);
                    decomp.extract();
                    retData = 1;
                } else {
                    AppLogger.logInfo("processFullDownload:Decompressing file invalid ", "SyncMethods");
                    retData = 28;
                }
                // The archive is deleted after an extraction attempt whether or not it was valid,
                // so a failed run fetches it again next time.
                zipFile.delete();
            } catch (final Exception e) {
                AppLogger.logException("processFullDownload:Decompressing file ", e, "SyncMethods", true);
                retData = 28;
            }
            if (retData != 1) {
                AppLogger.logInfo("Decompress Error " + retData, "SyncMethods");
                // priority was set to 1 by startNewDownloadSync; resetting it here marks the
                // download as no longer running.
                activity.priority = 0;
                try {
                    File fileToBeDeleted = new File(path + "/XnappPresales.zip");
                    fileToBeDeleted.delete();
                    
                } catch (Exception e) {
                    AppLogger.logException("zip file delete ", e, SyncManager.class.getName(), true);
                }
                
                return 0;
            }
            
            AppLogger.logInfo("ProcessFullDownload Success", "SyncMethods");
            // Emptied before being refilled so post-processing sees only this download's tables; a
            // full database download leaves it empty and relies on the full-download flag instead.
            this.tableList.clear();
            
            JsonReader jsonReader = null;
            String current_table = "";

            int insertStatus = -1;
            // A syncUI 8 run is abandoned with -1 when background syncing is off, after the
            // package has already been fetched and unzipped.
            if (!activity.backgroundSyncing && syncUI == 8) {
                AppLogger.logInfo("Stopping download sync. Customer Visit in Progress: " + AppPreferences.readIntPreference(mContext, "CurrentVisitKey"), "SyncMethods");
                return insertStatus;
            }
            if (uploadAppSettings.zoomLevel == 2) {
                AppLogger.logInfo("FullDB Downloaded", "SyncMethods");
                notifyProgress();

                // Supervisor path: only appState.outletTables are replaced. The local database is
                // closed while the downloaded file's TableColumnDetails list is read, then
                // reopened with the file attached as SyncDB. Each outlet table is emptied and
                // refilled from SyncDB when the download lists it, so an outlet table missing from
                // the download ends up empty.
                if (activity.initialized && supervisorMode == 1) {
                    final SalesDbAdapter adapter = activity.getXsdDbAdapter();
                    final DownloadSyncTask listener = this.progressListener;
                    final SyncState dbState = SyncState.getInstance();
                    final ArrayList<CaseInsensitiveName> downloadedTables = new ArrayList<>();
                    AppLogger.logInfo("copyAndUpdateSqliteDBFromPartialDB Started with isDBEncrypted:" + dbState.autoSync, "DBAdapter");
                    dbState.getXsdDbAdapter().close();
                    final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(SyncState.getInstance().hostTitle
                            + "/XnappSalesNGDB.s3db", null, null);
                    final Cursor cursor = database.rawQuery("Select TableName, SyncType FROM TableColumnDetails", null);
                    boolean bFullProductDataDownload = false;
                    if (cursor.moveToFirst()) {
                        do {
                            final CaseInsensitiveName table = new CaseInsensitiveName();
                            table.name = cursor.getString(cursor.getColumnIndex("TableName"));
                            table.syncType = cursor.getInt(cursor.getColumnIndex("SyncType"));
                            downloadedTables.add(table);
                            // A product table sent with SyncType 0 makes the final status 2
                            // instead of 1, which the rebuild steps treat as a full product
                            // download.
                            if (!bFullProductDataDownload && table.name.equalsIgnoreCase("RTPRODUCT") && table.syncType == 0) {
                                bFullProductDataDownload = true;
                            }
                        } while (cursor.moveToNext());
                    }
                    AppLogger.logInfo("New DB encrypted with bFullProductDataDownload:" + bFullProductDataDownload, "DBAdapter");
                    cursor.close();
                    database.close();
                    dbState.getXsdDbAdapter().open();
                    dbState.getXsdDbAdapter().executeNonQuery("ATTACH DATABASE '" + SyncState.getInstance().hostTitle + "/XnappSalesNGDB.s3db'  AS SyncDB");
                    for (String table : dbState.outletTables) {
                        // The column list comes from the local table, so the SyncDB copy has to
                        // provide every one of those columns for the INSERT ... SELECT to succeed.
                        final String columns = TextUtils.join(",", adapter.getColumnNames(table));
                        AppLogger.logInfo("Copying table:" + table, "DBAdapter");
                        dbState.getXsdDbAdapter().executeNonQuery("DELETE FROM " + table);
                        if (downloadedTables.contains(new CaseInsensitiveName(table))) {
                            dbState.getXsdDbAdapter().executeNonQuery("INSERT INTO " + table + "(" + columns + ") SELECT " + columns + " FROM SyncDB."
                                    + table);
                        }
                    }
                    dbState.getXsdDbAdapter().executeNonQuery("DETACH DATABASE SyncDB");
                    AppLogger.logInfo("Outlet Data Copied", "SyncMethods");
                    // The downloaded file is removed once its outlet data is copied, so the next
                    // download starts without it.
                    final File downloadedDb = new File(ViewInflater.concat(new StringBuilder(), dbState.hostTitle, "/XnappSalesNGDB.s3db"));
                    if (downloadedDb.exists()) {
                        downloadedDb.delete();
                    }
                    if (listener != null) {
                        listener.reportProgress(new Integer[]{2, 3, 10});
                    }
                    insertStatus = bFullProductDataDownload ? 2 : 1;
                } else {
                    // Non-supervisor path: the download replaces the whole database file. The
                    // current file is renamed to .bak, or deleted if renaming fails; the download
                    // is copied in, and after a failed copy the backup is moved back, giving -1.
                    final DownloadSyncTask listener = this.progressListener;
                    final SyncState dbState = SyncState.getInstance();
                    AppLogger.logInfo("copyAndUpdateSqliteDB Started with isDBEncrypted:" + dbState.autoSync, "DBAdapter");
                    if (listener != null) {
                        listener.reportProgress(new Integer[]{2, 3, 10});
                    }
                    dbState.getXsdDbAdapter().close();
                    final File downloadedDb = new File(ViewInflater.concat(new StringBuilder(), SyncState.getInstance().hostTitle, "/XnappSalesNGDB.s3db"));
                    final File targetDb = new File(ViewInflater.concat(new StringBuilder(), dbState.hostTitle, "/DB/XnappSalesNGDB.s3db"));
                    final File backupDb = new File(targetDb.getPath() + ".bak");
                    if (targetDb.exists()) {
                        backupDb.delete();
                        if (!targetDb.renameTo(backupDb)) {
                            targetDb.delete();
                        }
                    }
                    boolean copied = false;
                    try {
                        CommonUtils.copyFile(downloadedDb, targetDb);
                        copied = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The backup is kept only until the copy is known to have succeeded; without
                    // one, a failed copy leaves no database file at the target path.
                    if (copied) {
                        backupDb.delete();
                    } else if (backupDb.exists()) {
                        targetDb.delete();
                        backupDb.renameTo(targetDb);
                    }
                    downloadedDb.delete();
                    dbState.getXsdDbAdapter().open();
                    if (listener != null) {
                        listener.reportProgress(new Integer[]{2, 3, 25});
                    }
                    AppLogger.logInfo("Creating Indexes ", "DBAdapter");
                    AppLogger.logInfo("Indexes Created", "DBAdapter");
                    insertStatus = copied ? 1 : -1;
                }
                
            } else if (uploadAppSettings.zoomLevel == 3) {
                AppLogger.logInfo("Partial DB Downloaded", "SyncMethods");
                notifyProgress();
                // Partial database: every table listed in the file's TableColumnDetails is merged
                // into the local database through an attached SyncDB.
                final SalesDbAdapter adapter = activity.getXsdDbAdapter();
                final DownloadSyncTask listener = this.progressListener;
                final SyncState dbState = SyncState.getInstance();
                AppLogger.logInfo("copyAndUpdateSqliteDBFromPartialDB Started with isDBEncrypted:" + dbState.autoSync
                        + " table count:" + tableList.size(), "DBAdapter");
                // A leftover encrypted download from an earlier run is removed before the new file
                // is read.
                final File encryptedDb = new File(ViewInflater.concat(new StringBuilder(), SyncState.getInstance().hostTitle, "/DownloadDataEncrypted.s3db"));
                if (encryptedDb.exists()) {
                    encryptedDb.delete();
                }
                new File(ViewInflater.concat(new StringBuilder(), SyncState.getInstance().hostTitle, "/XnappSalesNGDB.s3db"));
                final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(SyncState.getInstance().hostTitle
                        + "/XnappSalesNGDB.s3db", null, null);
                final Cursor cursor = database.rawQuery("Select TableName, SyncType FROM TableColumnDetails", null);
                boolean bFullProductDataDownload = false;
                if (cursor.moveToFirst()) {
                    do {
                        final CaseInsensitiveName table = new CaseInsensitiveName();
                        table.name = cursor.getString(cursor.getColumnIndex("TableName"));
                        table.syncType = cursor.getInt(cursor.getColumnIndex("SyncType"));
                        tableList.add(table);
                        if (!bFullProductDataDownload && table.name.equalsIgnoreCase("RTPRODUCT") && table.syncType == 0) {
                            bFullProductDataDownload = true;
                        }
                        // When route sequences arrive and a route week is set, the local rows for
                        // the current week and day are put back into the plan with
                        // TransmitIndicator 2 and an empty TransmitKey, except rows marked -1.
                        // This runs before the merge below, while the cursor still reads the
                        // downloaded file.
                        if (table.name.equalsIgnoreCase("RTROUTESEQUENCE") && RouteRepository.routeWeek > 0) {
                            final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
                            queryVarMap.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
                            queryVarMap.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
                            dbState.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtRouteSequence SET InRoutePlan = 1, TransmitIndicator = 2, TransmitKey = '' WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan != -1",
                                    queryVarMap);
                        }
                    } while (cursor.moveToNext());
                }
                AppLogger.logInfo("New DB encrypted with bFullProductDataDownload:" + bFullProductDataDownload, "DBAdapter");
                database.close();
                dbState.getXsdDbAdapter().executeNonQuery("ATTACH DATABASE '" + SyncState.getInstance().hostTitle + "/XnappSalesNGDB.s3db'  AS SyncDB");
                for (CaseInsensitiveName table : tableList) {
                    final String tableName = table.name;
                    final String columns = TextUtils.join(",", adapter.getColumnNames(tableName));
                    AppLogger.logInfo("Copying table:" + tableName + " with SyncType:" + table.syncType, "DBAdapter");
                    // Full sync tables are replaced, others are merged
                    if (table.syncType == 0) {
                        // Example: SyncType 0 for RtProduct empties the local table before
                        // copying; any other SyncType uses INSERT OR REPLACE, which overwrites
                        // rows clashing on a unique key and keeps all other local rows.
                        dbState.getXsdDbAdapter().executeNonQuery("DELETE FROM " + tableName);
                        dbState.getXsdDbAdapter().executeNonQuery("INSERT INTO " + tableName + "(" + columns + ") SELECT " + columns
                                + " FROM SyncDB." + tableName);
                    } else {
                        dbState.getXsdDbAdapter().executeNonQuery("INSERT OR REPLACE INTO " + tableName + "(" + columns + ") SELECT " + columns
                                + " FROM SyncDB." + tableName);
                    }
                }
                cursor.close();
                // The downloaded file is detached before being deleted, since SQLite holds it open
                // while attached.
                dbState.getXsdDbAdapter().executeNonQuery("DETACH DATABASE SyncDB");
                AppLogger.logInfo("Outlet Data Copied", "SyncMethods");
                final File downloadedDb = new File(ViewInflater.concat(new StringBuilder(), dbState.hostTitle, "/XnappSalesNGDB.s3db"));
                if (downloadedDb.exists()) {
                    downloadedDb.delete();
                }
                if (listener != null) {
                    listener.reportProgress(new Integer[]{2, 3, 10});
                }
                insertStatus = bFullProductDataDownload ? 2 : 1;
            } else {
                // JSON path: the file is read as a stream, and anything is applied only when its
                // first key is TableColumnDetails, otherwise the result stays -1. That section is
                // parsed into a map by table name; each following table is then inserted or
                // skipped. All of it runs in one transaction committed only if every table parses.
                AppLogger.logInfo("Partial Json Downloaded", "SyncMethods");
                try {
                    // Open Jsonfile
                    AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -ReadAndParseDownloadData", "SyncMethods", 1, "NAV", false);
                    insertStatus = -1;
                    jsonReader = new JsonReader(new FileReader(new File(activity.hostTitle + "/DownloadData.json")));
                    System.currentTimeMillis();
                    jsonReader.beginObject();
                    if (jsonReader.hasNext()) {
                        current_table = jsonReader.nextName();
                        long curTime = System.currentTimeMillis();
                        AppLogger.logInfo("Download Started  with table:" + current_table, "SyncMethods");
                        if (current_table.equalsIgnoreCase("TableColumnDetails")) {
                            try {
                                activity.getXsdDbAdapter().beginTransaction();
                                final HashMap jtableColumnDetails = jsonImporter.parseColumnDetails(jsonReader, tableList);
                                AppLogger.logInfo("Download Completed with table:" + current_table + " in " + (System.currentTimeMillis() - curTime) + " sec", "SyncMethods");
                                while (jsonReader.hasNext()) {
                                    try {
                                        current_table = jsonReader.nextName();
                                        curTime = System.currentTimeMillis();
                                        // check if the data needs to be inserted at all
                                        AppLogger.logInfo("Download Started with table:" + current_table, "SyncMethods");
                                        if (jtableColumnDetails.get(current_table) != null) {
                                            final CaseInsensitiveName tableDetails = (CaseInsensitiveName) jtableColumnDetails.get(current_table);
                                            // isBulkTable decides whether a described table's rows
                                            // are written; other described tables are read past
                                            // without touching the database.
                                            if (DbCommon.isBulkTable(current_table)) {
                                                jsonImporter.parseAndInsertTable(jsonReader, current_table.toUpperCase(), tableDetails.columnNames,
                                                        tableDetails.columnTypes, tableDetails.syncType);
                                            } else {
                                                DbSyncDownloadParser.parseAndSkipTable(jsonReader, tableDetails.columnNames, tableDetails.columnTypes);
                                            }

                                            AppLogger.logInfo("Download Completed with table:" + current_table + " in " + (System.currentTimeMillis() - curTime) + "sec", "SyncMethods");

                                        }

                                        if (current_table.equalsIgnoreCase("XoHstSoHeader") || current_table.equalsIgnoreCase("RtOrderHistory")) {

                                        }
                                    } catch (Exception e) {
                                        AppLogger.logException("ReadAndParseDownloadData -jsonReader ", e, "SyncMethods", true);
                                        // Rethrowing skips setTransactionSuccess, so the finally
                                        // block's endTransaction rolls back every table inserted
                                        // so far.
                                        throw e;
                                    }
                                }
                                
                                SyncState.getInstance().getXsdDbAdapter().setTransactionSuccess();
                                insertStatus = 1;
                            } catch (Exception e) {
                                AppLogger.logException("ReadAndParseDownloadData -jsonReader ", e, "SyncMethods", true);
                            } finally {
                                SyncState.getInstance().getXsdDbAdapter().endTransaction();
                            }
                        }
                    }
                    // endObject is read only after a full successful parse; on failure the reader
                    // is just closed.
                    if (insertStatus == 1) {
                        jsonReader.endObject();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("ReadAndParseDownloadData with TableName :" + current_table, ex, "SyncMethods", true);
                    insertStatus = -1;
                } finally {
                    if (jsonReader != null) {
                        try {
                            jsonReader.close();
                        } catch (IOException e) {
                            AppLogger.logException("ReadAndParseDownloadData close", e, "SyncMethods", true);
                        }
                    }
                }
            }
            
            // Post-processing runs for any status other than -1, that is after a successful apply.
            if (insertStatus != -1) {
                AppLogger.logInfo("DB/Json Processing done", "SyncMethods");
                boolean bIsFullDBDownload = false;
                if (uploadAppSettings.zoomLevel == 2) {
                    bIsFullDBDownload = true;
                }
                // Customer-level sync only refreshes the customer sync tables. The other modes
                // run, in order: norms, promotions when enabled, UOM details, average sales when
                // configured, order notifications, route-key changes and the pricing cache reset.
                if (syncMode == 3) {
                    UnitMeasureUtils.updateCustomerSyncTables(tableList);
                } else {

                    AppLogger.logInfo("bIsFullDBDownload:" + bIsFullDBDownload, "SyncMethods");
                    insertNormDetails(bIsFullDBDownload);
                    if (AppConfig.itemPromoPostSyncEnabled != 0) {
                        insertPromotionDetails(bIsFullDBDownload);
                    } else {
                        AppLogger.log("Skipping insertPromotionDetails due to EnableItemPromoProcessingPostSync set to 0");
                    }
                    insertProductUOMDetails(bIsFullDBDownload);
                    if (AppConfig.averageSalesDays > 0) {
                        UnitMeasureUtils.updateAverageSale();
                    }
                    checkOrderStatusUpdate();
                    // sortOrder and autoSave hold the downloaded RouteKey and IsNewRouteKey, as
                    // decoded by parseSyncStatus.
                    checkRouteKeyUpdate(uploadAppSettings.sortOrder, uploadAppSettings.autoSave);
                    resetPricingDetails(bIsFullDBDownload);
                    AppLogger.logInfo("Downloaded Routekey:" + uploadAppSettings.sortOrder + ": Is New RouteKey: " + uploadAppSettings.autoSave + " RouteControl->RouteKey:" + RouteRepository.routeKey , "SyncMethods");
                }

                tableList.size();

                long processingTimeDiff = (System.currentTimeMillis() - syncTimer.processingStartTime) / 1000;
                syncTimer.endTime = System.currentTimeMillis();
                long diff = (syncTimer.endTime - syncTimer.startTime) / 1000;
                // Timers are reset only after a successful apply; failed runs keep their start
                // times.
                syncTimer.reset();
            }
            AppLogger.logInfo("ReadParse Status:" + insertStatus, "SyncMethods");
            return insertStatus;
        } else {
            AppLogger.logInfo("Hash Checksum error: " + dataHashSum + " with returned hash: " + uploadAppSettings.language, "SyncMethods");
            
            return 0;
        }
        
    }

    /**
     * Runs one download cycle and returns the final status reply. pushSyncResult is zeroed so a
     * push arriving during this run can be recognised, startNewDownloadSync posts the request, and
     * a pending job is waited for. The status then decides the outcome: 1 applies the data and
     * stores sync markers, 21 and 106 record times only, and all other statuses, including the 0
     * left by a timeout, count a failure. An exception sets status 5.
     */
    public final AppSettings processDownloadPushSyncForDistributor(final String lastSyncTime, final int syncUI) {
        final Context mContext = this.context;
        final SyncState activity = this.appState;
        AppSettings result = null;
        try {
            AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -processDownloadPushSyncForDistributor", "SyncMethods", 1, "NAV", false);
            AppLogger.logWithLevel("processDownloadPushSyncForDistributor Start New Sync - startNewDownloadSync with Max wait:"
                    + AppConfig.maxSyncWaitTime, "SyncMethods", 2, "TRACE", false);
            activity.pushSyncResult.pageSize = 0;
            result = startNewDownloadSync(lastSyncTime, syncUI);
            final int startStatus = result.pageSize;
            // 1 or 0 from the start request means the job is accepted; pageSize is reset to 0 so
            // the loop keeps waiting until a push or a poll gives something other than 0.
            if (startStatus == 1 || startStatus == 0) {
                result.pageSize = 0;
                final long startTime = System.currentTimeMillis();
                // Wait for the push notification or poll the transaction status until the max wait time
                do {
                    final long elapsed = System.currentTimeMillis() - startTime;
                    // Example: with maxSyncWaitTime 60000 ms and no reply, about six ten-second
                    // waits pass before the loop gives up with status 0.
                    if (elapsed >= AppConfig.maxSyncWaitTime) {
                        break;
                    }
                    AppLogger.logWithLevel("Waiting for getPushSyncTaskResetEvent with attempt:", "SyncMethods", 2, "TRACE", false);
                    final TaskQueryHelper resetEvent = activity.pushSyncResetEvent;
                    // wait needs the monitor of resetEvent.target; a notify on that object ends
                    // the wait early, otherwise it times out after ten seconds.
                    synchronized (resetEvent.target) {
                        resetEvent.target.wait(10000L);
                    }
                    AppLogger.logInfo("getPushSyncTaskResetEvent returned with :" + activity.pushSyncResult.pageSize, "SyncMethods");
                    final AppSettings pushResult = activity.pushSyncResult;
                    // A non-zero push result wins over polling. Otherwise the server is polled
                    // with the transaction key in fontName, which getSyncTransactionKeyStatus
                    // carries into its own result for the next round.
                    if (pushResult.pageSize != 0) {
                        result = pushResult;
                        break;
                    }
                    result = getSyncTransactionKeyStatus(result.fontName, activity.sqlConnectionName, activity.uploadPath);
                    AppLogger.logInfo("getSyncTransactionKeyStatus returned with :" + result.pageSize, "SyncMethods");
                } while (result.pageSize == 0);
            }
            // A delta package (zoomLevel not 2) is ignored when no last sync time is stored, as
            // after logout; it returns status 1 without applying anything, so only a full database
            // can seed an empty session.
            if ((this.lastSyncStatus = result.pageSize) == 1 && result.zoomLevel != 2 && activity.sessionId.isEmpty()) {
                result.pageSize = 1;
                AppLogger.logInfo("processDownloadSync DeltaSync after logout.Ignoring the downloaded data deltaSyncMode:" + result.zoomLevel,
                        "SyncMethods");
                return result;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            final int status = result.pageSize;
            if (status == 0) {
                AppLogger.logWithLevel("processDownloadSyncForDistributor Timeout still processing ", "SyncMethods", 2, "TRACE", false);
                failureCount++;
            } else if (status == 1) {
                AppPreferences.writeLongPreference("LASTDOWNLOADTIME", currentTimeMillis);
                // processDownloadData returns 1 or 2 on success, so any positive value means the
                // data was applied.
                if (processDownloadData(result, syncUI) > 0) {
                    AppLogger.logWithLevel("processDownloadSyncForDistributor- ProcessDownloadData with non-zero count ",
                            "SyncMethods", 2, "TRACE", false);
                    if (syncMode == 3) {
                        CustomerRepository.updateLastCustomerSyncTime(result.cachePath, activity.currentCustomerRecord.customerId);
                    } else {
                        if (syncUI == 10) {
                            activity.updateSyncDate(new Date(System.currentTimeMillis()), true);
                        }
                        // With no earlier sync time this was a full download and
                        // LASTFULLDOWNLOADTIME is stored; otherwise LASTDELTADOWNLOADTIME.
                        if (activity.sessionId.isEmpty()) {
                            activity.lastTransmitTime = currentTimeMillis;
                            AppPreferences.writeLongPreference("LASTFULLDOWNLOADTIME", currentTimeMillis);
                        } else {
                            AppPreferences.writeLongPreference("LASTDELTADOWNLOADTIME", currentTimeMillis);
                        }
                        // sessionId becomes the server time of this download and is sent as
                        // LastSync next time; CURRENT_VERSION_CODE is set to 64 with it.
                        AppPreferences.writeStringPreference("LASTSYNCSERVER_DBTIME", activity.sessionId = result.cachePath);
                        AppPreferences.writeIntPreference("CURRENT_VERSION_CODE", 64);
                        activity.updateDownloadDate(new Date(System.currentTimeMillis()), true);
                        AppLogger.log("Updated version code to 64 and lastSyncTime to " + activity.lastSyncDateTime);
                    }
                    // Each optional value is stored only when the reply carried one, so an empty
                    // or zero value keeps the previous setting.
                    if (!result.blankDbUpdateTime.isEmpty()) {
                        AppPreferences.writeStringPreference("SERVERBLANKDBUPDATETIME", activity.tenantId = result.blankDbUpdateTime);
                    }
                    if (!result.mocId.isEmpty()) {
                        AppPreferences.writeStringPreference("MOCID", activity.locationId = result.mocId);
                    }
                    if (!result.currentMonth.isEmpty()) {
                        AppPreferences.writeStringPreference("CURRENTMONTH", activity.routeKey = result.currentMonth);
                    }
                    final int journeyPlanNumber = result.journeyPlanNumber;
                    if (journeyPlanNumber != 0) {
                        activity.retryIndex = journeyPlanNumber;
                        AppPreferences.writeIntPreference("JOURNEYPLANNUMBER", journeyPlanNumber);
                    }
                    final int routeItemListKey = result.routeItemListKey;
                    if (routeItemListKey != 0) {
                        activity.tickCount = routeItemListKey;
                        AppPreferences.writeIntPreference("ROUTEITEMLISTKEY", routeItemListKey);
                    }
                    // Listeners for the data-downloaded action learn that fresh data is in the
                    // database.
                    mContext.sendBroadcast(new Intent("com.evdenor.xnappsalesng.intentaction.datadownloaded"));
                } else {
                    AppLogger.logWithLevel("processDownloadSyncForDistributor- ProcessDownloadData with zero count", "SyncMethods",
                            2, "TRACE", false);
                    failureCount++;
                }
            } else if (status == 21) {
                AppPreferences.writeLongPreference("LASTDOWNLOADTIME", currentTimeMillis);
                if (syncMode != 3) {
                    activity.updateDownloadDate(new Date(System.currentTimeMillis()), true);
                }
                if (syncUI == 10) {
                    activity.updateSyncDate(new Date(System.currentTimeMillis()), true);
                }
                AppLogger.logWithLevel("processDownloadSyncForDistributor- ProcessDownloadData  - No data to download",
                        "SyncMethods", 2, "TRACE", false);
                final SyncTimer syncTimer = activity.logger;
                long lastSeconds = (System.currentTimeMillis() - activity.logger.requestTime) / 1000L;
                activity.logger.endTime = System.currentTimeMillis();
                long totalSeconds = (syncTimer.endTime - syncTimer.startTime) / 1000L;
                syncTimer.reset();
            } else if (status == 31) {
                failureCount++;
            } else if (status == 106) {
                AppPreferences.writeLongPreference("LASTDOWNLOADTIME", currentTimeMillis);
                if (syncMode != 3) {
                    activity.updateDownloadDate(new Date(System.currentTimeMillis()), true);
                }
                AppLogger.logWithLevel("processDownloadSyncForDistributor- ProcessDownloadData  - No data to Changed",
                        "SyncMethods", 2, "TRACE", false);
                final SyncTimer syncTimer = activity.logger;
                long lastSeconds = (System.currentTimeMillis() - activity.logger.requestTime) / 1000L;
                activity.logger.endTime = System.currentTimeMillis();
                long totalSeconds = (syncTimer.endTime - syncTimer.startTime) / 1000L;
                syncTimer.reset();
            } else {
                AppLogger.logWithLevel("processDownloadSyncForDistributor- ProcessDownloadData - Error", "SyncMethods", 2,
                        "TRACE", false);
                failureCount++;
            }
            // priority goes back to 0 on every path that reaches here, ending the in-progress mark
            // set by startNewDownloadSync.
            activity.priority = 0;
            AppLogger.log("processDownloadPushSyncForDistributor: Current Download TransactionID reset");
        } catch (Exception e) {
            result.pageSize = 5;
            AppLogger.logException("processDownloadSyncForDistributor", e, "SyncMethods", true);
        }
        return result;
    }

    /**
     * Applies a server command array. Any CommandType 1 requests logout; failing that, any 2
     * requests a database reset; only when neither appears are types 3 and 4 run in array order.
     * Example: [type 3, type 1] sets the logout request and skips the log upload. A malformed
     * array, or a missing CommandType or CommandText, throws JSONException to the caller.
     */
    public final void processCommands(final String commandList, final String commandTime) throws JSONException {
        JSONObject rootObject;
        JSONArray commmandArray;
        int logOut = 0, reset = 0;
        commmandArray = new JSONArray(commandList);
        for (int i = 0; i < commmandArray.length(); i++) {
            rootObject = commmandArray.getJSONObject(i);
            final int type = rootObject.getInt("CommandType");
            if(type == 1) {
                logOut = 1;
            }
            else if(type == 2) {
                reset = 1;
            }
        }
        // The command time is saved only when commands actually arrived, and
        // checkForConnectionStatus sends it back as LastCommandTime.
        if(!commandTime.isEmpty() && commmandArray.length() > 0) {
            appState.tenantName = commandTime;
            AppPreferences.writeStringPreference("LASTCOMMAND_TIME", commandTime);
        }
        if(logOut == 1) {
            AppLogger.log("Logout Command: set logout request");
            // Logout is only requested through needsUpload and a stored flag here; the logout
            // itself happens elsewhere.
            SyncState.getInstance().needsUpload = true;
            AppPreferences.writeBooleanPreference("XS_KEY_LOGOUT_REQUESTED", true);
        }
        else if(reset == 1) {
            AppLogger.log("Reset DB Command: init DB Reset request");
            // A reset clears the database state flag, stores the request and broadcasts the reset
            // action for its receivers.
            appState.updateDbState(false);
            SyncState.getInstance().resetRequested = true;
            AppPreferences.writeBooleanPreference("XS_KEY_RESET_REQUESTED", true);
            final Intent resetIntent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.reset");
            context.sendBroadcast(resetIntent);
        }
        else {
            for (int i = 0; i < commmandArray.length(); i++) {

                rootObject = commmandArray.getJSONObject(i);

                final int commandType = rootObject.getInt("CommandType");
                final String commandText = rootObject.getString("CommandText");

                if (commandType == 3) {
                    final LogUploader uploader = new LogUploader();
                    int duration;
                    // CommandText gives the log duration; empty or non-numeric text falls back to
                    // 2.
                    if (!commandText.isEmpty()) {
                        try {
                            duration = Integer.parseInt(commandText);
                        } catch (final Exception e) {
                            duration = 2;
                        }
                    } else {
                        duration = 2;
                    }
                    AppLogger.log("Upload Log Command for days: ".concat(commandText));
                    uploader.uploadLogs(0, duration, 4);
                } else if (commandType == 4 && !commandText.isEmpty()) {
                    AppLogger.log("DB Command: ".concat(commandText));
                    // Type 4 runs CommandText as a SQL statement on the local database.
                    SyncState.getInstance().getXsdDbAdapter().executeNonQuery(commandText);
                }

            }
        }
    }

    // Checks the connection status, runs pending server commands and stores the last command time.
    public final int checkForConnectionStatus(final boolean isComicServer) {
        int syncResult = 0;
        final SyncState activity = this.appState;
        try {
            final JSONObject loJSONObj = new JSONObject();

            loJSONObj.put("TokenId", activity.currentDocument);
            loJSONObj.put("PrincipleNumber", activity.chunkCount);
            loJSONObj.put("DistributorId", activity.timeoutSeconds);
            loJSONObj.put("SalesmanNumber", activity.uploadCount);
            loJSONObj.put("RouteNo", activity.downloadCount);
            // Sends the command time stored by processCommands, or whatever tenantName held before
            // any command arrived.
            loJSONObj.put("LastCommandTime", activity.tenantName);

            if (activity.initialized) {
                loJSONObj.put("SupervisorMode", 1);
            } else {
                loJSONObj.put("SupervisorMode", 0);
            }
            loJSONObj.put("RequestTime",
                    CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            loJSONObj.toString();
            final JSONObject rootObj = new JSONObject();

            rootObj.put("data", loJSONObj);
            final String data = rootObj.toString();

            AppLogger.logWithLevel("checkForConnectionStatus- with last_sync" + SyncState.getInstance().sessionId, "SyncMethods", 2, "TRACE", false);
            final NamedEntry result = RestClient.postJson(activity.configServerUrl + "GetConnectionStatusAndCommand", data);

            AppLogger.logWithLevel("checkForConnectionStatus- Response code" + result.kind, "SyncMethods", 2, "TRACE", false);
            if (result.kind == HttpURLConnection.HTTP_OK && !result.description.isEmpty()) {
                final JSONObject jo = new JSONObject(result.description);

                // A missing status_id reads as 0; commands run only when the status is 1 and the
                // list is non-empty.
                syncResult = jo.optInt("status_id");
                final String command = jo.optString("command_list", "");
                final String commandTime = jo.optString("command_time", "");
                // server_time is kept in appState.serverUrl and saved as CONFIGSERVERTIME, empty
                // when the reply omits it.
                AppPreferences.writeStringPreference("CONFIGSERVERTIME", activity.serverUrl = jo.optString("server_time", ""));
                
                if(syncResult == 1 && !command.isEmpty()) {
                    processCommands(command, commandTime);
                }
                AppLogger.logWithLevel("checkForConnectionStatus- SyncResult" + syncResult, "SyncMethods", 2, "TRACE", false);
            }
        } catch (final Exception e) {
            AppLogger.logException("checkForConnectionStatus", e, "SyncMethods", true);
        }
        // Stored even when the request failed, in which case it is 0.
        activity.connectionStatus = syncResult;
        return syncResult;
    }
    
    public final void setProgressListener(DownloadSyncTask downloadSyncTask) {
        this.progressListener = downloadSyncTask;
    }
    
    public final void notifyProgress() {
        final DownloadSyncTask listener = this.progressListener;
        if (listener != null) {
            // {2, 3, 0} reports the start of applying downloaded data; processDownloadData later
            // sends 10 and 25 in the last slot of the same step.
            listener.reportProgress(new Integer[]{2, 3, 0});
        }
    }
    
    /**
     * Posts a DownloadSyncHandler request and returns the decoded status. The result starts at 5,
     * so an exception, a stale request or a non-200 reply all return 5, and the non-200 case also
     * counts a failure. The request body combines device identity, route state and last-sync
     * markers from appState and depends on syncMode, supervisorMode and syncUI.
     */
    public final AppSettings startNewDownloadSync(final String lastSyncTime, int syncUI) {
        String processTransactionKey;
        final SyncState activity = this.appState;
        final AppSettings result = new AppSettings();
        result.pageSize = 5;
        
        try {
            processTransactionKey = UUID.randomUUID().toString();
            AppLogger.logWithLevel("startNewDownloadSync with new Synckey:" + processTransactionKey +
                    " CheckChangedTables: " + AppConfig.checkChangedTables + ", isSyncDoneToday: " +
                    syncDoneToday, "SyncMethods", 2, "TRACE", false);
            
            String lastSync = activity.sessionId;
            final SyncTimer syncTimer = activity.logger;
            // Requests stamped earlier than the last completed sync are dropped with status 5
            // before any state changes. Example: a request stamped 10:00 after a sync that ended
            // at 10:05 returns at once.
            if (!lastSync.isEmpty() && !lastSyncTime.isEmpty()) {
                final Date startDate = CommonUtils.convertStrToDateTime(
                        lastSyncTime, true);
                final Date lastSyncDate = CommonUtils.convertStrToDateTime(
                        activity.sessionId, true);
                if (startDate.before(lastSyncDate)) {
                    AppLogger.logWithLevel(" Sync Request time older than Last Sync Time: ", "SyncMethods", 1, "NAV", false);
                    return result;
                }
            }
            
            syncTimer.requestTime = System.currentTimeMillis();

            // A full download is asked for whenever no last sync time is stored.
            fullDownload = activity.sessionId.isEmpty();

            // priority 1 and session state 1 mark a download in progress;
            // processDownloadPushSyncForDistributor sets priority back to 0.
            activity.priority = 1;
            AppPreferences.writeIntPreference("XS_KEY_SYNC_SESSION_STATE", 1);
            // A full download requested with syncUI 2 is sent as syncUI 1.
            if(fullDownload && syncUI == 2) {
                syncUI = 1;
            }
            final String licenseKey = activity.currentTable;
            licenseKey.getBytes("UTF-8");
            // The key is kept in appState.deviceKey and in the AppConfig shared preferences under
            // DEVICETIMESYNCKEY, then sent as DeviceTimeSyncKey.
            final String pSyncDateTime = String.valueOf(System.currentTimeMillis());
            SyncState.getInstance().deviceKey = pSyncDateTime;

            SharedPreferences.Editor editor = AppPreferences.appContext.
                    getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit();
            editor.putString("DEVICETIMESYNCKEY", pSyncDateTime);
            editor.apply();
            
            final JSONObject loJSONObj = new JSONObject();
            loJSONObj.put("DeviceDBType", 2);
            loJSONObj.put("SQLConnectionName", activity.sqlConnectionName);
            loJSONObj.put("LicenseKey", activity.currentTable);
            loJSONObj.put("DeviceIDSigned", "");
            loJSONObj.put("DeviceTimeSyncKey", activity.deviceKey);
            loJSONObj.put("SyncMode", syncMode);
            loJSONObj.put("DeltaSyncMode", "1");

            if(!activity.exportPath.equals(activity.importPath)){
                loJSONObj.put("AppVersion", activity.exportPath);
            }

            // Device details go out until a successful reply sets fullRefresh, and again whenever
            // the app version in exportPath differs from the last accepted one in importPath.
            if (!activity.fullRefresh || !activity.exportPath.equals(activity.importPath)) {
                final String deviceModel = Build.MODEL;
                syncTimer.deviceBrand = Build.BRAND;
                syncTimer.osVersion = Build.VERSION.RELEASE;
                syncTimer.appVersion = activity.exportPath;
                loJSONObj.put("DeviceModel", deviceModel);
                loJSONObj.put("DeviceBrand", syncTimer.deviceBrand);
                loJSONObj.put("OSVersion", syncTimer.osVersion);
                loJSONObj.put("AppVersion", syncTimer.appVersion);
                loJSONObj.put("DeviceTokenId", activity.authToken);
                loJSONObj.put("IsRooted", activity.locked ? 1 : 0);
            }

            loJSONObj.put("LocationId", activity.stepIndex);
            loJSONObj.put("HhtId", activity.hhtId);
            loJSONObj.put("SalesmanId", activity.errorCount);
            loJSONObj.put("RouteNumber", activity.userName);
            loJSONObj.put("TenantId", activity.tenantNumber);
            loJSONObj.put("PrincipleId", activity.batchSize);
            loJSONObj.put("PrincipleCode", activity.deviceIdText);

            if (activity.initialized) {
                if(supervisorMode == 1) {
                    loJSONObj.put("SupervisorMode", 1);
                    loJSONObj.put("CustomerId", CustomerRepository.customerId);
                }
                else {
                    loJSONObj.put("SupervisorMode", 2);
                }
            }
            loJSONObj.put("SyncUIMode", syncUI);

            String sLastSyncSelectedTime = "";
            
            if(activity.sessionId.isEmpty()) { // for log-in
                // LoginType comes from elapsedTime for a login request and is cleared to 0 just
                // after, so it is sent once.
                loJSONObj.put("LoginType", activity.elapsedTime);
                loJSONObj.put("LastSync", "");
                loJSONObj.put("CheckChangedTables", 0);
                activity.itemCount = 0;
            } else {
                // LastSync depends on mode: syncMode 3 uses the stored time for the current
                // customer, supervisor mode sends sessionId only on a location match, and plain
                // mode sends sessionId. In supervisor mode an empty value goes out when the
                // locations differ.
                if(syncMode == 3) {
                    sLastSyncSelectedTime = CustomerRepository.getLastCustomerSyncTime(activity.currentCustomerRecord.customerId);
                }
                else if(supervisorMode == 1) {
                    AppLogger.logTrace("Tenant Level Sync with  current Location Id " + activity.itemCount + " Customer Location ID:" + CustomerRepository.locationId, "SyncMethods", "TRACE");
                    // Send the last sync time only when the customer location matches the logged in location
                    final int locationId = activity.itemCount;
                    if(locationId != 0 && locationId == CustomerRepository.locationId) {
                        sLastSyncSelectedTime = activity.sessionId;
                    }
                }
                else {
                    sLastSyncSelectedTime = activity.sessionId;
                }
                loJSONObj.put("LastSync", sLastSyncSelectedTime);

                // The blank database time is sent only for syncUI values 1, 2 and 3.
                if(syncUI == 3 || syncUI == 2 || syncUI == 1) {
                    loJSONObj.put("BlankDbTime", activity.tenantId);
                }
                loJSONObj.put("RouteKey", RouteRepository.routeKey);
                loJSONObj.put("MocId", activity.locationId);
                loJSONObj.put("CurrentMonth", activity.routeKey);
                loJSONObj.put("JpNumber", activity.retryIndex);
                loJSONObj.put("CustomerPricingKeys", CustomerRepository.getPricingKeys(context));
                loJSONObj.put("RouteItemlistKeys", activity.tickCount);

                loJSONObj.put("LoginType", 0);
                // Changed-table checking is requested only when the config enables it and
                // syncDoneToday is set.
                if (AppConfig.checkChangedTables == 1 && syncDoneToday) {
                    loJSONObj.put("CheckChangedTables", 1);
                } else {
                    loJSONObj.put("CheckChangedTables", 0);
                }
            }
            activity.elapsedTime = 0;
           
            loJSONObj.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            loJSONObj.put("SupervisorID",0);
            // A customer-level request asks for RtWarehouseInventory in full and adds customer,
            // division and warehouse ids read from the local database, plus 90 days and 3 months
            // of reference history.
            if(syncMode == 3) {
                final String partialTables = ",RtWarehouseInventory,";
                loJSONObj.put("FullDownloadTables", partialTables);
                loJSONObj.put("CustomerId", activity.currentCustomerRecord.customerId);
                loJSONObj.put("DivisionId", SyncState.getInstance().getXsdDbAdapter().executeScalarString("SELECT DivisionID FROM RtDivisions LIMIT 1"));
                loJSONObj.put("RefHistoryDays", 90);
                loJSONObj.put("RefHistoryMonths", 3);
                loJSONObj.put("CustomerCode", activity.currentCustomerRecord.customerCode);
                loJSONObj.put("WarehouseId", SyncState.getInstance().getXsdDbAdapter().executeScalarString("SELECT WarehouseID FROM RtWarehouseDetails LIMIT 1"));
            }
            
            final JSONObject rootObj = new JSONObject();
            
            rootObj.put("data", loJSONObj);
            final String data = rootObj.toString();

            AppLogger.logTrace("DownloadSync with  lastsynctime " + activity.sessionId + " TransactionKey:" + processTransactionKey, "SyncMethods", "TRACE");
            final NamedEntry postResult = RestClient.postJson(activity.uploadPath + "DownloadSyncHandler", data);

            if (postResult.kind == HttpURLConnection.HTTP_OK && !postResult.description.isEmpty()) {
                AppLogger.logTrace("startNewDownloadSync Started with response : " + postResult.kind, "SyncMethods", "TRACE");
                activity.updateRequestDate(new Date(System.currentTimeMillis()), true);
                parseSyncStatus(new JSONObject(postResult.description).toString(), result);
                AppLogger.logInfo("startNewDownloadSync resultid " + result.pageSize, "SyncMethods");
                // On 1 or 21 fullRefresh is set and importPath catches up with exportPath, so
                // device details are left out of later requests until the version changes.
                if (result.pageSize == 1 || result.pageSize == 21) {
                        AppLogger.logInfo("dataPath: " + result.theme + " Server Time: "
                                + result.cachePath + " DataHash:" + result.language +
                                " UploadKey:" + result.fontName, "SyncMethods");
                    activity.fullRefresh = true;
                    if(!activity.exportPath.equals(activity.importPath)){
                        activity.importPath = activity.exportPath;
                    }
                }
            } else {
                AppLogger.logTrace("startNewDownloadSync with response : " + postResult.kind, "SyncMethods", "TRACE");
                failureCount++;
            }
            
        } catch (final Exception eException) {
            AppLogger.logException("startNewDownloadSync", eException, "SyncMethods", true);
        }
        
        return result;
    }
    
    /**
     * Polls GetXnappSyncStatus for one transaction key. The result starts with pageSize 0 and the
     * key in fontName, and only a 200 reply with a body changes it, so a polling caller sees
     * errors as still running. On status 1 parseSyncStatus replaces fontName with the reply's
     * TransactionKey, which is empty if the reply has none.
     */
    public final AppSettings getSyncTransactionKeyStatus(final String processTransactionKey, final String SQLConnectionName, final String mWebServiceUrl) {
        final SyncState activity = this.appState;
        final AppSettings result = new AppSettings();
        result.pageSize = 0;
        result.fontName = processTransactionKey;
        try {
            AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(context) + " -getSyncTransactionKeyStatus", "SyncMethods", 1, "NAV", false);
            final String lLicense = activity.currentTable;
            lLicense.getBytes("UTF-8");
            
            final JSONObject loJSONObj = new JSONObject();
            loJSONObj.put("TransactionID", processTransactionKey);
            loJSONObj.put("SQLConnectionName", SQLConnectionName);
            loJSONObj.put("LicenseKey", lLicense);
            loJSONObj.put("RouteNumber", activity.userName);
            loJSONObj.put("SalesmanId", activity.errorCount);
            if (activity.initialized) {
                loJSONObj.put("SupervisorMode", 1);
            } else {
                loJSONObj.put("SupervisorMode", 0);
            }
            
            loJSONObj.put("DeviceIDSigned", "");
            loJSONObj.put("SyncType", 3);
            loJSONObj.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));

            final JSONObject rootObj = new JSONObject();
            rootObj.put("data", loJSONObj);
            final String data = rootObj.toString();
            AppLogger.logInfo("getSyncTransactionStatus transaction_id " + processTransactionKey + " connection_name: " + SQLConnectionName, "SyncMethods");
            final NamedEntry postResult = RestClient.postJson(mWebServiceUrl + "GetXnappSyncStatus", data);
            if (postResult.kind == HttpURLConnection.HTTP_OK && !postResult.description.isEmpty()) {
                parseSyncStatus(new JSONObject(postResult.description).toString(), result);
                AppLogger.logInfo("getSyncTransactionStatus resultid " + result.pageSize, "SyncMethods");
                if (result.pageSize == 1 || result.pageSize == 21) {
                        AppLogger.logInfo("dataPath: " + result.theme + " Server Time: "
                                + result.cachePath + " DataHash:" + result.language +
                                " UploadKey:" + result.fontName, "SyncMethods");

                }
            } else {
                result.pageSize = 0;
                AppLogger.logInfo("getSyncTransactionStatus resultid with failed response " + result.pageSize, "SyncMethods");
            }
            
        } catch (Exception e) {
            AppLogger.logException("getSyncTransactionStatus " + processTransactionKey, e, "SyncMethods", true);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts close_day for the current route and writes the reply's StatusId into result.pageSize,
     * or 31 for a non-200 or empty reply. A missing StatusId or other error is logged and leaves
     * pageSize as it was.
     */
    public final void closeDay(final String connectionName, final AppSettings result) {
        final SyncState activity = this.appState;
            try {
                final JSONObject loJSONObj = new JSONObject();
                loJSONObj.put("connection_name", connectionName);
                loJSONObj.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
                loJSONObj.put("route_key", RouteRepository.routeKey);
                loJSONObj.put("route_no", activity.userName);
                loJSONObj.put("salesman_id", activity.errorCount);
                if (activity.initialized) {
                    loJSONObj.put("SupervisorMode", 1);
                } else {
                    loJSONObj.put("SupervisorMode", 0);
                }
                final JSONObject rootObj = new JSONObject();
                rootObj.put("data", loJSONObj);
                final String data = rootObj.toString();

                final NamedEntry udResp = RestClient.postJson(activity.uploadPath + "close_day", data);
                if ((udResp.kind == HttpURLConnection.HTTP_OK) && !udResp.description.isEmpty()) {
                    final JSONObject jo = new JSONObject(udResp.description);
                    result.pageSize = jo.getInt("StatusId");
                } else {
                    result.pageSize = 31;
                }
            } catch (final Exception pE) {
                AppLogger.logException("closeDay", pE, SyncManager.class.getSimpleName(), true);
            }

    }
    
    /**
     * Downloads url into XnappPresales.zip in the download folder and returns the MD5 of the bytes
     * as hex, or "-1" on any failure. The transport depends on the network: mobile data uses the
     * Apache HttpClient, Wi-Fi or a "generic" build brand uses HttpURLConnection with a 30-second
     * connect timeout, and with neither no request is made. lenghtOfFile only drives progress and
     * the empty-file log.
     */
    public final String downloadAndWriteToFile(final String url, DownloadSyncTask progressListener) {
        String faxMD5 = String.valueOf(-1);
        long lenghtOfFile;
        HttpURLConnection urlConnection = null;
        try {
            boolean is3g;
            boolean isWifi;
            final String pathName = appState.getDownloadFolder();
            final File file = new File(pathName + "/");
            // The folder is created when missing; mkdirs failing is not checked, and the later
            // file creation would then throw into the catch.
            if (!file.isDirectory() || !file.exists()) {
                file.mkdirs();
            }
            final boolean isGeneric = "generic".equals(Build.BRAND.toLowerCase());
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            try {
                // getNetworkInfo can return null for a network type the device lacks; the
                // exception is caught and that type is treated as not connected.
                is3g = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .isConnectedOrConnecting();
            } catch (Exception ex) {
                AppLogger.logInfo("downloadAndWriteToFile: is3g is null ", "SyncMethods");
                is3g = false;
            }
            
            try {
                isWifi = connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception ex) {
                AppLogger.logInfo("downloadAndWriteToFile: isWifi is null ", "SyncMethods");
                isWifi = false;
            }
            
            InputStream inputStream;
            byte[] data;
            
            // Mobile data is checked first, so with both networks up the HttpClient path is taken.
            if (is3g) {
                data = new byte[512];
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet httpGet = new HttpGet();
                httpGet.setURI(new URI(url));
                final HttpEntity entity = httpClient.execute(httpGet).getEntity();
                lenghtOfFile = entity.getContentLength();
                inputStream = new BufferedInputStream(entity.getContent());
            } else if (isWifi || isGeneric) {
                data = new byte[512];
                urlConnection = (HttpURLConnection) new URL(
                        url).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(30000);
                urlConnection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                lenghtOfFile = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                
                
            } else {
                // Invalid Internet State
                data = null;
                lenghtOfFile = -2L;
                inputStream = null;
            }
            
            if (inputStream != null) {

                File file1 = new File(pathName, "XnappPresales.zip");
                
                // An existing file is reused; FileOutputStream truncates it, so no bytes from an
                // earlier download survive.
                if (!file1.exists()) {
                    file1.createNewFile();
                }
                
                final FileOutputStream fos = new FileOutputStream(file1);
                try {
                
                // Use the MD5 algorithm when calculating the checksum
                final MessageDigest sourceChecksum = MessageDigest.getInstance("MD5");
                // The digest is updated by hand for each chunk read from inputStream, so the hash
                // covers exactly the bytes written to the file.
                final InputStream is_comp = new DigestInputStream(inputStream, sourceChecksum);
                
                AppLogger.logTrace("PROGRESSDLG_STATUS_DOWNLOADING", "SyncMethods", "TRACE");
                long total = 0L;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    fos.write(data, 0, count);
                    total += (long) count;
                    sourceChecksum.update(data, 0, count);

                    // Example: 524288 bytes of a 2097152-byte file give progress 25, reported as
                    // {2, 2, 25}.
                    int progress = (int) ((float) total / lenghtOfFile * 100.0F);
                    if (progressListener != null) {
                        progressListener.reportProgress(new Integer[]{2, 2, progress});
                    }
                }
                String hash = CommonUtils.bytesToHex(sourceChecksum.digest());
                is_comp.close();
                // faxMD5 changes from "-1" only here, after the whole body has been read and
                // written.
                faxMD5 = hash;
                } finally {
                    fos.close();
                    inputStream.close();
                }

            } else {
                AppLogger.logInfo("downloadAndWriteToFile: inputStream is null ",
                        "SyncMethods");
                lenghtOfFile = -1L;
            }
            
        } catch (final UnknownHostException pE) {
            AppLogger.logError("UnknownHostException downloadAndWriteToFile",
                    pE, "SyncMethods");
            lenghtOfFile = -2L;
        } catch (final ConnectException pE) {
            AppLogger.logError("ConnectException downloadAndWriteToFile",
                    pE, "SyncMethods");
            lenghtOfFile = -2L;
        } catch (final MalformedURLException pE) {
            AppLogger.logError("MalformedURLException downloadAndWriteToFile",
                    pE, "SyncMethods");
            lenghtOfFile = -2L;
        } catch (final ConnectTimeoutException pE) {
            AppLogger.logError("ConnectTimeoutException downloadAndWriteToFile",
                    pE, "SyncMethods");
            lenghtOfFile = -2L;
        } catch (final Exception pE) {
            AppLogger.logError("downloadAndWriteToFile", pE, "SyncMethods");
            lenghtOfFile = -1L;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // A zero-length body still produces a hash, and processDownloadData then compares it with
        // the expected value like any other.
        if (lenghtOfFile == 0) {
            AppLogger.logInfo("downloadAndWriteToFile: empty file downloaded ",
                    "SyncMethods");
        }
        return faxMD5;
    }
    
    /**
     * Runs only when RtCustomerNotification arrived in this download with a SyncType other than 0.
     * It reads up to three notifications, shows each as a notification when appState.hasChanges is
     * set, and broadcasts every row read with its type, title and message.
     */
    public final void checkOrderStatusUpdate() {
        final Context mContext = this.context;
        
        AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -checkOrderStatusUpdate", "SyncMethods", 1, "NAV", false);
        int index = tableList
                .indexOf(new CaseInsensitiveName("RTCUSTOMERNOTIFICATION"));

        if (index != -1 && tableList.get(index).syncType != 0) {

            AppLogger.logInfo("checkOrderStatusUpdate", "SyncMethods");
            Cursor ordersCursor;
            final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
            try {
                queryVarMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                ordersCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(
                        "SELECT NotificationTitle, NotificationBody, NotificationType FROM RtCustomerNotification LIMIT 3", queryVarMap);
            } catch (Exception e) {
                AppLogger.logException("getCustomerOrderStatusMessages", e, "CustomerHomeActivity", true);
                ordersCursor = null;
            }
            // A failed query leaves the cursor null, and the method ends without broadcasting.
            if (ordersCursor != null && ordersCursor.moveToFirst()) {
                do {
                    final String title = ordersCursor.getString(ordersCursor.getColumnIndex("NotificationTitle"));
                    final String body = ordersCursor.getString(ordersCursor.getColumnIndex("NotificationBody"));
                    final int type = ordersCursor.getInt(ordersCursor.getColumnIndex("NotificationType"));

                    if(appState.hasChanges) {
                        CommonUtils.showOrderNotification(mContext, title, body, false);
                    }

                    final Intent intent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtype", type);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtitle", title);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationmsg", body);
                    mContext.sendBroadcast(intent);
                } while (ordersCursor.moveToNext());
            }
            if (ordersCursor != null) {
                ordersCursor.close();
            }
        }
    }

    /**
     * Acts only when RtRouteControl arrived in a delta download (fullDownload false): route
     * control and route parameters are reloaded. For a new route key, checkPreviousRouteEnd 1
     * closes an earlier route left without an end time, and autoUploadLogsMode 1 uploads logs with
     * duration 2.
     */
    public final void checkRouteKeyUpdate(final int routeKey, final boolean isNewRouteKey) {
        final ArrayList<CaseInsensitiveName> tableList = this.tableList;
        AppLogger.logInfo(" -checkRouteKeyUpdate with CurrentRouteKey: " + routeKey + " IsNewRoutekey:" + isNewRouteKey + " RtRouteControl:"
                + tableList.contains("RTROUTECONTROL") + " mbIsFullDownload " + fullDownload + ",AutoUploadLogsMode:" + RouteSettings.autoUploadLogsMode,
                "SyncMethods");
        if (tableList.contains(new CaseInsensitiveName("RTROUTECONTROL")) && !fullDownload) {
            final Context mContext = this.context;
            new RouteRepository(mContext, 4).loadRouteControl();
            RouteSettings.loadRouteParameters(mContext, 0);
            if (AppConfig.checkPreviousRouteEnd == 1 && isNewRouteKey) {
                final RouteDayDetails routeDayDetails = new RouteDayDetails();
                final LinkedHashMap<String, String> queryVarMap = new LinkedHashMap<>();
                try {
                    queryVarMap.put("\\?RouteKey", String.valueOf(routeKey));
                    // Close a previous route that was started but never ended
                    if (SyncState.getInstance().getXsdDbAdapter()
                            .executeScalarLongWithParams("SELECT COUNT(*) AS recordCount FROM RtStartDay WHERE RouteKey != ?RouteKey AND RouteEndDateTime IS NULL AND RouteStartDateTime IS NOT NULL",
                            queryVarMap) > 0L) {
                        routeDayDetails.updateRouteEndDateTime(routeKey);
                    }
                } catch (Exception e) {
                    AppLogger.logException("checkEndTimeForPreviousRoutekey", e, RouteDayDetails.class.getSimpleName(), true);
                }
            }
            if (isNewRouteKey && RouteSettings.autoUploadLogsMode == 1) {
                AppLogger.logInfo("Auto upload logs on date change", "SyncMethods");
                new LogUploader().uploadLogs(0, 2, 8);
            }
        }
    }
    
    /**
     * Uploads every pending file of one media type and queues the successes for
     * jupdateUploadedFiles. The switch picks a log label, a folder to create and the list reader;
     * each file goes to CloudGateway.uploadImage, and a non-empty reply is taken as its URL. An
     * empty list returns true. Otherwise the result is true only if some file was missing or
     * uploaded, since files skipped because AppConfig.s3UploadEnabled is not 1 leave it false. An
     * empty reply ends the type at once with false.
     */
    public final boolean handleMediaUpload(final int mediaType) {
        String uploadType;
        final SyncState activity = this.appState;
        final String hostUrl;
        final File dir;
        ArrayList<FormState> mediaList;
        boolean status = false;
        try {
            switch (mediaType) {
                case 1:
                    uploadType = "POD";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/PODBackup/");
                    mediaList = getPodFilePaths();
                    break;
                case 3:
                    uploadType = "Survey";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/SurveytBackup/");
                    mediaList = getSurveyFiles();
                    break;
                case 4:
                    uploadType = "Asset Tracking";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/AssetBackup/");
                    mediaList = getAssetFiles();
                    break;
                case 5:
                    uploadType = "Task";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getTaskMediaFiles();
                    break;
                case 6:
                    uploadType = "Task Thumb";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getTaskMediaFiles();
                    break;
                case 7:
                    uploadType = "Pdf";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getTaskFiles();
                    break;
                case 10:
                    uploadType = "Service Request";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/SERVICEREQBackup/");
                    mediaList = getServiceRequestFiles();
                    break;
                case 11:
                    uploadType = "CST_ADD_PDF";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getCstAddImageFiles();
                    break;
                case 12:
                    uploadType = "PROSPECT_ADD_PDF";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getProspectAddPdfFiles();
                    break;
                case 15:
                    uploadType = "CST_ADD_PDF_DOCUMENT";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getCstAddDocumentPdfFiles();
                    break;
                case 16:
                    uploadType = "PROSPECT_ADD_PDF_DOCUMENT";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getProspectAddDocumentPdfFiles();
                    break;
                case 18:
                    uploadType = "CustomerImage";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/Customer Profile");
                    mediaList = getCustomerImageFiles();
                    break;
                case 19:
                    uploadType = "Attendance";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/ATTENDANCEBackup/");
                    mediaList = getAttendanceFiles();
                    break;
                case 20:
                    uploadType = "Asset";
                    hostUrl = Environment.getExternalStorageDirectory() + "/Android/Data/com.evdenor.xnappsalesng/files//ASSET Images/";
                    dir = new File(hostUrl);
                    mediaList = getAssetImageFiles();
                    break;
                case 21:
                    uploadType = "ChequesPdf";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getChequeCollectionPdfFiles();
                    break;
                case 22:
                    uploadType = "GST_IMAGE";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getCstAddGstImageFiles();
                    break;
                case 23:
                    uploadType = "PAN_IMAGE";
                    hostUrl = AppConstants.basePath;
                    dir = new File("/MediaBackup/");
                    mediaList = getCstAddPanImageFiles();
                    break;
                default:
                    dir = null;
                    uploadType = "";
                    mediaList = null;
                    break;
            }
            // The per-type folder is created when absent; the upload itself reads the file from
            // the path stored in the row.
            if (!dir.isDirectory() && !dir.exists()) {
                dir.mkdirs();
            }
            if (mediaList == null || mediaList.size() == 0) {
                return true;
            }
            AppLogger.logInfo("Upload " + uploadType + " started with routekey - " + RouteRepository.routeKey, SyncManager.class.getName());
            for (FormState mediaInfo : mediaList) {
                final String filePath;
                if (mediaType == 2) {
                    filePath = mediaInfo.altFilePath;
                } else if ((mediaType != 6) && (mediaType != 9)) {
                    filePath = mediaInfo.filePath;
                } else {
                    filePath = mediaInfo.thumbnailPath;
                }
                // A row without a path, or with a missing or empty file, counts as handled but is
                // not queued, so its database row stays pending.
                if (filePath == null) {
                    status = true;
                    continue;
                }
                final File file = new File(filePath);

                long fileLength = file.length();
                if (!file.exists() || fileLength <= 0) {
                    status = true;
                    AppLogger.logInfo("File Not Found: " + mediaInfo.filePath, SyncManager.class.getName());
                    continue;
                }
                try {
                    final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    if (AppConfig.s3UploadEnabled != 1) {
                        continue;
                    }
                    final CloudGateway cloudGateway = new CloudGateway(8);
                    // An empty reply sets appState.mediaUploadFailed and returns at once; files
                    // already queued in this run stay in pendingUploads and are still written
                    // back.
                    String response = cloudGateway.uploadImage(file.getPath() , fileName);
                    if(response.equals(""))
                    {
                        activity.mediaUploadFailed = true;
                        AppLogger.logInfo("Upload " + uploadType + ", isMediaUploadFailed "+ activity.mediaUploadFailed + ", Failed: " + fileName, SyncManager.class.getName());
                        return false;
                    }
                    AppLogger.logInfo("S3 Upload " + uploadType + " response URL: " + response, SyncManager.class.getName());
                    status = true;
                    mediaInfo.uploadedUrl = response;
                    // mediaType picks the write-back case, and localPath names the file
                    // jupdateUploadedFiles deletes.
                    mediaInfo.mediaType = mediaType;
                    mediaInfo.localPath = file.getPath();
                    pendingUploads.add(mediaInfo);
                    AppLogger.logInfo("Upload " + uploadType + " Success: " + fileName, SyncManager.class.getName());
                    AppLogger.logInfo(uploadType + "Added file to Delete :  " + mediaInfo.localPath, "SyncMethods");

                } catch (Exception e) {
                    // Other exceptions are logged and the loop moves on without queuing that file.
                    AppLogger.logException("fullMediaUpload->UploadToS3", e, SyncManager.class.getSimpleName(), true);
                }
            }

            return status;
        } catch (final Exception pE) {
            AppLogger.logException("handleMediaUpload", pE, SyncManager.class.getSimpleName(), true);
        }
        return status;
    }
    
    /**
     * Rebuilds RtProductNormDetails from the route book when products or the route book arrived,
     * or after a full database download. With the route book or a full database the table is
     * emptied and refilled; with products alone rows are upserted. Each '1' in a row's
     * NormBinaryValues then flags a norm position through getParentNormMap. Everything runs in one
     * transaction, committed only when the cursor had rows and no error occurred.
     */
    public final void insertNormDetails(final boolean isFullDBDownload) {
        final Context mContext = this.context;

        final ArrayList<CaseInsensitiveName> tableList = this.tableList;
        
        if (tableList.contains(new CaseInsensitiveName("RTPRODUCT"))
                || tableList.contains(new CaseInsensitiveName("RTROUTEBOOK")) || isFullDBDownload) {
            
            SQLiteStatement rtProductNormDetailsInsertStatement = null;
            Cursor rtProductDetailsCursor = null;
            try {
                AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -insertNormDetails", "SyncMethods", 1, "NAV", false);
                SyncState.getInstance().getXsdDbAdapter().beginTransaction();
                boolean isPartialJSondownload = isFullDBDownload
                        || tableList.contains(new CaseInsensitiveName("RTROUTEBOOK"));
                // The flag also chooses which route book rows getRouteBook returns for the
                // rebuild.
                rtProductDetailsCursor = SyncRepository.getRouteBook(isPartialJSondownload);
                if (rtProductDetailsCursor != null && rtProductDetailsCursor.moveToFirst()) {
                    String rtProductNormDetailsQuery;
                    if (!isPartialJSondownload) {
                        rtProductNormDetailsQuery = "INSERT OR REPLACE INTO RtProductNormDetails (CustomerID, ItemNumber, ProductHierarchyCode, SuggestedOrder, TargetAchieved, VisitsDone, InvCheckFlag, BuildToQty, MinOrderQty,CustomerHierarchyCode, MaxOrderQty, Norm0, Norm1, Norm2, Norm3, Norm4, Norm5,Norm6, Norm7, Norm8, Norm9, Norm10, Norm11, Norm12, Norm13, Norm14, Norm15) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    } else {
                        rtProductNormDetailsQuery = "INSERT INTO RtProductNormDetails (CustomerID, ItemNumber, ProductHierarchyCode, SuggestedOrder, TargetAchieved, VisitsDone, InvCheckFlag, BuildToQty, MinOrderQty, CustomerHierarchyCode, MaxOrderQty, Norm0, Norm1, Norm2, Norm3, Norm4, Norm5, Norm6, Norm7, Norm8, Norm9, Norm10, Norm11, Norm12, Norm13, Norm14, Norm15) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // Emptying the table happens inside the transaction, so a later error
                        // rolls the old rows back in.
                        SyncState.getInstance().getXsdDbAdapter().deleteRecords("RtProductNormDetails");
                    }
                    rtProductNormDetailsInsertStatement = SyncState.getInstance().getXsdDbAdapter()
                            .compileStatement(rtProductNormDetailsQuery);
                    
                    final HashMap myHashMap = SyncRepository.getParentNormMap();
                    do {
                        
                        final int customerId = rtProductDetailsCursor
                                .getInt(rtProductDetailsCursor.getColumnIndexOrThrow("CustomerID"));
                        final int itemNumber = rtProductDetailsCursor
                                .getInt(rtProductDetailsCursor.getColumnIndexOrThrow("ItemNumber"));
                        final String productHierOrItem = rtProductDetailsCursor
                                .getString(rtProductDetailsCursor.getColumnIndexOrThrow("ProductHierarchyCode"));
                        final String normBinary = rtProductDetailsCursor.getString(
                                rtProductDetailsCursor.getColumnIndexOrThrow("NormBinaryValues"));
                        final double suggestedOrder = rtProductDetailsCursor.getDouble(
                                rtProductDetailsCursor.getColumnIndexOrThrow("SuggestedOrder"));
                        final double targetAchieved = rtProductDetailsCursor.getDouble(
                                rtProductDetailsCursor.getColumnIndexOrThrow("TargetAchieved"));
                        final int visitsDone = rtProductDetailsCursor
                                .getInt(rtProductDetailsCursor.getColumnIndexOrThrow("VisitsDone"));
                        final int inventoryCheck = rtProductDetailsCursor
                                .getInt(rtProductDetailsCursor.getColumnIndexOrThrow("InvCheckFlag"));
                        final double buildToQty = rtProductDetailsCursor.getDouble(
                                rtProductDetailsCursor.getColumnIndexOrThrow("BuildToQty"));
                        final double minOrderQty = rtProductDetailsCursor.getDouble(
                                rtProductDetailsCursor.getColumnIndexOrThrow("MinOrderQty"));
                        final String customerHierArchyCode =
                                rtProductDetailsCursor.getString(rtProductDetailsCursor.getColumnIndexOrThrow("CustomerHierarchyCode"));
                        final double maxOrderQty = rtProductDetailsCursor.getDouble(
                                rtProductDetailsCursor.getColumnIndexOrThrow("MaxOrderQty"));

                        SyncRepository.insertNorm(customerId, itemNumber, productHierOrItem, normBinary,
                                rtProductNormDetailsInsertStatement, suggestedOrder, targetAchieved, visitsDone,
                                inventoryCheck, buildToQty, minOrderQty, customerHierArchyCode, maxOrderQty);
                        
                        // Set the norm flags whose positions are marked '1' in the binary norm values
                        if (myHashMap.size() != 0) {
                            // Example: NormBinaryValues "0100" and a map entry 7 -> [1] flag
                            // position 7 for the item, or for every row with that
                            // ProductHierarchyCode when ItemNumber is 0.
                            for (int j = 0; j < normBinary.length(); j++) {
                                for (Object entryObject : myHashMap.entrySet()) {
                                    final Map.Entry entry = (Map.Entry) entryObject;
                                    
                                    List list = new ArrayList<>();
                                    list = (ArrayList) entry.getValue();
                                    
                                    for (int i = 0; i < list.size(); i++) {
                                        
                                        if (j == (Integer) list.get(i) && normBinary.charAt(j) == '1') {
                                            if (itemNumber == 0) {
                                                String productHierarchyCode = " WHERE ProductHierarchyCode = '"
                                                        + productHierOrItem + "'";
                                                SyncRepository.updateProductNormPosition(productHierarchyCode,
                                                        (Integer) entry.getKey());
                                            } else {
                                                String itemCode = " WHERE ItemNumber = "
                                                        + itemNumber;
                                                SyncRepository.updateProductNormPosition(itemCode,
                                                        (Integer) entry.getKey());
                                            }
                                            // break ends only the scan of this entry's positions;
                                            // the other entries are still checked for the same
                                            // position.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        
                    } while (rtProductDetailsCursor.moveToNext());
                    SyncState.getInstance().getXsdDbAdapter().setTransactionSuccess();
                }
                
            } catch (Exception e) {
                AppLogger.logException("insertNormDetails", e, "SyncMethods", true);
            } finally {
                if (rtProductDetailsCursor != null && !rtProductDetailsCursor.isClosed()) {
                    rtProductDetailsCursor.close();
                }

                if (rtProductNormDetailsInsertStatement != null)
                    rtProductNormDetailsInsertStatement.close();
                SyncState.getInstance().getXsdDbAdapter().endTransaction();
            }

        }
    }
    
    /**
     * Rebuilds RtProductUOMDetails, one row per item with its base-unit item number and up to four
     * alternate units, when products or UOMs arrived or after a full database. A full database, or
     * a product table with SyncType 0, empties the table and inserts; otherwise rows are upserted.
     */
    public final void insertProductUOMDetails(final boolean isFullDBDownload) {
        final Context mContext = this.context;

        final ArrayList<CaseInsensitiveName> tableList = this.tableList;
        
        if (tableList.contains(new CaseInsensitiveName("RTPRODUCT"))
                || tableList.contains(new CaseInsensitiveName("RTUOM"))
                || isFullDBDownload) {
            
            SQLiteStatement rtProductUOMDetailsInsertStatement = null;
            Cursor productUOMDetailsCursor = null;
            try {
                AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(mContext) + " -insertProductUOMDetails", "SyncMethods", 1, "NAV", false);
                boolean isPartialJSondownload;
                if(!isFullDBDownload) {
                    int index = tableList.indexOf(
                            new CaseInsensitiveName("RTPRODUCT"));
                    if (index != -1 && tableList.get(index).syncType == 0) {
                        isPartialJSondownload = true;
                    }
                    else {
                        isPartialJSondownload = false;
                    }
                }
                else {
                    isPartialJSondownload = true;
                }
                final ArrayList productUOMInfo = UnitMeasureUtils.getAllUomDetails();
                // The whole pivot is read when this was a full download or a rebuild; otherwise
                // getProductUomPivot narrows it.
                productUOMDetailsCursor = UnitMeasureUtils.getProductUomPivot(productUOMInfo, fullDownload || isPartialJSondownload);
                // The transaction starts after the pivot query, so the cursor is opened outside it
                // while every write happens inside.
                SyncState.getInstance().getXsdDbAdapter().beginTransaction();
                if (productUOMDetailsCursor != null && productUOMDetailsCursor.moveToFirst()) {
                    String uoms;
                    String rtProductUOMDetailsQuery;
                    if (!isPartialJSondownload) {
                        rtProductUOMDetailsQuery = "INSERT OR REPLACE INTO RtProductUOMDetails (ItemCode, BUOMItemNumber, ItemNumber1, UnitsOfMeasure1, UnitsOfMeasureA1, Numerator1, Denominator1,  ItemNumber2, UnitsOfMeasure2, UnitsOfMeasureA2, Numerator2, Denominator2, ItemNumber3, UnitsOfMeasure3, UnitsOfMeasureA3, Numerator3, Denominator3, ItemNumber4, UnitsOfMeasure4, UnitsOfMeasureA4, Numerator4, Denominator4) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    } else {

                        rtProductUOMDetailsQuery = "INSERT INTO RtProductUOMDetails (ItemCode, BUOMItemNumber, ItemNumber1, UnitsOfMeasure1, UnitsOfMeasureA1, Numerator1, Denominator1,  ItemNumber2, UnitsOfMeasure2, UnitsOfMeasureA2, Numerator2, Denominator2, ItemNumber3, UnitsOfMeasure3, UnitsOfMeasureA3, Numerator3, Denominator3, ItemNumber4, UnitsOfMeasure4, UnitsOfMeasureA4, Numerator4, Denominator4) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                        SyncState.getInstance().getXsdDbAdapter().deleteRecords("RtProductUOMDetails");
                    }
                    rtProductUOMDetailsInsertStatement = SyncState.getInstance().getXsdDbAdapter()
                            .compileStatement(rtProductUOMDetailsQuery);
                    do {
                        int index2 = 0;
                        final String itemCode = productUOMDetailsCursor.getString(productUOMDetailsCursor.getColumnIndex("ItemCode"));
                        final int buomItemNumber = productUOMDetailsCursor.getInt(productUOMDetailsCursor.getColumnIndex("BUOMItemNumber"));
                        rtProductUOMDetailsInsertStatement.clearBindings();
                        int index1 = 1;
                        rtProductUOMDetailsInsertStatement.bindString(index1++, itemCode);
                        rtProductUOMDetailsInsertStatement.bindLong(index1++, buomItemNumber);
                        // Bind at most four alternate units of measure
                        for(int i = 0; i < productUOMInfo.size(); i++) {
                            // Units with item number 0 or no UOM name are skipped and later ones
                            // move up. Example: with only units 1 and 3 valid, they fill slots 1
                            // and 2, and slots 3 and 4 stay NULL after clearBindings; 2 + 5 × 4
                            // gives the 22 placeholders.
                            int itemNumber = productUOMDetailsCursor.getInt(productUOMDetailsCursor.getColumnIndex("ItemNumber" + (i + 1)));
                            String uom = productUOMDetailsCursor.getString(productUOMDetailsCursor.getColumnIndex("UnitsOfMeasure" + (i + 1)));
                            if(itemNumber != 0 && uom != null && index2 < 4) {
                                index2++;
                                rtProductUOMDetailsInsertStatement.bindLong(index1++, itemNumber);
                                uoms = uom;
                                rtProductUOMDetailsInsertStatement.bindString(index1++, uoms);
                                String uomA = productUOMDetailsCursor.getString(productUOMDetailsCursor.getColumnIndex("UnitsOfMeasureA" + (i + 1)));
                                rtProductUOMDetailsInsertStatement.bindString(index1++, uomA);
                                rtProductUOMDetailsInsertStatement.bindLong(index1++, productUOMDetailsCursor.getInt(productUOMDetailsCursor.getColumnIndex("Numerator" + (i + 1))));
                                rtProductUOMDetailsInsertStatement.bindLong(index1++, productUOMDetailsCursor.getInt(productUOMDetailsCursor.getColumnIndex("Denominator" + (i + 1))));
                            }
                        }
                        rtProductUOMDetailsInsertStatement.executeInsert();


                    } while (productUOMDetailsCursor.moveToNext());
                    SyncState.getInstance().getXsdDbAdapter().setTransactionSuccess();

                }

            } catch (Exception e) {
                AppLogger.logException("insertProductUOMDetails", e, "SyncMethods", true);
            } finally {
                if (productUOMDetailsCursor != null && !productUOMDetailsCursor.isClosed()) {
                    productUOMDetailsCursor.close();
                }

                if (rtProductUOMDetailsInsertStatement != null)
                    rtProductUOMDetailsInsertStatement.close();
                SyncState.getInstance().getXsdDbAdapter().endTransaction();
            }

        }
    }

    /**
     * Copies item promotions active today into RtProductPromotionDetails when products or
     * promotion control arrived, or after a full database. The full-database case empties the
     * table first; otherwise rows are upserted. Only type codes 1, 2, 3, 4 and 11 are kept, and
     * for each item and plan only the first row.
     */
    public final void insertPromotionDetails(final boolean isFullDBDownload) {
        final ArrayList<CaseInsensitiveName> tableList = this.tableList;
        if(tableList.contains(new CaseInsensitiveName("RTPRODUCT")) || tableList.contains(
                new CaseInsensitiveName("RtPromotionControl")) || isFullDBDownload) {
            SQLiteStatement insertStatement = null;
            Cursor itemPromoCursor = null;

            try {
                AppLogger.logWithLevel(CommonUtils.getDeviceRamDetails(context) + " -insertPromotionDetails", "SyncMethods", 1, "NAV", false);
                final String date = CommonUtils.formatCalendar(
                        Calendar.getInstance(), false);
                final ArrayList<String> itemPromoIDs = new ArrayList<>();
                itemPromoCursor = DatabaseQuery.getItemWisePromotionDetails(date,
                        isFullDBDownload);
                // As in the UOM rebuild, the query runs before the transaction and all deletes and
                // inserts run inside it.
                SyncState.getInstance().getXsdDbAdapter().beginTransaction();
                if (itemPromoCursor != null && itemPromoCursor.moveToFirst()) {
                    AppLogger.logInfo("getItemWisePromotionDetails returned with count:" + itemPromoCursor.getCount(), "DbPromotionCalculation");
                    String queryString;
                    if(!isFullDBDownload) {
                        queryString = "INSERT OR REPLACE INTO RtProductPromotionDetails (CustomerID, ItemCode, PromotionPlanNumber, PromotionTypeCode, Qualification, PromotionAmount, RangeBasis, AmountBasis, QualificationUOM, QualificationUOMA, AssignmentUOM, AssignmentUOMA, ForEach, RangeHigh, ProRata, StartDate, EndDate, PromotionDescription) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }else {
                        SyncState.getInstance().getXsdDbAdapter().deleteRecords("RtProductPromotionDetails");
                        queryString = "INSERT INTO RtProductPromotionDetails (CustomerID, ItemCode, PromotionPlanNumber, PromotionTypeCode, Qualification, PromotionAmount, RangeBasis, AmountBasis, QualificationUOM, QualificationUOMA, AssignmentUOM, AssignmentUOMA, ForEach, RangeHigh, ProRata, StartDate, EndDate, PromotionDescription ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }
                            insertStatement = SyncState.getInstance().getXsdDbAdapter().compileStatement(queryString);
                            new ArrayList<>();
                            do {

                                final int promoPlanNumber = itemPromoCursor
                                        .getInt(itemPromoCursor.getColumnIndex(
                                                "PromotionPlanNumber"));
                                final String itemCode = itemPromoCursor
                                        .getString(itemPromoCursor.getColumnIndex(
                                                "ItemCode"));
                                final int promoTypeCode = itemPromoCursor.getInt(
                                        itemPromoCursor.getColumnIndex(
                                                "PromotionTypeCode"));
                                final double qualification = itemPromoCursor.getDouble(
                                        itemPromoCursor.getColumnIndex("Qualification"));
                                final double promoAmount = itemPromoCursor.getDouble(
                                        itemPromoCursor.getColumnIndex(
                                                "PromotionAmount"));

                                final int rangeBasis = itemPromoCursor.getInt(
                                itemPromoCursor.getColumnIndex("RangeBasis"));
                                final int amountBasis = itemPromoCursor.getInt(
                                itemPromoCursor.getColumnIndex("AmountBasis"));
                                final String qualUOM = itemPromoCursor.getString(
                                itemPromoCursor.getColumnIndex("QualificationUOM"));
                                final String qualUOMA = itemPromoCursor.getString(
                                itemPromoCursor.getColumnIndex("QualificationUOMA"));
                                final String assignUOM = itemPromoCursor.getString(
                                itemPromoCursor.getColumnIndex("AssignmentUOM"));
                                final String assignUOMA = itemPromoCursor.getString(
                                itemPromoCursor.getColumnIndex("AssignmentUOMA"));
                                final double forEach = itemPromoCursor.getDouble(
                                itemPromoCursor.getColumnIndex("ForEach"));
                                final double rangeHigh = itemPromoCursor.getDouble(
                                itemPromoCursor.getColumnIndex("RangeHigh"));
                                final String proRata = itemPromoCursor.getString(
                                itemPromoCursor.getColumnIndex("ProRata"));
                                itemPromoCursor.getString(itemPromoCursor.getColumnIndex("PromotionCode"));
                                String promoDescColumn = "PromotionDescription";
                                // A language other than the default reads PromotionDescriptionA;
                                // an empty or null language keeps PromotionDescription.
                                final String language = AppPreferences.language;
                                if (language != null && language.length() != 0) {
                                    if (!AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage)) {
                                        promoDescColumn = "PromotionDescriptionA";
                                    }
                                }
                                final String promoDesc = itemPromoCursor.getString(
                                        itemPromoCursor.getColumnIndex(promoDescColumn));


                                // Example: item "A10" with plan 5 gives the key "A105"; once that
                                // key is in itemPromoIDs, later rows for it are skipped.
                                final String itemPromoKey = itemCode + promoPlanNumber;
                                if (!itemPromoIDs.contains(itemPromoKey)) {
                                    if ((promoTypeCode == 1)
                                            || (promoTypeCode == 2)
                                            || (promoTypeCode == 4)
                                            || (promoTypeCode == 3)
                                            || (promoTypeCode == 11)) {


                                        insertStatement.clearBindings();
                                        // CustomerID is bound as 0 and StartDate and EndDate as
                                        // empty strings; rangeBasis and amountBasis are bound as
                                        // doubles.
                                        insertStatement.bindLong(1, 0);
                                        insertStatement.bindString(2, itemCode);
                                        insertStatement.bindLong(3, promoPlanNumber);
                                        insertStatement.bindLong(4, promoTypeCode);
                                        insertStatement.bindDouble(5, qualification);
                                        insertStatement.bindDouble(6, promoAmount);
                                        insertStatement.bindDouble(7, rangeBasis);
                                        insertStatement.bindDouble(8, amountBasis);
                                        insertStatement.bindString(9, qualUOM);
                                        insertStatement.bindString(10, qualUOMA);
                                        insertStatement.bindString(11, assignUOM);
                                        insertStatement.bindString(12, assignUOMA);
                                        insertStatement.bindDouble(13, forEach);
                                        insertStatement.bindDouble(14, rangeHigh);
                                        insertStatement.bindString(15,proRata);
                                        insertStatement.bindString(16,"");
                                        insertStatement.bindString(17,"");
                                        insertStatement.bindString(18,promoDesc);

                                        insertStatement.executeInsert();
                                        itemPromoIDs.add(itemPromoKey);
                                    }
                                }

                            } while (itemPromoCursor.moveToNext());
                    SyncState.getInstance().getXsdDbAdapter().setTransactionSuccess();
                }

            } catch (final Exception e) {
                AppLogger.logException("insertPromotionDetails", e, "SyncMethods", true);
            } finally {
                if(insertStatement != null) {
                    insertStatement.close();
                }
                if (itemPromoCursor != null && !itemPromoCursor.isClosed()) {
                    itemPromoCursor.close();
                }
                SyncState.getInstance().getXsdDbAdapter().endTransaction();
            }
        }
    }

    // Reset cached pricing state when pricing tables were downloaded.
    public final void resetPricingDetails(final boolean isFullDBDownload) {
        // tableList is checked for product and pricing tables, so an unrelated delta download
        // leaves the cached values alone.
        ArrayList<CaseInsensitiveName> tblListConstants = this.tableList;
        try {

            if (tblListConstants.contains(new CaseInsensitiveName("RTPRODUCT")) ||
                    tblListConstants.contains(new CaseInsensitiveName(
                            "RTPRICINGCONTROL")) ||
                    tblListConstants.contains(new CaseInsensitiveName(
                            "RTPRICINGDETAIL")) ||
                    isFullDBDownload) {

                // The cached index, page size, tax id and taxable flag on appState go back to -1,
                // 0, empty and 0.
                final SyncState activity = this.appState;
                activity.selectedIndex = -1;
                activity.pageSize = 0;
                activity.cachedTaxId = "";
                activity.cachedIsTaxable = 0;
            }
        } catch (Exception e) {
            AppLogger.logException("resetPricingDetails", e, "SyncMethods", true);
        }
    }
}
