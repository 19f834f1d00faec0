/*
 * Applies a chosen beat. It shows the beat's name, stores its id from column 0 as both the
 * TableData header and the field's extraText, and sets the activity's beatId.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

public final class OptionPickerSelectListener extends DebouncedDialogClickListener
{
    public final OptionPickerClickListener parent;
    public final EditText txtField;
    public final ArrayList<String[]> beats;
    
    public OptionPickerSelectListener(OptionPickerClickListener parent, EditText txtField, ArrayList<String[]> beats)
    {
        this.parent = parent;
        this.txtField = txtField;
        this.beats = beats;
    }
    
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        txtField.setText(beats.get(which)[1]);
        TableData tableData = (TableData) txtField.getTag();
        tableData.header = (beats.get(which)[0]);
        txtField.setTag(tableData);
        
        // Integer.valueOf throws if the id is not numeric, after the text and header are already
        // set.
        this.parent.activity.beatId = Integer.valueOf(beats.get(which)[0]);
        
        ListRowHolder field = parent.activity.fieldList.get(tableData.rowCount);
        field.extraText = beats.get(which)[0];
        
        // cancel() closes the dialog and also runs any cancel listener.
        dialog.cancel();
    }
}
