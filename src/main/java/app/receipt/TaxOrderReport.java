/*
 * Builds a fixed-width, 80-column receipt for a tax order, with paired English and Arabic labels.
 * generateOrderReport runs the inherited loaders for header, customer and item data, then writes
 * the header and the item details into one StringBuilder. generateOrderHeader writes the title,
 * company, customer and column headings, sets the label fields and seeds totalDiscount from
 * netOffAmount. generateOrderDetails then calls generateItemTrnDetails, which fills the per-item
 * fields and running totals, and appends the signature area. Each builder catches and logs its own
 * exceptions, so a failure part-way leaves a partial receipt instead of propagating.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;

import app.customer.CustomerInfo;
import app.model2.TransactionItem;
import app.printer.PrintData;
import app.sales.AppConfig;
import app.sales.DivisionSettings;
import app.sales.SessionLoader;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.db2.DbCommon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds the plain-text tax order receipt with English and Arabic labels.
 */
public final class TaxOrderReport extends PrintData {

    // ── Quantity total and line separator ────────────────────────────────────

    public int totalQuantity;
    /**
     * CRLF ends every printed row; the column widths below add up to 80 characters per row.
     */
    public final String lineSeparator = "\r\n";

    // ── Item calculation fields and running totals ───────────────────────────
    public double itemNetValue;
    /**
     * Read from getSpan and printed unchanged, after rounding, in the Total Value column of each
     * item's second row.
     */
    public double lineTotal;
    /**
     * Filled by casting getHeading to int, which truncates toward zero, so a quantity of 2.7 is
     * printed and multiplied as 2.
     */
    public int quantity;
    public String itemCode;
    public String unitOfMeasure;
    /**
     * Read from getRatio; subtracted from a positive getArea to form itemNetValue, and multiplied
     * by quantity to form discountAmount.
     */
    public double unitDiscount;
    public double discountAmount;
    /**
     * Sum of the rounded per-line discountAmount values; printed on the Excise Tax totals row.
     */
    public double exciseTaxTotal;
    /**
     * netUnitPrice times quantity; used for the Value column when an item's sequence is 1, and
     * added to totalDiscount for every item.
     */
    public double lineValue;
    /**
     * unitPrice times quantity; used for the Value column when an item's sequence is not 1, and
     * summed into totalGrossValue.
     */
    public double grossValue;
    public double netValue;
    public double unitPrice;
    public double netUnitPrice;
    /**
     * Sum of each item's rounded itemNetValue; printed on the VAT row.
     */
    public double vatTotal;
    public String itemName;
    public String remarks;

    // ── Header labels ─────────────────────────────────────────────────────────
    public String orderNoLabel = "";
    /**
     * These labels stay empty until generateOrderHeader assigns them, so the order value and total
     * order value rows print without labels if the details are built first.
     */
    public String orderNoArabicLabel = "";
    public String orderValueLabel = "";
    public String totalOrderValueLabel = "";

    // ── Order totals ──────────────────────────────────────────────────────────
    public double totalGrossValue;
    public double netTotal;
    /**
     * Printed after a CASH or CREDIT prefix chosen by paymentType.
     */
    public String orderTitle = "TAX ORDER";
    /**
     * Printed on the Discount totals row.
     */
    public double totalDiscount;

    // ── Constructor ───────────────────────────────────────────────────────────

    /**
     * Creates an empty receipt design model.
     */
    public TaxOrderReport() { }

    // ── Builder methods ───────────────────────────────────────────────────────

