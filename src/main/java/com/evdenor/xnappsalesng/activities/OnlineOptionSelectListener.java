/*
 * Applies a level-1 choice. It shows the label and stores a code in the field's TableData and
 * ListRowHolder. It then records the row as the activity's selected subtype, unlocks the level-2
 * picker, reloads subtypes and clears the first level-2 field so it must be picked again.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.AppConfig;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

public final class OnlineOptionSelectListener extends DebouncedDialogClickListener
{
    public final OnlineOptionPickerClickListener parent;
    public final EditText txtField;
    public final ArrayList<String[]> optionList;
    
    public OnlineOptionSelectListener(OnlineOptionPickerClickListener parent, EditText txtField, ArrayList<String[]> optionList) {
        this.parent = parent;
        this.txtField = txtField;
        this.optionList = optionList;
    }
    
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
            this.txtField.setText(optionList.get(which)[2]);
        TableData tableData = (TableData) txtField.getTag();
        // With displayMode 0 the header gets column 1; in any other mode it gets column 0.
        // extraText always takes column 1.
        tableData.header = (AppConfig.displayMode == 0 ? optionList.get(which)[1] : optionList.get(which)[0]);
        txtField.setTag(tableData);
        
        ListRowHolder field = parent.activity.fieldList.get(tableData.rowCount);
        field.extraText = optionList.get(which)[1];
        
        parent.activity.selectedSubType = optionList.get(which)[0];
        // cancel() closes the dialog and also runs any cancel listener before the dependent list
        // is rebuilt.
        dialog.cancel();
        
        // SubOptionPickerClickListener ignores taps until this flag is set.
        parent.activity.isOutletTypeSelected = true;
        parent.activity.loadSubTypeList(1);
        
        String level2Tooltip = Integer.toString(2);
        
        // Reset the first dependent picker
        for (ListRowHolder list : parent.activity.fieldList)
        {
            // Only the first field whose tooltip is "2" is reset; the break skips any later ones.
            if (!list.tooltip.equals(level2Tooltip))
                continue;
            
            TableData listData = (TableData) list.container.getTag();
            // The rows are rebuilt, and the header and text are cleared, so an earlier level-2
            // choice does not survive a new level-1 choice.
            listData.rows = parent.activity.getPickupList(list);
            listData.header = "";
            ((EditText) list.container).setText("");
            
            break;
        }
    }
}
