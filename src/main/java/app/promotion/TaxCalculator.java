/*
 * Computes sales taxes for order items and for the outlet from tax master rows read through
 * Cursors. Item taxes come from a fixed tax amount, from RouteVisitRepository rows chosen per GST
 * code of the item's extra string, or from division rows keyed by the item's index and anchor.
 * Outlet and display taxes come from DivisionSettings.getTaxList rows, switched on position by
 * position by the customer's CustomerRepository.taxId flag string. Static methods return one
 * amount built from their arguments and the global customer state. The instance methods of the
 * getInstance singleton write into TransactionItem fields, and calculateAllTaxes also appends
 * entries to OrderCalculator.appliedPromos. Rows of TaxType 5 flagged
 * ApplyTaxIfOutletNotTaxRegsitered are skipped in several methods when
 * CustomerSalesStats.gstRegistrationType is 1.
 */
package app.promotion;

import app.logging.AppLogger;

import android.database.Cursor;

import app.util.CommonUtils;
import app.util.SyncState;

import app.errors.ErrorReporter;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;

import java.util.ArrayList;
import java.util.Iterator;

import app.visit.RouteVisitRepository;

import app.model2.AppliedTax;
import app.model2.TransactionItem;
import app.model2.TaxMaster;

/**
 * Tax calculations for sales items and outlets, driven by tax master rows and by static state of
 * the current customer in CustomerRepository, CustomerSalesStats, RouteSettings and AppConfig.
 * Results go into TransactionItem fields and the static OrderCalculator.appliedPromos, so that
 * state must be set before calling.
 */
public final class TaxCalculator extends RouteRepository {
    /**
     * Created on the first getInstance call and then reused, so taxRows and items are shared by
     * every caller of the instance methods.
     */
    public static TaxCalculator instance = null;
    /**
     * Holds the division tax list in cursor order. calculateDisplayTax and applyDisplayTaxValue
     * clear and refill it on each call, and list position i is matched with character i of
     * CustomerRepository.taxId.
     */
    public ArrayList<TaxMaster> taxRows = null;
    /**
     * Cleared at the start of calculateAllTaxes whenever tax is not disabled.
     */
    public final ArrayList<TransactionItem> items = new ArrayList();
    /**
     * Captured once at construction and used by the instance methods. The static methods call
     * RouteVisitRepository.instance() themselves.
     */
    public final RouteVisitRepository taxRepository;
    /**
     * Written by calculateOutletTax with the percentage of the last switched-on row that has a
     * positive percentage, even when that row's tax works out to zero. It is never reset here, so
     * it keeps its value from earlier calls.
     */
    public static double lastTaxPercentage;

    public TaxCalculator() {
        taxRows = new ArrayList();
        this.taxRepository = RouteVisitRepository.instance();
    }

