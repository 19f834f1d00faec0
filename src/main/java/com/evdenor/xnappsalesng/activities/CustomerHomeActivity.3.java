package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;
import app.errors.ErrorReporter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.l_2;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;
import app.util.SessionState;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbRouteVisitSummary;
import app.sales.DivisionSummary;
import app.sales.RouteSettings;
import app.sales.SyncRepository;

import app.dialogs.CustomConfirmDialogFragment;

import app.db2.DbCommon;

import listeners.BlockCompleteListener;

import app.listeners.ConfirmDialogListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;
import app.listeners.ActionListener;
import app.listeners.MapReadyListener;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.visit.RouteVisitRepository;

import app.model2.JobRecord2;
import app.model2.ItemViewHolder;
import app.model2.ListRowHolder;

import app.promotion.RouteRepository;

import app.gps.GpsCapture;

/**
 * Customer home screen. It builds the screen's block list, fills the profile rows, and runs the
 * end-of-visit flow.
 */
public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, BlockCompleteListener, ConfirmDialogListener, EndVisitListener, RetryListener, ActionListener, MapReadyListener {
    public int customerId;
    public CustomerRepository customerData;
    public JobRecord2 appSettings;
    public CustomizedFormBuilder blockHelper;
    public String headerTextOne;
    public String customerAddressText, creditLimitText, creditDaysText, creditStatusText;
    public int headerType = 0;
    public double balance = 0;
    public ProgressDialog downloadProgressDialog;
    public AlertDialog gpsAlertDialog;
    public ArrayList<ListRowHolder> blockList;
    public boolean busy2;

    @Override
    public final void onContinueEndVisit() {
        continueWithEndTheVisit();
    }

    /**
     * When a start geocode is required but missing, the failure dialog is shown instead of ending
     * the visit. Errors are reported under the "onKeyDown" tag.
     */
    public final void onBackKeyPressed() {
        try {
            boolean geoCodeFailed = false;
            if (AppConfig.geoCodeRequired == 1) {
                geoCodeFailed = isStartGeoCodeMissing();
            }
            if (geoCodeFailed) {
                showGeoCodeFailedDialog(-1, true);
            } else {
                continueWithEndTheVisit();
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "onKeyDown", ex, true);
        }
    }

    public final void endVisit() {
        try {
            AppLogger.trace("endVisit enabling background Sync", this.getClass().getSimpleName(), 2, "NAV", false);
            // customerId and visitKey are copied here because CustomerVisitDb.visitKey is cleared
            // further down, and VisitSummaryActivity still needs the key of the visit that just
            // ended.
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;
            sessionState.setBackgroundSync(true);
            RouteVisitRepository visitData = new RouteVisitRepository(CustomerHomeActivity.this);
            CustomerVisitDb.updateVisitEndDateTime(customerId);
            // This has its own try so that a failure here is logged and does not stop the visit
            // from ending; elapsed time is reset only when the update succeeds.
            try {
                CustomerVisitDb.updateTotalVisitTime(CustomerRepository.customerId);
                AppConstants.elapsedVisitTime = 0L;
            } catch (Exception ex) {
                AppLogger.logException("updateVisitTime", ex, this.getClass().getSimpleName(), true);
            }
            // Permissions are checked only when param285 is 1; with any other value the visit is
            // treated as having location access.
            boolean isGpsNotEnabled = RouteSettings.param285 == 1 ? !CommonUtils.arePermissionsGranted(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    4
            ) : false;
            // A missing location permission only shows a toast and skips the geocode compliance
            // update; the rest of the end-of-visit steps below still run and the screen still
            // finishes.
            if (isGpsNotEnabled) {
                Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
            } else {
                if (RouteSettings.param285 == 1) {
                    // With developer options on, the end-of-visit location is not trusted
                    if (CommonUtils.isDeveloperOptionEnabled(CustomerHomeActivity.this)) {
                        // gpsAlertDialog must be created before endVisit runs, or this throws and
                        // the outer catch reports it.
                        if (!gpsAlertDialog.isShowing()) {
                            gpsAlertDialog.show();
                        }
                    } else {
                        // The compliance status is written first, then GPS is started for the
                        // end-of-visit capture of this customer.
                        visitData.updateServiceStatusByGeoCodeCompliance(customerId, visitKey, 0, true);
                        GpsCapture gpsHelper = new GpsCapture(CustomerHomeActivity.this, customerId, true);
                        gpsHelper.startGps();
                    }
                } else {
                    visitData.updateServiceStatusByGeoCodeCompliance(customerId, visitKey, 0, true);
                }
            }
            // Parameters are reloaded for the generic (-1) context once the visit context is gone.
            AppConfig appParameters = new AppConfig();
            appParameters.loadParameters(CustomerHomeActivity.this, -1);
            RouteSettings.loadRouteParameters(CustomerHomeActivity.this, -1);
            SyncRepository syncHelper = new SyncRepository(this, 0);
            syncHelper.updateCallSummary();
            sessionState.requestQueue = null;
            // Clearing the stored customer, visit and division leaves no visit marked as current.
            AppPreferences.writeIntPreference("CurrentCustomerID", 0);
            AppPreferences.writeIntPreference("CurrentVisitKey", 0);
            AppPreferences.writeIntPreference("CurrentDivisionId", 0);
            sessionState.setBackgroundSync(true);
            AppPreferences.writeIntPreference("EditedOrder", 0);
            AppPreferences.writeIntPreference("EditedTransactionKey", 0);
            CustomerVisitDb.visitKey = 0;
            sessionState.threadCount = 5;
            sessionState.offline = true;
            AppLogger.info("FirstTransmitAfterVisit Set to true", "SyncMethods");
            sessionState.cacheC.refresh();
            // The summary screen opens only when route-visit summary block 8 is configured; this
            // activity finishes either way.
            if (DbRouteVisitSummary.checkRouteVisitSummaryBlockAvailable(8) > 0) {
                Intent nextScreen = new Intent(CustomerHomeActivity.this, VisitSummaryActivity.class);
                nextScreen.putExtra("VisitKey", visitKey);
                CustomerHomeActivity.this.startActivity(nextScreen);
            }
            finish();
        } catch (Exception ex) {
            ErrorReporter.report(this, "endVisit", ex, true);
        }
    }

    @Override
    public final void loadCustomerProfileData() {
        try {
            Cursor customerInfo = null;
            Cursor rptCustomerInformation = null;
            Cursor customerInfo2 = null;
            Cursor customerWallet = null;
            l_2 formBuilderHelper = new l_2(this, 12);
            // The map key is the placeholder with its '?' escaped, and each query below uses
            // "?CustomerId" for the customer filter.
            String customerFilter = "\\?CustomerId";
            String customerIdParam = String.valueOf(customerId);
            LinkedHashMap<String, String> selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            customerInfo = ((SessionState) formBuilderHelper.m).getXsdDbAdapter().executeQuery("SELECT * From RtCustomerInfo  where CustomerId = ?CustomerId", selectionArguments);
            customerIdParam = String.valueOf(customerId);
            selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            rptCustomerInformation = ((SessionState) formBuilderHelper.m).getXsdDbAdapter().executeQuery("SELECT * From RptCustomerInformation where CustomerId = ?CustomerId", selectionArguments);
            // customerInfo2 supplies the RtCustomer columns for the rows below and for the
            // completedFlag block at the end.
            customerInfo2 = formBuilderHelper.f(headerType, customerId, sessionState.completedFlag);
            customerIdParam = String.valueOf(customerId);
            selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            customerWallet = ((SessionState) formBuilderHelper.m).getXsdDbAdapter().executeQuery("SELECT * FROM RtCustomerWallet  WHERE CustomerId = ?CustomerId", selectionArguments);
            HashMap<String, String> customerDetails = formBuilderHelper.e();
            double[] salesAmount1 = DbCommon.getTotalInvoiceBalance(customerId);
            boolean result1 = false;
            boolean result2 = false;
            boolean result3 = false;
            boolean result4 = false;
            // Each resultN flag records whether its cursor has a row. The cursor stays on that
            // first row, and every read below uses it.
            if (customerInfo != null && customerInfo.moveToFirst()) {
                appSettings.inviteCode = customerInfo.getString(customerInfo.getColumnIndexOrThrow("InviteCode"));
                result1 = true;
            }

            if (rptCustomerInformation != null && rptCustomerInformation.moveToFirst()) {
                result2 = true;
            }

            if (customerInfo2 != null && customerInfo2.moveToFirst()) {
                result3 = true;
            }

            if (customerWallet != null && customerWallet.moveToFirst()) {
                result4 = true;
            }

            HashMap<String, String> formCodeDescriptionPair = formBuilderHelper.g();
            // Each row's tooltip lists, separated by colons, the parts joined into its text. A row
            // with no tooltip shows its extraText as is.
            for (ListRowHolder aHolder : blockList) {
                String blockValue;
                String tableFields;
                String fieldType = "";
                int fieldTypeCode;
                // Colon-separated list of field codes or column names shown in this row
                String toolTipFieldInfo = aHolder.tooltip;
                if ((toolTipFieldInfo != null) && (!toolTipFieldInfo.equals(""))) {
                    // For example, "15:Phone" yields two parts. A numeric part selects a case
                    // below, and a part that does not parse keeps fieldTypeCode at its previous
                    // value.
                    String[] allFormInfo = toolTipFieldInfo.split(":");
                    fieldTypeCode = 0;
                    for (int j = 0; j < allFormInfo.length; j++) {
                        tableFields = allFormInfo[j];
                        try {
                            fieldTypeCode = Integer.parseInt(tableFields);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        switch (fieldTypeCode) {
                            case 0: {
                                // Not a field code: read the named column from the row's table
                                if (aHolder.imageUrl.equalsIgnoreCase("RtCustomerInfo")) {
                                    if (result1) {
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(customerInfo.getDouble(customerInfo.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = customerInfo.getString(customerInfo.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RptCustomerInformation")) {
                                    if (result2) {
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(rptCustomerInformation.getDouble(rptCustomerInformation.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = rptCustomerInformation.getString(rptCustomerInformation.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RtCustomer")) {
                                    if (result3) {
                                        // For the customer name the column depends on language:
                                        // CustomerName for no language or English, CustomerNameA
                                        // otherwise.
                                        if (aHolder.caption.equalsIgnoreCase("CUSTOMER_NAME")) {
                                            String countryCode = AppPreferences.language;
                                            if (countryCode == null || countryCode.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                                                tableFields = "CustomerName";
                                            } else {
                                                tableFields = "CustomerNameA";
                                            }
                                        }
                                        blockValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow(tableFields));
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RtCustomerWallet")) {

                                    // Wallet values are shown only when param360 is non-zero;
                                    // otherwise the part is empty even if a wallet row exists.
                                    if (result4 && RouteSettings.param360 != 0) {
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(customerWallet.getDouble(customerWallet.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = customerWallet.getString(customerWallet.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else {
                                    // An unknown table name falls back to the row's own extraText.
                                    blockValue = aHolder.extraText;
                                }
                                break;
                            }
                            case 1: {
                                blockValue = formCodeDescriptionPair.get(appSettings.customKey1);
                                break;
                            }
                            case 2: {
                                blockValue = formCodeDescriptionPair.get(appSettings.customKey2);
                                break;
                            }
                            case 3: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId3));
                                break;
                            }
                            case 4: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId4));
                                break;
                            }
                            case 5: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId5));
                                break;
                            }
                            case 6: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId6));
                                break;
                            }
                            case 7: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId7));
                                break;
                            }
                            case 8: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId8));
                                break;
                            }
                            case 9: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId9));
                                break;
                            }
                            case 10: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId10));
                                break;
                            }
                            case 11: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId11));
                                break;
                            }
                            case 13: {
                                blockValue = headerTextOne;
                                break;
                            }
                            case 14: {
                                blockValue = creditLimitText;
                                break;
                            }
                            case 15: {
                                blockValue = customerAddressText;
                                break;
                            }
                            case 16: {
                                blockValue = creditStatusText;
                                break;
                            }
                            case 18: {
                                if (CustomerRepository.retailerFlag == 1) {
                                    blockValue = getString(R.string.Msg_Yes);
                                } else {
                                    blockValue = getString(R.string.Msg_No);
                                }
                                break;
                            }
                            case 19: {
                                blockValue = creditDaysText;
                                break;
                            }
                            case 28: {
                                blockValue = appSettings.displayText28;
                                break;
                            }
                            case 29: {
                                blockValue = appSettings.displayText29;
                                break;
                            }
                            case 31: {
                                blockValue = DbCommon.getHierarchyDescription(this, appSettings.hierarchyCode);
                                break;
                            }
                            case 32: {
                                int routeType = RouteRepository.routeType;
                                // Route types 3, 4, 8, 10 and 14 use the secondary division total,
                                // all others the primary. Example: secondary 1500.0 minus
                                // deduction 200.0 gives 1300.0 before formatting.
                                double dblVal = routeType == 4 || routeType == 3 || routeType == 8 || routeType == 10 || routeType == 14 ? DivisionSummary.secondaryDivisionTotal :
                                        DivisionSummary.primaryDivisionTotal;
                                dblVal = (dblVal - DivisionSummary.divisionDeduction);
                                blockValue = CommonUtils.formatDouble(dblVal);
                                break;
                            }
                            case 37: {
                                blockValue = customerDetails.get(String.valueOf(appSettings.fieldId37));
                                break;
                            }
                            case 40: {
                                // Index 0 feeds code 40 and index 1 feeds code 39, so
                                // getTotalInvoiceBalance must return at least two values.
                                blockValue = CommonUtils.formatDouble(salesAmount1[0]);
                                break;
                            }
                            case 39: {
                                blockValue = CommonUtils.formatDouble(salesAmount1[1]);
                                break;
                            }
                            case 41: {
                                // noSaleFlag 0 shows "Yes". These two are fixed strings, not
                                // localized resources.
                                if (appSettings.noSaleFlag == 0) {
                                    blockValue = "Yes";
                                } else {
                                    blockValue = "No";
                                }
                                break;
                            }
                            case 42: {
                                blockValue = DbCommon.getLastResponseDateTime(CustomerHomeActivity.this, CustomerRepository.customerId);
                                break;
                            }
                            case 33: {
                                blockValue = String.valueOf(DivisionSummary.divisionCount);
                                break;
                            }

                            // Codes with no case, such as 12 or 17, show nothing for that part.
                            default: {
                                blockValue = "";
                            }
                        }
                        // Missing map entries and null columns are turned into "" so the length
                        // and equals checks below cannot fail on null.
                        if (blockValue == null) {
                            blockValue = "";
                        }
                        if (!blockValue.equals("")) {
                            // Rows with spanCount 5 keep the raw value without formatting.
                            if (aHolder.spanCount != 5) {
                                blockValue = blockHelper.formatValue(aHolder, blockValue);
                            }
                        }
                        // A separator is added only when text has already been built and the
                        // current value is non-empty.
                        if (!fieldType.equals("")) {
                            if (!blockValue.equals("")) {
                                if (j < (allFormInfo.length - 1)) {
                                    fieldType = fieldType + blockHelper.getSeparator(aHolder.labelText);
                                }
                            }
                        }
                        // An empty value in a numeric row (key "1") shows "0". This happens after
                        // the separator step, so no separator is placed before a filled-in 0.
                        if (blockValue.length() == 0) {
                            if ((aHolder.key != null) && (aHolder.key.equalsIgnoreCase("1"))) {
                                blockValue = "0";
                            }
                        }
                        fieldType = fieldType + blockValue;
                    }
                } else {
                    fieldType = aHolder.extraText;
                }
                // A row whose parts are all empty shows the "No Info" label.
                if (fieldType.equals("")) {
                    ((TextView) aHolder.container).setText(getResources().getString(R.string.LblText_No_Info));
                } else {
                    // Only rows at position 0 are written.
                    if (aHolder.position == 0) {
                        if (aHolder.container.getVisibility() != View.VISIBLE) {
                            aHolder.container.setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) aHolder.container).setText(fieldType);
                        }
                    }
                }
            }
            // These reads assume customerInfo2 returned a row. Name and code replace the stored
            // values only when non-empty, and the other fields only when non-null.
            if (sessionState.completedFlag) {
                String customerName = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("CustomerName"));
                if (!customerName.equalsIgnoreCase("")) {
                    CustomerRepository.customerNameLocal = customerName;
                }
                String localCustCode = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("CustomerCode"));
                if (!localCustCode.equalsIgnoreCase("")) {
                    CustomerRepository.customerCode = localCustCode;
                }
                String checkValue;
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Phone"));
                if (checkValue != null) {
                    CustomerRepository.phone = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Phone"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("ContactPerson"));
                if (checkValue != null) {
                    customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("ContactPerson"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address1"));
                if (checkValue != null) {
                    CustomerRepository.address1 = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address1"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address2"));
                if (checkValue != null) {
                    CustomerRepository.address2 = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address2"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address3"));
                if (checkValue != null) {
                    CustomerRepository.address3 = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Address3"));
                }
                // The column is checked as a string for null before being read as a double,
                // because a null column read as a double does not come back as null.
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("GeoCodeX"));
                if (checkValue != null) {
                    CustomerRepository.geoCodeX = customerInfo2.getDouble(customerInfo2.getColumnIndexOrThrow("GeoCodeX"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("GeoCodeY"));
                if (checkValue != null) {
                    CustomerRepository.geoCodeY = customerInfo2.getDouble(customerInfo2.getColumnIndexOrThrow("GeoCodeY"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("State"));
                if (checkValue != null) {
                    CustomerRepository.state = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("State"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("City"));
                if (checkValue != null) {
                    CustomerRepository.city = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("City"));
                }
                checkValue = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Zip"));
                if (checkValue != null) {
                    CustomerRepository.zip = customerInfo2.getString(customerInfo2.getColumnIndexOrThrow("Zip"));
                }
            }
            if (customerInfo != null) {
                customerInfo.close();
            }
            if (rptCustomerInformation != null) {
                rptCustomerInformation.close();
            }
            if (customerInfo2 != null) {
                customerInfo2.close();
            }
            if (customerWallet != null) {
                customerWallet.close();
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "loadCustomerProfileData", ex, true);
        }
    }

    public final void showEndVisitMessage(String message, int actionType) {
        try {
            // message must not be null. An empty message ends the visit at once without asking for
            // confirmation.
            if (!message.isEmpty()) {
                CustomConfirmDialogFragment.newInstance(actionType, getString(R.string.Msg_Prompt), message, false).i0(X(), "dlgFragment");
            } else {
                endVisitConfirmed();
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "endVisitMessage", e, true);
        }

    }

    /**
     * When several messages exist, only the last row's MessageDescription is returned. The result
     * is "" when there are no rows or the query fails.
     */
    public final String getEndVisitMessage(int customerId) {
        Cursor resultCursor = null;
        String customerMessage = "";
        try {
            resultCursor = CustomerRepository.getEndVisitMessages(this, customerId);
            if ((resultCursor != null) && resultCursor.moveToFirst()) {
                do {
                    customerMessage = resultCursor.getString(resultCursor.getColumnIndexOrThrow("MessageDescription"));
                } while (resultCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerMessageEndVisit", ex, this.getClass().getSimpleName(), true);
        } finally {
            // The cursor is closed in finally so it is released on both the success and the
            // failure path.
            if ((resultCursor != null) && (!resultCursor.isClosed())) {
                resultCursor.close();
            }
        }
        return customerMessage;
    }

    public final ArrayList<ItemViewHolder> getScreenBlocks() {

        ArrayList<ItemViewHolder> viewBlockList = new ArrayList<ItemViewHolder>();
        String imageUrl = "";
        // imageUrl is resolved in both branches because the photo-block check below also accepts a
        // valid URL. The file is decoded only when no profile bitmap was loaded.
        Bitmap bitmap = loadCustomerProfileBitmap();
        if (bitmap == null) {

            if (sessionState.completedFlag) {
                CustomerProfilePhoto customerImageHelper = new CustomerProfilePhoto();
                imageUrl = customerImageHelper.getCustomerImagePath(String.valueOf(appSettings.profilePhotoId));
            } else {
                imageUrl = CustomerRepository.getCustomerImagePath();
            }

            bitmap = BitmapFactory.decodeFile(imageUrl);
        } else {
            if (sessionState.completedFlag) {
                CustomerProfilePhoto customerImageHelper = new CustomerProfilePhoto();
                imageUrl = customerImageHelper.getCustomerImagePath(String.valueOf(appSettings.profilePhotoId));
            } else {
                imageUrl = CustomerRepository.getCustomerImagePath();
            }
        }
        // The SKU-not-purchased block is always placed first, ahead of the configured blocks, with
        // a fixed limit of 5.
        if (AppConfig.skuPurchaseMode == 2) {
            ItemViewHolder actionBlock = new ItemViewHolder();
            actionBlock.blockType = 22;
            actionBlock.blockDescription = getResources().getString(R.string.title_activity_sku_not_purchased);
            actionBlock.blockDescriptionA = getResources().getString(R.string.title_activity_sku_not_purchased);
            actionBlock.itemLimit = 5;
            viewBlockList.add(actionBlock);
        }
        Cursor blockCursor = null;
        try {
            // Only active blocks of the ScreenType 1 template are loaded, in SequenceNumber order.
            // The SQL falls back to the primary description when the A description is empty or
            // null.
            String dataSql = "SELECT AppScreenBlockType, AppScreenBlockDescription, CASE WHEN (AppScreenBlockDescriptionA = '' OR AppScreenBlockDescriptionA IS NULL) THEN AppScreenBlockDescription ELSE AppScreenBlockDescriptionA END AS AppScreenBlockDescriptionA, ItemLimit, Orientation, COALESCE(FormCode,'') As FormCode, AppScreenBlockSubType, AppScreenBlockMediaURL,ChildSearchBlockList FROM xdAppScreenBlock  WHERE Status = 1 AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType=1)  ORDER BY SequenceNumber";
            // A failed block query is only logged; blockCursor stays null, the loop is skipped,
            // and the photo block below is still considered.
            try {
                blockCursor = SessionState.getInstance().getXsdDbAdapter().executeRawQuery(dataSql);
            } catch (Exception ex) {
                AppLogger.logException("getRouteScreenBlocks", ex, "CustomerHomeActivity", true);
            }
            if ((blockCursor != null) && blockCursor.moveToFirst()) {
                do {
                    ItemViewHolder actionBlock = new ItemViewHolder();
                    actionBlock.blockType = blockCursor.getInt(blockCursor.getColumnIndexOrThrow("AppScreenBlockType"));
                    actionBlock.blockDescription = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockDescription"));
                    actionBlock.blockDescriptionA = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockDescriptionA"));
                    blockCursor.getInt(blockCursor.getColumnIndexOrThrow("Orientation"));
                    actionBlock.itemName = blockCursor.getString(blockCursor.getColumnIndexOrThrow("FormCode"));
                    int maxItems = blockCursor.getInt(blockCursor.getColumnIndexOrThrow("ItemLimit"));
                    // A zero or negative ItemLimit is replaced with the default of 5.
                    if (maxItems <= 0) {
                        maxItems = 5;
                    }
                    actionBlock.itemLimit = maxItems;
                    blockCursor.getInt(blockCursor.getColumnIndexOrThrow("AppScreenBlockSubType"));
                    actionBlock.mediaUrl = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockMediaURL"));
                    actionBlock.timestamp = String.valueOf(System.currentTimeMillis());
                    // For type 20 the child list is stored comma-separated. For example, "3;7;9"
                    // becomes "3,7,9". String.replace treats ";" literally, not as a pattern.
                    if (actionBlock.blockType == 20) {
                        actionBlock.childSearchList = blockCursor.getString(blockCursor.getColumnIndexOrThrow("ChildSearchBlockList"));
                        String removeRegExp = ";";
                        actionBlock.childSearchList = actionBlock.childSearchList.replace(removeRegExp, ",");
                    }
                    viewBlockList.add(actionBlock);
                } while (blockCursor.moveToNext());
            }
            // A plain file path is not a valid URL for URLUtil, so when imageUrl is a local path
            // the photo block is added only if a bitmap was loaded or decoded above.
            if ((imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) || bitmap != null) {
                ItemViewHolder actionBlock = new ItemViewHolder();
                // The photo block (type 9) is always added last, after all configured blocks.
                actionBlock.blockType = 9;
                actionBlock.blockDescription = getResources().getString(R.string.lblText_home_outlet_photo_header);
                actionBlock.blockDescriptionA = getResources().getString(R.string.lblText_home_outlet_photo_headerA);
                viewBlockList.add(actionBlock);
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerScreenBlockDetails", ex, "CustomerHomeActivity", true);
        } finally {
            if ((blockCursor != null) && (!blockCursor.isClosed())) {
                blockCursor.close();
            }
        }
        return viewBlockList;
    }

}
