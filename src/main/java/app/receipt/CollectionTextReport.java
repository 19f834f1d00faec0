/*
 * Builds a plain-text collection receipt with CRLF line endings and fixed-width columns made with
 * addStringPadding and replicateString. generateTextReport creates one StringBuilder, and
 * appendCollectionHeader writes the company, customer, route and receipt lines into it. A line
 * break follows, then appendCollectionDetails writes the payment lines, the invoice table, the
 * total in words, the notes, the message text and the signature line. Both append methods rely on
 * the inherited PrintData loaders to fill the fields they read. Each catches its own exceptions,
 * so a failure keeps whatever was already appended and the string is still returned.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;

import app.util.CommonUtils;
import app.sales.AppConfig;
import app.sales.DivisionSettings;
import app.sales.CustomerQueries;
import app.sales.SessionLoader;
import app.customer.CustomerInfo;
import app.db2.DbCommon;
import app.model2.ArDetail;
import app.model2.PaymentDetail;
import app.printer.PrintData;

import java.math.BigDecimal;
import java.util.Iterator;

public final class CollectionTextReport extends PrintData {
    /**
     * Every line the report writes ends with this CRLF pair.
     */
    public final String lineSeparator = "\r\n";

    /**
     * Appends the payment table, the received total, the invoice table with its paid total, the
     * paid total in words, the notes and the signature block to sb.
     */
    public final void appendCollectionDetails(StringBuilder sb, int primaryKey, int secondaryKey) {
        try {
            loadPaymentDetails(primaryKey, secondaryKey);
            loadArDetails(primaryKey, secondaryKey);
            sb.append(CommonUtils.addStringPadding("Payment", 7, 'R') + CommonUtils.replicateString(" ", 3) + CommonUtils.addStringPadding("Cheque", 6, 'R') + CommonUtils.replicateString(" ", 8) + CommonUtils.addStringPadding("Date", 6, 'R') + CommonUtils.replicateString(" ", 3) + CommonUtils.addStringPadding("Amount", 9, 'R') + CommonUtils.addStringPadding("Bank & Branch", 13, 'R') + lineSeparator);
            sb.append(CommonUtils.replicateString("-", 55) + lineSeparator);
            String paymentNotes = "";
            double receivedTotal = 0.0d;
            // receivedTotal sums cash and all cheque amounts, and paymentNotes collects the payment notes. Cash and
            // current-cheque notes are appended with no space, post-dated ones with a leading
            // space.
            for (PaymentDetail next : this.paymentDetails) {
                if (next.index == 1) {
                    double cashAmount = next.weight;
                    // Each amount in the report is rounded to SessionLoader.amountDecimals before
                    // formatting.
                    sb.append(CommonUtils.addStringPadding("CASH", 5, 'R') + CommonUtils.replicateString(" ", 21) + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(cashAmount, SessionLoader.amountDecimals)), 13, 'L') + lineSeparator);
                    paymentNotes = paymentNotes + next.note;
                    receivedTotal += cashAmount;
                }
                if (next.index == 2 && next.grade == 'C') {
                    double chequeAmount = next.weight;
                    receivedTotal += chequeAmount;
                    paymentNotes = paymentNotes + next.note;
                    StringBuilder sb2 = new StringBuilder();
                    // A current-cheque row holds the label, the cheque number from name, the date
                    // from code, the amount and the bank from label.
                    sb2.append(CommonUtils.addStringPadding("CUR CHQ", 9, 'R'));
                    sb2.append(CommonUtils.addStringPadding(next.name, 15, 'R'));
                    sb2.append(CommonUtils.addStringPadding(CommonUtils.getFormattedDate(next.code, SessionLoader.dateFormat, true), 12, 'R'));
                    // The amount field here is 6 wide, while the post-dated row uses 10.
                    sb2.append(CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(chequeAmount, SessionLoader.amountDecimals)), 6, 'L'));
                    sb2.append(CommonUtils.replicateString(" ", 2));
                    sb2.append(CommonUtils.addStringPadding(next.label, 19, 'R'));
                    sb2.append(lineSeparator);
                    sb.append(sb2.toString());
                }
                if (next.index == 2 && next.grade == 'P') {
                    double chequeAmount = next.weight;
                    sb.append(CommonUtils.addStringPadding("PD CHQ", 9, 'R') + CommonUtils.addStringPadding(next.name, 15, 'R') + CommonUtils.addStringPadding(CommonUtils.getFormattedDate(next.code, SessionLoader.dateFormat, true), 12, 'R') + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(chequeAmount, SessionLoader.amountDecimals)), 10, 'L') + CommonUtils.replicateString(" ", 2) + CommonUtils.addStringPadding(next.label, 19, 'R') + lineSeparator);
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(paymentNotes);
                    sb3.append(" ");
                    sb3.append(next.note);
                    paymentNotes = sb3.toString();
                    receivedTotal += chequeAmount;
                }
            }
            sb.append(CommonUtils.replicateString("-", 55) + lineSeparator);
            // The received total covers cash and both cheque grades from the loop above.
            sb.append(CommonUtils.addStringPadding("Received with thanks the sum of ", 33, 'R') + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(receivedTotal, SessionLoader.amountDecimals)), 25, 'R') + lineSeparator);
            sb.append(CommonUtils.addStringPadding("towards the following outstanding :", 35, 'R') + lineSeparator);
            sb.append(CommonUtils.replicateString("-", 25) + lineSeparator + lineSeparator);
            sb.append(CommonUtils.addStringPadding("Invoice No.", 14, 'R') + CommonUtils.addStringPadding("Invoice Date", 15, 'R') + CommonUtils.addStringPadding("Amount", 8, 'L') + CommonUtils.addStringPadding("Paid", 8, 'L') + CommonUtils.addStringPadding("Unpaid", 9, 'L') + lineSeparator);
            sb.append(CommonUtils.replicateString("-", 55) + lineSeparator);
            Iterator<ArDetail> it = this.arDetails.iterator();
            double totalPaid = 0.0d;
            while (it.hasNext()) {
                ArDetail detail = it.next();
                String reference = detail.invoiceReference;
                // Every invoice adds its remarks after a space. A null remark adds nothing.
                paymentNotes = paymentNotes + " " + (detail.comment != null ? detail.comment : "");
                if (reference != null && !reference.equalsIgnoreCase("null")) {
                    reference.contains("null");
                }
                // The Amount column prints unpaid plus paid, e.g. 200 paid and 300 unpaid give
                // 500, rather than totalInvoiceAmount.
                double paidAmount = CommonUtils.stringToDouble(detail.amountPaid);
                CommonUtils.stringToDouble(detail.totalInvoiceAmount);
                double unpaidAmount = CommonUtils.stringToDouble(detail.balanceAmount);
                sb.append(CommonUtils.addStringPadding(detail.invoiceNumber, 14, 'R') + CommonUtils.addStringPadding(CommonUtils.getFormattedDate(detail.invoiceDate, SessionLoader.dateFormat, true), 8, 'L') + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(unpaidAmount + paidAmount, SessionLoader.amountDecimals)), 14, 'L') + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(paidAmount, SessionLoader.amountDecimals)), 10, 'L') + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(unpaidAmount, SessionLoader.amountDecimals)), 9, 'L') + lineSeparator);
                // totalPaid sums the paid amounts of the invoices, so it can differ from the
                // received total printed above.
                totalPaid += paidAmount;
            }
            sb.append(CommonUtils.replicateString(" ", 16) + CommonUtils.replicateString("-", 37) + lineSeparator);
            // The TOTAL line shows the invoice paid total, not the received total.
            sb.append(CommonUtils.replicateString(" ", 16) + CommonUtils.addStringPadding("TOTAL", 5, 'R') + CommonUtils.replicateString(" ", 8) + CommonUtils.addStringPadding(CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPaid, SessionLoader.amountDecimals)), 17, 'L') + lineSeparator + lineSeparator);
            // Spell out the total: whole part as words, then each decimal digit.
            double roundedTotal = CommonUtils.roundDecimal(totalPaid, SessionLoader.amountDecimals);
            // The whole part is taken after rounding, e.g. 1234.56 gives 1234.
            int floor = (int) Math.floor(roundedTotal);
            // The plain form keeps at least one decimal digit, so 10,000,000 gives 10000000.0
            // rather than the exponent form 1.0E7.
            BigDecimal exactTotal = BigDecimal.valueOf(roundedTotal);
            String plainTotal = exactTotal.setScale(Math.max(1, exactTotal.scale())).toPlainString();
            // The digits after the point, e.g. 1234.56 gives "56" and 1234.0 gives "0".
            String decimals = plainTotal.substring(plainTotal.indexOf(".")).replace(".", "");
            StringBuilder sb4 = new StringBuilder();
            sb4.append(DivisionSettings.numberToWords(floor));
            sb4.append(" . ");
            String amountInWords = sb4.toString();
            // The empty lookahead splits between characters, so "56" becomes "5" and "6".
            String[] split = decimals.split("(?!^)");
            // The split yields one element per digit, and every element is spelled out.
            for (int index = 0; index < split.length; index++) {
                // The digits are spelled one at a time, so 56 becomes the words for 5 then 6, each
                // followed by a space, after the whole part and " . ".
                amountInWords = amountInWords + DivisionSettings.numberToWords(Integer.valueOf(split[index])) + " ";
            }
            // The words are uppercased and padded to 55 after the "Total: " label.
            sb.append(CommonUtils.addStringPadding("Total: ", 7, 'R') + CommonUtils.addStringPadding(amountInWords.toUpperCase(), 55, 'R') + lineSeparator);
            // Notes print only when they are non-empty and free of "null" anywhere, so one null
            // payment note hides all of them.
            if (paymentNotes != null && !paymentNotes.equalsIgnoreCase("null") && !paymentNotes.contains("null") && paymentNotes.length() > 0) {
                String notes;
                // Over 80 characters the text is broken into lines of 80 characters. For 100
                // characters the lines are 0..79 and 80..99.
                if (paymentNotes.length() > 80) {
                    StringBuilder sb6 = new StringBuilder();
                    String rest = paymentNotes;
                    // Each pass cuts exactly 80 characters with no regard to words, and the
                    // remainder of 80 or fewer goes on the last line.
                    while (rest.length() > 80) {
                        sb6.append(rest.substring(0, 80));
                        sb6.append(lineSeparator);
                        rest = rest.substring(80);
                    }
                    sb6.append(rest);
                    notes = sb6.toString();
                } else {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append(paymentNotes);
                    sb7.append(lineSeparator);
                    notes = sb7.toString();
                }
                // The notes block sits after a 50-dash rule and ends with an extra line break.
                sb.append(CommonUtils.replicateString("-", 50) + lineSeparator + notes + lineSeparator);
            }
            // The message text from DbCommon always prints, whether or not notes were shown.
            sb.append(CommonUtils.replicateString("-", 50) + lineSeparator + DbCommon.getMessageText() + lineSeparator + lineSeparator);
            sb.append(CommonUtils.addStringPadding("CUSTOMER SIGN:", 15, 'R') + CommonUtils.replicateString("_", 10) + "  " + CommonUtils.addStringPadding("SALESMAN SIGN:", 15, 'R') + CommonUtils.replicateString("_", 10) + lineSeparator);
            // A padding line and four line breaks end the receipt.
            sb.append(CommonUtils.replicateString(" ", 55) + lineSeparator + lineSeparator + lineSeparator + lineSeparator);
        } catch (Exception e2) {
            AppLogger.logException("generateCollectionDetails", e2, CollectionTextReport.class.getSimpleName(), true);
        }
    }

    /**
     * Appends the title, company, branch, customer, route and receipt lines; unlike the details
     * method, sb is the last parameter here.
     */
    public final void appendCollectionHeader(int primaryKey, int secondaryKey, int headerKey, StringBuilder sb) {
        try {
            loadHeaderData(primaryKey, secondaryKey, headerKey);
            CustomerInfo customer = PrintData.loadCustomerDetails(customerId);
            sb.append(CommonUtils.replicateString("-", 55) + lineSeparator + CommonUtils.replicateString(" ", 25) + "RECEIPT" + lineSeparator + lineSeparator);
            sb.append(CommonUtils.addStringPadding("Company Name: SAMPLE DRINKS TRADING", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("BRANCH: " + AppConfig.branchName, 38, 'R') + CommonUtils.addStringPadding("PHONE: " + AppConfig.branchPhone, 19, 'L') + lineSeparator + CommonUtils.replicateString("-", 55) + lineSeparator);
            // The customer number and name share one field padded to 55.
            sb.append(CommonUtils.addStringPadding("CUSTOMER: ", 10, 'R') + CommonUtils.addStringPadding(customer.customerNumber + " - " + customer.customerName, 55, 'R'));
            sb.append(lineSeparator);
            sb.append(CommonUtils.addStringPadding("TEL     : ", 10, 'R') + CommonUtils.addStringPadding(customer.phone, 30, 'R') + CommonUtils.addStringPadding("CONTACT NAME : " + customer.contactName, 15, 'L') + lineSeparator);
            sb.append(CommonUtils.addStringPadding("ADDRESS : ", 10, 'R') + CommonUtils.addStringPadding(customer.address1, 50, 'R') + lineSeparator);
            // address2 and address3 are joined with no space between them.
            sb.append(CommonUtils.replicateString(" ", 10) + CommonUtils.addStringPadding(customer.address2 + customer.address3, 70, 'R') + lineSeparator + CommonUtils.replicateString("-", 55) + lineSeparator);
            // The route number and salesman come from RouteRepository and CustomerQueries, not
            // from the loaded header fields.
            sb.append(CommonUtils.addStringPadding("ROUTE NO: ", 10, 'R') + CommonUtils.addStringPadding(String.valueOf(app.promotion.RouteRepository.routeNumber), 5, 'R') + CommonUtils.addStringPadding("SALESMAN: ", 10, 'R') + CommonUtils.addStringPadding(CustomerQueries.salesmanCode + " - " + CustomerQueries.resolveSalesmanName(), 15, 'R') + CommonUtils.addStringPadding("DIVISION: " + CommonUtils.getDivisionDescription(divisionId), 25, 'R') + lineSeparator);
            // The receipt number joins prefix and number with a hyphen, e.g. "CR-15".
            sb.append(CommonUtils.addStringPadding("RECEIPT NO: ", 12, 'R') + CommonUtils.addStringPadding(documentPrefix + "-" + documentNumber, 23, 'R') + CommonUtils.addStringPadding("DATE: " + CommonUtils.getFormattedDate(transactionDate, SessionLoader.dateFormat, true), 15, 'R') + lineSeparator);
            sb.append(CommonUtils.replicateString("-", 55));
        } catch (Exception e) {
            AppLogger.logException("generateCollectionHeader", e, CollectionTextReport.class.getSimpleName(), true);
        }
    }

    /**
     * Returns the header, one line break and the details as one string; whatever was appended
     * before a failure is still returned.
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
