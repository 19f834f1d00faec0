/*
 * Prints a report to a paired Bluetooth printer on a background thread and reports the outcome as
 * a broadcast. printReport stores the payload and asset name in fields, then a local task opens an
 * output channel to the device id from SyncState, picks a print path by company code and route
 * settings, and writes ZPL text, rendered images or QR codes to the channel. The payload field can
 * be rewritten mid-run when it carries "~~##" or "~#" separators, and later steps read the
 * rewritten value. Each run ends with a broadcast of a numeric state: 2 done, 4 no adapter, 5 no
 * bonded device, 0 printer or interrupt failure, 1 any other exception.
 */
package app.printer;

import app.logging.AppLogger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;

import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.db.TaskQueryHelper;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

import com.google.zxing.common.BitMatrix;
import app.printer.OutputChannel;
import app.printer.PrinterException;
import app.command.ByteWriter;
import app.session.PrinterSession;
import com.google.zxing.WriterException;
import app.order.OrderCounter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class BluetoothReportPrinter {

    private final Activity activity;

    private final static char[] HEXCHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Result code sent in the final broadcast; set on each exit path of the print task.
     */
    private int state;

    private BluetoothAdapter adapter;

    /**
     * Label text for the current run; split on separators during the run, so later reads see only
     * the part before the separator.
     */
    private String payload;
    private String assetName;
    /**
     * Label length written after ^LL in every full-label command; fixed at construction.
     */
    private int labelLength = 0;

    /**
     * QR content kept from a "~~##" payload on the layout-17 path and printed after the label;
     * cleared at the start of each run.
     */
    private String extraPayload = "";

    public BluetoothReportPrinter(Activity activity, int labelLength) {
        this.activity = activity;
        this.labelLength = labelLength;
    }

    /**
     * Returns at once; printing runs on a new thread and its result arrives only through the
     * broadcast sent with title. The outer catch sees only failures to create or start the thread,
     * not print errors.
     */
    public void printReport(final String payload, final String title, final String assetName) {
        try {
            new Thread(new Runnable() {

                public void run() {
                    // Local class so the run body can use the final parameters and the outer
                    // fields; it is invoked only inside the synchronized block below.
                    class PrintTask {
                        void run() {
                            OutputChannel channel = null;
                            try {


                                adapter = BluetoothAdapter.getDefaultAdapter();
                                if (adapter != null) {
                                    // The bonded count only checks that some device is paired; the
                                    // connection target is the stored device id, not one picked
                                    // from this set.
                                    if (adapter.getBondedDevices().size() != 0) {
                                        AppLogger.log("Device is paired. ",
                                                PrintTask.class.getSimpleName(), "TRACE");

                                        String address = SyncState
                                                .getInstance().getDeviceId();
                                        channel = new OutputChannel(address);
                                        // Needs a matching quit on every exit; each call runs on a
                                        // fresh thread, so prepare is not repeated on the same
                                        // thread.
                                        Looper.prepare();
                                        channel.open();
                                        AppLogger.log("Device connection is open. ",
                                                PrintTask.class.getSimpleName(), "TRACE");

                                        // For this company code a "~~##" payload is split: the
                                        // part before goes on as the label and the part after is
                                        // printed at once as a QR code, ahead of the label.
                                        // Example: "A~~##B" prints QR "B", then label text "A".
                                        if (AppConfig.getCompanyCode().equalsIgnoreCase("BHTCO")) {
                                            if (getPayload().contains("~~##")) {
                                                AppLogger.log("Printing TLV QRCode: " + AppConfig.getCompanyCode(),
                                                        PrintTask.class.getSimpleName(), "TRACE");
                                                String qr_tlv[] = getPayload().split("~~##");
                                                setPayload(qr_tlv[0]);
                                                if (qr_tlv.length > 1)
                                                    printMatrix(qr_tlv[1], channel);
                                            }
                                        }
                                        // Built after the split above, so it holds only the label
                                        // part. The payload is appended right after a caret, so it
                                        // must begin with a ZPL command name without its own
                                        // caret; e.g. length 800 and payload "FO20,20^FDHi^FS"
                                        // gives "^XA^LL800^LH10,10...^CI28^FO20,20^FDHi^FS^XZ".
                                        final String zplCommand = "^XA^LL" + labelLength + "^LH10,10^CWT,TT0003M_.TTF^CFT21,21^CI28^" + getPayload() + "^XZ";

                                        // Codes that match none of these take the plain path; the
                                        // matching ones go to the else branch that prints copies
                                        // with a logo.
                                        if (!AppConfig.getCompanyCode().equalsIgnoreCase(AppConstants.LOGO_COMPANY_CODE)
                                                && !AppConfig.getCompanyCode().equalsIgnoreCase(AppConstants.SECOND_LOGO_COMPANY_CODE)
                                                && !AppConfig.getCompanyCode().contains(AppConstants.SMALL_LOGO_COMPANY_CODE)
                                                && !AppConfig.getCompanyCode().equalsIgnoreCase("BHTCO")
                                                && !AppConfig.getCompanyCode().equalsIgnoreCase("GFI")) {

                                            // With this code and layout 17 the payload may carry
                                            // images and extra text separated by "~#".
                                            if (AppConfig.getCompanyCode().contains(AppConstants.BARCODE_COMPANY_CODE) && RouteSettings.getPrintLayout() == 17) {

                                                // Unlike the earlier split, the QR part is only
                                                // stored in extraPayload here and printed after the
                                                // label, near the end of the run.
                                                if (AppConfig.getCompanyCode().contains(AppConstants.TLV_QR_COMPANY_CODE) && getPayload().contains("~~##")) {
                                                    AppLogger.log("Printing TLV QRCode: " + AppConfig.getCompanyCode(),
                                                            PrintTask.class.getSimpleName(), "TRACE");
                                                    String qr_tlv[] = getPayload().split("~~##");
                                                    setPayload(qr_tlv[0]);
                                                    if (qr_tlv.length > 1)
                                                        setExtraPayload(qr_tlv[1]);
                                                }

                                                AppLogger.log("Printing for company code: " + AppConfig.getCompanyCode(),
                                                        PrintTask.class.getSimpleName(), "TRACE");
                                                if (getPayload().contains("~#")) {
                                                    // Limit -1 keeps trailing empty parts, so the index
                                                    // pattern stays fixed. Example "Q~#/x.png~#Note~#"
                                                    // gives ["Q","/x.png","Note",""]: index 0 is the
                                                    // main label, odd indexes are image paths, even
                                                    // indexes above zero are text labels, and empty
                                                    // parts are skipped.
                                                    String[] mQrAndBarcode = getPayload().split("~#", -1);
                                                    String mQrStr = mQrAndBarcode[0];
                                                    String mBarCode = mQrAndBarcode[1];

                                                    if (AppConfig.getCompanyCode().contains(AppConstants.BARCODE_COMPANY_CODE)) {
                                                        for (int i = 0; i <= mQrAndBarcode.length - 1; i++) {
                                                            if (i != 0) {
                                                                if (!mQrAndBarcode[i].isEmpty()) {
                                                                    if (i % 2 == 0) {
                                                                        // Each text part gets its own small fixed-length
                                                                        // label, trimmed and printed at a fixed origin.
                                                                        final String textLabelCommand = "^XA^LL100 ^FO25,25 ^A0N,25,25 ^FD" + mQrAndBarcode[i].trim() + "^FS  ^XZ";
                                                                        if (textLabelCommand != null)
                                                                            channel.write(textLabelCommand.getBytes());
                                                                    } else {
                                                                        // Odd parts are file paths, decoded and printed as
                                                                        // rotated images by printFile.
                                                                        printFile(mQrAndBarcode[i], channel);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (mBarCode != null && !mBarCode.trim().equals("")) {
                                                            printFile(mBarCode, channel);
                                                        }
                                                    }

                                                    // The main label is written last, after all images
                                                    // and text labels, and holds only the part before
                                                    // the first "~#".
                                                    final String mainLabelCommand = "^XA^LL" + labelLength
                                                            + "^LH10,10^CWT,TT0003M_.TTF^CFT21,21"
                                                            + "^CI28^" + mQrStr + "^XZ";
                                                    if (mainLabelCommand != null)
                                                        channel.write(mainLabelCommand.getBytes());

                                                } else {
                                                    // Without "~#" the whole payload goes out as one
                                                    // label through TaskQueryHelper rather than a direct
                                                    // channel write.
                                                    new TaskQueryHelper(channel).writeString("^XA^LL" + labelLength + "^LH10,10^CWT,TT0003M_.TTF^CFT21,21^CI28^" + getPayload() + "^XZ");
                                                }

                                            } else {
                                                new TaskQueryHelper(channel).writeString(zplCommand);
                                            }

                                        } else {
                                            AppLogger.log("Printing for company code: " + AppConfig.getCompanyCode(),
                                                    PrintTask.class.getSimpleName(), "TRACE");
                                            // The whole sequence repeats once per configured copy;
                                            // a count below one prints nothing on this path.
                                            for (int i = 1; i <= RouteSettings.getPrintCopies(); i++) {
                                                // Each copy fetches a session for the channel,
                                                // switches the device language to ZPL and sends
                                                // ~SD14 darkness plus tear-off mode and continuous
                                                // media in a small label before the main label.
                                                PrinterSession session = PrinterSession.getSession(channel);
                                                ByteWriter zplWriter = session.commands();
                                                prepareZplMode();
                                                zplWriter.writeString("! U1 setvar \"device.languages\" \"zpl\" \r\n" +
                                                        "~SD14\r\n" +
                                                        "^XA^MMT,N^MNN,0^XZ");
                                                session.commands().writeString(
                                                        zplCommand);
                                                // After the main label the device is switched to
                                                // line print, and the logo steps below are sent in
                                                // that mode.
                                                ByteWriter lineWriter = session.commands();
                                                prepareLinePrintMode();
                                                lineWriter.writeString("! U1 setvar \"device.languages\" \"line_print\" \r\n");

                                                if (!getAssetName().trim().equals("")) {
                                                    // The asset is copied to Common/<name> in the app
                                                    // files directory because the
                                                    // graphics calls below take a file path. Any older
                                                    // file is deleted first, so the copy is fresh on
                                                    // every copy loop.
                                                    InputStream in = getActivity().getAssets().open(getAssetName());
                                                    String filePath = getActivity().getFilesDir().getAbsolutePath() + "/" + "Common";
                                                    String assetFilePath = filePath + "/" + getAssetName();
                                                    try {
                                                        File dir = new File(filePath);
                                                        // Creates Common and any missing parents when the
                                                        // path is not an existing directory.
                                                        if (!dir.isDirectory() || !dir.exists())
                                                            dir.mkdirs();
                                                        File logofile = new File(assetFilePath);
                                                        if (logofile.exists())
                                                            logofile.delete();
                                                        OutputStream out = new FileOutputStream(logofile);
                                                        try {
                                                            byte[] buf = new byte[1024];
                                                            int len;
                                                            // Copies in 1 KB chunks until read reports the end
                                                            // of the stream.
                                                            while ((len = in.read(buf)) > 0) {
                                                                out.write(buf, 0, len);
                                                            }
                                                        } finally {
                                                            out.close();
                                                        }
                                                    } finally {
                                                        in.close();
                                                    }

                                                    // A new session of type 2 per copy sends the journal
                                                    // and form-feed setup and a feed length of 1 before
                                                    // the image.
                                                    PrinterSession printerSession = PrinterSession.createSession(2, channel);
                                                    printerSession.commands().writeString("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
                                                    printerSession.commands().writeString("! U1 setvar \"media.feed_length\" \"1\"");

                                                    // Only the image call differs by company code: the
                                                    // first two branches share one set of numeric
                                                    // arguments, the small-logo code uses another, the
                                                    // default a third.
                                                    if(AppConfig.getCompanyCode().equalsIgnoreCase("GULF_INTERNATIONAL") || AppConfig.getCompanyCode().equalsIgnoreCase("GFI")) {
                                                        printerSession.graphics().printImage(assetFilePath, 300, 250, 210);
                                                    } else if(AppConfig.getCompanyCode().equalsIgnoreCase("DITRA")) {
                                                        printerSession.graphics().printImage(assetFilePath, 300, 250, 210);
                                                    } else if (AppConfig.getCompanyCode().contains(AppConstants.SMALL_LOGO_COMPANY_CODE)) {
                                                        AppLogger.log("Printing for company code: " + AppConfig.getCompanyCode(),
                                                                PrintTask.class.getSimpleName(), "TRACE");
                                                        printerSession.graphics().printImage(assetFilePath, 20, 810, 115);
                                                    } else if (AppConfig.getCompanyCode().contains("BHTCO")) {
                                                        AppLogger.log("Printing for company code: " + AppConfig.getCompanyCode(),
                                                                PrintTask.class.getSimpleName(), "TRACE");
                                                        // For this code the logo is decoded into a bitmap
                                                        // and turned 180 degrees before printing, instead of
                                                        // passing the file path.
                                                        Bitmap bitmap = BitmapFactory.decodeFile(new File(assetFilePath).getAbsolutePath());
                                                        Matrix matrix = new Matrix();
                                                        matrix.postRotate(180);
                                                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                        printerSession.graphics().printImage(rotatedBitmap, 20, 800, 110);
                                                    } else {
                                                        printerSession.graphics().printImage(assetFilePath, 100, 658, 96);
                                                    }

                                                    printerSession.commands().writeString("\r\n");
                                                    // Fixed 9 s wait after each logo copy, so three
                                                    // copies add 27 s before the run ends; an interrupt
                                                    // here lands in the state-0 catch.
                                                    Thread.sleep(9000);
                                                }
                                            }
                                        }

                                        if (getPayload() == null) {
                                            Thread.sleep(1000);
                                        } else {
                                            // Waits one millisecond per payload character before
                                            // closing, e.g. a 2,500-character payload waits 2.5 s.
                                            Thread.sleep(getPayload().length());

                                            // Prints the QR kept by the layout-17 branch, then
                                            // waits 2 s; extraPayload is non-empty only when that
                                            // branch found "~~##".
                                            if (AppConfig.getCompanyCode().contains(AppConstants.TLV_QR_COMPANY_CODE) && getExtraPayload().length() > 0) {
                                                printMatrix(getExtraPayload(), channel);
                                                Thread.sleep(2000);
                                            }
                                        }

                                        // State 2 is set before closing; a failure in close goes
                                        // to the catches and replaces it.
                                        setState(2);

                                        channel.close();
                                        channel = null;
                                        // Quits the looper prepared at the start of this run. If
                                        // anything above threw, the finally block closes and quits.
                                        Looper.myLooper().quit();
                                    } else
                                        setState(5);
                                } else
                                    setState(4);
                            } catch (PrinterException | InterruptedException e) {
                                // Printer and interrupt failures report state 0; the stack trace
                                // is printed and nothing is rethrown.
                                setState(0);
                                e.printStackTrace();
                            } catch (Exception e) {
                                setState(1);
                                e.printStackTrace();
                            } finally {
                                // Non-null here only when something threw after the channel was
                                // made; a close failure is logged so the looper quit and the
                                // broadcast still run.
                                if (channel != null) {
                                    try {
                                        channel.close();
                                    } catch (Exception ce) {
                                        ce.printStackTrace();
                                    }
                                    Looper.myLooper().quit();
                                }
                                // Runs on every path, so each run sends one broadcast carrying the
                                // state and the title.
                                CommonUtils.sendPrintResultBroadcast(getState(), getActivity(), title);
                            }
                        }
                    }
                    // Holding this instance's lock across the whole task means a second
                    // printReport on the same object waits for the first to finish before it
                    // overwrites payload and assetName.
                    synchronized (BluetoothReportPrinter.this) {
                        BluetoothReportPrinter.this.payload = payload;
                        BluetoothReportPrinter.this.assetName = assetName;
                        // Cleared per run so a QR kept by an earlier call is not printed again.
                        setExtraPayload("");
                        new PrintTask().run();
                    }
                }
            }).start();
        } catch (Exception ex) {
            AppLogger.logException("printReport", ex, BluetoothReportPrinter.class.getSimpleName(), true);
        }
    }
    private String getPayload() {
        return payload;
    }

    private void setPayload(String payload) {
        this.payload = payload;
    }

    private void setState(int state) {
        this.state = state;
    }

    private Activity getActivity() {
        return activity;
    }

    private String getAssetName() {
        return assetName;
    }

    /**
     * Public, so outside code can read or set the kept QR; a value set before a run starts is
     * cleared once that run takes the lock.
     */
    public String getExtraPayload() {
        return extraPayload;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    private int getState() {
        return state;
    }

    // Nothing to prepare before switching the printer to ZPL.
    private void prepareZplMode() {

    }

    // Nothing to prepare before switching the printer to line print.
    private void prepareLinePrintMode() {

    }

    /**
     * Decodes the image at fileName, rotates it 180 degrees and prints it in a new session after
     * the journal setup. A path that fails to decode yields null and prints nothing; a
     * PrinterException is logged and swallowed, so the caller's loop over parts goes on.
     */
    private void printFile(final String fileName, OutputChannel channel) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                PrinterSession printerSession = PrinterSession.createSession(2, channel);
                printerSession.commands().writeString(" ! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
                printerSession.commands().writeString("! U1 setvar \"media.feed_length\" \"1\"");
                printerSession.graphics().printImage(rotatedBitmap, 680, 150, 150);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes payload as a QR via OrderCounter.encodeQrCode and paints each module black or white
     * into an RGB_565 bitmap of the matrix size. An encoding error leaves the bitmap null, so
     * nothing is sent; otherwise it prints the QR and then a 50x50 all-white bitmap in one
     * session, and a PrinterException is logged, not rethrown.
     */
    private void printMatrix(final String payload, OutputChannel channel) {
        try {
            Bitmap bitmap = null;
            try {
                BitMatrix bitMatrix = OrderCounter.encodeQrCode(payload);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // The identity Matrix makes an unrotated copy, unlike printFile, which turns its
                // image 180 degrees.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                PrinterSession printerSession = PrinterSession.createSession(2, channel);
                printerSession.commands().writeString(" ! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
                printerSession.commands().writeString("! U1 setvar \"media.feed_length\" \"1\"");

                int width = 50;
                int height = 50;
                Bitmap blankBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        blankBitmap.setPixel(x, y, Color.WHITE);
                    }
                }
                printerSession.graphics().printImage(rotatedBitmap, 400, 350, 350);
                printerSession.graphics().printImage(blankBitmap, 400, 50, 50);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }
}
