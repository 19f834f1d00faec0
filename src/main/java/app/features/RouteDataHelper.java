package app.features;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.measurement.c1_2;
import com.evdenor.xnappsalesng.khz.R;

import app.listeners.CartItemSubmitListener;

import app.db2.DbCommon;

import app.fragments.RouteHomeFragment;

import app.logging.AppLogger;

import app.model2.CartItem;
import app.model2.Contact;
import app.model2.PanelHolder;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import app.sales.AppConfig;
import app.sales.SalesQueries;
import app.sales.SessionLoader;

import app.messaging.a0_2;

import o.z_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r.c0_2;

import y.e1_2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CountDownLatch;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.MaybeEmitter;
import io.reactivex.functions.Predicate;

import hb.e;

public final class RouteDataHelper implements OnCompleteListener, OnSuccessListener, Predicate, FlowableOnSubscribe
{
    /**
     * Lazily created shared object returned by getInstance; its wrapped stays null because it is
     * built with type 15.
     */
    public static RouteDataHelper instance;
    /**
     * Single payload for every instance method; each method casts it to its own expected type, and
     * setDelegate can replace it after construction.
     */
    public Object wrapped;
    public static String cachedTitle;
    public static String cachedBody;
    /**
     * Stores the given reference as is, with no copy or null check.
     */
    public RouteDataHelper(final Object wrapped) {
        this.wrapped = wrapped;
    }
    
    /**
     * Points wrapped at a file named com.crashlytics.settings.json inside the directory held in
     * fileStore.b; readSettingsJson later opens this file.
     */
    public RouteDataHelper(final mb.c_2 fileStore) {
        this.wrapped = new File(fileStore.b, "com.crashlytics.settings.json");
    }
    
    public RouteDataHelper(final IObjectWrapper wrapped) {
        // Null is rejected here, before it is stored, instead of failing later at first use.
        Preconditions.checkNotNull(wrapped);
        this.wrapped = wrapped;
    }
    
    public RouteDataHelper(final Bundle bundle) {
        // Keeps a copy of the mappings, so later puts or removes on the caller's bundle do not
        // change what the getters here see.
        this.wrapped = new Bundle(bundle);
    }
    
    public RouteDataHelper(final ArrayList list) {
        // Copies the list; hasPluginOfType and getPluginOfType iterate this copy, so the caller's
        // later edits to its own list are not seen.
        this.wrapped = new ArrayList(list);
    }
    
    // Type 15 is the shared report helper; any other type holds a looked-up c0_2 instance.
    public RouteDataHelper(final int type) {
        // The default branch has no break, so it falls through into the return of case 15 after
        // storing the looked-up instance; only type 15 skips the lookup and leaves wrapped null.
        switch (type) {
            default: {
                this.wrapped = r.k_2.a(c0_2.class);
            }
            case 15: {
                return;
            }
        }
    }
    
    public RouteDataHelper() {
        // Throwing null raises a NullPointerException, so this constructor can never produce an
        // instance.
        throw null;
    }
    
    /**
     * Removes the six-character gcm.n. prefix, so gcm.n.title becomes title; other strings come
     * back unchanged, and a null argument throws.
     */
    public static String stripGcmPrefix(final String str) {
        String substring = str;
        if (str.startsWith("gcm.n.")) {
            substring = str.substring(6);
        }
        return substring;
    }
    
    // Counts the days after today up to the month's last day, leaving out Sundays.
    public static long countDaysWithoutSundays() {
        int days = 0;
        try {
            // Field 5 is DAY_OF_MONTH and field 7 is DAY_OF_WEEK; the US or UK locale only changes
            // week settings, and a null countryCode throws into the catch, giving 0.
            final Calendar instance = Calendar.getInstance(AppConfig.countryCode.equalsIgnoreCase("US") ? Locale.US : Locale.UK);
            final Calendar instance2 = (Calendar)instance.clone();
            // The copy moves to the month's last day but keeps the current time of day, so the
            // millisecond comparisons below line up whole days.
            instance2.set(5, (int)instance2.getActualMaximum(5));
            // Today already being the last day leaves no later days to count.
            if (instance.getTimeInMillis() == instance2.getTimeInMillis()) {
                return 0L;
            }
            // A continue inside a do-while jumps to the loop condition, so a skipped Sunday on the
            // last day still ends the loop. Example: today the 28th of a 30-day month, with the
            // 29th a Saturday and the 30th a Sunday, counts only the 29th and returns 1.
            do {
                instance.add(5, 1);
                if (instance.get(7) == 1) {
                    continue;
                }
                ++days;
            } while (instance.getTimeInMillis() < instance2.getTimeInMillis());
        }
        catch (Exception ex) {
            AppLogger.logException("DaysWithoutSundays", ex, "RouteHome", true);
            // Returns however many days were counted before the failure.
            return days;
        }
        return days;
    }
    
