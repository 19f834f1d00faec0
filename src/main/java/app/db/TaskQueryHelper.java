/*
 * Reads and writes task data in the local database and, through a single wrapped object, serves
 * several callback, encoder and error-correction roles. The static methods query task definitions
 * and the RtTaskResponse table, scoped by the current customer, visit and route ids held in
 * CustomerRepository, CustomerVisitDb and RouteRepository. Most of them go through the static
 * dbManager, which the Context constructor sets. saveTaskResponses writes answers, getTaskFiles
 * lists rows whose file URL is set and FileUploadStatus is 0, and updateTaskURL rewrites a row's
 * URL with status 2. Each interface method casts target to the type it needs, so an instance only
 * works for the roles its constructor prepared.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.analytics.AppEventLogger;
import app.callbacks.AsyncTaskCallback;
import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.model2.LabeledRecord;
import app.model2.SubTaskInfo;
import app.command.ByteWriter;
import app.printer.OutputChannel;
import app.printer.PrinterException;
import app.printer.WriterHolder;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.SalesDbAdapter;
import app.services.ServiceLocator;
import app.services.ServiceProvider;
import app.settings.DefaultSettings;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import ecc.GFPoly;
import ecc.GaloisField;
import com.evdenor.xnappsalesng.activities.TaskList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public final class TaskQueryHelper implements Encoder, c8.m_2, OnSuccessListener, OnFailureListener, OnCanceledListener, AppEventLogger, ByteWriter, AsyncTaskCallback {
    /**
     * Shared by every instance and every static method that uses it; it stays null until a Context
     * constructor runs, and the static queries that rely on it then fail inside their own try
     * blocks and return null, false or "".
     */
    public static SyncState dbManager;
    /**
     * Chosen once at construction; any interface method called on an instance built for a
     * different role fails with ClassCastException on its cast.
     */
    public final Object target;

    // The wrapped object depends on the requested kind
    public TaskQueryHelper(int type) {
        // Kind 12 pairs with incrementCounter, kind 8 with correctErrors and kind 9 with
        // notifyWaiter; any number not listed falls through to the ServiceLocator lookup.
        if (type == 1) {
            target = new HashMap<>();
        } else if (type == 12) {
            target = new AtomicLong();
        } else if (type == 7) {
            target = DefaultSettings.INSTANCE;
        } else if (type == 8) {
            // correctErrors casts this helper's target to GaloisField: the Reed-Solomon field of QR codes.
            target = GaloisField.QR_CODE_FIELD_256;
        } else if (type == 9) {
            target = new Object();
        } else {
            target = (ServiceProvider) ServiceLocator.get(ServiceProvider.class);
        }
    }

    public TaskQueryHelper(Object target) {
        this.target = target;
    }

    public TaskQueryHelper() {
        // A count of one means the first of onSuccess, onFailure or onCanceled releases any thread
        // awaiting the latch; later calls find the count already at zero and change nothing.
        this.target = new CountDownLatch(1);
    }

    public TaskQueryHelper(Context context) {
        this.target = context;
        // Sets the shared static adapter source, so a Context instance must be built before the
        // static queries that use dbManager are called.
        dbManager = SyncState.getInstance();
    }

    /**
     * Returns the definitions of the tasks whose plan keys are listed and that are mapped to the
     * current customer or to every customer, within today's date window; null on failure, and the
     * caller must close the cursor.
     */
    public static Cursor getTaskDescriptionDetails(String taskKeys) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Each key is the regex form of a ?Name placeholder in the SQL. TaskKeys goes into
            // IN(...) as given, so it must already be a comma-separated list such as "4,9,15".
            params.put("\\?TaskKeys", taskKeys);
            params.put("\\?CustomerId", Integer.toString(CustomerRepository.customerId));
            params.put("\\?CurrentDate", CommonUtils.toSqlString(CommonUtils.formatCalendar(Calendar.getInstance(), false)));
            // Both date bounds are inclusive and compared on the day only, so a mapping ending
            // today still matches at any hour. A NULL CustomerID row applies to all customers.
            String sql = "SELECT DISTINCT TD.TaskID AS TaskID, Description, DescriptionA, Important, SystemTaskType, MinCompletionThreshold, COALESCE(TD.ResponseValidityInDays, -1) AS ResponseValidityInDays "
                    + " FROM xnTaskDefinition AS TD"
                    + " INNER JOIN xnTaskPlanDetail AS TP ON TP.TaskID =TD.TaskID"
                    + " INNER JOIN xnCustomerTaskMapping AS CTM ON CTM.TaskKey =TP.TaskKey"
                    + " WHERE TP.TaskKey IN(?TaskKeys) AND (CTM.CustomerID = ?CustomerId OR CTM.CustomerID IS NULL)"
                    + " AND strftime('%Y-%m-%d', CTM.StartDate) <= strftime('%Y-%m-%d', ?CurrentDate) AND strftime('%Y-%m-%d', CTM.EndDate) >= strftime('%Y-%m-%d', ?CurrentDate)";
            cursor = dbManager.getXsdDbAdapter().getRecordsWithParams(sql, params);
        } catch (Exception e) {
            try {
                AppLogger.logException("getTaskDescriptionDetails", e, TaskQueryHelper.class.getSimpleName(), true);
            } catch (Exception ex) {
                AppLogger.logException("getTaskDescriptionDetails", ex, TaskQueryHelper.class.getSimpleName(), true);
            }
        }
        return cursor;
    }

    public static Cursor getTaskFiles(Context context) {
        Cursor cursor = null;
        try {
            String sql;
            // taskUrlType 1 selects the TaskURL column and any other value selects TaskLongURL;
            // saveTaskResponses makes the same choice, so rows are read back from the column they
            // were written to.
            if (AppConfig.taskUrlType != 1) {
                sql = "SELECT * FROM RtTaskResponse WHERE TaskLongURL IS NOT null AND TaskLongURL != '' AND FileUploadStatus = 0";
            } else {
                sql = "SELECT * FROM RtTaskResponse WHERE TaskURL IS NOT null AND TaskURL != '' AND FileUploadStatus = 0";
            }
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sql);
        } catch (Exception e) {
            ErrorReporter.reportException(context, "getTaskFiles", e, true);
        }
        return cursor;
    }

    public static void loadTaskListIndex() {
        try {
            int r = TaskList.DEFAULT_TASK_TYPE;
        } catch (Exception e) {
            AppLogger.logException("insertTaskRecord", e, TaskQueryHelper.class.getSimpleName(), true);
        }
    }

    /**
     * Stores the parent task answer from element 0 of taskResponseList, then one row per sub task.
     * It returns true if at least one statement ran. An empty list throws inside the try and
     * returns false; an error part-way keeps the rows already written.
     */
    public static boolean saveTaskResponses(ArrayList<LabeledRecord> taskResponseList, ArrayList<SubTaskInfo> subTaskList, long timeSpent, String directory) {
        boolean result = false;
        try {
            String columnName, activityColumnName;
            if (AppConfig.taskUrlType != 1) {
                columnName = "TaskLongURL";
                activityColumnName = "Thumbnail_TaskLongUrl";
            } else {
                columnName = "TaskURL";
                activityColumnName = "Thumbnail_TaskURL";
            }

            // The parent row is written only when it has remarks or a URL, or when
            // taskResponseRequired is 0, which allows an empty answer.
            if ((taskResponseList.get(0).remarks != null && taskResponseList.get(0).remarks.length() > 0)
                    || (taskResponseList.get(0).taskUrl != null && taskResponseList.get(0).taskUrl.length() > 0)
                    || AppConfig.taskResponseRequired == 0) {
                String sql;
                // With subTaskId 0, isSubTaskCompleted adds no SubTaskID filter, so any existing
                // row of this task in the current visit leads to the UPDATE. That UPDATE then
                // changes only the row whose SubTaskID is null.
                if (isSubTaskCompleted(taskResponseList.get(0).taskId, 0)) {
                    sql = "UPDATE RtTaskResponse SET ResponseDateTime = DATETIME('now'), TimeSpent = " + timeSpent
                            + ", Remarks = " + CommonUtils.toSqlString(taskResponseList.get(0).remarks)
                            + ", " + columnName + " = " + CommonUtils.toSqlString(taskResponseList.get(0).taskUrl)
                            + ", " + activityColumnName + " = " + CommonUtils.toSqlString(taskResponseList.get(0).thumbnailUrl) + "  WHERE TaskID = "
                            + taskResponseList.get(0).taskId
                            + " AND SubTaskID is null AND VisitKey = " + CustomerVisitDb.visitKey;
                } else {
                    // A first answer is inserted with ReasonID 1 and Status 1, together with the
                    // current route, visit and customer ids.
                    sql = "INSERT INTO RtTaskResponse (RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, ResponseDateTime, TimeSpent, Remarks, ReasonID, Status, " + columnName + "," + activityColumnName + ") VALUES( "
                            + RouteRepository.routeKey + "," + CustomerVisitDb.visitKey + "," + CustomerRepository.customerId + ","
                            + taskResponseList.get(0).taskId + "," + CommonUtils.toSqlString("") + ",DATETIME('now'),"
                            + timeSpent + ","
                            + CommonUtils.toSqlString(taskResponseList.get(0).remarks) + ",1,1,"
                            + CommonUtils.toSqlString(taskResponseList.get(0).taskUrl)
                            + "," + CommonUtils.toSqlString(taskResponseList.get(0).thumbnailUrl) + ")";
                }
                dbManager.getXsdDbAdapter().executeNonQuery(sql);
                result = true;
            }

            // Every sub task gets the same timeSpent as the parent.
            for (int i = 0; i < subTaskList.size(); i++) {
                SubTaskInfo subTaskInfo = subTaskList.get(i);
                // The expected image is named route_visit_customer_task_subtask.jpg. Route 5,
                // visit 12, customer 300, task 7 and sub task 2 give "/5_12_300_7_2.jpg" inside
                // directory.
                String exitingImageSubTaskFileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_"
                        + CustomerRepository.customerId + "_" + taskResponseList.get(0).taskId + "_" + subTaskInfo.subTaskId + ".jpg";
                boolean b = new File(directory, exitingImageSubTaskFileName).exists();
                // Without the image file on disk, the URL and thumbnail are blanked, so no path is
                // saved for a picture that does not exist.
                if (!b) {
                    subTaskInfo.taskUrl = "";
                    subTaskInfo.thumbnailUrl = "";
                }

                // A sub task is saved only if it has a status, a URL or remarks; untouched sub
                // tasks write nothing.
                if ((subTaskInfo.status != null && subTaskInfo.status.length() > 0)
                        || (subTaskInfo.taskUrl != null && subTaskInfo.taskUrl.length() > 0)
                        || (subTaskInfo.remarks != null && subTaskInfo.remarks.length() > 0)) {
                    String subTaskSql;
                    // The check is scoped to sub task, customer and visit, so answering again in
                    // the same visit updates in place instead of adding a duplicate.
                    if (isSubTaskCompleted(subTaskInfo.taskId, subTaskInfo.subTaskId)) {
                        subTaskSql = "UPDATE RtTaskResponse SET ResponseDateTime = DATETIME('now'), TimeSpent = " + timeSpent + ", Remarks = "
                                + CommonUtils.toSqlString(subTaskInfo.remarks) + ", " + columnName + " = " + CommonUtils.toSqlString(subTaskInfo.taskUrl)
                                + ", " + activityColumnName + " = " + CommonUtils.toSqlString(subTaskInfo.thumbnailUrl)
                                + ", Status = " + CommonUtils.toSqlString(subTaskInfo.status)
                                + "  WHERE TaskID = " + subTaskInfo.taskId
                                + " AND SubTaskID = " + subTaskInfo.subTaskId + " AND  VisitKey = " + CustomerVisitDb.visitKey;
                    } else {
                        subTaskSql = "INSERT INTO RtTaskResponse (RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, ResponseDateTime, TimeSpent, Remarks, ReasonID, Status, " + columnName + ","
                                + activityColumnName + ") VALUES( " + RouteRepository.routeKey + "," + CustomerVisitDb.visitKey + "," + CustomerRepository.customerId
                                + "," + subTaskInfo.taskId + "," + subTaskInfo.subTaskId + ",DATETIME('now'),"
                                + timeSpent + "," + CommonUtils.toSqlString(subTaskInfo.remarks) + ",1,"
                                + CommonUtils.toSqlString(subTaskInfo.status)
                                + "," + CommonUtils.toSqlString(subTaskInfo.taskUrl) + "," + CommonUtils.toSqlString(subTaskInfo.thumbnailUrl) + ")";
                    }
                    dbManager.getXsdDbAdapter().executeNonQuery(subTaskSql);
                    result = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("insertTaskRecord", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return result;
    }

    /**
     * The taskId argument is matched against SubTaskID and customerSubTaskId against TaskID;
     * taskURLName is the column written and is placed into the SQL as given.
     */
    public static void updateTaskURL(Context context, int routeKey, int visitKey, int customerSubTaskId, String updatedURL, String taskURLName, int taskId) {
        try {
            // Single quotes are doubled so the URL stays inside its SQL literal
            String escapedURL = String.valueOf(updatedURL).replace("'", "''");
            String sql;
            // A positive taskId targets one sub task row; 0 or below targets the parent row whose
            // SubTaskID is null. Setting FileUploadStatus to 2 drops the row from getTaskFiles,
            // which lists status 0 only.
            if (taskId > 0) {
                sql = "UPDATE RtTaskResponse SET " + taskURLName + " = '" + escapedURL + "', FileUploadStatus = 2"
                        + " WHERE RouteKey = " + routeKey + " AND VisitKey = " + visitKey + " AND TaskID = " + customerSubTaskId + " AND SubTaskID = " + taskId;
            } else {
                sql = "UPDATE RtTaskResponse SET " + taskURLName + " = '" + escapedURL + "', FileUploadStatus = 2"
                        + " WHERE RouteKey = " + routeKey + " AND VisitKey = " + visitKey + " AND TaskID = " + customerSubTaskId + " AND SubTaskID IS null";
            }
            dbManager.getXsdDbAdapter().executeNonQuery(sql);
        } catch (Exception e) {
            ErrorReporter.reportException(context, "updateTaskURL", e, true);
        }
    }

    /**
     * Cursor over the task definition's ImageURL; null on failure, and the caller closes it.
     */
    public static Cursor getTaskImageUrl(int taskId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            params.put("\\?TaskID", String.valueOf(taskId));
            cursor = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT ImageURL FROM xnTaskDefinition WHERE TaskID = ?TaskID", params);
        } catch (Exception e) {
            AppLogger.logException("getSubTaskDescriptionDetails", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * Returns "" when no row matches or on error. The cursor is closed here on both the found and
     * not-found paths.
     */
    public static String getSubTaskImageName(int taskId, int subTaskId) {
        String subTaskImageName = "";
        try {
            String sql = "SELECT ImageURL FROM xnSubTaskDefinition WHERE TaskID = " + taskId + " AND SubTaskID = " + subTaskId;
            Cursor cursor = dbManager.getXsdDbAdapter().getRecordsByQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    subTaskImageName = cursor.getString(cursor.getColumnIndex("ImageURL"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getSubTaskImageName", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return subTaskImageName;
    }

    /**
     * The details of a sub task: its definition's text in the language not chosen for its title
     * (DescriptionA for English, else Description), "" when none or on error.
     */
    public static String getSubTaskDetails(int taskId, int subTaskId) {
        String details = "";
        String language = app.util.AppPreferences.language;
        // A missing or empty language setting counts as English.
        boolean english = language == null || language.length() == 0 || language.equalsIgnoreCase(app.util.AppConstants.ENGLISH);
        Cursor cursor = app.db2.DbCommon.select("getSubTaskDetails", "SELECT COALESCE(" + (english ? "DescriptionA" : "Description")
                + ", '') FROM xnSubTaskDefinition WHERE TaskID = ? AND SubTaskID = ?", taskId, subTaskId);
        try {
            // COALESCE turns a NULL column into '', so a found row never yields null.
            if (cursor != null && cursor.moveToFirst()) {
                details = cursor.getString(0);
            }
        } catch (Exception e) {
            AppLogger.logException("getSubTaskDetails", e, TaskQueryHelper.class.getSimpleName(), true);
        } finally {
            // Closing in finally releases the cursor even when reading it throws.
            app.db2.DbCommon.close(cursor);
        }
        return details;
    }

    /**
     * Looks across all visits of the customer, not just the current one, and returns the newest
     * ResponseDateTime as text.
     */
    public static String getLatestTaskResponseDate(int taskId, int customerId) {
        String responseDate = null;
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("\\?TaskId", Integer.toString(taskId));
            params.put("\\?customerId", Integer.toString(customerId));
            String resultQuery = "SELECT MAX(ResponseDateTime) FROM RtTaskResponse WHERE TaskID = ?TaskId AND CustomerID = ?customerId ";
            SyncState.getInstance().getXsdDbAdapter();
            // replaceTokens fills the placeholders into the query text before it runs as a single
            // scalar query.
            responseDate = SyncState.getInstance().getXsdDbAdapter().executeScalarString(SalesDbAdapter.replaceTokens(resultQuery, params));
            // No matching row and an empty value both come back as null, so callers only test for
            // null.
            if (responseDate == null || responseDate.isEmpty()) {
                responseDate = null;
            }
        } catch (Exception e) {
            AppLogger.logException("getLatestTaskResponseDate", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return responseDate;
    }

    /**
     * True when RtTaskResponse already holds a row for this task in the current customer and
     * visit; false when there is none or on error.
     */
    public static boolean isSubTaskCompleted(int taskId, int subTaskId) {
        boolean isCompleted = false;
        try {
            String sql = "SELECT SubTaskID FROM RtTaskResponse WHERE CustomerID = " + CustomerRepository.customerId
                    + " AND TaskID = " + taskId;
            // Zero or a negative subTaskId adds no sub task filter, so any row of the task, parent
            // or sub task, counts.
            if (subTaskId > 0) {
                sql = sql + " AND SubTaskID = " + subTaskId;
            }
            sql = sql + " AND VisitKey = " + CustomerVisitDb.visitKey;
            Cursor cursor = dbManager.getXsdDbAdapter().getRecordsByQuery(sql);
            // moveToFirst succeeds only if at least one row exists, so the row count decides the
            // result.
            isCompleted = cursor != null && cursor.moveToFirst();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getSubTaskCompleted", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return isCompleted;
    }

    /**
     * Every answer row of this customer and task within the current visit; null on failure, and
     * the caller closes it.
     */
    public static Cursor getCompletedTask(int customerId, int taskId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            params.put("\\?CustomerID", String.valueOf(customerId));
            params.put("\\?TaskID", String.valueOf(taskId));
            params.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
            String sql = "SELECT * FROM RtTaskResponse WHERE CustomerID = ?CustomerID AND TaskID = " +
                    "?TaskID AND VisitKey = ?VisitKey";
            cursor = dbManager.getXsdDbAdapter().getRecordsWithParams(sql, params);
        } catch (Exception e) {
            AppLogger.logException("getCompletedTask", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * Needs the kind 12 constructor; getAndAdd makes concurrent increments safe without locking.
     */
    @Override
    public final void incrementCounter() {
        ((AtomicLong) this.target).getAndAdd(1L);
    }

    /**
     * Success, failure and cancel each count the latch down, so a waiter is released however the
     * task ends.
     */
    @Override
    public final void onSuccess(Object result) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Finds out whether the client's feature list holds u8.z_2.a and picks one of two lookups on
     * that basis. The Location either lookup returns completes the given TaskCompletionSource.
     */
    @Override
    public final void c(b8.a_2.e client, Object taskSource) {
        u8.a_2 locationApi = (u8.a_2) this.target;
        r8.n_2 locationService = (r8.n_2) client;
        TaskCompletionSource completionSource = (TaskCompletionSource) taskSource;
        r8.m_2 locationState;
        Location lastLocation;
        boolean locationPermissionsRequired = false;
        Feature[] features = locationService.n();
        Feature feature = u8.z_2.a;
        // A null feature array counts as empty, so the scan finds nothing and the second lookup is
        // used.
        int count = features != null ? features.length : 0;
        int index = 0;

        while (true) {
            if (index >= count) {
                index = -1;
                break;
            }

            if (Objects.equal(features[index], feature)) {
                break;
            }

            ++index;
        }

        // The scan leaves index at -1 when nothing matched, so only a match at any position sets
        // the flag.
        if (index >= 0) {
            locationPermissionsRequired = true;
        }

        locationState = locationService.C;
        // Both branches call r() first and differ only in the final call: P with the target's b
        // field, or n with no argument.
        if (locationPermissionsRequired) {
            r8.u_2 service = locationState.a;
            service.a.r();
            lastLocation = service.a().P(locationApi.b);
        } else {
            r8.u_2 service = locationState.a;
            service.a.r();
            lastLocation = service.a().n();
        }

        // TaskCompletionSource.setResult throws if the task was already completed, so this must
        // run once per source.
        completionSource.setResult(lastLocation);
    }

    /**
     * A null string writes nothing; the string is turned into bytes with the platform default
     * charset and sent whole to the target, which must be both a WriterHolder and an
     * OutputChannel.
     */
    @Override
    public final void writeString(String byteString) throws PrinterException {
        if (byteString != null) {
            WriterHolder writer = (WriterHolder) this.target;
            byte[] byteArray = byteString.getBytes();
            ((OutputChannel) writer).write(byteArray);
        }
    }

    @Override
    public final boolean encode(Object data, File file, Options options) {
        InputStream stream = (InputStream) data;
        ArrayPool arrayPool = (ArrayPool) this.target;
        // Borrows a buffer of at least 64 KiB (65536 bytes) from the pool; the finally block
        // returns it whether or not the copy succeeds.
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int read;
            // Copies in chunks until read returns -1; only the bytes read each time are written,
            // so a short last chunk is not padded.
            while ((read = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            // True only after the whole stream is written and the file closed; any IOException
            // leaves it false. The input stream is not closed here.
            success = true;
        } catch (IOException e) {
            Log.isLoggable("StreamEncoder", 3);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Closing a FileOutputStream a second time is harmless, so this close covers only the
            // failure path.
            arrayPool.put(buffer);
        }
        return success;
    }

    @Override
    public final void onCanceled() {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Sends the bundle as event "_ae" with origin "clx" through the analytics connector held as
     * target.
     */
    @Override
    public final void logAppEvent(Bundle params) {
        ((AnalyticsConnector) this.target).logEvent("clx", "_ae", params);
    }

    /**
     * Decodes a QR symbol, trying it as read and then as its mirror image; zxing's QR decoder does
     * the work.
     */
    public final DecoderResult decodeQrCode(BitMatrix image, Map hints) throws FormatException, ChecksumException {
        // A new zxing QR Decoder is built on every call, so calls share no decoder state; format
        // and checksum failures reach the caller.
        return new com.google.zxing.qrcode.decoder.Decoder().decode(image, hints);
    }

    @Override
    public final void onFailure(Exception exception) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Reed-Solomon correction in place over the GaloisField held as target; twoS is the number of
     * error-correction codewords, so at most twoS/2 wrong codewords can be repaired. A failure
     * throws ReedSolomonException and leaves the array partly unchanged.
     */
    public final void correctErrors(int[] toBeDecoded, int twoS) throws ReedSolomonException {
        // Needs the kind 8 constructor. A four-codeword check, twoS = 4, can repair at most 2
        // codewords.
        GaloisField field = (GaloisField) this.target;
        GFPoly poly = new GFPoly(field, toBeDecoded);
        int[] syndromeCoefficients = new int[twoS];
        int errorIndex = 0;
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            // Syndrome i is the received polynomial evaluated at the field element with exponent
            // generatorBase + i, so twoS = 4 evaluates at four consecutive powers.
            int eval = poly.evaluateAt(field.expTable[field.generatorBase + i]);
            // Syndromes are stored highest degree first, matching GFPoly coefficient order;
            // when every syndrome is zero the codewords already form a valid codeword and nothing
            // is touched.
            syndromeCoefficients[twoS - 1 - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }

        // Euclidean algorithm for the error locator and error evaluator polynomials
        GFPoly r = new GFPoly(field, syndromeCoefficients);
        // Starts the extended Euclidean algorithm on x^twoS and the syndrome polynomial. Degree
        // here is the coefficient count minus one, and the larger degree must sit in rLast.
        GFPoly rLast = field.buildMonomial(twoS, 1);
        if (rLast.coefficients.length - 1 < r.coefficients.length - 1) {
            GFPoly temp = rLast;
            rLast = r;
            r = temp;
        }
        GFPoly tLast = field.zero;
        GFPoly t = field.one;
        // Stops once the remainder degree falls below twoS/2; with twoS = 10 the loop ends when
        // deg r is 4 or less.
        while (r.coefficients.length - 1 >= twoS / 2) {
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            int[] rCoefficients = r.coefficients;
            // The inverse of r's leading coefficient scales every quotient term, so each step
            // cancels rLast's top coefficient.
            int dltInverse = field.inverse(r.getCoefficient(rCoefficients.length - 1));
            GFPoly q = field.zero;
            int[] remainderCoefficients;
            while (true) {
                remainderCoefficients = rLast.coefficients;
                // Long division of rLast by r: terms are removed until the remainder's degree is
                // below r's or it is zero.
                if (remainderCoefficients.length - 1 < rCoefficients.length - 1 || rLast.isZero()) {
                    break;
                }
                int degreeDiff = remainderCoefficients.length - 1 - (rCoefficients.length - 1);
                int scale = field.multiply(rLast.getCoefficient(remainderCoefficients.length - 1), dltInverse);
                q = q.addOrSubtract(field.buildMonomial(degreeDiff, scale));
                rLast = rLast.addOrSubtract(r.multiplyByMonomial(degreeDiff, scale));
            }
            // t follows the Euclidean quotients, t_i = q * t_(i-1) + t_(i-2); in this field
            // subtraction equals addition.
            GFPoly newT = q.multiply(t).addOrSubtract(tLast);
            if (remainderCoefficients.length - 1 >= rCoefficients.length - 1) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            GFPoly remainder = rLast;
            rLast = r;
            r = remainder;
            tLast = t;
            t = newT;
        }

        // sigma must be scaled so that sigma(0) = 1; a zero constant term cannot be normalised, so
        // the codewords are uncorrectable.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        GFPoly sigma = t.multiplyScalar(inverse);
        GFPoly omega = r.multiplyScalar(inverse);

        // Find the error locations as roots of the error locator
        int numErrors = sigma.coefficients.length - 1;
        int[] errorLocations;
        if (numErrors == 1) {
            // With one error, sigma = 1 + c*x has root 1/c, whose inverse is c, so the location is
            // read straight from the coefficient.
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Tries every nonzero field element (1 to 255 in a 256-element field); each root i
            // gives the location inverse(i). It stops early once all roots are found.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            // Fewer roots than the degree means more errors than the code can fix.
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }

        // Forney's formula for the error magnitudes
        int length = errorLocations.length;
        int[] errorMagnitudes = new int[length];
        for (int i = 0; i < length; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < length; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    // Setting or clearing the low bit equals term XOR 1, which is 1 + term in a
                    // characteristic-two field such as the QR field, giving Forney's product of (1
                    // + X_j / X_i).
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            // The magnitude is omega at X_i's inverse divided by that product.
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
            // When the syndromes start at a nonzero exponent, the magnitude gets an extra factor
            // of X_i's inverse.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }

        while (errorIndex < errorLocations.length) {
            int lastPosition = toBeDecoded.length - 1;
            int location = errorLocations[errorIndex];
            // Location 0 has no logarithm in the field, so it cannot map to a position.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Locations count from the last codeword: with 26 codewords and a location whose
            // logarithm is 3, position is 25 - 3 = 22.
            int position = lastPosition - field.logTable[location];
            // A logarithm larger than the last index points before the array's start.
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            // Adding the magnitude, a XOR in this field, restores the codeword in place.
            toBeDecoded[position] ^= errorMagnitudes[errorIndex];
            errorIndex++;
        }
    }

    /**
     * Wakes one thread waiting on the target's monitor, such as the plain Object of kind 9; other
     * waiters keep waiting.
     */
    public final void notifyWaiter() {
        Object waiter = this.target;
        // notify is legal only while holding the monitor; calling it outside this block throws
        // IllegalMonitorStateException.
        synchronized (waiter) {
            waiter.notify();
        }
    }
}