    /**
     * Returns the sum of the TaxPercentage values, not a tax amount, for the product whose
     * ItemNumber equals the argument. It first reads the product's two tax ids and group code from
     * RtProduct, then sums the matching tax master rows. For example, rows of 5.0 and 2.5 give
     * 7.5. Errors are logged, and the sum reached so far is returned.
     */
    public static double getItemTaxTotal(int pageCount) {
        int paginatedTaxCode;
        int accumulator;
        Cursor taxPaginator;
        double paginatedTotal;
        paginatedTotal = 0.0;
        try {
            RouteVisitRepository repository = RouteVisitRepository.instance();
            String taxGroupCode = null;
            try {
                // pageCount is an int, so only a number is concatenated into the SQL text.
                String query = "SELECT TaxID, TaxID1 , TaxGroupCode FROM RtProduct WHERE ItemNumber = " + pageCount;
                taxPaginator = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
            } catch (Exception ex) {
                // A failed query is treated like a missing product, so the ids fall back to 0
                // below.
                AppLogger.logException("getTaxID", ex, repository.getClass().getSimpleName(), true);
                taxPaginator = null;
            }
            // With no product row, both tax ids are 0 and the group code stays null, which becomes
            // "" below.
            if (taxPaginator != null
                    && taxPaginator.moveToFirst()) {
                accumulator = taxPaginator.getInt(taxPaginator.getColumnIndex("TaxID"));
                paginatedTaxCode =
                        taxPaginator.getInt(taxPaginator.getColumnIndex("TaxID1"));
                taxGroupCode = taxPaginator.getString(taxPaginator.getColumnIndex("TaxGroupCode"));
            } else {
                accumulator = 0;
                paginatedTaxCode = 0;
            }
            // A null or empty group code is passed to getTaxMaster as "".
            if (taxGroupCode == null || taxGroupCode.length() <= 0) {
                taxGroupCode = "";
            }
            // The product cursor is closed before the variable is reused for the tax master rows.
            if (taxPaginator != null) {
                taxPaginator.close();
            }
            taxPaginator = RouteVisitRepository.instance()
                    .getTaxMaster(taxGroupCode,
                            accumulator,
                            paginatedTaxCode);
            if (taxPaginator != null &&
                    taxPaginator.getCount() > 0) {
                if (taxPaginator.moveToFirst()) {
                    do {
                        // A continue inside a do-while still evaluates moveToNext(), so a skipped
                        // row advances the cursor and is left out of the sum.
                        if (taxPaginator
                                .getInt(taxPaginator.getColumnIndex(
                                        "TaxType")) == 5
                                && taxPaginator.getInt(taxPaginator.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered")) == 1
                                && CustomerSalesStats.gstRegistrationType == 1) continue;
                        int pageSizeLimit = taxPaginator.getColumnIndex("TaxPercentage");
                        paginatedTotal += taxPaginator.getDouble(pageSizeLimit);
                    } while (taxPaginator.moveToNext());
                }
            }
            if (taxPaginator != null) {
                taxPaginator.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("getItemPriceWithTax", ex, "DbCommon", true);
        }
        // Returns 0.0 when there are no rows, when every row is skipped, or when the first lookup
        // fails.
        return paginatedTotal;
    }

    /**
     * Returns baseValue with tax added, from one of three sources. If a fixed tax exists for
     * pageSize, the result is that fixed tax plus baseValue. If taxCode is non-empty, one tax
     * master row is read per GST code. Otherwise the division row given by divisionType is used.
     * With shouldRound true, each percentage row divides its taxable amount by 1 + rate/100 and
     * the last row's result is returned without baseValue. For example, 110 at 10% gives 100.
     * Exceptions are logged, and the value reached so far is returned.
     */
    public static double getDisplayTax(double baseValue, int divisionType, String taxCode,
                                       int pageSize, double adjustedTotal,
                                       boolean shouldRound) {
        Cursor taxMaster = null;

        double taxMasterTotal = 0.0;
        RouteVisitRepository repository = RouteVisitRepository.instance();
        try {
            double fixedTaxTotal = repository.getFixedTaxAmount(pageSize);
            if (fixedTaxTotal > 0.0) {
                taxMasterTotal = fixedTaxTotal + baseValue;
            } else if (taxCode != null && taxCode.length() > 0) {
                // The state type comes from the company state and the customer state, and it
                // selects which GST codes apply.
                int stateCode = repository.getStateTypeForStates(
                        AppConfig.companyStateId,
                        CustomerSalesStats.stateId);
                // If getGstCode yields null, nothing is added and the method returns 0.0, not
                // baseValue.
                String[] taxCodes = repository.getGstCode(taxCode, stateCode);
                if (taxCodes != null) {
                    int itemTax;
                    double previousTaxTotal = 0.0;
                    double lastItemTax = 0.0;
                    for (String taxValue : taxCodes) {
                        // A non-numeric code throws NumberFormatException. The catch below logs
                        // it, and the total accumulated so far is returned.
                        itemTax = Integer.valueOf(taxValue);
                        // The previous code's cursor is closed before the next lookup. The finally
                        // block closes the last one.
                        if (taxMaster != null) {
                            taxMaster.close();
                        }
                        taxMaster = repository.getTaxMaster(taxCode,
                                itemTax,
                                0);
                        if (taxMaster != null && taxMaster.moveToFirst()) {
                            int columnIndex = taxMaster.getColumnIndexOrThrow("TaxPercentage");
                            double taxPercentage = taxMaster.getDouble(columnIndex);
                            columnIndex = taxMaster.getColumnIndexOrThrow("FixedAmount");
                            double fixedAmount = taxMaster.getDouble(columnIndex);
                            columnIndex = taxMaster.getColumnIndexOrThrow("IncludePreviousTax");
                            int includePrevious = taxMaster.getInt(columnIndex);
                            columnIndex = taxMaster.getColumnIndexOrThrow("ApplyTaxOn");
                            int appliesOn = taxMaster.getInt(columnIndex);
                            // Only baseValue, pageSize and adjustedTotal are passed to
                            // getTaxableAmount. The other amounts are zero.
                            double taxableAmount = repository.getTaxableAmount(appliesOn,
                                    0, baseValue,
                                    0.0,
                                    pageSize,
                                    adjustedTotal, 0.0);
                            // With shouldRound, an include-previous row replaces its taxable
                            // amount with the previous row's result instead of adding to it.
                            if (includePrevious == 1) {
                                if (shouldRound) {
                                    taxableAmount = previousTaxTotal;
                                } else {
                                    taxableAmount += previousTaxTotal;
                                }
                            }
                            // Percentage wins over the fixed amount when a row has both. For
                            // example, non-rounded rows of 10% and 5% on a taxable 100 add 10 and
                            // then 5.
                            if (taxPercentage > 0.0) {
                                if (shouldRound) {
                                    previousTaxTotal = taxableAmount / (taxPercentage / 100.0 + 1.0);
                                } else {
                                    previousTaxTotal = taxableAmount * (taxPercentage / 100.0);
                                }
                                lastItemTax = previousTaxTotal;
                            } else if (fixedAmount > 0.0) {
                                lastItemTax = fixedAmount;
                            }
                            if (shouldRound) {
                                taxMasterTotal = lastItemTax;
                            } else {
                                taxMasterTotal += lastItemTax;
                            }
                        }
                    }
                    // Non-rounded: if both rows above are taxed on 100 and baseValue is 100, the
                    // result is 100 + 15 = 115.
                    if (!shouldRound) {
                        taxMasterTotal += baseValue;
                    }
                }
            } else {
                // Division path. For example, a row of 8% on a baseValue of 50 gives 4 + 50 = 54,
                // and a missing row gives just baseValue.
                taxMaster = DivisionSettings.getTaxById(divisionType);
                if (taxMaster != null && taxMaster.moveToFirst()) {
                    int index = taxMaster.getColumnIndexOrThrow("TaxPercentage");
                    double taxPercentage = taxMaster.getDouble(index);
                    index = taxMaster.getColumnIndexOrThrow("FixedAmount");
                    double fixedAmount = taxMaster.getDouble(index);
                    if (taxPercentage > 0.0) {
                        taxMasterTotal = taxPercentage / 100.0
                                * baseValue;
                    } else if (fixedAmount > 0.0) {
                        taxMasterTotal = fixedAmount;
                    }
                }
                taxMasterTotal += baseValue;
            }
        } catch (Exception ex) {
            AppLogger.logException("setDisplayTax", ex, TaxCalculator.class.getSimpleName(), true);
        } finally {
            // The isClosed check avoids closing a cursor twice, since the loop may already have
            // closed it.
            if (taxMaster != null && !taxMaster.isClosed()) {
                taxMaster.close();
            }
        }
        return taxMasterTotal;
    }

    /**
     * Returns the outlet taxes on amount for the tax rows switched on by CustomerRepository.taxId.
     * It can also record each non-zero tax in OrderCalculator.appliedPromos.
     */
    public static double calculateOutletTax(double amount, boolean addToApplied) {
        // Customer state is read once at entry. The tax applies only when the customer is taxable,
        // RouteSettings.param220 is non-zero, and the flag string is non-empty and not "00000".
        String taxFlags = CustomerRepository.taxId;
        int isTaxable = CustomerRepository.isTaxable;
        double totalTax = 0.0;
        if (isTaxable != 0 && RouteSettings.param220 != 0 && taxFlags != null && taxFlags.length() != 0 && !taxFlags.equals("00000")) {
            Cursor cursor = DivisionSettings.getTaxList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // runningAmount grows by each tax added, so a row with IncludePreviousTax set
                    // is taxed on the amount plus the taxes before it. With flags "11", 10%
                    // without previous and 5% with previous on 100, the taxes are 10 and 5.5, for
                    // a total of 15.5.
                    double runningAmount = amount;
                    totalTax = 0.0;
                    int index = 0;
                    do {
                        TaxMaster taxRow = new TaxMaster();
                        taxRow.tileX = cursor.getInt(cursor.getColumnIndex("TaxID"));
                        cursor.getString(cursor.getColumnIndex("TaxDescription"));
                        taxRow.minLat = cursor.getDouble(cursor.getColumnIndex("TaxPercentage"));
                        taxRow.minLng = cursor.getDouble(cursor.getColumnIndex("FixedAmount"));
                        taxRow.tileY = cursor.getInt(cursor.getColumnIndex("IncludePreviousTax"));
                        // Rows beyond the length of the flag string are never looked at, and the
                        // loop stops there.
                        if (index >= taxFlags.length()) {
                            break;
                        }
                        // Each position of the flag string switches the tax row with the same position on or off
                        if (taxFlags.charAt(index) == '1') {
                            double percentage = taxRow.minLat;
                            // Rows with only a FixedAmount are ignored by this method.
                            if (percentage > 0.0) {
                                lastTaxPercentage = percentage;
                                double taxValue = (taxRow.tileY == 0 ? percentage * amount : percentage * runningAmount) / 100.0;
                                if (taxValue != 0.0) {
                                    AppliedTax appliedTax = new AppliedTax();
                                    appliedTax.taxId = taxRow.tileX;
                                    // The taxable amount is stored as an absolute value, while the
                                    // tax keeps its sign. An amount of -100 at 10% records 100 and
                                    // a tax of -10.
                                    appliedTax.taxableAmount = taxRow.tileY == 0 ? Math.abs(amount) : Math.abs(runningAmount);
                                    appliedTax.itemNumber = 0;
                                    appliedTax.taxAmount = taxValue;
                                    // With addToApplied false, the tax is only computed and
                                    // OrderCalculator.appliedPromos is left as it was.
                                    if (addToApplied) {
                                        OrderCalculator.appliedPromos.add(appliedTax);
                                    }
                                    runningAmount += taxValue;
                                    totalTax += taxValue;
                                }
                            }
                        }
                        index++;
                    } while (cursor.moveToNext());
                }
                // The cursor is closed on this path, including when it has no rows.
                cursor.close();
            }
        }
        return totalTax;
    }

