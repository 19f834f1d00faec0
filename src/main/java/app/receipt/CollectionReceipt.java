/*
 * Builds the ZPL text of a printed collection receipt by appending lines to a caller-supplied
 * StringBuilder. The header method loads the document header and customer record through inherited
 * PrintData loaders and prints the branch, customer, route, salesman, division, receipt number and
 * date; it also stores the division description in the public division field. The details method
 * loads payment and AR rows and prints one row for each recognised payment type, summing what was
 * paid. It then lists each invoice with its amount, paid and unpaid values and spells the paid
 * total out in words, followed by the collected notes and the signature lines. Both methods log
 * and swallow any exception, so the builder keeps whatever was appended before the failure.
 */
package app.receipt;

import app.logging.AppLogger;

import java.math.BigDecimal;

import app.customer.CustomerInfo;
import app.printer.PrintData;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.model2.ArDetail;
import app.model2.PaymentDetail;
import app.util.CommonUtils;

public final class CollectionReceipt extends PrintData {

    // Configuration constants
    private static final String RECEIPT_TITLE = "RECEIPT";
    /**
     * A single dash, repeated by replicateString to build rule lines of 120, 110 or 60 characters.
     */
    private static final String DASH_LINE = "-";

    /**
     * Division description assigned by generateCollectionHeader from divisionId; it keeps its
     * previous value, initially null, until that method reaches the assignment.
     */
    public String division;
    /**
     * Passed unchanged as the third argument to loadHeaderData; nothing in this class changes it
     * from 0.
     */
    public int offset = 0;

    /**
     * Prints the payment table, the invoice table, the paid total in words, the collected notes
     * and the signature lines. The inherited paymentDetails and arDetails lists are read only
     * after the two load calls made with the given document number and prefix.
     */
    public final void generateCollectionDetails(StringBuilder zplBuilder, int documentNumber,
                                                int documentPrefix) {
        try {
            // Load payment and AR details
            loadPaymentDetails(documentNumber, documentPrefix);
            loadArDetails(documentNumber, documentPrefix);

            // Generate payment details section header data
            zplBuilder.append(CommonUtils.getZplTextLine("Payment", 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Cheque", 150, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Date" , 350, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Amount", 500, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Bank & Branch", 650, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));
            // amount holds only the latest cash value. totalPaidAmount adds every printed payment
            // unrounded, and rounding is applied only when the total is printed.
            double amount = 0.00;
            double paidAmount = 0.00;
            double totalPaidAmount = 0.00;

            // Collects the note of every printed payment and the comment of every invoice, printed
            // later below the amount in words.
            String noteAmount = "";
            // Rows whose index and grade match none of the four cases below are neither printed
            // nor counted in the total, for example an index 2 row with grade 'B'.
            for (PaymentDetail sample : paymentDetails) {
                if (sample.index == 1)     // Cash
                {
                    amount = sample.weight;
                    // A cash row fills only the payment and amount columns, and the amount call
                    // passes true as its final flag, as the last column of every row does.
                    zplBuilder.append(CommonUtils.getZplTextLine("CASH",        10,  false, false));
                    zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(amount, SessionLoader.amountDecimals)), 500, false, true));

                    noteAmount = noteAmount + sample.note;
                    totalPaidAmount += amount;
                }

                // Current cheque: name goes in the cheque column, code is formatted as the date
                // and label fills the bank column. Its note is appended with no separator.
                if (sample.index == 2)     // 'C' cheque
                {
                    if (sample.grade == 'C') {
                        String chqName = sample.name;
                        String chqNumber = sample.label;
                        String chqDate = sample.code;
                        double chqAmount = sample.weight;

                        noteAmount = noteAmount + sample.note;

                        zplBuilder.append(CommonUtils.getZplTextLine("CUR CHQ", 10, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(chqName, 150, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.getFormattedDate(chqDate, SessionLoader.dateFormat, true), 350, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(chqAmount, SessionLoader.amountDecimals)), 500, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(chqNumber, 650, false, true));
                        totalPaidAmount += chqAmount;
                    }
                }
                if (sample.index == 2)     // 'P' cheque
                {
                    if (sample.grade == 'P') {
                        String chqName = sample.name;
                        String chqNumber = sample.label;
                        String chqDate = sample.code;
                        double chqAmount = sample.weight;

                        zplBuilder.append(CommonUtils.getZplTextLine("PD CHQ", 10, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(chqName, 150, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.getFormattedDate(chqDate, SessionLoader.dateFormat, true), 350, false, false));

                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(chqAmount, SessionLoader.amountDecimals)), 500, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(chqNumber, 650, false, true));

                        // Unlike the other payment types, a post-dated cheque note is joined with
                        // a leading space.
                        noteAmount = noteAmount  + " " + sample.note;
                        totalPaidAmount += chqAmount;
                    }
                }

