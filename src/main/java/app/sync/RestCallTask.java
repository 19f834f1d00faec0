/*
 * AsyncTask that posts a JSON body through RestClient on a background thread. It then broadcasts
 * the HTTP status and response text, limited to the app's own package, under an action chosen by
 * the caller. execute takes string parameters by position: base URL at 0, path at 1, broadcast
 * action at 3 and JSON body at 4. When progress is requested, a spinner dialog that cannot be
 * cancelled shows from onPreExecute until onPostExecute dismisses it.
 */
package app.sync;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.util.AppConstants;
import app.util.LogUploader;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.NamedEntry;

import java.util.Arrays;

/**
 * Async task that posts the supplied JSON to the given URL and broadcasts
 * the result back to the caller via the supplied receiver action.
 */
public final class RestCallTask extends AsyncTask {

    /**
     * Built in doInBackground as base URL plus path; empty until then.
     */
    public String url;
    public final Context context;
    /**
     * Stays empty if doInBackground fails before reading the parameters, and the broadcast then
     * goes out with an empty action.
     */
    public String action;
    /**
     * Created only when progress is requested, so it is null otherwise; each use is guarded by
     * showProgress.
     */
    public ProgressDialog progressDialog;
    public String progressMessage;
    public final boolean showProgress;

    public RestCallTask(Context context,
                 String message, boolean isProgressVisible) {
        this.action = "";
        this.url = "";
        this.context = context;
        this.showProgress = isProgressVisible;
        if (isProgressVisible) {
            this.progressDialog = new ProgressDialog(context);
            this.progressMessage = message;
        }
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // execute(...) on the raw task hands in an Object[], not a String[].
        String[] params = Arrays.copyOf(objects, objects.length, String[].class);
        // Starts as an empty entry so that onPostExecute still gets an object when the parameters
        // or the post fail.
        NamedEntry restServiceResponseResult = new NamedEntry();
        try {
            action = params[3];
            url = params[0] + params[1];
            String context = params[2];

            // A salesman logout first uploads the logs on this background thread, before the
            // logout request is posted.
            if ("LogoutSalesman".equals(params[1])) {
                new LogUploader().uploadLogs(0, AppConstants.LOG_UPLOAD_TARGET, 2);
            }

            restServiceResponseResult = RestClient.postJson(url, params[4]);
        } catch (Exception ex) {
            AppLogger.logException("onPostExecute", ex, "SyncMethods", false);
        }

        return restServiceResponseResult;
    }

    @Override
    public final void onPostExecute(Object o) {
        // The broadcast carries description as the response text and kind as the HTTP status, the
        // fields RestClient fills.
        NamedEntry restServiceResponse = (NamedEntry) o;

        try {
            if (showProgress) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            Intent intent = new Intent()
                    .setAction(action)
                    .setPackage(context.getPackageName())
                    .putExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE", restServiceResponse.description)
                    .putExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", restServiceResponse.kind);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            AppLogger.logException("onPostExecute", ex, "SyncMethods", false);
        }
        super.onPostExecute(restServiceResponse);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        try {
            if (showProgress) {
                // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(progressMessage);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);

                progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_spinner));
                progressDialog.show();
            }

        } catch (Exception ex) {
            AppLogger.logException("onPreExecute", ex, "SyncMethods", false);
        }

    }

}