    /**
     * Lazily creates the shared instance, with no locking around the null check.
     */
    public static TaxCalculator getInstance() {
        if (instance == null) {
            instance = new TaxCalculator();
        }

        return instance;
    }

    /**
     * Returns the last taxable amount plus the item tax, and sets record.taxIncl and
     * record.totalTaxPercentage. When a fixed tax exists for record.pageNumber, it returns only
     * that fixed tax and leaves totalTaxPercentage untouched. Rows come from GST codes of
     * record.extra, or else from division rows by index and anchor. With no usable rows, it
     * returns record.zoomLevel.
     */
    public final double calculateItemTax(TransactionItem record, double income) {
        double feesRate = record.zoomLevel;
        int discountId = record.pageNumber;
        RouteVisitRepository repository = this.taxRepository;
        double tax = repository.getFixedTaxAmount(discountId);
        // Reset on every call. Only a percentage row with IncludePreviousTax set turns it back on
        // below.
        record.taxIncl = false;
        double feeDiscount = 0.0;
        if (!(tax > 0.0)) {
            ArrayList<AppliedTax> taxList = new ArrayList<>();
            String taxCode = record.extra;
            if (taxCode != null && taxCode.length() > 0) {
                int stateCode = repository.getStateTypeForStates(AppConfig.companyStateId,
                        CustomerSalesStats.stateId);
                String[] gstCodes = repository.getGstCode(record.extra, stateCode);
                if (gstCodes != null) {
                    for (String gstCode : gstCodes) {
                        int tmpCount = Integer.valueOf(gstCode);
                        Cursor lastItem = repository.getTaxMaster(record.extra, tmpCount, 0);
                        // Only the first row per GST code is used, and each cursor is closed after
                        // reading.
                        if (lastItem != null && lastItem.getCount() > 0) {
                            if (lastItem.moveToFirst()) {
                                AppliedTax discount = new AppliedTax();
                                discount.taxPercentage = lastItem.getDouble(lastItem.getColumnIndex("TaxPercentage"));
                                discount.fixedAmount = lastItem.getDouble(lastItem.getColumnIndex("FixedAmount"));
                                discount.applyTaxOn = lastItem.getInt(lastItem.getColumnIndex("ApplyTaxOn"));
                                discount.taxId = lastItem.getInt(lastItem.getColumnIndex("TaxID"));
                                discount.includePreviousTax = lastItem.getInt(lastItem.getColumnIndex("IncludePreviousTax"));
                                discount.taxType = lastItem.getInt(lastItem.getColumnIndex("TaxType"));
                                discount.taxOnFreeGoods = lastItem.getInt(lastItem.getColumnIndex("TaxOnFreeGoods"));
                                discount.applyIfNotRegistered = lastItem.getInt(lastItem.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered"));
                                taxList.add(discount);
                            }
                        }
                        if (lastItem != null) {
                            lastItem.close();
                        }
                    }
                }
            } else {
                // The division lookup passes "" as the group code with the item's index and
                // anchor.
                Cursor divisionTax = repository.getTaxMaster("", record.index, record.anchor);
                if (divisionTax != null && divisionTax.getCount() > 0) {
                    if (divisionTax.moveToFirst()) {
                        do {
                            AppliedTax appliedTax = new AppliedTax();
                            int columnIndex = divisionTax.getColumnIndex("TaxPercentage");
                            appliedTax.taxPercentage = divisionTax.getDouble(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("FixedAmount");
                            appliedTax.fixedAmount = divisionTax.getDouble(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("ApplyTaxOn");
                            appliedTax.applyTaxOn = divisionTax.getInt(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("TaxID");
                            appliedTax.taxId = divisionTax.getInt(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("IncludePreviousTax");
                            appliedTax.includePreviousTax = divisionTax.getInt(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("TaxType");
                            appliedTax.taxType = divisionTax.getInt(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("TaxOnFreeGoods");
                            appliedTax.taxOnFreeGoods = divisionTax.getInt(columnIndex);
                            columnIndex = divisionTax.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered");
                            appliedTax.applyIfNotRegistered = divisionTax.getInt(columnIndex);
                            taxList.add(appliedTax);
                        } while (divisionTax.moveToNext());
                    }
                    divisionTax.close();
                }
            }
            tax = 0.0;
            double percentageTotal = 0.0;
            double previousTax = 0.0;
            // With a taxable amount of 100 from getTaxableAmount, row A at 10% adds 10. Row B at
            // 2% with previous tax is then taxed on 110 and gives 2.2. The method returns 110 +
            // 2.2 = 112.2.
            for (int i = 0; i < taxList.size(); ++i) {
                AppliedTax appliedTax = taxList.get(i);
                if (appliedTax.taxType != 5
                        || appliedTax.applyIfNotRegistered != 1
                        || CustomerSalesStats.gstRegistrationType != 1) {
                    double taxRate = appliedTax.taxPercentage;
                    int applyTaxOn = appliedTax.applyTaxOn;
                    // Percentages are summed across all non-skipped rows, including rows that only
                    // carry a fixed amount, where the percentage is 0.
                    percentageTotal += taxRate;
                    double itemTax = appliedTax.fixedAmount;
                    if (taxRate > 0.0) {
                        // A zero income is replaced by record.zoomLevel only once a percentage row
                        // is reached.
                        if (income == 0.0) {
                            income = record.zoomLevel;
                        }
                        feesRate = this.taxRepository.getTaxableAmount(applyTaxOn,
                                record.vetoRate,
                                income,
                                record.windHint,
                                record.pageNumber,
                                record.opacity,
                                record.windBullets);
                        // An include-previous row sets tax to its own amount rather than adding to
                        // it. previousTax, however, still holds every earlier row's tax.
                        if (appliedTax.includePreviousTax == 1) {
                            record.taxIncl = true;
                            feesRate += previousTax;
                            tax = taxRate / 100.0 * feesRate;
                            itemTax = tax;
                        } else {
                            itemTax = taxRate / 100.0 * feesRate;
                            tax += itemTax;
                        }
                    } else if (itemTax > 0.0) {
                        tax += itemTax;
                        feesRate = 0.0;
                    } else {
                        itemTax = 0.0;
                    }
                    previousTax += itemTax;
                }
            }
            record.totalTaxPercentage = percentageTotal;
            // The returned base is the taxable amount of the last percentage or fixed row
            // processed, not the first.
            feeDiscount = feesRate;
        }
        return feeDiscount + tax;
    }

    /**
     * Sets record.bearing and record.spacing to the display tax percentage and fixed amount. It
     * returns at once when the item has a fixed tax, or when its index is 0 and it has no extra
     * code. The item's own rows are read only if neither field is set yet. A positive percentage
     * on the division row given by record.index then overrides bearing. Exceptions are logged, and
     * fields already set are kept.
     */
    public final void applyDisplayTax(TransactionItem record) {
        int discountId = record.index;
        ArrayList<AppliedTax> taxList = new ArrayList<>();
        Cursor taxMaster = null;
        RouteVisitRepository repository = RouteVisitRepository.instance();
        try {
            if (this.taxRepository.getFixedTaxAmount(record.pageNumber) > 0.0) {
                return;
            }
            if (discountId == 0) {
                String taxCode = record.extra;
                if (taxCode == null || taxCode.length() <= 0) {
                    return;
                }
            }

            double taxPercentage;
            Cursor divisionTax = DivisionSettings.getTaxById(discountId);
            // Storing the division cursor in taxMaster lets the loop below or the finally block
            // close it.
            taxMaster = divisionTax;
            if (divisionTax != null && divisionTax.moveToFirst()) {
                int columnIndex = divisionTax.getColumnIndex("TaxPercentage");
                taxPercentage = divisionTax.getDouble(columnIndex);
                columnIndex = divisionTax.getColumnIndex("FixedAmount");
                divisionTax.getDouble(columnIndex);
            } else {
                taxPercentage = 0.0;
            }

            // Without a division tax and without a display tax already set, the item's own tax rows are used
            if (discountId == 0 && record.bearing == 0.0 && record.spacing == 0.0) {
                String taxCode = record.extra;

                if (taxCode != null && taxCode.length() > 0) {
                    int stateCode = repository.getStateTypeForStates(AppConfig.companyStateId,
                            CustomerSalesStats.stateId);
                    String[] gstCodes = repository.getGstCode(record.extra, stateCode);

                    if (gstCodes != null) {
                        int tmpCount;
                        for (String tmp : gstCodes) {
                            tmpCount = Integer.valueOf(tmp);
                            // The isClosed check is needed because a matching row is closed right
                            // after it is read.
                            if (taxMaster != null && !taxMaster.isClosed()) {
                                taxMaster.close();
                            }
                            taxMaster = repository.getTaxMaster(record.extra, tmpCount, 0);
                            if (taxMaster != null && taxMaster.getCount() > 0) {
                                if (taxMaster.moveToFirst()) {
                                    // A skipped row leaves its cursor open until the next
                                    // iteration or the finally block closes it.
                                    if (taxMaster.getInt(taxMaster.getColumnIndex("TaxType")) != 5
                                            || taxMaster.getInt(taxMaster.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered")) != 1
                                            || CustomerSalesStats.gstRegistrationType != 1) {
                                        AppliedTax appliedPromo = new AppliedTax();
                                        int index = taxMaster.getColumnIndex("TaxPercentage");
                                        appliedPromo.taxPercentage = taxMaster.getDouble(index);
                                        index = taxMaster.getColumnIndex("FixedAmount");
                                        appliedPromo.fixedAmount = taxMaster.getDouble(index);
                                        index = taxMaster.getColumnIndex("ApplyTaxOn");
                                        appliedPromo.applyTaxOn = taxMaster.getInt(index);
                                        index = taxMaster.getColumnIndex("TaxID");
                                        appliedPromo.taxId = taxMaster.getInt(index);
                                        index = taxMaster.getColumnIndex("IncludePreviousTax");
                                        appliedPromo.includePreviousTax = taxMaster.getInt(index);
                                        index = taxMaster.getColumnIndex("TaxType");
                                        appliedPromo.taxType = taxMaster.getInt(index);
                                        index = taxMaster.getColumnIndex("TaxOnFreeGoods");
                                        appliedPromo.taxOnFreeGoods = taxMaster.getInt(index);
                                        index = taxMaster.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered");
                                        appliedPromo.applyIfNotRegistered = taxMaster.getInt(index);
                                        taxList.add(appliedPromo);
                                        taxMaster.close();
                                    }
                                } else {
                                    taxMaster.close();
                                }
                            }
                        }
                    }
                } else {
                    taxMaster = repository.getTaxMaster("", record.index, record.anchor);

                    AppliedTax appliedTax;
                    if (taxMaster != null && taxMaster.getCount() > 0) {
                        if (taxMaster.moveToFirst()) {
                            do {
                                if (taxMaster.getInt(taxMaster.getColumnIndex("TaxType")) != 5
                                        || taxMaster.getInt(taxMaster.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered")) != 1
                                        || CustomerSalesStats.gstRegistrationType != 1) {
                                    appliedTax = new AppliedTax();
                                    int columnIndex = taxMaster.getColumnIndex("TaxPercentage");
                                    appliedTax.taxPercentage = taxMaster.getDouble(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("FixedAmount");
                                    appliedTax.fixedAmount = taxMaster.getDouble(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("ApplyTaxOn");
                                    appliedTax.applyTaxOn = taxMaster.getInt(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("TaxID");
                                    appliedTax.taxId = taxMaster.getInt(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("IncludePreviousTax");
                                    appliedTax.includePreviousTax = taxMaster.getInt(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("TaxType");
                                    appliedTax.taxType = taxMaster.getInt(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("TaxOnFreeGoods");
                                    appliedTax.taxOnFreeGoods = taxMaster.getInt(columnIndex);
                                    columnIndex = taxMaster.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered");
                                    appliedTax.applyIfNotRegistered = taxMaster.getInt(columnIndex);
                                    taxList.add(appliedTax);
                                }
                            } while (taxMaster.moveToNext());
                        }

                        taxMaster.close();
                    }
                }

                AppliedTax appliedPromo;
                // Each row overwrites both fields, so the last row in taxList decides bearing and
                // spacing.
                for (int i = 0; i < taxList.size(); ++i) {
                    appliedPromo = taxList.get(i);
                    record.bearing = appliedPromo.taxPercentage;
                    record.spacing = appliedPromo.fixedAmount;
                    if (appliedPromo.taxPercentage > 0.0) {
                        repository.getTaxableAmount(appliedPromo.applyTaxOn,
                                record.vetoRate,
                                record.zoomLevel,
                                record.windHint,
                                record.pageNumber,
                                record.opacity,
                                record.windBullets);
                    }
                }
            }

            // The division percentage wins over any value set from the item's rows, while spacing
            // keeps the row value.
            if (taxPercentage > 0.0) {
                record.bearing = taxPercentage;
            }
        } catch (Exception ex) {
            AppLogger.logException("setDisplayTax", ex, TaxCalculator.class.getSimpleName(), true);
        } finally {
            if (taxMaster != null && !taxMaster.isClosed()) {
                taxMaster.close();
            }

        }

    }

    /**
     * Returns baseValue with the outlet display tax added, using the last tax row switched on by
     * CustomerRepository.taxId. If the gate fails, it returns baseValue. If an exception occurs
     * before the addition, it returns 0.0. taxRows is refilled from the division tax list on every
     * call, so the shared instance holds the latest list.
     */
    public final double calculateDisplayTax(double baseValue, double adjustedTotal) {
        double displayTax = 0.0;
        Cursor cursor = null;

        try {
            taxRows.clear();
            cursor = DivisionSettings.getTaxList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TaxMaster bounds = new TaxMaster();
                        bounds.tileX = cursor.getInt(cursor.getColumnIndex("TaxID"));
                        cursor.getString(cursor.getColumnIndex("TaxDescription"));
                        bounds.minLat = cursor.getDouble(cursor.getColumnIndex("TaxPercentage"));
                        bounds.minLng = cursor.getDouble(cursor.getColumnIndex("FixedAmount"));
                        bounds.tileY = cursor.getInt(cursor.getColumnIndex("IncludePreviousTax"));
                        taxRows.add(bounds);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            String taxCode = CustomerRepository.taxId;
            // This is the same gate as calculateOutletTax: a taxable customer, param220 set, and a
            // non-empty flag string that is not "00000".
            if (CustomerRepository.isTaxable != 0 && RouteSettings.param220 != 0 && taxCode != null && taxCode.length() != 0 && !taxCode.equals("00000")) {
                Iterator<TaxMaster> rowIterator = taxRows.iterator();

                int index = 0;
                double taxPercentage = 0.0;
                double fixedAmount = 0.0;

                TaxMaster taxMaster;
                do {
                    // The loop ends when the rows or the flag characters run out. For flags "010"
                    // with rows of 5%, 12% and 3%, a baseValue of 200 and an adjustedTotal of 50,
                    // the result is 12% of 150 = 18, then 18 + 200 = 218.
                    if (!rowIterator.hasNext() || index >= taxCode.length()) {
                        // A percentage beats a fixed amount, and with neither the result is just
                        // baseValue.
                        if (taxPercentage > 0.0) {
                            displayTax = taxPercentage / 100.0 * (baseValue - adjustedTotal);
                        } else if (fixedAmount > 0.0) {
                            displayTax = fixedAmount;
                        }

                        displayTax += baseValue;
                        // Returning inside try still runs the finally block, and the cursor closed
                        // above is not closed again thanks to the isClosed check.
                        return displayTax;
                    }

                    taxMaster = rowIterator.next();
                    // The last tax row switched on by the flag string wins
                    if (taxCode.charAt(index) == '1') {
                        taxPercentage = taxMaster.minLat;
                        fixedAmount = taxMaster.minLng;
                    }

                    ++index;
                } while (true);
            }

            displayTax += baseValue;
        } catch (Exception ex) {
            AppLogger.logException("setDisplayTaxValue", ex, TaxCalculator.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return displayTax;
    }

    /**
     * Sets record.bearing and record.spacing to the percentage and fixed amount of the last tax
     * row switched on by CustomerRepository.taxId, under the same gate as calculateDisplayTax.
     * When the gate fails or no flag is '1', both fields keep their previous values.
     */
    public final void applyDisplayTaxValue(TransactionItem record) {
        Cursor cursor = null;

        try {
            taxRows.clear();
            cursor = DivisionSettings.getTaxList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TaxMaster bounds = new TaxMaster();
                        bounds.tileX = cursor.getInt(cursor.getColumnIndex("TaxID"));
                        cursor.getString(cursor.getColumnIndex("TaxDescription"));
                        bounds.minLat = cursor.getDouble(cursor.getColumnIndex("TaxPercentage"));
                        bounds.minLng = cursor.getDouble(cursor.getColumnIndex("FixedAmount"));
                        bounds.tileY = cursor.getInt(cursor.getColumnIndex("IncludePreviousTax"));
                        taxRows.add(bounds);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            String tax = CustomerRepository.taxId;
            if (CustomerRepository.isTaxable != 0 && RouteSettings.param220 != 0 && tax != null && tax.length() != 0 && !tax.equals("00000")) {
                Iterator<TaxMaster> rowIterator = taxRows.iterator();

                int index = 0;

                while (rowIterator.hasNext()) {
                    TaxMaster taxRow = rowIterator.next();
                    // Extra rows beyond the flag string length are ignored.
                    if (index >= tax.length()) {
                        break;
                    }

                    if (tax.charAt(index) == '1') {
                        record.bearing = taxRow.minLat;
                        record.spacing = taxRow.minLng;
                    }

                    ++index;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setDisplayTaxValue", ex, TaxCalculator.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

    }

    /**
     * Recomputes the tax of every item of the order (SyncState.orderLines). It updates each item's area,
     * ratio, bearing and lineTotal and records a tax entry per item and tax row in
     * OrderCalculator.appliedPromos. It returns the order's tax total, with each item's tax
     * multiplied by heading. When AppConfig.disableTax is 1 it returns 0.0 and changes nothing.
     */
    public final double calculateAllTaxes() {

        double total = 0.0;
        // The check happens before items is cleared, so with tax disabled that list keeps its
        // contents too.
        if (AppConfig.disableTax == 1) {
            return total;
        }

        this.items.clear();
        for (TransactionItem salesItemModel : SyncState.getInstance().orderLines) {
            RouteVisitRepository repository = this.taxRepository;
            // A fixed tax replaces all row-based taxes for the item. area holds the fixed tax per
            // unit and ratio is zeroed.
            double fixedTax = repository.getFixedTaxAmount(salesItemModel.pageNumber);
            if (fixedTax > 0.0) {
                salesItemModel.area = fixedTax;
                salesItemModel.ratio = 0.0;
                AppliedTax fixedPromo = new AppliedTax();
                fixedPromo.itemCode = salesItemModel.summary;

                fixedPromo.itemNumber = salesItemModel.pageNumber;

                int taxIDFixed;
                try {
                    // The fixed entry takes its tax id from the RtTAXMaster row with ApplyTaxOn 4.
                    // A failed query is logged and gives id 0.
                    taxIDFixed = (int) SyncState.getInstance().getXsdDbAdapter()
                            .executeScalarLong("SELECT TaxID FROM RtTAXMaster WHERE ApplyTaxOn = 4");

                } catch (Exception e) {
                    ErrorReporter.logError(repository, "getTaxID", e, true);
                    taxIDFixed = 0;
                }

                fixedPromo.taxId = taxIDFixed;
                fixedPromo.taxableAmount = 0.0;
                fixedPromo.quantity = salesItemModel.heading;
                fixedPromo.taxAmount = fixedTax;
                // contains compares through AppliedTax.equals, so entries it treats as equal are
                // recorded once, also across repeated runs.
                if (!OrderCalculator.appliedPromos.contains(fixedPromo)) {
                    OrderCalculator.appliedPromos.add(fixedPromo);
                }

                // Order totals multiply each item's tax by heading, while lineTotal below
                // multiplies by height.
                total += fixedTax * salesItemModel.heading;
            } else {
                // area starts at zero and collects each row's tax per unit in the non-rounding
                // branch.
                salesItemModel.area = 0.0;
                ArrayList<AppliedTax> taxList = new ArrayList<>();
                String taxId = salesItemModel.extra;

                if (taxId != null && taxId.length() > 0) {
                    int stateCode = repository.getStateTypeForStates(AppConfig.companyStateId,
                            CustomerSalesStats.stateId);
                    String[] gstCodes = repository.getGstCode(salesItemModel.extra, stateCode);
                    if (gstCodes != null) {
                        for (String gstCode : gstCodes) {
                            int tmpCount = Integer.valueOf(gstCode);
                            // Only the first row per GST code is read, and the cursor is closed
                            // whether or not it had rows.
                            Cursor taxMaster = repository.getTaxMaster(salesItemModel.extra, tmpCount, 0);
                            if (taxMaster != null && taxMaster.getCount() > 0) {
                                if (taxMaster.moveToFirst()) {
                                    AppliedTax appliedPromo = new AppliedTax();
                                    int index = taxMaster.getColumnIndex("TaxPercentage");
                                    appliedPromo.taxPercentage = taxMaster.getDouble(index);
                                    index = taxMaster.getColumnIndex("FixedAmount");
                                    appliedPromo.fixedAmount = taxMaster.getDouble(index);
                                    index = taxMaster.getColumnIndex("ApplyTaxOn");
                                    appliedPromo.applyTaxOn = taxMaster.getInt(index);
                                    index = taxMaster.getColumnIndex("TaxID");
                                    appliedPromo.taxId = taxMaster.getInt(index);
                                    index = taxMaster.getColumnIndex("IncludePreviousTax");
                                    appliedPromo.includePreviousTax = taxMaster.getInt(index);
                                    index = taxMaster.getColumnIndex("TaxType");
                                    appliedPromo.taxType = taxMaster.getInt(index);
                                    index = taxMaster.getColumnIndex("TaxOnFreeGoods");
                                    appliedPromo.taxOnFreeGoods = taxMaster.getInt(index);
                                    index = taxMaster.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered");
                                    appliedPromo.applyIfNotRegistered = taxMaster.getInt(index);
                                    taxList.add(appliedPromo);
                                }
                            }
                            if (taxMaster != null) {
                                taxMaster.close();
                            }
                        }
                    }
                } else {
                    Cursor divisionTax = repository.getTaxMaster("", salesItemModel.index, salesItemModel.anchor);
                    AppliedTax appliedTax;
                    if (divisionTax != null && divisionTax.getCount() > 0) {
                        if (divisionTax.moveToFirst()) {
                            do {
                                appliedTax = new AppliedTax();
                                int columnIndex = divisionTax.getColumnIndex("TaxPercentage");
                                appliedTax.taxPercentage = divisionTax.getDouble(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("FixedAmount");
                                appliedTax.fixedAmount = divisionTax.getDouble(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("ApplyTaxOn");
                                appliedTax.applyTaxOn = divisionTax.getInt(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("TaxID");
                                appliedTax.taxId = divisionTax.getInt(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("IncludePreviousTax");
                                appliedTax.includePreviousTax = divisionTax.getInt(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("TaxType");
                                appliedTax.taxType = divisionTax.getInt(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("TaxOnFreeGoods");
                                appliedTax.taxOnFreeGoods = divisionTax.getInt(columnIndex);
                                columnIndex = divisionTax.getColumnIndex("ApplyTaxIfOutletNotTaxRegsitered");
                                appliedTax.applyIfNotRegistered = divisionTax.getInt(columnIndex);
                                taxList.add(appliedTax);
                            } while (divisionTax.moveToNext());
                        }

                        divisionTax.close();
                    }
                }

                double previousTax = 0.0;

                AppliedTax appliedPromo;
                for (int i = 0; i < taxList.size(); ++i) {
                    appliedPromo = taxList.get(i);
                    // Rows that are skipped here add no tax, leave no applied entry, and do not
                    // count toward previousTax.
                    if (appliedPromo.taxType == 5
                            && appliedPromo.applyIfNotRegistered == 1
                            && CustomerSalesStats.gstRegistrationType == 1) {
                        continue;
                    }

                    int freeGoods = appliedPromo.taxOnFreeGoods;
                    // Free goods are only taxed when the tax row allows it
                    if (freeGoods == 1 || (freeGoods == 0 && salesItemModel.vetoRate == 0)) {
                        double price = salesItemModel.zoomLevel;
                        double taxRate = appliedPromo.taxPercentage;
                        double taxAmount;
                        double amount;
                        if (taxRate > 0.0) {
                            // bearing is set by each percentage row, so the last one wins.
                            salesItemModel.bearing = taxRate;
                            if (AppConfig.roundingMode == 4) {
                                // In rounding mode 4, the tax is taken on the plain price and
                                // passed to CommonUtils.roundDecimal with 2. notes is dereferenced
                                // here, so it must not be null.
                                taxAmount = CommonUtils.roundDecimal(taxRate / 100.0 * price, 2);
                                if (!salesItemModel.notes.equals("")) {
                                    String[] discPercentages = salesItemModel.notes.split(",");
                                    if (discPercentages != null && discPercentages.length > 0) {
                                        for (String discPercentage : discPercentages) {
                                            try {
                                                if (discPercentage.length() > 0) {
                                                    // The percentages compound on the reduced tax. A tax
                                                    // of 10 with notes "10,5" becomes 9, then 8.55.
                                                    // Empty or non-numeric parts are skipped, and the
                                                    // non-numeric ones are logged.
                                                    taxAmount -= Double.parseDouble(discPercentage) / 100.0 * taxAmount;
                                                }
                                            } catch (Exception ex) {
                                                AppLogger.logException("calculateTax applyRounding 4 ", ex, TaxCalculator.class.getSimpleName(), true);
                                            }
                                        }
                                    }

                                    // notes is kept, so a later pass over the same item applies
                                    // the same percentages to the tax recomputed from the price.
                                }

                                // area is overwritten rather than added to in this mode, so it
                                // ends with the last percentage row's tax, while total still adds
                                // every row.
                                salesItemModel.area = taxAmount;
                                total += taxAmount * salesItemModel.heading;
                                // The recorded taxable amount is the price minus windHint and
                                // windBullets, although the tax above was computed on the full
                                // price.
                                amount = price - salesItemModel.windHint - salesItemModel.windBullets;
                            } else {
                                amount = this.taxRepository.getTaxableAmount(appliedPromo.applyTaxOn,
                                        salesItemModel.vetoRate, price, salesItemModel.windHint, salesItemModel.pageNumber, salesItemModel.opacity, salesItemModel.windBullets);

                                // previousTax is the sum of the taxes of the earlier rows already
                                // applied to this item, whether percentage or fixed.
                                if (appliedPromo.includePreviousTax == 1) {
                                    amount += previousTax;
                                }

                                taxAmount = appliedPromo.taxPercentage / 100.0 * amount;
                                // ratio takes the tax of the last row whose taxId differs from the
                                // item's index. Rows whose id equals it only add to area.
                                if (appliedPromo.taxId != salesItemModel.index) {
                                    salesItemModel.ratio = taxAmount;
                                }

                                salesItemModel.area += taxAmount;
                                total += taxAmount * salesItemModel.heading;
                            }
                        } else {
                            taxAmount = appliedPromo.fixedAmount;

                            if (taxAmount > 0.0) {
                                if (appliedPromo.taxId != salesItemModel.index) {
                                    salesItemModel.ratio = taxAmount;
                                }

                                salesItemModel.area += taxAmount;
                                total += taxAmount * salesItemModel.heading;
                                amount = 0.0;
                            } else {
                                // A row with neither a percentage nor a fixed amount still
                                // computes a taxable amount and records a zero tax entry.
                                amount = this.taxRepository.getTaxableAmount(appliedPromo.applyTaxOn,
                                        salesItemModel.vetoRate, price, salesItemModel.windHint,
                                        salesItemModel.pageNumber, salesItemModel.opacity, salesItemModel.windBullets);
                                taxAmount = 0.0;
                            }
                        }

                        AppliedTax itemTaxEntry = new AppliedTax();
                        itemTaxEntry.itemCode = salesItemModel.summary;
                        itemTaxEntry.itemNumber = salesItemModel.pageNumber;
                        itemTaxEntry.taxId = appliedPromo.taxId;
                        itemTaxEntry.taxableAmount = amount;
                        itemTaxEntry.quantity = salesItemModel.heading;
                        // Fixed amounts also feed previousTax, so a later include-previous row is
                        // taxed on top of them.
                        previousTax += taxAmount;
                        itemTaxEntry.taxAmount = taxAmount;

                        // Duplicate checks rely on AppliedTax.equals, so running the method again
                        // does not add entries that compare equal.
                        if (!OrderCalculator.appliedPromos.contains(itemTaxEntry)) {
                            OrderCalculator.appliedPromos.add(itemTaxEntry);
                        }
                    }
                }
            }
            double height = salesItemModel.height;
            // This runs for fixed-tax items too. For example, a zoomLevel of 100, perimeter 0,
            // windHint 10, area 18 and height 2 give (100 + 0 - 10 + 18) * 2 = 216.
            salesItemModel.lineTotal = (salesItemModel.zoomLevel + salesItemModel.perimeter - salesItemModel.windHint + salesItemModel.area) * height;
        }
        // The sum over all order lines of each tax per unit times that line's heading.
        return total;
    }
}
