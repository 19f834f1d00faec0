/*
 * Draws an order document onto an Android PdfDocument and, if asked, writes it to a file.
 * generateOrderReport sets up the paints and the first page, then calls the header, item-row and
 * signature-footer steps in turn. All of them draw on the shared canvas at the shared yPosition
 * and move it down through advanceLine or advanceLines, which start a new page when the bottom is
 * reached. Running totals (subtotal, totalTaxBase, totalCases, totalPieces) are fields that are
 * only ever added to, so they accumulate across calls on the same instance.
 */
package app.sales;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.customer.CustomerInfo;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.util.CommonUtils;

public final class OrderReportGenerator {
    public String itemCode;
    public String itemDescription;
    public double unitPrice;
    public double discountPercent;
    public double netAmount;
    public Context context = null;
    public double subtotal = 0.0;
    public double grossTotal;
    public double totalTaxBase;
    public Canvas canvas;
    public PdfDocument pdfDocument;
    public PdfDocument.Page currentPage;
    public PdfDocument.PageInfo pageInfo;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public double outstandingBalance = 0.0;
    public String orderType = "";
    public String paymentType = "";
    public final Paint regularPaint = new Paint();
    public final Paint boldPaint = new Paint();
    public float yPosition = 0;
    /**
     * Label and value columns: labels are drawn with right-aligned boldPaint, so they end at x
     * 110, and values are drawn left-aligned from x 120, leaving a 10-unit gap.
     */
    public final float labelX = 110;
    public final float valueX = 120;
    public final float phLabelX = 490;
    public final float phValueX = 500;
    public final float serialX = 20;
    public final float itemCodeX = 40;
    public final float itemDescX = 120;
    public final float qtyX = 300;
    public final float rateX = 350;
    public final float discountX = 400;
    public final float taxX = 470;
    /**
     * The item table's column x positions. Text drawn with boldPaint is right-aligned, so for
     * those columns these values are right edges.
     */
    public final float netX = 580;
    public String reportFilePath;
    public int totalQty = 0;
    public String uom;

    //--Quantity summary details
    public int totalCases = 0;
    public int totalPieces = 0;
    public String uomLabel = "";

