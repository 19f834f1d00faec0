/*
 * A Runnable that shows a long toast in the owner's context, made of the localized free-good
 * no-stock string followed directly by the given message text.
 */
package app.promotion;

import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

public final class FreeGoodNoStockToastTask implements Runnable {
    public final PromotionCalculation owner;
    public final String message;
    public FreeGoodNoStockToastTask(PromotionCalculation owner, String message) {
        this.owner = owner;
        this.message = message;
    }
    @Override public final void run() {
        Toast.makeText(owner.context, owner.context.getString(R.string.Msg_NoStock_FreeGood) + message, Toast.LENGTH_LONG).show();
    }
}
