/*
 * Holds the currently selected customer in static fields and runs the SQLite queries behind the
 * customer screens through the adapter of the shared SyncState. loadCustomerDetails fills those
 * fields from RtCustomer, then derives survey and task key lists and customer parameters from
 * them. The key, message, asset, image and geocode methods read the static customerId,
 * hierarchyCode or category codes, so they depend on a load having run first. The two-argument
 * constructor with type 1 clears most of these fields before another customer is chosen. Read
 * methods return cursors the caller must close, or strings, counts and lists built from cursors
 * already closed. Most database methods catch their own failures, log or report them, and return
 * null, an empty string, 0 or false.
 */
package app.sales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.evdenor.xnappsalesng.activities.LoginWithOptActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.model2.AssetPlacementRequest;
import app.model2.CustomerRecord;
import app.model2.ListRowHolder;
import app.model2.SurveyRecord;
import app.model2.TableData;
import app.promotion.RouteRepository;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

public class CustomerRepository {
    /**
     * These static fields are shared by the whole process, so every instance and static method
     * here sees the same values. Loading a different customer changes them for every reader at
     * once.
     */
    public static int salesMode;
    public static int paymentType;
    public static int customerPriceLevel;
    public static int authorizedItemListKey;
    public static int customerPricingKey;
    public static int salesPromotionKey;
    public static int returnPromotionKey;
    public static int surveyKey;
    /**
     * Comma-separated survey keys from getSurveyKeys, such as 4,9. loadCustomerDetails refreshes
     * it only when AppSettings.surveyKeysEnabled is 1, so otherwise it keeps the earlier list. The
     * type-1 constructor resets it to an empty string.
     */
    public static String surveyKeys;
    public static int messageKey2;
    public static int isTaxable;
    public static String taxId;
    /**
     * Read from RtCustomer.HierarchyCode with no default, so it can be null. The survey, task and
     * end-visit message queries compare mapping hierarchy codes against its leading characters.
     * The type-1 constructor does not reset it.
     */
    public static String hierarchyCode;
    /**
     * Comma-separated TaskKey values, rebuilt by each loadCustomerDetails call that reaches its
     * key step. The type-1 constructor leaves it as it is.
     */
    public static String taskKeys;
    public static String customerExtraText;
    /**
     * True when xoRetailerInfo has a row for the loaded customer, because the customer query turns
     * a missing row into RetailerCustomerID 0.
     */
    public static boolean isRetailer;
    /**
     * Value of parameter 101 after the customer override is applied to the location default. It
     * keeps its earlier value when the parameter query returns no row with that ID.
     * customerParameter103 follows the same rule for ID 103.
     */
    public static int customerParameter101;
    public static int customerParameter103;
    public static int officeAccount;
    /**
     * Percentage taken from the customer's RtCustomerPriceMarkup row with ActiveIndicator 1, or 0
     * when there is no such row.
     */
    public static double markupPercentage;
    public static int customerExtraValue;
    public static int locationId;
    /**
     * Identity of the loaded customer. Many methods here take the customer from this field instead
     * of a parameter, including survey, task and message matching, points, asset rows, images and
     * geocodes.
     */
    public static int customerId;
    public static String customerCode;
    /**
     * Name in the selected language. customerAltName holds the other language's name;
     * loadCustomerDetails picks the column.
     */
    public static String customerName;
    public static String customerAltName;
    public static String address1;
    public static String address2;
    public static String address3;
    public static String city;
    public static String state;
    public static String zip;
    public static String phone;
    /**
     * Category codes of the loaded customer. Codes 1 to 9 feed the category matching in the
     * survey, task and end-visit message queries. Code 10 is read with a 0 default and is reached
     * only through its getter. The type-1 constructor does not reset any of them.
     */
    public static int categoryCode1;
    public static int categoryCode2;
    public static int categoryCode3;
    public static int categoryCode4;
    public static int categoryCode5;
    public static int categoryCode6;
    public static int categoryCode7;
    public static int categoryCode8;
    public static int categoryCode9;
    public static int categoryCode10;
    /**
     * Coordinates of the loaded customer, 0 when the RtCustomer column is NULL.
     * updateCustomerGeoCode writes longitude to GeoCodeX and latitude to GeoCodeY, so this pair
     * follows the same order.
     */
    public static double geoCodeX;
    public static double geoCodeY;
    public static int customerStatus;
    /**
     * Handle on the SyncState singleton. The instance methods reach the database through its
     * getXsdDbAdapter().
     */
    public final SyncState session;

    /**
     * Every type value binds session to the same SyncState singleton and leaves the static
     * customer fields unchanged.
     */
    public CustomerRepository(final int type) {
        switch (type) {
            case 3:
                this.session = SyncState.getInstance();
                return;

            default:
                this.session = SyncState.getInstance();
        }
    }

    /**
     * With type 1 this constructor clears the loaded customer. Identity, names, address, phone,
     * coordinates, status, sales, pricing, promotion, survey and message keys, tax data, office
     * account, parameters 101 and 103, markup and the extra fields go back to 0 or empty strings.
     * The category codes, hierarchyCode, taskKeys and isRetailer are not cleared. Any other type
     * only binds the session.
     */
    public CustomerRepository(final int type, final int mode) {
        switch (type) {
            case 1:
                this.session = SyncState.getInstance();
                CustomerRepository.locationId = 0;
                CustomerRepository.customerId = 0;
                CustomerRepository.customerCode = "";
                CustomerRepository.customerName = "";
                CustomerRepository.customerAltName = "";
                CustomerRepository.address1 = "";
                CustomerRepository.address2 = "";
                CustomerRepository.address3 = "";
                CustomerRepository.city = "";
                CustomerRepository.state = "";
                CustomerRepository.zip = "";
                CustomerRepository.phone = "";
                CustomerRepository.geoCodeX = 0.0;
                CustomerRepository.geoCodeY = 0.0;
                CustomerRepository.customerStatus = 0;
                CustomerRepository.salesMode = 0;
                CustomerRepository.paymentType = 0;
                CustomerRepository.customerPriceLevel = 0;
                CustomerRepository.authorizedItemListKey = 0;
                CustomerRepository.customerPricingKey = 0;
                CustomerRepository.salesPromotionKey = 0;
                CustomerRepository.returnPromotionKey = 0;
                CustomerRepository.surveyKey = 0;
                CustomerRepository.surveyKeys = "";
                CustomerRepository.messageKey2 = 0;
                CustomerRepository.isTaxable = 0;
                CustomerRepository.taxId = "";
                CustomerRepository.customerParameter101 = 0;
                CustomerRepository.customerParameter103 = 0;
                CustomerRepository.officeAccount = 0;
                CustomerRepository.customerExtraText = "";
                CustomerRepository.markupPercentage = 0.0;
                CustomerRepository.customerExtraValue = 0;
                return;

            case 4:
                this.session = SyncState.getInstance();
                return;

            default:
                this.session = SyncState.getInstance();
        }
    }

    
    public static int getCustomerPricingKey() {
        return CustomerRepository.customerPricingKey;
    }

    
    public static int getOfficeAccount() {
        return CustomerRepository.officeAccount;
    }

    
    public static int getAuthorizedItemListKey() {
        return CustomerRepository.authorizedItemListKey;
    }

    
    /**
     * Joins each distinct PricingKey in RtPricingControl into one comma-separated string,
     * whichever customer is loaded. Rows 4 and 7 build "4," and then "4,7,", and the substring
     * drops the last comma to return "4,7". No rows, or a null cursor, returns an empty string.
     * context is used only for error reporting.
     */
    public static String getPricingKeys(final Context context) {
        String keyList = "";
        final SyncState instance = SyncState.getInstance();
        try {
            final Cursor recordsByQuery = instance.getXsdDbAdapter().getRecordsByQuery("SELECT Distinct PricingKey From RtPricingControl");
            if (recordsByQuery != null) {
                if (recordsByQuery.moveToFirst()) {
                    do {
                        keyList = keyList + String.valueOf(recordsByQuery.getInt(recordsByQuery.getColumnIndex("PricingKey"))) + ",";
                    } while (recordsByQuery.moveToNext());
                    keyList = keyList.substring(0, keyList.length() - 1);
                }
                recordsByQuery.close();
            }
            return keyList;
        } catch (Exception ex) {
            // On failure the partly built list is returned. A failure after one row has been read
            // therefore yields that key with its trailing comma still attached.
            ErrorReporter.reportError(context, "getAvgSale", ex, true);
            return keyList;
        }
    }

    
    public static int getCustomerId() {
        return CustomerRepository.customerId;
    }

    
    public static int getCategoryCode1() {
        return CustomerRepository.categoryCode1;
    }

    
    public static int getCategoryCode2() {
        return CustomerRepository.categoryCode2;
    }

    
    public static int getCategoryCode3() {
        return CustomerRepository.categoryCode3;
    }

    
    public static int getCategoryCode4() {
        return CustomerRepository.categoryCode4;
    }

    
    public static int getCategoryCode5() {
        return CustomerRepository.categoryCode5;
    }

