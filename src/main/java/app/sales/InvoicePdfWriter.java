/*
 * Renders a sales order onto an Android PdfDocument and optionally saves it as a file named from
 * the customer code, order prefix and a given value. createOrderPdf sets up fonts and paints,
 * opens the first page, then calls drawHeader, addItemRows and drawFooter in that order. All
 * drawing goes through the shared canvas and the vertical cursor cursorY, which advanceLine and
 * advanceLines move down 15 units a line, starting a fresh page once it reaches 880. addItemRows
 * accumulates gross, discount, net, VAT and total figures in fields that drawFooter prints
 * afterwards, so the footer depends on the rows being drawn first. The header, row, footer and
 * logo methods each catch and log their own exceptions, so a failure in one still lets the later
 * parts be drawn.
 */
package app.sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.logging.AppLogger;
import app.util.CommonUtils;
import app.customer.CustomerInfo;
import app.model2.TransactionItem;
import app.order.OrderCounter;
import app.settings.UnitMeasureUtils;
import app.promotion.OrderCalculator;
import app.promotion.TaxCalculator;

/**
 * All layout and total state lives in public mutable fields that no method in this class resets,
 * so a second createOrderPdf call on the same instance adds to the old totals and, with the same
 * list, draws no rows because itemIndex is already at its end.
 */
public final class InvoicePdfWriter {
    /**
     * Canvas of the current page; advanceLine and advanceLines replace it when they start a page,
     * so it has to be read again after any line advance rather than kept in a local.
     */
    public Canvas canvas;
    public final Paint rightPaint = new Paint();
    public Typeface boldFont;
    /**
     * X position of the ": value" text in the customer block's left column; drawWrappedText draws
     * the customer name 10 units past it.
     */
    public final float labelColumnX = 130;
    public Typeface regularFont;
    /**
     * Baseline of the next text line, starting at 0 and moved only by advanceLine and
     * advanceLines; drawLogo uses it as the top edge of the bitmap.
     */
    public float cursorY = 0;
    /**
     * Quantity texts of the rows drawn by the latest addItemRows call; drawFooter totals them for
     * the Sub Total quantity.
     */
    public ArrayList<String> itemAmounts;
    public final float marginLeft = 20;
    /**
     * Running sum of each row's gross minus discount; like grossTotal, discountTotal, vatTotal and
     * totalWithVat it is filled by addItemRows and printed by drawFooter.
     */
    public double netTotal = 0;
    public final Paint textPaint = new Paint();
    public PdfDocument.Page page;
    public final Paint titlePaint = new Paint();
    public final Paint boldPaint = new Paint();
    public PdfDocument document;
    public final Paint subHeaderPaint = new Paint();
    public double totalWithVat = 0;
    /**
     * Index of the next item addItemRows reads, so a later call on the same instance continues
     * after the rows already drawn.
     */
    public int itemIndex = 0;
    /**
     * Set only when createOrderPdf writes to disk, and cleared to null when that write fails;
     * createOrderPdf returns it.
     */
    public String pdfPath;
    public double grossTotal;
    /**
     * Number printed in the Sr# column; it starts at 1 and goes up after each row.
     */
    public int itemSerial = 1;
    public double vatTotal;
    /**
     * X position of the phone, email and website texts beside the company address lines in
     * drawHeader.
     */
    public final float valueColumnX = 165;
    /**
     * Filled by drawHeader with the current time as day/month/year and 24-hour time.
     */
    public String orderDate = "";
    public double discountTotal = 0;
    /**
     * Built once in createOrderPdf and reused for every page that advanceLine or advanceLines
     * starts.
     */
    public PdfDocument.PageInfo pageInfo;
    public Context context = null;