    public static int getIncentiveDataCount() {
        int count;
        try {
            // The result is the row count of RtRouteIncentive; a failure also gives 0, so callers
            // cannot tell an empty table from an error.
            count = SyncState.getInstance().getXsdDbAdapter().executeScalarInt("SELECT COUNT(*) FROM RtRouteIncentive ");
        }
        catch (Exception ex) {
            AppLogger.logException("getIncentiveDataCount", ex, RouteDataHelper.class.getSimpleName(), true);
            count = 0;
        }
        return count;
    }
    
    public static RouteDataHelper getInstance() {
        // Built on the first call and then reused; nothing here guards two threads creating it at
        // once.
        if (RouteDataHelper.instance == null) {
            RouteDataHelper.instance = new RouteDataHelper(15);
        }
        return RouteDataHelper.instance;
    }
    
    public static Cursor getRouteDashboardTarget(final int targetType) {
        try {
            final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
            // Keys are escaped patterns naming the placeholders passed with the query to
            // getRecordsWithParams.
            linkedHashMap.put("\\?TargetType", String.valueOf(targetType));
            String union = "";
            // KPI summary rows are added only when a salesman name is set and the kpiTargetSummary
            // setting is non-empty.
            if (!SyncState.getInstance().salesmanName.isEmpty()) {
                if (!AppConfig.kpiTargetSummary.isEmpty()) {
                    // The UNION branch repeats the main select's twenty columns in the same order,
                    // as UNION requires; each KPI row uses Target for every target column, a
                    // threshold of 100, no daily achievement and sequence 0.
                    union = " UNION SELECT DISTINCT KL.KPITargetName AS TargetName ,KL.KPITargetNameA AS TargetNameA , '' AS TargetGroup, Target AS MonthTarget, Target AS Target,  Target AS TillDateTarget ,Target AS ThresholdMonthTarget, 0 AS DailyAchievement, Achievement AS TargetAchieved, CASE WHEN ((Achievement / Target) * 100) < 0 THEN 0 ELSE (Achievement / Target) * 100 END AS PercentageAchievedMonth, CASE WHEN ((Achievement / Target) * 100) < 0 THEN 0 ELSE ((Achievement / Target) * 100) END AS PercentageAchieved, CASE WHEN Achievement > Target THEN 0 ELSE Target - Achievement END AS Balance,  CASE WHEN Achievement > (Target) THEN 0 ELSE (Target) - Achievement END AS ThresholdBalance, 100 AS Threshold1, 0 AS Threshold2, 0 AS DisplayIndicator, '' AS HistoryIndicator, -1 AS NoOfDecimals, RTS.KPIIndicator AS KPIIndicator, 0 AS SequenceNumber FROM RtRouteTargetSummary AS RTS INNER JOIN  RtKPICalculationLogic AS KL ON KL.KPIIndicator = RTS.KPIIndicator  WHERE RTS.KPIIndicator  IS NOT NULL AND RTS.KPIIndicator  != '' ";
                }
            }
            // When the conditions fail, the empty string removes the ?Union placeholder, leaving
            // the main query alone.
            linkedHashMap.put("\\?Union", union);
            // Achievement is TargetAchieved plus DailyAchievement, clamped to 0 when negative.
            // With real-valued columns, MonthTarget 1000, Threshold1 80 and 600 achieved give
            // ThresholdMonthTarget 800, PercentageAchievedMonth 60, Balance 400 and
            // ThresholdBalance 200. The LEFT JOIN with IsActive IS NULL keeps targets that have no
            // KPI logic row, and NoOfDecimals then falls back to -1.
            return SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT DISTINCT TargetName, TargetNameA, TargetGroup, MonthTarget AS MonthTarget, MonthTarget AS Target, TillDateTarget, (MonthTarget * (Threshold1/100)) AS ThresholdMonthTarget, DailyAchievement,CASE WHEN (TargetAchieved + DailyAchievement) < 0 THEN 0 ELSE (TargetAchieved + DailyAchievement) END AS TargetAchieved, CASE WHEN (((TargetAchieved + DailyAchievement) / MonthTarget) * 100) < 0 THEN 0 ELSE ((TargetAchieved + DailyAchievement) / MonthTarget) * 100 END AS PercentageAchievedMonth, CASE WHEN (((TargetAchieved + DailyAchievement) / TillDateTarget) * 100) < 0 THEN 0 ELSE (((TargetAchieved + DailyAchievement) / TillDateTarget) * 100) END AS PercentageAchieved, CASE WHEN (TargetAchieved + DailyAchievement) > MonthTarget THEN 0 ELSE MonthTarget - (TargetAchieved + DailyAchievement) END AS Balance, CASE WHEN (TargetAchieved + DailyAchievement) > (MonthTarget * (Threshold1 / 100)) THEN 0 ELSE (MonthTarget * (Threshold1 / 100)) - (TargetAchieved + DailyAchievement) END AS ThresholdBalance, Threshold1, Threshold2, DisplayIndicator, HistoryIndicator,COALESCE(KL.NoOfDecimals,-1) AS NoOfDecimals , RT.KPIIndicator AS KPIIndicator, SequenceNumber FROM RtRouteTarget AS RT LEFT OUTER JOIN RtKPICalculationLogic AS KL ON KL.KPIIndicator = RT.KPIIndicator  WHERE (KL.isActive = 1 OR KL.IsActive IS NULL)  ?Union ORDER BY HistoryIndicator DESC, SequenceNumber", linkedHashMap);
        }
        catch (Exception ex) {
            AppLogger.logException("getRouteDashboardTarget", ex, "RouteHome", true);
            // Callers receive null on any failure and must check before reading the cursor.
            return null;
        }
    }
    
