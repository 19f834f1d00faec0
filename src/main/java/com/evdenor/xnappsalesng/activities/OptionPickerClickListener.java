/*
 * Opens a single-choice dialog of beat names for the tapped form field, titled with the field's
 * subtitle. The beats are loaded from the database on every tap. Each beat row holds an id in
 * column 0 and a name in column 1. The current text preselects its name,
 * OptionPickerSelectListener applies the choice, and exceptions are logged.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.db2.DbCommon;
import app.model2.ListRowHolder;
import app.model2.TableData;

import java.util.ArrayList;

public final class OptionPickerClickListener implements View.OnClickListener
{
    public final AddNewCustomerActivity activity;
    
    public OptionPickerClickListener(AddNewCustomerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        try
        {
            TableData tableData = (TableData) v.getTag();
            ListRowHolder list = this.activity.fieldList.get(tableData.rowCount);
            EditText txtField = (EditText) v;
            
            if (list == null)
                return;
            
            // The list is read fresh here rather than taken from the tag's rows, so each tap
            // reflects the current database contents.
            ArrayList<String[]> beats = DbCommon.loadBeatNames();
            
            // Stays 0 when the current text matches no beat name.
            int index = 0;
            
            String[] beatArr = new String[beats.size()];
            
            for (int i = 0; i < beatArr.length; i++)
            {
                // A row with a null name leaves a null slot in beatArr, so positions still line up
                // with beats when the select listener uses which.
                if (beats.get(i)[1] == null)
                    continue;
                
                beatArr[i] = beats.get(i)[1];
                
                if (beats.get(i)[1].equals(txtField.getText().toString()))
                    index = i;
            }
            
            int count = beats.size();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(list.subtitle);
            builder.setSingleChoiceItems(beatArr, index, new OptionPickerSelectListener(this, txtField, beats));
            builder.create().show();
        }
        catch (Exception ex)
        {
            AppLogger.logException("onSpnOLSubButtonClick", ex, OptionPickerClickListener.class.getSimpleName(), true);
        }
    }
}
