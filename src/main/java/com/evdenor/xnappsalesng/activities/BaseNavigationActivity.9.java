package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.media.CarouselAdapter;

import listeners.NavActionListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import app.model2.FilterItem;

import app.business.ReturnTransactionBl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

import navigation.BaseActivity;
import app.util.CommonUtils;
import app.util.SyncState;

public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {
    public static ArrayList<FilterItem> cartItemList = new ArrayList<>();
    public static double latitude;
    public LinearLayout bottomBar;
    public FloatingActionButton floatingButton;
    public String screenName = "";
    public SyncState sessionState;
    public boolean busy = false;
    public IntentFilter intentFilter;

    public final class ImportDbDownloadTask extends AsyncTask<String, Integer, Boolean> {

        public static final int TASK_CODE = 0;
        public boolean status = false;

        @Override
        public final Boolean doInBackground(String... importPath) {
            try {
                status = downloadImportDbPathZip(importPath[0]);
            } catch (Exception e) {
                AppLogger.logError("doInBackground", e, "BaseNavigation", true);
            }
            return status;
        }

        @Override
        public final void onPostExecute(Boolean isImportDbDownloaded) {
            // Hands the result back to the activity on the UI thread
            CarouselAdapter task = new CarouselAdapter(this, 26, isImportDbDownloaded);
            runOnUiThread(task);
        }

        public final boolean downloadImportDbPathZip(String db_path) {
            try {
                final String HOSTTITLE = sessionState.hostTitle;
                try {
                    if (db_path.contains(".zip:")) {
                        db_path = db_path.substring(0,
                                db_path.lastIndexOf(":"));
                    }
                } catch (Exception e) {
                    AppLogger.logError(
                            "downloadImportDbpathZip:Parsing DB Path String "
                                    + db_path, e, ImportDbDownloadTask.class.getName(), true);
                }

                String result = downloadFileWithMd5(db_path);
                if (result.equals(String.valueOf(-1)) || result.equals(String.valueOf(-2)))
                {
                    AppLogger.info("downloadImportDbpathZip Error: " + result,
                            "SyncMethods");
                    return false;
                }

                int successVal = 28;
                try {
                    String zipPath = HOSTTITLE
                            + "/ImportDbPath.zip";
                    String unzipLocation = HOSTTITLE
                            + "/";
                    String outputZipFileName = "XnappSalesNGDB_"
                            + sessionState.errorCount
                            + ".s3db";
                    File file = new File(zipPath);
                    int returnVal;
                    if (CommonUtils.isValidZipFile(BaseNavigationActivity.this, file)) {
                        ReturnTransactionBl returnBl = new ReturnTransactionBl(
                                zipPath, unzipLocation, outputZipFileName);
                        returnBl.unzip();
                        returnVal = 1;
                    } else {
                        AppLogger.info(
                                "downloadImportDbpathZip:Decompressing file invalid ",
                                "SyncMethods");
                        returnVal = 28;
                    }
                   file.delete();
                   successVal = returnVal;
                } catch (Exception e) {
                    AppLogger.logError(
                            "downloadImportDbpathZip:Decompressing file ", e,
                            "SyncMethods", true);
                }
                if (successVal != 1) {
                    AppLogger.info("downloadImportDbpathZip Decompress Error "
                            + successVal, "SyncMethods");
                    try {
                        String zipPath = HOSTTITLE
                                + "/ImportDbPath.zip";
                        File file = new File(zipPath);
                        file.delete();
                    } catch (Exception e) {
                        AppLogger
                                .logError("downloadImportDbpathZip zip file delete ", e,
                                        getClass().getName(), true);
                    }
                    return false;
                }

            } catch (Exception e) {
                AppLogger.logError("downloadImportDbpathZip", e, "BaseNavigation", true);
                return false;
            }

            return true;
        }

        /*
         * Downloads the zip file into the server directory and returns the
         * MD5 hex of its content, or "-1" if nothing was downloaded
         */
        public final String downloadFileWithMd5(String urlAddress) {

            String result = String.valueOf(-1);
            URL url;
            HttpURLConnection urlConnection = null;
            long downloadedSize = -1;
            InputStream inputStream = null;
            try {
                String DIRECTORY_PATH = sessionState.getServerUrl();
                File folder = new File(DIRECTORY_PATH + "/");
                if (!folder.isDirectory() || !folder.exists()) {
                    folder.mkdirs();
                }
                boolean isGeneric = "generic".equals(Build.BRAND
                        .toLowerCase());
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                boolean is3g = false;
                boolean isWifi = false;
                try {
                    is3g = connManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE)
                            .isConnectedOrConnecting();

                } catch (Exception e) {
                    AppLogger
                            .info("downloadAndWriteToFileWithMD5HashImportDB: is3g is null ",
                                    "BaseNavigation");
                }

                try {
                    isWifi = connManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI)
                            .isConnectedOrConnecting();

                } catch (Exception e) {
                    AppLogger
                            .info("downloadAndWriteToFileWithMD5HashImportDB: isWifi is null ",
                                    "BaseNavigation");
                }
                byte[] bytes = new byte[512];
                if (is3g) {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet();
                    get.setURI(new URI(urlAddress));
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    downloadedSize = entity.getContentLength();
                    inputStream = new BufferedInputStream(entity.getContent());

                } else if (isWifi || isGeneric) {
                    url = new URL(urlAddress);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.connect();
                    downloadedSize = urlConnection.getContentLength();
                    inputStream = urlConnection.getInputStream();
                } else {
                    downloadedSize = -2;
                }
                if (inputStream != null) {
                    File localFile = new File(DIRECTORY_PATH,
                            "ImportDbPath.zip");
                    if (!localFile.exists())
                        localFile.createNewFile();
                    FileOutputStream fileStream = new FileOutputStream(localFile);
                    /* md5 checksum is done here */
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    DigestInputStream digestInputStream = new DigestInputStream(inputStream, md5Digest);

                    AppLogger.trace("PROGRESSDLG_STATUS_DOWNLOADING",
                            "BaseNavigation", "TRACE");
                    int count;
                    while ((count = inputStream.read(bytes)) != -1) {
                        fileStream.write(bytes, 0, count);
                        int progress = bytes.length;
                        md5Digest.update(bytes, 0, count);
                    }
                    // md5 checksum done
                    byte[] digest = md5Digest.digest();
                    digestInputStream.close();
                    fileStream.close();
                    inputStream.close();
                    result = CommonUtils.bytesToHex(digest);
                } else {
                    AppLogger.info("downloadAndWriteToFile: inputStream is null ",
                            "BaseNavigation");
                    downloadedSize = -1;
                }
            } catch (UnknownHostException e) {
                AppLogger.logException(
                        "UnknownHostException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (ConnectException e) {
                AppLogger.logException("ConnectException downloadAndWriteToFile",
                        e, "BaseNavigation");
                downloadedSize = -2;
            } catch (MalformedURLException e) {
                AppLogger.logException(
                        "MalformedURLException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (ConnectTimeoutException e) {
                AppLogger.logException(
                        "ConnectTimeoutException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (Exception e) {
                AppLogger.logException("downloadAndWriteToFile", e, "BaseNavigation");
                downloadedSize = -1;
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            if (downloadedSize == 0) {
                AppLogger.info(
                        "downloadAndWriteToFileWithMD5HashImportDB: empty file downloaded ",
                        "BaseNavigation");
            }
            return result;
        }
        /* End of Download Code */
    }



}
