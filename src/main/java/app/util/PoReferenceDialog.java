/*
 * Shows a dialog for entering a reference number and a date. When poType equals
 * UnitMeasureUtils.sequence, it reads and writes both values through OrderCalculator's static
 * fields. The constructor records today's date, with a 1-based month. onCreate inflates the
 * layout, binds refNoEdit and datePicker, then calls setPoDate to prefill them from the stored
 * values or from today. The Done button rejects an empty reference and any date after today;
 * otherwise it saves, hides the keyboard and dismisses. setPoDate writes into the views bound in
 * onCreate, so it cannot run before them.
 */
package app.util;

import app.sales.AppSettings;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.AppLogger;

import app.promotion.OrderCalculator;
import app.sales.AppConfig;
import app.settings.UnitMeasureUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class PoReferenceDialog extends Dialog {

    /**
     * Stored values are read and written only when this equals UnitMeasureUtils.sequence; a value
     * of 2 also changes the date label.
     */
    public final int poType;
    public final Context context;
    public DatePicker datePicker;
    public EditText refNoEdit;
    public int initYear = 0;
    /**
     * Kept 1-based, unlike Calendar and DatePicker months, so it is shifted down by one whenever
     * it is passed to the picker.
     */
    public int initMonth = 0;
    public int initDay = 0;
    public String refLabel = "";

    public PoReferenceDialog(int poType, Context context, String refLabel) {
        super(context);
        this.poType = poType;
        this.context = context;
        Calendar cal = Calendar.getInstance();
        initYear = cal.get(Calendar.YEAR);
        initMonth = cal.get(Calendar.MONTH) + 1;
        initDay = cal.get(Calendar.DAY_OF_MONTH);
        this.refLabel = refLabel;

    }

    public final void setPoDate() {
        try {
            int defaultType = UnitMeasureUtils.sequence;
            String date = null;
            // For any other poType the picker always starts at today, and the reference field is
            // left untouched.
            if (poType == defaultType)
                date = OrderCalculator.storedRefName;
            // stored date is "yyyy-M-d"; fall back to today when none is stored
            if (date != null && date.length() != 0) {
                int startIndex = date.indexOf("-");
                int lastIndex = date.lastIndexOf("-");
                String refName = date.substring(0, startIndex);
                String refName1 = date.substring(startIndex + 1, lastIndex);
                String refName2 = date.substring(lastIndex + 1);
                // DatePicker months are 0-based, so a stored month of 3 becomes picker month 2. A
                // string without dashes or with a non-numeric part throws before init, and the
                // exception is logged.
                datePicker.init(Integer.parseInt(refName), Integer.parseInt(refName1) - 1, Integer.parseInt(refName2), null);
            } else {
                datePicker.init(initYear, initMonth - 1, initDay, null);
            }
            if (poType == defaultType)
                refNoEdit.setText(OrderCalculator.storedRefCode);
        } catch (Exception e) {
            AppLogger.logException("setPODate ", e, PoReferenceDialog.class.getSimpleName(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(refLabel);
        setContentView(R.layout.po_reference_popup);
        refNoEdit = findViewById(R.id.etPORefNo);

        TextView tvPODt = findViewById(R.id.textViewDate);
        int dateLabelType = 2;
        // For poType 2 the label depends on whether the configured order mode equals the invoice
        // order mode, ignoring case.
        if (poType == dateLabelType)
            tvPODt.setText(AppConfig.orderMode.equalsIgnoreCase(AppSettings.invoiceOrderMode) ? R.string.Text_MIDateInvoice : R.string.LblText_PO_Reference_Date);

        datePicker = findViewById(R.id.dpPODate);
        // Must follow the findViewById calls, since setPoDate writes into both datePicker and
        // refNoEdit.
        setPoDate();
        View btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A reference that is empty or only whitespace shows a toast naming refLabel,
                    // and the dialog stays open.
                    if (!refNoEdit.getText().toString().trim().equalsIgnoreCase("")) {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth() + 1;
                        int year = datePicker.getYear();
                        // Builds a zero-padded date, so year Y, month 3 and day 7 give "Y-03-07".
                        String dateSelected = String.valueOf(year);
                        dateSelected += "-";
                        if (month < 10)
                            dateSelected += "0" + month;
                        else
                            dateSelected += month;
                        dateSelected += "-";
                        if (day < 10)
                            dateSelected += "0" + day;
                        else
                            dateSelected += day;
                        // initDate is unpadded (month 3 gives "-3-"); SimpleDateFormat still
                        // parses it with yyyy-MM-dd, and both dates compare at midnight.
                        String initDate = String.valueOf(initYear) + "-" + initMonth + "-" + String.valueOf(initDay);
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date startDate = formatter.parse(initDate);
                        Date endDate = formatter.parse(dateSelected);
                        // Accepts today or any earlier date; a later date shows the future-date
                        // toast, and setPoDate resets the picker to the stored date or today.
                        if (startDate.compareTo(endDate) >= 0) {
                            String referenceNo = CommonUtils.removeInvalidChars(refNoEdit.getText().toString());
                            // The padded date is stored in the same dash form that setPoDate
                            // splits back into year, month and day.
                            if (poType == UnitMeasureUtils.sequence) {
                                OrderCalculator.storedRefName = dateSelected;
                                OrderCalculator.storedRefCode = referenceNo;
                            }
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(refNoEdit.getWindowToken(), 0);
                            dismiss();
                        } else {
                            Toast.makeText(context, context.getString(R.string.Msg_FutureDate), Toast.LENGTH_SHORT).show();
                            setPoDate();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.Msg_ToastPoref_p1) + " " + refLabel + " " + context.getString(R.string.Msg_ToastPoref_p2), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLogger.logException("onClick Done: ", e, this.getClass().getSimpleName(), true);
                }
            }
        });
    }
}
