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

/**
 * Shows the delete confirmation dialog for a row of the return/damage summary.
 */
public final class DeleteDialogClickListener extends DebouncedViewClickListener {

    public final OnReturnItemListener listener;

    public final int position;

    public DeleteDialogClickListener(OnReturnItemListener listener, ArrayList arrayList, int i) {
        this.listener = listener;
        this.position = i;
    }

    @Override
    public final void handleClick(View view) {
        int i = this.position;
        // The listener must be a ReturnDamageSummaryItemListener. Any other type throws
        // ClassCastException here, before the try block.
        ReturnDamageSummaryItemListener itemListener = (ReturnDamageSummaryItemListener) this.listener;
        ReturnDamageSummaryAdapter summaryAdapter = itemListener.activity.presenter;
        Context context = summaryAdapter.context;
        try {
            AppLogger.logDebug("showDeleteDialog::ReturnDamageSummaryAdapter");
            // Inflated with a null parent because the view is handed to the dialog builder rather
            // than attached here.
            View inflate = LayoutInflater.from(context).inflate(R.layout.custom_alert_dlg, null);
            TextView textView = inflate.findViewById(R.id.tvTitle);
            TextView textView2 = inflate.findViewById(R.id.tvMessage);
            textView.setText(context.getResources().getString(R.string.LblText_alert));
            textView2.setText(context.getResources().getString(R.string.LblText_DelectConfirm));
            Button button = inflate.findViewById(R.id.btnOK);
            Button button2 = inflate.findViewById(R.id.btnCancel);
            button2.setText(context.getResources().getString(R.string.LblText_No));
            ((GradientDrawable) button.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            ((GradientDrawable) button2.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            // The adapter's single builder is reused. The dialog it creates is stored on the
            // adapter, replacing any earlier one.
            AlertDialog.Builder builder = summaryAdapter.dialogBuilder;
            builder.setView(inflate);
            // OK gets the position captured when this listener was created, not the row's current
            // position.
            button.setOnClickListener(new RemoveItemClickListener(summaryAdapter, i));
            button2.setOnClickListener(new DismissClickListener(summaryAdapter));
            summaryAdapter.dialog = builder.create();
            summaryAdapter.dialog.show();
        } catch (Exception e) {
            AppLogger.logException("showDeleteDialog", e, "ReturnDamageSummaryAdapter", true);
        }
    }
}
