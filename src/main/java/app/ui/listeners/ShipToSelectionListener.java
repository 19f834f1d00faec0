package app.ui.listeners;

import android.app.Activity;
import android.database.Cursor;

import app.sales.DbOrderTransaction;
import com.evdenor.xnappsalesng.activities.CustomerShipToAddressActivity;
import app.listeners.CursorItemClickListener;

/** Sets selected ship-to code and finishes with RESULT_OK. */
public final class ShipToSelectionListener implements CursorItemClickListener {
    public final CustomerShipToAddressActivity activity;

    public ShipToSelectionListener(CustomerShipToAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int iPosition, Cursor cursor) {
        Activity activity = this.activity;
        // No try here: a bad position or a missing column throws out of the click.
        cursor.moveToPosition(iPosition);
        String shipToCode = cursor.getString(cursor.getColumnIndex("ShipToCode"));
        // The choice is returned through these static fields, not through a result Intent.
        // GeoCodeX maps to pickedShipToLat and GeoCodeY to pickedShipToLon.
        DbOrderTransaction.shipToCode = shipToCode;
        CustomerShipToAddressActivity.pickedShipToLat = cursor.getDouble(cursor.getColumnIndex("GeoCodeX"));
        CustomerShipToAddressActivity.pickedShipToLon = cursor.getDouble(cursor.getColumnIndex("GeoCodeY"));
        // The result must be set before finish() so that the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
