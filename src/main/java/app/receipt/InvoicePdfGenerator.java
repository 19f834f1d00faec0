/*
 * Renders a sales order as a PDF and saves it to a fixed file name. generateInvoiceReport sets up
 * the paints and page size, then printOrderFormat runs the inherited PrintData loaders for header,
 * customer and item data and works out the page count. For each page it draws the header, a slice
 * of the items and, on the last page only, the footer. All drawing goes through the shared canvas
 * and the vertical cursor currentY, which advanceLine and advanceLines move down by 15 units per
 * line. Item totals and quantity strings build up in fields across pages, so the footer can print
 * sums for the whole order.
 */
package app.receipt;

import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.printer.PrintData;
import app.promotion.TaxCalculator;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.settings.UnitMeasureUtils;
import app.util.CommonUtils;
import app.util.SyncState;
import app.customer.CustomerInfo;
import app.view.ViewInflater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Keeps one document's drawing state in mutable fields, so an instance serves one report run at a
 * time; transactionItems, documentPrefix, documentNumber, transactionDate and salesman fields are
 * read from PrintData.
 */
public final class InvoicePdfGenerator extends PrintData {
    public final Paint textPaint = new Paint();
    /**
     * Baseline of the next line on the current page; printOrderFormat sets it to 0 at the start of
     * each page.
     */
    public float currentY = 0;
    public final Paint boldPaint = new Paint();
    /**
     * X position of the second column (phone, email, website and customer values);
     * printWrappedText draws 10 units to the right of it.
     */
    public final float addressColumnX = 130;

