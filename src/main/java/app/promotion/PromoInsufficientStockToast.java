/*
 * A Runnable that shows a long toast in the owner's context. The given message is joined directly
 * to a fixed English insufficient-stock text, with no separator added.
 */
package app.promotion;

import android.widget.Toast;

public final class PromoInsufficientStockToast implements Runnable {
    public final PromotionCalculation owner;
    public final String message;
    public PromoInsufficientStockToast(PromotionCalculation owner, String message) {
        this.owner = owner;
        this.message = message;
    }
    @Override public final void run() {
        Toast.makeText(owner.context, message + "Is Not Sufficiently Present to Apply Promo.", Toast.LENGTH_LONG).show();
    }
}
