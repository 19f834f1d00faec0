/*
 * Shows a themed confirmation dialog with a message and OK and Cancel buttons, and reports the
 * user's choice to the host activity through NavActionListener. Callers build it with newInstance
 * or newLogoutInstance, which pack every option into the argument Bundle. onAttach takes the host
 * as the listener, and onCreateView inflates the layout, themes the buttons and wires their
 * clicks. onViewCreated then reads the arguments into fields and applies them to the views. The
 * click handlers depend on messageType and isLogout having been set by onViewCreated, and on the
 * listener that onAttach sets and onDetach clears.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

import listeners.NavActionListener;
import app.logging.AppLogger;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Read from the arguments in onViewCreated and shown in the title view, which is the dialog's
     * only text area.
     */
    public String message;
    /**
     * Opaque code from the caller, passed back unchanged to onAlertOk or doLogOut so the host can
     * tell which alert was answered.
     */
    public int messageType;
    /**
     * An empty value means the layout's own label stays; onViewCreated overrides the button text
     * only when this is non-empty.
     */
    public String positiveText = "";
    public String negativeText = "";
    /**
     * Chooses between doLogOut and onAlertOk when OK is pressed; only newLogoutInstance stores
     * true for it.
     */
    public boolean isLogout = false;
    public boolean hideCancel = false;
    public View rootView;
    /**
     * The host activity, set by the cast in onAttach. It is null before attach, after detach, or
     * when the host does not implement NavActionListener, and a button click then throws.
     */
    public NavActionListener listener;
    public TextView titleView;
    public Button okButton;
    public Button cancelButton;

    /**
     * Options travel in the argument Bundle under these keys. onViewCreated reads back the same
     * keys, so any key change must be made in both places.
     */
    public static AlertDialogFragment newInstance(String message, int messageType, boolean showNetworkCheck,
                                                  boolean hideCancel, boolean makeCancelable,
                                                  String positiveBtnTxt, String negativeBtnTxt) {
        // The fragment is returned even if building the arguments fails, so callers always get an
        // instance to show.
        AlertDialogFragment fragment = new AlertDialogFragment();
        try {
            Bundle args = new Bundle();
            args.putString("com.evdenor.xnappsales.intentdata.alertmsg", message);
            args.putInt("com.evdenor.xnappsales.intentdata.alertmsgtype", messageType);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsghidecancel", hideCancel);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsgnetworkcheck", showNetworkCheck);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsgiscancelable", makeCancelable);
            args.putString("com.evdenor.xnappsales.intentdata.positivebtntxt", positiveBtnTxt);
            args.putString("com.evdenor.xnappsales.intentdata.negativebtntxt", negativeBtnTxt);
            fragment.setArguments(args);
            // setStyle has to run before the dialog is created, so it is applied here at
            // construction rather than in a lifecycle method.
            fragment.setStyle(1, com.evdenor.xnappsalesng.khz.R.style.DialogFragmentStyle);
            // setCancelable(false) is called only when makeCancelable is false.
            if(!makeCancelable){
                fragment.setCancelable(false);
            }
        } catch (Exception e) {
            // If this path is taken, the arguments may be missing, and onViewCreated then fails on
            // getArguments() and only logs the failure.
            AppLogger.logException("AlertDlgFragment - newInstance", e, "AlertDialogFragment", true);
        }
        return fragment;
    }

    /**
     * The logout form fixes messageType to 3 and sets the logout flag. That flag makes OK call
     * doLogOut instead of onAlertOk.
     */
    public static AlertDialogFragment newLogoutInstance(String message, String positiveBtnTxt, String negativeBtnTxt) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        try {
            Bundle args = new Bundle();
            args.putString("com.evdenor.xnappsales.intentdata.alertmsg", message);
            // The host receives this fixed type 3 in doLogOut.
            args.putInt("com.evdenor.xnappsales.intentdata.alertmsgtype", 3);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsghidecancel", false);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsgnetworkcheck", true);
            args.putBoolean("com.evdenor.xnappsales.intentdata.alertmsgiscancelable", true);
            args.putString("com.evdenor.xnappsales.intentdata.positivebtntxt", positiveBtnTxt);
            args.putString("com.evdenor.xnappsales.intentdata.negativebtntxt", negativeBtnTxt);
            // newInstance never writes this key, so onViewCreated falls back to its false default
            // for ordinary alerts.
            args.putBoolean("com.evdenor.xnappsales.intentdata.logout", true);
            fragment.setArguments(args);
            fragment.setStyle(1, com.evdenor.xnappsalesng.khz.R.style.DialogFragmentStyle);
        } catch (Exception e) {
            AppLogger.logException("AlertDlgFragment - newInstance", e, "AlertDialogFragment", true);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            // A host that is not a NavActionListener makes this cast throw; the failure is logged
            // and listener stays null.
            listener = (NavActionListener) context;
        } catch (Exception e) {
            AppLogger.logException("onAttach", e, "AlertDialogFragment", true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.dlg_alert_fragment, container);

            cancelButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnCancel);
            okButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnOK);
            // Both buttons take the theme colour from BaseNavigationActivity.themedResources,
            // which must be ready before the dialog is shown.
            cancelButton.setTextColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background, null));
            // The cast below expects the OK background's current state drawable to be a
            // GradientDrawable. Any other type throws, and the click listeners after it are then
            // never attached.
            var background = okButton.getBackground().getCurrent();
            ((GradientDrawable) background).setColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background, null));
            titleView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvTitle);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() runs before the listener callback, and messageType is
                    // whatever onViewCreated read from the arguments.
                    dismiss();
                    if (isLogout) {
                        listener.doLogOut(messageType);
                    } else {
                        listener.onAlertOk(messageType);
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel also dismisses first, but the host receives no message type for it.
                    dismiss();
                    listener.onAlertCancel();
                }
            });
            AppLogger.trace("OnCreateView", "AlertDialogFragment", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "AlertDialogFragment", true);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after detach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppLogger.trace("onResume", "AlertDialogFragment", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onResume", e, "AlertDialogFragment", true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            Bundle args = getArguments();
            message = args.getString("com.evdenor.xnappsales.intentdata.alertmsg");
            messageType = args.getInt("com.evdenor.xnappsales.intentdata.alertmsgtype");
            args.getBoolean("com.evdenor.xnappsales.intentdata.alertmsgnetworkcheck", true);
            hideCancel = args.getBoolean("com.evdenor.xnappsales.intentdata.alertmsghidecancel", false);
            args.getBoolean("com.evdenor.xnappsales.intentdata.alertmsgiscancelable", true);
            // Bundle.getString with a default also returns "" when the caller passed null, so the
            // isEmpty checks below cannot throw.
            positiveText = args.getString("com.evdenor.xnappsales.intentdata.positivebtntxt", "");
            negativeText = args.getString("com.evdenor.xnappsales.intentdata.negativebtntxt", "");
            isLogout = args.getBoolean("com.evdenor.xnappsales.intentdata.logout", false);

            // These views come from onCreateView. If it failed, the NullPointerException here is
            // caught and logged, and the dialog shows defaults.
            if (hideCancel)
                cancelButton.setVisibility(View.GONE);
            if(!positiveText.isEmpty()){
                okButton.setText(positiveText);
            }
            if(!negativeText.isEmpty()){
                cancelButton.setText(negativeText);
            }
            // The message goes into the title view; the layout has no separate body text here.
            titleView.setText(message);

        } catch (Exception e) {
            AppLogger.logException("onViewCreated", e, "AlertDialogFragment", true);
        }
    }


}