    /**
     * Draws header, item rows and footer in that order, because each one moves the shared
     * yPosition down. Returns reportFilePath, which is only assigned when writeToSdcard is true
     * and is set to null when the file cannot be written;
     * otherwise the document is left open and unwritten for the caller. Any exception is logged
     * and the current reportFilePath is returned.
     */
    @SuppressWarnings("SameParameterValue")
    public final String generateOrderReport(PdfDocument pdfDoc, Context context, String documentNo, ArrayList<TransactionItem> orderItemList, double balanceAmount, boolean writeToSdcard, String directoryPath, CustomerInfo customerData) {
        try {
            this.context = context;
            outstandingBalance = balanceAmount;
            pdfDocument = pdfDoc;
            // Every page uses this same PageInfo, 595 wide and 880 high, which is also the height
            // advanceLine checks against.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 880, 1).create();
            regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            regularPaint.setColor(Color.BLACK);
            regularPaint.setTextSize(9);
            regularPaint.setTypeface(regularTypeface);
            boldPaint.setColor(Color.BLACK);
            boldPaint.setTextSize(9);
            // Despite its name, boldPaint starts with the regular typeface; what sets it apart is
            // right alignment. It switches to the bold typeface only for the column headings and
            // the totals line.
            boldPaint.setTextAlign(Paint.Align.RIGHT);
            boldPaint.setTypeface(regularTypeface);
            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();

            drawOrderHeader(orderItemList, documentNo, customerData);
            drawItemRows(orderItemList);
            drawSignatureFooter();

            pdfDocument.finishPage(currentPage);
            if (writeToSdcard) {
                File outputDir = new File(directoryPath);
                if (!outputDir.isDirectory() || !outputDir.exists()) {
                    outputDir.mkdirs();
                }

                // Any "/" in the customer code becomes "_", because a slash would be taken as a
                // directory separator in the file path.
                if (CustomerRepository.customerCode != null)
                    reportFilePath = directoryPath + "/Order_" + CustomerRepository.customerCode.replaceAll("/", "_") + "_" + OrderCounter.orderPrefix + "_" + documentNo + ".pdf";
                else
                    reportFilePath = directoryPath + "/Order_" + OrderCounter.orderPrefix + "_" + documentNo + ".pdf";
                File reportFile = new File(reportFilePath);
                try {
                    // An existing file is deleted first; in either case FileOutputStream creates
                    // the file again and writes the whole document into it.
                    if (reportFile.exists())
                        reportFile.delete();
                    else
                        reportFile.createNewFile();

                    try (FileOutputStream outputStream = new FileOutputStream(reportFile)) {
                        pdfDocument.writeTo(outputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    reportFilePath = null;
                }

                pdfDocument.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("generateOrderReport", ex, OrderReportGenerator.class.getSimpleName(), true);
        }
        return reportFilePath;
    }

    public final void drawOrderHeader(ArrayList<TransactionItem> orderItemList, String documentNo, CustomerInfo customerData) {
        try {
            // Any pricingMode other than 0 or 1 leaves paymentType at its earlier value, which is
            // "" on a new instance.
            if (OrderCalculator.pricingMode == 1)
                paymentType = "CREDIT";
            else if (OrderCalculator.pricingMode == 0)
                paymentType = "CASH";

            // A negative total quantity is labelled from the first item's category only: 3 gives
            // DAMAGE, 2 gives RETURN, any other value keeps the earlier orderType. An empty list
            // throws here, and the catch below then logs it.
            if (OrderCalculator.totalOrderQty < 0) {
                if (orderItemList.get(0).category == 3)
                    orderType = "DAMAGE";
                else if (orderItemList.get(0).category == 2)
                    orderType = "RETURN";
            } else
                orderType = "SALES";
            //--------------Order---------------
            Calendar cal = Calendar.getInstance();
            String timeStamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime());
            regularPaint.setTextAlign(Paint.Align.CENTER);
            advanceLines(4);
            // x 297 is about half the 595-wide page, so with center alignment the title sits in
            // the middle.
            canvas.drawText(orderType + " ORDER - " + paymentType, 297, yPosition, regularPaint);
            advanceLines(2);
            regularPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("DistributorCode: ", labelX, yPosition, boldPaint);
            canvas.drawText(AppConfig.distributorCode ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("DistributorName: ", labelX, yPosition, boldPaint);
            canvas.drawText(AppConfig.distributorName ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("Address: ", labelX, yPosition, boldPaint);
            canvas.drawText(AppConfig.distributorAddress ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("GST No.: ", labelX, yPosition, boldPaint);
            canvas.drawText(AppConfig.gstNumber ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("Phone Number: ", labelX, yPosition, boldPaint);
            canvas.drawText(AppConfig.distributorPhone ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("DocumentNo: ", labelX, yPosition, boldPaint);
            // With no document number, the header falls back to the counter's prefix and sequence,
            // e.g. "ORD-12".
            if (documentNo != null && !documentNo.isEmpty()) {
                canvas.drawText(documentNo ,valueX, yPosition, regularPaint);
            } else
                canvas.drawText(OrderCounter.orderPrefix + "-" + OrderCounter.orderSequence ,valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("DATE: ", labelX, yPosition, boldPaint);
            canvas.drawText(timeStamp , valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("SALESMAN: ", labelX, yPosition, boldPaint);
            canvas.drawText(CustomerQueries.salesmanCode + "," + CustomerQueries.resolveSalesmanName() , valueX, yPosition, regularPaint);
            canvas.drawText("Ph: ", phLabelX, yPosition, boldPaint);
            canvas.drawText(CommonUtils.nullToEmpty(CustomerQueries.salesmanPhone) , phValueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("ROUTE: ", labelX, yPosition, boldPaint);
            canvas.drawText(RouteSettings.routeCode + "," + RouteSettings.routeName , valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText("CUSTOMER: ", labelX, yPosition, boldPaint);
            canvas.drawText(customerData.customerId + "," + customerData.customerName , valueX, yPosition, regularPaint);
            advanceLine();
            canvas.drawText(customerData.address1 + " " + customerData.address2 + CommonUtils.checkNullString(customerData.city), valueX, yPosition, regularPaint);
            advanceLines(2);
            // Only the column heading row uses the bold typeface; both paints go back to regular
            // right after it.
            regularPaint.setTypeface(boldTypeface);
            boldPaint.setTypeface(boldTypeface);
            canvas.drawText("S.#", serialX, yPosition, regularPaint);
            canvas.drawText("Item Code", itemCodeX, yPosition, regularPaint);
            canvas.drawText("Item Description", itemDescX, yPosition, regularPaint);
            canvas.drawText("Qty/Uom ", qtyX, yPosition, regularPaint);
            canvas.drawText("Rate", rateX + 25, yPosition, boldPaint);
            canvas.drawText("Disc" , discountX + 25, yPosition, boldPaint);
            canvas.drawText("Tax" , taxX + 10, yPosition, boldPaint);
            canvas.drawText("Net" , netX, yPosition, boldPaint);
            advanceLine();
            regularPaint.setTypeface(regularTypeface);
            boldPaint.setTypeface(regularTypeface);
        } catch (Exception ex) {
            AppLogger.logException("generateOrderHeader", ex, OrderReportGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * Draws one row per item and then a totals line. FOC rows (sequence 1) show a zero price and
     * discount, print "FOC" and "0.00", and add nothing to subtotal or totalTaxBase.
     */
    public final void drawItemRows(ArrayList<TransactionItem> orderItemList) {
        try {
            grossTotal = 0;
            totalQty = 0;
            double qty = 0.00;
            int uomQty = 0;
            for (int rec = 0; rec < orderItemList.size(); rec++) {
                itemCode = orderItemList.get(rec).summary;
                itemDescription = orderItemList.get(rec).format;
                DbCommon.getMrp(orderItemList.get(rec).pageNumber);

                // quantityMode 0 reads the quantity as a decimal and adds it to grossTotal; any
                // other mode casts it to int and adds it to totalQty.
                if (AppConfig.quantityMode == 0)
                    qty = orderItemList.get(rec).heading;
                else
                    uomQty = (int) orderItemList.get(rec).heading;

                uom = orderItemList.get(rec).name;
                if (orderItemList.get(rec).sequence == 1)
                    unitPrice = discountPercent = 0;
                else {
                    unitPrice = orderItemList.get(rec).distance;
                    // When variant is set, width is an amount that is turned into a percent of the
                    // unit price, e.g. width 5 on a price of 50 gives 10.0, shown as "10.0%".
                    // Otherwise width is shown as it is.
                    if (orderItemList.get(rec).variant != null)
                        discountPercent = 100 * (orderItemList.get(rec).width / unitPrice);
                    else
                        discountPercent = orderItemList.get(rec).width;
                    totalTaxBase = totalTaxBase + CommonUtils.stringToDouble(orderItemList.get(rec).abbrev);
                }

                netAmount = CommonUtils.roundDecimal(orderItemList.get(rec).netValue, SessionLoader.amountDecimals);
                if (AppConfig.quantityMode == 0) {
                    grossTotal = grossTotal + qty;
                } else {
                    totalQty = totalQty + uomQty;
                }

                // Long values are cut so they fit their columns: codes to 14 characters,
                // descriptions to 27.
                if (itemCode.length() > 14)
                    itemCode = itemCode.substring(0, 14);
                if (itemDescription.length() > 27)
                    itemDescription = itemDescription.substring(0, 27);

                canvas.drawText(String.valueOf(rec + 1), serialX + 5, yPosition, boldPaint);
                canvas.drawText(itemCode, itemCodeX, yPosition, regularPaint);
                canvas.drawText(itemDescription, itemDescX, yPosition, regularPaint);

                String uomQuantity = formatQtyWithUom(orderItemList.get(rec).suffix, orderItemList.get(rec).prompt);
                canvas.drawText(uomQuantity, qtyX, yPosition, regularPaint);

                if (orderItemList.get(rec).sequence == 1) {
                    canvas.drawText("FOC", rateX + 25, yPosition, boldPaint);
                } else {
                    if (AppConfig.quantityMode == 0)
                        subtotal = subtotal + (qty * orderItemList.get(rec).width);
                    else
                        subtotal = subtotal + (uomQty * orderItemList.get(rec).width);

                    canvas.drawText(CommonUtils.getFormattedDecimalValue(unitPrice), rateX + 25, yPosition, boldPaint);
                }

                var discount = String.valueOf(CommonUtils.roundDecimal(discountPercent, SessionLoader.amountDecimals)).replace(",", "");
                if (orderItemList.get(rec).variant != null)
                    discount = discount + "%";

                canvas.drawText(discount, discountX + 25, yPosition, boldPaint);
                canvas.drawText(orderItemList.get(rec).abbrev, taxX + 10, yPosition, boldPaint);

                if (orderItemList.get(rec).sequence == 1)
                    canvas.drawText("0.00", netX, yPosition, boldPaint);
                else
                    canvas.drawText(CommonUtils.formatNumber(netAmount, SessionLoader.amountDecimals), netX, yPosition, boldPaint);

                advanceLine();
            }

            // The net total printed is the balanceAmount passed in, rounded, not a sum of the row
            // net amounts.
            var netOfAmount = outstandingBalance;
            netOfAmount = CommonUtils.roundDecimal(netOfAmount, SessionLoader.amountDecimals);
            // taxCalculationMode 1 uses the calculator's tax total alone; any other mode also adds
            // the per-line tax values gathered in totalTaxBase.
            var totalTaxAmount = CommonUtils.roundDecimal((AppConfig.taxCalculationMode == 1 ? OrderCalculator.totalTaxAmount : (OrderCalculator.totalTaxAmount + totalTaxBase)), SessionLoader.amountDecimals);
            var totalLiters = AppConfig.quantityMode == 0 ? CommonUtils.formatNumber(grossTotal, SessionLoader.amountDecimals) : String.valueOf(totalQty);
            var subTotal = CommonUtils.formatDouble(CommonUtils.roundDecimal(subtotal, SessionLoader.amountDecimals));
            var netTotal = CommonUtils.formatNumber(netOfAmount, SessionLoader.amountDecimals);
            var totalamount = CommonUtils.formatNumber(totalTaxAmount, SessionLoader.amountDecimals);

            canvas.drawText(CommonUtils.replicateString("-", 185), serialX, yPosition, regularPaint);
            advanceLine();
            boldPaint.setTypeface(boldTypeface);
            canvas.drawText("Total:", 200, yPosition, boldPaint);

            // uom holds the unit of the last row drawn, so the pieces total is labelled with that
            // row's unit.
            String uomTotalQuantity = totalCases + " " + uomLabel + " " + totalPieces + " " + uom;
            canvas.drawText(uomTotalQuantity, qtyX - 20, yPosition, regularPaint);
            canvas.drawText(subTotal , discountX + 25, yPosition, boldPaint);
            canvas.drawText(totalamount, taxX + 10, yPosition, boldPaint);
            canvas.drawText(netTotal, netX, yPosition, boldPaint);
            advanceLines(3);
            boldPaint.setTypeface(regularTypeface);
        } catch (Exception ex) {
            AppLogger.logException("generateItemTrnDetails", ex, OrderReportGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * Pairs slash-separated quantities with unit names by position and skips zero parts. For
     * example "2/0/5" with "CS/BX/PC" gives "2 CS 5 PC", adds 2 to totalCases with uomLabel "CS",
     * and adds 5 to totalPieces.
     */
    public final String formatQtyWithUom(String prompt, String name) {
        String qty = "";
        try {
            String[] prompts = prompt.split("/");
            String[] names = name.split("/");
            for (int i = 0; i < prompts.length; i++) {
                if (!prompts[i].equals("0")) {
                    qty = qty + prompts[i] + " " + names[i] + " ";

                    if (i == 0) {
                        // The parsed double is narrowed back to int by the compound assignment, so
                        // any fraction is dropped.
                        totalCases += Double.parseDouble(prompts[0]);
                        uomLabel = names[0];
                    } else
                        totalPieces += Double.parseDouble(prompts[i]);
                }
            }
            // Drop the trailing separator
            if (!qty.isEmpty())
                qty = qty.substring(0, qty.lastIndexOf(" "));
        } catch (Exception ex) {
            // If names has fewer parts than prompts, the index error lands here and the text built
            // so far is returned, trailing space included.
            AppLogger.logException("getDisplayQtyWithUOM", ex, OrderReportGenerator.class.getSimpleName(), true);
        }

        return qty;
    }

    /**
     * Each line is 20 units; reaching 880 closes the page and continues at y 20 on a new page.
     */
    public final void advanceLine() {
        yPosition += 20;
        // Continue on a new page once the page height is reached
        if (yPosition >= 880) {
            pdfDocument.finishPage(currentPage);
            yPosition = 20;
            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();
        }
    }

    public final void advanceLines(int count) {
        // The page check runs once, after all count lines have been added, so a block that crosses
        // the bottom starts at y 20 on a new page rather than partway down.
        yPosition += 20 * count;
        if (yPosition >= 880) {
            pdfDocument.finishPage(currentPage);
            yPosition = 20;
            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();
        }
    }

    public final void drawSignatureFooter() {
        try {
            canvas.drawText("Item received in good condition.", netX, yPosition, boldPaint);
            advanceLines(3);

            canvas.drawText("Salesman Signature", serialX, yPosition, regularPaint);
            canvas.drawText("Customer Signature", netX, yPosition, boldPaint);
            advanceLines(3);

            canvas.drawText(CommonUtils.replicateString("_", 18), serialX, yPosition, regularPaint);
            canvas.drawText("Receiver's Name " + CommonUtils.replicateString("_", 18), rateX + 20, yPosition, regularPaint);
            advanceLines(2);

            canvas.drawText("Customer Seal", netX, yPosition, boldPaint);
            advanceLines(3);

            // The note resource is wrapped at 80 characters and drawn one wrapped line at a time,
            // so it may continue onto a new page.
            String note = CommonUtils.wrapText(context.getString(R.string.Note_OrderInvoice), 80);
            String[] parts = note.split("\\r?\\n");
            for (String value : parts) {
                canvas.drawText(value, serialX, yPosition, regularPaint);
                advanceLine();
            }

            advanceLines(2);

            String formattedDate = CommonUtils.formatCurrentDate("dd/MM/yyyy");
            String formattedTime = CommonUtils.formatCurrentDate("hh:mm aa");

            canvas.drawText("Computer generated document on " + formattedDate + " at " + formattedTime, serialX, yPosition, regularPaint);
        } catch (Exception ignored) {

        }
    }
}
