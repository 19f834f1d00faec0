package app.sales;

import app.util.SyncState;

/**
 * Settings read by the sales screens beside those of AppConfig: the modes of checks, forms and
 * units. Each starts at its off value (0, "" or the plain unit separator). The display modes and
 * category levels are AppConfig's settings under the names the customer list reads.
 */
public final class AppSettings {

    public static int customerMessageMode;
    public static int startGeoCodeCheck;
    public static int multiTaxHandling;
    public static int dayStartCheck;
    public static int orderMode;
    public static int lastPurchaseDaysLimit;
    public static String externalAppPackage = "";
    /** The time of the last GPS fix, HH:mm:ss. */
    public static String lastGpsTime = "00:00:00";
    public static int defaultCounter = app.constants.TransactionTypes.order;
    public static int showPricedItemsOnly;
    public static int promotionImageKeyType;
    public static String kpiIndicators = "''";
    public static int tenantId;
    public static String customerCategoryLevel = "1";
    public static String parentHierarchyLevel = "";
    public static String divisionCode = "";
    public static String averageSalesDocumentCount = "3";
    public static String routeTargetKpiFilter = "";
    public static int distributorSurveyFallback;
    public static int surveyKeysEnabled;
    public static String companyCode = "";
    public static int surveyPlanMode;
    public static int rowLimit;
    public static int hierarchyLevel;
    public static int surveyTableFlag;
    public static float defaultUomFlag;
    public static int vatMode;
    public static String companyPhone = "";
    public static long taskStartTime;
    public static int scanMarksAvailable;
    public static int altUomEnabled;
    public static String altUomCode = "";
    public static int singleEntryMode;
    public static int routeTypeFlag;
    public static int quotaMode;
    public static int chequeDays;
    public static String chequeNoFormat = "";
    public static int remarksMandatory;
    public static int previousDateLimit;
    public static int currentDateCheque;
    /** Units: 0 no breakdown into units, 2 counted in the smallest unit. */
    public static int uomMode;
    public static int xColumn;
    /** 0 shows the larger units only, 2 the base unit only, anything else all units. */
    public static int buomDisplayMode;
    public static String defaultUom = "";
    public static String invoiceOrderMode = "INVOICE";

    private AppSettings() {
    }

    /** The app-wide state (the database, the printer address). */
    public static SyncState getInstance() {
        return SyncState.getInstance();
    }

    /** The separator between the counts of a quantity's units, as in "2/5" (cases/bottles). */
    public static String getQtySeparator() {
        return "/";
    }

    public static String uomSeparator() {
        return getQtySeparator();
    }

    /** The customer category level of the first category column (CategoryCode1..10). */
    public static int getCategoryColumnSuffix1() {
        return AppConfig.categoryLevel;
    }

    public static int getCategoryColumnSuffix2() {
        return AppConfig.secondaryCategoryLevel;
    }

    /** 0: customers are described by their category columns; else by their hierarchy levels. */
    public static int getDisplayMode() {
        return AppConfig.legacyHierarchyMode;
    }

    public static int getSecondaryDisplayMode() {
        return AppConfig.legacyHierarchyMode;
    }
}
