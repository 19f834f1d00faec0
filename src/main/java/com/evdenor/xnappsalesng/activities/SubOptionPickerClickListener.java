/*
 * Shows level-2 options from the tapped field's TableData rows in a single-choice dialog, labelled
 * by column 2, with the option matching the current text preselected. rowCount in the tag picks
 * the form field from fieldList, and that field's language-dependent text becomes the title.
 * SubOptionSelectListener applies the choice, and no further fields are reset. Exceptions are
 * logged under onSpnOLSubButtonClick, the same tag OptionPickerClickListener uses.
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

/**
 * This is the level-2 picker. It opens only after a level-1 choice has set isOutletTypeSelected.
 */
public final class SubOptionPickerClickListener implements View.OnClickListener
{
    public final AddNewCustomerActivity activity;
    
    public SubOptionPickerClickListener(AddNewCustomerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        try
        {
            // A tap before a level-1 choice does nothing; OnlineOptionSelectListener sets this
            // flag.
            if (this.activity.isOutletTypeSelected)
            {
                TableData tableData = (TableData) v.getTag();
                
                ListRowHolder formField = this.activity.fieldList.get(tableData.rowCount);
                
                EditText txtField = (EditText) v;
                
                // The null check comes after get, so an out-of-range rowCount throws and is logged
                // instead of returning quietly.
                if (formField == null)
                    return;
                
                // These are the rows that the level-1 and parent handlers rebuild after each
                // higher-level choice.
                ArrayList<String[]> optionList = tableData.rows;
                
                // Defaults to the first option when nothing matches.
                int index = 0;
                
                String[] options = new String[optionList.size()];
                
                for (int i = 0; i < options.length; i++)
                {
                    options[i] = optionList.get(i)[2];
                    
                    // If several labels equal the text, the last one wins: matches at rows 0 and 2
                    // preselect row 2.
                    if ((optionList.get(i)[2]).equals(txtField.getText().toString()))
                        index = i;
                }
                
                int circleCount = 0;
                
                try
                {
                    circleCount = Integer.parseInt(formField.tooltip);
                }
                catch (Exception e){}
                
                int count = optionList.size();
                
                String subtitle = "";
                
                // A non-English language uses valueText for the title and English uses subtitle; a
                // null or empty language counts as English.
                if ((AppPreferences.language != null) && (AppPreferences.language.length() != 0) &&
                        (!AppPreferences.language.equalsIgnoreCase(activity.getString(R.string.LblText_English))))
                {
                    if ((formField.valueText != null) && (!formField.valueText.isEmpty()))
                        subtitle = formField.valueText;
                }
                else if ((formField.subtitle != null) && (!formField.subtitle.isEmpty()))
                    subtitle = formField.subtitle;
                
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(subtitle);
                builder.setSingleChoiceItems(options, index, new SubOptionSelectListener(this, txtField, optionList));
                builder.create().show();
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("onSpnOLSubButtonClick", ex, SubOptionPickerClickListener.class.getSimpleName(), true);
        }
    }
}
