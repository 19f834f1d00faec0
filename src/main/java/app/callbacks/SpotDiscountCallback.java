package app.callbacks;

/**
 * The host of SpotDiscountDialogFragment: told the spot discount the user entered.
 */
public interface SpotDiscountCallback {

    /**
     * OK was pressed: discountType is the dialog's type, option the chosen discount option,
     * quantity the entered text as typed, applied whether a discount was already applied, and
     * prodataEnabled the state of the pro-rata switch.
     */
    void applySpotDiscount(int discountType, String option, String quantity, boolean applied, boolean prodataEnabled);
}
