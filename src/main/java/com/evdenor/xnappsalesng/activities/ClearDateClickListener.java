/*
 * Clears a date field when a dialog button is pressed: the TableData tagged on the button loses
 * its header, and the button label is blanked.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.Button;

import app.model2.TableData;

public final class ClearDateClickListener implements DialogInterface.OnClickListener
{
    public final TableData tableData;
    public final Button button;
    
    public ClearDateClickListener(TableData tableData, Button button)
    {
        this.tableData = tableData;
        this.button = button;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // A null header marks the date as unset; DateSetListener fills it again when a date is
        // picked.
        this.tableData.header = null;
        this.button.setTag(this.tableData);
        this.button.setText("");
    }
}
