/*
 * Opens the prospect editor for the tapped row and starts it for a result with request code 1. It
 * passes the row's ProspectID and position, along with fixed values of true for ScreenId and 0 for
 * FilterId.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import app.callbacks.CursorItemCallback;
import com.evdenor.xnappsalesng.activities.AddNewProspectActivity;
import com.evdenor.xnappsalesng.activities.ProspectScreen;

/**
 * Opens AddNewProspectActivity for the tapped prospect.
 */
public final class ProspectItemClickListener implements CursorItemCallback {
    private final ProspectScreen screen;

    public ProspectItemClickListener(ProspectScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(int position, Cursor cursor) {
        // The cursor passed in is moved to the tapped row before ProspectID is read from it.
        cursor.moveToPosition(position);
        Intent i = new Intent(screen, AddNewProspectActivity.class);
        i.putExtra("ProspectId",
                cursor.getString(cursor.getColumnIndex("ProspectID")));
        i.putExtra("ScreenId", true);
        i.putExtra("PositionId", position);
        i.putExtra("FilterId", 0);
        screen.startActivityForResult(i, 1);
    }
}
