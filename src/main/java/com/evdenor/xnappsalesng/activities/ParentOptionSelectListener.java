/*
 * Applies a parent-level choice. It shows the label, stores a code, sets selectedSubType, enables
 * the level-1 picker through isDefaultMode, and reloads subtypes with argument 0. It then resets
 * every field whose tooltip is "1" or "2", while the level-1 handler resets only the first "2"
 * field.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.AppConfig;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

public final class ParentOptionSelectListener extends DebouncedDialogClickListener
{
    public final ParentOptionPickerClickListener parent;
    public final EditText txtField;
    public final ArrayList<String[]> optionList;
    
    public ParentOptionSelectListener(ParentOptionPickerClickListener parent, EditText txtField, ArrayList<String[]> optionList)
    {
        this.parent = parent;
        this.txtField = txtField;
        this.optionList = optionList;
    }
    
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
            this.txtField.setText(optionList.get(which)[2]);
        TableData tableData = (TableData) txtField.getTag();
        // displayMode 0 stores column 1 in the header, and any other mode stores column 0;
        // extraText always gets column 1.
        tableData.header = (AppConfig.displayMode == 0 ? optionList.get(which)[1] : optionList.get(which)[0]);
        txtField.setTag(tableData);
        
        ListRowHolder field = parent.activity.fieldList.get(tableData.rowCount);
        field.extraText = optionList.get(which)[1];
        
        parent.activity.selectedSubType = optionList.get(which)[0];
        dialog.cancel();
        
        // isOutletTypeSelected is left unchanged here, so the level-2 picker keeps whatever state
        // it had.
        parent.activity.isDefaultMode = true;
        parent.activity.loadSubTypeList(0);
        
        String level1Tooltip = Integer.toString(1);
        String level2Tooltip = Integer.toString(2);
        
        // Reset the dependent pickers
        for (ListRowHolder list : parent.activity.fieldList)
        {
            // Level-1 fields get new rows and blank text, but keep their extraText.
            if (list.tooltip.equals(level1Tooltip))
            {                                                 
                TableData listData = (TableData) list.container.getTag();
                listData.rows = parent.activity.getPickupList(list);
                listData.header = "";
                ((EditText) list.container).setText("");
            }
            else if (list.tooltip.equals(level2Tooltip))
            {                            
                // subTypeList2 is emptied once for each level-2 field before that field's rows are
                // rebuilt.
                parent.activity.subTypeList2.clear();
                
                TableData listData = (TableData) list.container.getTag();
                listData.rows = parent.activity.getPickupList(list);
                listData.header = "";
                ((EditText) list.container).setText("");
                // Unlike level 1, the level-2 extraText is blanked too, so no stale level-2 code
                // remains.
                list.extraText = "";
            }
        }
    }
}
