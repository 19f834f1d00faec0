/*
 * Builds and shows a day/month/year picker dialog for a return or damage row when the bound view
 * is clicked. The day and month spinners get fixed lists. The year spinner gets a span worked out
 * from AppConfig.maxDaysBack and maxDaysAhead. AppConfig.dateType chooses the title and decides
 * whether today is preselected. Month and year changes go to their own listeners, and the OK
 * button hands the three spinners, the row holder and the dialog to DateOkClickListener.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.sales.AppConfig;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerClickListener implements View.OnClickListener {
    public final ReturnDamageItemAdapter adapter;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;

    public DatePickerClickListener(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ReturnDamageItemAdapter.ReturnDamageViewHolder productViewHolder = this.holder;
        ReturnDamageItemAdapter adapter = this.adapter;

        Context context = adapter.context;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_date_picker_dialog, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        if (AppConfig.dateType == 0) {
            tvTitle.setText(context.getResources().getString(R.string.Title_Select_Expiry_Date));
        } else {
            tvTitle.setText(context.getResources().getString(R.string.Title_Select_Mfg_Date));
        }

        final Button cancelButton = dialogView.findViewById(R.id.btnCancel);
        final Button okButton = dialogView.findViewById(R.id.btnOK);

        final Spinner day = dialogView.findViewById(R.id.day_spinner);
        final Spinner month = dialogView.findViewById(R.id.month_spinner);
        final Spinner year = dialogView.findViewById(R.id.year_spinner);

        final ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        for (int d = 1; d <= 31; ++d) {
            // Days 1 to 9 get a leading zero, so the labels run from "01" to "31". The list is
            // always filled with all 31 entries, whatever month is shown.
            String dayLabel = d >= 1 && d <= 9 ? "0" + d : String.valueOf(d);
            dayAdapter.add(dayLabel);
        }

        day.setAdapter(dayAdapter);

        final ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        for (int i = 1; i <= 12; ++i) {
            monthAdapter.add(CommonUtils.getMonthName(i));
        }

        month.setAdapter(monthAdapter);

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        year.setAdapter(yearAdapter);

        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        // Days in the current year, accounting for leap years
        int totalDays = ((currentYear % 4 == 0 && currentYear % 100 != 0) || currentYear % 400 == 0) ? 366 : 365;

        double daysAhead = AppConfig.maxDaysAhead;
        // Whole years ahead are the configured day count divided by this year's length, passed to
        // roundDecimal with zero places. With maxDaysAhead 730 in a 365-day year that gives 2, so
        // the list ends two years after the current one.
        int numberOfYears = (int) CommonUtils.roundDecimal(daysAhead / totalDays, 0);

        double daysBack = AppConfig.maxDaysBack;
        // The earliest year is found the same way from maxDaysBack: 365 back days in a 365-day
        // year give one year before the current one.
        int maxYear = currentYear - (int) CommonUtils.roundDecimal(daysBack / totalDays, 0);

        for (int y = maxYear; y <= currentYear + numberOfYears; ++y) {
            yearAdapter.add(String.valueOf(y));
        }

        // By default the last and furthest-ahead year is selected. When dateType is 0 the code
        // below replaces this with the current year.
        year.setSelection(yearAdapter.getCount() - 1);

        if (AppConfig.dateType == 0) {
            Date todayDate = new Date(System.currentTimeMillis());
            // Positions are zero-based, so today's day number minus 2 selects the label for the
            // day before today: on the 15th, index 13 shows "14". On the 1st the result -1 is
            // clamped to index 0, which shows "01".
            day.setSelection(Math.max(todayDate.getDate() - 2, 0));
            // Date.getMonth is zero-based, which matches the month spinner, where month 1 sits at
            // index 0.
            month.setSelection(todayDate.getMonth());
            year.setSelection(yearAdapter.getPosition(String.valueOf(currentYear)));
        }

        month.setOnItemSelectedListener(new SpinnerSelectionListener(adapter, day, month, year));
        year.setOnItemSelectedListener(new YearSelectionListener(adapter, day, month, year));

        // The dialog is created before the buttons are wired because the OK and cancel listeners
        // both receive it.
        final AlertDialog dialog = builder.create();

        okButton.setOnClickListener(new DateOkClickListener(adapter, day, month, year, productViewHolder, dialog));
        cancelButton.setOnClickListener(new DialogDismissListener(dialog));

        dialog.show();
    }
}
