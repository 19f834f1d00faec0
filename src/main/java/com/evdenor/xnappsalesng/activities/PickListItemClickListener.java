/*
 * Applies a pick-list choice: it writes the chosen label into the field, stores a code or label in
 * the field's TableData header and copies the label onto the matching survey item. It then resets
 * the first survey item whose tooltip is "2", rebuilding its options and clearing its value,
 * before closing the dialog.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.AppConfig;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

public final class PickListItemClickListener extends DebouncedDialogClickListener {
    private final PickListClickListener pickListClickListener;
    private final EditText text;
    private final ArrayList list;

    public PickListItemClickListener(PickListClickListener pickListClickListener, EditText text, ArrayList list) {
        this.pickListClickListener = pickListClickListener;
        this.text = text;
        this.list = list;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        // The dialog was built from this same list in the same order, so element 1 of entry which
        // is the label the user saw.
        String newText = ((String[]) list.get(which))[1];
        text.setText(newText);
        TableData theTag = (TableData) text.getTag();
        // For the entry [A,Apple], DISPLAY_COLUMN 0 stores "Apple" as the header; any other value
        // stores the code "A".
        theTag.header = AppConfig.DISPLAY_COLUMN == 0 ? ((String[]) list.get(which))[1] : ((String[]) list.get(which))[0];
        text.setTag(theTag);
        ArrayList<ListRowHolder> items = pickListClickListener.activity.surveyItems;
        ListRowHolder item = items.get(theTag.rowCount);
        item.extraText = ((String[]) list.get(which))[1];
        //Reset the first dependent pick list
        for (ListRowHolder row : items) {
            String tooltip = row.tooltip;
            if (tooltip.equals(Integer.toString(2))) {
                ((TableData) row.container.getTag()).rows = pickListClickListener.activity.getPickListValues(row);
                ((TableData) row.container.getTag()).header = "";
                ((Button) row.container).setText("");
                break;
            }
        }
        dialog.cancel();
    }
}
