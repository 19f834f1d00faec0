/*
 * Builds and shows a yes/no confirmation dialog before a return/damage summary row is removed. The
 * listener is cast to ReturnDamageSummaryItemListener to reach its activity's presenter, a
 * ReturnDamageSummaryAdapter that supplies the context, the shared dialog builder and the dialog
 * field. The OK button gets a RemoveItemClickListener for the stored position and Cancel gets a
 * DismissClickListener, both bound to that adapter.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.logging.AppLogger;
import app.callbacks.OnReturnItemListener;
import app.ui.listeners.ReturnDamageSummaryItemListener;
import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class DeleteDialogClickListener extends DebouncedViewClickListener {

    public final OnReturnItemListener listener;

    public final int position;

    public DeleteDialogClickListener(OnReturnItemListener listener, ArrayList items, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void handleClick(View view) {
        // The listener must be a ReturnDamageSummaryItemListener. This cast sits outside the try,
        // so a ClassCastException here escapes instead of being logged.
        ReturnDamageSummaryItemListener itemListener = (ReturnDamageSummaryItemListener) this.listener;
        ReturnDamageSummaryAdapter summaryAdapter = itemListener.activity.presenter;
        Context context = summaryAdapter.context;
        try {
            AppLogger.logDebug("showDeleteDialog::ReturnDamageSummaryAdapter");
            View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dlg, null);
            TextView titleText = dialogView.findViewById(R.id.tvTitle);
            TextView messageText = dialogView.findViewById(R.id.tvMessage);
            titleText.setText(context.getResources().getString(R.string.LblText_alert));
            messageText.setText(context.getResources().getString(R.string.LblText_DelectConfirm));
            // Both buttons' current background layers must be GradientDrawable, or the casts below
            // throw into the catch. Each is tinted NeutralBtnColor from
            // BaseNavigationActivity.themedResources.
            Button okButton = dialogView.findViewById(R.id.btnOK);
            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            // Only the cancel label is set here; OK keeps the text from custom_alert_dlg.
            cancelButton.setText(context.getResources().getString(R.string.LblText_No));
            ((GradientDrawable) okButton.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            ((GradientDrawable) cancelButton.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            // The adapter's single builder is reused, so setView replaces any view from an earlier
            // dialog. create then yields a new dialog stored in summaryAdapter.dialog, overwriting
            // the previous reference.
            AlertDialog.Builder builder = summaryAdapter.dialogBuilder;
            builder.setView(dialogView);
            okButton.setOnClickListener(new RemoveItemClickListener(summaryAdapter, position));
            cancelButton.setOnClickListener(new DismissClickListener(summaryAdapter));
            summaryAdapter.dialog = builder.create();
            summaryAdapter.dialog.show();
        } catch (Exception e) {
            AppLogger.logException("showDeleteDialog", e, "ReturnDamageSummaryAdapter", true);
        }
    }
}
