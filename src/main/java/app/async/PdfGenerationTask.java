/*
 * Builds a PDF for the current visit's order on a background thread and saves it in the app's
 * Document folder. onPreExecute gathers the files in the external Temp folder into the shared
 * BaseNavigationActivity.imagePaths list and shows a horizontal progress dialog. doInBackground
 * writes an invoice or order report into pdfDocument when AppConfig.orderPdfMode is 1, then adds
 * one page per temp image and a signature page. It writes the file and records its path in the
 * order comments. onPostExecute shows the status message, opens the PDF in mode 1, deletes the
 * temp files and broadcasts a completion action. pdfDocument is closed inside doInBackground.
 */
package app.async;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.widget.Toast;

import app.db2.DbCommon;
import app.printer.PrintData;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.InvoicePdfWriter;
import app.sales.OrderReportGenerator;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import app.customer.CustomerInfo;

public final class PdfGenerationTask extends AsyncTask {
    
    
    public final Context context;
    /**
     * A 595 by 842 page is A4 in PostScript points, the unit PdfDocument uses.
     */
    public final int pageWidth = 595;
    public final int pageHeight = 842;
    public String fileName;
    public String filePath = "";
    public final PdfDocument pdfDocument = new PdfDocument();
    /**
     * Only drawSignature moves yPosition. From 0 it adds 40 and then 20, so the signature line
     * sits at y = 60.
     */
    public float yPosition = 0;
    public final Paint textPaint = new Paint();
    public final Paint labelPaint = new Paint();
    public final SyncState session;
    /**
     * totalAmount is used only by the non-invoice order report.
     */
    public double totalAmount = 0;
    public ProgressDialog progressDialog;
    
    
    public PdfGenerationTask(Context context, double totalAmount) {
        this.totalAmount = totalAmount;
        this.context = context;
        session = SyncState.getInstance();
    }
    
    
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        try {
            // imagePaths is cleared before the folder is listed. If the folder is missing or
            // cannot be listed, the exception is logged and the list stays empty, so no image
            // pages are drawn.
            File tempFolder = context.getExternalFilesDir("/Temp");
            BaseNavigationActivity.imagePaths.clear();
            File[] tempFiles = tempFolder.listFiles();
            for (int j = 0; j < tempFiles.length; j++)
                BaseNavigationActivity.imagePaths.add(tempFiles[j].getAbsolutePath());
        } catch (Exception e) {
            AppLogger.logException("readImages", e, "ImageViewer", true);
        }
        try {
            // The dialog is shown after the list is built, so the image count is known before work
            // starts.
            showProgressDialog();
        } catch (Exception e) {
            AppLogger.logException("onPreExecute", e, "ImageViewer", true);
        }
    }

    
    // Builds the PDF from the order report, the temp images and the signature; returns the status message.
    @Override
    public final Object doInBackground(Object[] params) {
        String message = "";
        try {
            Object defaultText = DbOrderTransaction.deliveryDate;
            // The last transaction key is used both for the signature lookup and for the comment
            // update after the file is written.
            int transactionKey = DbOrderTransaction.getLastTransactionKey();            
            String signaturePath = getSignaturePath(transactionKey);
            int mode = AppConfig.orderPdfMode;
            try {
                // Report pages are written before any image pages. printFormat is compared with
                // AppConstants.invoiceFormat ignoring case to choose between InvoicePdfWriter and
                // OrderReportGenerator.
                if (mode == 1) {
                    CustomerInfo customerInfo = PrintData.getInstance().loadCustomerDetails(CustomerRepository.customerId);
                    boolean isInvoiceMode = AppConfig.printFormat.equalsIgnoreCase(AppConstants.invoiceFormat);
                    
                    if (isInvoiceMode) {
                        InvoicePdfWriter writer = new InvoicePdfWriter();
                        String pdfContent = "";
                        var queryData = SyncState.getInstance().orderLines;
                        String pdfPath = session.hostTitle + "/PDF/";
                        writer.createOrderPdf(pdfDocument, context, pdfContent, queryData, false, pdfPath, customerInfo);
                    } else {
                        OrderReportGenerator orderReport = new OrderReportGenerator();
                        String pdfContent = "";
                        var queryData = SyncState.getInstance().orderLines;
                        String pdfPath = session.hostTitle + "/PDF/";
                        orderReport.generateOrderReport(pdfDocument, context, pdfContent, queryData, this.totalAmount, false, pdfPath, customerInfo);
                    }
                }
            } catch (Exception e) {
                // If the report fails, the document is closed and an empty message is returned, so
                // no toast appears; onPostExecute still deletes the temp files.
                AppLogger.logException("doInBackground", e, "ImageViewer", true);
                pdfDocument.close();
                return message;
            }
            try {
                // Each image gets its own page numbered by its index. Progress is published from
                // the index before it advances, so 4 images publish 0, 25, 50 and 75.
                for (int i = 0; i < BaseNavigationActivity.imagePaths.size(); i++) {
                    // decodeFile gives null for a file that is not a readable image, and drawPage
                    // then leaves that page plain white.
                    Bitmap bitmap = BitmapFactory.decodeFile(BaseNavigationActivity.imagePaths.get(i));
                    drawPage(bitmap, i);
                    publishProgress(new Integer[]{(int) ((i / (double) BaseNavigationActivity.imagePaths.size()) * 100.0d)});
                }
                boolean isSignaturePresent = false;
                // A signature counts only when the path is non-null, non-empty and not just
                // whitespace.
                if (signaturePath != null && signaturePath.length() > 0 && !signaturePath.trim().equals("")) {
                    isSignaturePresent = true;
                }
                if (isSignaturePresent) {
                    drawSignature(signaturePath);
                }
                // A file is written in mode 1 or whenever there is at least one image or a
                // signature. Otherwise the document is simply closed and the message stays empty.
                if (AppConfig.orderPdfMode == 1 || BaseNavigationActivity.imagePaths.size() > 0 || isSignaturePresent) {
                    File destFile = context.getExternalFilesDir("" + "/" + "Document");
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }
                    // The name joins the route key, visit key, customer code and current
                    // milliseconds. Slashes in the code become underscores so the name stays one
                    // path segment: route 3, visit 12 and code "A/7" give
                    // "/3_12_A_7_<millis>.pdf".
                    fileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerCode.replaceAll("/", "_") + "_" + System.currentTimeMillis() + ".pdf";
                    File file = new File(destFile, fileName);                                   
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        pdfDocument.writeTo(out);
                        message = context.getString(R.string.Msg_Pdf_Success);
                        // filePath is set only after writeTo succeeds.
                        filePath = file.getAbsolutePath(); 
                    } catch (IOException e) {
                        message = context.getString(R.string.Msg_Pdf_Failure);
                        AppLogger.logException("doInBackground", e, "ImageViewer", true);
                    }
                    pdfDocument.close();
                    // The PDF path is stored in the DocumentUploadURL column of the comment row
                    // for this route, visit and transaction.
                    DbCommon.updateOrderCommentColumn(context, RouteRepository.routeKey, CustomerVisitDb.visitKey, transactionKey, filePath, "DocumentUploadURL", 0);
                } else {
                    pdfDocument.close();
                }
            } catch (Exception e) {
                AppLogger.logException("doInBackground", e, "ImageViewer", true);
            }
        } catch (Exception e) {
            AppLogger.logException("doInBackground", e, "ImageViewer", true);
        }
        return message;
    }

    
    /**
     * Reads the signature path stored for the current route, visit and given transaction. It
     * returns "" when there is no row or the query throws, and it returns whatever getString
     * yields for the column otherwise.
     */
    public static String getSignaturePath(int transactionKey) {
        String signaturePath = "";
        try {
            String query = "SELECT SignaturePath FROM RtOrderComments WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND TransactionKey = ?TransactionKey";
            LinkedHashMap<String, String> parameter = new LinkedHashMap<>();
            // The keys escape the question mark so they match the ?RouteKey-style placeholders in
            // the query text.
            parameter.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            parameter.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
            parameter.put("\\?TransactionKey", String.valueOf(transactionKey));
            var sync = SyncState.getInstance();            
            Cursor orderCursor = sync.getXsdDbAdapter().getRecordsWithParams(query, parameter);            
            if (orderCursor != null) {
                if (orderCursor.moveToFirst()) {
                    signaturePath = orderCursor.getString(orderCursor.getColumnIndexOrThrow("SignaturePath"));
                }
                orderCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getSignaturePath", e, PdfGenerationTask.class.getSimpleName(), true);
        }
        return signaturePath;
    }

    
    /**
     * Adds a single signature page numbered one past the image count, so with 3 image pages (0 to
     * 2) it becomes page 4. A label is right-aligned to end at x = 100, and the bitmap's top-left
     * corner is at x = 120 on the same y. If the file is absent on disk, the page is finished
     * blank. Exceptions are logged rather than thrown.
     */
    public final void drawSignature(String signaturePath) {
        PdfDocument.PageInfo pageInfo;
        try {
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, BaseNavigationActivity.imagePaths.size() + 1).create();
        } catch (Exception e) {
            AppLogger.logException("createDetailsPage", e, "ImageViewer", true);
            return;
        }
        PdfDocument.Page page;
        try {
            page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            yPosition = yPosition + 20 + 20;
            try {
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(9);
                labelPaint.setColor(Color.BLACK);
                labelPaint.setTextSize(9);
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                yPosition += 20;
                if (signaturePath != null && signaturePath.length() > 0 && !signaturePath.trim().equals("")) {
                    if (new File(signaturePath).exists()) {
                        canvas.drawText("Signature :", 100, yPosition, labelPaint);

                        // The signature is decoded through decodeSampledBitmap with 100 and 50 as
                        // its size arguments, and nothing is drawn if decoding yields null.
                        Bitmap bitmap = CommonUtils.decodeSampledBitmap(signaturePath, 100, 50);
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, 120, yPosition, new Paint());
                        }
                    }
                }
                pdfDocument.finishPage(page);
            } catch (Exception e) {
                AppLogger.logException("createDetailsPage", e, "ImageViewer", true);
            }
        } catch (Exception e) {
            AppLogger.logException("createDetailsPage", e, "ImageViewer", true);
        }
    }

    
    public final void showProgressDialog() {
        try {
            // A new dialog is created on each call and stored in the field that onProgressUpdate
            // and onPostExecute use.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.Msg_Pdf_Generation));
            progressDialog.setIndeterminate(false);
            // A horizontal bar; a maximum of 100 matches the percentages published.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.show();
        } catch (Exception e) {
            AppLogger.logException("showProgressDialog", e, "ImageViewer", true);
        }
    }

    
    @Override
    public final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        try {
            super.onProgressUpdate(progress);
            // progress[0] is the image-loop percentage from doInBackground.
            progressDialog.setProgress(progress[0]);
        } catch (Exception e) {
            AppLogger.logException("onProgressUpdate", e, "ImageViewer", true);
        }
    }
    
    
    @Override
    public final void onPostExecute(Object res) {
        String message = (String) res;
        try {
            super.onPostExecute(message);
            // An empty message means nothing was generated, so no toast is shown.
            if (!message.isEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed after the toast, whatever the outcome.
            progressDialog.dismiss();
            // In mode 1 the saved file is opened for viewing through CommonUtils.viewPdf.
            if (AppConfig.orderPdfMode == 1)               
                CommonUtils.viewPdf(context, this.filePath);            
            try {
                // The temp images are deleted and the shared list is cleared once the PDF is done,
                // so the next run starts from an empty folder.
                File tempFolder = context.getExternalFilesDir("/Temp");
                BaseNavigationActivity.imagePaths.clear();
                File[] filesToDelete = tempFolder.listFiles();
                int i = 0;
                while (i < filesToDelete.length) {
                    filesToDelete[i].delete();
                    i++;
                }
            } catch (Exception e) {
                AppLogger.logException("deleteAllFiles", e, "ImageViewer", true);
            }
            // The completion broadcast carries no extras and is sent on success and failure alike.
            context.sendBroadcast(new Intent().setAction("com.evdenor.xnappsalesng.INTENT_ACTION_PDF"));
        } catch (Exception e) {
            AppLogger.logException("onPostExecute", e, "ImageViewer", true);
        }
    }   

    
    /**
     * Fills the page with white and places the bitmap unscaled, centred on each axis where it fits
     * and starting at 0 where it does not. A 400-pixel-wide bitmap starts at left (595 - 400) / 2
     * = 97, and a 1000-pixel-tall one starts at top 0.
     */
    public final void drawPage(Bitmap bitmap, int position) {
        int height = pageHeight;
        int width = pageWidth;
        PdfDocument.PageInfo pageInfo;
        try {
            pageInfo = new PdfDocument.PageInfo.Builder(width, height, position).create();
        } catch (Exception e) {
            AppLogger.logException("createPage", e, "ImageViewer", true);
            return;
        }
        PdfDocument.Page page;
        try {
            page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawPaint(paint);
            if (bitmap != null) {
                int left = bitmap.getWidth() > width ? 0 : (width - bitmap.getWidth()) / 2;
                canvas.drawBitmap(bitmap, left, bitmap.getHeight() > height ? 0 : (height - bitmap.getHeight()) / 2, paint);
            }
            pdfDocument.finishPage(page);
        } catch (Exception e) {
            AppLogger.logException("createPage", e, "ImageViewer", true);
        }
    }
}
