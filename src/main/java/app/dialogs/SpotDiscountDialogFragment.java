/*
 * Collects a spot discount choice and hands it to the hosting activity through
 * SpotDiscountCallback. onCreate reads a discount type and an already-applied flag from the
 * arguments and picks one of two label pairs depending on whether the type is 1. onCreateView
 * builds either an entry form or an applied notice, depending on that flag. initListeners keeps
 * the chosen label and the switch state in fields, and the OK click passes them to the callback
 * together with the typed text. The host activity must implement SpotDiscountCallback.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.SpotDiscountCallback;

import app.ui2.SettingsSpinnerAdapter;

import app.util.DebouncedViewClickListener;

import app.logging.AppLogger;

public class SpotDiscountDialogFragment extends DialogFragment {
    /**
     * Only the value 1 picks the first label pair. Headings exist only for 1 and 2, so type 3, for
     * example, gets the second label pair and an empty heading.
     */
    public int discountType;
    /**
     * When true, the entry layout, the switch and the spinner adapter are all skipped, and only
     * the alert and the cancel button show.
     */
    public boolean discountApplied;
    /**
     * Mirrors the switch and stays false until it is toggled. It is passed to the callback on OK.
     */
    public boolean prodataEnabled = false;
    public View rootView;
    /**
     * Set in onAttach from the host context. If the cast fails, the error is logged and this stays
     * null.
     */
    public SpotDiscountCallback callback;
    public Spinner typeSpinner;
    public String[] typeLabels = null;
    /**
     * Holds the label text for the spinner position, not an index. It stays null while no
     * selection has been reported.
     */
    public String selectedOption;
    public EditText quantityEdit;
    public LinearLayout entryLayout;
    public TextView headerView;
    public TextView appliedAlertView;
    public Button cancelButton;
    public Button okButton;
    public Switch prodataSwitch;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (SpotDiscountCallback)context;
        } catch (Exception ex) {
            AppLogger.logException("onAttach", ex, "SpotDisCountDlgFragment", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("SpotDisCountDlgFragment::onCreate", "SpotDisCountDlgFragment", 2, "NAV", false);
            // Neither call gives a default, so missing keys read as 0 and false. Type 0 then gets
            // the second label pair.
            discountType = getArguments().getInt("com.evdenor.xnappsales.intentdata.spotdiscounttype");
            discountApplied = getArguments().getBoolean("com.evdenor.xnappsales.intentdata.spotdiscountapplied");
            if (discountType == 1) {
                typeLabels = new String[] { getActivity().getString(R.string.Filter_LblText_Amoutn_of_invoice),
                        getActivity().getString(R.string.Filter_LblText_Percent_of_invoice) };
            } else {
                typeLabels = new String[] { getActivity().getString(R.string.Filter_LblText_Amount_off_lineitem),
                        getActivity().getString(R.string.Filter_LblText_Percent_off_lineitem) };
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "SpotDisCountDlgFragment", true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.trace("SpotDisCountDlgFragment::onCreateView", "SpotDisCountDlgFragment", 2, "NAV", false);
        // Inflation sits outside the try, so a failure here reaches the caller instead of being
        // logged.
        rootView = inflater.inflate(R.layout.dlg_spot_discount_fragment, container);
        try {
            typeSpinner = rootView.findViewById(R.id.selectSpotDiscountType);
            okButton = rootView.findViewById(R.id.btnOK);
            cancelButton = rootView.findViewById(R.id.btnCancel);
            entryLayout = rootView.findViewById(R.id.llSpotEntry);
            headerView = rootView.findViewById(R.id.tvHeaderSpotDiscount);
            quantityEdit = rootView.findViewById(R.id.editSpotQuantity);
            appliedAlertView = rootView.findViewById(R.id.tvSpotDiscountAppliedAlert);
            prodataSwitch = rootView.findViewById(R.id.switchProdata);
            // Stays empty for any type other than 1 or 2.
            String heading = "";
            if (discountType == 1) {
                heading = getActivity().getString(discountApplied ? R.string.title_SpotDicountApplied :
                        R.string.title_HeaderSpotDicount);
            } else if (discountType == 2) {
                heading = getActivity().getString(discountApplied ? R.string.title_SpotDicountApplied :
                        R.string.title_LineSpotDicount);
            }
            // One flag toggles four views. When applied, the alert and cancel button show and the
            // entry and switch are hidden; otherwise the reverse, which leaves OK as the only
            // button in entry mode.
            entryLayout.setVisibility(discountApplied ? View.GONE : View.VISIBLE);
            appliedAlertView.setVisibility(discountApplied ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(discountApplied ? View.VISIBLE : View.GONE);
            prodataSwitch.setVisibility(discountApplied ? View.GONE : View.VISIBLE);
            headerView.setText(heading);
            // The adapter is set only in entry mode. The spinner reports its selection after
            // layout, so the listener attached later still receives position 0.
            if (!discountApplied) {
                SettingsSpinnerAdapter spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), null, typeLabels);
                typeSpinner.setAdapter(spinnerAdapter);
                typeSpinner.setSelection(0);
            }
            // Must run after the lookups above, because it uses all four views. Its own failures
            // are logged inside initListeners.
            initListeners();
        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "SpotDisCountDlgFragment", true);
        }
        return rootView;
    }

    public void initListeners() {
        try {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Stores the label string. For example, position 1 gives the second label of
                    // the pair chosen in onCreate.
                    selectedOption = typeLabels[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            okButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View view) {
                    // Hides the keyboard using the quantity field's window token while the dialog
                    // window still exists.
                    InputMethodManager imm = (InputMethodManager) SpotDiscountDialogFragment.this.getContext().getSystemService(SpotDiscountDialogFragment.this.getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(quantityEdit.getWindowToken(), 0);
                    SpotDiscountDialogFragment.this.dismiss();
                    // The quantity text is passed unchanged and may be empty. discountApplied is
                    // passed back so the host knows which mode the dialog showed.
                    callback.applySpotDiscount(discountType, selectedOption, quantityEdit.getText().toString(), discountApplied, prodataEnabled);
                }
            });
            cancelButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View view) {
                    // Cancel closes the dialog without calling the callback.
                    SpotDiscountDialogFragment.this.dismiss();
                }
            });
            prodataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Keeps the switch state for the OK handler. The switch is hidden when
                    // discountApplied, so the value stays false in that mode.
                    prodataEnabled = b;
                    AppLogger.trace("SpotDisCountDlgFragment::switchProdata::" + prodataEnabled, "SpotDisCountDlgFragment", 2, "NAV", false);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("initSpinnerSelection", ex, "SpotDisCountDlgFragment", true);
        }
    }
}
