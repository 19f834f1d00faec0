/*
 * Dialog fragment that checks a typed password and, for password type 2, opens
 * AdvancedSettingsActivity on a match. The type comes from the passwordType argument read in
 * onCreateView; the OK handler compares the input with RouteSettings.configPassword each time it
 * is tapped.
 */
package app.dialogs;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.evdenor.xnappsalesng.activities.AdvancedSettingsActivity;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.sales.RouteSettings;

/***
 * Asks for a password before opening the advanced settings.
 */

public class PasswordDialogFragment extends DialogFragment {
    /**
     * Set from the arguments in onCreateView; only 2 has an action, so with any other value OK
     * does nothing.
     */
    public int passwordType;

    public View rootView;
    public TextInputEditText passwordInput;
    public Button okButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable, so back closes it without checking anything.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; DialogFragment itself places the returned view in the
        // dialog window.
        rootView = inflater.inflate(R.layout.custom_dialog_password_fragment, container,false);

        passwordType = getArguments().getInt("passwordType");

        try {
            okButton = rootView.findViewById(R.id.btn_ok);

            // getCurrent() returns the active drawable of the button background, which is cast to
            // GradientDrawable and tinted with NeutralBtnColor from the themed resources; a
            // different background type fails the cast and is logged below.
            GradientDrawable innerDrawable = (GradientDrawable) okButton.getBackground().getCurrent();
            innerDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

            passwordInput = rootView.findViewById(R.id.etSingleCustomized);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (passwordType == 2) {
                        try {
                            // Exact, case-sensitive match against RouteSettings.configPassword. A match
                            // opens AdvancedSettingsActivity and closes the dialog; otherwise a
                            // toast shows and the dialog stays for another try.
                            if (passwordInput.getText().toString().equals(RouteSettings.configPassword)) {
                                Intent journeyPlanIntent = new Intent(getActivity(), AdvancedSettingsActivity.class);
                                getActivity().startActivity(journeyPlanIntent);
                                dismiss();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.LblText_Incorrect_Password), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            AppLogger.logException("showPasswordDialog JOURNEY_SETUP", e, getClass().getSimpleName(), true);
                        }
                    }
                }
            });


        }
        catch(Exception e) {
            AppLogger.logException("onCreateView", e, "PasswordDialogFragment", true);
        }
        return rootView;
    }
}
