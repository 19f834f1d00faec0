/*
 * Shows a sort-order picker as a radio group, using one of two layouts chosen by the flag given to
 * newInstance: an order-history layout with four options, or another with five or six. newInstance
 * stores the flag in the arguments. onCreateView reads it back, inflates the matching layout,
 * tints the options and looks up the group and buttons. onViewCreated relies on those fields: it
 * preselects an option from SyncState and attaches the listeners. ApplySortClickListener and
 * DismissClickListener read this fragment's public fields directly.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

import app.sales.AppConfig;

import app.util.SyncState;

public class SortDialogFragment extends DialogFragment {
    public Button applyButton;
    public RadioGroup sortGroup;
    public View rootView;
    /**
     * Set in onCreateView from the arguments. ApplySortClickListener reads it to decide which
     * SyncState field gets the chosen index.
     */
    public boolean fromOrderHistory = false;

    public Button cancelButton;
    /**
     * Built when the fragment is constructed, including on re-creation, so
     * BaseNavigationActivity.themedResources must already be set by then. The first state spec
     * matches unchecked buttons (black) and the second matches checked ones.
     */
    public final ColorStateList tintList = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}   // checked
            },
            new int[]{
                    com.evdenor.xnappsalesng.activities.BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.black, null),      // color when unchecked
                    com.evdenor.xnappsalesng.activities.BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background, null)     // color when checked
            }
    );
    /**
     * Always returns a dialog. If configuring it throws, the error is logged and the dialog may
     * come back without the arguments that onCreateView reads.
     */
    public static SortDialogFragment newInstance(boolean fromOrderHistory) {
        SortDialogFragment dialog = new SortDialogFragment();
        try {
            int style = DialogFragment.STYLE_NO_TITLE;
            int theme = R.style.DialogFragmentRadioBtnStyle;
            dialog.setStyle(style, theme);
            // Pass whether the dialog is opened from order history.
            Bundle args = new Bundle();
            // The same key is read in onCreateView. Arguments are kept across fragment
            // re-creation, unlike a plain field.
            args.putBoolean("com.evdenor.xnappselfie.intentdata.fromorderhistory", fromOrderHistory);
            dialog.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("SortDialogFragment - newInstance", ex, "SortDlgFragment", true);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off cancelling by back press and by touching outside. BackDismissDialog still
        // dismisses on back.
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key gives false, which selects the non-history layout.
        fromOrderHistory = getArguments().getBoolean("com.evdenor.xnappselfie.intentdata.fromorderhistory");
        if(fromOrderHistory) {
            // The order of the children inside rgSort defines the index that
            // ApplySortClickListener stores for each option.
            rootView = inflater.inflate(R.layout.dlg_frag_sort, container);
            RadioButton radioButton1 = rootView.findViewById(R.id.rbAscendingOrder);
            RadioButton radioButton2 = rootView.findViewById(R.id.rbDescendingOrder);
            RadioButton radioButton4 = rootView.findViewById(R.id.rbAscendingOrderValue);
            RadioButton radioButton5 = rootView.findViewById(R.id.rbDescendingOrderValue);

            // Apply programmatic tint
            radioButton1.setButtonTintList(tintList);
            radioButton2.setButtonTintList(tintList);
            radioButton4.setButtonTintList(tintList);
            radioButton5.setButtonTintList(tintList);


        }else{
            rootView = inflater.inflate(R.layout.dlg_frag_order_sort, container);
            RadioButton radioButton1 = rootView.findViewById(R.id.rbSequence);
            RadioButton radioButton2 = rootView.findViewById(R.id.rbPLowToHigh);
            RadioButton radioButton3 = rootView.findViewById(R.id.rbPHighToLow);
            RadioButton radioButton4 = rootView.findViewById(R.id.rbAtoZ);
            RadioButton radioButton5 = rootView.findViewById(R.id.rbZtoA);
            // Apply programmatic tint
            radioButton1.setButtonTintList(tintList);
            radioButton2.setButtonTintList(tintList);
            radioButton3.setButtonTintList(tintList);
            radioButton4.setButtonTintList(tintList);
            radioButton5.setButtonTintList(tintList);

            // The extra option is shown and tinted only when sortFlags contains "N". Otherwise its
            // visibility stays as the layout sets it.
            if (AppConfig.sortFlags.contains("N")) {
                RadioButton radioButton6 = rootView.findViewById(R.id.rbSort_NormPosDesc);
                radioButton6.setVisibility(View.VISIBLE);
                radioButton6.setButtonTintList(tintList);
            }
        }

        try {
            // Both layouts must provide rgSort, btnCancel and btnApply. If a lookup or cast below
            // fails, it is logged and the view is returned with the remaining steps skipped.
            sortGroup = rootView.findViewById(R.id.rgSort);
            cancelButton = rootView.findViewById(R.id.btnCancel);
            applyButton = rootView.findViewById(R.id.btnApply);

            // getCurrent() returns the drawable for the button's present state, which is cast to
            // GradientDrawable and recolored to the neutral button color. The apply button gets
            // the same treatment below.
            GradientDrawable gradientDrawable = (GradientDrawable) cancelButton.getBackground().getCurrent();
            gradientDrawable.setColor(com.evdenor.xnappsalesng.activities.BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

            GradientDrawable gradientDrawable2 = (GradientDrawable) applyButton.getBackground().getCurrent();
            gradientDrawable2.setColor(com.evdenor.xnappsalesng.activities.BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "SortDlgFragment", true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Check selected value
            if (SyncState.getInstance().maxRetries >= 0) {
                RadioButton radioButton = (RadioButton)sortGroup.getChildAt(SyncState.getInstance().maxRetries);
                radioButton.setChecked(true);
            }
            try {
                cancelButton.setOnClickListener(new DismissClickListener(this));
                // Attached only after onCreateView has set the buttons. On click, the apply
                // listener reads sortGroup and rootView from this fragment.
                applyButton.setOnClickListener(new ApplySortClickListener(this));
            }catch (Exception ex) {
                AppLogger.logException("initButtonClickEvents", ex, "SortDlgFragment", true);
            }
        }catch (Exception ex) {
            AppLogger.logException("onViewCreated ", ex, "SortDlgFragment", true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the default dialog so that back press dismisses even with setCancelable(false).
        // getTheme() returns the theme passed to setStyle in newInstance.
        return new BackDismissDialog(getActivity(), getTheme());
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
