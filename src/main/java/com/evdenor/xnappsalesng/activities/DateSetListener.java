/*
 * Handles a date picked in a DatePickerDialog. It stores the date as yyyy-MM-dd in the TableData
 * tagged on the button, and shows it on the button in the field's own display pattern.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.util.CommonUtils;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    public final ListRowHolder field;
    public final Button button;
    
    public DateSetListener(ListRowHolder field, Button button)
    {
        this.field = field;
        this.button = button;
    }
    
    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day)
    {
        String format = "dd/MM/yyyy";
        Calendar selCal = Calendar.getInstance();
        selCal.set(Calendar.YEAR, year);
        // DatePicker passes a zero-based month, as Calendar.MONTH expects, so no adjustment is
        // made.
        selCal.set(Calendar.MONTH, month);
        selCal.set(Calendar.DAY_OF_MONTH, day);
        
        try
        {
            // The field's key holds the display pattern. A null or empty key keeps dd/MM/yyyy, and
            // so does any exception while reading it.
            format = this.field.key;
            if (format == null || format.equals(""))
                format = "dd/MM/yyyy";
        }
        catch (Exception ex) {}
        
        // Assumes the button already carries a TableData tag.
        TableData data = (TableData) button.getTag();
        // The stored form never depends on the display pattern; month index 2, day 5 is stored
        // with -03-05 at the end.
        data.header = CommonUtils.formatDate("yyyy-MM-dd", selCal.getTime());
        button.setTag(data);
        button.setText(CommonUtils.formatDate(format, selCal.getTime()));
    }
}
