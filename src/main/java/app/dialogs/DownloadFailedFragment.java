/*
 * Dialog fragment shown when a download fails: it maps a sync status code from its arguments to a
 * message and offers retry and share-log buttons. When the last sync started less than
 * AppConfig.downloadFailedWaitTime milliseconds ago, retry stays disabled while a RetryCountdown
 * on a one-thread scheduler counts down a shared seconds array and hands UpdateIntervalTask and
 * RetryEnableTask to the UI thread. Retry calls the host's RetryListener with the status and
 * module, then dismisses; back press goes through DownloadFailedDialog, which also finishes the
 * activity. Views are found in onCreateView and filled in onViewCreated, which runs after it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import listeners.RetryListener;
import app.logging.AppLogger;
import app.sales.AppConfig;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadFailedFragment extends DialogFragment {

    public TextView messageText;

    /**
     * Only the sync status is stored, so onViewCreated reads downloadModule as its default 0.
     * Style 1 is DialogFragment.STYLE_NO_TITLE and theme 0 keeps the default theme. A failure is
     * logged and the fragment is still returned, possibly without arguments.
     */
    public static DownloadFailedFragment newInstance(int syncStatus) {
        DownloadFailedFragment downloadFailedFragment = new DownloadFailedFragment();
        try {
            downloadFailedFragment.setStyle(1, 0);
            Bundle args = new Bundle();
            args.putInt("com.evdenor.xnappsalesng.intentdata.syncstatus", syncStatus);
            downloadFailedFragment.setArguments(args);
        }
        catch(Exception e) {
            AppLogger.logException("DownloadFailedFragment - newInstance", e, "DownloadFailedFragment", true);
        }
        return downloadFailedFragment;
    }

    /**
     * Same as newInstance but also stores the module that onRetry later receives.
     */
    public static DownloadFailedFragment newInstanceWithModule(int syncStatus, int downloadModule) {
        DownloadFailedFragment downloadFailedFragment = new DownloadFailedFragment();
        try {
            downloadFailedFragment.setStyle(1, 0);
            Bundle args = new Bundle();
            args.putInt("com.evdenor.xnappsalesng.intentdata.syncstatus", syncStatus);
            args.putInt("com.evdenor.xnappsalesng.intentdata.dwnldmodule", downloadModule);
            downloadFailedFragment.setArguments(args);
        }
        catch(Exception e) {
            AppLogger.logException("DownloadFailedFragment - newInstance", e, "DownloadFailedFragment", true);
        }
        return downloadFailedFragment;
    }

    public RetryListener listener;

    public Button retryButton;
    public Button shareLogButton;

    /**
     * Both defaults match the fallbacks in onViewCreated, which overwrites them from the arguments
     * before the view is shown.
     */
    public int syncStatus = 5;
    public int downloadModule = 0;

    public TextView retryIntervalText;
    public LinearLayout retryIntervalLayout;

    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement RetryListener; otherwise the cast failure is logged
            // and listener stays null here.
            listener = (RetryListener)getActivity();
        }
        catch(Exception e) {
            AppLogger.logException("onAttach", e, "DownloadFailedFragment", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-cancelable so touches outside cannot close the dialog; back press is handled
        // separately by DownloadFailedDialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_frag_download_failed, container);
        try {
            AppLogger.info("onCreateView with Last Sync Start Time:"+SyncState.getInstance().lastSyncStartTime+",WaitFailedFG: "+ AppConfig.downloadFailedWaitTime, "DownloadFailedFragment");
            retryButton = rootView.findViewById(R.id.btnRetry);
            retryIntervalText = rootView.findViewById(R.id.tvRetryInterval);
            retryIntervalLayout = rootView.findViewById(R.id.linRetryInterval);
            // timeLapse stays 0 when no sync start time is known, which fails the timeLapse > 0
            // test below and leaves retry enabled at once.
            long timeLapse = 0;
            if(SyncState.getInstance().lastSyncStartTime != null) {
                timeLapse = System.currentTimeMillis() - SyncState.getInstance().lastSyncStartTime.getTime();
            }
            // Example: wait 30000 ms and sync started 12500 ms ago, so timeLeft is (30000 - 12500)
            // / 1000 = 17, the integer division dropping the half second; the label shows 17 and
            // the first tick comes after 1 s. A lapse of 30000 ms or more enables retry
            // immediately.
            if(timeLapse > 0 && timeLapse < AppConfig.downloadFailedWaitTime) {
                retryButton.setEnabled(false);
                retryButton.setTextColor(Color.GRAY);
                retryIntervalLayout.setVisibility(View.VISIBLE);
                ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
                // Remaining wait in seconds
                long[] timeLeft = new long[]{(AppConfig.downloadFailedWaitTime - timeLapse)/1000};
                // The one-element array is shared with RetryCountdown so its ticks change the same
                // value that UpdateIntervalTask displays.
                RetryCountdown retryCountdown = new RetryCountdown(this,timeLeft,executorService);

                retryIntervalText.setText("" + timeLeft[0]);
                // Fixed rate with 1 s delay and period; RetryCountdown shuts the executor down
                // itself once the count reaches zero.
                executorService.scheduleAtFixedRate(retryCountdown, 1, 1, TimeUnit.SECONDS);
            }
            retryButton.setOnClickListener((View v)->{
                AppLogger.trace("ReTry ","DownloadFailedFragment",2,"NAV",false);
                // The listener is cast again from getContext() on each click rather than reusing the field
                // set in onAttach.
                listener = (RetryListener)getContext();
                // Passes the status and module read in onViewCreated, so the host knows which
                // download to repeat.
                listener.onRetry(syncStatus,downloadModule);
                dismiss();
            });
            shareLogButton = rootView.findViewById(R.id.btnShareLog);

            shareLogButton.setOnClickListener((View v) -> {
                    AppLogger.trace("ReTry ", "DownloadFailedFragment", 2, "NAV", false);
                    AppLogger.trace("ShareLog onClick:","LoginActivity",2,"TRACE",false );
                    CommonUtils.shareLog(getContext());
           });
            messageText = rootView.findViewById(R.id.tvMessage);
            // The theme background colour from BaseNavigationActivity.themedResources is applied
            // to both buttons.
            int color = BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background,null);
            retryButton.setBackgroundColor(color);
            shareLogButton.setBackgroundColor(color);
            AppLogger.trace("OnCreateView", "DownloadFailedFragment", 2, "NAV", false);
        }
        catch(Exception e) {
            AppLogger.logException("onCreateView", e, "DownloadFailedFragment", true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            Bundle args = getArguments();
            // Missing keys fall back to 5 and 0, the same values as the field defaults.
            syncStatus = args.getInt("com.evdenor.xnappsalesng.intentdata.syncstatus", 5);
            downloadModule = args.getInt("com.evdenor.xnappsalesng.intentdata.dwnldmodule", 0);
            String message;

            String unKnownError = "";
            // Each known code picks a specific string; 3 and 6 share the route message, and 104
            // also relabels the retry button to relogin. Any other code, such as 7, gets the
            // generic message followed by ". Code:7".
            switch(syncStatus) {
                case 103:
                    message = getString(R.string.Text_Msg_Download_Failed_Invalid_Date);
                    break;
                case 2:
                    message = getString(R.string.Text_Msg_Download_Failed_Invalid_DBName);
                    break;
                case 9:
                    message = getString(R.string.Text_Msg_Download_Failed_Authorized_Products);
                    break;
                case 10:
                    message = getString(R.string.Text_Msg_Download_Failed_Authorized_Division);
                    break;
                case 3:
                case 6:
                    message = getString(R.string.Text_Msg_Download_Failed_Route_Not_Assigned);
                    break;
                case 105:
                    message = getString(R.string.Text_Msg_Download_Failed_No_Connection);
                    break;
                case 104:
                    retryButton.setText(R.string.LblText_Relogin);
                    message = getString(R.string.Text_Msg_Download_Failed_UserSession_Expired);
                    break;
                case 8:
                    message = getString(R.string.Text_Msg_Download_Failed_Journey_Plan);
                    break;
                default:
                    message = getString(R.string.Text_Msg_Download_Failed);
                    unKnownError = ". Code:"+syncStatus;
                    break;
            }
            messageText.setText(message + unKnownError);
        }
        catch(Exception e) {
            AppLogger.logException("onViewCreated", e, "DownloadFailedFragment", true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns DownloadFailedDialog so the back key both dismisses and finishes the host
        // activity, which the default dialog would not do while non-cancelable.
        Dialog dialog = new DownloadFailedDialog(this, getActivity(), getTheme());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
