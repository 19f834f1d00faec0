/*
 * Applies a level-2 choice. It shows column 2 as the text and stores a code in the TableData
 * header and the field's extraText. Unlike the higher-level handlers, it changes no other activity
 * state.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.AppConfig;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

public final class SubOptionSelectListener extends DebouncedDialogClickListener
{
    public final SubOptionPickerClickListener parent;
    public final EditText txtField;
    public final ArrayList<String[]> optionList;
    
    public SubOptionSelectListener(SubOptionPickerClickListener parent, EditText txtField, ArrayList<String[]> optionList) {
        this.parent = parent;
        this.txtField = txtField;
        this.optionList = optionList;
    }
    
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
            this.txtField.setText(optionList.get(which)[2]);
        TableData tableData = (TableData) txtField.getTag();
        // displayMode 0 stores column 1 and any other mode stores column 0, while extraText below
        // always gets column 1.
        tableData.header = (AppConfig.displayMode == 0 ? optionList.get(which)[1] : optionList.get(which)[0]);
        txtField.setTag(tableData);
        
        ListRowHolder field = parent.activity.fieldList.get(tableData.rowCount);
        field.extraText = optionList.get(which)[1];
        
        // cancel() closes the dialog and also triggers any cancel listener.
        dialog.cancel();
    }
}
