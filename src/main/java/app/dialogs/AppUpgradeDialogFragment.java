/*
 * Shows a non-cancelable app update prompt whose text comes from the static message field. It
 * offers an update button that opens the app's store page and a Later button that dismisses.
 * onCreateDialog supplies an UpgradeDialog, so the back key follows the same rule as Later. When
 * message equals the MsgText_New_Version_Available_Continue string, Later is hidden and back does
 * nothing. message must be assigned before the fragment is shown, because onCreateView and
 * UpgradeDialog both read it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.logging.AppLogger;
import app.util.SyncState;

public class AppUpgradeDialogFragment extends DialogFragment {
    /**
     * Static, so it is shared by every instance and by UpgradeDialog; the most recent assignment
     * wins.
     */
    public static String message;
    public Button laterButton, okButton;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);//So that it cannot be dismissed
        SyncState.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom dialog takes this fragment so its back handling can compare the same message
        // against the fragment's resources.
        return new UpgradeDialog(this, getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.dlg_frag_app_upgrade, container, false);
        try {
            laterButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnLater);
            okButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnOk);
            ((TextView) rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvMessage)).setText(message);


            // A null message throws here after the text is set. The exception is caught and
            // logged, and neither button listener is attached.
            if (message.equals(getResources().getString(com.evdenor.xnappsalesng.khz.R.string.MsgText_New_Version_Available_Continue))) {
                laterButton.setVisibility(View.GONE);
                setCancelable(false);
            }
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        AppLogger.logException("Later onClick:", e, "AppUpgradeDlgFragment", true);
                    }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        // The store app is tried first through the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        // When no app handles the market scheme, the same package id opens in a
                        // browser through the https store URL instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            AppLogger.trace("OnCreateView", "AppUpgradeDlgFragment", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onCreateView Run:", e, "AppUpgradeDlgFragment", true);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppLogger.trace("onResume", "AppUpgradeDlgFragment", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onResume", e, "AppUpgradeDlgFragment", true);
        }
    }

}
