/*
 * Confirms the day, month and year picked in a date dialog for a return or damage row. The picked
 * date is built through ReturnDamageItemAdapter.buildDate and stored in the holder as dd/MM/yyyy.
 * It is then checked against the AppConfig expiry limits for the row's type. An accepted date is
 * shown and saved through addDataToDb; a rejected one resets the row to "0" and shows a toast. The
 * dialog is dismissed unless a spinner is empty or an exception is reported.
 */
package app.ui2;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import app.errors.ErrorReporter;
import app.sales.AppConfig;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateOkClickListener implements View.OnClickListener {
    public final ReturnDamageItemAdapter adapter;
    public final Spinner daySpinner;
    public final Spinner monthSpinner;
    public final Spinner yearSpinner;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder dateHolder;
    public final AlertDialog dialog;

    public DateOkClickListener(ReturnDamageItemAdapter adapterRef, Spinner daySpin, Spinner monthSpin, Spinner yearSpin, ReturnDamageItemAdapter.ReturnDamageViewHolder viewHolder, AlertDialog datePickerDialog) {
        this.adapter = adapterRef;
        this.daySpinner = daySpin;
        this.monthSpinner = monthSpin;
        this.yearSpinner = yearSpin;
        this.dateHolder = viewHolder;
        this.dialog = datePickerDialog;
    }

    @Override
    public final void onClick(View view) {
        ReturnDamageItemAdapter.ReturnDamageViewHolder holder = this.dateHolder;
        try {
            String selectedDay = (String) daySpinner.getSelectedItem();
            String selectedMonth = (String) monthSpinner.getSelectedItem();
            String selectedYear = (String) yearSpinner.getSelectedItem();
            // If any spinner has no selection, the method stops here and the dialog stays open.
            if (selectedDay == null || selectedMonth == null || selectedYear == null) {
                Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.Msg_Enter_Valid_Date), Toast.LENGTH_SHORT).show();
                return;
            }
            holder.month = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .format(ReturnDamageItemAdapter.buildDate(adapter, selectedDay, CommonUtils.getMonthNumber(selectedMonth), selectedYear));

            if (holder.month != null && !holder.month.isEmpty()) {
                Calendar currentCalendar = Calendar.getInstance();
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String todaysDate = simpleDateFormat.format(currentCalendar.getTime());
                // Formatting today as yyyy-MM-dd and parsing it back drops the time of day. That
                // makes currentDate midnight today, so it compares by date with selectedDate.
                Date currentDate = simpleDateFormat.parse(todaysDate); // Date format "yyyy-MM-dd"
                Date selectedDate = simpleDateFormat.parse(simpleDateFormat.format(ReturnDamageItemAdapter.buildDate(adapter, selectedDay, CommonUtils.getMonthNumber(selectedMonth), selectedYear)));
                // Because of Math.abs, days is never negative. Ten days back or ahead both give
                // 10, and today gives 0, which neither type branch accepts.
                int days = (int) Math.abs(CommonUtils.calculateDaysDifference(CommonUtils.formatCurrentDate("yyyy-MM-dd"), simpleDateFormat.format(selectedDate)));
                holder.monthEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                boolean shouldAddData = false;
                // Type R accepts only past dates closer than ReturnItemExpiryDays. With a limit of
                // 30, a date 5 days ago passes, and dates 30 days ago or tomorrow fail.
                if (holder.typeText.getText().toString().equals("R") && AppConfig.ExpiryDateZero == 0 && selectedDate.getTime() <= currentDate.getTime() && days > 0 && days < AppConfig.ReturnItemExpiryDays) {
                    holder.monthEdit.setText(holder.month);
                    shouldAddData = true;
                } else if (holder.typeText.getText().toString().equals("D") && AppConfig.ExpiryDateZero == 0 && days > 0 && days >= -AppConfig.AllowedExpiryDaysBack && days < AppConfig.ReturnItemExpiryDays) {
                    holder.monthEdit.setText(holder.month);
                    shouldAddData = true;
                } else if (AppConfig.ExpiryDateZero == 1) {
                    holder.monthEdit.setText(holder.month);
                    shouldAddData = true;
                } else {
                    // "0" marks the row as having no valid date, and nothing is saved.
                    holder.month = "0";
                    holder.monthEdit.setText(holder.month);
                    shouldAddData = false;
                    Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.Msg_Select_Date_Bet_Min_Max), Toast.LENGTH_SHORT).show();
                }

                if (shouldAddData) {
                    adapter.addDataToDb(holder);
                }
            }

            dialog.dismiss();
        } catch (Exception ex) {
            ErrorReporter.report(adapter.context, "btnOKOnclick", ex, true);
        }
    }
}
