/*
 * Opens an enlarged view of an SKU's images when its image is tapped. The item's imagePaths string
 * is split on semicolons, trimming the whitespace around each one. The resulting paths and the
 * title go to ImageViewDialogFragment, which is shown without a frame. When the first path is
 * empty, a toast from TextMsg_For_EnlargedImag appears instead.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ImageViewDialogFragment;
import app.logging.AppLogger;
import app.model2.ImageItem;
import com.evdenor.xnappsalesng.khz.R;

public final class SkuImageClickListener implements View.OnClickListener {
    public final SkuNotPurchaseAdapter adapter;
    public final ImageItem imageItem;

    public SkuImageClickListener(SkuNotPurchaseAdapter adapter, ImageItem item) {
        this.adapter = adapter;
        this.imageItem = item;
    }

    @Override
    public final void onClick(View v) {
        ImageItem item = this.imageItem;
        String[] res;
        try {
            // For example, "a.jpg ; b.jpg" gives a.jpg and b.jpg. A null imagePaths throws here,
            // and the click is logged and ignored.
            res = item.imagePaths.split("\\s*;\\s*");
        } catch (Exception e) {
            AppLogger.logException("onImageClickClick", e, "OrderHomeFragment", true);
            return;
        }
        try {
            // Splitting an empty string gives a single empty element. So an empty value, or one
            // starting with ";", leads to the toast.
            if (res != null && !res[0].equalsIgnoreCase("")) {
                String title = item.title;
                // The adapter's context must be a FragmentActivity, or this cast fails into the
                // catch.
                FragmentManager fragmentManager = ((FragmentActivity) adapter.context).getSupportFragmentManager();
                DialogFragment imgDlg = ImageViewDialogFragment.newInstance(res, title);
                imgDlg.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                imgDlg.show(fragmentManager, "ImageViewDlg");
                return;
            }
            Context context = adapter.context;
            String ResVal = context.getResources().getString(R.string.TextMsg_For_EnlargedImag);
            Toast.makeText(context, ResVal, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLogger.logException("onImageClickClick", e, "OrderHomeFragment", true);
        }
    }
}
