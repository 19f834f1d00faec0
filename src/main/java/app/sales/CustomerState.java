package app.sales;

import android.content.Context;

/**
 * The customer being visited under the name the sales queries use: it is CustomerRepository
 * (customerId, the category codes, authorizedItemListKey and the rest are CustomerRepository's
 * own static fields), with the few values only these queries read.
 */
public final class CustomerState extends CustomerRepository {

    /** The code a new customer gets until the server gives it its own. */
    public static final String DEFAULT_CODE = "0";
    /** The customer's key in the promotion mappings. */
    public static int customerKey;
    /** The customer's hierarchy code, as promotions are mapped to it. */
    public static String customerHierarchyCode = "";
    /** The binary positions of the customer's norms (comma separated), "" for all. */
    public static String normPositions = "";
    /** 1 when collections also track the customer's balance. */
    public static int balanceTracking;
    /** The language labels are shown in ("" or the English label: the base labels). */
    public static String labelLanguage = "";

    private CustomerState() {
        super(0);
    }

    /** Adds loyalty points to the customer (a negative number takes them off). */
    public static void addLoyaltyPoints(Context context, int points) {
        addCustomerPoints(context, points);
    }
}