    public static Cursor getRouteMessages(final PanelHolder panelHolder) {
        try {
            String query;
            // A holder with rowCount 0 adds LIMIT 0 and returns no rows; a null holder or a
            // negative count returns every message, newest first.
            if (panelHolder != null && panelHolder.rowCount >= 0) {
                final String baseQuery = "SELECT MessageCode, Message, ReadStatus, CreateDate AS Time FROM RtRouteMessages ORDER BY CreateDate DESC";
                query = baseQuery + " LIMIT " + panelHolder.rowCount;
            }
            else {
                query = "SELECT MessageCode, Message, ReadStatus, CreateDate AS Time FROM RtRouteMessages ORDER BY CreateDate DESC";
            }
            return SyncState.getInstance().getXsdDbAdapter().getRecords(query);
        }
        catch (Exception ex) {
            AppLogger.logException("getRouteMessages", ex, "RouteHome", true);
            return null;
        }
    }
    
    public static Cursor getSumOfIncentiveData(final String startDate, final int duration) {
        try {
            // Single quotes are doubled so the text stays inside the SQL literal; a null startDate
            // becomes the text null.
            final String safeStartDate = String.valueOf(startDate).replace("'", "''");
            // LIKE with a trailing % matches each row whose startDate begins with the given text.
            // COALESCE counts missing payouts as 0, but with no matching rows SQLite's SUM yields
            // NULL in both columns.
            return SyncState.getInstance().getXsdDbAdapter().getRecords("SELECT SUM(COALESCE(ActualPayout, 0)) AS ActualPayout, SUM(COALESCE(MaxPayout, 0)) AS MaxPayout FROM RtRouteIncentive WHERE Duration = " + duration + " AND startDate LIKE ('" + safeStartDate + "%')");
        }
        catch (Exception ex) {
            AppLogger.logException("getSumOfIncentiveData", ex, RouteDataHelper.class.getSimpleName(), true);
            return null;
        }
    }
    
    public static long getTotalGrossOrderSales(final boolean otherTypes) {
        long total = 0L;
        final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        try {
            String types;
            // True selects detail transaction types 2 to 5, false selects type 1; headers are
            // limited to types 1 and 2 in either case.
            if (otherTypes) {
                types = "2,3,4,5";
            }
            else {
                types = "1";
            }
            linkedHashMap.put("\\?TransactionTypes", types);
            // Sums quantity times price over non-void, non-free-good lines; COALESCE makes an
            // empty result 0, and a failure also returns 0.
            total = SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(" SELECT COALESCE(SUM(ItemQuantity * ItemPrice), 0) AS TotalGrossCount FROM RtCstTrnDetail A INNER JOIN RtCstTrnHeader B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey WHERE A.TransactionType IN (?TransactionTypes) AND B.TransactionType IN (1,2) AND VoidIndicator = 0 AND A.IsFreeGood = 0", linkedHashMap);
            return total;
        }
        catch (Exception ex) {
            AppLogger.logException("getTotalGrossOrderSales", ex, "RouteHome", true);
            return total;
        }
    }
    
