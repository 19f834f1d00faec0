/*
 * Handles a debounced tap on a row's delete icon by asking the user to confirm. It reaches the
 * order summary activity through the listener and its adapter. For an edited order that would lose
 * its only remaining row, it opens the clear-cart dialog instead. Otherwise it fills the custom
 * alert layout with the title, the message and the No label, and gives both buttons the neutral
 * color. It then wires Yes to RemoveCartItemListener for the captured position and No to
 * DialogDismissClickListener, and shows the dialog built from the adapter's shared builder.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.ui.listeners.OrderSummaryItemClickListener;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.callbacks.ItemActionListener;

import java.util.ArrayList;

public final class DeleteClickListener extends DebouncedViewClickListener {
    public final ItemActionListener listener;
    public final int position;

    public DeleteClickListener(final ItemActionListener listener, final ArrayList items, final int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void handleClick(final View v) {
        final ItemActionListener
                listener = this.listener;
        final int pos = this.position;
        // The listener must be an OrderSummaryItemClickListener. This cast and the preference
        // check sit outside the try, so a listener of another type makes the click throw instead
        // of being logged.
        final OrderSummaryActivity orderSummaryActivity = ((OrderSummaryItemClickListener) listener).activity;
        // A positive EditedOrder preference with one row left skips the confirmation. For example,
        // an edited order holding one item goes to the clear-cart dialog, while one holding three
        // items gets the normal delete prompt.
        if (AppPreferences.readIntPreference(orderSummaryActivity, "EditedOrder") > 0) {
            if (orderSummaryActivity.orderSummaryAdapter.getItemCount() == 1) {
                CommonUtils.showClearCartDialog(orderSummaryActivity);
                return;
            }
        }

        final OrderSummaryAdapter orderSummaryAdapter = orderSummaryActivity.orderSummaryAdapter;
        final Context context = orderSummaryAdapter.context;
        try {
            AppLogger.logInfo("showDeleteDialog::OrderSummaryAdapter");
            final View inflate = LayoutInflater.from(context).inflate(R.layout.custom_alert_dlg, null);

            TextView tvTitle = inflate.findViewById(R.id.tvTitle);
            TextView tvMessage = inflate.findViewById(R.id.tvMessage);

            tvTitle.setText(context.getResources().getString(R.string.LblText_alert));
            tvMessage.setText(context.getResources().getString(R.string.LblText_DelectConfirm));

            final Button btnYes = inflate.findViewById(R.id.btnOK);
            final Button btnNo = inflate.findViewById(R.id.btnCancel);

            btnNo.setText(context.getResources().getString(R.string.LblText_No));

            // Both buttons are recolored through the current drawable of their background. The
            // cast expects a GradientDrawable, and anything else lands in the catch, so no dialog
            // appears.
            GradientDrawable gradientDrawable = (GradientDrawable) btnYes.getBackground().getCurrent();
            gradientDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

            gradientDrawable = (GradientDrawable) btnNo.getBackground().getCurrent();
            gradientDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

            // The builder is shared by every delete prompt, so each tap replaces the view set by
            // the previous tap before create is called.
            orderSummaryAdapter.dialogBuilder.setView(inflate);
            // The position is fixed when the row is bound and handed to the Yes handler together
            // with the adapter.
            btnYes.setOnClickListener(new RemoveCartItemListener(orderSummaryAdapter, pos));

            btnNo.setOnClickListener(new DialogDismissClickListener(orderSummaryAdapter));

            // The new dialog is kept on the adapter, the same object both button handlers receive.
            orderSummaryAdapter.deleteDialog = orderSummaryAdapter.dialogBuilder.create();
            orderSummaryAdapter.deleteDialog.show();
        } catch (final Exception exception) {
            AppLogger.logException("showDeleteDialog", exception, "OrderSummaryAdapter", true);
        }
    }
}
