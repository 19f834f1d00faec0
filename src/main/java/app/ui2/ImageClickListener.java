/*
 * Opens an enlarged-image dialog for an order summary row when tapped. The record's owner string
 * is split on semicolons, and the pieces go to ImageViewDialogFragment together with the record
 * code. When the first piece is empty, a toast is shown instead.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ImageViewDialogFragment;
import app.util.DebouncedViewClickListener;
import app.model2.TransactionItem;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

public final class ImageClickListener extends DebouncedViewClickListener {

    public final OrderSummaryAdapter adapter;

    public final TransactionItem record;

    public ImageClickListener(OrderSummaryAdapter adapter, TransactionItem routeRecord) {
        this.adapter = adapter;
        this.record = routeRecord;
    }

    @Override
    public final void handleClick(View view) {
        try {
            // Whitespace around each semicolon is dropped, so "a.jpg ; b.jpg" gives [a.jpg,
            // b.jpg]. An empty owner gives a single empty piece, which takes the toast path.
            String[] split = this.record.owner.split("\\s*;\\s*");
            if (split != null) {
                if (!split[0].equalsIgnoreCase("")) {
                    String code = this.record.code;
                    // The adapter's context must be a FragmentActivity; otherwise the cast fails
                    // and the exception is only logged.
                    FragmentManager fragmentManager = ((FragmentActivity) this.adapter.context).getSupportFragmentManager();
                    DialogFragment dialog = ImageViewDialogFragment.newInstance(split, code);
                    // Theme 0 keeps the default.
                    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                    dialog.show(fragmentManager, "ImageViewDlg");
                    // Returning here skips the toast, which is reached only when the first piece
                    // is empty.
                    return;
                }
            }
            Context context = this.adapter.context;
            Toast.makeText(context, context.getResources().getString(R.string.TextMsg_For_EnlargedImag), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLogger.logException("onImageClickClick", e, "OrderHomeFragment", true);
        }
    }
}
