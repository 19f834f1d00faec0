/*
 * Builds a plain-text receipt for an order or invoice, 48 columns wide with CRLF line ends, from
 * header, customer and item data. generateOrderReport is the entry point. It stores the context
 * and lets appendOrderHeader load the header data and write the centred heading lines, customer
 * block and column headings. It then loads the transaction items, and appendOrderFooter appends
 * the item table built by generateItemDetails, a message, signature lines and a tax notice. The
 * per-line figures and totals live in public instance fields that each generateItemDetails call
 * resets, so an instance carries state between calls. getHsnCode and wrapText are static helpers
 * for HSN lookup and word wrapping.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;
import android.database.Cursor;

import app.view.ViewInflater;

import app.util.CommonUtils;
import app.util.SyncState;

import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.SessionLoader;

import app.db2.DbCommon;

import app.fragments.CustomerHomeFragment;

import app.model2.TransactionItem;

import app.printer.PrintData;

import app.customer.CustomerInfo;

import app.constants.TransactionTypes;

/**
 * The header fields (salesmanName, documentNumber, transactionDate, customerId and others),
 * transactionItems and the loaders that fill them are inherited, not declared here.
 */
public final class ReceiptBuilder extends PrintData {
    /**
     * Set by generateOrderReport and passed to getHsnCode for each item line, where it is used to
     * name the class in failure logs.
     */
    public Context context=null;
    /**
     * totalAmount, totalSavings and runningTotal are accumulated over all items. The other fields
     * hold only the values of the item currently being printed.
     */
    public double totalAmount;
    public double discountAmount;
    public double grossAmount;
    public double quantity;
    public double totalSavings=0;
    public String itemName;
    public double lineNetAmount,runningTotal;

