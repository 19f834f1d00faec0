/*
 * Opens ReturnDamageActivity for a tapped return row, passing that row's ShortDescription.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import app.listeners.CursorItemClickListener;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.activities.ReturnDescriptionActivity;

public final class ReturnItemClickListener implements CursorItemClickListener {
    private final ReturnDescriptionActivity activity;
    public ReturnItemClickListener(ReturnDescriptionActivity activity){
        this.activity=activity;
    }
    @Override
    public void onItemClick(int position, Cursor c) {
        // The cursor is moved first because getString reads from the current row.
        c.moveToPosition(position);
        String shortDescription = c.getString(c.getColumnIndex("ShortDescription"));
        Intent returnDamageActivity = new Intent(activity, ReturnDamageActivity.class);

        // A null ShortDescription is sent as an empty string, so the extra is never null.
        returnDamageActivity.putExtra("shortDescription",shortDescription == null ? "":shortDescription);

        activity.startActivity(returnDamageActivity);
    }

}
