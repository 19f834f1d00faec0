/*
 * Opens a single-choice dialog for a pick-list field when its text box is tapped. The tapped view
 * carries a TableData tag: its rowCount indexes the activity's shared surveyItems list, and its
 * rows hold code/display pairs. The dialog lists the display column, pre-checks the entry matching
 * the field's current text and hands the choice to PickListItemClickListener. Any exception is
 * logged, not thrown.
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

public final class PickListClickListener implements View.OnClickListener {
    /**
     * Owning screen; the item listener also reaches surveyItems and getPickListValues through this
     * reference.
     */
    public final SalesmanSurveyActivity activity;

    public PickListClickListener(SalesmanSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        try {
            TableData td = (TableData) v.getTag();
            // rowCount is used directly as an index into surveyItems, so the tag's row number must
            // follow that list's order.
            ListRowHolder item = activity.surveyItems.get(td.rowCount);
            EditText spnView = (EditText) v;
            if (item == null)
                return;
            ArrayList<String[]> rows = td.rows;
            String spnText = "";
            //Find item that has selection for the content of the spinner
            String[] items = new String[rows.size()];
            int selItem = 0;
            // Each row's column 1 is its label. For rows [A,Apple],[B,Banana] and field text
            // "Banana", items is {Apple, Banana} and selItem is 1; with no match selItem stays 0,
            // so the first entry is checked.
            for (int i = 0; i < items.length; i++) {
                items[i] = rows.get(i)[1];
                if (rows.get(i)[1].equals(spnView.getText().toString())) {
                    selItem = i;
                }
            }
            String tooltip = item.tooltip;
            try {
                Integer.parseInt(tooltip);
            } catch (Exception ex) {

            }
            int stockSize = rows.size();
            String language = AppPreferences.language;
            // With no language set, or English, the title comes from subtitle; otherwise it comes
            // from valueText. The branches are exclusive, so an English user with an empty
            // subtitle gets an empty title.
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(activity.getString(R.string.LblText_English))) {
                if (item.subtitle != null && !item.subtitle.isEmpty()) {
                    spnText = item.subtitle;
                }
            } else if (item.valueText != null && !item.valueText.isEmpty()) {
                spnText = item.valueText;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(spnText);
            // The same rows list goes to the item listener, so its which index points to the entry
            // the user tapped.
            builder.setSingleChoiceItems(items, selItem, new PickListItemClickListener(this, spnView, rows));
            builder.create().show();

        } catch (Exception ex) {
            AppLogger.logException("onSpnOLButtonClick", ex, "SalesmanSurveyActivity", true);
        }
    }
}