                if (sample.index == 6)     // Card payment
                {
                    if (sample.grade == 'B') {
                        String cardNo = sample.name;
                        String approvalNo = sample.label;
                        String zDate = sample.code;

                        // The card amount is added to the total unrounded, like the other types,
                        // before it is printed.
                        totalPaidAmount += sample.weight;

                        noteAmount = noteAmount + sample.note;
                        zplBuilder.append(CommonUtils.getZplTextLine("Card Pay", 10, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(cardNo, 150, false, false));
                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.getFormattedDate(zDate, SessionLoader.dateFormat, true), 350, false,
                                false));
                        zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(sample.weight, SessionLoader.amountDecimals)), 500, false,
                                false));
                        zplBuilder.append(CommonUtils.getZplTextLine(approvalNo, 650, false, true));
                    }
                }
            }

            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));
            // END OF PAYMENT DETAILS ZPL

            // START OF AR DETAILS ZPL
            zplBuilder.append(CommonUtils.getZplTextLine("Received with thanks the sum of ", 10, false, false));
            // This sum covers the payment rows. The TOTAL line further down sums the paid amounts
            // of the invoice rows instead, so the two figures come from different lists.
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPaidAmount, SessionLoader.amountDecimals)), 500, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine("towards the following outstanding :", 10, false, true));

            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 60), 10, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine("Invoice No.", 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Invoice Date", 200, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Amount", 350, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Paid", 500, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("Unpaid", 600, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));

            double unPaidAmount = 0.00;

            String invoiceNo = "";
            String invoiceDate = "";

            double totalPayment = 0.00;
            for (ArDetail snapDetail : arDetails) {
                String invoicePrefix = snapDetail.invoicePrefix;

                // Invoice comments go into the same note text as payment notes, each after a
                // space.
                noteAmount = noteAmount + " " + snapDetail.comment;
                if (invoicePrefix != null && !invoicePrefix.equalsIgnoreCase("null") && !invoicePrefix.contains("null")) {
                }

                // The prefix and number are joined with no separator, so prefix "A" and number
                // 1024 give A1024.
                invoiceNo = snapDetail.invoicePrefix + snapDetail.invoiceNumber;
                paidAmount = CommonUtils.stringToDouble(snapDetail.amountPaid);
                unPaidAmount = CommonUtils.stringToDouble(snapDetail.balanceAmount);

                invoiceDate = CommonUtils.getFormattedDate(snapDetail.invoiceDate, SessionLoader.dateFormat, true);

                zplBuilder.append(CommonUtils.getZplTextLine(invoiceNo, 10, false, false));
                zplBuilder.append(CommonUtils.getZplTextLine(invoiceDate, 200, false, false));
                // The Amount column is derived as unpaid plus paid, so 300.00 paid with a 200.00
                // balance prints 500.00.
                zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(unPaidAmount + paidAmount, SessionLoader.amountDecimals)), 350, false, false));
                zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(paidAmount, SessionLoader.amountDecimals)), 500, false, false));
                zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(unPaidAmount, SessionLoader.amountDecimals)), 600, false, true));
                // Adds the unrounded paid value; this sum feeds both the TOTAL line and the amount
                // in words.
                totalPayment += paidAmount;
            }
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 200, false, true));

            zplBuilder.append(CommonUtils.getZplTextLine("TOTAL", 200, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPayment, SessionLoader.amountDecimals)), 500, false, true));
            // total payment in words: whole part, then each decimal digit
            double textAmount = Double.parseDouble(CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPayment, SessionLoader.amountDecimals)));
            // Parsing the rounded, formatted string keeps the words in line with the printed
            // TOTAL. digits is the whole part, so 1250.75 gives 1250.
            int digits =  (int) Math.floor(textAmount);
            BigDecimal plainAmount = BigDecimal.valueOf(textAmount);
            // BigDecimal.valueOf uses the double's shortest string form, and forcing a scale of at
            // least 1 guarantees a decimal point for indexOf. For example, 1250.75 stays
            // "1250.75", while 1.0E7, whose scale is -6, becomes "10000000.0".
            String plainText = plainAmount.setScale(Math.max(plainAmount.scale(), 1)).toPlainString();
            String decimalValue = plainText.substring(plainText.indexOf("."));
            // Holds the decimal digits without the point, such as "75", or "0" for a whole amount.
            String cents = (decimalValue.replace(".",""));
            String decimals = "";
            decimals = DivisionSettings.getDigitWord(digits) + " . ";
            // split("") yields one element per character. Older Java releases also put an empty
            // string first, and the first branch skips it so that Integer.parseInt never sees an
            // empty string.
            String [] partialTxt = cents.split("");
            if (partialTxt[0].equals("")) {
                for (int i = 1; i <  partialTxt.length; i++) {
                    decimals =  decimals + DivisionSettings.getDigitWord( Integer.parseInt(partialTxt[i])) + " ";
             }
           }
            else {
                // Each decimal digit is spelled out on its own. So 1250.75 becomes the words for
                // 1250, then " . ", then the words for 7 and for 5, all upper-cased below.
                for (String digit: partialTxt){
                    decimals =  decimals + DivisionSettings.getDigitWord(Integer.parseInt(digit)) + " ";
                }
            }
            decimals = decimals.toUpperCase();
            CommonUtils.incrementPrintYOffset();
            zplBuilder.append(CommonUtils.getZplTextLine("Total: " + decimals, 10, false, true));


            // Notes print only when the text is non-empty and contains no "null" substring
            // anywhere. Because concatenating a null String yields "null", a single null note or
            // comment suppresses the whole block.
            if(!noteAmount.equalsIgnoreCase("null") && !noteAmount.contains("null") && noteAmount.length() > 0)
            {

                // Text longer than 80 characters is split only once: the first 80 go on one line
                // and all the rest on a second. For example, 130 characters print as 80 and 50.
                if (noteAmount.length() > 80) {
                    String line1 = noteAmount.substring(0, 80);
                    String line2 = noteAmount.substring(80);
                    zplBuilder.append(CommonUtils.getZplTextLine(line1, 10, false, true));
                    zplBuilder.append(CommonUtils.getZplTextLine(line2, 10, false, true));
                } else {
                    zplBuilder.append(CommonUtils.getZplTextLine(noteAmount, 10, false, true));
                }
                // When notes print, this rule and the one right after the block produce two
                // consecutive 110-dash lines.
                zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 110), 10, false, true));
            }

            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 110), 10, false, true));
            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
            // Both signature labels share one row. The salesman label starts at x 400, and only
            // that second call passes true as the final flag.
            zplBuilder.append(CommonUtils.getZplTextLine("CUSTOMER SIGN:" + CommonUtils.replicateString("_", 20), 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("SALESMAN SIGN:" + CommonUtils.replicateString("_", 20), 400, false, true));
            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
        } catch (Exception e) {
         // Any exception, such as a failed load or a digit Integer.parseInt rejects, is logged and
         // not rethrown. Text already appended to zplBuilder stays there.
         AppLogger.logException("generateCollectionDetails", e, this.getClass().getSimpleName(), true);
        }
    }


    // COLLECTION SPECIFIC ZPL GENERATORS
    public final void generateCollectionHeader(StringBuilder zplBuilder, int docNo, int branchCode) {
        // customerId, divisionId, documentPrefix, documentNumber and transactionDate are inherited
        // fields read after loadHeaderData, which also receives the public offset.
        try {
            // Load collection header data
            loadHeaderData(docNo, branchCode,offset);
            // A null customer record makes the field reads below throw. The catch then logs it
            // before any line has been appended.
            CustomerInfo customerDetails = loadCustomerDetails(customerId);

            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();

            // Generate receipt header data with boundaries
            String name = customerDetails.customerCode + " - " + customerDetails.customerName;
            String phone = customerDetails.phone;
            // The three address lines are joined with no separator between them.
            String address1 = customerDetails.addressLine1 + customerDetails.addressLine2 + customerDetails.addressLine3;
            String contactPerson = customerDetails.contactName;

            // Stored in the public division field as well as printed, so the value outlives this
            // call.
            division = CommonUtils.getDivisionDescription(divisionId);

            // Top boundary line
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));

            zplBuilder.append(CommonUtils.getZplTextLine(RECEIPT_TITLE, 350, false, true));
            // Branch names longer than 45 characters are cut to their first 45.
            zplBuilder.append(CommonUtils.getZplTextLine("BRANCH: " + (AppConfig.branchName.length() > 45 ? AppConfig.branchName.substring(0, 45) : AppConfig.branchName), 10, true, false));
            zplBuilder.append(CommonUtils.getZplTextLine("PHONE: " + AppConfig.branchPhone, 500, false, true));

            // Middle section boundary
            String cusName = name;
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine("CUSTOMER: " + cusName, 10, true, true));
            zplBuilder.append(CommonUtils.getZplTextLine("TEL     : " + phone, 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("CONTACT NAME : " + contactPerson, 450, true, true));
            zplBuilder.append(CommonUtils.getZplTextLine("ADDRESS : " + address1, 10, true, true));

            // Bottom boundary
            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));

            String salesman = CustomerQueries.salesmanCode + " - " + CustomerQueries.resolveSalesmanName();
            // Code, separator and name together are capped at 21 characters. With a 4-character
            // code, the " - " leaves 14 characters for the name.
            if (salesman.length() > 21)
                salesman = salesman.substring(0,21);

            zplBuilder.append(CommonUtils.getZplTextLine("ROUTE NO: " + RouteSettings.routeNumber, 10, false, true));
            zplBuilder.append(CommonUtils.getZplTextLine("SALESMAN: " + salesman, 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("DIVISION: " + division, 520, false, true));
            // The printed number comes from the inherited documentPrefix and documentNumber
            // fields, not from this method's parameters; prefix 3 and number 125 print 3-125.
            zplBuilder.append(CommonUtils.getZplTextLine("RECEIPT NO: " + documentPrefix + "-" + documentNumber, 10, false, false));
            zplBuilder.append(CommonUtils.getZplTextLine("DATE: " + transactionDate, 520, false, true));

            zplBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString(DASH_LINE, 120), 10, false, true));
        } catch (Exception e) {
        AppLogger.logException("generateCollectionHeader", e, getClass().getSimpleName(), true);
        }
    }

}
