package app.receipt;

import app.logging.AppLogger;

import android.content.Context;

import app.util.CommonUtils;
import app.sales.AppConfig;
import app.sales.DivisionSettings;
import app.sales.ProductListAdapter;
import app.sales.SessionLoader;
import app.customer.CustomerInfo;
import messages.MessageTexts;
import app.model2.ArDetail;
import app.model2.Sample;
import app.printer.PrintData;

import java.util.Iterator;

/**
 * Builds the fixed-width text receipt. Every line ends with CRLF.
 */
public final class CollectionTextReport extends PrintData {
    public final String lineSeparator = "\r\n";

    /**
     * Appends the payment table, the total received, the invoice table, the total in words, notes
     * and signature lines. An exception stops appending where it is, and what was already appended
     * stays in sb.
     */
    public final void appendCollectionDetails(StringBuilder sb, int primaryKey, int secondaryKey) {
        try {
            loadPaymentDetails(primaryKey, secondaryKey);
            loadArDetails(primaryKey, secondaryKey);
            sb.append(CommonUtils.padString("Payment", 7, 'R') + CommonUtils.repeatString(" ", 3) + CommonUtils.padString("Cheque", 6, 'R') + CommonUtils.repeatString(" ", 8) + CommonUtils.padString("Date", 6, 'R') + CommonUtils.repeatString(" ", 3) + CommonUtils.padString("Amount", 9, 'R') + CommonUtils.padString("Bank & Branch", 13, 'R') + lineSeparator);
            sb.append(CommonUtils.repeatString("-", 55) + lineSeparator);
            String str = "";
            double d = 0.0d;
            // d sums cash and all cheque amounts, and str collects the payment notes. Cash and
            // current-cheque notes are appended with no space, post-dated ones with a leading
            // space.
            for (Sample next : this.paymentDetails) {
                if (next.index == 1) {
                    double cashAmount = next.weight;
                    sb.append(CommonUtils.padString("CASH", 5, 'R') + CommonUtils.repeatString(" ", 21) + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(cashAmount, SessionLoader.DISTANCE_NUMERIC)), 13, 'L') + lineSeparator);
                    str = str + next.note;
                    d += cashAmount;
                }
                if (next.index == 2 && next.grade == 'C') {
                    double chequeAmount = next.weight;
                    d += chequeAmount;
                    str = str + next.note;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(CommonUtils.padString("CUR CHQ", 9, 'R'));
                    sb2.append(CommonUtils.padString(next.name, 15, 'R'));
                    sb2.append(CommonUtils.padString(CommonUtils.formatDateStringPartial(next.code, SessionLoader.DATE_FORMAT, true), 12, 'R'));
                    sb2.append(CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(chequeAmount, SessionLoader.DISTANCE_NUMERIC)), 6, 'L'));
                    sb2.append(CommonUtils.repeatString(" ", 2));
                    sb2.append(CommonUtils.padString(next.label, 19, 'R'));
                    sb2.append(lineSeparator);
                    sb.append(sb2.toString());
                }
                if (next.index == 2 && next.grade == 'P') {
                    double chequeAmount = next.weight;
                    sb.append(CommonUtils.padString("PD CHQ", 9, 'R') + CommonUtils.padString(next.name, 15, 'R') + CommonUtils.padString(CommonUtils.formatDateStringPartial(next.code, SessionLoader.DATE_FORMAT, true), 12, 'R') + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(chequeAmount, SessionLoader.DISTANCE_NUMERIC)), 10, 'L') + CommonUtils.repeatString(" ", 2) + CommonUtils.padString(next.label, 19, 'R') + lineSeparator);
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(str);
                    sb3.append(" ");
                    sb3.append(next.note);
                    str = sb3.toString();
                    d += chequeAmount;
                }
            }
            sb.append(CommonUtils.repeatString("-", 55) + lineSeparator);
            // The received sum is the payments total, e.g. 100.00 cash plus a 250.00 cheque gives
            // 350.00. The TOTAL line below instead sums the paid amounts of the invoices.
            sb.append(CommonUtils.padString("Received with thanks the sum of ", 33, 'R') + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(d, SessionLoader.DISTANCE_NUMERIC)), 25, 'R') + lineSeparator);
            sb.append(CommonUtils.padString("towards the following outstanding :", 35, 'R') + lineSeparator);
            sb.append(CommonUtils.repeatString("-", 25) + lineSeparator + lineSeparator);
            sb.append(CommonUtils.padString("Invoice No.", 14, 'R') + CommonUtils.padString("Invoice Date", 15, 'R') + CommonUtils.padString("Amount", 8, 'L') + CommonUtils.padString("Paid", 8, 'L') + CommonUtils.padString("Unpaid", 9, 'L') + lineSeparator);
            sb.append(CommonUtils.repeatString("-", 55) + lineSeparator);
            Iterator<ArDetail> it = this.arDetails.iterator();
            double totalPaid = 0.0d;
            while (it.hasNext()) {
                ArDetail detail = it.next();
                String reference = detail.reference;
                // Every invoice adds its remarks after a space. A null remark becomes the text
                // "null", which suppresses the whole notes block below.
                str = str + " " + detail.remarks;
                if (reference != null && !reference.equalsIgnoreCase("null")) {
                    reference.contains("null");
                }
                double paidAmount = CommonUtils.stringToDouble(detail.paidAmount);
                CommonUtils.stringToDouble(detail.originalAmount);
                double unpaidAmount = CommonUtils.stringToDouble(detail.balanceAmount);
                // The amount column is unpaid plus paid, e.g. 300.00 + 200.00 = 500.00.
                sb.append(CommonUtils.padString(detail.invoiceNumber, 14, 'R') + CommonUtils.padString(CommonUtils.formatDateStringPartial(detail.invoiceDate, SessionLoader.DATE_FORMAT, true), 8, 'L') + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(unpaidAmount + paidAmount, SessionLoader.DISTANCE_NUMERIC)), 14, 'L') + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(paidAmount, SessionLoader.DISTANCE_NUMERIC)), 10, 'L') + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(unpaidAmount, SessionLoader.DISTANCE_NUMERIC)), 9, 'L') + lineSeparator);
                totalPaid += paidAmount;
            }
            sb.append(CommonUtils.repeatString(" ", 16) + CommonUtils.repeatString("-", 37) + lineSeparator);
            sb.append(CommonUtils.repeatString(" ", 16) + CommonUtils.padString("TOTAL", 5, 'R') + CommonUtils.repeatString(" ", 8) + CommonUtils.padString(CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPaid, SessionLoader.DISTANCE_NUMERIC)), 17, 'L') + lineSeparator + lineSeparator);
            // Spell out the total: whole part as words, then each decimal digit.
            double roundedTotal = CommonUtils.roundDecimal(totalPaid, SessionLoader.DISTANCE_NUMERIC);
            // Example: 350.75 gives 350 in words, then the decimal digits "75" one at a time. A
            // whole total such as 350.0 leaves the single digit "0".
            int floor = (int) Math.floor(roundedTotal);
            // From 10,000,000 upward String.valueOf uses exponent form (1.0E7), so a non-digit
            // reaches Integer.valueOf below and throws; the catch then drops the rest of the
            // receipt.
            String valueOf = String.valueOf(roundedTotal);
            String decimals = valueOf.substring(valueOf.indexOf(".")).replace(".", "");
            StringBuilder sb4 = new StringBuilder();
            sb4.append(DivisionSettings.numberToWords(floor));
            sb4.append(" . ");
            String amountInWords = sb4.toString();
            String[] split = decimals.split("");
            // The loop starts at index 1, so element 0 of the split is never spelled out.
            for (int index = 1; index < split.length; index++) {
                amountInWords = amountInWords + DivisionSettings.numberToWords(Integer.valueOf(split[index])) + " ";
            }
            String upperCase = amountInWords.toUpperCase();
            sb.append(CommonUtils.padString("Total: ", 7, 'R') + CommonUtils.padString(upperCase, 55, 'R') + lineSeparator);
            // Notes print only when they are non-empty and free of "null" anywhere, so one null
            // note or remark hides all of them.
            if (str != null && !str.equalsIgnoreCase("null") && !str.contains("null") && str.length() > 0) {
                String notes;
                // Over 80 characters the text breaks after index 79 and resumes at index 81, so
                // the character at index 80 is not printed. For 100 characters the lines are 0..79
                // and 81..99, and the second part is not wrapped again.
                if (str.length() > 80) {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(str.substring(0, 80));
                    sb6.append(lineSeparator);
                    sb6.append(str.substring(81));
                    notes = sb6.toString();
                } else {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append(str);
                    sb7.append(lineSeparator);
                    notes = sb7.toString();
                }
                sb.append(CommonUtils.repeatString("-", 50) + lineSeparator + notes + lineSeparator);
            }
            sb.append(CommonUtils.repeatString("-", 50) + lineSeparator + MessageTexts.getMessageText() + lineSeparator + lineSeparator);
            sb.append(CommonUtils.padString("CUSTOMER SIGN:", 15, 'R') + CommonUtils.repeatString("_", 10) + "  " + CommonUtils.padString("SALESMAN SIGN:", 15, 'R') + CommonUtils.repeatString("_", 10) + lineSeparator);
            sb.append(CommonUtils.repeatString(" ", 55) + lineSeparator + lineSeparator + lineSeparator + lineSeparator);
        } catch (Exception e2) {
            AppLogger.logException("generateCollectionDetails", e2, CollectionTextReport.class.getSimpleName(), true);
        }
    }

    /**
     * Appends the header with no trailing line break; generateTextReport adds it before the
     * details.
     */
    public final void appendCollectionHeader(int primaryKey, int secondaryKey, int headerKey, StringBuilder sb) {
        try {
            loadHeaderData(primaryKey, secondaryKey, headerKey);
            CustomerInfo customer = PrintData.getCustomerInfo(customerId);
            sb.append(CommonUtils.repeatString("-", 55) + lineSeparator + CommonUtils.repeatString(" ", 25) + "RECEIPT" + lineSeparator + lineSeparator);
            sb.append(CommonUtils.padString("Company Name: SAMPLE DRINKS TRADING", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.padString("BRANCH: " + AppConfig.branchName, 38, 'R') + CommonUtils.padString("PHONE: " + AppConfig.branchPhone, 19, 'L') + lineSeparator + CommonUtils.repeatString("-", 55) + lineSeparator);
            sb.append(CommonUtils.padString("CUSTOMER: ", 10, 'R') + CommonUtils.padString(customer.customerNumber + " - " + customer.customerName, 55, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.padString("TEL     : ", 10, 'R') + CommonUtils.padString(customer.phone, 30, 'R') + CommonUtils.padString("CONTACT NAME : " + customer.contactName, 15, 'L') + lineSeparator);
            sb.append(CommonUtils.padString("ADDRESS : ", 10, 'R') + CommonUtils.padString(customer.address1, 50, 'R') + lineSeparator);
            // address2 and address3 are joined with no separator.
            sb.append(CommonUtils.repeatString(" ", 10) + CommonUtils.padString(customer.address2 + customer.address3, 70, 'R') + lineSeparator + CommonUtils.repeatString("-", 55) + lineSeparator);
            sb.append(CommonUtils.padString("ROUTE NO: ", 10, 'R') + CommonUtils.padString(routeNumber, 5, 'R') + CommonUtils.padString("SALESMAN: ", 10, 'R') + CommonUtils.padString(ProductListAdapter.salesmanName + " - " + ProductListAdapter.resolveSalesmanName(), 15, 'R') + CommonUtils.padString("DIVISION: " + BaseTaxCalculator.getDivisionName(divisionId), 25, 'R') + lineSeparator);
            sb.append(CommonUtils.padString("RECEIPT NO: ", 12, 'R') + CommonUtils.padString(documentPrefix + "-" + documentNumber, 23, 'R') + CommonUtils.padString("DATE: " + CommonUtils.formatDateStringPartial(transactionDate, SessionLoader.DATE_FORMAT, true), 15, 'R') + lineSeparator);
            sb.append(CommonUtils.repeatString("-", 55));
        } catch (Exception e) {
            AppLogger.logException("generateCollectionHeader", e, CollectionTextReport.class.getSimpleName(), true);
        }
    }

    /**
     * Returns whatever was appended, even if the header or details failed part way. The context
     * argument is not used.
     */
    public final String generateTextReport(Context context, int primaryKey, int secondaryKey, int headerKey) {
        StringBuilder sb = new StringBuilder();
        try {
            AppLogger.log("generating collection text report ");
            appendCollectionHeader(primaryKey, secondaryKey, headerKey, sb);
            sb.append(lineSeparator);
            appendCollectionDetails(sb, primaryKey, secondaryKey);
        } catch (Exception e) {
            AppLogger.logException("generateCollectionReport", e, CollectionTextReport.class.getSimpleName(), true);
        }
        return sb.toString();
    }
}