    /**
     * Builds the transaction body and totals section.
     *
     * @return formatted transaction detail block
     */
    public final String generateItemTrnDetails() {
        // On an exception the catch logs it, and whatever text was built up to that point is
        // returned.
        String result = "";
        try {
            // totalQuantity, exciseTaxTotal, vatTotal, totalGrossValue and netTotal are reset here;
            // totalDiscount keeps adding onto the value seeded by generateOrderHeader.
            totalQuantity = 0;
            exciseTaxTotal = 0;
            vatTotal = 0;
            totalGrossValue = 0;
            netTotal = 0;
            // An empty item list skips the loop; the totals section is still printed, with the
            // reset totals at zero and the balance and discount taken from inherited values.
            for (TransactionItem trnItem : transactionItems) {
                itemCode = trnItem.getSummary();
                itemName = trnItem.getFormat();
                remarks = trnItem.getLegend();
                quantity = (int) trnItem.getHeading();
                unitOfMeasure = trnItem.getName();
                unitDiscount = trnItem.getRatio();
                // A positive area has the ratio subtracted before scaling by quantity, e.g. area
                // 10, ratio 1, quantity 3 gives 27; a zero or negative area is used as is.
                itemNetValue = trnItem.getArea() > 0 ? trnItem.getArea() - trnItem.getRatio() : trnItem.getArea();
                itemNetValue = itemNetValue * quantity;
                netUnitPrice = trnItem.getWidth();
                lineTotal = trnItem.getSpan();
                unitPrice = trnItem.getDistance();
                totalQuantity += quantity;
                // Rounded to the session's amount decimals before it is summed, e.g. 1.25 times 3
                // with 2 decimals gives 3.75.
                discountAmount = CommonUtils.getRoundedValue(unitDiscount * quantity, SessionLoader.getAmountDecimals());
                lineValue = netUnitPrice * quantity;
                exciseTaxTotal += discountAmount;
                grossValue = unitPrice * quantity;
                // vatTotal adds the rounded itemNetValue, so with the example above it grows by
                // 27.00.
                vatTotal += CommonUtils.getRoundedValue(itemNetValue, SessionLoader.getAmountDecimals());
                String lineValueFormatted;
                // The sequence chooses which product fills the Value column: 1 uses lineValue (net
                // unit price), any other value uses grossValue (unit price).
                if (trnItem.getSequence() == 1) {
                    unitOfMeasure = trnItem.getName();
                    lineValueFormatted = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(lineValue, SessionLoader.getAmountDecimals()));
                } else {
                    unitOfMeasure = trnItem.getName();
                    lineValueFormatted = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(grossValue, SessionLoader.getAmountDecimals()));
                }
                // totalGrossValue sums the unrounded grossValue; rounding happens only when the
                // total is printed.
                totalGrossValue += grossValue;
                totalDiscount += lineValue;
                // netValue parses the formatted Value text back to a number, e.g. netUnitPrice 5,
                // quantity 3, sequence 1 gives 15.00 + 3.75 - 15 = 3.75, while unitPrice 6 with
                // another sequence gives 18.00 + 3.75 - 15 = 6.75. If the formatted text is not
                // parseable, parseDouble throws and the catch ends the whole block.
                netValue = Double.parseDouble(lineValueFormatted) + discountAmount - (quantity * netUnitPrice);
                netTotal += netValue;
                // First row per item: code(UOM), quantity, unit price, Value, discountAmount and
                // netValue, at widths 15+10+10+15+15+15 = 80, matching the first heading row
                // written by generateOrderHeader.
                result += CommonUtils.addStringPadding(itemCode + "(" + unitOfMeasure + ")", 15, 'R') + CommonUtils.addStringPadding(String.valueOf(quantity), 10, 'R') + CommonUtils.addStringPadding(
                        CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(unitPrice, SessionLoader.getAmountDecimals())), 10, 'L') + CommonUtils.addStringPadding(lineValueFormatted, 15, 'L')
                        + CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(discountAmount, SessionLoader.getAmountDecimals())), 15, 'L') + CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(netValue, SessionLoader.getAmountDecimals())), 15, 'L') + lineSeparator;
                // Second row per item: name, lineValue wrapped in parentheses when positive,
                // itemNetValue and lineTotal, at widths 35+15+15+15 = 80, under the Discount, VAT
                // and Total Value headings.
                String displayLineValue = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(lineValue, SessionLoader.getAmountDecimals()));
                if (lineValue > 0)
                    displayLineValue = "(" + displayLineValue + ")";

                result += CommonUtils.addStringPadding(itemName, 35, 'R') + CommonUtils.addStringPadding(displayLineValue, 15, 'L');
                result += CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(itemNetValue, SessionLoader.getAmountDecimals())), 15, 'L');
                result += CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(lineTotal, SessionLoader.getAmountDecimals())), 15, 'L')
                        + lineSeparator;
                // The remarks row is written only for non-null remarks; an empty string still
                // produces a blank 80-column row.
                if (remarks != null)
                    result += CommonUtils.addStringPadding(remarks, 80, 'R') + lineSeparator;
            }
            // Split the rounded balance into whole and fractional parts for the amount in words
            double balanceDue = CommonUtils.getRoundedValue(balanceDueAmount, SessionLoader.getAmountDecimals());
            // The whole part of the rounded balance feeds the SR words below.
            int numberPart = (int) Math.floor(balanceDue);
            // The balance is rounded to getAmountDecimals() decimals before splitting, e.g. with 2
            // decimals 123.5 gives numberPart 123 and decimalPart 50, printed as the SR and HALALA
            // words.
            int decimalPart = (int) Math.round(CommonUtils.roundDecimal(balanceDue - Math.floor(balanceDue), SessionLoader.getAmountDecimals()) * Math.pow(10, SessionLoader.getAmountDecimals()));
            // The totals section starts after a dashed 80-column rule.
            result += CommonUtils.replicateString("-", 80) + lineSeparator;
            result += CommonUtils.addStringPadding("Total QTY :", 15, 'R') + CommonUtils.addStringPadding("" + totalQuantity, 10, 'R')
                    + CommonUtils.addStringPadding(":\u0645\u062c\u0645\u0648\u0639 \u0627\u0644\u0643\u0645\u064a\u0629", 55, 'R') + lineSeparator + lineSeparator;
            // The order value row prints totalGrossValue twice, once with the English label and
            // once with the Arabic label, padded into 20+15+45 columns.
            result += CommonUtils.addStringPadding(orderValueLabel, 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalGrossValue, SessionLoader.getAmountDecimals()))
                    + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalGrossValue, SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(23)
                    + " : القيمة", 45, 'L') + lineSeparator;
            // The Discount row shows totalDiscount, that is netOffAmount from the header plus
            // every item's lineValue.
            result += CommonUtils.addStringPadding("Discount :", 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalDiscount,
                    SessionLoader.getAmountDecimals())) + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalDiscount,
                    SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(24) + " : الخصم", 45, 'L') + lineSeparator;
            // The Excise Tax row shows exciseTaxTotal, the sum of the per-line discountAmount
            // values.
            result += CommonUtils.addStringPadding("Excise Tax :", 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(exciseTaxTotal,
                    SessionLoader.getAmountDecimals())) + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(exciseTaxTotal,
                    SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(7) + " : ضريبة السلع الانتقائية", 45, 'L') + lineSeparator;
            // The Net Value row shows netTotal, the sum of the per-line netValue values.
            result += CommonUtils.addStringPadding("Net Value :", 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(netTotal,
                    SessionLoader.getAmountDecimals())) + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(netTotal,
                    SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(13) + " : القيمة الإجمالية", 45, 'L') + lineSeparator;
            // The 15% is fixed label text; the amount shown is vatTotal as summed in the loop,
            // with no rate applied here.
            result += CommonUtils.addStringPadding("VAT 15% : ", 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(vatTotal,
                    SessionLoader.getAmountDecimals())) + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(vatTotal,
                    SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(5) + "" + " : ضريبة القيمة المضافة 15%", 45, 'L') + lineSeparator;
            // The total order value row prints the inherited balanceDueAmount, which the item loop
            // never changes, so it does not have to equal the sum of the other rows.
            result += CommonUtils.addStringPadding(totalOrderValueLabel, 20, 'R') + CommonUtils.addStringPadding("" + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(balanceDueAmount,
                    SessionLoader.getAmountDecimals())) + " SR ", 15, 'R');
            result += CommonUtils.addStringPadding(" س.ر " + CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(balanceDueAmount,
                    SessionLoader.getAmountDecimals())) + CommonUtils.buildSpaces(17) + "" + " : مجموع القيمة", 45, 'L') + lineSeparator + lineSeparator;
            // Each part is spelled out separately, e.g. 123 and 50 give the words for 123 followed
            // by SR and the words for 50 followed by HALALA ONLY.
            String totalMsg = DivisionSettings.numberToWords(numberPart) + " SR  & " + DivisionSettings.numberToWords(decimalPart) + " HALALA ONLY ";
            // The words wrap at 55 columns so that, after the 25-column label, the block fits the
            // 80-column width.
            result += CommonUtils.addStringPadding("Total Amount(in words): ", 25, 'R') + CommonUtils.wrapText(totalMsg, 55) + lineSeparator + lineSeparator;
            // The footer text comes from DbCommon and is appended, wrapped at 80 columns, only
            // when it is non-null and not blank.
            String footerMessage = DbCommon.getMessageText();
            if (footerMessage != null && !footerMessage.trim().equals("")) {
                result += CommonUtils.wrapText(footerMessage, 80);
            }
        } catch (Exception e) {
            // The error is logged and the method still returns the text built before the failure.
            AppLogger.logError("generateItemTrnDetails", e, TaxOrderReport.class.getSimpleName());
        }
        return result;
    }

    /**
     * Appends line items and document footer text/signature blocks.
     *
     * @param sb target builder to append report content
     */
    public final void generateOrderDetails(StringBuilder sb) {
        try {
            // The item block, totals and footer come first, then blank lines that leave room for
            // the signatures.
            sb.append(generateItemTrnDetails());
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // The two signature labels share one row at 40 columns each.
            sb.append(CommonUtils.addStringPadding("Customer Signature", 40, 'R'));
            sb.append(CommonUtils.addStringPadding("Salesman Signature", 40, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.replicateString(" ", 80));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
        } catch (Exception e) {
            // A failure here is logged; anything already appended stays in the caller's builder.
            AppLogger.logException("generateOrderDetails", e, TaxOrderReport.class.getSimpleName(), true);
        }
    }

    /**
     * Appends company/customer/document header details.
     *
     * @param sb           target builder to append header content
     * @param customerInfo customer details used in the header block
     */
    public final void generateOrderHeader(StringBuilder sb, CustomerInfo customerInfo) {
        try {
            // This seed is why the header must be built before generateItemTrnDetails: the details
            // add each item's lineValue onto it without resetting it.
            totalDiscount = netOffAmount;
            orderNoLabel = "Order No: ";
            orderNoArabicLabel = " : رقم الطلب ";
            orderValueLabel = "Order Value :";
            totalOrderValueLabel = "Total Order Value :";
            orderTitle = "TAX ORDER";
            // A paymentType of 0 prints the cash title; any other value prints the credit title,
            // with the Arabic line above the English one in both cases.
            if (paymentType == 0) {
                sb.append(CommonUtils.addStringPadding(" ", 35, 'R'));
                String paymentLabel = "CASH " + orderTitle;
                sb.append("طلب بيع نقدي");
                sb.append(lineSeparator);
                sb.append(CommonUtils.addStringPadding(" ", 35, 'R'));
                sb.append(paymentLabel);
            } else {
                sb.append(CommonUtils.addStringPadding(" ", 34, 'R'));
                String paymentLabel = "CREDIT " + orderTitle;
                sb.append("طلب بيع ذمم");
                sb.append(lineSeparator);
                sb.append(CommonUtils.addStringPadding(" ", 35, 'R'));
                sb.append(paymentLabel);
            }
            sb.append(lineSeparator);
            // The printed time is the device clock at build time, while the printed date comes
            // from transactionDate.
            DateFormat df = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            sb.append(CommonUtils.addStringPadding("COMPANY: EXAMPLE TRADING CO", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("الشركة: شركة المثال للتجارة", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Address:" + AppConfig.addressLine1 + ":العنوان ", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding(AppConfig.addressLine2 + " " + AppConfig.addressLine3 + " " + AppConfig.addressLine4 + " " + AppConfig.addressLine5, 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Branch: " + AppConfig.branchName, 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Tax Reg Nbr: " + AppConfig.taxRegNumber + CommonUtils.buildSpacesConcat(5) + ":الرقم الضريبي ", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.replicateString("-", 80));
            sb.append(lineSeparator);
            // customerInfo is dereferenced without a null check; a null value throws here, the
            // catch logs it, and the header stops at this point.
            sb.append(CommonUtils.addStringPadding("Customer Details: " + customerInfo.customerCode + " - " + customerInfo.customerName, 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding(customerInfo.customerAddress + ":العميل ", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding(" :الرقم الضريبي للعميل", 40, 'L'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Contact Name: " + customerInfo.contactName, 40, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.replicateString("-", 80));
            sb.append(lineSeparator);
            // The route number is read from a static field on RouteRepository, not from the loaded
            // transaction.
            sb.append(CommonUtils.addStringPadding("Route No: " + app.promotion.RouteRepository.routeNumber, 40, 'R'));
            sb.append(CommonUtils.addStringPadding("Salesman: " + salesmanCode + " - " + salesmanName, 40, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Division: " + CommonUtils.getDivisionDescription(divisionId), 40, 'R'));
            // The division (40), the order number (25) and the Arabic order label (15) together
            // fill one 80-column row.
            sb.append(CommonUtils.addStringPadding(orderNoLabel + documentPrefix + documentNumber, 25, 'R'));
            sb.append(CommonUtils.addStringPadding(orderNoArabicLabel, 15, 'R'));
            sb.append(lineSeparator);
            // The date uses the session's date format.
            sb.append(CommonUtils.addStringPadding("Date: " + CommonUtils.getFormattedDate(transactionDate, SessionLoader.dateFormat, true), 25, 'R'));
            sb.append(CommonUtils.addStringPadding(":التاريخ", 15, 'R'));
            sb.append(CommonUtils.addStringPadding("Time: " + df.format(calendar.getTime()), 40, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.replicateString("-", 80));
            sb.append(lineSeparator);
            // These two heading rows must keep the same widths as the two rows written per item in
            // generateItemTrnDetails, or the columns drift.
            sb.append(CommonUtils.addStringPadding("Code(UOM)\\", 15, 'R'));
            sb.append(CommonUtils.addStringPadding("QTY", 10, 'R'));
            sb.append(CommonUtils.addStringPadding("Unit Price", 10, 'L'));
            sb.append(CommonUtils.addStringPadding("Value\\", 15, 'L'));
            // The excise heading is left blank when exciseMode equals NO_EXCISE, ignoring case;
            // the item rows still print a value in that column.
            sb.append(CommonUtils.addStringPadding(AppConfig.exciseMode.equalsIgnoreCase(AppConstants.NO_EXCISE) ? "" : "Excise Tax\\", 15, 'L'));
            sb.append(CommonUtils.addStringPadding("Net Value", 15, 'L'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("Item Description", 35, 'R'));
            sb.append(CommonUtils.addStringPadding("Discount", 15, 'L'));
            sb.append(CommonUtils.addStringPadding("VAT 15%", 15, 'L'));
            sb.append(CommonUtils.addStringPadding("Total Value", 15, 'L'));
            sb.append(lineSeparator);
            // The Arabic heading rows are padded to 80 columns like the English ones.
            sb.append(CommonUtils.addStringPadding("\u0635\u0627\u0641\u064a \u0627\u0644\u0642\u064a\u0645\u0629   \u0636 \u0633\u0644\u0639 \u0627\u0646\u062a\u0642\u0627\u0626\u064a\u0629    \u0642\u064a\u0645\u0629            \u0633\u0639\u0631           \u0627\u0644\u0643\u0645\u064a\u0629                    ", 80, 'L'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("\u0642\u064a\u0645\u0629 \u0625\u062c\u0645\u0627\u0644\u064a\u0629  \u0636 \u0642 \u0627\u0644\u0645\u0636\u0627\u0641\u0629         \u062e\u0635\u0645                                 \u0627\u0633\u0645 \u0627\u0644\u0635\u0646\u0641    ", 80, 'L'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.replicateString("-", 80));
            sb.append(lineSeparator);
        } catch (Exception e) {
            AppLogger.logException("generateOrderHeader", e, TaxOrderReport.class.getSimpleName(), true);
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Generates the complete order report as a plain-text receipt string.
     *
     * @param context        the calling Context (not used while building)
     * @param transactionId  the transaction identifier used to load header and items
     * @param divisionId     the division identifier used to load header and items
     * @param accountId      additional identifier passed to the header loader
     * @return the assembled receipt string, or null if no builder was created
     */
    public final String generateOrderReport(Context context, int transactionId, int divisionId, int accountId) {
        // The builder is created inside the try, so null is returned only if creating it fails; a
        // failed load still returns whatever text was built.
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();
            // The loaders run in this order so that customerId and the items are in place before
            // either builder reads them; the header then runs before the details so that
            // totalDiscount is seeded first. The context parameter is not read.
            loadHeaderData(transactionId, divisionId, accountId);
            CustomerInfo customerInfo = loadCustomerDetails(customerId);
            loadTransactionItems(transactionId, divisionId);
            generateOrderHeader(sb, customerInfo);
            generateOrderDetails(sb);
        } catch (Exception e) {
            AppLogger.logException("generateOrderReport", e, TaxOrderReport.class.getSimpleName(), true);
        }
        return sb != null ? sb.toString() : null;
    }
}