    /**
     * Draws two lines per item, from itemIndex to the end of items, and adds each row's figures to
     * the running totals, then a dashed divider. An exception stops the remaining rows and is
     * logged, leaving the totals with the rows already added.
     */
    public final void addItemRows(ArrayList<TransactionItem> items) {
        try {
            AppLogger.info("generateInvoiceDetails" + RouteSettings.logSuffix, "Print_Common");
            // Recreated on each call, so drawFooter only sums the quantities of the latest batch
            // of rows.
            itemAmounts = new ArrayList<>();
            // itemIndex goes up alongside i, so after a full loop it equals items.size().
            for (int i = itemIndex; i < items.size(); i++) {
                TransactionItem item = items.get(i);
                itemIndex++;
                String serialNoStr = String.valueOf(itemSerial);
                // Only the first three digits fit the 30-unit space before the code column; serial
                // 1234 prints as 123.
                if (serialNoStr.length() > 3) {
                    serialNoStr = serialNoStr.substring(0, 3);
                }
                double qty = item.heading;
                double unitPrice = item.distance;
                double unitVat = item.area;
                // The tax per unit is reduced by ratio only when positive. Example: area 0.5 and
                // ratio 0.1 give 0.4, and with quantity 3 the VAT amount is 1.2.
                if (unitVat > 0) {
                    unitVat = unitVat - item.ratio;
                }
                double vatAmount = unitVat * qty;
                vatTotal += vatAmount;
                double discountAmount;
                // With sequence 1 the row has no price or discount, so gross and net are zero and
                // only the VAT amount reaches the totals.
                if (item.sequence == 1) {
                    discountAmount = 0;
                    unitPrice = 0;
                } else {
                    discountAmount = item.width * qty;
                }
                // Example: quantity 2, unit price 10, width 1 and tax per unit 0.5 give gross 20,
                // discount 2, net 18 and total 19.
                double grossValue = unitPrice * qty;
                double netValue = (grossValue - discountAmount);
                double totalValue = netValue + vatAmount;
                // This runs after grossValue is computed, so it changes only the printed unit
                // price and none of the totals; 10 at 5 percent prints as 10.5.
                if (AppSettings.vatMode == 1) {
                    // the printed unit price includes the tax
                    unitPrice = (unitPrice) + ((unitPrice) * TaxCalculator.lastTaxPercentage / 100);
                }
                discountTotal += discountAmount;
                grossTotal += grossValue;
                netTotal += netValue;
                totalWithVat += totalValue;

                // Names over 100 characters are cut to 100 for the second line of the row.
                String itemName = item.format.substring(0, Math.min(item.format.length(), 100));
                String secondaryInfo = "";
                // A non-empty caption is appended to the code after " / "; a null or empty one
                // adds nothing.
                if (item.caption != null && !item.caption.isEmpty()) {
                    secondaryInfo = " / " + item.caption;
                }
                String itemCode = item.summary;
                // The quantity is rounded to SessionLoader.amountDecimals, formatted and parsed
                // back to a double before UnitMeasureUtils turns it into the unit-aware text shown
                // in the row and summed in the footer.
                String qtyStr = UnitMeasureUtils.getAutoUomByItemCode(context, item.summary, Double.parseDouble(CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(qty, SessionLoader.amountDecimals))));

                itemAmounts.add(qtyStr);

                // Draw left section
                canvas.drawText(serialNoStr, marginLeft, cursorY, textPaint);
                // The first line carries the code and caption; the item name goes on the line
                // below it.
                String name = CommonUtils.addStringPaddingWide(itemCode + secondaryInfo, 50, 'R');
                canvas.drawText(name, marginLeft + 30, cursorY, textPaint);

                // Draw right section
                String rightItemCode = CommonUtils.addStringPaddingWide(String.valueOf(Math.round(item.offsetX)), 5, 'L');
                canvas.drawText(rightItemCode, 224f, cursorY, textPaint);

                String quantity = CommonUtils.addStringPaddingWide(qtyStr, 6, 'L');
                canvas.drawText(quantity, 278f, cursorY, textPaint);
                // The figure columns from x 300 to 620 sit under the headings drawHeader draws
                // near the same positions, so moving one column means moving its heading too.
                String unitPriceStr = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(unitPrice, SessionLoader.amountDecimals));
                unitPriceStr = CommonUtils.addStringPaddingWide(unitPriceStr, 20, 'L');
                canvas.drawText(unitPriceStr, 300f, cursorY, textPaint);
                unitPriceStr = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(grossValue, SessionLoader.amountDecimals));
                unitPriceStr = CommonUtils.addStringPaddingWide(unitPriceStr, 20, 'L');
                canvas.drawText(unitPriceStr, 360f, cursorY, textPaint);
                String discount = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(discountAmount, SessionLoader.amountDecimals));
                discount = CommonUtils.addStringPaddingWide(discount, 20, 'L');
                canvas.drawText(discount, 425f, cursorY, textPaint);
                String netValueStr = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(netValue, SessionLoader.amountDecimals));
                netValueStr = CommonUtils.addStringPaddingWide(netValueStr, 20, 'L');
                canvas.drawText(netValueStr, 488f, cursorY, textPaint);
                String vatAmountStr = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(vatAmount, SessionLoader.amountDecimals));
                vatAmountStr = CommonUtils.addStringPaddingWide(vatAmountStr, 20, 'L');
                canvas.drawText(vatAmountStr, 545, cursorY, textPaint);
                String totalValueWithVat = CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(totalValue, SessionLoader.amountDecimals));
                totalValueWithVat = CommonUtils.addStringPaddingWide(totalValueWithVat, 20, 'L');
                canvas.drawText(totalValueWithVat, 620, cursorY, textPaint);

                // Each item takes two lines, so a page break can fall between an item's figures
                // and its name.
                advanceLine();
                String nameDisplay = CommonUtils.addStringPaddingWide(itemName, itemName.length(), 'R');
                canvas.drawText(nameDisplay, marginLeft + 30, cursorY, textPaint);
                advanceLine();
                itemSerial++;
            }
            // Divider closing the table; drawFooter draws its Sub Total row on the line after it.
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();
        }catch (Exception e){
            AppLogger.logException("generateItemTrnDetails", e, this.getClass().getSimpleName(), true);
        }
    }

    // create an OrderPdf.
    public final String createOrderPdf(PdfDocument document, Context context, String value, ArrayList<TransactionItem> items, boolean writeToFile, String directoryPath, CustomerInfo mCustomerModel) {
        // The document must already be open; any exception here is logged and the current pdfPath
        // is returned.
        try{
            this.context = context;
            this.document = document;
            // A 720 by 880 page; advanceLine and advanceLines use 880 as their break limit, so
            // both must change together.
            pageInfo = new PdfDocument.PageInfo.Builder(720, 880, 1).create();
            // Both fonts are loaded from the app's assets and shared by every paint configured
            // below.
            regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            textPaint.setTypeface(regularFont);
            rightPaint.setColor(Color.BLACK);
            rightPaint.setTextSize(9);
            // Right alignment makes x the end of the text, which lets the footer end every summary
            // amount at x 687.
            rightPaint.setTextAlign(Paint.Align.RIGHT);
            rightPaint.setTypeface(regularFont);
            subHeaderPaint.setColor(Color.BLACK);
            subHeaderPaint.setTextSize(11);
            subHeaderPaint.setTypeface(regularFont);
            titlePaint.setColor(Color.BLACK);
            titlePaint.setTextSize(13);
            titlePaint.setTypeface(boldFont);
            boldPaint.setColor(Color.BLACK);
            boldPaint.setTextSize(9);
            boldPaint.setTypeface(boldFont);
            page = this.document.startPage(pageInfo);
            canvas = page.getCanvas();

            // The order matters: the header leaves cursorY under the table heading, the rows fill
            // the totals, and the footer prints them.
            drawHeader(mCustomerModel);
            addItemRows(items);
            drawFooter();

            // Finishes whichever page is current; earlier pages were already finished by
            // advanceLine or advanceLines when they broke the page.
            document.finishPage(page);

            // When writeToFile is false the document is neither written nor closed, so it stays
            // with the caller, and the return value is whatever pdfPath held before, null on a new
            // instance.
            if (writeToFile) {
                File testDirectory = new File(directoryPath);
                if (!testDirectory.isDirectory() || !testDirectory.exists()) {
                    testDirectory.mkdirs();
                }

                String cutomerCode;
                // Slashes in the customer code become underscores so the code cannot add directory
                // levels; code "A/1", prefix "SO" and value "7" give Order_A_1_SO_7.pdf.
                if (CustomerRepository.customerCode != null) {
                    cutomerCode = "Order_" + CustomerRepository.customerCode.replaceAll("/","_") + "_" + OrderCounter.orderPrefix + "_" + value;
                } else {
                    cutomerCode = "Order_" + OrderCounter.orderPrefix + "_" + value;
                }

                //Delete file if exists
                pdfPath = directoryPath + "/" + cutomerCode + ".pdf";
                File file = new File(pdfPath);
                try {
                    // An existing file is only deleted here; opening the FileOutputStream creates
                    // it again.
                    if (file.exists()) {
                        file.delete();
                    }else {
                        file.createNewFile();
                    }
                    // try-with-resources closes the stream even when writeTo throws.
                    try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                        document.writeTo(fileOutput);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    pdfPath = null;
                }

                // Closing after writing means no more pages can be added to this document.
                document.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("generateOrderReport", ex, this.getClass().getSimpleName(), true);
        }
        return pdfPath;
    }

    /**
     * Draws the company block, the order title, the customer and order details in two columns, and
     * the table headings, leaving cursorY on the line below the closing divider for addItemRows.
     * An exception, such as a null customer name, stops the header there and is logged.
     */
    public final void drawHeader(CustomerInfo mCustomerModel) {
        try {
            AppLogger.info("generateInvoiceHeader", "CustomerHomeFragment");
            String payment = "";
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // Taken once here and reused on the Sales Order Date line.
            orderDate = sdf.format(calendar.getTime());
            // Pricing mode 0 prints CASH; any other value prints CREDIT.
            if(OrderCalculator.pricingMode == 0){
                payment = "CASH";
            }else{
                payment = "CREDIT";
            }

            // On a fresh instance this moves the baseline from 0 to 45, so the first text is not
            // drawn at the page's top edge.
            advanceLines(3);

            // Company Header
            drawLogo();
            String company = CommonUtils.addStringPadding("Sample Trading Co.", 25, 'R');
            canvas.drawText(company, marginLeft, cursorY, titlePaint);
            advanceLine();
            String companyAddress = CommonUtils.addStringPadding("Sample Tower 1,6th Floor ", 35, 'R');
            canvas.drawText(companyAddress, marginLeft, cursorY, subHeaderPaint);
            String companyPhone = CommonUtils.addStringPadding("P  : " + AppSettings.companyPhone, 25, 'R');
            canvas.drawText(companyPhone, valueColumnX, cursorY, subHeaderPaint);
            advanceLine();
            String companyAddress2 = CommonUtils.addStringPadding("Example Road, PO Box 100,", 35, 'R');
            canvas.drawText(companyAddress2, marginLeft, cursorY, subHeaderPaint);
            String companyEmail = CommonUtils.addStringPadding("E  : info@sampletrading.example", 31, 'R');
            canvas.drawText(companyEmail, valueColumnX, cursorY, subHeaderPaint);
            advanceLine();
            String companyCity = CommonUtils.addStringPadding("Dubai, United Arab Emirates", 50, 'R');
            canvas.drawText(companyCity, marginLeft, cursorY, subHeaderPaint);
            String companyWebsite = CommonUtils.addStringPadding("W : sampletrading.example", 50, 'R');
            canvas.drawText(companyWebsite, valueColumnX, cursorY, subHeaderPaint);

            advanceLines(2);
            String salesOrder = CommonUtils.addStringPadding("Sales Order", 25, 'R');
            canvas.drawText(salesOrder, 300, cursorY, titlePaint);
            advanceLine();
            String orderTitle = CommonUtils.addStringPadding("طلب المبيعات", 30, 'L');
            canvas.drawText(orderTitle, 300, cursorY, boldPaint);

            advanceLines(2);
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();

            String billTo = CommonUtils.addStringPadding("Bill To", 10, 'R');
            canvas.drawText(billTo, 110, cursorY, textPaint);
            String relatedInfo = CommonUtils.addStringPadding("Related Info", 25, 'R');
            canvas.drawText(relatedInfo, 420, cursorY, textPaint);
            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();
            // Customer Info
            String customerNo = CommonUtils.addStringPadding("Customer No", 50, 'R');
            canvas.drawText(customerNo, marginLeft, cursorY, textPaint);
            // Values in the left column start at labelColumnX, 110 units right of their labels.
            String customerNoValue = CommonUtils.addStringPadding(":  " + mCustomerModel.customerNo, 150, 'R');
            canvas.drawText(customerNoValue, labelColumnX, cursorY, textPaint);
            String soNo = CommonUtils.addStringPadding("Sales Order No.", 30, 'R');
            canvas.drawText(soNo, 350, cursorY, textPaint);
            String soNoValue = CommonUtils.addStringPadding(":        " + OrderCounter.orderPrefix + OrderCounter.orderSuffix, 150, 'R');
            canvas.drawText(soNoValue, 450, cursorY, textPaint);
            advanceLine();
            String customerName = CommonUtils.addStringPadding("Customer Name", 50, 'R');
            canvas.drawText(customerName, marginLeft, cursorY, textPaint);
            // Only the ": " prefix goes at labelColumnX; the name itself is handed to
            // drawWrappedText, which may move cursorY down when it is longer than 40 characters.
            String customerNameValue = CommonUtils.addStringPadding(":  ", 5, 'R');
            canvas.drawText(customerNameValue, labelColumnX, cursorY, textPaint);

            customerNameValue = CommonUtils.addStringPadding(mCustomerModel.customerName, mCustomerModel.customerName.length(), 'R');
            drawWrappedText(customerNameValue);
            advanceLine();

            // The Sales Order Date line has only a right-column entry, so the left column stays
            // empty on that line.
            String salesOrderDate = CommonUtils.addStringPadding("Sales Order Date", 30, 'R');
            canvas.drawText(salesOrderDate, 350, cursorY, textPaint);
            String salesOrderDateValue = CommonUtils.addStringPadding(":        " + orderDate, 150, 'R');
            canvas.drawText(salesOrderDateValue, 450, cursorY, textPaint);
            advanceLine();

            // The address is drawn only when present, but it shares its line with Sales Emp., so
            // the line advance below happens either way.
            if(mCustomerModel.address != null && mCustomerModel.address.length()>0) {
                String address = CommonUtils.addStringPadding("Address", 50, 'R');
                canvas.drawText(address, marginLeft, cursorY, textPaint);
                String addressValue = CommonUtils.addStringPadding(":  " + CommonUtils.nullToEmpty(mCustomerModel.address), 150, 'R');
                canvas.drawText(addressValue, labelColumnX, cursorY, textPaint);
            }

            String salesEmp = CommonUtils.addStringPadding("Sales Emp.", 30, 'R');
            canvas.drawText(salesEmp, 350, cursorY, textPaint);
            // The salesman name is followed directly by the salesman code with no separator.
            String salesEmpValue = CommonUtils.addStringPadding(":        " + CustomerQueries.resolveSalesmanName() + CustomerQueries.salesmanCode, 150, 'R');
            canvas.drawText(salesEmpValue, 450, cursorY, textPaint);
            advanceLine();

            String phone = CommonUtils.addStringPadding("Phone", 50, 'R');
            canvas.drawText(phone, marginLeft, cursorY, textPaint);
            String phoneValue = CommonUtils.addStringPadding(":  " + CommonUtils.checkNullString(mCustomerModel.phone), 150, 'R');
            canvas.drawText(phoneValue, labelColumnX, cursorY, textPaint);
            String mobileNo = CommonUtils.addStringPadding("Mobile No", 30, 'R');
            canvas.drawText(mobileNo, 350, cursorY, textPaint);
            String mobileNoValue = CommonUtils.addStringPadding(":        " + CommonUtils.checkNullString(CustomerQueries.salesmanPhone), 150, 'R');
            canvas.drawText(mobileNoValue, 450, cursorY, textPaint);
            advanceLine();

            String poNo = CommonUtils.addStringPadding("Cust. PO NO", 30, 'R');
            canvas.drawText(poNo, marginLeft, cursorY, textPaint);
            // Nothing fills the PO number or date, so only the ": " prefix is printed for both.
            String poNoValue = CommonUtils.addStringPadding(":  ", 150, 'R');
            canvas.drawText(poNoValue, labelColumnX, cursorY, textPaint);

            String paymentTerms = CommonUtils.addStringPadding("Payment Terms", 30, 'R');
            canvas.drawText(paymentTerms, 350, cursorY, textPaint);
            String paymentTermsValue = CommonUtils.addStringPadding(":        " + payment, 150, 'R');
            canvas.drawText(paymentTermsValue, 450, cursorY, textPaint);
            advanceLine();

            String custPODate = CommonUtils.addStringPadding("Cust. PO Date", 30, 'R');
            canvas.drawText(custPODate, marginLeft, cursorY, textPaint);
            String custPODateValue = CommonUtils.addStringPadding(":  ", 150, 'R');
            canvas.drawText(custPODateValue, labelColumnX, cursorY, textPaint);
            advanceLine();

            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();

            // Table Header
            canvas.drawText("Sr#", marginLeft, cursorY, boldPaint);
            String itemCode = CommonUtils.addStringPadding("Item Code / EAN ", 15, 'R');
            canvas.drawText(itemCode, marginLeft + 30, cursorY, boldPaint);
            String uom = CommonUtils.addStringPadding("UOM", 4, 'R');
            canvas.drawText(uom, 219, cursorY, boldPaint);
            String qty = CommonUtils.addStringPadding("QTY", 4, 'R');
            canvas.drawText(qty, 278, cursorY, boldPaint);
            String unitPrice = CommonUtils.addStringPadding("Unit Price", 12, 'R');
            canvas.drawText(unitPrice, 324, cursorY, boldPaint);
            String grossPrice = CommonUtils.addStringPadding("Gross Price", 12, 'R');
            canvas.drawText(grossPrice, 380, cursorY, boldPaint);
            String discPrice = CommonUtils.addStringPadding("Disc. Price", 12, 'R');
            canvas.drawText(discPrice, 450, cursorY, boldPaint);
            String netValue = CommonUtils.addStringPadding("Net Value", 10, 'R');
            canvas.drawText(netValue, 510, cursorY, boldPaint);
            String vat = CommonUtils.addStringPadding("VAT(5%)", 8, 'R');
            canvas.drawText(vat, 573, cursorY, boldPaint);
            String totalValue = CommonUtils.addStringPadding("Total Value incl of VAT", 24, 'R');
            canvas.drawText(totalValue, 614, cursorY, boldPaint);
            advanceLine();
            String materialDesc = CommonUtils.addStringPadding("Material Description", 29, 'R');
            canvas.drawText(materialDesc, marginLeft + 30, cursorY, boldPaint);
            String conversion = CommonUtils.addStringPadding("(Conversion)", 14, 'R');
            canvas.drawText(conversion, 202, cursorY, boldPaint);
            String csPc = CommonUtils.addStringPadding("(CS/PC)", 8, 'R');
            canvas.drawText(csPc, 268, cursorY, boldPaint);
            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();
        }catch (Exception e){
            AppLogger.logException("generateInvoiceHeader", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Moves the baseline down one 15-unit line; once it reaches 880 the page is finished and a new
     * one begins with baseline 10. Example: from 870 the next line would be 885, so drawing
     * resumes at 10 on a new page.
     */
    public final void advanceLine() {
        cursorY += 15;
        if (cursorY >= 880) {
            document.finishPage(page);
            cursorY = 10;
            page = document.startPage(pageInfo);
            canvas = page.getCanvas();
        }
    }

    /**
     * The page check runs once after the whole jump, so any distance past the break is dropped:
     * advanceLines(5) from 820 reaches 895 and resumes at 10, not further down.
     */
    public final void advanceLines(int lines) {
        cursorY += 15 * lines;
        if (cursorY >= 880) {
            document.finishPage(page);
            cursorY = 10;
            page = document.startPage(pageInfo);
            canvas = page.getCanvas();
        }
    }


    /**
     * Prints the totals gathered by addItemRows: a Sub Total row under the table columns, a
     * right-aligned summary block, signature lines and a generation timestamp. It must run after
     * addItemRows, which creates itemAmounts and fills the totals.
     */
    public final void drawFooter() {
        try {
            AppLogger.info("generateFooter" + RouteSettings.logSuffix, "Print_Common");
            String subTotal = CommonUtils.addStringPadding("Sub Total", 12, 'R');
            canvas.drawText(subTotal, marginLeft, cursorY, boldPaint);
            // The quantity total is built from the row quantity texts collected in itemAmounts,
            // not from the raw item quantities.
            String totalQty = CommonUtils.calculateStockTotalQty(itemAmounts);
            totalQty = CommonUtils.addStringPaddingWide(totalQty, 10, 'R');
            canvas.drawText(totalQty, 275, cursorY, boldPaint);


            // The Sub Total row repeats the five totals near their table columns, and the summary
            // block below prints the same totals again, right-aligned.
            String grossTotalStr = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(grossTotal, SessionLoader.amountDecimals));
            grossTotalStr = CommonUtils.addStringPaddingWide(grossTotalStr, 20, 'L');
            canvas.drawText(grossTotalStr, 357, cursorY, boldPaint);
            String discountTotalStr = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(discountTotal, SessionLoader.amountDecimals));
            discountTotalStr = CommonUtils.addStringPaddingWide(discountTotalStr, 20, 'L');
            canvas.drawText(discountTotalStr, 423, cursorY, boldPaint);
            String netTotalStr = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(netTotal, SessionLoader.amountDecimals));
            netTotalStr = CommonUtils.addStringPaddingWide(netTotalStr, 20, 'L');
            canvas.drawText(netTotalStr, 483, cursorY, boldPaint);
            String vatTotalStr = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(vatTotal, SessionLoader.amountDecimals));
            vatTotalStr = CommonUtils.addStringPaddingWide(vatTotalStr, 20, 'L');
            canvas.drawText(vatTotalStr, 542, cursorY, boldPaint);
            String totalWithVatStr = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(totalWithVat, SessionLoader.amountDecimals));
            totalWithVatStr = CommonUtils.addStringPaddingWide(totalWithVatStr, 20, 'L');
            canvas.drawText(totalWithVatStr, 616, cursorY, boldPaint);

            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLine();
            // Footer
            String totalValue = CommonUtils.addStringPadding("Total Value (AED)", 30, 'R');
            // Summary labels start at x 480 and their amounts end at x 687 through rightPaint.
            canvas.drawText(totalValue, 480, cursorY, textPaint);

            String grossTotalValue = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(grossTotal, SessionLoader.amountDecimals));
            grossTotalValue = CommonUtils.addStringPaddingWide(grossTotalValue, 18, 'L');
            canvas.drawText(grossTotalValue, 687, cursorY, rightPaint);
            advanceLine();
            String discount = CommonUtils.addStringPadding("Discount", 50, 'R');
            canvas.drawText(discount, 480, cursorY, textPaint);

            String discountTotalValue = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(discountTotal, SessionLoader.amountDecimals));
            discountTotalValue = CommonUtils.addStringPaddingWide(discountTotalValue, 18, 'L');
            canvas.drawText(discountTotalValue, 687, cursorY, rightPaint);
            advanceLine();
            String netValue = CommonUtils.addStringPadding("Net Value", 50, 'R');
            canvas.drawText(netValue, 480, cursorY, textPaint);

            String netTotalValue = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(netTotal, SessionLoader.amountDecimals));
            netTotalValue = CommonUtils.addStringPaddingWide(netTotalValue, 18, 'L');
            canvas.drawText(netTotalValue, 687, cursorY, rightPaint);
            advanceLine();
            String vatLabel = CommonUtils.addStringPadding("(5%) VAT (AED)", 50, 'R');
            canvas.drawText(vatLabel, 480, cursorY, textPaint);

            String vatTotalValue = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(vatTotal, SessionLoader.amountDecimals));
            vatTotalValue = CommonUtils.addStringPaddingWide(vatTotalValue, 18, 'L');
            canvas.drawText(vatTotalValue, 687, cursorY, rightPaint);
            advanceLine();
            String totalValueWithVat = CommonUtils.addStringPadding("Total Value Inc. of VAT (AED)", 50, 'R');
            canvas.drawText(totalValueWithVat, 480, cursorY, textPaint);

            String totalValueWithVatValue = CommonUtils.getFormattedDecimalValue(CommonUtils.roundDecimal(totalWithVat, SessionLoader.amountDecimals));
            totalValueWithVatValue = CommonUtils.addStringPaddingWide(totalValueWithVatValue, 18, 'L');

            canvas.drawText(totalValueWithVatValue, 687, cursorY, rightPaint);

            // Five blank lines leave space above the two signature underlines.
            advanceLines(5);
            canvas.drawText(CommonUtils.replicateString("_", 30), marginLeft, cursorY, textPaint);
            canvas.drawText(CommonUtils.replicateString("_", 30), 510, cursorY, textPaint);
            advanceLine();
            String customerSignature = CommonUtils.addStringPadding("Customer Name, Signature & Stamp", 50, 'R');
            canvas.drawText(customerSignature, marginLeft, cursorY, textPaint);
            String repSignature = CommonUtils.addStringPadding("Sales Representative Signature", 50, 'R');
            canvas.drawText(repSignature, 508, cursorY, textPaint);
            advanceLine();
            canvas.drawText(CommonUtils.replicateString(" - ", 75), marginLeft, cursorY, textPaint);
            advanceLines(2);
            // The timestamp is taken at footer time, so it can differ from the order date captured
            // in drawHeader.
            String date = CommonUtils.formatCurrentDate("dd/MM/yyyy");
            String time = CommonUtils.formatCurrentDate("hh:mm aa");
            canvas.drawText("Computer generated document on " + date + " at " + time, marginLeft, cursorY, textPaint);
        }catch (Exception e){
            AppLogger.logException("generateFooter", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Copies the logo asset to the app's external files directory, replacing any earlier copy,
     * then decodes a bitmap from that copy and draws it with its top-left corner at x 390 and the
     * current cursorY. Any failure, such as a missing asset, is logged and the header goes on
     * without a logo.
     */
    public final void drawLogo() {
        try{
            AppLogger.info("printLogo" + RouteSettings.logSuffix, "Print_Common");
            String logoPath;
            InputStream is = context.getAssets().open("algurg_new_logo.png");
            File file = new File(context.getApplicationContext().getExternalFilesDir("") + "/algurg_new_logo.png");
            OutputStream output;
            if (file.exists()) {
                file.delete();
            }
            output = new FileOutputStream(file);
            //Read bytes and write to destination path
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1024-byte blocks until read returns 0 or -1 at the end of the stream.
            while ((size = is.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.close();
            is.close();

            logoPath = context.getApplicationContext().getExternalFilesDir("") + "/algurg_new_logo.png";
            if (logoPath != null && logoPath.length() > 0 && !logoPath.trim().equals("")) {
                file = new File(logoPath);
                if (file.exists()) {
                    Bitmap bitmap;
                    Paint mPaint = new Paint();
                    bitmap = CommonUtils.decodeSampledBitmap(logoPath, 55, 40);
                    canvas.drawBitmap(bitmap, 390, cursorY, mPaint);
                }
            }
        }catch (Exception e){
            AppLogger.logException("printLogo",e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Draws text in pieces of at most 40 characters at labelColumnX + 10, breaking at the last
     * space of each piece and calling advanceLine after every piece except the last, so the caller
     * advances past the final line. Empty text draws nothing.
     */
    public final void drawWrappedText(String text) {
        int textWrappedSize = 40;
        // The line count starts from the raw length and grows while more than 40 characters
        // remain, so words carried forward get a line of their own.
        int loopCount = (int) Math.ceil((double) text.length() / textWrappedSize);

        int startIndex = 0;
        // endIndex always stays 40 ahead of startIndex, since both move by the same step.
        int endIndex = textWrappedSize;
        for (int i = 0; i < loopCount; i++) {
            int additionalSpace = 0;
            // The remainder fits on one line, so it is drawn whole without a line advance.
            if (text.length() - startIndex <= textWrappedSize) {
                canvas.drawText(text.substring(startIndex), labelColumnX + 10, cursorY, textPaint);
            } else {
                String chunk = text.substring(startIndex, endIndex);
                // A chunk with no space is drawn whole and the text is broken at 40 characters.
                int lastSpace = chunk.lastIndexOf(" ");
                String lastValue = lastSpace >= 0 ? chunk.substring(0, lastSpace) : chunk;
                // the word cut at the end of the chunk moves to the next line
                additionalSpace = lastSpace >= 0 ? chunk.substring(lastSpace + 1).length() : 0;
                canvas.drawText(lastValue, labelColumnX + 10, cursorY, textPaint);

                advanceLine();
                // When the last planned pass still had to break, one more pass is added, so the
                // loop keeps running until the remainder fits.
                if (i == loopCount - 1) {
                    loopCount++;
                }
            }
            // The step is the space position plus one, so the next piece starts just after the
            // dropped space. Example: for a 95-character name with its first break space at 36,
            // characters 0 to 35 are drawn, then the next piece starts at 37; with no space the
            // step is the full 40.
            startIndex += (textWrappedSize - additionalSpace);
            endIndex += (textWrappedSize - additionalSpace);
        }
    }

}
