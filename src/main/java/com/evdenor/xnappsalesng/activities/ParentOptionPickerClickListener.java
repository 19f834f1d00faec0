/*
 * Opens the parent-level single-choice dialog for a form field on every tap, with no mode flag
 * checked. The options come from the TableData tag's rows and are shown by column 2. rowCount in
 * the tag indexes fieldList to find the field that supplies the title. The current text preselects
 * its match. ParentOptionSelectListener applies the choice and resets the dependent fields.
 * Exceptions are logged.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class ParentOptionPickerClickListener implements View.OnClickListener
{
    public final AddNewCustomerActivity activity;
    
    public ParentOptionPickerClickListener(AddNewCustomerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        try
        {
            TableData tableData = (TableData) v.getTag();
            ListRowHolder formField = activity.fieldList.get(tableData.rowCount);
            EditText txtField = (EditText) v;
            
            if (formField == null)
                return;
            
            // These rows were placed on the tag by other code; this listener only reads them.
            ArrayList<String[]> optionList = tableData.rows;
            
            // The first item is preselected when the text matches nothing; with duplicate labels
            // the last match is preselected.
            int index = 0;
            
            String[] options = new String[optionList.size()];
            
            for (int i = 0; i < options.length; i++)
            {
                options[i] = optionList.get(i)[2];
                
                if (optionList.get(i)[2].equals(txtField.getText().toString()))
                    index = i;
            }
            
            int divCount = 0;
            
            try
            {
                divCount = Integer.parseInt(formField.tooltip);
            }
            catch (Exception e){}
            
            int count = optionList.size();
            
            String subtitle = "";
            
            // In a non-English language valueText becomes the title; otherwise subtitle does. An
            // empty or null language counts as English, and blank text gives an untitled dialog.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(activity.getString(R.string.LblText_English)))
            {
                if ((formField.valueText != null) && (!formField.valueText.isEmpty()))
                    subtitle = formField.valueText;
            }
            else if ((formField.subtitle != null) && (!formField.subtitle.isEmpty()))
                subtitle = formField.subtitle;
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(subtitle);
            builder.setSingleChoiceItems(options, index, new ParentOptionSelectListener(this, txtField, optionList));
            builder.create().show();
        }
        catch (Exception ex)
        {
            AppLogger.logException("onSpnParentOLButtonClick", ex, "AddNewCustomerActivity", true);
        }
    }
}
