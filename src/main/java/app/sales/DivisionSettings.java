package app.sales;

import android.database.Cursor;

import java.util.Locale;

import app.db2.DbCommon;
import app.logging.AppLogger;

/**
 * The division the customer is served under and its credit terms, loaded by loadSettings for the
 * customer being visited; the tax and division lists; and amounts in words for printed documents.
 * The credit values are static: the last customer and division loaded are the current ones.
 */
public final class DivisionSettings {

    public static int divisionId;
    public static double creditLimit;
    /** The credit still available: the limit less what is used. */
    public static double creditLimitAlt;
    public static double creditUsed;
    public static int creditDays;
    /** 1 when the customer's credit is blocked in the division. */
    public static int creditBlocked;
    /** Why an order is refused: 1 credit blocked, 2 credit limit used up, 0 none. */
    public static int creditBlockStatus;
    /** 1 when the customer may not be served in the division. */
    public static int blockedStatus;
    /** The divisions the route may sell. */
    public static int authorizedDivisionCount;

    private static final String[] ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN",
            "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN",
            "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY"};

    /**
     * Loads the credit terms of the customer in the division (RtCreditDetail), and the count of
     * divisions. A credit sale (salesMode other than 0, cash) is refused when the credit is
     * blocked or the limit is used up.
     */
    public void loadSettings(int customerId, int division, int discountId, int salesMode) {
        divisionId = division;
        creditLimit = 0;
        creditUsed = 0;
        creditDays = 0;
        creditBlocked = 0;
        creditBlockStatus = 0;
        blockedStatus = 0;
        Cursor cursor = DbCommon.select("loadSettings",
                "SELECT COALESCE(CreditLimit, 0), COALESCE(CustomerBalanceDue, 0), COALESCE(CreditDays, 0), COALESCE(CreditBlock, 0)"
                        + " FROM RtCreditDetail WHERE CustomerID = ? AND DivisionID = ?",
                customerId, division);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                creditLimit = cursor.getDouble(0);
                creditUsed = cursor.getDouble(1);
                creditDays = cursor.getInt(2);
                creditBlocked = cursor.getInt(3) != 0 ? 1 : 0;
            }
        } catch (Exception e) {
            AppLogger.logException("loadSettings", e, "DivisionSettings", true);
        } finally {
            DbCommon.close(cursor);
        }
        creditLimitAlt = Math.max(0, creditLimit - creditUsed);
        if (salesMode != 0) {
            if (creditBlocked == 1) {
                creditBlockStatus = 1;
            } else if (creditLimit > 0 && creditUsed >= creditLimit) {
                creditBlockStatus = 2;
            }
        }
        blockedStatus = creditBlocked;
        authorizedDivisionCount = DbCommon.scalarInt("loadSettings", "SELECT COUNT(*) FROM RtDivisions");
    }

    /** Moves the customer's balance due in the division by amount (a collection passes it negative). */
    public static void adjustBalance(double amount) {
        creditUsed += amount;
        creditLimitAlt = Math.max(0, creditLimit - creditUsed);
    }

    /** Saves the balance due in RtCreditDetail, which goes up with the collection's header. */
    public static void updateBalance() {
        DbCommon.run("updateBalance", "UPDATE RtCreditDetail SET CustomerBalanceDue = ? WHERE CustomerID = ? AND DivisionID = ?",
                creditUsed, CustomerRepository.customerId, divisionId);
    }

    /** The taxes (RtTAXMaster), in tax id order. */
    public static Cursor getTaxList() {
        return DbCommon.select("getTaxList",
                "SELECT TaxID, TaxDescription, TaxPercentage, FixedAmount, IncludePreviousTax, ApplyTaxOn, TaxType, TaxOnFreeGoods,"
                        + " ApplyTaxIfOutletNotTaxRegsitered FROM RtTAXMaster ORDER BY TaxID");
    }

    /** The tax groups of the customer's cart: TaxID, its TaxPercentage and the ItemCount of lines. */
    public static Cursor getTaxCursor() {
        return DbCommon.select("getTaxCursor",
                "SELECT P.TaxID AS _id, P.TaxID AS TaxID, COALESCE(T.TaxPercentage, 0) AS TaxPercentage, COUNT(*) AS ItemCount"
                        + " FROM RtHeldOrder AS HO INNER JOIN RtProduct AS P ON P.ItemNumber = HO.ItemNumber"
                        + " LEFT OUTER JOIN RtTAXMaster AS T ON T.TaxID = P.TaxID WHERE HO.CustomerID = ? GROUP BY P.TaxID ORDER BY P.TaxID",
                CustomerRepository.customerId);
    }

    public static Cursor getTaxById(int taxId) {
        return DbCommon.select("getTaxById",
                "SELECT TaxID, TaxDescription, TaxPercentage, FixedAmount, IncludePreviousTax, ApplyTaxOn, TaxType, TaxOnFreeGoods,"
                        + " ApplyTaxIfOutletNotTaxRegsitered FROM RtTAXMaster WHERE TaxID = ?",
                taxId);
    }

    /** The divisions the route sells. */
    public static Cursor getDivisionCursor() {
        return DbCommon.select("getDivisionCursor", "SELECT * FROM RtDivisions ORDER BY DivisionID");
    }

    /** A whole number in English words, for example 1205 is "ONE THOUSAND TWO HUNDRED FIVE". */
    public static String numberToWords(int number) {
        if (number < 0) {
            return "MINUS " + numberToWords(-number);
        }
        if (number < 20) {
            return ONES[number];
        }
        if (number < 100) {
            return TENS[number / 10] + (number % 10 != 0 ? " " + ONES[number % 10] : "");
        }
        if (number < 1000) {
            return ONES[number / 100] + " HUNDRED" + (number % 100 != 0 ? " " + numberToWords(number % 100) : "");
        }
        if (number < 1000000) {
            return numberToWords(number / 1000) + " THOUSAND" + (number % 1000 != 0 ? " " + numberToWords(number % 1000) : "");
        }
        if (number < 1000000000) {
            return numberToWords(number / 1000000) + " MILLION" + (number % 1000000 != 0 ? " " + numberToWords(number % 1000000) : "");
        }
        return numberToWords(number / 1000000000) + " BILLION" + (number % 1000000000 != 0 ? " " + numberToWords(number % 1000000000) : "");
    }

    public static String numberToWords(Integer number) {
        return numberToWords(number.intValue());
    }

    public static String toWords(int number) {
        return numberToWords(number);
    }

    public static String toWords(Integer number) {
        return numberToWords(number.intValue());
    }

    /** The word of one digit (0 to 9), as decimals are read out one digit at a time. */
    public static String getDigitWord(int digit) {
        return ONES[Math.abs(digit) % 10].toUpperCase(Locale.US);
    }
}
