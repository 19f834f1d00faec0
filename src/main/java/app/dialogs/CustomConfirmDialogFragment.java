/*
 * Shows a confirmation dialog and reports the user's choice to the host activity. newInstance
 * stores the heading, body, confirmation type and a network-check flag in the arguments. onAttach
 * takes the host as ConfirmDialogListener, and onCreateView inflates the layout, binds the views
 * and attaches ConfirmClickListener and CancelClickListener. onViewCreated reads the arguments and
 * sets the captions by type. The listeners read confirmationType, networkCheck and callback from
 * this fragment at click time, so each click reports the type the host asked for.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ConfirmDialogListener;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public class CustomConfirmDialogFragment extends androidx.fragment.app.DialogFragment {

    public View rootView;
    /**
     * Bound in bindViews and given their click handlers in setEventHandlers; the click listeners
     * dismiss the dialog themselves.
     */
    public Button okButton, cancelButton;
    public ImageView iconView;
    public TextView headingView, bodyView;
    /**
     * Echoed back to the host in onConfirmOk or onConfirmCancel, which lets one host tell its
     * dialogs apart; it also picks the captions in onViewCreated.
     */
    public int confirmationType;
    /**
     * Read by ConfirmClickListener. onViewCreated overwrites it from the NetworkCheck argument, so
     * a value set earlier has no effect.
     */
    public boolean networkCheck = false;
    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    public ConfirmDialogListener callback;

    public static CustomConfirmDialogFragment newInstance(int confirmationType, String Heading, String Body, boolean cancellable) {
        CustomConfirmDialogFragment fragment = new CustomConfirmDialogFragment();
        try {
            Bundle args = new Bundle();
            args.putString("Heading", Heading);
            args.putString("Body", Body);
            args.putInt("ConfirmationType", confirmationType);
            args.putBoolean("NetworkCheck", false);
            fragment.setArguments(args);
            // Style 1 is STYLE_NO_TITLE. cancellable decides whether back press and outside
            // touches close the dialog; such a close calls neither callback method.
            fragment.setStyle(1, 0);
            fragment.setCancelable(cancellable);
        } catch (Exception e) {
            AppLogger.logException("CustomConfirmDlgFragment - newInstance", e, "CustomConfirmDlgFragment", true);
        }
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ConfirmDialogListener, the cast throws and is only
            // logged, leaving callback null.
            this.callback = (ConfirmDialogListener) context;
        } catch (Exception e) {
            AppLogger.logException("onAttach", e, "CustomConfirmDlgFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.dlg_frag_custom_confirm, container);
            // bindViews must come before setEventHandlers, which attaches listeners to the buttons
            // it found.
            bindViews();
            setEventHandlers();
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "CustomConfirmDlgFragment", true);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {

            Bundle bundle = getArguments();
            confirmationType = bundle.getInt("ConfirmationType");
            networkCheck = bundle.getBoolean("NetworkCheck", false);
            headingView.setText(bundle.getString("Heading"));
            bodyView.setText(bundle.getString("Body"));

            // button captions and visibility depend on the confirmation type
            switch (confirmationType) {
                case 0:
                case 1:
                case 2:
                    cancelButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_No));
                    okButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Yes));
                    break;
                case 3:
                    // Type 3 shows only the body text between Cancel and Yes.
                    iconView.setVisibility(View.GONE);
                    headingView.setVisibility(View.GONE);
                    cancelButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_cancel));
                    okButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Yes));
                    break;
                case 6:
                    cancelButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_OK));
                    okButton.setVisibility(View.GONE);
                    break;
                case 7:
                    okButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_OK));
                    cancelButton.setVisibility(View.GONE);
                    break;
                case 8:
                    cancelButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_No));
                    okButton.setText(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Yes));
                    break;
            }
            ((GradientDrawable) okButton.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.NeutralBtnColor, null));
            ((GradientDrawable) cancelButton.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.NeutralBtnColor, null));

        } catch (Exception e) {
            // Also catches a button background that is not a GradientDrawable, which leaves that
            // button and any after it untinted.
            AppLogger.logException("onViewCreated", e, "CustomConfirmDlgFragment", true);
        }

    }

    /**
     * Looks up the five views in rootView, so it must run after inflation in onCreateView.
     */
    public final void bindViews() {
        try {
            iconView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.icon);
            headingView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvHeading);
            bodyView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvBody);
            cancelButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnCancel);
            okButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnOK);
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "CustomConfirmDlgFragment", true);
        }
    }

    private void setEventHandlers() {
        try {
            // Each listener holds this fragment and reads its fields when clicked, so the values
            // set in onViewCreated are the ones reported.
            okButton.setOnClickListener(new ConfirmClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));
        } catch (Exception e) {
            AppLogger.logException("setEventHandlers", e, "CustomConfirmDlgFragment", true);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            // The next onAttach sets it again from the new host.
            this.callback = null;
        } catch (Exception e) {
            AppLogger.logException("onDetach", e, "CustomConfirmDlgFragment", true);
        }
    }
}
