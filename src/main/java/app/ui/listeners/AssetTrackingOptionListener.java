/*
 * Handles a choice from an options dialog for the asset at a fixed list position, matching the
 * chosen label text against string resources rather than the index. The captured-photo option
 * swaps the list for a photo preview, or asks for a capture when no file exists. Asset details
 * opens a detail screen. Reason code starts a screen for a result with request code 3. Pullout
 * shows a confirm alert. The dialog is cancelled after the chosen action.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.promotion.RouteRepository;
import app.sales.CustomerVisitDb;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.AssetDetailsDescriptionActivity;
import com.evdenor.xnappsalesng.activities.AssetFailureReasonActivity;
import com.evdenor.xnappsalesng.activities.AssetTrackingActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;

public final class AssetTrackingOptionListener extends DebouncedDialogClickListener {

    public final AssetTrackingActivity activity;
    public final CharSequence[] options;
    public final int position;

    public AssetTrackingOptionListener(AssetTrackingActivity activity, CharSequence[] options, int position) {
        this.activity = activity;
        this.options = options;
        this.position = position;
    }

    @Override
    public void handleClick(DialogInterface dialog, int which) {
        // Options are matched by their displayed text. If an entry in options differs from these
        // resource strings, no branch runs and the dialog is only cancelled.
        if (options[which].equals(activity.getString(R.string.Lbl_CapturedPhoto))) {
            activity.selectedAsset = activity.assets.get(position);
            String imagePath = activity.selectedAsset.assetPhotoPath;
            // The preview needs a non-null, non-empty path whose file exists. For example, a
            // stored path to a deleted file falls through to the capture alert.
            if (imagePath != null && imagePath.length() != 0 && new File(imagePath).exists()) {
                activity.capturePhotoLayout.setVisibility(View.VISIBLE);
                activity.loadImageInThread(imagePath);
                ((TextView) activity.findViewById(R.id.tvAssetCodeValue))
                        .setText(activity.getResources().getString(R.string.LblText_Asset_Code) + ": " + activity.assets.get(position).assetCode + " - " + activity.assets.get(position).description);
                ((TextView) activity.findViewById(R.id.tvSerialNoValue))
                        .setText(activity.getResources().getString(R.string.LblText_SerialNo) + ": " + activity.assets.get(position).serialNo);
                // Hides the customer code row, the asset list and both counters so the photo
                // preview takes the screen.
                activity.findViewById(R.id.linCustomerCode).setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.GONE);
                activity.findViewById(R.id.tvTotalAsset).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.tvScanned).setVisibility(View.INVISIBLE);
            } else {
                // This alert passes 1 as its second argument, while the pullout confirmation below
                // passes 3.
                activity.showAlertDialog(activity.getString(R.string.Msg_Capture_barcode), 1,
                        activity.getString(R.string.Msg_Yes));
            }
            // Both fields are copied from static values whether or not the photo file exists.
            activity.routeCode = RouteRepository.routeKey;
            activity.salesmanId = CustomerVisitDb.visitKey;
        } else if (options[which].equals(activity.getString(R.string.Lbl_AssetDetails))) {
            Intent i = new Intent(activity, AssetDetailsDescriptionActivity.class);
            // Details and reason code use the activity's selectedAsset fields rather than the
            // asset at position; this listener does not set them.
            i.putExtra("AssetID", activity.selectedAssetId);
            i.putExtra("AssetCode", activity.selectedAssetCode);
            i.putExtra("assetDescription", activity.selectedAssetDescription);
            i.putExtra("SCREEN", "OPERATIONMENU");
            activity.startActivity(i);
        } else if (options[which].equals(activity.getString(R.string.Lbl_Reason_Code))) {
            Intent i = new Intent(activity, AssetFailureReasonActivity.class);
            // This extra key is spelled "AssetId", while the details screen above receives
            // "AssetID".
            i.putExtra("AssetId", activity.selectedAssetId);
            i.putExtra("ProcessIdentifier", activity.fromOperationMenu);
            activity.startActivityForResult(i, 3);
        } else if (options[which].equals(activity.getString(R.string.Lbl_AssetPullout))) {
            String message = activity.getString(R.string.Msg_Confirm_Pullout);
            String btnLbl = activity.getString(R.string.LblText_Confirm);

            activity.showAlertDialog(message, 3, btnLbl);
        }
        // Runs after every branch, including when no label matched.
        dialog.cancel();
    }
}
