/*
 * Opens the asset survey screen for a tapped row of a cursor-backed list. It reads the row's asset
 * columns and checks CustomerRepository for an existing survey response. That answer picks the
 * intent extras. A failed lookup is logged and treated as no response, so the screen opens with
 * the new-survey extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import app.logging.AppLogger;
import app.sales.CustomerRepository;
import com.evdenor.xnappsalesng.activities.AssetSurveyActivity;
import com.evdenor.xnappsalesng.activities.AssetTrackingActivity;
import app.listeners.CursorItemClickListener;

public final class AssetListItemListener implements CursorItemClickListener {
    public final AssetTrackingActivity activity;

    public AssetListItemListener(AssetTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, Cursor cursor) {
        cursor.moveToPosition(position);
        String assetDescription = cursor.getString(cursor.getColumnIndex("AssetDescription"));
        String assetId = cursor.getString(cursor.getColumnIndex("AssetID"));
        int isVerified = cursor.getInt(cursor.getColumnIndex("IsVerified"));
        String assetCode = cursor.getString(cursor.getColumnIndex("AssetCode"));
        String branding = cursor.getString(cursor.getColumnIndex("Branding"));
        Intent intent = new Intent(activity, AssetSurveyActivity.class);
        if(assetDescription == null)
            assetDescription = "";

        // AssetID is read as a string and parsed here. A null or non-numeric value throws
        // NumberFormatException before any intent is started.
        int parsedAssetId = Integer.parseInt(assetId);
        boolean assetStatus;
        try {
            assetStatus = new CustomerRepository(0, 0).hasAssetResponse(parsedAssetId);
        } catch (Exception e) {
            AppLogger.logException("checkAssetSurveyStatus", e, activity.getClass().getSimpleName(), true);
            assetStatus = false;
        }
        // With no response, the code, id, description and brand are passed, and AssetSurveyEdit is
        // added as false only when IsVerified is 0; otherwise the extra is left out. With a
        // response, only the description, the id and AssetSurveyEdit true are passed.
        if(!assetStatus){
            intent.putExtra("AssetCode", assetCode);
            intent.putExtra("AssetID", assetId);
            if (isVerified == 0)
                intent.putExtra("AssetSurveyEdit", false);
            intent.putExtra("assetDescription", assetDescription);
            intent.putExtra("assetBrand",branding);
        } else {
            intent.putExtra("assetDescription", assetDescription);
            intent.putExtra("AssetID", assetId);
            intent.putExtra("AssetSurveyEdit", true);
        }
        activity.startActivity(intent);
    }
}
