package app.order;

import android.database.Cursor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.db2.DbCommon;
import app.logging.AppLogger;

/**
 * The route's document numbering. Each document kind has a row in RtDocuments (DocumentName
 * names the kind, OrderPrefix, SRPrefix, ARPrefix, InternalARPrefix, LoyaltyPrefix or
 * InvoicePrefix; DocumentNumber is its last number used). initialize() reads them; the screens
 * advance the counts here and persist them, which also marks the row for upload.
 */
public final class OrderCounter {

    public static String orderPrefix = "";
    public static String invoicePrefix = "";
    public static String srPrefix = "";
    public static String arPrefix = "";
    public static String internalArPrefix = "";
    public static String loyaltyPrefix = "";
    /** The last order number (the order screens' and the return screens' name for it). */
    public static int counter;
    public static int orderCount;
    public static int srCount;
    public static int arDocumentNumber;
    public static int internalArDocumentNumber;
    public static int loyaltyDocumentNumber;
    /** The number of the last order saved, as printed after its prefix. */
    public static int orderSequence;
    public static int orderSuffix;
    public static int documentNumber;
    public static String storeCode = "";

    private OrderCounter() {
    }

    /** Reads every document kind's prefix and last number. */
    public static void initialize() {
        Cursor cursor = DbCommon.select("initialize", "SELECT * FROM RtDocuments");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int prefixIndex = cursor.getColumnIndex("DocumentPrefix");
                do {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("DocumentName"));
                    int number = cursor.getInt(cursor.getColumnIndexOrThrow("DocumentNumber"));
                    String prefix = prefixIndex >= 0 && !cursor.isNull(prefixIndex) ? cursor.getString(prefixIndex) : "";
                    apply(name, number, prefix);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("initialize", e, "OrderCounter", true);
        } finally {
            DbCommon.close(cursor);
        }
        storeCode = DbCommon.scalarString("initialize", "SELECT LocationCode FROM RtLocationDetails LIMIT 1");
    }

    private static void apply(String name, int number, String prefix) {
        if (name == null) {
            return;
        }
        switch (name) {
            case "OrderPrefix":
                counter = orderCount = orderSequence = orderSuffix = documentNumber = number;
                orderPrefix = prefix;
                break;
            case "SRPrefix":
                srCount = number;
                srPrefix = prefix;
                break;
            case "ARPrefix":
                arDocumentNumber = number;
                arPrefix = prefix;
                break;
            case "InternalARPrefix":
                internalArDocumentNumber = number;
                internalArPrefix = prefix;
                break;
            case "LoyaltyPrefix":
                loyaltyDocumentNumber = number;
                loyaltyPrefix = prefix;
                break;
            case "InvoicePrefix":
                invoicePrefix = prefix;
                break;
            default:
                break;
        }
    }

    /** The current count of a document kind; the order count is the higher of its two names. */
    public static int currentNumber(String name) {
        switch (name) {
            case "OrderPrefix":
                return Math.max(counter, orderCount);
            case "SRPrefix":
                return srCount;
            case "ARPrefix":
                return arDocumentNumber;
            case "InternalARPrefix":
                return internalArDocumentNumber;
            case "LoyaltyPrefix":
                return loyaltyDocumentNumber;
            default:
                return 0;
        }
    }

    /** Stores the kind's current count in RtDocuments and marks it for upload. */
    public static void persistCounter(String name) {
        int number = currentNumber(name);
        if ("OrderPrefix".equals(name)) {
            counter = orderCount = orderSequence = orderSuffix = documentNumber = number;
        }
        DbCommon.run("persistCounter",
                "UPDATE RtDocuments SET DocumentNumber = ?, TransmitIndicator = 2 WHERE DocumentName = ?", number, name);
    }

    public static void updateCounter(String name) {
        persistCounter(name);
    }

    public static void updatePrefixCounter(String name) {
        persistCounter(name);
    }

    /** True when the route has a prefix of its own for sales returns. */
    public static boolean hasSrPrefix() {
        return srPrefix != null && !srPrefix.isEmpty();
    }

    /** The QR code of payload, 200 by 200 modules. */
    public static BitMatrix encodeQrCode(String payload) throws WriterException {
        return new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 200, 200);
    }
}
