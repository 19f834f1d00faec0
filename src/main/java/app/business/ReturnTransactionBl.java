package app.business;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.promotion.OrderCalculator;
import app.sales.CustomerRepository;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.activities.AppState;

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
     * Reads the customer's held return lines (RtHeldReturn) into the calculator's session and into
     * AppState.returnProductList, the one list the summary shows and saves: pageNumber the item,
     * summary its code, format its description, heading the quantity, hint and description (or
     * prompt) the display quantity and its units, category the type (2 return, 3 damage, which the
     * calculator books as credit and damage), distance the credit or damage price, country and
     * region the reason code and name. Each line is priced as the calculator prices order lines.
     */
    public void loadReturnTransactions(Context context) {
        String descriptionColumn = "ItemDescription";
        if (AppPreferences.language != null && !AppPreferences.language.equalsIgnoreCase("English")) {
            descriptionColumn = "ItemDescriptionA";
        }
        OrderCalculator orderCalculator = (OrderCalculator) this.calculator;
        ArrayList<TransactionItem> lines = new ArrayList<>();
        Cursor cursor = DbCommon.select("loadReturnTransactions",
                "SELECT P.ItemNumber, P.ItemCode, P." + descriptionColumn + ", HR.ItemQuantity, COALESCE(HR.ItemDisplayQty, ''),"
                        + " COALESCE(HR.ItemDisplayQtyUOM, ''), COALESCE(HR.ItemDisplayQtyUOMA, ''), HR.TransactionType,"
                        + " CASE WHEN HR.TransactionType = 3 THEN COALESCE(PD.DamagePrice, P.DefaultDamagePrice, P.DefaultDebitPrice)"
                        + " ELSE COALESCE(PD.CreditPrice, P.DefaultCreditPrice, P.DefaultDebitPrice) END,"
                        + " COALESCE(HR.ReasonCode, ''), COALESCE(HR.ReasonDesc, ''), COALESCE(HR.DocumentNumber, '') FROM RtHeldReturn AS HR"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = HR.ItemNumber"
                        + " LEFT OUTER JOIN RtPricingDetail AS PD ON PD.ItemNumber = P.ItemNumber AND PD.PricingKey = ?"
                        + " WHERE HR.CustomerID = ? AND HR.ItemQuantity > 0 ORDER BY P.ItemCode",
                CustomerRepository.customerPricingKey, CustomerRepository.customerId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TransactionItem line = new TransactionItem();
                    line.pageNumber = cursor.getInt(0);
                    line.summary = cursor.getString(1);
                    line.format = cursor.getString(2);
                    line.heading = cursor.getDouble(3);
                    line.hint = cursor.getString(4);
                    line.description = cursor.getString(5);
                    line.prompt = cursor.getString(6);
                    line.category = cursor.getInt(7);
                    line.distance = cursor.getDouble(8);
                    line.country = cursor.getString(9);
                    line.region = cursor.getString(10);
                    line.reference = cursor.getString(11);
                    orderCalculator.updateLineQuantities(line);
                    line.footer = line.summary2;
                    line.detailText = line.noteA;
                    line.abbrev = line.noteB;
                    line.caption = line.noteC;
                    lines.add(line);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        orderCalculator.orderSession.orderLines = lines;
        AppState.returnProductList = lines;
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