    public static boolean isNotificationFlagSet(final Bundle bundle) {
        // True when either gcm.n.e or gcm.notification.e holds exactly the text 1; a null bundle
        // throws.
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }
    
    /**
     * Returns null when the value is missing, empty or not valid JSON array text; a parse error is
     * swallowed.
     */
    public final JSONArray getJsonArray(final String str) {
        JSONArray jsonArray = null;
        final String bundleValue = this.getBundleValue(str);
        if (!TextUtils.isEmpty((CharSequence)bundleValue)) {
            try {
                final JSONArray jsonArray2 = new JSONArray(bundleValue);
                jsonArray = jsonArray2;
            }
            catch (JSONException ex) {
                new StringBuilder((50 + String.valueOf(stripGcmPrefix(str)).length() + String.valueOf(bundleValue).length()));
            }
        }
        return jsonArray;
    }
    
    /**
     * Nothing is ever emitted; the cast and field read only fail, with ClassCastException or
     * NullPointerException, when wrapped or its a field do not fit.
     */
    @Override
    public final void subscribe(final FlowableEmitter emitter) {
        ((fc.n_2)this.wrapped).a.getClass();
    }
    
    /**
     * Bridges a Task success callback to the MaybeEmitter held in wrapped.
     */
    @Override
    public final void onSuccess(final Object o) {
        // Only the first call delivers a value; a null value is reported as an error instead.
        final MaybeEmitter emitter = (MaybeEmitter)this.wrapped;
        if (o == null) {
            emitter.onError(new NullPointerException("onSuccess called with null. Null values are generally not allowed in 2.x operators and sources."));
        }
        else {
            emitter.onSuccess(o);
        }
    }
    
    /**
     * Counts the latch down on every completion, successful, failed or cancelled, so a thread
     * waiting on the latch resumes whatever the outcome.
     */
    @Override
    public final void onComplete(final Task task) {
        final CountDownLatch latch = (CountDownLatch)this.wrapped;
        latch.countDown();
    }
    
    /**
     * Replaces whatever wrapped held before, so the earlier payload is lost for other methods.
     */
    public final void setDelegate(final CartItemSubmitListener wrapped) {
        this.wrapped = wrapped;
    }
    
    public final void dispatchEvent(final CartItem cartItem) {
        // With no listener set the cart item is dropped silently; a non-listener payload still
        // fails at the cast.
        if (((CartItemSubmitListener)this.wrapped) != null) {
            ((CartItemSubmitListener)this.wrapped).onAddItemToCartSubmit(cartItem);
        }
    }
    
    /**
     * Matches subclasses too, while getPluginOfType needs the exact class; a subclass plugin makes
     * this return true while getPluginOfType for the parent class returns null.
     */
    public final boolean hasPluginOfType(final Class clazz) {
        for (final e1_2 plugin : (List<e1_2>)this.wrapped) {
            if (clazz.isAssignableFrom(plugin.getClass())) {
                return true;
            }
        }
        return false;
    }
    
    public final e1_2 getPluginOfType(final Class clazz) {
        for (final e1_2 plugin : (List<e1_2>)this.wrapped) {
            // The first plugin of exactly this class wins; null means none matched.
            if (plugin.getClass() == clazz) {
                return plugin;
            }
        }
        return null;
    }
    
