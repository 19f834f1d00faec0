/*
 * Gathers a database file and selected log files into one zip archive, then either returns the
 * archive's local path or uploads it and reports the upload to a server. uploadLogs sets
 * settings.hasErrors as a busy flag and rebuilds pendingFiles. It adds the database file directly
 * and log files through listFilesofDir, turns the list into full paths, and zips them with
 * ZipArchiver. Unless logType is 4, it then hands off to uploadZip. uploadZip sends the archive
 * through CloudGateway and, when that returns a non-empty location, posts a JSON record naming
 * that location to the UploadSalesmanLogs endpoint. pendingFiles is shared state that
 * listFilesofDir appends to, so uploadLogs must reset it before calling it.
 */
package app.util;

import core.AppSettings2;
import app.logging.AppLogger;

import app.model2.NamedEntry;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.features.CloudGateway;
import app.sync.RestClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public final class LogUploader {

    public final AppSettings2 settings;
    /**
     * Files to zip, each held as a directory and a name; replaced at the start of every uploadLogs
     * run and appended to by listFilesofDir.
     */
    public ArrayList<LogFileEntry> pendingFiles;
    /** Per file type (0 database, 1 logs), whether to take it; null takes both. */
    public boolean[] supportFiles;

    /**
     * Fetches the settings singleton once; if AppSettings2.getInstance throws, the exception is
     * logged rather than rethrown and settings stays null.
     */
    public LogUploader() {
        AppSettings2 instance = null;
        try {
            instance = AppSettings2.getInstance();
        } catch (Exception e) {
            AppLogger.logException("UploadLogs", e, "UploadServiceTask", true);
        }
        settings = instance;
    }

    /**
     * With logType 4 it returns the local zip path. Otherwise it returns uploadZip's "success" or
     * "failed". It returns "success" at once, doing nothing, while the busy flag is already set,
     * and "" when an exception escapes to the outer catch.
     */
    public String uploadLogs(int logType, int daysBack, int logUploadMode) {

        String latestFileDate = "";
        String result = "";
        try {
            // an upload is already running
            if (settings.hasErrors) {
                AppLogger.info("uploadLog: " + settings.hasErrors, "UploadLogsActivity");
                return "success";
            }
            String numDays = daysBack == -1 ? "ALL" : String.valueOf(daysBack);
            // Set before any file work and cleared again on the logType 4 return, after uploadZip
            // and in the catch, so a finished or failed run does not block the next call.
            settings.hasErrors = true;
            AppLogger.info("uploadLog: " + "started" + " with days: " + numDays + ", logType: " + logType + ", logUploadMode:" + logUploadMode, "UploadLogsActivity");
            // A new list each call keeps files from an earlier run out of this archive.
            pendingFiles = new ArrayList<>();
            pendingFiles.clear();
            File file = new File(settings.hostTitle + "/UploadLogs");
            if (!file.isDirectory() && !file.exists()) {
                file.mkdirs();
            }

            file = new File(settings.hostTitle + "/DB/XnappSalesNGDB.s3db");
            // The database file is taken only when it exists and supportFiles is null or allows
            // index 0; its full path is later rebuilt as directory plus name.
            if (file.exists() && (supportFiles == null || supportFiles[0])) {
                LogFileEntry logFile = new LogFileEntry();
                logFile.directory = settings.hostTitle + "/DB/";
                logFile.fileName = file.getName();
                String fileInfo = String.valueOf(file.lastModified());
                pendingFiles.add(logFile);
            }

            String dirPath = settings.hostTitle + "/Logs/";
            // latestFileDate receives a date only when the newest entry in the Logs directory is
            // itself selected; otherwise it stays "".
            if (supportFiles == null || supportFiles[1])
                latestFileDate = listFilesofDir(daysBack, dirPath, dirPath);
            // Flattens pendingFiles into full paths in insertion order: the database file first,
            // then log files newest first.
            String[] filesNameArrName = new String[pendingFiles.size()];
            int i = 0;
            for (Iterator<LogFileEntry> iterator = pendingFiles.iterator(); iterator.hasNext(); ++i) {
                LogFileEntry logFileEntry = iterator.next();
                filesNameArrName[i] = logFileEntry.directory + logFileEntry.fileName;
            }

            String xnappLogZipsPath = settings.hostTitle + "/xnapppresales/tmpXnappLogs";
            file = new File(xnappLogZipsPath);
            if (!file.isDirectory() && !file.exists()) {
                file.mkdirs();
            }

            String alternateFileName;
            // Mode 4 uses a fixed name without a timestamp, so account "A1" and route "R2" always
            // give "XnappLogs_A1_R2.zip" and each run replaces the same archive; other modes get a
            // timestamped name.
            if (logType != 4) {
                alternateFileName = AppConfig.accountCode +
                        "_" + RouteSettings.routeCode + "_" + CommonUtils.formatCurrentDate("ddMMyyyHHmmss");
            } else {
                alternateFileName = AppConfig.accountCode +
                        "_" + RouteSettings.routeCode;
            }

            String fileNamePath = "XnappLogs_" + alternateFileName + ".zip";
            xnappLogZipsPath = xnappLogZipsPath + "/" + fileNamePath;
            file = new File(xnappLogZipsPath);
            try {
                // Removes an archive left with the same name, which matters for the fixed mode-4
                // name; if the delete fails, the failure is logged and zipping still goes ahead.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                AppLogger.logException("uploadLog->file delete", e, "UploadServiceTask", true);
            }

            // A zip IOException is only logged; the flow continues, and uploadZip then checks
            // whether an archive file exists.
            try {
                ZipArchiver zipArchiver = new ZipArchiver(xnappLogZipsPath, filesNameArrName);
                zipArchiver.writeZip();
            } catch (IOException e) {
                AppLogger.logException("uploadLog->IOException", e, this.getClass().getSimpleName(), true);
            }
            // Mode 4 stops here and hands back the local archive path; nothing is uploaded or
            // deleted.
            if (logType == 4) {
                settings.hasErrors = false;
                return xnappLogZipsPath;
            }
            result = uploadZip(file, fileNamePath, xnappLogZipsPath, latestFileDate, logUploadMode);
            settings.hasErrors = false;
        }

        catch (Exception ex) {

            AppLogger.logException("uploadLog", ex, "UploadServiceTask", true);
            settings.hasErrors = false;
        }
        return result;
    }

    /**
     * Returns "success" once CloudGateway yields a non-empty location and the JSON post returns
     * without throwing, even if its status is not 200. Returns "failed" when the file is missing,
     * the upload yields "", or any step throws.
     */
    public String uploadZip(File file, String fileNamePath, String xnappLogZipsPath, String latestFileDate, int logUploadMode) {
        String message = "failed";
        try {
            if (file.exists()) {
                String logFileName = fileNamePath;
                CloudGateway kioskData = new CloudGateway(8);
                String uploadResponse = kioskData.uploadFile(xnappLogZipsPath, logFileName);
                int supervisorMode = 0;
                if (!uploadResponse.equals("")) {
                    AppLogger.info("S3 upload success,uploadResponse:" + uploadResponse,
                            "UploadLogsActivity");
                    JSONObject param = new JSONObject();
                    param.put("TokenId", settings.currentDocument);
                    param.put("PrincipleNumber", settings.chunkCount);
                    param.put("DistributorId", settings.timeoutSeconds);
                    param.put("SalesmanNumber", settings.uploadCount);
                    param.put("RouteNo", settings.downloadCount);
                    param.put("LogFileName", logFileName);
                    param.put("LogFilePath", uploadResponse);
                    param.put("LogStartTime", latestFileDate);
                    param.put("LogUploadMode", logUploadMode);
                    // SupervisorMode is sent as 1 when settings.initialized is true and 0
                    // otherwise.
                    supervisorMode = settings.initialized ? 1 : 0;
                    param.put("SupervisorMode", supervisorMode);
                    param.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
                    JSONObject data = new JSONObject();
                    // The record is nested under a "data" key before it is posted.
                    data.put("data", param);
                    NamedEntry nvp = RestClient.postJson(settings.uploadPath + "UploadSalesmanLogs", data.toString());
                    if (nvp.kind == 200 && !nvp.description.isEmpty())
                        AppLogger.info("Log Successfully uploaded to server - uploadLog", "UploadServiceTask");
                    message = "success";
                } else {
                    AppLogger.info("S3 upload failed - uploadLog", "UploadServiceTask");
                }
                // The archive is deleted after both a successful and an empty upload response;
                // only an exception thrown earlier in the block skips the delete.
                file.delete();
            }
        } catch (Exception e) {
            AppLogger.logException("uploadLog", e, "UploadServiceTask", true);
        }
        return message;
    }

    /**
     * Appends qualifying files from dirPath to pendingFiles, each recorded with commonPathName as
     * its directory. A file qualifies when its name contains "XnappLogs" or "DBLog" and it passes
     * the age test. Returns the newest entry's date as yyyy-MM-dd when that entry is added, and ""
     * otherwise or on any exception.
     */
    public String listFilesofDir(int numDays, String dirPath, String commonPathName) {
        File[] filesNameArr;
        String latestFileDate = "";

        try {
            int len = dirPath.length();
            // A trailing slash is stripped before building the File; an empty dirPath makes
            // substring throw, which is caught and returns "".
            String lastChar = dirPath.substring(len - 1);
            if (lastChar.equals("/"))
                dirPath = dirPath.substring(0, len - 1);
            File dir = new File(dirPath);
            File dirChk = new File(dir + "/");
            if (dirChk.isDirectory() && dirChk.exists()) {
                filesNameArr = dir.listFiles();
                // Sorting newest first makes index 0 the most recently modified entry in the
                // directory, which is the only one whose date can be returned.
                Arrays.sort(filesNameArr, new FileModifiedComparator());
                // -1 is replaced by the directory's entry count, and that count then serves as the
                // day limit in the test below.
                if (numDays == -1)
                    numDays = filesNameArr.length;

                for (int i = 0; i < filesNameArr.length; i++) {
                    LogFileEntry logFile = new LogFileEntry();
                    logFile.directory = commonPathName;
                    logFile.fileName = filesNameArr[i].getName();
                    String fileInfo = String.valueOf(filesNameArr[i].lastModified());
                    long diffInMillSec = filesNameArr[i].lastModified();
                    long dateDiffinDays;
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(diffInMillSec);
                        Calendar calToday = Calendar.getInstance();
                        // If this fails the difference becomes -1; the test below negates it to 1,
                        // so the file still passes whenever numDays is at least 1.
                        dateDiffinDays = CommonUtils.daysBetween(cal, calToday);
                    } catch (Exception e) {
                        AppLogger.logException("getDateDifferenceOfFile", e, "UploadServiceTask", true);
                        dateDiffinDays = -1L;
                    }
                    String fileName = filesNameArr[i].getName();
                    AppLogger.debug("UploadLogs: listFilesofDir fileName:" + fileName);
                    if ((fileName.contains("XnappLogs") || fileName.contains("DBLog"))) {
                        // The day difference is negated before the comparison: a value of -3
                        // becomes 3 and passes with numDays 7.
                        if (((dateDiffinDays * -1L) <= numDays) || numDays == -1) {
                            pendingFiles.add(logFile);
                            // Only index 0 can set the date; if the newest entry fails the name or
                            // age test, "" is returned even when older files are added.
                            if(i==0) {
                                latestFileDate = CommonUtils.formatDate("yyyy-MM-dd", new Date(filesNameArr[i].lastModified()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("listFilesofDir", e, "UploadServiceTask", true);
        }
        return latestFileDate;
    }

    /**
     * The full path is directory followed by fileName with nothing in between, so directory must
     * end with a separator, as "/DB/" and "/Logs/" do.
     */
    public static final class LogFileEntry {

        public String directory = "";
        public String fileName = "";
    }
}