    /**
     * Returns the HSNCode of the first RtHSNMaster row whose HSNID matches, or "" when no row
     * matches or the query throws. The cursor is closed in every case. The id is an int, so the
     * concatenated SQL holds only digits and possibly a minus sign.
     */
    public static String getHsnCode(Context context, int code) {
        String res = "";
        Cursor cursor = null;

        try {
            SyncState sh = SyncState.getInstance();
            String sql = "SELECT HSNCode FROM RtHSNMaster WHERE HSNID = " + String.valueOf(code);
            cursor = sh.getDatabase().getRecordsByQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getString(cursor.getColumnIndex("HSNCode"));
            }
        } catch (Exception ex) {
            AppLogger.logException("getHSNCode", ex, context.getClass().getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return res;
    }


    /**
     * Splits text at spaces into lines of at most 48 characters joined by CRLF. The line count
     * starts as the length divided by 48, rounded up, and grows while more than 48 characters remain.
     */
    public static String wrapText(String text) {
        int lineWidth = 48; // Define the maximum width of each line
        // Example: 100 characters plan 3 lines at first. Empty text plans 0 lines and returns "".
        int lines = (int) Math.ceil((double) text.length() / (double) lineWidth);
        StringBuilder result = new StringBuilder();
        int startIndex = 0;
        int nonLengthString=0;
        for (int i = 0; i < lines; i++) {
            String temp;
            if (text.length() - startIndex > 48) {
                // lineWidth always equals startIndex + 48 here, because both move by the same
                // step, so temp is a full 48-character window.
                temp = text.substring(startIndex, lineWidth);
                // Every window but the last is broken at its last space. Without one, the whole
                // window is taken and no character is dropped.
                int lastSpace = temp.lastIndexOf(" ");
                String lineText = lastSpace < 0 ? temp : temp.substring(0, lastSpace);
                // The characters after the last space are not printed on this line and are carried
                // into the next window.
                nonLengthString = lastSpace < 0 ? 0 : (temp.substring(lastSpace+1)).length();
                result.append(lineText);
                result.append("\r\n");
                // Example: a space at index 45 of the window prints 45 characters, leaves 2 over,
                // and advances startIndex by 46. This skips the space itself, so the next line
                // does not begin with it.
                startIndex = startIndex + (48-nonLengthString);
                lineWidth = lineWidth + (48-nonLengthString);
                // Breaking at a space leaves text behind, so if the last planned pass still had
                // more than 48 characters left, one more pass is added.
                if (i == lines - 1) {
                    lines++;
                }
            } else {
                // The final piece gets no trailing CRLF. Callers append their own.
                temp=text.substring(startIndex);
                result.append(temp);
            }
        }
        return result.toString();
    }


    /**
     * Builds the item table and its totals from transactionItems, which must already be loaded.
     * Each item prints three lines: name, quantity, MRP, rate and net; then HSN code and discount;
     * then tax. These line up with the headings written by appendOrderHeader. An exception
     * mid-loop is logged, and the text built so far is returned.
     */
    public final String generateItemDetails() {
        StringBuilder sb=null;
        AppLogger.info("generateItemTrnDetails", "CustomerHomeFragment");
        try {
                // runningTotal, totalAmount and totalSavings are reset at the start of each call.
                runningTotal = 0;
                totalAmount = 0;
                totalSavings = 0;
                sb=new StringBuilder();

                for (TransactionItem item:transactionItems) {

                    String hsnCode = item.extra;
                    itemName=item.unit;
                    // heading is the quantity, distance the per-unit price, tolerance is printed
                    // in the MRP column, and minCount is the HSN id looked up below.
                    quantity = item.heading;
                    grossAmount = quantity * item.distance;
                    discountAmount = quantity * item.width;
                    // A line's net is gross minus the discount plus the tax line, width and area
                    // being per unit. Example: quantity 2, distance 10, width 1 and area 0.5 give
                    // gross 20, discount 2, a tax line of 1.0 and net 19.
                    totalAmount = totalAmount + (grossAmount - discountAmount + quantity * item.area);

                    lineNetAmount = grossAmount - discountAmount + quantity * item.area;
                    // runningTotal is rounded to SessionLoader.amountDecimals after every line,
                    // while totalAmount stays unrounded. The two feed different printed totals.
                    runningTotal = CommonUtils.roundDecimal(runningTotal +lineNetAmount ,SessionLoader.amountDecimals);

                    // The field widths 12+1+8+1+8+1+8+1+8 make up the 48 columns. In the rate
                    // column a negative discount is added back: gross 20 with discount -2 prints
                    // 22. Otherwise the gross is printed.
                    String line = CommonUtils.addStringPadding(CommonUtils.nullToEmpty(itemName), 12, 'R') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding(String.valueOf(quantity), 8, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(item.tolerance), 8, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(discountAmount < 0 ? (grossAmount-discountAmount) : grossAmount), 8, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(lineNetAmount), 8, 'L') +
                            "\r\n";
                    sb.append(line);
                    // One database lookup is made per item. The disc field starts at column 26
                    // (12+1+8+1+3+1) and is 13 wide. A negative discount prints as 0.
                    sb.append(CommonUtils.addStringPadding(CommonUtils.nullToEmpty(getHsnCode(context, item.minCount)), 12, 'R') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding("", 8, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding("", 3, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(discountAmount >= 0 ? discountAmount : 0), 13, 'L') +
                            CommonUtils.buildSpaces(1) +
                            CommonUtils.addStringPadding("", 8, 'L') +
                            "\r\n");
                    // The 26 spaces put the tax amount directly under the discount figure.
                    sb.append(CommonUtils.buildSpaces(26)+CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(quantity * item.area), 13, 'L') + "\r\n");
                    // In discountMode 1, the discount is added and totalSavings is then replaced
                    // by the result of ViewInflater.computeRatio with 1 and 100. Other modes only
                    // add. A discount of zero or below changes nothing.
                    if (AppConfig.discountMode==1 && discountAmount>0) {
                        double num =1;
                        double den = 100.0;
                        totalSavings = totalSavings + discountAmount;
                        double res = ViewInflater.computeRatio(discountAmount, num, den, totalSavings);
                        totalSavings = res;
                    } else if (discountAmount>0) {
                        totalSavings = totalSavings + discountAmount;
                    }
                }
                sb.append(CommonUtils.replicateString("-", 48));
                sb.append("\r\n");
                // Total Amt shows the unrounded totalAmount. The widths are 24 spaces, then 11,
                // then 13.
                sb.append(CommonUtils.buildSpacesConcat(24)+CommonUtils.addStringPadding("Total Amt : ", 11, 'R')+CommonUtils.addStringPadding(CommonUtils.getFormattedDecimalValue(totalAmount),13,'L')+"\r\n");
                sb.append(CommonUtils.replicateString("-", 48));
                sb.append("\r\n");
                sb.append(CommonUtils.replicateString("-", 48));
                sb.append("\r\n");
                String stringbuffer = CommonUtils.addStringPadding("Total Savings: " + CommonUtils.getFormattedDecimalValue(totalSavings), 48, 'R');
                sb.append(stringbuffer);
                sb.append("\r\n");
                sb.append(CommonUtils.replicateString("-", 48));
                sb.append("\r\n");
                // runningTotal is rounded to amountDecimals and then to the nearest whole number
                // by Math.round, with halves going up: 123.5 prints as 124.
                String InvoiceValueString = "Total Invoice Value (In Rupees) : "+
                        CommonUtils.getFormattedDecimalValue(Math.round(CommonUtils.getRoundedValue(runningTotal,SessionLoader.amountDecimals)));
                sb.append("\r\n");
                sb.append(CommonUtils.addStringPadding(InvoiceValueString, 48, 'R'));
                sb.append("\r\n");
        } catch (Exception ex) {
            AppLogger.logException("generateItemTrnDetails", ex, ReceiptBuilder.class.getSimpleName(), true);
        }

        // The result is null only if a failure happens before the builder is created.
        return sb!=null?sb.toString():null;
    }


    /**
     * Appends the item table, message text, signature lines and tax notice. transactionItems and
     * context must be set first, as generateOrderReport does. If generateItemDetails returns null,
     * StringBuilder.append writes the text "null".
     */
    public final void appendOrderFooter(StringBuilder stringBuilder) {
        try {
            AppLogger.info("generateOrderDetails", "CustomerHomeFragment");
            stringBuilder.append(generateItemDetails());
            stringBuilder.append("\r\n");
            stringBuilder.append(DbCommon.getMessageText());
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            // A 14-wide label plus 24 underscores gives a 38-character signature line.
            stringBuilder.append(CommonUtils.addStringPadding("CUSTOMER SIGN:", 14, 'R') + CommonUtils.replicateString("_", 24));
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append(CommonUtils.addStringPadding("SALESMAN SIGN:", 14, 'R') + CommonUtils.replicateString("_", 24));
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            String tcsText = "TCS would be charged and collected on billing value from the customers as per provisions of the Income-tax Act,1961";
            // This uses CommonUtils.wrapText with width 48, not this class's wrapText.
            stringBuilder.append(CommonUtils.wrapText(tcsText, 48));
            // Six line breaks end the footer.
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
        } catch (Exception e) {
            AppLogger.logException("generateOrderDetails", e, ReceiptBuilder.class.getSimpleName(), true);
        }

    }

    /**
     * Loads the header data and customer details, then writes the centred heading lines, the
     * customer block, the document number and the column headings. An exception stops the output
     * at that point, keeps what was already appended, and is logged.
     */
    public final void appendOrderHeader(int tranId, int refId, int tranType, StringBuilder orderHeader) {
        Exception e;

        // gstInfo is read before loadHeaderData runs, so it holds salesmanName as it stood when
        // this method was entered.
        String gstInfo = salesmanName;

        try {
            AppLogger.info("generateOrderHeader", "CustomerHomeFragment");
            this.loadHeaderData(tranId, refId, tranType);
            CustomerInfo cs = PrintData.loadCustomerDetails(customerId);

            if (salesmanCodeText != null && !salesmanCodeText.equals("null") && !salesmanCodeText.isEmpty()) {
                // Centring example: a 20-character text gives (48-20)/2 = 14 and is padded to 34
                // wide.
                int addLeftSpace = (48 - salesmanCodeText.length()) / 2;
                    orderHeader.append(CommonUtils.addStringPadding(salesmanCodeText, salesmanCodeText.length() + addLeftSpace, 'L'));
                orderHeader.append("\r\n");
            }
            String s = salesmanCode;
            int addLeftSpace;
            if (s  != null && !s .equals("null") && !s .isEmpty()) {
                // The text is split on CRLF, CR or LF, and each piece is centred on its own line.
                String[] textLines = s.split("\r\n|\r|\n");
                int i = 1;

                for (String textLine : textLines) {
                    addLeftSpace = (48 - textLine.length()) / 2;
                    if (i == textLines.length) {
                        orderHeader.append(CommonUtils.addStringPadding(textLine, textLine.length() + addLeftSpace, 'L'));
                    } else {
                        orderHeader.append(CommonUtils.addStringPadding(textLine, textLine.length() + addLeftSpace, 'L'));
                    }

                    orderHeader.append("\r\n");
                    ++i;
                }
            }

            if (AppConfig.contactNumber  != null && !AppConfig.contactNumber.equals("null") && !AppConfig.contactNumber.isEmpty()) {
                s = "Contact No:"+AppConfig.contactNumber;
                // 11 is the length of "Contact No:". A 10-digit number gives (48-10-11)/2 = 13.
                addLeftSpace = (48 - AppConfig.contactNumber.length()-11) / 2;
                orderHeader.append(CommonUtils.addStringPadding(s, s.length() + addLeftSpace, 'L'));
                orderHeader.append("\r\n");
            }

            s = "GST NO: " + gstInfo;
            // 8 is the length of "GST NO: ". salesmanName is not checked for null here; a null ends
            // the header at this point and is logged by the catch.
            addLeftSpace = (48 - gstInfo.length() - 8) / 2;
            orderHeader.append(CommonUtils.addStringPadding(s, gstInfo.length() + 8 + addLeftSpace, 'L'));
            orderHeader.append("\r\n");
            // 19 dashes, the 11-wide title and 18 dashes fill the 48 columns.
            orderHeader.append(CommonUtils.replicateString("-", 19));
            orderHeader.append(CommonUtils.addStringPadding("Tax Invoice", 11, 'R'));
            orderHeader.append(CommonUtils.replicateString("-", 18));
            orderHeader.append("\r\n");
            if (CustomerHomeFragment.unusedCounter > 0)
            {
                // 28 is the 9 letters of DUPLICATE plus 19 leading spaces, about (48-9)/2.
                orderHeader.append(CommonUtils.addStringPadding("DUPLICATE", 28, 'L'));
                orderHeader.append("\r\n");
            }
            String salesman = "Salesman: " + CustomerQueries.resolveSalesmanName();
            orderHeader.append(CommonUtils.addStringPadding(salesman, 48, 'R'));
            orderHeader.append("\r\n");
            String customer = "Customer: " + cs.customerCode + " - " + cs.customerName;

            // This goes through wrapText, which breaks the text at spaces where it can.
            orderHeader.append(wrapText(customer));
            orderHeader.append("\r\n");

            String address="Address: " + cs.address1 + "," + cs.address2;
            orderHeader.append(wrapText(address));
            orderHeader.append("\r\n");
            orderHeader.append(CommonUtils.addStringPadding(cs.city, 48, 'R'));
            orderHeader.append("\r\n");
            orderHeader.append(CommonUtils.addStringPadding("GST No : " + cs.gstNumber, 45 , 'R'));
            orderHeader.append("\r\n");
            orderHeader.append("\r\n");
            // TransactionTypes.order prints "ORDER NO:" and a literal 2 prints "INVOICE NO: ". Any
            // other type leaves the label blank.
            String orderNo = tranType == TransactionTypes.order ? "ORDER NO:" : (tranType == 2 ? "INVOICE NO: " : "");

            // The widths 12+15+1+20 make up the 48 columns.
            orderHeader.append(CommonUtils.addStringPadding(orderNo, 12, 'R'));
            orderHeader.append(CommonUtils.addStringPadding(documentPrefix+documentNumber, 15, 'R'));
            orderHeader.append(CommonUtils.buildSpacesConcat(1));
            orderHeader.append(CommonUtils.addStringPadding("Dt: "+ transactionDate, 20, 'R'));
            orderHeader.append("\r\n");
            // This unit heading sits in the 8-wide column under Qty.
            String formattedText = "(CS" + AppConfig.getPathSeparator() + "EA)";

            orderHeader.append(CommonUtils.replicateString("-", 48));
            orderHeader.append("\r\n");
            // These heading widths match the item lines in generateItemDetails, so both must
            // change together.
            orderHeader.append(CommonUtils.addStringPadding("Product Name", 12, 'R') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("Qty", 8, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("MRP", 8, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("Rate", 8, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("Net", 8, 'L'));
            orderHeader.append("\r\n");
            orderHeader.append(CommonUtils.addStringPadding("HSNCode", 12, 'R') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding(formattedText, 8, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("", 3, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("Disc", 13, 'L') + CommonUtils.buildSpaces(1) + CommonUtils.addStringPadding("", 8, 'L'));
            orderHeader.append("\r\n");
            orderHeader.append(CommonUtils.buildSpaces(26) + CommonUtils.addStringPadding("Tax", 13, 'L'));
            orderHeader.append("\r\n");
            orderHeader.append(CommonUtils.replicateString("-", 48));
            orderHeader.append("\r\n");
        } catch (Exception ex) {
            e = ex;
            AppLogger.logException("generateOrderHeader", e, ReceiptBuilder.class.getSimpleName(), true);
        }
    }

    /**
     * Entry point that returns the whole receipt. The order matters: context is set before the
     * footer, whose getHsnCode calls use it, and the items are loaded after the header and before
     * the footer, which reads transactionItems. Header and footer catch their own exceptions, so a
     * partial report can still be returned. A failure in loadTransactionItems skips the footer.
     */
    public final String generateOrderReport(Context context, int tranId, int refId, int tranType) {
        Exception e;
        StringBuilder orderReport=null;

        try {
            AppLogger.info("generateOrderReport", "CustomerHomeFragment");
            this.context = context;
            orderReport=new StringBuilder();
            this.appendOrderHeader(tranId, refId, tranType, orderReport);
            loadTransactionItems(tranId,refId);
            this.appendOrderFooter(orderReport);
        } catch (Exception ex) {
            e = ex;
            AppLogger.logException("generateOrderReport", e, ReceiptBuilder.class.getSimpleName(), true);
        }

        // The result is null only if a failure happens before the builder is created.
        return orderReport!=null?orderReport.toString():null;
    }
}
