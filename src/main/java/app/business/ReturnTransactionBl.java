package app.business;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.logging.AppLogger;
import app.promotion.OrderCalculator;
import app.sales.DbOrderTransaction;
import app.sales.VisitSession;
import app.util.AppPreferences;

/**
 * The business side of a return: the calculator that builds the return summary of the visit. The
 * same class also unpacks one file of a downloaded zip (the sync's data file or database).
 */
public final class ReturnTransactionBl {
    public final Object context;
    public final Object calculator;
    private final String zipPath;
    private final String targetDirectory;
    private final String fileName;

    public ReturnTransactionBl(Context context) {
        this.context = context;
        this.calculator = new OrderCalculator(context);
        this.zipPath = null;
        this.targetDirectory = null;
        this.fileName = null;
    }

    public ReturnTransactionBl(String zipPath, String targetDirectory, String fileName) {
        this.context = null;
        this.calculator = null;
        this.zipPath = zipPath;
        this.targetDirectory = targetDirectory;
        this.fileName = fileName;
    }

    /**
     * Reads the lines of the visit's return into the calculator's session, replacing what it held.
     */
    public void loadReturnTransactions(Context context) {
        String descriptionColumn = "ItemDescription";
        String languageColumn = "ItemDescriptionA";
        if (AppPreferences.language != null && !AppPreferences.language.equalsIgnoreCase("English")) {
            descriptionColumn = "ItemDescriptionA";
            languageColumn = "ItemDescription";
        }
        OrderCalculator orderCalculator = (OrderCalculator) this.calculator;
        orderCalculator.orderSession.queryList = DbOrderTransaction.loadOrderTakenList(VisitSession.visitKey, context,
                descriptionColumn, languageColumn);
    }

    /**
     * Writes the zip's entry named fileName to targetDirectory/fileName, replacing an older copy.
     * A zip without that entry writes nothing.
     */
    public void extract() throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(fileName);
            if (entry == null) {
                AppLogger.logInfo("unzip: no entry " + fileName + " in " + zipPath, "ReturnTransactionBl");
                return;
            }
            File target = new File(targetDirectory, fileName);
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