    public final void loadCollectionsReport(final PanelHolder panelHolder) {
        Cursor cursor = null;
        try {
            final String language = AppPreferences.language;
            String nameColumn;
            // No language, or a language equal to the English label, selects CustomerName; any
            // other language selects CustomerNameA, which the query already falls back to
            // CustomerName when blank.
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(((Context)this.wrapped).getResources().getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
            }
            else {
                nameColumn = "CustomerNameA";
            }
            try {
                // Mode labels: TypeCode 1 or 2 with an empty InvoicePrefix become Adv Cash or Adv
                // Chq, with a non-empty prefix Cash or Chq, 3 is MMT and 4 is MQR. When the LEFT
                // JOIN finds no RtARDetail row the prefix is NULL, neither comparison is true, and
                // Mode comes back NULL.
                String query = "SELECT DISTINCT C.CustomerCode AS CustomerCode, C.CustomerName AS CustomerName, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , CASE WHEN A.TypeCode = 1 AND AR.InvoicePrefix = '' THEN 'Adv Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix = '' THEN 'Adv Chq' WHEN A.TypeCode = 1 AND AR.InvoicePrefix != '' THEN 'Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix != '' THEN 'Chq' WHEN A.TypeCode = 3 THEN 'MMT' WHEN A.TypeCode = 4 THEN 'MQR' END AS Mode, A.Amount AS Amount, CTH.DocumentNumber AS DocumentNumber, CTH.TransactionKey AS TransactionKey, CTH.DivisionID AS DivisionID, CTH.LoyaltyPoints AS LoyaltyPoints, CTH.TransmitIndicator AS TransmitIndicator FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS CTH ON A.TransactionKey = CTH.TransactionKey AND A.RouteKey = CTH.RouteKey AND A.VisitKey = CTH.VisitKey LEFT JOIN RtARDetail AS AR ON A.TransactionKey = AR.TransactionKey AND A.RouteKey = AR.RouteKey AND A.VisitKey = AR.VisitKey INNER JOIN RtCustomer AS C ON CTH.CustomerID = C.CustomerID WHERE CTH.TransactionType = 3 AND CTH.VoidIndicator = 0 ORDER BY CTH.VisitKey";
                // The same rowCount rule as the message query applies: zero gives no rows, a
                // negative count or null holder gives all rows.
                if (panelHolder != null && panelHolder.rowCount >= 0) {
                    query = query + " LIMIT " + panelHolder.rowCount;
                }
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecords(query);
            }
            catch (Exception ex) {
                // A failed query leaves cursor null, so the loop below is skipped and the method
                // just returns.
                AppLogger.logException("getCollectionsReport", ex, DbCommon.class.getSimpleName(), true);
            }
            if (cursor != null && cursor.moveToFirst()) {
                double cashTotal = 0.0;
                double chequeTotal = 0.0;
                do {
                    // The cursor row index doubles as an index into transactionItems; a list
                    // shorter than the cursor throws, and the outer catch logs it and stops the
                    // loop.
                    final int position = cursor.getPosition();
                    final String customerName = cursor.getString(cursor.getColumnIndex(nameColumn));
                    final String mode = cursor.getString(cursor.getColumnIndex("Mode"));
                    final String formattedAmount = CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("Amount")));
                    // Rows with a NULL Mode, such as the unmatched payments above or other
                    // TypeCodes, are skipped before totals are touched.
                    if (mode == null) {
                        continue;
                    }
                    // Only the exact labels Cash and Chq, ignoring case, add to the totals; Adv
                    // Cash, Adv Chq, MMT and MQR do not.
                    if (mode.compareToIgnoreCase("Cash") == 0) {
                        cashTotal += cursor.getDouble(cursor.getColumnIndex("Amount"));
                    }
                    else if (mode.compareToIgnoreCase("Chq") == 0) {
                        chequeTotal += cursor.getDouble(cursor.getColumnIndex("Amount"));
                    }
                    final ArrayList<Contact> transactionItems = RouteHomeFragment.transactionItems;
                    // Rows are merged only when the list already has entries; with an empty list
                    // every row is skipped and nothing is added.
                    if (transactionItems.size() <= 0) {
                        continue;
                    }
                    // A case-insensitive name match at the same index overwrites that entry's
                    // email with the formatted amount; otherwise a new contact with name, customer
                    // code and amount is appended.
                    if (transactionItems.get(position).firstName != null && transactionItems.get(position).firstName.equalsIgnoreCase(customerName)) {
                        transactionItems.get(position).email = formattedAmount;
                        final Contact existing = transactionItems.get(position);
                        CommonUtils.formatDouble(cashTotal + chequeTotal);
                        existing.getClass();
                    }
                    else {
                        final Contact contact = new Contact();
                        contact.firstName = (String)cursor.getString(cursor.getColumnIndex(nameColumn));
                        contact.title = (String)cursor.getString(cursor.getColumnIndex("CustomerCode"));
                        contact.email = formattedAmount;
                        cursor.getString(cursor.getColumnIndex("TransactionKey"));
                        CommonUtils.formatDouble(cashTotal + chequeTotal);
                        transactionItems.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            // The isClosed guard lets the same close appear in the try, the catch and the finally
            // without closing twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex) {
            AppLogger.logException("getCollectionReportsData", ex, RouteDataHelper.class.getSimpleName(), true);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public final void loadInvoiceReports(final PanelHolder panelHolder) {
        Cursor cursor = null;
        try {
            cursor = DbCommon.getInvoiceReport(panelHolder);
            final String language = AppPreferences.language;
            String nameColumn;
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(((Context)this.wrapped).getResources().getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
            }
            else {
                nameColumn = "CustomerNameA";
            }
            // Unlike the collections report, each row here appends a new contact, with lastName
            // holding the row amount formatted to SessionLoader.amountDecimals.
            if (cursor != null && cursor.moveToFirst()) {
                double total = 0.0;
                do {
                    final Contact contact = new Contact();
                    cursor.getString(cursor.getColumnIndex("TLSD"));
                    total += cursor.getDouble(cursor.getColumnIndex("Amount"));
                    contact.firstName = (String)cursor.getString(cursor.getColumnIndex(nameColumn));
                    contact.title = (String)cursor.getString(cursor.getColumnIndex("CustomerCode"));
                    CommonUtils.formatDouble(CommonUtils.roundDecimal(total, SessionLoader.amountDecimals));
                    cursor.getString(cursor.getColumnIndex("TotalQty"));
                    contact.lastName = CommonUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("Amount")), SessionLoader.amountDecimals);
                    cursor.getString(cursor.getColumnIndex("TransactionKey"));
                    CommonUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("NetOffAmount")), SessionLoader.amountDecimals);
                    RouteHomeFragment.transactionItems.add(contact);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex) {
            AppLogger.logException("getInvoiceReportsData", ex, RouteDataHelper.class.getSimpleName(), true);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public final void loadOrderReports(final PanelHolder panelHolder) {
        Cursor cursor = null;
        try {
            final String language = AppPreferences.language;
            String nameColumn;
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(((Context)this.wrapped).getResources().getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
            }
            else {
                nameColumn = "CustomerNameA";
            }
            final String baseQuery = SalesQueries.orderTransactionsQuery;
            try {
                String query = baseQuery;
                if (panelHolder != null && panelHolder.rowCount >= 0) {
                    query = baseQuery + " LIMIT " + panelHolder.rowCount;
                }
                // The RouteKey placeholder is filled from RouteRepository.routeKey; a query
                // failure is logged and leaves cursor null, so no rows are added.
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query,
                        Collections.singletonMap("\\?RouteKey", String.valueOf(app.promotion.RouteRepository.routeKey)));
            }
            catch (Exception ex) {
                AppLogger.logException("getRouteOrderReport", ex, DbCommon.class.getSimpleName(), true);
            }
            if (cursor != null && cursor.moveToFirst()) {
                int total = 0;
                do {
                    // One new contact is appended per order row, holding name, customer code and
                    // the formatted amount in lastName.
                    final Contact contact = new Contact();
                    cursor.getString(cursor.getColumnIndex("TLSD"));
                    total = (int)(total + cursor.getDouble(cursor.getColumnIndex("Amount")));
                    contact.firstName = (String)cursor.getString(cursor.getColumnIndex(nameColumn));
                    contact.title = (String)cursor.getString(cursor.getColumnIndex("CustomerCode"));
                    CommonUtils.formatDouble(CommonUtils.roundDecimal(total, SessionLoader.amountDecimals));
                    cursor.getString(cursor.getColumnIndex("TotalQty"));
                    contact.lastName = CommonUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("Amount")), SessionLoader.amountDecimals);
                    cursor.getString(cursor.getColumnIndex("TransactionKey"));
                    cursor.getString(cursor.getColumnIndex("NetOffAmount"));
                    RouteHomeFragment.transactionItems.add(contact);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex) {
            AppLogger.logException("getOrderReportsData", ex, RouteDataHelper.class.getSimpleName(), true);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public final void loadReturnsReports(final PanelHolder panelHolder) {
        Cursor cursor = null;
        try {
            final String language = AppPreferences.language;
            String nameColumn;
            if (language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(((Context)this.wrapped).getResources().getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
            }
            else {
                nameColumn = "CustomerNameA";
            }
            cursor = DbCommon.getReturnsReport(panelHolder);
            // Same name-matching merge as the collections report, but the formatted amount goes
            // into phone instead of email.
            if (cursor != null && cursor.moveToFirst()) {
                double total = 0.0;
                do {
                    final int position = cursor.getPosition();
                    final String customerName = cursor.getString(cursor.getColumnIndex(nameColumn));
                    cursor.getString(cursor.getColumnIndex("TLSD"));
                    final double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                    // The running total grows before the empty-list check, so it also counts rows
                    // that are then skipped.
                    total += amount;
                    final ArrayList<Contact> transactionItems = RouteHomeFragment.transactionItems;
                    if (transactionItems.size() <= 0) {
                        continue;
                    }
                    if (transactionItems.get(position).firstName != null && transactionItems.get(position).firstName.equalsIgnoreCase(customerName)) {
                        final Contact existing = transactionItems.get(cursor.getPosition());
                        CommonUtils.formatNumber(total, SessionLoader.amountDecimals);
                        existing.getClass();
                        transactionItems.get(position).phone = CommonUtils.formatNumber(amount, SessionLoader.amountDecimals);
                    }
                    else {
                        final Contact contact = new Contact();
                        contact.firstName = customerName;
                        cursor.getString(cursor.getColumnIndex("TotalQty"));
                        contact.phone = CommonUtils.formatNumber(amount, SessionLoader.amountDecimals);
                        cursor.getString(cursor.getColumnIndex("TransactionKey"));
                        CommonUtils.formatNumber(total, SessionLoader.amountDecimals);
                        transactionItems.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex) {
            AppLogger.logException("getReturnsReportsData", ex, RouteDataHelper.class.getSimpleName(), true);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public final JSONObject readSettingsJson() {
        Log.isLoggable("FirebaseCrashlytics", 3);
        JSONObject jsonObject = null;
        FileInputStream fileInputStream = null;
        try {
            final File file = (File)this.wrapped;
            // A missing file returns null without opening anything.
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                final String content = e.k(fileInputStream);
                // Any read or JSON parse failure is caught below and also returns null.
                jsonObject = new JSONObject(content);
            }
            else {
                Log.isLoggable("FirebaseCrashlytics", 2);
                jsonObject = null;
            }
        }
        catch (Exception ex) {
            return jsonObject;
        }
        finally {
            // Runs in every case, including when the file did not exist and the stream is still
            // null.
            e.a(fileInputStream);
        }
        return jsonObject;
    }
    
    public final Object queryAllRows() {
        final c1_2 loader = (c1_2)this.wrapped;
        final Cursor cursor = loader.a.query(loader.b, c1_2.h, (String)null, (String[])null, (String)null);
        // A null cursor or a query with no rows returns the immutable empty map, so callers must
        // not add to the result.
        if (cursor == null) {
            return Collections.emptyMap();
        }
        try {
            final int count = cursor.getCount();
            if (count == 0) {
                return Collections.emptyMap();
            }
            Map map;
            // Up to 256 rows use an ArrayMap sized to the count; larger results use a HashMap with
            // load factor 1.0, so for example 300 rows get capacity 512 and never resize while
            // filling.
            if (count <= 256) {
                map = (Map)new ArrayMap(count);
            }
            else {
                map = (Map)new HashMap(count, 1.0f);
            }
            // Starting from position -1, moveToNext reads the first row; column 0 is the key and
            // column 1 the value, and a repeated key keeps the later row's value.
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            return map;
        }
        finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
    }
    
    // Accepts every item in test mode; otherwise only items whose start/end window contains the current time.
    @Override
    public final boolean test(final Object o) {
        final a0_2 manager = (a0_2)this.wrapped;
        final rc.b_2 content = (rc.b_2)o;
        if (manager.k.b) {
            return true;
        }
        long start;
        long end;
        // Items of kind 1 take their window from r() and items of kind 2 from p(); any other kind
        // is rejected.
        if (z_2.a(content.q(), 1)) {
            start = content.r().p;
            end = content.r().q;
        }
        else if (z_2.a(content.q(), 2)) {
            start = content.p().p;
            end = content.p().q;
        }
        else {
            return false;
        }
        final long now = manager.d.a();
        // Both bounds are exclusive: with start 100 and end 200, a time of 100 or 200 is rejected
        // and 150 is accepted.
        return now > start && now < end;
    }
    
    public final Bundle stripNonFcmKeys() {
        // Removal happens on the copy while iterating the original's key set, so the set being
        // iterated is never modified.
        final Bundle bundle = new Bundle((Bundle)this.wrapped);
        for (final String s : ((Bundle)this.wrapped).keySet()) {
            // Only keys starting with google.c.a. and the from key survive; the wrapped bundle
            // itself is left unchanged.
            if (!(s.startsWith("google.c.a.") || s.equals("from"))) {
                bundle.remove(s);
            }
        }
        return bundle;
    }
    
    /**
     * Resolution order: the literal value wins; otherwise the _loc_key value names a string
     * resource in package name, formatted with the _loc_args array when that exists. A missing
     * key, an unknown resource or a format mismatch returns null.
     */
    public final String getLocalizedMessage(final Resources res, final String name, final String serverMessageKey) {
        final String bundleValue = this.getBundleValue(serverMessageKey);
        if (!TextUtils.isEmpty((CharSequence)bundleValue)) {
            return bundleValue;
        }
        final String locKey = this.getBundleValue(serverMessageKey.concat("_loc_key"));
        if (TextUtils.isEmpty((CharSequence)locKey)) {
            return null;
        }
        // getIdentifier returns 0 when no string resource of that name exists in the package.
        final int identifier = res.getIdentifier(locKey, "string", name);
        if (identifier == 0) {
            new StringBuilder((49 + String.valueOf(stripGcmPrefix(serverMessageKey.concat("_loc_key"))).length() + serverMessageKey.length()));
            return null;
        }
        final JSONArray jsonArray = this.getJsonArray(serverMessageKey.concat("_loc_args"));
        String[] array = null;
        if (jsonArray != null) {
            final int length = jsonArray.length();
            final String[] array2 = new String[length];
            int i = 0;
            while (true) {
                // array is set on every pass before the length test, so an empty JSON array still
                // yields a non-null zero-length array and takes the formatting path.
                array = array2;
                if (i >= length) {
                    break;
                }
                // optString turns each element into text and gives an empty string for a null
                // element.
                array2[i] = jsonArray.optString(i);
                ++i;
            }
        }
        if (array == null) {
            return res.getString(identifier);
        }
        try {
            // Example: a resource reading %1$s items with arguments ["5"] returns 5 items; a
            // resource needing more arguments than given throws MissingFormatArgumentException and
            // returns null.
            return res.getString(identifier, (Object[])array);
        }
        catch (MissingFormatArgumentException ex) {
            new StringBuilder((58 + String.valueOf(stripGcmPrefix(serverMessageKey)).length() + String.valueOf(Arrays.toString(array)).length()));
            return null;
        }
    }
    
    public final String getBundleValue(final String str) {
        final Object wrapped = this.wrapped;
        String key = str;
        // An exact key always wins; the gcm.notification. form is tried only when the exact key is
        // absent and starts with gcm.n.
        if (!((Bundle)wrapped).containsKey(str)) {
            final String startsWith = "gcm.n.";
            key = str;
            if (str.startsWith(startsWith)) {
                String replace;
                if (!str.startsWith(startsWith)) {
                    replace = str;
                }
                else {
                    replace = str.replace(startsWith, "gcm.notification.");
                }
                key = str;
                // If neither form is present the original key is used, and getString then returns
                // null. Example: gcm.n.title missing but gcm.notification.title present returns
                // the latter's value.
                if (((Bundle)this.wrapped).containsKey(replace)) {
                    key = replace;
                }
            }
        }
        return ((Bundle)this.wrapped).getString(key);
    }
    
    public final boolean getBooleanValue(final String s) {
        final String bundleValue = this.getBundleValue(s);
        boolean result;
        // The text 1 means true; otherwise Boolean.parseBoolean accepts only true, ignoring case,
        // so null, 0 and yes all give false.
        final boolean isOne = result = "1".equals(bundleValue);
        if (!isOne) {
            result = (isOne || Boolean.parseBoolean(bundleValue));
        }
        return result;
    }
    
    public final Integer getIntegerValue(final String str) {
        final String bundleValue = this.getBundleValue(str);
        Integer value = null;
        if (!TextUtils.isEmpty((CharSequence)bundleValue)) {
            try {
                // parseInt does not trim, so a value with spaces such as " 5" fails and returns
                // null, just as a missing or empty value does.
                final int parsed = Integer.parseInt(bundleValue);
                value = parsed;
            }
            catch (NumberFormatException ex) {
                final String stripGcmPrefix = stripGcmPrefix(str);
                new StringBuilder((38 + String.valueOf(stripGcmPrefix).length() + String.valueOf(bundleValue).length()));
                value = null;
            }
        }
        return value;
    }
}