    /**
     * One PageInfo (705 by 990, page number 1) is reused for every page started in
     * printOrderFormat.
     */
    public PdfDocument.PageInfo pageInfo;
    /**
     * Replaced with the new page's canvas each time a page starts; every draw method writes to
     * whichever page is open.
     */
    public Canvas canvas;
    public PdfDocument pdfDocument;
    public Context context;
    /**
     * One quantity string per drawn item; generateFooter passes the whole list to
     * calculateStockTotalQty for the Sub Total quantity.
     */
    public ArrayList<String> formattedAmounts;
    /**
     * Running order totals added to by generateInvoiceDetails on every page; printOrderFormat
     * resets lineNumber and itemCounter but not these, so they start from Java's default 0 only on
     * a new instance.
     */
    public double discountAmount = 0, totalValue;
    public double netValue = 0;
    public double totalWithVat = 0, vatAmount;
    public final Paint titlePaint = new Paint();
    public final Paint smallPaint = new Paint();
    public final Paint footerPaint = new Paint();
    public final Paint headerPaint = new Paint();
    /**
     * Starts at 1 and is recomputed only when the order has more than 12 items.
     */
    public int pageCount = 1;
    /**
     * Turns on the 11-items-per-page limit in generateInvoiceDetails; set only when pageCount is
     * above 1.
     */
    public boolean multiPage = false;
    /**
     * Serial number printed in the Sr# column; it carries on across pages instead of restarting
     * per page.
     */
    public int lineNumber = 1;
    /**
     * Set when the final page begins, so the footer is drawn only once.
     */
    public boolean lastPage = false;
    /**
     * Index in transactionItems of the next item to draw; each page's detail loop resumes from it.
     */
    public int itemCounter = 0;
    /**
     * builds the sales order PDF (header, item details, footer)
     * and writes it to Order.pdf in the PDF folder
     */
    public void generateInvoiceReport(Context context, int nSessionNo, int type, int transactionSerialNo) {
        // Any exception from font loading, drawing or writing lands in the outer catch and is
        // logged, so the caller gets no error signal.
        try {
            AppLogger.info("generateInvoiceReport" + RouteSettings.logSuffix, "Print_Common");
            this.context = context;
            pdfDocument = new PdfDocument();
            // createFromAsset needs both font files in the assets folder; if one is missing the
            // outer catch logs it and no file is written.
            Typeface regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            pageInfo = new PdfDocument.PageInfo.Builder(705, 990, 1).create();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            textPaint.setTypeface(regularTypeface);

            boldPaint.setColor(Color.BLACK);
            boldPaint.setTextSize(9);
            boldPaint.setTextAlign(Paint.Align.LEFT);
            boldPaint.setTypeface(boldTypeface);

            titlePaint.setColor(Color.BLACK);
            titlePaint.setTextSize(12);
            titlePaint.setTypeface(boldTypeface);

            smallPaint.setColor(Color.BLACK);
            smallPaint.setTextSize(8);
            smallPaint.setTypeface(regularTypeface);

            footerPaint.setColor(Color.BLACK);
            footerPaint.setTextSize(9);
            footerPaint.setTypeface(boldTypeface);

            headerPaint.setColor(Color.BLACK);
            headerPaint.setTextSize(13);
            headerPaint.setTypeface(boldTypeface);

            // The paints must be configured before this call, because it draws every page.
            printOrderFormat(nSessionNo,type,transactionSerialNo);

            try {
                // Output folder is the hostTitle path from SyncState plus "/PDF/".
                String directoryPath = SyncState.getInstance().hostTitle + "/PDF/";
                File dir = new File(directoryPath);
                // mkdir creates only the last folder level; if the parent is missing it fails
                // without an exception, and the FileOutputStream below then throws an IOException.
                if (!dir.exists())
                    dir.mkdir();

                File file = new File(directoryPath + "Order.pdf");

                // An old file is removed first; FileOutputStream creates the file again in either
                // branch.
                if (file.exists()) {
                    file.delete();
                }else{
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                }
                OutputStream outputStream = new FileOutputStream(file);
                // The finally block closes the stream even when writeTo throws.
                try {
                    pdfDocument.writeTo(outputStream);
                } finally {
                    outputStream.close();
                }


            } catch (IOException e) {
                // A write failure is only printed to the stack trace; execution then carries on to
                // close the document.
                e.printStackTrace();
            }
            pdfDocument.close();
        } catch (Exception ex) {
            AppLogger.logException("generateInvoiceReport", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * generate the invoice header with logo and details
     */

    public void generateInvoiceHeader(CustomerInfo customerInfo) {
        try {
            AppLogger.info("generateInvoiceHeader", "CustomerHomeFragment");
            // A paymentMode of 0 prints CASH; any other value prints CREDIT.
            String paymentMode = customerInfo.paymentMode == 0 ? "CASH" : "CREDIT";
            // On a fresh page this puts currentY at 45, which is both the logo's top edge and the
            // company name's baseline.
            advanceLines(3);


            printLogo();

            String companyName = CommonUtils.addStringPadding("Sample Distribution LLC", 25, 'R');
            canvas.drawText(companyName, 15, currentY, titlePaint);

            advanceLine();
            String addressLine1 = CommonUtils.addStringPadding("Sample Tower 1,6th Floor ", 25, 'R');
            canvas.drawText(addressLine1, 15, currentY, smallPaint);

            // Drawn on the same baseline as the address line, in the second column.
            String phoneNumber = CommonUtils.addStringPadding("P  : " + AppConfig.contactPhone, 25, 'R');
            canvas.drawText(phoneNumber, addressColumnX, currentY, smallPaint);

            advanceLine();
            String addressLine2 = CommonUtils.addStringPadding("Example Road, PO Box 100,", 25, 'R');
            canvas.drawText(addressLine2, 15, currentY, smallPaint);


            String emailAddress = CommonUtils.addStringPadding("E  : info@distributor.example", 31, 'R');
            canvas.drawText(emailAddress, addressColumnX, currentY, smallPaint);

            advanceLine();
            String addressLine3 = CommonUtils.addStringPadding("Dubai, United Arab Emirates", 28, 'R');
            canvas.drawText(addressLine3, 15, currentY, smallPaint);

            String website = CommonUtils.addStringPadding("W : distributor.example", 27, 'R');
            canvas.drawText(website, addressColumnX, currentY, smallPaint);

            // The bilingual title block sits at x 352, roughly the page's horizontal centre.
            advanceLines(2);
            String orderTitle = CommonUtils.addStringPadding("Sales Order", 25, 'R');
            canvas.drawText(orderTitle, 352, currentY, headerPaint);

            advanceLine();
            String orderTitleArabic = CommonUtils.addStringPadding("طلب المبيعات", 30, 'L');
            canvas.drawText(orderTitleArabic, 352, currentY, footerPaint);

            advanceLines(2);
            // " - " repeated 88 times forms the dashed rule used throughout the page.
            String separator = CommonUtils.replicateString(" - ", 88);
            canvas.drawText(separator, 15, currentY, textPaint);

            advanceLine();
            String billTo = CommonUtils.addStringPadding("Bill To", 10, 'R');
            canvas.drawText(billTo, 110, currentY, textPaint);

            String relatedInfo = CommonUtils.addStringPadding("Related Info", 25, 'R');
            canvas.drawText(relatedInfo, 420, currentY, textPaint);

            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 88), 15, currentY, textPaint);

            advanceLine();
            // From here customer fields go on the left (x 15 and 130) and order fields on the
            // right (x 350 and 450), sharing baselines row by row.
            String customerNo = CommonUtils.addStringPadding("Customer No", 50, 'R');
            canvas.drawText(customerNo, 15, currentY, textPaint);
            String customerNoText = CommonUtils.addStringPadding(":  " + customerInfo.customerNo, 150, 'R');
            canvas.drawText(customerNoText, addressColumnX, currentY, textPaint);

            String salesOrderNoLabel = CommonUtils.addStringPadding("Sales Order No.", 30, 'R');
            canvas.drawText(salesOrderNoLabel, 350, currentY, textPaint);
            String salesOrderNo = CommonUtils.addStringPadding(":        " + documentPrefix + documentNumber, 150, 'R');
            canvas.drawText(salesOrderNo, 450, currentY, textPaint);

            advanceLine();
            String customerNameLabel = CommonUtils.addStringPadding("Customer Name", 50, 'R');
            canvas.drawText(customerNameLabel, 15, currentY, textPaint);
            canvas.drawText(CommonUtils.addStringPadding(":  ", 5, 'R'), addressColumnX, currentY, textPaint);

            // A name longer than 40 characters wraps and moves currentY down, which pushes every
            // later header row lower on the page.
            printWrappedText(CommonUtils.addStringPadding(customerInfo.customerName, customerInfo.customerName.length(), 'R'));

            // This row holds only the right-hand Sales Order Date; its left side stays blank.
            advanceLine();
            String salesOrderDateLabel = CommonUtils.addStringPadding("Sales Order Date", 30, 'R');
            canvas.drawText(salesOrderDateLabel, 350, currentY, textPaint);
            String salesOrderDate = CommonUtils.addStringPadding(":        " + transactionDate, 150, 'R');
            canvas.drawText(salesOrderDate, 450, currentY, textPaint);

            advanceLine();
            String salesEmployeeLabel = CommonUtils.addStringPadding("Sales Emp.", 30, 'R');
            canvas.drawText(salesEmployeeLabel, 350, currentY, textPaint);
            String salesEmployee = CommonUtils.addStringPadding(":        " + salesmanName + salesmanCode, 150, 'R');
            canvas.drawText(salesEmployee, 450, currentY, textPaint);

            // The line advances before the address check, so the Mobile No row keeps its place
            // when the address is null or empty.
            advanceLine();
            if (customerInfo.address !=null && customerInfo.address.length()>0) {
                String addressDetails = CommonUtils.addStringPadding("Address", 50, 'R');
                canvas.drawText(addressDetails, 15, currentY, textPaint);
                String customerAddress = CommonUtils.addStringPadding(":  " + CommonUtils.nullToEmpty(customerInfo.address), 150, 'R');
                canvas.drawText(customerAddress, addressColumnX, currentY, textPaint);
            }

            String mobileNoLabel = CommonUtils.addStringPadding("Mobile No", 30, 'R');
            canvas.drawText(mobileNoLabel, 350, currentY, textPaint);
            String mobileNo = CommonUtils.addStringPadding(":        " + CommonUtils.nullToEmpty(customerInfo.phone), 150, 'R');
            canvas.drawText(mobileNo, 450, currentY, textPaint);

            advanceLine();
            String phoneNo = CommonUtils.addStringPadding("Phone", 50, 'R');
            canvas.drawText(phoneNo, 15, currentY, textPaint);
            // The left Phone row and the right Mobile No row both print customerInfo.phone.
            String customerPhone = CommonUtils.addStringPadding(":  " + CommonUtils.checkNullString(customerInfo.phone), 150, 'R');
            canvas.drawText(customerPhone, addressColumnX, currentY, textPaint);

            String paymentTermsLabel = CommonUtils.addStringPadding("Payment Terms", 30, 'R');
            canvas.drawText(paymentTermsLabel, 350, currentY, textPaint);
            String paymentTerms = CommonUtils.addStringPadding(":        " + paymentMode, 150, 'R');
            canvas.drawText(paymentTerms, 450, currentY, textPaint);

            advanceLine();
            // The customer PO number and date rows are drawn with labels and colons but no values.
            String poNo = CommonUtils.addStringPadding("Cust. PO NO", 30, 'R');
            canvas.drawText(poNo, 15, currentY, textPaint);
            String poNoValue = CommonUtils.addStringPadding(":  ", 150, 'R');
            canvas.drawText(poNoValue, addressColumnX, currentY, textPaint);

            advanceLine();
            String poDate = CommonUtils.addStringPadding("Cust. PO Date", 30, 'R');
            canvas.drawText(poDate, 15, currentY, textPaint);
            String poDateValue = CommonUtils.addStringPadding(":  ", 150, 'R');
            canvas.drawText(poDateValue, addressColumnX, currentY, textPaint);

            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 88), 15, currentY, textPaint);

            advanceLine();
            // Column headings; generateInvoiceDetails draws each value at a nearby x offset, so
            // moving a heading means moving its value too.
            canvas.drawText("Sr#", 15, currentY, footerPaint);
            String descriptionLabel = CommonUtils.addStringPadding("Item Code / EAN ", 15, 'R');
            canvas.drawText(descriptionLabel, 45, currentY, footerPaint);

            String quantityLabel = CommonUtils.addStringPadding("UOM", 4, 'R');
            canvas.drawText(quantityLabel, 219, currentY, footerPaint);

            String measureLabel = CommonUtils.addStringPadding("QTY", 4, 'R');
            canvas.drawText(measureLabel, 278, currentY, footerPaint);

            String unitPriceLabel = CommonUtils.addStringPadding("Unit Price", 12, 'R');
            canvas.drawText(unitPriceLabel, 324, currentY, footerPaint);

            String totalValueLabel = CommonUtils.addStringPadding("Gross Price", 12, 'R');
            canvas.drawText(totalValueLabel, 380, currentY, footerPaint);

            String totalVatLabel = CommonUtils.addStringPadding("Disc. Price", 12, 'R');
            canvas.drawText(totalVatLabel, 450, currentY, footerPaint);

            String finalValueLabel = CommonUtils.addStringPadding("Net Value", 10, 'R');
            canvas.drawText(finalValueLabel, 510, currentY, footerPaint);

            String finalVatLabel = CommonUtils.addStringPadding("VAT(5%)", 8, 'R');
            canvas.drawText(finalVatLabel, 573, currentY, footerPaint);
            String totalGrossLabel = CommonUtils.addStringPadding("Total Value incl of VAT", 24, 'R');
            canvas.drawText(totalGrossLabel, 614, currentY, footerPaint);

            advanceLine();
            // Second heading row, matching the second line of each item, where the description is
            // drawn.
            String materialDescriptionLabel = CommonUtils.addStringPadding("Material Description", 29, 'R');
            canvas.drawText(materialDescriptionLabel, 45, currentY, footerPaint);

            String conversionLabel = CommonUtils.addStringPadding("(Conversion)", 14, 'R');
            canvas.drawText(conversionLabel, 202, currentY, footerPaint);

            String csPcLabel = CommonUtils.addStringPadding("(CS/PC)", 8, 'R');
            canvas.drawText(csPcLabel, 268, currentY, footerPaint);

            advanceLine();
            String footerSeparator = CommonUtils.replicateString(" - ", 88);
            canvas.drawText(footerSeparator, 15, currentY, textPaint);

            // Leaves currentY one line below the rule, where the first item row is drawn.
            advanceLine();


        } catch (Exception ex) {
            AppLogger.logException("generateInvoiceHeader", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * generate product detail part for the item wise - description, quantity, price etc.
     */
    public void generateInvoiceDetails() {
        try {
            AppLogger.info("generateInvoiceDetails" + RouteSettings.logSuffix, "Print_Common");
            // The list is created on the first call and kept across pages, so generateFooter sums
            // the quantities collected on all pages.
            if (formattedAmounts == null)
                formattedAmounts = new ArrayList<>();
            // Counts items on this page only, for the per-page limit.
            int count = 0;
            // Starting at itemCounter makes each page continue where the previous one stopped.
            for (int i = itemCounter; i < transactionItems.size(); i++) {
                count++;
                String formattedQuantity;
                TransactionItem itemDetails = transactionItems.get(i);
                if (lastPage)
                    itemCounter++;
                // at most 11 items (22 lines) per page when the order spans several pages
                if (multiPage && count > 11) {
                    // The break comes before the main itemCounter increment, so the twelfth item
                    // examined becomes the first item of the next page; with 13 items page 1 draws
                    // indices 0 to 10 and page 2 starts at index 11.
                    break;
                }

                itemCounter++;
                // Serial numbers longer than three digits are cut to their first three, so 1234
                // prints as "123".
                String paddedLineNumber = String.valueOf(lineNumber);
                if (paddedLineNumber.length() > 3) {
                    paddedLineNumber = paddedLineNumber.substring(0, 3);
                }

                double grossPrice = itemDetails.heading;
                double vatPercentage = itemDetails.distance;

                // When area is positive the factor is area minus ratio, otherwise area itself;
                // e.g. area 0.5, ratio 0.1 and heading 3 give taxValue (0.5 - 0.1) * 3 = 1.2.
                double taxValue = ((itemDetails.area > 0) ? itemDetails.area - itemDetails.ratio : itemDetails.area) * grossPrice;
                // The VAT total is added straight to the field; the other three totals are
                // computed as locals first.
                vatAmount = vatAmount + taxValue;
                double discountPrice;
                // When sequence is 1 both discount and the multiplier become 0, so the row's
                // totalValue and netValue are 0 and totalWithVat equals taxValue.
                if (itemDetails.sequence == 1) {
                    discountPrice = 0;
                    vatPercentage = 0;
                } else {
                    discountPrice = itemDetails.width * grossPrice;
                }
                // Continuing the example with distance 10 and width 1.5: totalValue 3 * 10 = 30,
                // discount 1.5 * 3 = 4.5, net 25.5, and with taxValue 1.2 totalWithVat is 26.7.
                // These locals shadow the fields, hence the this. prefix below.
                double totalValue = (itemDetails.heading * vatPercentage);
                double netValue = (totalValue - discountPrice);
                double totalWithVat = netValue + taxValue;
                // This adjustment comes after the row values are computed, so it changes only the
                // figure printed in the Unit Price column, not any total.
                if (AppConfig.priceWithTaxFlag == 1)
                    vatPercentage = ViewInflater.applyPercentage(TaxCalculator.lastTaxPercentage, vatPercentage, 100.00, vatPercentage);

                this.discountAmount = this.discountAmount + discountPrice;
                this.totalValue = this.totalValue + totalValue;
                this.netValue = this.netValue + netValue;
                this.totalWithVat = this.totalWithVat + totalWithVat;

                // The description is cut to at most 100 characters and drawn on the item's second
                // line.
                String itemDescription = itemDetails.format.substring(0, Math.min(itemDetails.format.length(), 100));
                String quantityWithUnit = "";
                if (itemDetails.caption != null && !itemDetails.caption.isEmpty()) {
                    quantityWithUnit = itemDetails.caption;
                }
                // heading is rounded to amountDecimals, formatted, parsed back to a double and
                // passed with the item code in summary; the returned string fills the QTY column
                // and is kept for the footer sum.
                formattedQuantity = UnitMeasureUtils.getAutoUomByItemCode(context, itemDetails.summary,
                        Double.parseDouble(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(grossPrice, SessionLoader.amountDecimals))));
                formattedAmounts.add(formattedQuantity);
                // First line of the item: serial, code with caption, then the numeric columns,
                // each right-aligned by 'L' padding.
                canvas.drawText(paddedLineNumber, 15, currentY, textPaint);
                String paddedItemDescription = CommonUtils.addStringPaddingWide(itemDetails.summary + " / " + quantityWithUnit, 50, 'R');
                canvas.drawText(paddedItemDescription, 45, currentY, textPaint);

                // offsetX is rounded to a whole number and shown under the UOM (Conversion)
                // heading.
                String paddedFormattedAmount = CommonUtils.addStringPaddingWide(String.valueOf(Math.round(itemDetails.offsetX)), 5, 'L');
                canvas.drawText(paddedFormattedAmount, 224, currentY, textPaint);
                String paddedQuantity = CommonUtils.addStringPaddingWide(formattedQuantity, 6, 'L');
                canvas.drawText(paddedQuantity, 278, currentY, textPaint);

                String paddedVatPercentage = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(vatPercentage, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedVatPercentage, 300, currentY, textPaint);

                String paddedTotalValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalValue, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedTotalValue, 360, currentY, textPaint);

                String paddedDiscountValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(discountPrice, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedDiscountValue, 425, currentY, textPaint);

                String paddedNetValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(netValue, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedNetValue, 488, currentY, textPaint);

                String paddedVatValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(taxValue, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedVatValue, 545, currentY, textPaint);

                String paddedTotalVatValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalWithVat, SessionLoader.amountDecimals)), 20, 'L');
                canvas.drawText(paddedTotalVatValue, 620, currentY, textPaint);
                // The second line carries only the description, so each item takes two lines.
                advanceLine();
                String paddedDescription = CommonUtils.addStringPaddingWide(itemDescription, itemDescription.length(), 'R');
                canvas.drawText(paddedDescription, 45, currentY, textPaint);
                advanceLine();
                // lineNumber is reset only in printOrderFormat, so serials continue across pages.
                lineNumber++;
            }
            // Closes the page's item block; it is drawn even when the loop drew no items.
            canvas.drawText(CommonUtils.replicateString(" - ", 88), 15, currentY, textPaint);
            advanceLine();
        } catch (Exception ex) {
            // An exception stops this page's item list; totals already added for earlier items
            // stay in the fields.
            AppLogger.logException("generateInvoiceDetails", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    public void generateFooter() {
        try {
            AppLogger.info("generateFooter" + RouteSettings.logSuffix, "Print_Common");
            String subTotalLabel = CommonUtils.addStringPadding("Sub Total", 12, 'R');
            // Sub Total row whose values line up under the detail columns.
            canvas.drawText(subTotalLabel, 15, currentY, footerPaint);

            // Sums the quantity strings collected by all generateInvoiceDetails calls.
            String totalQuantity = CommonUtils.calculateStockTotalQty(formattedAmounts);
            String paddedTotalQuantity = CommonUtils.addStringPaddingWide(totalQuantity, 10, 'R');
            canvas.drawText(paddedTotalQuantity, 275, currentY, footerPaint);

            // The running sums keep full precision and are rounded only here, so the printed row
            // values need not add up exactly to the printed total.
            String formattedTotalValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.totalValue,SessionLoader.amountDecimals)), 20, 'L');
            canvas.drawText(formattedTotalValue, 357, currentY, footerPaint);

            String formattedDiscount = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.discountAmount,SessionLoader.amountDecimals)), 20, 'L');
            canvas.drawText(formattedDiscount, 423, currentY, footerPaint);

            String formattedNetValue = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.netValue,SessionLoader.amountDecimals)), 20, 'L');
            canvas.drawText(formattedNetValue, 483, currentY, footerPaint);

            String formattedVatAmount = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.vatAmount,SessionLoader.amountDecimals)), 20, 'L');
            canvas.drawText(formattedVatAmount, 542, currentY, footerPaint);
            String formattedTotalWithVat = CommonUtils.addStringPaddingWide(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.totalWithVat,SessionLoader.amountDecimals)), 20, 'L');
            canvas.drawText(formattedTotalWithVat, 616, currentY, footerPaint);

            advanceLine();
            String separator = CommonUtils.replicateString(" - ", 88);
            canvas.drawText(separator, 15, currentY, textPaint);

            advanceLine();
            // Right-hand summary block; it repeats the Sub Total amounts in bold at x 650 under
            // its own labels.
            String totalValueLabel = CommonUtils.addStringPadding("Total Value (AED)", 30, 'R');
            canvas.drawText(totalValueLabel, 508, currentY, footerPaint);
            String formattedTotalValueFinal = CommonUtils.addStringPaddingWide(
                    CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.totalValue, SessionLoader.amountDecimals)), 18, 'L');
            canvas.drawText(formattedTotalValueFinal, 650, currentY, boldPaint);

            advanceLine();
            String discountLabel = CommonUtils.addStringPadding("Discount", 50, 'R');
            canvas.drawText(discountLabel, 508, currentY, footerPaint);
            String formattedDiscountFinal = CommonUtils.addStringPaddingWide(
                    CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.discountAmount, SessionLoader.amountDecimals)), 18, 'L');
            canvas.drawText(formattedDiscountFinal, 650, currentY, boldPaint);

            advanceLine();
            String netValueLabel = CommonUtils.addStringPadding("Net Value", 50, 'R');
            canvas.drawText(netValueLabel, 508, currentY, footerPaint);
            String formattedNetValueFinal = CommonUtils.addStringPaddingWide(
                    CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.netValue, SessionLoader.amountDecimals)), 18, 'L');
            canvas.drawText(formattedNetValueFinal, 650, currentY, boldPaint);

            advanceLine();
            String vatAmountLabel = CommonUtils.addStringPadding("(5%) VAT (AED)", 50, 'R');
            canvas.drawText(vatAmountLabel, 508, currentY, footerPaint);
            String formattedVatAmountFinal = CommonUtils.addStringPaddingWide(
                    CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.vatAmount, SessionLoader.amountDecimals)), 18, 'L');
            canvas.drawText(formattedVatAmountFinal, 650, currentY, boldPaint);

            advanceLine();
            String totalWithVatLabel = CommonUtils.addStringPadding("Total Value Inc. of VAT (AED)", 50, 'R');
            canvas.drawText(totalWithVatLabel, 508, currentY, footerPaint);
            String formattedTotalWithVatFinal = CommonUtils.addStringPaddingWide(
                    CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(this.totalWithVat, SessionLoader.amountDecimals)), 18, 'L');
            canvas.drawText(formattedTotalWithVatFinal, 650, currentY, boldPaint);

            advanceLines(2);
            // The Remarks label comes from the app's string resources, so it follows the device
            // language.
            String remarksLabel = CommonUtils.addStringPadding(context.getResources().getString(R.string.LblText_Remarks)+ " :", 50, 'R');
            canvas.drawText(remarksLabel, 15, currentY, footerPaint);

            advanceLines(2);
            // The same 30-underscore line serves as both signature lines, at x 15 and x 510.
            String signatureLine = CommonUtils.replicateString("_", 30);
            canvas.drawText(signatureLine, 15, currentY, textPaint);
            canvas.drawText(signatureLine, 510, currentY, textPaint);

            advanceLine();
            String customerSignatureLabel = CommonUtils.addStringPadding("Customer Name, Signature & Stamp", 50, 'R');
            canvas.drawText(customerSignatureLabel, 15, currentY, textPaint);
            String repSignatureLabel = CommonUtils.addStringPadding("Sales Representative Signature", 50, 'R');
            canvas.drawText(repSignatureLabel, 508, currentY, textPaint);

            advanceLine();
            String footerSeparator = CommonUtils.replicateString(" - ", 88);
            canvas.drawText(footerSeparator, 15, currentY, textPaint);

            // Leaves blank space below the footer; printOrderFormat adds its own spacing after
            // this.
            advanceLines(2);


        } catch (Exception ex) {
            AppLogger.logException("generateFooter", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * 15 units is the line height used for every row in this class.
     */
    public void advanceLine() {
        currentY += 15;
    }

    public void advanceLines(int lineCount) {
        // Same as calling advanceLine lineCount times; e.g. 3 moves currentY down by 45.
        currentY += lineCount * 15;
    }

    /**
     * copies the logo asset to the external files folder and draws it from there
     */
    public void printLogo() {
        // File name of the logo copy, relative to the app's external files folder.
        final String directoryPathStr = "/algurg_new_logo.png";
        try {
            AppLogger.info("printLogo" + RouteSettings.logSuffix, "Print_Common");
            // The asset is copied out again on each call, and the header calls this once per page.
            InputStream input = context.getAssets().open("algurg_new_logo.png");
            File outFile = new File(context.getApplicationContext().getExternalFilesDir("") +
                    directoryPathStr);
            // The old copy is deleted first, so the file is written from empty.
            if (outFile.exists())
                outFile.delete();
            OutputStream output = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte blocks until read returns no more bytes.
            while ((length = input.read(buffer)) > 0)
                output.write(buffer, 0, length);

            output.close();
            input.close();
            // The bitmap is decoded from the copied file, not from the asset stream.
            String logoPath = context.getApplicationContext().getExternalFilesDir("") + directoryPathStr;
            if (logoPath != null && logoPath.length() > 0 && !logoPath.trim().equals("")) {
                File file = new File(logoPath);
                if (file.exists()) {
                    Paint paint = new Paint();
                    Bitmap scaledBitmap = CommonUtils.decodeSampledBitmap(logoPath, 55, 40);
                    // Drawn with its top-left corner at x 390 and the current baseline, so it
                    // overlaps the right side of the address block.
                    canvas.drawBitmap(scaledBitmap, 390, currentY, paint);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("printLogo", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    public void printOrderFormat(int nSessionNo, int type, int orderAutoNo) {
        try {
            AppLogger.info("printOrderFormat" + RouteSettings.logSuffix, "Print_Common");
            // The three loaders run before any drawing; customerId is read only after
            // loadHeaderData has returned.
            loadHeaderData(nSessionNo, type, orderAutoNo);
            CustomerInfo customerInfo = loadCustomerDetails(customerId);
            loadTransactionItems(nSessionNo, type);

            // The page count is only recomputed above 12 items. At 12 or fewer it keeps its
            // starting value of 1. Each item takes two lines and 22 lines are counted per page, so
            // pages are the ceiling of lines / 22. For example, 20 items give 40 lines, which is 1
            // full page plus 18 lines, so 2 pages.
            if (transactionItems.size() > 12) {
                // The count is cleared before the calculation, which then sets it.
                pageCount = 0;
                int total = transactionItems.size();
                // each item takes two lines, 22 lines fit on a page
                try {
                    AppLogger.info("getPageCount" + RouteSettings.logSuffix, "Print_Common");
                    int totalLines = total * 2;
                    int linesPerPage = 22;
                    int pages = totalLines / linesPerPage;
                    int leftoverLines = totalLines % linesPerPage;
                    pages = (leftoverLines > 0) ? pages + 1 : pages;
                    pageCount = pages;
                } catch (Exception ex) {
                    AppLogger.logException("getPageCount", ex, InvoicePdfGenerator.class.getSimpleName(), true);
                }
            }
            // With 12 or fewer items there is one page and no per-page item limit, so all of them
            // are drawn on it.
            if (pageCount > 1)
                multiPage = true;
            int currentPage = 0;
            // Resetting here makes serials start at 1 and items start at index 0.
            lineNumber = 1;
            itemCounter = 0;
            // The do-while draws at least one page, so an empty item list still yields header,
            // rule and footer.
            do {
                currentY = 0;
                currentPage++;
                // Only one page may be open at a time, so finishPage must run before the next
                // startPage.
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                // On a single-page order this is true on the first pass, which lets
                // generateInvoiceDetails and generateFooter treat it as the last page.
                if (currentPage == pageCount) {
                    lastPage = true;
                }
                generateInvoiceHeader(customerInfo);
                generateInvoiceDetails();
                if (currentPage == pageCount)
                    generateFooter();

                advanceLines(2);
                String pageString = "Page " + currentPage;
                // The page number uses a fixed baseline 10 units above the bottom of the 990-high
                // page, whatever currentY has reached.
                canvas.drawText(pageString, 352, 980, textPaint);
                advanceLine();
                // Finishing the page commits its drawing to the document before the next page
                // starts or the file is written.
                pdfDocument.finishPage(page);
            }
            while (currentPage < pageCount);
        } catch (Exception ex) {
            AppLogger.logException("printOrderFormat", ex, InvoicePdfGenerator.class.getSimpleName(), true);
        }
    }

    /**
     * draws the text in lines of up to 40 characters, breaking each line at its last space
     */
    public void printWrappedText(String description) {
        int charactersPerLine = 40;
        int stringSegmentStart = 0;
        int stringSegmentEnd = charactersPerLine;
        int lastCharactersLength = 0;

        // The line count is fixed up front from the raw length, e.g. a 50-character name gives
        // ceil(50 / 40) = 2 lines.
        int totalLines = (int) Math.ceil((double) description.length() / charactersPerLine);
        for (int i = 0; i < totalLines; i++) {
            Paint paint = textPaint;
            float lineX = addressColumnX;
            if (i == (totalLines - 1)) {
                // The last line takes everything from stringSegmentStart to the end, however long
                // that is.
                String finalLine = description.substring(stringSegmentStart);
                canvas.drawText(finalLine, lineX + 10, currentY, paint);
            } else {
                // Every line except the last breaks at the last space inside its 40-character
                // window. A window with no space is drawn whole.
                String segment = description.substring(stringSegmentStart, stringSegmentEnd);
                int splitIndex = segment.lastIndexOf(" ");
                String trimmedSegment = splitIndex < 0 ? segment : segment.substring(0, splitIndex);
                // Characters after the space stay in the window unprinted; their count moves the
                // next window back so they start the next line.
                String remaining = splitIndex < 0 ? "" : segment.substring(splitIndex + 1);
                lastCharactersLength = remaining.length();

                canvas.drawText(trimmedSegment, lineX + 10, currentY, paint);
                advanceLine();
            }

            // Example: a 50-character name whose last space in the first window is at index 35
            // draws characters 0 to 34, leaves 4 over, moves the start to 36 and draws characters
            // 36 to 49 as the last line.
            stringSegmentStart += charactersPerLine - lastCharactersLength;
            stringSegmentEnd += charactersPerLine - lastCharactersLength;
        }
    }
}
