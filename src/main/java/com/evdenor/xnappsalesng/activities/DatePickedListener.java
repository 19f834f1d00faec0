/*
 * Completes an order-history date chip once a day is picked in the dialog that ChipCheckedListener
 * opened, writing the formatted date into that listener's item, chip and activity.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.activity.y_2;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final ChipCheckedListener chipListener;

    public DatePickedListener(ChipCheckedListener chipListener) {
        this.chipListener = chipListener;
    }

   @Override
   public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String monthValue = "";
        String dayValue = "";

       // monthOfYear is zero-based: values below 9 (months 1 to 9) get a leading zero, so 2
       // becomes "03".
       if(monthOfYear<9) {
           monthValue = "0" + (monthOfYear+1);
       } else{
           monthValue = String.valueOf(monthOfYear+1);
       }
       if(dayOfMonth<=9) {
           dayValue = y_2.f("0", dayOfMonth);
       } else{
           dayValue = String.valueOf(dayOfMonth);
       }
        // The label gains a " - dd/MM/yyyy" suffix, which the uncheck path later strips by
        // splitting on " -".
        chipListener.items.get(chipListener.position).categoryDescription = chipListener.items.get(chipListener.position).categoryDescription+" - ";
        chipListener.items.get(chipListener.position).categoryDescription = chipListener.items.get(chipListener.position).categoryDescription + dayValue + "/"+ monthValue + "/"+year;
        // categoryNumber takes the yyyy-MM-dd form that ChipCheckedListener splits on "-" and
        // buildDateFilter passes to strftime.
        chipListener.items.get(chipListener.position).categoryNumber = year+"-"+monthValue+"-"+dayValue;
        chipListener.chip.setText(chipListener.items.get(chipListener.position).categoryDescription);
        // startDateValue always mirrors the start item at index 0, whichever chip was picked.
        chipListener.filterActivity.startDateValue = chipListener.items.get(0).categoryNumber;
    }

}
