/*
 * Edits the hotel part of one travel claim. A Report passed in the intent supplies a date and a
 * currency value, each shown as the only item of a spinner. The user picks a night count, types an
 * amount and attaches a PDF through ImageViewer using request code 14; the PDF upload then runs on
 * a background thread. Saving validates the inputs, writes them into the matching Report in
 * TravelClaimsActivity.claimList and finishes the activity.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;

import app.model2.Report;

import app.ui.listeners.PdfUploadTask;

import app.util.AppPreferences;
import app.util.CommonUtils;

import java.util.Arrays;

public class HotelClaimsActivity extends BaseNavigationActivity implements View.OnClickListener {

    public EditText edtAmount;
    public Spinner spinnerClaimDate,spinnerTown,spinnerTotalNight;
    public TextView tvBill1;
    /**
     * Holds the text of the current night-spinner item and is parsed as an int when the amount cap
     * is checked.
     */
    public String selectedNights = "";
    /**
     * Path returned by ImageViewer; it is also shown in tvBill1, whose text is what validation
     * checks for an attachment.
     */
    public String pdfPath = "";
    public Report claimDetails;
    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread; it
     * is not used inside this class.
     */
    public final Handler handler = new Handler();
    /**
     * Read only at save time, where a non-empty value is copied into report.locale; nothing in
     * this class assigns it.
     */
    public String uploadedPdf;
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_hotel_claim;
    }

    public final void initVariables() {
        try {
            if (getIntent()!=null){
                // If the extra is missing, claimDetails stays null, and setData then fails on
                // claimDetails.currency and only logs the error.
                claimDetails = (Report) getIntent().getSerializableExtra("claimDetails");
            }
            edtAmount = findViewById(R.id.edtAmount);
            spinnerClaimDate = findViewById(R.id.spinnerClaimDate);
            spinnerTown = findViewById(R.id.spinnerTown);
            spinnerTotalNight = findViewById(R.id.spinnerTotalNight);

            tvBill1 = findViewById(R.id.tvBill1);
            // Both the bill label and the save button are routed to onClick.
            tvBill1.setOnClickListener(this);

            Button btnSave = findViewById(R.id.saveHotelClaimDataBtn);
            btnSave.setOnClickListener(this);
        } catch (Exception ex) {
            AppLogger.logException("initVariable", ex, this.getClass().getSimpleName(), true);
        }
    }

    public final void setData(){
        try {
            String town = "";
            // A null currency yields a single empty item, which validateData rejects through
            // equals("").
            if (claimDetails.currency!=null)town = claimDetails.currency;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {town});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTown.setAdapter(adapter);


            String startDate = "";
            if (claimDetails.startDate!=null)
                startDate = CommonUtils.convertDateFormat(claimDetails.startDate, "yyyy-MM-dd", "dd-MM-yyyy");
            ArrayAdapter<String> adapterDate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {startDate});
            adapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerClaimDate.setAdapter(adapterDate);


            // The last item is the hint; it is hidden from the list and shown as hint text when selected
            ArrayAdapter<String> adapterTotalNight = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public int getCount() {
                    // Hides the trailing hint item: with MAX_NIGHTS of 3 the list holds "1", "2",
                    // "3" and the hint, so the count is 3 and only positions 0 to 2 appear in the
                    // dropdown.
                    return super.getCount() - 1;
                }
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Only the hint index, 3 in that example, reaches this branch, because
                    // setSelection selects it directly; its text is cleared and the label is shown
                    // as black hint text instead.
                    if (position == getCount()) {
                        ((TextView)v.findViewById(android.R.id.text1)).setText("");
                        ((TextView)v.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.black));
                        ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    }
                    return v;
                }
            };
            adapterTotalNight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for(int i=1;i<= AppConfig.MAX_NIGHTS;i++) {
                adapterTotalNight.add(String.valueOf(i));
            }
            // The hint must be added last, because getCount drops the final item.
            adapterTotalNight.add(getString(R.string.LblText_Select_Total_Night));
            spinnerTotalNight.setAdapter(adapterTotalNight);
            // Selecting the hint fires the listener, so selectedNights holds the hint label until
            // the user picks a number; validateData catches this by comparing the item with the
            // same label.
            spinnerTotalNight.setSelection(adapterTotalNight.getCount());
            spinnerTotalNight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String nights = (String) parent.getItemAtPosition(position);
                    selectedNights = nights;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            AppLogger.logException("setData", ex, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Item 65 is the one registered in onCreate and opens the same picker as the bill label.
        switch(itemId){
            case 65:
                try{
                    Intent doc = new Intent(HotelClaimsActivity.this, ImageViewer.class);
                    startActivityForResult(doc, 14);
                } catch (Exception ex) {
                    AppLogger.logException("Add Documents Click : ", ex, this.getClass().getSimpleName(), true);
                }
                break;
            default:
                super.onToolbarMenuItemSelected(itemId);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 14) && (resultCode == RESULT_OK)) {
            pdfPath = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
            if(pdfPath!=null && !pdfPath.isEmpty()) {
                // The label is set as soon as the upload starts, so validation only sees that a
                // path exists, not that the upload finished.
                uploadPdfToS3(pdfPath);
                tvBill1.setText(pdfPath);
            }
        }
    }

    public void uploadPdfToS3(final String pdfPath){
        try {
            // A modal, non-cancelable dialog is handed to the task with the activity, and the
            // upload runs on a plain new Thread; this class never dismisses the dialog.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
            Thread t = new Thread(new PdfUploadTask(this,pdfPath,progressDialog));
            t.start();
        } catch (Exception ex) {
            AppLogger.logException("uploadPdfToS3", ex, this.getClass().getSimpleName(),true);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id== R.id.saveHotelClaimDataBtn) {
            // Nothing is saved unless every check passes.
            if (validateData()) saveHotelClaimData();

        } else if (id == R.id.tvBill1){
            try {
                Intent doc = new Intent(HotelClaimsActivity.this, ImageViewer.class);
                startActivityForResult(doc, 14);
            } catch (Exception ex) {
                AppLogger.logException("Add Documents Click : ", ex, this.getClass().getSimpleName(), true);
            }
        }
    }

    private boolean validateData(){
        // An exception during the checks blocks saving
        boolean canSubmit = false;
        try {

            boolean isClaimValid = false;
            // Checks run in order, and only the first failing one shows a toast.
            if(spinnerClaimDate.getSelectedItem()==null || spinnerClaimDate.getSelectedItem().equals("")){
                Toast.makeText(this, getString(R.string.Msg_No_Claim_Date), Toast.LENGTH_SHORT).show();
            }
            else if(spinnerTown.getSelectedItem()==null || spinnerTown.getSelectedItem().equals("")){
                Toast.makeText(this, getString(R.string.Msg_No_Beat_Name), Toast.LENGTH_SHORT).show();
            }
            else if ((spinnerTotalNight.getSelectedItem()==null) || (spinnerTotalNight.getSelectedItem().equals(getString(R.string.LblText_Select_Total_Night)))){
                Toast.makeText(this, getString(R.string.LblText_Spineer_Total_Night), Toast.LENGTH_SHORT).show();
            }
            else if(edtAmount.getText().toString().equals("") || edtAmount.getText().toString().equals("0")){
                Toast.makeText(this, getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT).show();
            }
            else if (Double.valueOf(edtAmount.getText().toString().replace(",",""))> (AppConfig.NIGHT_RATE * Integer.parseInt(selectedNights))){
                Toast.makeText(this, getString(R.string.Msg_Amount), Toast.LENGTH_SHORT).show();
            }
            else if(tvBill1.getText().toString().equals("") || tvBill1.getText().toString().isEmpty()){
                Toast.makeText(this, getString(R.string.Msg_Attach_Bills), Toast.LENGTH_SHORT).show();
            }
            else isClaimValid = true;

                // Reached only when no exception occurred, so an exception keeps the default of
                // false.
                canSubmit = isClaimValid;

        } catch (Exception ex){
            AppLogger.logException("validateData", ex, this.getClass().getSimpleName(), true);
        }
        return  canSubmit;
    }

    private void saveHotelClaimData(){
        try {
            // Entries are matched by endDate, and only the first match is updated. If nothing
            // matches, no data changes, yet the activity still finishes.
            for (Report report : TravelClaimsActivity.claimList) {
                if (report.endDate.equals(claimDetails.endDate)){
                    // The amount is stored in lng, the uploaded file name in locale and the start
                    // date in timeZone.
                    report.lng = Double.valueOf(edtAmount.getText().toString().replace(",",""));
                    if (uploadedPdf!=null && !uploadedPdf.isEmpty()){
                        report.locale = uploadedPdf;
                    }
                    report.timeZone = claimDetails.startDate;
                    report.endDate = claimDetails.endDate;
                    report.total = claimDetails.total;
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("saveHotelClaimData", ex, this.getClass().getSimpleName(), true);
        } finally {
            // Runs even when saving throws, so a failed save closes the screen with only a log
            // entry.
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", this.getClass().getSimpleName(), 2, "TRACE", false);

            // Registers toolbar item 65, which onToolbarMenuItemSelected handles as the
            // add-document action.
            setActionBar(Arrays.asList(65), getResources().getString(R.string.TitleText_Hotel_Claim), 0, 0);

            // Must run before setData, which reads claimDetails and the spinners that this call
            // fills in.
            initVariables();
            setData();

            // Records this class's simple name as the current screen preference.
            AppPreferences.writeStringPreference("current_screen",
                    this.getClass().getSimpleName());
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, this.getClass().getSimpleName(), true);
        }
    }
}
