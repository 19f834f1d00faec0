/*
 * Renders a collection receipt onto a single PDF page of 595 by 870 points and writes it to
 * Collection.pdf under the host folder's PDF directory. generatePdfReport sets up five paints and
 * the page canvas, then calls drawCollectionHeader and drawCollectionDetails in that order. Both
 * methods draw on the shared canvas at the shared cursorY and only move it down, so the details
 * continue where the header stopped. Their data comes from the inherited PrintData loaders, which
 * fill fields such as paymentDetails and arDetails. Each draw method catches and logs its own
 * exceptions, so a failure in one section still lets the page be finished and written.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.util.CommonUtils;
import app.db2.DbCommon;
import app.sales.RouteSettings;
import app.customer.CustomerInfo;
import app.model2.ArDetail;
import app.model2.PaymentDetail;
import app.printer.PrintData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class CollectionPdfReport extends PrintData {
    /**
     * The page canvas, set by generatePdfReport before either draw method runs; calling a draw
     * method without it makes drawText throw, and that exception is caught and logged.
     */
    public Canvas canvas;
    public final Paint textPaint = new Paint();
    public final Paint boldPaint = new Paint();
    /**
     * Baseline y of the next row in page points. It is reset to 0 for each report and only grows,
     * and no second page is ever started, so every row lands on the one page.
     */
    public float cursorY = 0;
    public final Paint rightPaint = new Paint();
    public final Paint centerPaint = new Paint();
    /**
     * Left edge of values that follow the " :" labels at x 105. drawWrappedText also starts its
     * lines here.
     */
    public final float valueX = 120.0f;
    public final Paint boldRightPaint = new Paint();
    /**
     * Set by generatePdfReport; drawLogo needs it to reach the assets and the external files
     * folder.
     */
    public Context context;

    /**
     * Draws the optional invoice table, the payment section, the signature line and the copy label
     * below the header, starting at the cursorY the header left.
     */
    public final void drawCollectionDetails(int primaryKey, int secondaryKey) {
        try {
            AppLogger.info("generateCollectionsDetails", "TransactionReports");
            loadArDetails(primaryKey, secondaryKey);
            loadPaymentDetails(primaryKey, secondaryKey);
            // The print-log key joins prefix and number with a hyphen, e.g. prefix "CR" and number
            // 15 give "CR-15".
            String documentKey = documentPrefix + "-" + documentNumber;
            boolean alreadyPrinted = false;
            try {
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("\\?DocumentNumber", documentKey);
                // The document counts as printed when SavedDocument is above 0. If the query
                // throws, alreadyPrinted stays false and the invoice table is drawn.
                alreadyPrinted = DbCommon.getInstance().getXsdDbAdapter().executeScalarLongWithParams("SELECT SavedDocument FROM RtPrintLog WHERE DocumentNumber = '?DocumentNumber'", linkedHashMap) > 0;
            } catch (Exception e2) {
                AppLogger.logException("getDocumentPrint", e2, CollectionPdfReport.class.getSimpleName(), true);
            }
            // detailMode is used only in this first check; the later checks read
            // RouteSettings.collectionDetailMode again.
            int detailMode = RouteSettings.collectionDetailMode;
            // The invoice table is only drawn when enabled and the document has not been printed before.
            if (detailMode == 1 && RouteSettings.invoiceTableEnabled == 1 && !alreadyPrinted) {
                // Column layout shared by the invoice and cheque tables: x 20 is a left edge, and
                // 180, 350 and 480 are right edges for right-aligned text.
                canvas.drawText("INVOICE#", 20.0f, cursorY, boldPaint);
                canvas.drawText("INVOICE DATE", 180.0f, cursorY, boldRightPaint);
                canvas.drawText("DUE AMOUNT", 350.0f, cursorY, boldRightPaint);
                canvas.drawText("AMOUNT PAID", 480.0f, cursorY, boldRightPaint);
                advanceLine();
                canvas.drawText(CommonUtils.replicateString(" - ", 60), 20.0f, cursorY, textPaint);
                advanceLine();
            }
            double totalPaid = 0.0d;
            double paidAmount = 0.0d;
            // advanceLine runs for every invoice even when the table is hidden, so a hidden table
            // still leaves one blank row per invoice.
            for (ArDetail detail : arDetails) {
                if (RouteSettings.collectionDetailMode == 1 && RouteSettings.invoiceTableEnabled == 1 && !alreadyPrinted) {
                    // paidAmount changes only inside this condition, so with the table hidden it
                    // stays 0 and totalPaid stays 0.
                    paidAmount = CommonUtils.stringToDouble(detail.amountPaid);
                    canvas.drawText(detail.invoiceNumber, 20.0f, cursorY, textPaint);
                    String formatDateString = CommonUtils.getFormattedDate(detail.invoiceDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    canvas.drawText(formatDateString, 180.0f, cursorY, rightPaint);
                    // Due amount is the invoice total minus the paid amount, e.g. 500 and 200 give
                    // 300.
                    canvas.drawText(CommonUtils.getFormattedDecimalValue(CommonUtils.stringToDouble(detail.totalInvoiceAmount) - paidAmount), 350.0f, cursorY, rightPaint);
                    canvas.drawText(CommonUtils.getFormattedDecimalValue(paidAmount), 480.0f, cursorY, rightPaint);
                }
                advanceLine();
                CommonUtils.stringToDouble(detail.totalInvoiceAmount);
                totalPaid += paidAmount;
            }
            if (RouteSettings.collectionDetailMode == 1 && RouteSettings.invoiceTableEnabled == 1 && !alreadyPrinted) {
                canvas.drawText(CommonUtils.replicateString(" - ", 60), 20.0f, cursorY, textPaint);
                advanceLine();
                // The paid total sits under the AMOUNT PAID column, one row below the closing
                // rule.
                canvas.drawText(CommonUtils.getFormattedDecimalValue(totalPaid), 480.0f, cursorY, rightPaint);
                advanceLines(2);
            }
            // x 297 is about the middle of the 595-point page, and centerPaint centres text on it.
            canvas.drawText(" PAYMENT DETAILS (Amount in AED) ", 297.0f, cursorY, centerPaint);
            advanceLines(2);
            // Entries with index 1 are cash and entries with index 2 are cheques. A cheque row is
            // drawn only for grade 'C' or 'P'; the heading and rules are drawn for any index-2
            // entry.
            for (PaymentDetail next : paymentDetails) {
                if (next.index == 1) {
                    double cashAmount = next.weight;
                    canvas.drawText("CASH : " + CommonUtils.getFormattedDecimalValue(cashAmount), 297.0f, cursorY, centerPaint);
                    advanceLines(3);
                }
                // The CHEQUE title and column headers are drawn again for each cheque entry, so
                // two cheques give two full blocks, each with its own realisation note.
                if (next.index == 2) {
                    canvas.drawText("CHEQUE", 297.0f, cursorY, centerPaint);
                    advanceLines(3);
                    canvas.drawText("Cheque Date", 20.0f, cursorY, boldPaint);
                    canvas.drawText("Cheque No", 180.0f, cursorY, boldRightPaint);
                    canvas.drawText("Bank", 350.0f, cursorY, boldRightPaint);
                    canvas.drawText("Amount", 480.0f, cursorY, boldRightPaint);
                    advanceLine();
                    canvas.drawText(CommonUtils.replicateString(" - ", 60), 20.0f, cursorY, textPaint);
                    advanceLine();
                }
                if (next.index == 2 && next.grade == 'C') {
                    String chequeNumber = next.name;
                    String bank = next.label;
                    // A grade 'C' date is formatted with the date-time pattern and the extra true
                    // flag, while a grade 'P' date uses the date-only pattern.
                    String chequeDate = CommonUtils.getFormattedDate(next.code, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")), true);
                    double chequeAmount = next.weight;
                    canvas.drawText(chequeDate, 20.0f, cursorY, textPaint);
                    canvas.drawText(chequeNumber, 180.0f, cursorY, rightPaint);
                    canvas.drawText(bank, 350.0f, cursorY, rightPaint);
                    canvas.drawText(CommonUtils.getFormattedDecimalValue(chequeAmount), 480.0f, cursorY, rightPaint);
                    advanceLine();
                }
                if (next.index == 2 && next.grade == 'P') {
                    String chequeNumber = next.name;
                    String bank = next.label;
                    String chequeDate = CommonUtils.getFormattedDate(next.code, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    double chequeAmount = next.weight;
                    canvas.drawText(chequeDate, 20.0f, cursorY, textPaint);
                    canvas.drawText(chequeNumber, 180.0f, cursorY, rightPaint);
                    canvas.drawText(bank, 350.0f, cursorY, rightPaint);
                    canvas.drawText(CommonUtils.getFormattedDecimalValue(chequeAmount), 480.0f, cursorY, rightPaint);
                    advanceLine();
                }
                if (next.index == 2) {
                    canvas.drawText(CommonUtils.replicateString(" - ", 60), 20.0f, cursorY, textPaint);
                    advanceLines(2);
                    canvas.drawText("Subject to Realisation of Cheque", 20.0f, cursorY, boldPaint);
                    advanceLines(2);
                }
            }
            advanceLines(2);
            // Both signature labels share one centred string, with 15 underscores after each
            // label.
            canvas.drawText("CUSTOMER SIGN" + CommonUtils.replicateString("_", 15) + "           SALESMAN" + CommonUtils.replicateString("_", 15), 297.0f, cursorY, centerPaint);
            advanceLines(2);
            // A printCount above 1 marks the page as a duplicate; 0 or 1 gives ORIGINAL COPY.
            if (RouteSettings.printCount > 1) {
                canvas.drawText("DUPLICATE COPY", 297.0f, cursorY, centerPaint);
            } else {
                canvas.drawText("ORIGINAL COPY", 297.0f, cursorY, centerPaint);
            }
        } catch (Exception e) {
            AppLogger.logException("generateCollectionDetails", e, CollectionPdfReport.class.getSimpleName(), true);
        }
    }

    /**
     * Loads header, customer and payment data, then draws the logo, route and date, salesman,
     * receipt title and customer block, leaving cursorY two rows below the address.
     */
    public final void drawCollectionHeader(int primaryKey, int secondaryKey, int headerKey) {
        try {
            AppLogger.info("generateCollectionsHeader", "TransactionReports");
            loadHeaderData(primaryKey, secondaryKey, headerKey);
            CustomerInfo customer = PrintData.loadCustomerDetails(customerId);
            loadPaymentDetails(primaryKey, secondaryKey);
            advanceLines(2);
            // The logo is drawn with its top at the current cursorY; the five rows (75 points)
            // skipped below make room for it.
            drawLogo();
            // The receipt type follows the last payment entry.
            String receiptType = "";
            for (PaymentDetail next : paymentDetails) {
                receiptType = next.index == 1 ? "CASH" : "CHEQUE";
            }
            advanceLines(5);
            canvas.drawText("ROUTE : " + RouteSettings.routeCode + " - " + RouteSettings.routeName + " - " + RouteSettings.routeCode, 20.0f, cursorY, boldPaint);
            // The formatted value is split on spaces, so split[0] is the date and split[1] the
            // time. A value without a space makes split[1] throw, and the catch then skips the
            // rest of the header.
            String[] split = CommonUtils.getFormattedDate(transactionDate, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"))).split(" ");
            // The date line is centred on x 480, on the same row as the route.
            canvas.drawText("DATE : " + split[0] + "  (" + split[1] + ")", 480.0f, cursorY, centerPaint);
            advanceLine();
            advanceLine();
            StringBuilder sb = new StringBuilder();
            sb.append("SALESMAN : ");
            sb.append(salesmanCode);
            sb.append(" - ");
            sb.append(salesmanName);
            sb.append("(");
            String shownSalesmanCode = salesmanCodeText;
            // A null salesman code still prints empty parentheses.
            if (shownSalesmanCode == null) {
                shownSalesmanCode = "";
            }
            sb.append(shownSalesmanCode);
            sb.append(")");
            canvas.drawText(sb.toString(), 20.0f, cursorY, boldPaint);
            advanceLines(2);
            // Here prefix and number join with no hyphen, e.g. "CR15", unlike the print-log key.
            canvas.drawText(receiptType + " RECEIPT : " + documentPrefix + documentNumber, 297.0f, cursorY, centerPaint);
            advanceLines(2);
            canvas.drawText("CUSTOMER NO. ", 20.0f, cursorY, boldPaint);
            canvas.drawText(" :", 105.0f, cursorY, boldPaint);
            canvas.drawText(customer.customerNumber, valueX, cursorY, textPaint);
            advanceLine();
            canvas.drawText("CUSTOMER NAME ", 20.0f, cursorY, boldPaint);
            canvas.drawText(" :", 105.0f, cursorY, boldPaint);
            // The name wraps from valueX on the current row; drawWrappedText moves the cursor only
            // for the lines before the last one.
            drawWrappedText(customer.customerName);
            advanceLine();
            canvas.drawText("ADDRESS ", 20.0f, cursorY, boldPaint);
            canvas.drawText(" :", 105.0f, cursorY, boldPaint);
            // Address parts are joined with single spaces, and string concatenation turns a null
            // part into the text "null".
            drawWrappedText(customer.address1 + " " + customer.address2 + " " + customer.address3);
            advanceLines(2);
        } catch (Exception e) {
            AppLogger.logException("generateCollectionsHeader", e, CollectionPdfReport.class.getSimpleName(), true);
        }
    }

    /**
     * Entry point: configures the paints, draws the header and then the details on one page, and
     * saves the result, overwriting any previous Collection.pdf.
     */
    public final void generatePdfReport(Context reportContext, int primaryKey, int secondaryKey, int headerKey) {
        try {
            context = reportContext;
            PdfDocument pdfDocument = new PdfDocument();
            // A missing font asset throws here, and the outer catch logs it, so no file is
            // written.
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");
            // Page 1 is 595 by 870 points; every x position in the draw methods assumes this
            // width.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 870, 1).create();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9.0f);
            textPaint.setTypeface(regularTypeface);
            boldPaint.setColor(Color.BLACK);
            boldPaint.setTextSize(9.0f);
            boldPaint.setTypeface(boldTypeface);
            rightPaint.setColor(Color.BLACK);
            rightPaint.setTextSize(9.0f);
            rightPaint.setTextAlign(Paint.Align.RIGHT);
            rightPaint.setTypeface(regularTypeface);
            centerPaint.setColor(Color.BLACK);
            centerPaint.setTextSize(9.0f);
            centerPaint.setTextAlign(Paint.Align.CENTER);
            centerPaint.setTypeface(boldTypeface);
            boldRightPaint.setColor(Color.BLACK);
            boldRightPaint.setTextSize(9.0f);
            boldRightPaint.setTextAlign(Paint.Align.RIGHT);
            boldRightPaint.setTypeface(boldTypeface);
            // Resetting cursorY lets the same instance produce another report that starts again at
            // the top.
            cursorY = 0.0f;
            PdfDocument.Page startPage = pdfDocument.startPage(pageInfo);
            canvas = startPage.getCanvas();
            // The header must run first so the details continue below it at the cursorY it leaves.
            drawCollectionHeader(primaryKey, secondaryKey, headerKey);
            drawCollectionDetails(primaryKey, secondaryKey);
            pdfDocument.finishPage(startPage);
            String pdfFolder = DbCommon.getInstance().hostTitle + "/PDF/";
            try {
                File pdfFolderFile = new File(pdfFolder);
                // mkdirs creates any missing parent folders, and its result is not checked.
                if (!pdfFolderFile.isDirectory() || !pdfFolderFile.exists()) {
                    pdfFolderFile.mkdirs();
                }
                String pdfPath = pdfFolder + "Collection.pdf";
                File pdfFile = new File(pdfPath);
                // An existing file is deleted and otherwise created; either way FileOutputStream
                // then creates the file again and writes it.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                } else {
                    pdfFile.createNewFile();
                }
                // The try-with-resources block closes the stream even if writeTo fails.
                try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                    pdfDocument.writeTo(outputStream);
                }
            } catch (IOException e) {
                // An I/O failure is only printed, and the document is still closed below.
                e.printStackTrace();
            }
            pdfDocument.close();
        } catch (Exception e2) {
            AppLogger.logException("generateCollectionReport", e2, CollectionPdfReport.class.getSimpleName(), true);
        }
    }

    /**
     * Every row is 15 points high.
     */
    public final void advanceLine() {
        cursorY += 15.0f;
    }

    public final void advanceLines(int count) {
        // e.g. a count of 5 moves the cursor down 75 points.
        cursorY += (float) (count * 15);
    }

    /**
     * Copies the logo asset into the app's external files folder, then decodes it there through
     * decodeSampledBitmap with 55 and 40 and draws it at x 160 with its top at cursorY.
     */
    public final void drawLogo() {
        try {
            InputStream logoAsset = context.getAssets().open("algurg_new_logo.png");
            File file = new File(context.getApplicationContext().getExternalFilesDir("") + "/algurg_new_logo.png");
            if (file.exists()) {
                file.delete();
            }
            OutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // The copy loop writes in 1024-byte blocks until read returns 0 or less, and only then
            // closes both streams and draws.
            while (true) {
                int read = logoAsset.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.close();
                    logoAsset.close();
                    String logoPath = context.getApplicationContext().getExternalFilesDir("") + "/algurg_new_logo.png";
                    if (logoPath != null && logoPath.length() > 0 && !logoPath.trim().equals("")) {
                        if (new File(logoPath).exists()) {
                            Paint paint = new Paint();
                            canvas.drawBitmap(CommonUtils.decodeSampledBitmap(logoPath, 55, 40), 160.0f, cursorY, paint);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("printLogo", e, CollectionPdfReport.class.getSimpleName(), true);
        }
    }

    // Splits the text into 85-character chunks, breaking each chunk at its last space.
    public final void drawWrappedText(String text) {
        // The line count starts from the raw length, e.g. 200 characters give ceil(200/85) = 3
        // lines, and grows while more than 85 characters remain, so text pushed forward by word
        // breaks gets a line of its own. An empty string draws nothing.
        int lineCount = (int) Math.ceil(((double) text.length()) / 85);
        // start and end bound the current 85-character window, with end exclusive; carried is the
        // length of the word cut off the end of the previous window.
        int end = 85;
        int start = 0;
        int carried = 0;
        for (int line = 0; line < lineCount; line++) {
            // The last piece is drawn without advancing, so the caller's advanceLine moves past
            // it.
            if (text.length() - start <= 85) {
                canvas.drawText(text.substring(start), valueX, cursorY, textPaint);
            } else {
                String chunk = text.substring(start, end);
                // A chunk with no space is drawn whole and the text is broken at 85 characters.
                int lastSpace = chunk.lastIndexOf(" ");
                String lineText = lastSpace >= 0 ? chunk.substring(0, lastSpace) : chunk;
                // carried counts the characters after the last space, e.g. a space at index 80 of
                // an 85-character chunk leaves 4.
                carried = lastSpace >= 0 ? chunk.substring(lastSpace + 1).length() : 0;
                canvas.drawText(lineText, valueX, cursorY, textPaint);
                advanceLine();
                // Adding one line on the last pass keeps the loop running until the rest fits in a
                // single line.
                if (line == lineCount - 1) {
                    lineCount++;
                }
            }
            // The window moves back by the carried length, so the cut word starts the next line:
            // with a space at 80, the step is 81 and the next window starts right after the space.
            int step = 85 - carried;
            start += step;
            end += step;
        }
    }
}