    public static int getCategoryCode6() {
        return CustomerRepository.categoryCode6;
    }

    
    public static int getCategoryCode7() {
        return CustomerRepository.categoryCode7;
    }

    
    public static int getCategoryCode8() {
        return CustomerRepository.categoryCode8;
    }

    
    public static int getCategoryCode9() {
        return CustomerRepository.categoryCode9;
    }

    
    public static int getCategoryCode10() {
        return CustomerRepository.categoryCode10;
    }

    
    /**
     * Returns the ListIDCode and Description rows of RtListSelection whose ListTypeCode is 5. The
     * ?ListTypeCode token in the query is filled from the map. The caller owns the cursor and must
     * close it, and null comes back when the query throws.
     */
    public static Cursor getCategoryDescriptions(final Context context) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        Cursor recordsWithParams;
        try {
            hashMap.put("\\?ListTypeCode", String.valueOf(5));
            recordsWithParams = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT ListIDCode,Description FROM RtListSelection WHERE ListTypeCode = ?ListTypeCode", hashMap);
            return recordsWithParams;
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getCustomerCategoryDescription", ex, true);
            recordsWithParams = null;
            return recordsWithParams;
        }
    }

    
    /**
     * Same query and columns as getCategoryDescriptions, but with ListTypeCode 49. The caller
     * closes the cursor, and null comes back on failure.
     */
    public static Cursor getSecondaryCategoryDescriptions(final Context context) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        Cursor recordsWithParams;
        try {
            hashMap.put("\\?ListTypeCode", String.valueOf(49));
            recordsWithParams = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT ListIDCode,Description FROM RtListSelection WHERE ListTypeCode = ?ListTypeCode", hashMap);
            return recordsWithParams;
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getCustomerCategoryDescription", ex, true);
            recordsWithParams = null;
            return recordsWithParams;
        }
    }

    
    /**
     * Lists the business types flagged ShowFilter = 1, with both name columns. The caller closes
     * the cursor, and null comes back on failure.
     */
    public static Cursor getBusinessTypes(final Context context) {
        Cursor recordsByQuery;
        try {
            recordsByQuery = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT BusinessType,BusinessTypeName, BusinessTypeNameA FROM RtBusinessTypeInfo WHERE ShowFilter = 1");
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getBusinessTypes", ex, true);
            recordsByQuery = null;
        }
        return recordsByQuery;
    }

    
    /**
     * Returns each column of the RtCstAddChgDetail rows whose Phone matches exactly, or null when
     * the query throws. The caller closes the cursor.
     */
    public static Cursor getCustomerDetailsByPhone(final Context context, final String phone) {
        try {
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            // The number is placed inside a quoted SQL literal, so quotes are doubled
            hashMap.put("\\?MobileNumber", phone != null ? phone.replace("'", "''") : null);
            final SyncState instance = SyncState.getInstance();
            final SalesDbAdapter xsdDbAdapter = instance.getXsdDbAdapter();
            instance.getXsdDbAdapter();
            // replaceTokens returns finished SQL text with the map values written in. That is why
            // the quote doubling above happens before the number lands between single quotes.
            return xsdDbAdapter.getRecordsByQuery(SalesDbAdapter.replaceTokens("SELECT * FROM RtCstAddChgDetail WHERE Phone = '?MobileNumber'", hashMap));
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getCustDetailsByPhoneNo", ex, true);
            return null;
        }
    }

    
    /**
     * When completedFlag is set, the photo comes from the RtCstAddChgDetail record identified by
     * currentCustomerRecord.cstId. Otherwise it comes from RtCstGeoCode for the current route and customer.
     * Returns "" on error.
     */
    public static String getCustomerImagePath() {
        try {
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            // Both of these tokens are set in either branch, though only the RtCstGeoCode query
            // uses them. ?CstID is added only when completedFlag selects the RtCstAddChgDetail
            // query.
            hashMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            hashMap.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            String replaceTokens;
            if (SyncState.getInstance().completedFlag) {
                hashMap.put("\\?CstID", String.valueOf(SyncState.getInstance().currentCustomerRecord.cstId));
                SyncState.getInstance().getXsdDbAdapter();
                replaceTokens = SalesDbAdapter.replaceTokens("SELECT OutletPhotoURL FROM RtCstAddChgDetail WHERE CstID = ?CstID", hashMap);
                return SyncState.getInstance().getXsdDbAdapter().executeScalarString(replaceTokens);
            } else {
                SyncState.getInstance().getXsdDbAdapter();
                replaceTokens = SalesDbAdapter.replaceTokens("SELECT OutletImageURL FROM RtCstGeoCode WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID ", hashMap);
                return SyncState.getInstance().getXsdDbAdapter().executeScalarString(replaceTokens);
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerImagePath", ex, "CustomerHomeActivity", true);
            return "";
        }
    }

    
    /**
     * Adds points to the stored points of the static customerId; negative points subtract. A NULL
     * PointsAccumulated stays NULL, since NULL plus a number is NULL in SQL. No matching row means
     * nothing changes.
     */
    public static void addCustomerPoints(final Context context, final int points) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        try {
            hashMap.put("\\?PointsAccumulated", String.valueOf(points));
            hashMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            // The addition happens inside the UPDATE statement, so the old balance is never read
            // into Java. A stored 120 with points -20 leaves 100.
            SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtCustomer SET PointsAccumulated = PointsAccumulated + ?PointsAccumulated WHERE CustomerID =?CustomerID", hashMap);
        } catch (Exception ex) {
            AppLogger.logException("updateCustomerPoints", ex, context.getClass().getSimpleName(), true);
        } finally {
            hashMap.clear();
        }
    }

    
    /**
     * When n is 0, returns enabled fields of form formCode. Otherwise returns daily sales report fields
     * with target FieldType 0 when n is 1, and FieldType 1 for any other nonzero n. A LIMIT is
     * added only when unlimited is false and limit >= 0. A null unlimited throws on unboxing, is caught, and yields
     * null. The caller closes the cursor.
     */
    public final Cursor getCustomizationFields(final String formCode, final int limit, final Boolean unlimited, final int n) {
        try {
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            String query;
            if (n != 0) {
                hashMap.put("\\?FieldType", (n == 1) ? String.valueOf(0) : String.valueOf(1));
                // When AppSettings.routeTargetKpiFilter is non-empty, only target rows without a
                // KPIIndicator are kept. When it is empty the token becomes a blank and no KPI
                // filter applies.
                hashMap.put("\\?Condition", AppSettings.routeTargetKpiFilter.isEmpty() ? " " : "AND (RT.KPIIndicator IS NULL OR RT.KPIIndicator = '')");
                // Joins the UI field layout of form DAILY_SALES_REPORT to RtRouteTargetSummary by
                // FieldCode, so a field appears once per matching target row and takes its
                // FieldValue from the target summary. FieldValueType is always an empty string
                // here. NULL layout values fall back to defaults: weights become 0,
                // LayoutWeightSum 1.0, sizes -2 except FieldWidth -3, and the alternate-language
                // label and error message fall back to the primary ones.
                query = "SELECT MFC.FieldCode AS FieldCode, FieldRowNumber, FieldColumnNumber, FieldLayoutNumber, COALESCE(LayoutWeight, 0) AS LayoutWeight, COALESCE(FieldWeight, 0) AS FieldWeight, COALESCE(FieldLabel, '') AS FieldLabel, FieldTextColor, FieldBackgroundColor,FieldLabelTextColor, FieldTextStyle, FieldLabelTextStyle, COALESCE(LayoutWidth, -2) AS LayoutWidth, COALESCE(LayoutHeight, -2) AS LayoutHeight, COALESCE(FieldWidth, -3) AS FieldWidth, COALESCE(FieldHeight, -2) AS FieldHeight, MFC.FieldType AS FieldType, HasTextLabel, COALESCE(FieldMargin, '') AS FieldMargin, COALESCE(IsMandatory, 0) AS IsMandatory, COALESCE(RT.FieldValue, '') AS FieldValue, COALESCE(FieldErrorMessage, '') AS FieldErrorMessage, COALESCE(FieldInputType, '') AS FieldInputType, COALESCE(DBFieldName, '') AS DBFieldName, COALESCE(DBFieldTableName, '') AS DBFieldTableName,'' AS FieldValueType, COALESCE(fieldValueFormat, '') AS FieldValueFormat, COALESCE(LayoutWeightSum, 1.0) AS LayoutWeightSum, COALESCE(FieldLayoutOrientation, 0) As FieldLayoutOrientation, COALESCE(FieldSeparator, '') AS FieldSeparator, COALESCE(LayoutPadding, '') AS LayoutPadding, COALESCE(FieldLabelA, FieldLabel) AS FieldLabelA, COALESCE(FieldErrorMessageA, FieldErrorMessage) AS FieldErrorMessageA, FieldValueLength, FieldValueMinLength, COALESCE(FieldCase,0) AS FieldCase, MandatoryParentFieldCode FROM XdMobileUIFieldConfig AS MFC INNER JOIN RtRouteTargetSummary AS RT ON  RT.FieldCode = MFC.FieldCode WHERE FormCode = 'DAILY_SALES_REPORT' and FieldRowNumber is not null and FieldColumnNumber is not null AND RT.FieldType = ?FieldType  ?Condition  ORDER BY FieldRowNumber, FieldColumnNumber, FieldLayoutNumber";
            } else {
                hashMap.put("\\?FormCode", formCode);
                // Reads the enabled fields of the given form in grid order. formCode is written
                // between single quotes in the SQL text. The aliases match those of the daily
                // report query, except that FieldValue and FieldValueType come from the config
                // table, so callers read either cursor by the same column names.
                query = "SELECT FieldCode, FieldRowNumber, FieldColumnNumber, FieldLayoutNumber, FieldValueMinLength, COALESCE(LayoutWeight, 0) AS LayoutWeight, COALESCE(FieldWeight, 0) AS FieldWeight, COALESCE(FieldLabel, '') AS FieldLabel, FieldTextColor, FieldBackgroundColor, FieldLabelTextColor, FieldTextStyle, FieldLabelTextStyle, COALESCE(LayoutWidth, -2) AS LayoutWidth, COALESCE(LayoutHeight, -2) AS LayoutHeight, COALESCE(FieldWidth, -3) AS FieldWidth, COALESCE(FieldHeight, -2) AS FieldHeight, FieldType, HasTextLabel, COALESCE(FieldMargin, '') AS FieldMargin, COALESCE(IsMandatory, 0) AS IsMandatory, COALESCE(FieldValue, '') AS FieldValue, COALESCE(FieldErrorMessage, '') AS FieldErrorMessage, COALESCE(FieldInputType, '') AS FieldInputType, COALESCE(DBFieldName, '') AS DBFieldName, COALESCE(DBFieldTableName, '') AS DBFieldTableName, COALESCE(FieldValueType, '') AS FieldValueType , COALESCE(fieldValueFormat, '') AS FieldValueFormat, COALESCE(LayoutWeightSum, 1.0) AS LayoutWeightSum, COALESCE(FieldLayoutOrientation, 0) As FieldLayoutOrientation,  COALESCE(FieldSeparator, '') AS FieldSeparator, COALESCE(LayoutPadding, '') AS LayoutPadding, COALESCE(FieldLabelA, FieldLabel) AS FieldLabelA, COALESCE(FieldErrorMessageA, FieldErrorMessage) AS FieldErrorMessageA, FieldValueLength, FieldValueMinLength, COALESCE(FieldCase,0) AS FieldCase, MandatoryParentFieldCode  FROM XdMobileUIFieldConfig WHERE FormCode = '?FormCode' and FieldRowNumber is not null and FieldColumnNumber is not null AND IsEnabled = 1  ORDER BY FieldRowNumber, FieldColumnNumber, FieldLayoutNumber";
            }
            // Limit 20 with unlimited false appends " LIMIT 20". unlimited true, or a limit of -1,
            // leaves the query unbounded.
            if (!unlimited && limit >= 0) {
                query = query + " LIMIT " + limit;
            }
            if (query != null && !query.equals("")) {
                return this.session.getXsdDbAdapter().getRecordsWithParams(query, hashMap);
            }
            return null;
        } catch (Exception ex) {
            AppLogger.logException("getCustomizationDetails", ex, CustomerRepository.class.getSimpleName(), true);
            return null;
        }
    }

    
    /**
     * Counts this customer's RtCstOrderControl rows with Status 0. The customer comes from the
     * argument, not the static field. The long count is narrowed to int, and a failure is reported
     * and gives 0.
     */
    public static int countPreSoldOrders(final Context context, final int customerId) {
        long executeScalarLong;
        try {
            executeScalarLong = SyncState.getInstance().getXsdDbAdapter().executeScalarLong("SELECT COUNT(*) FROM RtCstOrderControl WHERE CustomerID = " + customerId + " AND Status = 0");
            return (int) executeScalarLong;
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getPreSoldForInActiveCustomer", ex, true);
            executeScalarLong = 0L;
            return (int) executeScalarLong;
        }
    }

    
    /**
     * Builds the comma-separated survey keys that apply to the loaded customer. It reads
     * customerId, hierarchyCode and categoryCode1 to categoryCode9 from the static fields, so
     * loadCustomerDetails must have filled them first. When AppSettings.distributorSurveyFallback
     * is 1 and no customer-level mapping matches, the tenant's distributor survey list is used
     * instead. A failure is logged, and the method returns whatever keys were assigned before it.
     */
    public final String getSurveyKeys() {
        String keys = "";
        Cursor cursor = null;
        try {
            // A row of xnCustomerSurveyMapping applies when each of its criteria is either NULL,
            // which acts as a wildcard, or matches the customer. The hierarchy check compares the
            // trimmed mapping code with the same number of leading characters of the customer's
            // code: mapping AB matches customer ABC12, because SUBSTR gives AB, and LIKE also
            // ignores ASCII case. Each category code is turned into a CategoryNumber through the
            // RtCustomerCategory row of the same type. A mapping code with no such row yields
            // NULL, which excludes the mapping row. DISTINCT keeps a key once even when several
            // rows match.
            final String customerSurveyQuery = "SELECT DISTINCT SurveyKey FROM xnCustomerSurveyMapping AS B LEFT OUTER JOIN RtCustomerCategory AS CC1 ON CC1.CategoryType  = 1 AND CC1.CategoryCode = B.CategoryCode1 LEFT OUTER JOIN RtCustomerCategory AS CC2 ON CC2.CategoryType  = 2 AND CC2.CategoryCode = B.CategoryCode2 LEFT OUTER JOIN RtCustomerCategory AS CC3 ON CC3.CategoryType  = 3 AND CC3.CategoryCode = B.CategoryCode3 LEFT OUTER JOIN RtCustomerCategory AS CC4 ON CC4.CategoryType  = 4 AND CC4.CategoryCode = B.CategoryCode4 LEFT OUTER JOIN RtCustomerCategory AS CC5 ON CC5.CategoryType  = 5 AND CC5.CategoryCode = B.CategoryCode5 LEFT OUTER JOIN RtCustomerCategory AS CC6 ON CC6.CategoryType  = 6 AND CC6.CategoryCode = B.CategoryCode6 LEFT OUTER JOIN RtCustomerCategory AS CC7 ON CC7.CategoryType  = 7 AND CC7.CategoryCode = B.CategoryCode7 LEFT OUTER JOIN RtCustomerCategory AS CC8 ON CC8.CategoryType  = 8 AND CC8.CategoryCode = B.CategoryCode8 LEFT OUTER JOIN RtCustomerCategory AS CC9 ON CC9.CategoryType  = 9 AND CC9.CategoryCode = B.CategoryCode9 WHERE (B.CustomerID = "
                    + CustomerRepository.customerId + " OR B.CustomerID IS NULL) AND (TRIM(B.CustomerHierarchyCode) LIKE SUBSTR("
                    + CommonUtils.toSqlString(CustomerRepository.hierarchyCode)
                    + ", 1,length(TRIM(B.CustomerHierarchyCode))) OR B.CustomerHierarchyCode IS NULL) AND (CC1.CategoryNumber = "
                    + CustomerRepository.categoryCode1 + " OR B.CategoryCode1 IS NULL) AND (CC2.CategoryNumber = " + CustomerRepository.categoryCode2
                    + " OR B.CategoryCode2 IS NULL) AND (CC3.CategoryNumber = " + CustomerRepository.categoryCode3
                    + " OR B.CategoryCode3 IS NULL) AND (CC4.CategoryNumber = " + CustomerRepository.categoryCode4
                    + " OR B.CategoryCode4 IS NULL) AND (CC5.CategoryNumber = " + CustomerRepository.categoryCode5
                    + " OR B.CategoryCode5 IS NULL) AND (CC6.CategoryNumber = " + CustomerRepository.categoryCode6
                    + " OR B.CategoryCode6 IS NULL) AND (CC7.CategoryNumber = " + CustomerRepository.categoryCode7
                    + " OR B.CategoryCode7 IS NULL) AND (CC8.CategoryNumber = " + CustomerRepository.categoryCode8
                    + " OR B.CategoryCode8 IS NULL) AND (CC9.CategoryNumber = " + CustomerRepository.categoryCode9
                    + " OR B.CategoryCode9 IS NULL)";
            // Distributor surveys depend only on AppSettings.tenantId, not on the customer.
            final String distributorSurveyQuery = "SELECT SurveyKey FROM xnDistributorSurveyMapping WHERE TenantID = " + AppSettings.tenantId;
            final int distributorFallback = AppSettings.distributorSurveyFallback;
            if (distributorFallback == 1) {
                cursor = this.session.getXsdDbAdapter().getRecordsByQuery(customerSurveyQuery);
                keys = joinSurveyKeys(cursor);
                // No customer-level surveys: use the distributor's surveys instead
                if (keys.isEmpty()) {
                    // joinSurveyKeys has already closed the first cursor, so reassigning cursor
                    // here leaves nothing open. The finally block closes only a cursor that is
                    // still open.
                    cursor = this.session.getXsdDbAdapter().getRecordsByQuery(distributorSurveyQuery);
                    keys = joinSurveyKeys(cursor);
                }
            } else {
                cursor = this.session.getXsdDbAdapter().getRecordsByQuery(customerSurveyQuery);
                keys = joinSurveyKeys(cursor);
            }
        } catch (Exception ex2) {
            AppLogger.logException("getCustomerSurveyKey", ex2, CustomerRepository.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return keys;
    }

    
    /**
     * Builds the comma-separated task keys for the loaded customer. It uses the same customer,
     * hierarchy and category matching as getSurveyKeys, except that the hierarchy codes are
     * compared without TRIM, so spaces stored in CustomerHierarchyCode count toward the prefix
     * length. There is no distributor fallback. Task rows 3 and 8 give "3,8". A failure is logged
     * and returns the list built up to that point.
     */
    public final String getTaskKeys() {
        String keyList = "";
        Cursor cursor = null;
        try {
            final String query = "SELECT DISTINCT TaskKey FROM xnCustomerTaskMapping AS B LEFT OUTER JOIN RtCustomerCategory AS CC1 ON CC1.CategoryType  = 1 AND CC1.CategoryCode = B.CategoryCode1 LEFT OUTER JOIN RtCustomerCategory AS CC2 ON CC2.CategoryType  = 2 AND CC2.CategoryCode = B.CategoryCode2 LEFT OUTER JOIN RtCustomerCategory AS CC3 ON CC3.CategoryType  = 3 AND CC3.CategoryCode = B.CategoryCode3 LEFT OUTER JOIN RtCustomerCategory AS CC4 ON CC4.CategoryType  = 4 AND CC4.CategoryCode = B.CategoryCode4 LEFT OUTER JOIN RtCustomerCategory AS CC5 ON CC5.CategoryType  = 5 AND CC5.CategoryCode = B.CategoryCode5 LEFT OUTER JOIN RtCustomerCategory AS CC6 ON CC6.CategoryType  = 6 AND CC6.CategoryCode = B.CategoryCode6 LEFT OUTER JOIN RtCustomerCategory AS CC7 ON CC7.CategoryType  = 7 AND CC7.CategoryCode = B.CategoryCode7 LEFT OUTER JOIN RtCustomerCategory AS CC8 ON CC8.CategoryType  = 8 AND CC8.CategoryCode = B.CategoryCode8 LEFT OUTER JOIN RtCustomerCategory AS CC9 ON CC9.CategoryType  = 9 AND CC9.CategoryCode = B.CategoryCode9 WHERE (B.CustomerID = "
                    + CustomerRepository.customerId + " OR B.CustomerID IS NULL) AND (B.CustomerHierarchyCode LIKE SUBSTR(" + CommonUtils.toSqlString(CustomerRepository.hierarchyCode)
                    + ", 1,length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) AND (CC1.CategoryNumber  = "
                    + CustomerRepository.categoryCode1 + " OR B.CategoryCode1 IS NULL) AND (CC2.CategoryNumber = " + CustomerRepository.categoryCode2
                    + " OR B.CategoryCode2 IS NULL) AND (CC3.CategoryNumber = " + CustomerRepository.categoryCode3
                    + " OR B.CategoryCode3 IS NULL) AND (CC4.CategoryNumber = " + CustomerRepository.categoryCode4
                    + " OR B.CategoryCode4 IS NULL) AND (CC5.CategoryNumber = " + CustomerRepository.categoryCode5
                    + " OR B.CategoryCode5 IS NULL) AND (CC6.CategoryNumber = " + CustomerRepository.categoryCode6
                    + " OR B.CategoryCode6 IS NULL) AND (CC7.CategoryNumber = " + CustomerRepository.categoryCode7
                    + " OR B.CategoryCode7 IS NULL) AND (CC8.CategoryNumber = " + CustomerRepository.categoryCode8
                    + " OR B.CategoryCode8 IS NULL) AND (CC9.CategoryNumber = " + CustomerRepository.categoryCode9
                    + " OR B.CategoryCode9 IS NULL)";
            if (!query.equals("")) {
                cursor = this.session.getXsdDbAdapter().getRecordsByQuery(query);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    keyList = keyList + cursor.getString(cursor.getColumnIndex("TaskKey")) + ",";
                } while (cursor.moveToNext());
                // Drops the comma added after the last key. It runs only when at least one row was
                // read.
                keyList = keyList.substring(0, keyList.length() - 1);
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerTaskKey", ex, CustomerRepository.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyList;
    }

    
    /**
     * Loads customer customerId into the static fields. If no RtCustomer row exists, every field keeps its
     * earlier value, but the key lists and parameters are still rebuilt. Only the first row is
     * read, so a second active markup row for the same customer is ignored.
     */
    public final void loadCustomerDetails(final int customerId) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        try {
            // Pulls the customer row with defaults for the nullable columns. CustomerNameA falls
            // back to CustomerName when it is empty or NULL. The left join to xoRetailerInfo gives
            // RetailerCustomerID 0 when the customer is not listed there. The join to
            // RtCustomerPriceMarkup considers only rows with ActiveIndicator 1, giving
            // markupPercentage 0 when there is none.
            final String customerQuery = "SELECT A.LocationID, A.CustomerID, A.CustomerCode, A.CustomerName,CASE WHEN (A.CustomerNameA = '' OR A.CustomerNameA IS NULL) THEN A.CustomerName ELSE COALESCE(A.CustomerNameA, A.CustomerName)  END AS CustomerNameA, COALESCE(A.Address1,'') AS Address1, COALESCE(A.Address2,'') AS Address2, COALESCE(A.Address3,'') AS Address3, COALESCE(A.City,'') AS City,  COALESCE(A.State,'') AS State, COALESCE(A.Zip,'') AS Zip, COALESCE(Phone,'') AS Phone, COALESCE(Fax,'') AS Fax,  COALESCE(Email,'') AS Email, COALESCE(A.ContactPerson,'') AS ContactPerson, CategoryCode1,CategoryCode2,CategoryCode3, CategoryCode4,CategoryCode5,CategoryCode6,CategoryCode7,CategoryCode8,CategoryCode9,COALESCE(CategoryCode10,0) AS CategoryCode10, COALESCE(A.GeoCodeX, 0) AS GeoCodeX,  COALESCE(A.GeoCodeY, 0) AS GeoCodeY, CustomerStatus,OfficeAccount, SalesMode, PaymentType, CustomerPriceLevel, COALESCE(AuthorizedItemListKey,0) AS AuthorizedItemListKey,  COALESCE(CustomerPricingKey,0) AS CustomerPricingKey, COALESCE(SalesPromotionKey,0) AS SalesPromotionKey, COALESCE(ReturnPromotionkey,0) AS ReturnPromotionkey, COALESCE(SurveyKey,0) AS SurveyKey, COALESCE(MessageKey1,0) AS MessageKey1, COALESCE(MessageKey2,0) AS MessageKey2, COALESCE(MessageKey3,0) AS MessageKey3, COALESCE(MessageKey4,0) AS MessageKey4, COALESCE(BarcodeCheckDigit,'') AS BarcodeCheckDigit, COALESCE(TotalCreditLimit,0) AS TotalCreditLimit,  COALESCE(TotalBalanceDue,0) AS TotalBalanceDue, COALESCE(IsTaxable,0) AS IsTaxable, COALESCE(TaxID,'') AS TaxID, PointsAccumulated,  COALESCE(RunRate, 0) AS RunRate, COALESCE(BillToCustomer,'') AS BillToCustomer, HierarchyCode, EANNumber,  COALESCE(B.CustomerID, 0) As RetailerCustomerID , COALESCE(CPM.markupPercentage, 0) AS markupPercentage  FROM RtCustomer AS A LEFT OUTER JOIN xoRetailerInfo AS B ON A.CustomerID = B.CustomerID  LEFT OUTER JOIN RtCustomerPriceMarkup AS CPM ON CPM.CustomerID = A.CustomerID AND CPM.ActiveIndicator = 1  WHERE A.CustomerID = " + customerId;
            Cursor recordsByQuery;
            if (customerQuery != null && !customerQuery.equals("")) {
                recordsByQuery = this.session.getXsdDbAdapter().getRecordsByQuery(customerQuery);
            } else {
                recordsByQuery = null;
            }
            // The display name follows the selected language; the other one is kept as the alternate name
            final String language = AppPreferences.language;
            String nameColumn = "CustomerNameA";
            String altNameColumn = "CustomerName";
            // A null or empty language counts as the default, so the primary name comes from
            // CustomerName and the alternate from CustomerNameA. Any other language swaps the two
            // columns.
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage)) {
                altNameColumn = "CustomerNameA";
                nameColumn = "CustomerName";
            }
            if (recordsByQuery != null) {
                if (recordsByQuery.moveToFirst()) {
                    CustomerRepository.locationId = recordsByQuery.getInt(recordsByQuery.getColumnIndex("LocationID"));
                    // customerId is reassigned from the row, so the static field equals the
                    // argument only when a row is found.
                    CustomerRepository.customerId = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CustomerID"));
                    CustomerRepository.customerCode = recordsByQuery.getString(recordsByQuery.getColumnIndex("CustomerCode"));
                    CustomerRepository.customerName = recordsByQuery.getString(recordsByQuery.getColumnIndex(nameColumn));
                    CustomerRepository.customerAltName = recordsByQuery.getString(recordsByQuery.getColumnIndex(altNameColumn));
                    CustomerRepository.address1 = recordsByQuery.getString(recordsByQuery.getColumnIndex("Address1"));
                    CustomerRepository.address2 = recordsByQuery.getString(recordsByQuery.getColumnIndex("Address2"));
                    CustomerRepository.address3 = recordsByQuery.getString(recordsByQuery.getColumnIndex("Address3"));
                    CustomerRepository.city = recordsByQuery.getString(recordsByQuery.getColumnIndex("City"));
                    CustomerRepository.state = recordsByQuery.getString(recordsByQuery.getColumnIndex("State"));
                    CustomerRepository.zip = recordsByQuery.getString(recordsByQuery.getColumnIndex("Zip"));
                    CustomerRepository.phone = recordsByQuery.getString(recordsByQuery.getColumnIndex("Phone"));
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("Fax"));
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("Email"));
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("ContactPerson"));
                    CustomerRepository.geoCodeX = recordsByQuery.getDouble(recordsByQuery.getColumnIndex("GeoCodeX"));
                    CustomerRepository.geoCodeY = recordsByQuery.getDouble(recordsByQuery.getColumnIndex("GeoCodeY"));
                    CustomerRepository.customerStatus = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CustomerStatus"));
                    CustomerRepository.officeAccount = recordsByQuery.getInt(recordsByQuery.getColumnIndex("OfficeAccount"));
                    CustomerRepository.salesMode = recordsByQuery.getInt(recordsByQuery.getColumnIndex("SalesMode"));
                    CustomerRepository.paymentType = recordsByQuery.getInt(recordsByQuery.getColumnIndex("PaymentType"));
                    CustomerRepository.customerPriceLevel = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CustomerPriceLevel"));
                    CustomerRepository.authorizedItemListKey = recordsByQuery.getInt(recordsByQuery.getColumnIndex("AuthorizedItemListKey"));
                    CustomerRepository.customerPricingKey = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CustomerPricingKey"));
                    CustomerRepository.salesPromotionKey = recordsByQuery.getInt(recordsByQuery.getColumnIndex("SalesPromotionKey"));
                    CustomerRepository.returnPromotionKey = recordsByQuery.getInt(recordsByQuery.getColumnIndex("ReturnPromotionkey"));
                    CustomerRepository.surveyKey = recordsByQuery.getInt(recordsByQuery.getColumnIndex("SurveyKey"));
                    recordsByQuery.getInt(recordsByQuery.getColumnIndex("MessageKey1"));
                    CustomerRepository.messageKey2 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("MessageKey2"));
                    recordsByQuery.getInt(recordsByQuery.getColumnIndex("MessageKey3"));
                    recordsByQuery.getInt(recordsByQuery.getColumnIndex("MessageKey4"));
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("BarcodeCheckDigit"));
                    recordsByQuery.getDouble(recordsByQuery.getColumnIndex("TotalCreditLimit"));
                    recordsByQuery.getDouble(recordsByQuery.getColumnIndex("TotalBalanceDue"));
                    CustomerRepository.isTaxable = recordsByQuery.getInt(recordsByQuery.getColumnIndex("IsTaxable"));
                    CustomerRepository.taxId = recordsByQuery.getString(recordsByQuery.getColumnIndex("TaxID"));
                    recordsByQuery.getShort(recordsByQuery.getColumnIndex("PointsAccumulated"));
                    recordsByQuery.getShort(recordsByQuery.getColumnIndex("RunRate"));
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("BillToCustomer"));
                    CustomerRepository.hierarchyCode = recordsByQuery.getString(recordsByQuery.getColumnIndex("HierarchyCode"));
                    CustomerRepository.categoryCode1 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode1"));
                    CustomerRepository.categoryCode2 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode2"));
                    CustomerRepository.categoryCode3 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode3"));
                    CustomerRepository.categoryCode4 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode4"));
                    CustomerRepository.categoryCode5 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode5"));
                    CustomerRepository.categoryCode6 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode6"));
                    CustomerRepository.categoryCode7 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode7"));
                    CustomerRepository.categoryCode8 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode8"));
                    CustomerRepository.categoryCode9 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("CategoryCode9"));
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // absent. The outer catch then logs it, and the retailer flag, markup, key
                    // lists and parameters are not refreshed.
                    CustomerRepository.categoryCode10 = recordsByQuery.getInt(recordsByQuery.getColumnIndexOrThrow("CategoryCode10"));
                    this.loadExclusionKeys(customerId);
                    recordsByQuery.getString(recordsByQuery.getColumnIndex("EANNumber"));
                    CustomerRepository.isRetailer = recordsByQuery.getInt(recordsByQuery.getColumnIndex("RetailerCustomerID")) != 0;
                    CustomerRepository.markupPercentage = recordsByQuery.getDouble(recordsByQuery.getColumnIndex("markupPercentage"));
                }
                recordsByQuery.close();
            }
            try {
                // This step runs after the row is read because getSurveyKeys and getTaskKeys build
                // their filters from the static customerId, hierarchyCode and category codes just
                // set. When no row was found, they use the values of the customer loaded earlier.
                // A failure here is logged and does not stop the parameter step.
                if (AppSettings.surveyKeysEnabled == 1) {
                    CustomerRepository.surveyKeys = this.getSurveyKeys();
                }
                CustomerRepository.taskKeys = this.getTaskKeys();
            } catch (Exception ex3) {
                AppLogger.logException("loadTaskAndSurveyKey", ex3, "CustomerHomeActivity", true);
            }
            // Customer parameters override the location defaults
            final String parameterQuery = "SELECT COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, COALESCE(B.ParameterValue, A.ParameterValue) AS ParameterValue FROM RtLocationParameters  AS A LEFT JOIN RtCustomerParameters AS B ON A.ParameterID = B.ParameterID AND B.CustomerID = " + customerId;
            if (parameterQuery != null && !parameterQuery.equals("")) {
                // recordsByQuery still points at the customer cursor closed above. Here it is
                // replaced by the parameter cursor.
                recordsByQuery = this.session.getXsdDbAdapter().getRecordsByQuery(parameterQuery);
            }
            if (recordsByQuery != null && recordsByQuery.moveToFirst()) {
                do {
                    // Only IDs 101 and 103 change state. An ID missing from the result leaves its
                    // field at the value from the earlier load.
                    switch (recordsByQuery.getInt(recordsByQuery.getColumnIndex("ParameterID"))) {
                        case 101:
                            CustomerRepository.customerParameter101 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("ParameterValue"));
                            break;
                        case 102:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                        case 108:
                        case 109:
                        case 112:
                        case 113:
                        case 114:
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 124:
                        case 125:
                        case 126:
                        case 127:
                        case 128:
                        case 129:
                            recordsByQuery.getInt(recordsByQuery.getColumnIndex("ParameterValue"));
                            break;
                        case 103:
                            CustomerRepository.customerParameter103 = recordsByQuery.getInt(recordsByQuery.getColumnIndex("ParameterValue"));
                            break;
                        default:
                            break;
                    }
                } while (recordsByQuery.moveToNext());
            }
            recordsByQuery.close();
        } catch (Exception ex2) {
            AppLogger.logException("getCustomerDetails", ex2, CustomerRepository.class.getSimpleName(), true);
        } finally {
            try {
                hashMap.clear();
            } catch (Exception ex) {
                AppLogger.logException("getCustomerDetails 1", ex, CustomerRepository.class.getSimpleName(), true);
            }
        }
    }

    
    /**
     * Collects the ExclusionKey values of the given customer from RtExclusionCustomer into a
     * comma-separated string: keys 3 and 9 build "3,9," and the trailing comma is then cut to
     * leave "3,9". The cursor is closed in the finally block, and failures are logged.
     */
    public final void loadExclusionKeys(final int customerId) {
        final SyncState instance = this.session;
        String exclusionKeys = "";
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            hashMap.put("\\?CustomerID", String.valueOf(customerId));
            instance.getXsdDbAdapter();
            final String replaceTokens = SalesDbAdapter.replaceTokens("SELECT ExclusionKey FROM RtExclusionCustomer WHERE CustomerID = ?CustomerID", hashMap);
            if (replaceTokens != null && !replaceTokens.equals("")) {
                cursor = instance.getXsdDbAdapter().getRecordsByQuery(replaceTokens);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        exclusionKeys = String.valueOf(exclusionKeys) + Integer.toString(cursor.getInt(cursor.getColumnIndex("ExclusionKey"))) + ",";
                    } while (cursor.moveToNext());
                }
                if (exclusionKeys != null && exclusionKeys.length() > 0) {
                    exclusionKeys = exclusionKeys.substring(0, exclusionKeys.length() - 1);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getExclusionKeys", ex, CustomerRepository.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    
    /**
     * Returns the stored sync time for customer customerId, or "" when the query throws.
     */
    public static String getLastCustomerSyncTime(final int customerId) {
        try {
            final SyncState instance = SyncState.getInstance();
            final String query = "SELECT LastSyncTime FROM RtCustomerSync WHERE CustomerID = " + customerId;
            return instance.getXsdDbAdapter().executeScalarString(query);
        } catch (Exception ex) {
            AppLogger.logException("getLastCustomerSyncTime", ex, "CustomerHomeActivity", true);
            return "";
        }
    }

    
    /**
     * INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key before
     * inserting. Where CustomerID carries such a constraint, each customer keeps a single sync
     * time. Quotes in lastSyncTime are doubled because the value sits inside a quoted literal, and
     * a null lastSyncTime is concatenated as the text null.
     */
    public static void updateLastCustomerSyncTime(final String lastSyncTime, final int customerId) {
        try {
            final SyncState instance = SyncState.getInstance();
            final String query = "INSERT OR REPLACE INTO RtCustomerSync(CustomerID,LastSyncTime) VALUES(" + customerId + ",'" + (lastSyncTime != null ? lastSyncTime.replace("'", "''") : null) + "')";
            instance.getXsdDbAdapter().executeNonQuery(query);
        } catch (Exception ex) {
            AppLogger.logException("updateLastCustomerSyncTime", ex, "CustomerHomeActivity", true);
        }
    }

    
    /**
     * Lists the customers that have at least one mapped message or notification. UNION removes
     * duplicate rows, so a customer with several messages, or with both messages and
     * notifications, appears once. Failures are logged and return the records collected before the
     * failure.
     */
    public static ArrayList getCustomersWithMessages(final Context context) {
        final ArrayList<CustomerRecord> list = new ArrayList<CustomerRecord>();
        Cursor cursor = null;
        try {
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT C.CustomerID AS CustomerID, C.CustomerCode AS CustomerCode, C.CustomerName AS CustomerName, C.CustomerNameA AS CustomerNameA FROM RtCustomer AS C INNER JOIN RtCustomerMessagesMapping AS CMM ON C.CustomerID = CMM.CustomerID INNER JOIN RtCustomerMessages AS CM ON CM.MessageID = CMM.MessageID " + 
                " UNION SELECT C.CustomerID AS CustomerID, C.CustomerCode AS CustomerCode, C.CustomerName AS CustomerName, C.CustomerNameA AS CustomerNameA FROM RtCustomer AS C INNER JOIN RtCustomerNotification AS CN ON C.CustomerID = CN.CustomerID ");
            // English is recognised through the LblText_English string resource, and a null or
            // empty language also selects CustomerName. CustomerNameA is read with no fallback, so
            // a NULL there gives a null customerName.
            final String nameColumn = (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) ? "CustomerNameA" : "CustomerName";
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final CustomerRecord jobRecord2 = new CustomerRecord();
                    jobRecord2.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                    jobRecord2.customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                    jobRecord2.customerName = cursor.getString(cursor.getColumnIndex(nameColumn));
                    list.add(jobRecord2);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerMessages", ex, "CustomerHomeActivity", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (ArrayList<CustomerRecord>)list;
    }

    /**
     * customerIds is a comma-separated customer ID list placed directly inside IN(...); a null or empty customerIds
     * applies no customer filter. Messages are kept only if their EndDate is today or later, while
     * notifications have no date filter. limit > 0 limits the merged rows, and limit <= 0 returns all.
     * Returns null on error.
     */
    public static Cursor getCustomerMessages(final String customerIds, final int limit) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        Cursor recordsWithParams = null;
        try {
            // A message is kept when its mapping EndDate falls on today or later. strftime reduces
            // both sides to year-month-day, so the time of day does not matter.
            String whereClause = " WHERE strftime('%Y-%m-%d', CMM.EndDate) >= strftime('%Y-%m-%d', " + CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd")) + ")";
            String notificationWhereClause = "";
            if (customerIds != null && !customerIds.isEmpty()) {
                // customerIds is inserted as given: "12,15" yields IN( 12,15) in both the message
                // filter and the notification filter. The notification query gets a WHERE clause
                // only when ids are supplied.
                whereClause = whereClause + " AND C.CustomerID IN( " + customerIds + ") ";
                notificationWhereClause = " WHERE C.CustomerID IN( " + customerIds + ") ";
            }
            // These clauses are SQL fragments passed as tokens, so they are written into the query
            // text rather than bound as values.
            hashMap.put("\\?WhereClause", whereClause);
            hashMap.put("\\?whereClauseCN", notificationWhereClause);
            String query;
            if (limit > 0) {
                // The limit applies to the merged, newest-first list. Limit 10 returns the ten
                // latest entries across messages and notifications together, and UNION also drops
                // identical rows.
                query = "SELECT CM.MessageDescription AS Message, C.CustomerName AS CustomerName, C.CustomerNameA AS CustomerNameA, CM.ReadStatus AS ReadStatus, CMM.ModifiedDateTime AS Time FROM RtCustomerMessages AS CM INNER JOIN RtCustomerMessagesMapping AS CMM ON CM.MessageID = CMM.MessageID INNER JOIN RtCustomer AS C ON C.CustomerID = CMM.CustomerID ?WhereClause UNION SELECT CN.NotificationBody AS Message, C.CustomerName, C.CustomerNameA, CN.ReadStatus AS ReadStatus, CN.ModifiedDateTime AS Time FROM RtCustomerNotification AS CN INNER JOIN RtCustomer AS C ON CN.CustomerID = C.CustomerID ?whereClauseCN ORDER BY Time DESC LIMIT " + limit;
            } else {
                query = "SELECT CM.MessageDescription AS Message, C.CustomerName AS CustomerName, C.CustomerNameA AS CustomerNameA, CM.ReadStatus AS ReadStatus, CMM.ModifiedDateTime AS Time FROM RtCustomerMessages AS CM INNER JOIN RtCustomerMessagesMapping AS CMM ON CM.MessageID = CMM.MessageID INNER JOIN RtCustomer AS C ON C.CustomerID = CMM.CustomerID ?WhereClause UNION SELECT CN.NotificationBody AS Message, C.CustomerName, C.CustomerNameA, CN.ReadStatus AS ReadStatus, CN.ModifiedDateTime AS Time FROM RtCustomerNotification AS CN INNER JOIN RtCustomer AS C ON CN.CustomerID = C.CustomerID ?whereClauseCN ORDER BY Time DESC";
            }
            final SalesDbAdapter xsdDbAdapter = SyncState.getInstance().getXsdDbAdapter();
            recordsWithParams = xsdDbAdapter.getRecordsWithParams(query, hashMap);
        } catch (Exception ex) {
            AppLogger.logException("getCustomerMessages", ex, "CustomerHomeActivity", true);
            recordsWithParams = null;
        }
        return recordsWithParams;
    }

    
    /**
     * Uses the same hierarchy, category and customer matching as the survey keys, filtered to
     * MessageType messageType. IsChecked is always 0 in the result. Returns null on error; the caller closes
     * the cursor.
     */
    public static Cursor getEndVisitMessages(final Context context, final int messageType) {
        try {
            // Unlike the survey and task queries, MessageType narrows the mapping rows here. There
            // is no DISTINCT, so a message whose mapping rows match more than once appears once
            // per matching row.
            final String query = " SELECT 0 AS IsChecked , CM.MessageDescription AS MessageDescription FROM RtCustomerMessages AS CM  INNER JOIN RtCustomerMessagesMapping AS B ON CM.MessageID = B.MessageID  LEFT OUTER JOIN RtCustomerCategory AS CC1 ON CC1.CategoryType  = 1 AND CC1.CategoryCode = B.CategoryCode1  LEFT OUTER JOIN RtCustomerCategory AS CC2 ON CC2.CategoryType  = 2 AND CC2.CategoryCode = B.CategoryCode2  LEFT OUTER JOIN RtCustomerCategory AS CC3 ON CC3.CategoryType  = 3 AND CC3.CategoryCode = B.CategoryCode3  LEFT OUTER JOIN RtCustomerCategory AS CC4 ON CC4.CategoryType  = 4 AND CC4.CategoryCode = B.CategoryCode4  LEFT OUTER JOIN RtCustomerCategory AS CC5 ON CC5.CategoryType  = 5 AND CC5.CategoryCode = B.CategoryCode5  LEFT OUTER JOIN RtCustomerCategory AS CC6 ON CC6.CategoryType  = 6 AND CC6.CategoryCode = B.CategoryCode6  LEFT OUTER JOIN RtCustomerCategory AS CC7 ON CC7.CategoryType  = 7 AND CC7.CategoryCode = B.CategoryCode7  LEFT OUTER JOIN RtCustomerCategory AS CC8 ON CC8.CategoryType  = 8 AND CC8.CategoryCode = B.CategoryCode8  LEFT OUTER JOIN RtCustomerCategory AS CC9 ON CC9.CategoryType  = 9 AND CC9.CategoryCode = B.CategoryCode9  WHERE (TRIM(B.CustomerHierarchyCode) LIKE SUBSTR( " + CommonUtils.toSqlString(CustomerRepository.hierarchyCode) + " ,1,length(TRIM(B.CustomerHierarchyCode))) " + " OR B.CustomerHierarchyCode IS NULL)  AND (CC1.CategoryNumber =  " + CustomerRepository.categoryCode1 + "  OR B.CategoryCode1 IS NULL) " + " AND (CC2.CategoryNumber =  " + CustomerRepository.categoryCode2 + "  OR B.CategoryCode2 IS NULL) " + " AND (CC3.CategoryNumber =  " + CustomerRepository.categoryCode3 + "  OR B.CategoryCode3 IS NULL) " + " AND (CC4.CategoryNumber =  " + CustomerRepository.categoryCode4 + "  OR B.CategoryCode4 IS NULL) " + " AND (CC5.CategoryNumber =  " + CustomerRepository.categoryCode5 + "  OR B.CategoryCode5 IS NULL) " + " AND (CC6.CategoryNumber =  " + CustomerRepository.categoryCode6 + "  OR B.CategoryCode6 IS NULL) " + " AND (CC7.CategoryNumber =  " + CustomerRepository.categoryCode7 + "  OR B.CategoryCode7 IS NULL) " + " AND (CC8.CategoryNumber =  " + CustomerRepository.categoryCode8 + "  OR B.CategoryCode8 IS NULL) " + " AND (CC9.CategoryNumber =  " + CustomerRepository.categoryCode9 + "  OR B.CategoryCode9 IS NULL) " + " AND (B.CustomerID =  " + CustomerRepository.customerId + "  OR B.CustomerID IS NULL) AND MessageType  = " + messageType;
            return SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getCustomerMessageEndVisit", ex, true);
            return null;
        }
    }

    
    public static String getHierarchyCode() {
        return CustomerRepository.hierarchyCode;
    }

    
    /**
     * Returns true when xdSOHeader holds at least one document for customerId with SourceOfData 1
     * whose month equals the current month. substr(DocumentDate,6,2) takes characters 6 and 7, the
     * month of a yyyy-MM-... value. strftime('%m','now') gives the current month by SQLite's UTC
     * clock. A failure is reported and returns false.
     */
    public static boolean hasB2BDocumentThisMonth(final Context context, final int customerId) {
        boolean b = false;
        boolean b2 = b;
        try {
            String query = "select Count(*) from xdSOHeader Where CustomerID = " + customerId + " AND substr(DocumentDate,6,2)  = strftime('%m','now') AND SourceOfData = 1";
            long executeScalarLong = 0L;
            if (!query.equals("")) {
                executeScalarLong = SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query);
            }
            b2 = b;
            if (executeScalarLong > 0L) {
                return b2 = true;
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getB2BCustomerExist", ex, true);
        }
        return b2;
    }

    
    /**
     * Sums two counts: RtCustomer rows for the loaded customerId whose Phone matches, and
     * RtCstAddChgDetail rows with that Phone for any customer. UNION merges equal counts into one
     * row without changing the outcome: counts 1 and 1 become a single row 1, still above 0, while
     * 0 and 0 give 0 and false. A failure is logged under the activity's class name and returns
     * false.
     */
    public static boolean isPhoneNumberRegistered(final LoginWithOptActivity loginWithOptActivity, final String phone) {
        boolean registered = false;
        try {
            final SyncState instance = SyncState.getInstance();
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            // The number is placed inside quoted SQL literals, so quotes are doubled
            hashMap.put("\\?Phone", phone != null ? phone.replace("'", "''") : null);
            hashMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            instance.getXsdDbAdapter();
            registered = (instance.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT SUM(CustomerID) AS COUNT FROM (SELECT COUNT(CustomerID) AS CustomerID FROM RtCustomer WHERE CustomerID = '?CustomerID' AND Phone = '?Phone' UNION SELECT COUNT(CustomerID) AS CustomerID FROM RtCstAddChgDetail WHERE Phone = '?Phone')", hashMap)) > 0L);
            return registered;
        } catch (Exception ex) {
            AppLogger.logException("isExistCustPhoneNo", ex, loginWithOptActivity.getClass().getSimpleName(), true);
            return false;
        }
    }

    
    /**
     * Reads the value of a form row, choosing how by listRowHolder.position. 0 gives a TextView's
     * text, 2 an EditText's trimmed text, 3 to 5 the trimmed header of the TableData tag on the
     * container, and any other value an empty string. The casts assume the container matches its
     * position; a mismatch throws ClassCastException to the caller.
     */
    public static String getFieldText(final ListRowHolder listRowHolder) {
        String text;
        switch (listRowHolder.position) {
            case 0:
                text = ((TextView)listRowHolder.container).getText().toString();
                break;
            case 2: {
                text = ((EditText)listRowHolder.container).getText().toString().trim();
                break;
            }
            case 3: {
                final TableData tableData = (TableData)listRowHolder.container.getTag();
                if (tableData != null && tableData.header != null) {
                    text = tableData.header.trim();
                }
                else {
                    text = "";
                }
                // For position 3, a header containing a colon comes back empty: "Qty: 5" gives "",
                // while "12" is kept.
                if (text.contains(":")) {
                    text = "";
                }
                break;
            }
            case 4:
            case 5: {
                final TableData tableData = (TableData)listRowHolder.container.getTag();
                if (tableData != null && tableData.header != null) {
                    text = tableData.header.trim();
                }
                else {
                    text = "";
                }
                break;
            }
            default:
                text = "";
                break;
        }
        return (text != null) ? text : "";
    }

    
    /**
     * Inserts one RtAssetPlacementRequest row for the static customerId. AssetRequestDate and
     * PostingDateTime both get the current time to the minute. Numeric request fields are turned
     * into text and then pass through CommonUtils.toSqlString like the string fields. Failures are
     * logged and not reported to the caller.
     */
    public final void addAssetPlacementRequest(final AssetPlacementRequest assetPlacementRequest) {
        try {
            String query = "INSERT INTO RtAssetPlacementRequest ( AssetRequestID, AssetRequestDate, CustomerID, AssetSize, PlacementType, AuthorizedPerson, SignName, SignDesignation, SignIdentityNumber, OutletProofURL, OwnerProofURL, DigitalSignURL, PostingDateTime) VALUES(" + CommonUtils.toSqlString(String.valueOf(assetPlacementRequest.assetRequestId)) + "," + CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm")) + "," + CustomerRepository.customerId + "," + CommonUtils.toSqlString(String.valueOf(assetPlacementRequest.assetSize)) + "," + CommonUtils.toSqlString(String.valueOf(assetPlacementRequest.placementType)) + "," + CommonUtils.toSqlString(assetPlacementRequest.authorizedPerson) + "," + CommonUtils.toSqlString(assetPlacementRequest.signName) + "," + CommonUtils.toSqlString(assetPlacementRequest.signDesignation) + "," + CommonUtils.toSqlString(assetPlacementRequest.signIdentityNumber) + "," + CommonUtils.toSqlString(assetPlacementRequest.outletProofUrl) + "," + CommonUtils.toSqlString(assetPlacementRequest.ownerProofUrl) + "," + CommonUtils.toSqlString(assetPlacementRequest.digitalSignUrl) + "," + CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm")) + ")";
            this.session.getXsdDbAdapter().executeNonQuery(query);
        } catch (Exception ex) {
            AppLogger.logException("addAssetPlacementRequestData", ex, CustomerRepository.class.getSimpleName(), true);
        }
    }

    /**
     * Counts the RtAssetResponse rows for the current route, visit and customer, taken from
     * RouteRepository.routeKey, VisitSession.visitKey and the static customerId. The customer ID
     * is written as a string literal through toSqlString. Returns the count narrowed to int, or 0
     * on failure.
     */
    public final int getAssetStatus() {
        String query = "";
        long executeScalarLong = 0;
        try {
            query = "SELECT COUNT(*) FROM RtAssetResponse  WHERE RouteKey = " + RouteRepository.routeKey + " AND VisitKey = " + VisitSession.visitKey + " AND CustomerID = " + CommonUtils.toSqlString(String.valueOf(CustomerRepository.customerId));
            if (!query.equals("")) {
                executeScalarLong = this.session.getXsdDbAdapter().executeScalarLong(query);
            }
        } catch (Exception ex) {
            AppLogger.logException("getAssetStatus", ex, CustomerRepository.class.getSimpleName(), true);
        }
        return (int)executeScalarLong;
    }

    
    /**
     * Uses the same filter as getAssetStatus, narrowed to one assetId. Returns true when at least
     * one response row exists, and false when there is none or the query fails.
     */
    public final boolean hasAssetResponse(final int assetId) {
        boolean b = false;
        String query = "";
        boolean b2 = false;
        try {
            query = "SELECT COUNT(*) FROM RtAssetResponse WHERE RouteKey = " + RouteRepository.routeKey + " AND VisitKey = " + VisitSession.visitKey + " AND AssetID = " + assetId + " AND CustomerID = " + CommonUtils.toSqlString(String.valueOf(CustomerRepository.customerId));
            if (!query.equals("")) {
                if ((int) this.session.getXsdDbAdapter().executeScalarLong(query) > 0) {
                    b = true;
                }
                b2 = b;
            }
        } catch (Exception ex) {
            AppLogger.logException("getAssetStatus", ex, CustomerRepository.class.getSimpleName(), true);
        }
        return b2;
    }

    
    /**
     * Turns the cursor from queryOrderHistory into SurveyRecord rows for the static customerId,
     * then closes the cursor. Each row also runs countOrderDetailLines, one extra query per row.
     * getColumnIndexOrThrow throws on a missing column; the exception is logged and the rows added
     * before it are returned.
     */
    public final ArrayList getOrderHistory(final String filter, final int limit, final int tab) {
        final ArrayList<SurveyRecord> list = new ArrayList<SurveyRecord>();
        Cursor cursor = null;
        try {
            cursor = this.queryOrderHistory(CustomerRepository.customerId, limit, tab, filter);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final SurveyRecord surveyRecord = new SurveyRecord();
                    surveyRecord.orderNo = cursor.getString(cursor.getColumnIndexOrThrow("OrderNo"));
                    surveyRecord.invoiceNo = cursor.getString(cursor.getColumnIndexOrThrow("InvoiceNo"));
                    surveyRecord.orderDate = cursor.getString(cursor.getColumnIndexOrThrow("OrderDate"));
                    // OrderDate is kept raw in orderDate and formatted with date and time into
                    // formattedOrderDate. DeliveryDate and InvoiceDate are formatted as
                    // day/month/year only when non-null, so otherwise their fields keep the
                    // SurveyRecord defaults. The en locale keeps digits and separators independent
                    // of the device language.
                    surveyRecord.formattedOrderDate = CommonUtils.getFormattedDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")), true);
                    if (cursor.getString(cursor.getColumnIndexOrThrow("DeliveryDate")) != null) {
                        surveyRecord.deliveryDate = CommonUtils.getFormattedDate(cursor.getString(cursor.getColumnIndexOrThrow("DeliveryDate")), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                    }
                    if (cursor.getString(cursor.getColumnIndexOrThrow("InvoiceDate")) != null) {
                        surveyRecord.invoiceDate = CommonUtils.getFormattedDate(cursor.getString(cursor.getColumnIndexOrThrow("InvoiceDate")), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                    }
                    surveyRecord.totalAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalAmount"));
                    // The row's amount (the invoice's once invoiced, else the order's) is also its balance.
                    surveyRecord.balanceAmount = surveyRecord.totalAmount;
                    // countOrderDetailLines below chooses its query and key from orderStatus,
                    // invoiceNo and internalDocumentNo, so those must be set before it runs.
                    surveyRecord.orderStatus = cursor.getInt(cursor.getColumnIndexOrThrow("OrderStatus"));
                    surveyRecord.internalDocumentNo = cursor.getInt(cursor.getColumnIndexOrThrow("InternalDocumentNo"));
                    cursor.getDouble(cursor.getColumnIndexOrThrow("TotalTax"));
                    cursor.getDouble(cursor.getColumnIndexOrThrow("DiscountAmt"));
                    surveyRecord.detailLineCount = this.countOrderDetailLines(surveyRecord, tab);
                    surveyRecord.hhtOrderNo = cursor.getString(cursor.getColumnIndexOrThrow("HHTOrderNo"));
                    surveyRecord.sapNo = cursor.getString(cursor.getColumnIndexOrThrow("SAPNo"));
                    surveyRecord.documentSource = cursor.getInt(cursor.getColumnIndexOrThrow("DocumentSource"));
                    surveyRecord.remarks = cursor.getString(cursor.getColumnIndexOrThrow("Remarks"));
                    surveyRecord.externalDocNo = cursor.getString(cursor.getColumnIndexOrThrow("ExternalDocNo"));
                    list.add(surveyRecord);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getOrderListData", ex, "CustomerOrderHistList", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (ArrayList)list;
    }

    
    /**
     * Builds the history cursor for customer i with row limit n and tab n2. The sort order comes
     * from SyncState.transactionSortOrder: 0 is date ascending, 1 date descending, 2 amount ascending, 3
     * amount descending. The caller owns the returned cursor and must close it. Returns null on
     * error.
     */
    public final Cursor queryOrderHistory(final int customerId, final int limit, final int tab, final String filter) {
        final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        String query;
        try {
            AppLogger.trace("getOrderHistoryList : start", "OrderHistory", 2, "TRACE", false);
            hashMap.put("\\?CustomerId", String.valueOf(customerId));
            String baseQuery;
            // A tab equal to OrderHistoryListActivity.orderHistoryTab reads sales orders from
            // xdSOHeader, and any other tab reads returns from xdSRHeader. Both share the core
            // aliases, so getOrderHistory reads either result by the same names.
            if (tab == OrderHistoryListActivity.orderHistoryTab) {
                // Links each order to RtorderHistory by an HHTOrderNo equal to the document number
                // with its dashes removed, so A-12-3 matches A123. The invoice in xdSalesHeader is
                // reached through SAPNo. TotalAmount prefers the invoice amount, and OrderStatus
                // is -1 when no history row exists. Tax and discount come from the invoice only
                // when OrderStatus is 3.
                baseQuery = "SELECT COALESCE(XOH.InternalDocumentNo,0) AS InternalDocumentNo, XOH.DocumentNumber AS OrderNo, COALESCE(SH.DocumentNumber,'') AS InvoiceNo, OH.HHTOrderNo AS HHTOrderNo, XOH.DocumentDate AS OrderDate,  COALESCE(SH.DocumentAmount, XOH.DocumentAmount) AS TotalAmount, COALESCE(OH.OrderDate, SH.DocumentDate) AS DeliveryDate , COALESCE(OH.InvoiceDate, SH.DocumentDate) AS InvoiceDate, COALESCE(OH.OrderStatus, -1) AS OrderStatus,  CASE WHEN (OH.OrderStatus = 3) THEN SH.TotalTaxes ELSE XOH.TotalTaxes END AS TotalTax,  CASE WHEN (OH.OrderStatus = 3) THEN SH.DiscountAmount ELSE XOH.DiscountAmount END AS DiscountAmt,OH.SAPNo AS SAPNo,COALESCE(XOH.SourceOfData, 0) AS DocumentSource, COALESCE(OH.Remarks, '') AS Remarks, COALESCE(OH.ExternalDocNo, '') AS ExternalDocNo FROM xdSOHeader AS XOH LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo =  REPLACE (XOH.DocumentNumber,'-', '') AND OH.CustomerID = XOH.CustomerID LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = OH.SAPNo AND SH.CustomerID = XOH.CustomerID WHERE XOH.CustomerID = ?CustomerId ";
            }
            else {
                // Returns join RtReturnHistory on the unchanged document number and reach the
                // invoice through SIReferenceNo. DeliveryDate and InvoiceDate both come from
                // ReturnOrderDate, and Remarks is always empty. Extra columns such as DivisionID
                // and TotalQuantity are selected beyond the shared set.
                baseQuery = "SELECT COALESCE(XRH.InternalDocumentNo,0) AS InternalDocumentNo, XRH.DocumentNumber AS OrderNo, COALESCE(SH.DocumentNumber,'') AS InvoiceNo, RH.ReturnOrderNo AS HHTOrderNo, XRH.DocumentDate AS OrderDate,  COALESCE(SH.DocumentAmount, XRH.DocumentAmount) AS TotalAmount, COALESCE(RH.ReturnOrderDate, SH.DocumentDate) AS DeliveryDate , COALESCE(RH.ReturnOrderDate, SH.DocumentDate) AS InvoiceDate, COALESCE(RH.ReturnStatus, -1) AS OrderStatus,  CASE WHEN (RH.ReturnStatus = 3) THEN SH.ScheduledDeliveryDate ELSE XRH.DocumentDate END AS ScheduledDeliveryDate,  CASE WHEN (RH.ReturnStatus = 3) THEN SH.TotalTaxes ELSE XRH.TaxAmount END AS TotalTax,  CASE WHEN (RH.ReturnStatus = 3) THEN SH.DiscountAmount ELSE XRH.DiscountAmount END AS DiscountAmt,RH.SIReferenceNo AS SAPNo, COALESCE(XRH.DocumentSource, 0) AS DocumentSource, COALESCE('', '') AS Remarks, COALESCE(RH.SRDocumentNo, '') AS ExternalDocNo,XRH.DivisionID AS DivisionID, XRH.TotalQuantity AS TotalQuantity, XRH.TotalCreditSales AS TotalDebitSales, XRH.CustomerID AS CustomerID, XRH.DocumentNumber AS DocumentNumber, XRH.DocumentDate AS TransactionDateTime FROM xdSRHeader AS XRH LEFT OUTER JOIN RtReturnHistory AS RH ON RH.ReturnOrderNo =  XRH.DocumentNumber AND RH.CustomerID = XRH.CustomerID LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = RH.SIReferenceNo AND SH.CustomerID = XRH.CustomerID WHERE XRH.CustomerID = ?CustomerId ";
            }
            String filteredQuery = baseQuery;
            // filter is appended straight after the WHERE clause, so it must begin with a connector
            // such as " AND ...". A null filter throws here; the exception is logged and the method
            // returns null.
            if (!filter.isEmpty()) {
                filteredQuery = baseQuery + filter;
            }
            query = filteredQuery + " ORDER BY";
            // Any transactionSortOrder outside 0 to 3 falls back to newest first.
            switch (SyncState.getInstance().transactionSortOrder) {
                
                case 0: {
                    query += " OrderDate ASC";
                    break;
                }
                
                case 1: {
                    query += " OrderDate DESC";
                    break;
                }
                
                case 2: {
                    query += " TotalAmount ASC";
                    break;
                }
                
                case 3: {
                    query += " TotalAmount DESC";
                    break;
                }
                
                default: {
                    query += " OrderDate DESC";
                    break;
                }
            }
            // -1 means no limit. Any other negative limit also returns all rows, since SQLite treats a
            // negative LIMIT as unbounded.
            if (limit != -1) {
                query = query + " LIMIT " + limit;
            }
            else {
                query = "" + query;
            }
            // The map supplies ?CustomerId. The cursor is returned before the finally block clears
            // the map.
            return this.session.getXsdDbAdapter().getRecordsWithParams(query, hashMap);
        }
        catch (Exception ex) {
            AppLogger.logException("getOrderHistoryList", ex, CustomerRepository.class.getSimpleName(), true);
        }
        finally {
            hashMap.clear();
        }
        return null;
    }

    /**
     * Counts the detail lines of one history row. Status 3 counts the xdSalesDetail lines of the
     * invoice number, whatever the tab. Otherwise it counts the order or return detail lines with
     * the row's InternalDocumentNo, joined to RtProduct, so lines whose item is missing from
     * RtProduct are not counted. Returns 0 on failure.
     */
    public final int countOrderDetailLines(final SurveyRecord surveyRecord, final int tab) {
        int lineCount = 0;
        try {
            StringBuilder sb;
            if (surveyRecord.orderStatus == 3) {
                sb = new StringBuilder(" SELECT Count(ItemNumber) FROM xdSalesDetail WHERE DocumentNumber = '");
                // The invoice number sits between single quotes, so quotes inside it are doubled.
                // A null invoiceNo is appended as the text null.
                sb.append(surveyRecord.invoiceNo != null ? surveyRecord.invoiceNo.replace("'", "''") : null);
                sb.append("'");
            }
            else if (tab == OrderHistoryListActivity.orderHistoryTab) {
                sb = new StringBuilder(" SELECT COUNT (XSD.ItemNumber) FROM xdSODetail AS XSD INNER JOIN RtProduct AS P ON P.ItemNumber = XSD.ItemNumber WHERE InternalDocumentNo = ");
                sb.append(surveyRecord.internalDocumentNo);
            }
            else {
                sb = new StringBuilder(" SELECT COUNT (XSRD.ItemNumber) FROM xdSRDetail AS XSRD INNER JOIN RtProduct AS P ON P.ItemNumber = XSRD.ItemNumber WHERE InternalDocumentNo = ");
                sb.append(surveyRecord.internalDocumentNo);
            }
            final String query = sb.toString();
            final long executeScalarLong = this.session.getXsdDbAdapter().executeScalarLong(query);
            lineCount = (int)executeScalarLong;
            return lineCount;
        }
        catch (Exception ex) {
            AppLogger.logException("getOrderHistoryDetailLines", ex, CustomerRepository.class.getSimpleName(), true);
            return 0;
        }
    }
    
    /**
     * Reads targets for currentCustomerRecord.customerId, not the static customerId. Balance is floored at
     * 0: MonthTarget 200 with 150 achieved gives 50, and 250 achieved gives 0. A zero MonthTarget
     * or TillDateTarget makes the matching percentage NULL, because SQLite returns NULL on
     * division by zero. limit >= 0 limits the rows; a negative limit returns all.
     */
    public static Cursor getRouteDashboardTargets(final int limit) {
        Cursor recordsWithParams;
        try {
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            hashMap.put("\\?CustomerID", String.valueOf(SyncState.getInstance().currentCustomerRecord.customerId));
            String query;
            // Balance and ThresholdBalance are both floored at 0. ThresholdMonthTarget is
            // MonthTarget scaled by Threshold1 percent, and ThresholdBalance is what remains to
            // reach it. The left join keeps targets whose KPI logic row is active or missing, and
            // NoOfDecimals is -1 when there is no logic row. Only rows with ScreenName 0 are read.
            final String baseQuery = "SELECT CustomerID, TargetName, TargetNameA, TargetGroup, MonthTarget AS MonthTarget, MonthTarget AS Target, TillDateTarget, (MonthTarget*(Threshold1/100)) AS ThresholdMonthTarget," + "(TargetAchieved + DailyAchievement) AS TargetAchieved,((TargetAchieved + DailyAchievement)/MonthTarget) * 100 AS PercentageAchievedMonth," + " ((TargetAchieved + DailyAchievement)/TillDateTarget) * 100 AS PercentageAchieved," + " Threshold1, Threshold2, DisplayIndicator, ScreenName, SequenceNumber, IncludeTargetForPerfectStore, " + "CASE WHEN (TargetAchieved+DailyAchievement) > MonthTarget THEN 0 ELSE MonthTarget - (TargetAchieved+DailyAchievement) END AS Balance," + "CASE WHEN (TargetAchieved+DailyAchievement) > (MonthTarget*(Threshold1/100)) THEN 0 ELSE (MonthTarget*(Threshold1/100)) - (TargetAchieved+DailyAchievement) END AS ThresholdBalance," + "HistoryIndicator,COALESCE(KL.NoOfDecimals,-1) AS NoOfDecimals FROM RtCustomerTarget AS CT LEFT OUTER JOIN RtKPICalculationLogic AS KL" + " ON KL.KPIIndicator = CT.KPIIndicator " + "WHERE CustomerID=?CustomerID AND ScreenName = 0 AND (KL.isActive = 1 OR KL.IsActive IS NULL) ";
            if (limit >= 0) {
                // Rows ordered by HistoryIndicator descending come first, then by SequenceNumber.
                // Limit 3 returns the first three rows in that order.
                query = baseQuery + " ORDER BY HistoryIndicator DESC, SequenceNumber LIMIT " + limit;
            }
            else {
                query = baseQuery + " ORDER BY HistoryIndicator DESC, SequenceNumber";
            }
            recordsWithParams = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query, hashMap);
        }
        catch (Exception ex) {
            AppLogger.logException("getRouteDashboardTarget", ex, "CustomerHomeActivity", true);
            recordsWithParams = null;
        }
        return recordsWithParams;
    }
    
    /**
     * Joins the SurveyKey column into a comma-separated string, so rows 10 and 12 give "10,12". It
     * always closes the cursor it receives, so callers must not use that cursor afterwards. A null
     * or empty cursor yields an empty string. A failure mid-read returns the keys read so far,
     * with a trailing comma.
     */
    public static String joinSurveyKeys(final Cursor cursor) {
        String keyList = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    keyList = keyList + cursor.getString(cursor.getColumnIndex("SurveyKey")) + ",";
                } while (cursor.moveToNext());
                keyList = keyList.substring(0, keyList.length() - 1);
            }
        } catch (Exception ex) {
            AppLogger.logException("getSurveyString", ex, CustomerRepository.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyList;
    }

    /**
     * Returns the customer's ship-to codes with the three address lines joined by single spaces,
     * NULL parts becoming empty: "12 Main" with two empty lines gives "12 Main" followed by two
     * spaces. Missing coordinates read as 0. The caller closes the cursor, and a failure returns
     * null.
     */
    public static Cursor getShipToAddresses(Context context) {
        Cursor recordsWithParams = null;
        try {
            final LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            hashMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            String query;
            query = "SELECT ShipToCode, COALESCE(ShipToAddress1,'') || ' ' || COALESCE(ShipToAddress2,'') || ' ' || COALESCE(ShipToAddress3,'') AS ShipToAddress, COALESCE(GeoCodeX, 0) AS GeoCodeX," +
                    "COALESCE(GeoCodeY, 0) AS GeoCodeY FROM RtCustomerShipments  WHERE CustomerID = ?CustomerID";
            recordsWithParams = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query, hashMap);
            return recordsWithParams;
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getShipToAddressCustomer", ex, true);
            return recordsWithParams;
        }
    }

    /**
     * longitude goes to GeoCodeX and latitude to GeoCodeY on the current customer's RtCustomer row. The static
     * geoCodeX and geoCodeY fields are not changed by this call.
     */
    public static void updateCustomerGeoCode(final Context context, final double longitude, final double latitude) {
        try {
            final SyncState instance = SyncState.getInstance();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("GeoCodeX", Double.valueOf(longitude));
            contentValues.put("GeoCodeY", Double.valueOf(latitude));
            final String whereClause = "CustomerID = " + CustomerRepository.customerId;
            // When no RtCustomer row has that CustomerID, no row changes.
            instance.getXsdDbAdapter().updateData(contentValues, "RtCustomer", whereClause, null);
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "updateCustomerGeoCode", ex, true);
        }
    }

    /**
     * Lists the RtCstGeoCode rows with a non-empty OutletImageURL and FileUploadStatus 0, across
     * all routes and customers. The caller closes the cursor, and a failure returns null.
     */
    public static Cursor getCustomerImageFiles(Context context) {
        Cursor recordsByQuery = null;
        try {
            recordsByQuery = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT RouteKey, CustomerID, OutletImageURL FROM RtCstGeoCode WHERE OutletImageURL IS NOT NULL AND OutletImageURL != '' AND FileUploadStatus = 0");
        } catch (Exception e) {
            ErrorReporter.reportError(context, "getCustomerImageFiles", e, true);
        }
        return recordsByQuery;
    }

    /**
     * Records a position for the static customerId, stamped with the current time. When
     * getRecordCount reports a match for the CustomerID filter, GeoCodeX, GeoCodeY and GeoCodeDate
     * are updated on the customer's RtCstGeoCode rows for any route. Otherwise a new row is
     * inserted for the current route and location with TransmitIndicator 2. Failures are reported
     * and not thrown.
     */
    public static void insertCustomerCstGeoCode(final Context context, final double longitude, final double latitude) {
        try {
            final SyncState instance = SyncState.getInstance();
            final String formatCurrentDate = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
            final String whereClause = "CustomerID = " + CustomerRepository.customerId;
            if (instance.getXsdDbAdapter().getRecordCount("GeoCodeX", whereClause) > 0) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("GeoCodeX", longitude);
                contentValues.put("GeoCodeY", latitude);
                contentValues.put("GeoCodeDate", formatCurrentDate);
                instance.getXsdDbAdapter().updateData(contentValues, "RtCstGeoCode", whereClause, null);
            }
            else {
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put("LocationID", RouteRepository.locationId);
                contentValues2.put("RouteKey", RouteRepository.routeKey);
                contentValues2.put("CustomerID", CustomerRepository.customerId);
                contentValues2.put("GeoCodeDate", formatCurrentDate);
                contentValues2.put("GeoCodeX", longitude);
                contentValues2.put("GeoCodeY", latitude);
                contentValues2.put("TransmitIndicator", Integer.valueOf(2));
                instance.getXsdDbAdapter().insertData(contentValues2, "RtCstGeoCode");
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "insertCustomerCstGeoCode", ex, true);
        }
    }

    /**
     * Stores a photo path for the current customer and route. An existing RtCstGeoCode row gets
     * the new OutletImageURL. When completedFlag is set, the same path also goes to the
     * RtCstAddChgDetail row of currentCustomerRecord.cstId, which is where getCustomerImagePath
     * reads it in that state. Without a row, one is inserted with zero coordinates and
     * TransmitIndicator 2, and RtCstAddChgDetail is left unchanged.
     */
    public static void updateCustomerImagePath(final Context context, final String imagePath) {
        try {
            final String formatCurrentDate = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
            final String whereClause = "CustomerID = " + CustomerRepository.customerId + " AND RouteKey = " + RouteRepository.routeKey;
            if (SyncState.getInstance().getXsdDbAdapter().getRecordCount("OutletImageURL", whereClause) > 0) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("OutletImageURL", imagePath);
                SyncState.getInstance().getXsdDbAdapter().updateData(contentValues, "RtCstGeoCode", whereClause, null);
                if (SyncState.getInstance().completedFlag) {
                    final String cstWhereClause = "CstID = " + SyncState.getInstance().currentCustomerRecord.cstId;
                    final ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("OutletPhotoURL", imagePath);
                    SyncState.getInstance().getXsdDbAdapter().updateData(contentValues2, "RtCstAddChgDetail", cstWhereClause, null);
                }
            }
            else {
                final ContentValues contentValues3 = new ContentValues();
                contentValues3.put("LocationID", RouteRepository.locationId);
                contentValues3.put("RouteKey", RouteRepository.routeKey);
                contentValues3.put("CustomerID", CustomerRepository.customerId);
                contentValues3.put("OutletImageURL", imagePath);
                contentValues3.put("GeoCodeDate", formatCurrentDate);
                contentValues3.put("GeoCodeX", 0);
                contentValues3.put("GeoCodeY", 0);
                contentValues3.put("TransmitIndicator", Integer.valueOf(2));
                SyncState.getInstance().getXsdDbAdapter().insertData(contentValues3, "RtCstGeoCode");
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(context, "updateCustomerLocalImagePath", ex, true);
        }
    }

    /** The customer key of the customer's promotions (RtCustomerPromotion.CustomerKey). */
    public static String customerKey = "";
    public static String customerNotes = "";
    /** CstID given to the last new customer. */
    public static int newCustomerID;
    /** 1 while the customer's data waits for a sync: its promotions are not loaded then. */
    public static int pendingSyncCount;
}
