/*
 * Builds a one-page PDF collection receipt and saves it as Collection.pdf under the PDF folder of
 * SyncState's hostTitle, replacing any earlier copy. createReport sets up the fonts, paints, page
 * and canvas, then calls drawLogo, drawHeader and generateCollectionDetails in that order. Each of
 * these draws at cursorY and moves it down 15 units per line through advanceLine or advanceLines,
 * so every section starts where the one before stopped. The draw methods use the canvas and
 * context that createReport assigns, so they only work after it has set them. Each section catches
 * and logs its own exceptions, so a failure in one leaves later sections drawing from wherever the
 * cursor stopped.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.printer.PrintData;
import app.sales.AppConfig;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import app.model2.ArDetail;
import app.model2.PaymentDetail;
import app.customer.CustomerInfo;

public final class CollectionReportPrinter extends PrintData {
    /**
     * Empty unless createReport sets it for the "GFI" client code; drawLogo draws it centred under
     * the logo.
     */
    public String companyStreetLine;
    public Typeface regularFont;
    public Typeface boldFont;
    public String companyContactLine;
    public Context context;
    public Canvas canvas;
    public final Paint textPaint;
    /**
     * Baseline y for the next drawText; only the advance methods and createReport's reset change
     * it.
     */
    public float cursorY;
    public final Paint rightAlignedPaint;
    /**
     * Holds the path of the written PDF once createReport reaches its file step.
     */
    public String filePath;

    public CollectionReportPrinter() {
        this.companyStreetLine = "";
        this.companyContactLine = "";
        this.textPaint = new Paint();
        this.cursorY = 0.0F;
        this.rightAlignedPaint = new Paint();
    }

    /**
     * loadHeaderData is called with all three keys before any header field is read, so the receipt
     * number, date and salesman reflect those keys.
     */
    public final void drawHeader(int firstKey, int secondKey, int thirdKey) {
        try {
            AppLogger.info("generateCollectionsHeader", "TransactionReports");
            this.loadHeaderData(firstKey, secondKey, thirdKey);
            // A null result makes the customer line throw; the catch logs it and skips every
            // header line after that point.
            CustomerInfo customer = loadCustomerDetails(this.customerId);
            // Moves down before drawing because drawText places the text baseline at cursorY;
            // drawing at the cursor left by drawLogo would overlap the company contact line.
            this.advanceLine();
            Canvas target = this.canvas;
            target.drawText("RECEIPT", 20.0F, this.cursorY, this.textPaint);
            this.advanceLine();
            target = this.canvas;
            String text = CommonUtils.replicateString(" - ", 40);
            Paint paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLines(2);
            target = this.canvas;
            text = CommonUtils.addStringPadding("RECEIPT NO:  " + this.documentPrefix + this.documentNumber, 25, 'R');
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            // Receipt date includes the time; the invoice rows further down show the date only.
            text = CommonUtils.addStringPadding("DATE: " + CommonUtils.getFormattedDate(this.transactionDate, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"))), 25, 'R');
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = CommonUtils.addStringPadding("CUSTOMER: " + customer.code + " - " + customer.name, 55, 'R');
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = CommonUtils.addStringPadding("SALESMAN: " + this.salesmanName + " - " + this.salesmanCodeText, 30, 'R');
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            // Leaves two blank lines (30 units) before the detail table's column headings.
            this.advanceLines(2);
        } catch (Exception e) {
            AppLogger.logException("generateCollectionsHeader", e, CollectionReportPrinter.class.getSimpleName(), true);
        }
    }

    /**
     * If font loading or any drawing step throws, the outer catch logs it and no page is finished
     * or written.
     */
    public final void createReport(Context appContext, int firstKey, int secondKey, int thirdKey) {
        try {
            // Only this client code gets company address lines; any other code keeps the empty
            // strings from the constructor.
            if (AppConfig.clientCode.equalsIgnoreCase("GFI")) {
                this.companyStreetLine = "1 Example Street, Example Industrial Area";
                this.companyContactLine = "P.O Box : 00000  Tel:+00000000000  Email : info@company.example ";
            }

            this.context = appContext;
            PdfDocument document = new PdfDocument();
            // Fonts are loaded from app assets; if either file is missing createFromAsset throws
            // and the whole report is abandoned.
            this.regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            this.boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            // Page is 595 by 870 units and is page number 1; all x positions below assume this
            // width.
            PdfDocument.PageInfo pageInfo = (new PdfDocument.PageInfo.Builder(595, 870, 1)).create();
            this.textPaint.setColor(-16777216);
            this.textPaint.setTextSize(9.0F);
            this.textPaint.setTypeface(this.regularFont);
            this.rightAlignedPaint.setColor(-16777216);
            this.rightAlignedPaint.setTextSize(9.0F);
            this.rightAlignedPaint.setTextAlign(Paint.Align.RIGHT);
            this.rightAlignedPaint.setTypeface(this.regularFont);
            // Resetting the cursor lets a second createReport call on the same object start again
            // at the top of a new page.
            this.cursorY = 0.0F;
            PdfDocument.Page page = document.startPage(pageInfo);
            this.canvas = page.getCanvas();
            // Order matters: the logo section sets the starting height for the header, and the
            // header sets it for the details.
            this.drawLogo();
            this.drawHeader(firstKey, secondKey, thirdKey);
            this.generateCollectionDetails(firstKey, secondKey);
            document.finishPage(page);
            String directoryPath = SyncState.getInstance().hostTitle + "/PDF/";

            try {
                File directory = new File(directoryPath);
                // mkdirs creates any missing parent folders of the PDF folder.
                if (!directory.isDirectory() || !directory.exists()) {
                    directory.mkdirs();
                }

                this.filePath = directoryPath + "Collection.pdf";
                File pdfFile = new File(this.filePath);
                // An existing file is deleted and the FileOutputStream below creates it again, so
                // the output always starts empty.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                } else {
                    pdfFile.createNewFile();
                }

                // try-with-resources closes the stream even if writeTo fails.
                try (FileOutputStream output = new FileOutputStream(pdfFile)) {
                    document.writeTo(output);
                }
            } catch (IOException ioException) {
                // File errors are only printed, not sent to AppLogger, and the document is still
                // closed afterwards.
                ioException.printStackTrace();
            }

            document.close();
        } catch (Exception e) {
            AppLogger.logException("generateCollectionReport", e, CollectionReportPrinter.class.getSimpleName(), true);
        }

    }

    /**
     * The two load calls sit outside the try, so their exceptions reach createReport's catch,
     * which then skips finishing and saving the page.
     */
    public final void generateCollectionDetails(int firstKey, int secondKey) {
        this.loadArDetails(firstKey, secondKey);
        this.loadPaymentDetails(firstKey, secondKey);

        try {
            AppLogger.info("generateCollectionsDetails", "TransactionReports");
            Canvas target = this.canvas;
            // Column headings sit at x = 20, 130, 300 and 370, and each row below uses the same
            // positions; cheque rows add the bank name at 430.
            String text = CommonUtils.addStringPadding("Invoice No.", 24, 'R');
            Paint paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("Dated", 18, 'R');
            paint = this.textPaint;
            target.drawText(text, 130.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("PaidAmount", 11, 'R');
            paint = this.textPaint;
            target.drawText(text, 300.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("UnPaidAmount", 12, 'R');
            paint = this.textPaint;
            target.drawText(text, 370.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = CommonUtils.replicateString(" - ", 63);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            Iterator details = this.arDetails.iterator();
            // Running total of amount paid minus deduction across all invoice rows.
            double totalPaid = 0.0D;
            while(details.hasNext()) {
                ArDetail detail = (ArDetail)details.next();
                // Paid amount is parsed once and used both for its own column and for the unpaid
                // column.
                double paidAmount = CommonUtils.stringToDouble(detail.amountPaid);
                target = this.canvas;
                text = detail.invoiceReference;
                paint = this.textPaint;
                target.drawText(text, 20.0F, this.cursorY, paint);

                target = this.canvas;
                text = CommonUtils.getFormattedDate(detail.invoiceDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                paint = this.textPaint;
                target.drawText(text, 130.0F, this.cursorY, paint);

                target = this.canvas;
                text = CommonUtils.getFormattedDecimalValue(paidAmount);
                paint = this.textPaint;
                target.drawText(text, 300.0F, this.cursorY, paint);

                target = this.canvas;
                // Unpaid is the invoice total minus the amount paid, for example 250.00 - 100.00
                // gives 150.00.
                text = CommonUtils.getFormattedDecimalValue(CommonUtils.stringToDouble(detail.totalInvoiceAmount) - paidAmount);
                paint = this.textPaint;
                target.drawText(text, 370.0F, this.cursorY, paint);
                this.advanceLine();
                // Each invoice adds paid minus deduction, so amountPaid "100" with deduction "5"
                // adds 95, and the total can be lower than the sum of the printed paid column.
                totalPaid = totalPaid + paidAmount - CommonUtils.stringToDouble(detail.deduction);
            }

            target = this.canvas;
            text = CommonUtils.replicateString(" - ", 63);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = "Total Amount Paid : ";
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);

            target = this.canvas;
            // An empty arDetails list leaves the total at 0.0.
            text = CommonUtils.getFormattedDecimalValue(totalPaid);
            paint = this.textPaint;
            target.drawText(text, 300.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = CommonUtils.replicateString(" = ", 63);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLines(2);
            target = this.canvas;
            text = CommonUtils.addStringPadding("Mode", 24, 'R');
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("Chq No", 18, 'R');
            paint = this.textPaint;
            target.drawText(text, 130.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("Chq Dt", 11, 'R');
            paint = this.textPaint;
            target.drawText(text, 300.0F, this.cursorY, paint);
            target = this.canvas;
            text = CommonUtils.addStringPadding("AmountBank", 11, 'R');
            paint = this.textPaint;
            target.drawText(text, 370.0F, this.cursorY, paint);
            this.advanceLine();
            target = this.canvas;
            text = CommonUtils.replicateString(" - ", 63);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            this.advanceLine();
            Iterator payments = this.paymentDetails.iterator();

            // A payment whose mode and cheque type match none of the three cases below draws no
            // row and does not move the cursor.
            while(payments.hasNext()) {
                PaymentDetail payment = (PaymentDetail)payments.next();

                // Mode 1 is cash, mode 2 a cheque ('C' current, 'P' post-dated)
                if (payment.paymentMode == 1) {
                    double cashAmount = payment.amount;
                    this.canvas.drawText("CASH : ", 20.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(CommonUtils.getFormattedDecimalValue(cashAmount), 370.0F, this.cursorY, this.textPaint);
                    this.advanceLine();
                }

                // Current cheques format their date with time and an extra true argument;
                // post-dated cheques below use a date-only format.
                if (payment.paymentMode == 2 && payment.chequeType == 'C') {
                    String chequeNo = payment.chequeNo;
                    String bankName = payment.bankName;
                    String chequeDate = CommonUtils.getFormattedDate(payment.chequeDate, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")), true);
                    double chequeAmount = Double.valueOf(payment.amount);
                    this.canvas.drawText("CUR CHQ", 20.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(chequeNo, 130.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(chequeDate, 300.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(CommonUtils.getFormattedDecimalValue(chequeAmount), 370.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(bankName, 430.0F, this.cursorY, this.textPaint);
                    this.advanceLine();
                }

                if (payment.paymentMode == 2 && payment.chequeType == 'P') {
                    String chequeNo = payment.chequeNo;
                    String bankName = payment.bankName;
                    String chequeDate = CommonUtils.getFormattedDate(payment.chequeDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    double chequeAmount = payment.amount;
                    this.canvas.drawText("PD CHQ", 20.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(chequeNo, 130.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(chequeDate, 300.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(CommonUtils.getFormattedDecimalValue(chequeAmount), 370.0F, this.cursorY, this.textPaint);
                    this.canvas.drawText(bankName, 430.0F, this.cursorY, this.textPaint);
                    this.advanceLine();
                }
            }

            target = this.canvas;
            text = CommonUtils.replicateString(" - ", 63);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            // Two blank lines before the signature lines, then three more before the footer.
            this.advanceLines(2);
            target = this.canvas;
            text = "CUSTOMER SIGN:" + CommonUtils.replicateString("_", 20);
            paint = this.textPaint;
            target.drawText(text, 20.0F, this.cursorY, paint);
            target = this.canvas;
            text = "SALESMAN SIGN:" + CommonUtils.replicateString("_", 20);
            paint = this.textPaint;
            target.drawText(text, 370.0F, this.cursorY, paint);
            this.advanceLines(3);
            target = this.canvas;
            text = "A MEMBER OF EXAMPLE TRADING HOLDINGS";
            paint = this.textPaint;
            target.drawText(text, 200.0F, this.cursorY, paint);
        } catch (Exception e) {
            AppLogger.logException("generateCollectionDetails", e, CollectionReportPrinter.class.getSimpleName(), true);
        }
    }

    public final void advanceLine() {
        // One text line is 15 units, which fits the 9-point text size set in createReport.
        this.cursorY += 15.0F;
    }

    public final void advanceLines(int lines) {
        // For example, lines = 2 moves the cursor 30 units.
        this.cursorY += (float)lines * 15.0F;
    }

    /**
     * Chooses the logo asset by client, copies it to the rootPath folder of the app's external
     * files folder, decodes it with a requested size of 400 by 150, and draws it at x = 225.
     * Exceptions are logged, and the cursor may be left partway down.
     */
    public final void drawLogo() {
        try {
            AssetManager assets = this.context.getAssets();
            // Default logo asset, replaced by a client-specific one when the client code is "GFI".
            String logoName = "gulfinternational_logo_new.png";
            if (AppConfig.clientCode.equalsIgnoreCase("GFI")) {
                logoName = "gfi_logo.png";
            }

            AppLogger.info("printLogo" + logoName, "TransactionReports");
            // Copy the logo asset to a file so it can be decoded as a bitmap
            String rootPath = this.context.getExternalFilesDir(AppConstants.rootPath).getAbsolutePath();
            String logoPath = rootPath + "/" + logoName;
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                // Removing the old copy means the file decoded below always comes from the current
                // asset.
                logoFile.delete();
            }

            try (InputStream input = assets.open(logoName);
                 FileOutputStream output = new FileOutputStream(logoFile)) {
                byte[] buffer = new byte[1024];

                int read;
                // Copies in 1024-byte chunks until read reports end of stream.
                while((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            }
            String bitmapPath = rootPath + "/" + logoName;
            if (bitmapPath != null && bitmapPath.length() > 0 && !bitmapPath.trim().equals("")) {
                File bitmapFile = new File(bitmapPath);
                if (bitmapFile.exists()) {
                    Paint bitmapPaint = new Paint();
                    Bitmap logo = CommonUtils.decodeSampledBitmap(bitmapPath, 400, 150);
                    // drawBitmap treats cursorY as the top edge of the image, so the logo starts
                    // 30 units below the previous cursor.
                    this.advanceLines(2);
                    this.canvas.drawBitmap(logo, 225.0F, this.cursorY, bitmapPaint);
                }
            }

            // Skips 9 lines (135 units) to clear the logo space, whether or not the logo was
            // drawn.
            this.advanceLines(9);
            Paint centeredPaint = new Paint();
            centeredPaint.setTypeface(this.boldFont);
            centeredPaint.setTextAlign(Paint.Align.CENTER);
            centeredPaint.setTypeface(this.regularFont);
            // An x of 297 is about half the 595-unit page width, so with CENTER alignment the
            // address lines sit in the middle of the page.
            this.canvas.drawText(this.companyStreetLine, 297.0F, this.cursorY, centeredPaint);
            this.advanceLine();
            this.canvas.drawText(this.companyContactLine, 297.0F, this.cursorY, centeredPaint);
            this.advanceLines(2);
        } catch (Exception e) {
            AppLogger.logException("printLogo", e, CollectionReportPrinter.class.getSimpleName(), true);
        }

    }
}
