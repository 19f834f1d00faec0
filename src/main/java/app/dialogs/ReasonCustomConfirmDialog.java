package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.logging.AppLogger;

import app.callbacks.ReasonDialogCallback;

import java.util.ArrayList;

/**
 * Confirmation dialog that lists reasons from DbCommon.getReasons(63) in a spinner. When that
 * returns no rows, a free-text field is shown instead.
 */
public class ReasonCustomConfirmDialog extends DialogFragment {
    public View rootView;
    public ReasonDialogCallback reasonListener;
    /**
     * Both selected fields stay null until the spinner reports a selection. They always stay null
     * when the free-text field is shown, because an empty spinner never reports one.
     */
    public String selectedReasonCode;
    public String selectedReason;
    public ArrayList<String> reasonList;
    public TextView headingView;
    public EditText reasonEdit;
    public Spinner reasonSpinner;
    public Button cancelButton, okButton;
    public ArrayAdapter reasonAdapter;
    public boolean networkCheck = false;
    private Cursor openReasonCursor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ReasonDialogCallback, this cast throws. The exception
            // is logged and reasonListener stays null.
            reasonListener = (ReasonDialogCallback) context;
        } catch (Exception ex) {
            AppLogger.logException("onAttach", ex, "ReasonCustomConfirmDlgFragment", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, the outer catch logs it and null is returned as the view.
            rootView = inflater.inflate(R.layout.dlg_frag_reason_custom_confirm, container);
            initViews();
            // Button wiring has its own catch, so a failure here still returns the inflated view.
            try {
                // Set the click listeners for the buttons
                okButton.setOnClickListener(new SubmitClickListener(this));
                cancelButton.setOnClickListener(new ReasonDialogCancelClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "ReasonCustomConfirmDlgFragment", true);
            }

        }catch (Exception ex){
            AppLogger.logException("onCreateView", ex, "ReasonCustomConfirmDlgFragment", true);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Cleared on detach so the dialog keeps no reference to the host it was attached to.
            reasonListener = null;
        } catch (Exception ex) {
            AppLogger.logException("onDetach", ex, "ReasonCustomConfirmDlgFragment", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (openReasonCursor != null) {
            openReasonCursor.close();
            openReasonCursor = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // A missing key gives false.
            networkCheck = getArguments().getBoolean("NetworkCheck", false);
            headingView.setText(getArguments().getString("Heading"));
            // This must run before the visibility check below. It creates reasonList before
            // anything that can throw, so isEmpty never sees null.
            loadReasonList();



            // With no rows, the free-text field replaces the spinner; otherwise the text field is
            // hidden.
            if (reasonList.isEmpty()) {
                reasonEdit.setVisibility(View.VISIBLE);
                reasonSpinner.setVisibility(View.GONE);
            } else {
                reasonSpinner.setVisibility(View.VISIBLE);
                reasonEdit.setVisibility(View.GONE);
            }

            // getCurrent() returns the drawable for the button's present state. The cast assumes
            // it is a GradientDrawable; a ClassCastException is logged by the catch below.
            GradientDrawable gradientDrawable = (GradientDrawable) okButton.getBackground().getCurrent();
            gradientDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

            GradientDrawable gradientDrawable2 = (GradientDrawable) cancelButton.getBackground().getCurrent();
            gradientDrawable2.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

        } catch (Exception e) {
            AppLogger.logException("onViewCreated", e, "ReasonCustomConfirmDlgFragment", true);
        }
    }

    // Method to initialize the views
    public void initViews() {
        try {
            headingView = rootView.findViewById(R.id.tvHeading);
            cancelButton = rootView.findViewById(R.id.btnCancel);
            okButton = rootView.findViewById(R.id.btnOK);
            reasonSpinner = rootView.findViewById(R.id.spinnerReason);
            reasonEdit = rootView.findViewById(R.id.edtReason);

        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "ReasonCustomConfirmDlgFragment", true);
        }
    }

    /**
     * Rebuilds reasonList from the Description column, one entry per cursor row in cursor order,
     * and binds it to the spinner.
     */
    public void loadReasonList() {
        try {
            // Initialize the reasonList if it's null
            if (reasonList == null) {
                reasonList = new ArrayList<>();
            }

            // Clear the existing items in reasonList to avoid duplicate data if called multiple times
            reasonList.clear();

            // Fetch reason cursor from the database or data source
            if (openReasonCursor != null) {
                openReasonCursor.close();
            }
            Cursor reasonCursor = DbCommon.getReasons(63);
            openReasonCursor = reasonCursor;

            // Check if the cursor is valid and has been moved to the first entry
            if (reasonCursor != null && reasonCursor.moveToFirst()) {
                do {
                    // Retrieve the description (Name) from the cursor and add it to the reasonList
                    String reasonName = reasonCursor.getString(reasonCursor.getColumnIndex("Description"));
                    reasonList.add(reasonName);
                } while (reasonCursor.moveToNext());
            }

            // Create an ArrayAdapter to bind the reasonList to the spinner
            reasonAdapter = new ArrayAdapter(
                    getActivity(),
                    R.layout.spinner_layout,
                    reasonList
            );

            // Set the layout to display when the dropdown is expanded
            reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Bind the adapter to the reason spinner
            reasonSpinner.setAdapter(reasonAdapter);

            // Handle spinner item selection
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner position equals a cursor row because reasonList was filled from
                    // this same cursor in order. For example, position 2 is row 2.
                    if (reasonCursor != null) {
                        // Move the cursor to the selected position
                        reasonCursor.moveToPosition(position);

                        // Inner try-catch block for selection processing
                        try {
                            // Log the selected item for debugging
                            AppLogger.trace("selected:" + reasonCursor.getString(reasonCursor.getColumnIndexOrThrow("Description")), getClass().getSimpleName(), 2, "NAV", false);

                            // Get the description and code from the cursor
                            String description = reasonCursor.getString(reasonCursor.getColumnIndexOrThrow("Description"));
                            String code = reasonCursor.getString(reasonCursor.getColumnIndexOrThrow("Code"));

                            // Inner try-catch block for setting selected values
                            try {
                                // Store the selected reason code and description
                                if (code != null) {
                                    // A null Code leaves the earlier selectedReasonCode in place,
                                    // and a null Description does the same for selectedReason.
                                    selectedReasonCode = code;
                                }
                                if (description != null) {
                                    selectedReason = description;
                                }
                            } catch (Exception ex) {
                                // Log any exceptions that occur while setting the selected values
                                AppLogger.logException("onItemClick", ex, "NoSalesReason", true);
                            }
                        } catch (Exception ex) {
                            // Log any exceptions that occur during cursor retrieval
                            AppLogger.logException("onItemClick", ex, "NoSalesReason", true);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // No action needed
                }
            });
        } catch (Exception e) {
            // Log any exceptions that occur during reason list setup
            AppLogger.logException("loadReasonList", e, this.getClass().getSimpleName(), true);
        }
    }

}
