/*
 * Computes the total tax on an amount by walking the RtTAXMaster rows in TaxID order beside the
 * customer's tax flag string, where a '1' at position n applies the n-th tax. A tax whose
 * IncludePreviousTax value is nonzero is charged on the running total that already holds earlier
 * taxes; any other tax is charged on the original amount. Each nonzero tax is also appended to
 * OrderCalculator.appliedPromos as an AppliedTax with itemNumber 0, so repeated calls keep adding
 * entries there.
 */
package app.sales;

import android.database.Cursor;

import java.util.ArrayList;

import app.logging.AppLogger;
import app.model2.AppliedTax;
import app.model2.TaxMaster;
import app.promotion.OrderCalculator;
import app.util.SyncState;

public final class TaxCalculator{

    public TaxCalculator(){
        taxes = new ArrayList<>();
    }

    public ArrayList<TaxMaster> taxes = null;
    /**
     * Holds the rate of the last tax applied in the most recent call that applied one; calls that
     * apply none leave the earlier value.
     */
    public static double lastTaxPercentage;

    //Calculate Tax
    public final double calculateTax(double grandTotalAmount) {
        double taxAmount =0;

        if (AppConfig.taxMode == 2) {
            return taxAmount;
        } else {

            taxes.clear();
            Cursor cursor = null;

            try {
                SyncState dbHelper = SyncState.getInstance();
                cursor = dbHelper.getXsdDbAdapter().getRecordsByQuery("SELECT TaxID, TaxDescription, TaxPercentage, FixedAmount, IncludePreviousTax FROM RtTAXMaster ORDER BY TaxID");
            } catch (Exception e) {
                AppLogger.logException("getTaxMaster", e, TaxCalculator.class.getSimpleName(), true);
                // A failed load is rethrown, unlike the cases below, which return 0.
                throw new IllegalStateException("Tax master could not be loaded", e);
            }

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {

                        TaxMaster tax = new TaxMaster();

                        tax.tileX = cursor.getInt(cursor.getColumnIndex("TaxID"));
                        cursor.getString(cursor.getColumnIndex("TaxDescription"));
                        // tileX holds TaxID, tileY IncludePreviousTax, minLat TaxPercentage and minLng FixedAmount.
                        tax.minLat = cursor.getDouble(cursor.getColumnIndex("TaxPercentage"));
                        tax.minLng = cursor.getDouble(cursor.getColumnIndex("FixedAmount"));
                        tax.tileY = cursor.getInt(cursor.getColumnIndex("IncludePreviousTax"));

                        taxes.add(tax);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            String taxable ;
            String taxableString;

            taxable = CustomerRepository.taxId;
            // These customer and setting checks run after the tax list is reloaded, so taxes is
            // refreshed even when 0 is returned.
            if (CustomerRepository.isTaxable==0) {
                return taxAmount;
            }else
            if (RouteSettings.param220 == 0) {
                return taxAmount;
            }else
            if (taxable == null
                    || taxable.length() == 0
                    || taxable.equals("00000")) {
                return taxAmount;
            }

            int taxIndex = 0;
            double unitPrice = grandTotalAmount;
            double totalTaxAmount = 0;
            double grandTotal = grandTotalAmount;
            double appliedTaxTotal = 0;

            double taxIncluded = 0;

            for (TaxMaster taxMaster : taxes) {

                // A flag string shorter than the tax list ends the loop, and a skipped tax still
                // uses up its flag position.
                if(taxIndex < taxable.length()) {

                    taxableString = String.valueOf(taxable.charAt(taxIndex));
                }
                else break;

                if(taxableString.equals("1") && taxMaster.minLat > 0){

                    if(taxMaster.tileY == 0){
                        taxIncluded = unitPrice;
                    }else{
                        taxIncluded = grandTotal;
                    }

                    totalTaxAmount = taxMaster.minLat;

                    lastTaxPercentage = totalTaxAmount;

                    // Example: 100 with flags "11", a 5% tax with IncludePreviousTax 0, then 10%
                    // with 1, gives 5, then 10% of 105 = 10.5, returning 15.5.
                    taxAmount = (totalTaxAmount * taxIncluded) / 100;

                    if (taxAmount != 0) {

                        AppliedTax promoPackage = new AppliedTax();

                        promoPackage.taxId = taxMaster.tileX;

                        if(taxMaster.tileY == 0) {
                            // A negative amount keeps its sign in taxAmount, but the recorded
                            // taxableAmount is its absolute value.
                            promoPackage.taxableAmount = Math.abs(unitPrice);
                        } else {
                            promoPackage.taxableAmount = Math.abs(grandTotal);
                        }

                        promoPackage.itemNumber = 0;
                        promoPackage.taxAmount = taxAmount;

                        OrderCalculator.appliedPromos.add(promoPackage);

                        grandTotal += taxAmount;

                        appliedTaxTotal += taxAmount;
                    }
                }

                taxIndex++;
            }
            return appliedTaxTotal;
        }
    }
}
