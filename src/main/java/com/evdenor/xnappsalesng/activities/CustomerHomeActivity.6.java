package com.evdenor.xnappsalesng.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.errors.ErrorReporter;

import java.util.ArrayList;

import app.listeners.ActionListener;
import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;

import app.logging.AppLogger;

import model.CustomerSettings;
import app.model2.ItemViewHolder;
import app.model2.ListRowHolder;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.sales.RouteRepository;
import app.sales.SessionLoader;

import app.sync.DownloadSyncTask;

import tax.BaseTaxCalculator;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;
import app.util.SyncState;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, v8.c_2, ConfirmDialogListener, RetryListener, BlockCompleteListener, ActionListener,
        EndVisitListener {

    public static String currentCustomerName;
    public ArrayList<ItemViewHolder> blocks;
    public int headerType = 0;
    public int customerId;
    public int customerGroupCode;
    public int customerStatus;

    public String creditLimitText;
    public String creditDaysText;
    public String creditStatusText;
    public String currentDivisionIdText;
    public String currentDivisionName;
    public int currentDivisionId;
    public String customerAddressText;
    public double balance = 0;
    public CustomerRepository customerData;
    public CustomerSettings appSettings;

    public CustomizedFormBuilder blockHelper;
    public TextView footerTotalView;
    public ArrayList<ListRowHolder> blockList;
    public ProgressDialog downloadProgressDialog;
    public ProgressDialog syncProgressDialog;
    public TextView customerNameText;
    public TextView addressText, phoneText;
    public ImageView callIcon, alertIconView;
    public LinearLayout profileContainer;
    public ArrayList<String[]> divisionList;
    public boolean divisionSelectionEnabled;
    public boolean divisionLoaded;
    public boolean cartRefreshPending;

    // Each row holds a colon separated list of B2B keys; their values are joined into the row's text.
    public final void loadB2bCustomerData(ArrayList<ListRowHolder> rows, CustomizedFormBuilder builder) {
        // The bill and line counts are read once because three keys use them.
        try {
            double billCount = CustomerSalesStats.getBillCount(this, CustomerRepository.customerId);
            double linesCount = CustomerSalesStats.getLinesCount(this, CustomerRepository.customerId);
            for (ListRowHolder row : rows) {
                String keys = row.contextKeys;
                String text;
                if (keys != null && !keys.equals("")) {
                    // For example, "B2B_CT_BILL_COUNT:B2B_CT_LINES_COUNT" gives two keys. An
                    // unknown key yields an empty value and adds nothing.
                    String[] keyList = keys.split(":");
                    text = "";
                    for (int k = 0; k < keyList.length; k++) {
                        String value;
                        switch (keyList[k]) {
                            // Keys match exactly and case-sensitively, so the spelling here must
                            // equal the stored key.
                            case "B2B_CT_ACTUAl_MTD":
                                value = CommonUtils.formatAmount(Double.valueOf(CustomerSalesStats.getActualMtd(this, CustomerRepository.customerId)), SessionLoader.numberFormat);
                                break;
                            case "B2B_CT_BILL_COUNT":
                                value = String.valueOf((int) billCount);
                                break;
                            case "B2B_CT_ENROLLED": {
                                boolean enrolled;
                                try {
                                    String sql = "SELECT COUNT(CustomerID) FROM xoRetailerInfo WHERE CustomerID = "
                                            + CustomerRepository.customerId;
                                    // Enrolled means at least one xoRetailerInfo row exists for
                                    // the customer. Any query failure counts as not enrolled.
                                    enrolled = SyncState.getInstance().getXsdDbAdapter().executeScalar(sql) > 0L;
                                } catch (Exception ex) {
                                    AppLogger.logException("IsB2BOutlet", ex, getClass().getSimpleName(), true);
                                    enrolled = false;
                                }
                                if (enrolled)
                                    value = getString(R.string.Msg_Yes);
                                else
                                    value = getString(R.string.Msg_No);
                                break;
                            }
                            case "B2B_CT_LAST_BILL_DATE":
                                value = CustomerSalesStats.getLastBillDate(this, CustomerRepository.customerId);
                                break;
                            case "B2B_CT_LINES_COUNT":
                                value = CommonUtils.formatDouble(linesCount);
                                break;
                            case "B2B_CT_STATUS":
                                if (CustomerSalesStats.isActive(this, CustomerRepository.customerId))
                                    value = getString(R.string.LblText_Customer_Active);
                                else
                                    value = getString(R.string.LblText_Customer_Inactive);
                                break;
                            case "B2B_CT_ORDER_PLACED_DAYS":
                                value = String.valueOf((int) CustomerSalesStats.getOrderPlacedDays(this, CustomerRepository.customerId));
                                break;
                            case "B2B_CT_AVG_LINE_PER_BILL":
                                // Zero bills give "0" instead of dividing. For example, 12 lines
                                // over 4 bills give 3.
                                if (billCount > 0.0)
                                    value = CommonUtils.formatDouble(linesCount / billCount);
                                else
                                    value = "0";
                                break;
                            default:
                                value = "";
                                break;
                        }
                        if (value == null) {
                            value = "";
                        }
                        // Rows with formatType 5 keep the raw value.
                        if (!value.equals("") && row.formatType != 5) {
                            value = builder.formatValue(row, value);
                        }
                        // No separator is added before the first value shown or next to an empty
                        // value.
                        if (!text.equals("") && !value.equals("") && k < keyList.length - 1) {
                            text = text + CustomizedFormBuilder.getSeparator(row.separatorKey);
                        }
                        // An empty value is shown as "0" when the row asks for it
                        String shown = "0";
                        if (value.length() != 0 || row.showZeroWhenEmpty == null || !row.showZeroWhenEmpty.equalsIgnoreCase("1")) {
                            shown = value;
                        }
                        text = text + shown;
                    }
                } else {
                    // Rows without keys show their fixed default text.
                    text = row.defaultText;
                }
                // This only ever sets GONE, so a row hidden here is not made visible again by a
                // later call with text.
                if (text.equals("")) {
                    row.view.setVisibility(View.GONE);
                    continue;
                }
                // Only viewType 0 rows are treated as TextViews and receive the text. Other rows
                // just stay visible.
                if (row.viewType != 0) {
                    continue;
                }
                ((TextView) row.view).setText(text);
            }
        } catch (Exception ex) {
            // An exception stops the remaining rows, which keep their previous text.
            AppLogger.logException("loadB2bCustomerData", ex, "CustomerHomeActivity", true);
        }
    }

    public final void loadDivisionDetails() {
        try {
            // The list is rebuilt on every call.
            divisionList.clear();
            Cursor dbCursor;
            try {
                dbCursor = SyncState.getInstance().getXsdDbAdapter()
                        .rawQuery("SELECT DivisionID, DivisionCode,DivisionDescription FROM RtDivisions ORDER BY DivisionCode ASC");
            } catch (Exception ex) {
                AppLogger.logException("getDivisionDetails", ex, "DbCommon", true);
                dbCursor = null;
            }

            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    do {
                        divisionList.add(new String[]{
                                dbCursor.getString(dbCursor.getColumnIndexOrThrow("DivisionID")),
                                dbCursor.getString(dbCursor.getColumnIndexOrThrow("DivisionCode"))});
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
            }
            // With no divisions the current division fields keep their old values. The held-order
            // check and initialiseDivisionValues still run.
            if (divisionList.size() > 0) {
                if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == 0) {
                    currentDivisionName = divisionList.get(0)[1];
                    currentDivisionId = Integer.valueOf(divisionList.get(0)[0]);
                    currentDivisionIdText = divisionList.get(0)[0];
                }
                // The first division by DivisionCode order is the starting choice whether or not a
                // division id is stored. Each list entry is {DivisionID, DivisionCode}, so
                // currentDivisionName holds the code.
                currentDivisionName = divisionList.get(0)[1];
                currentDivisionId = Integer.valueOf(divisionList.get(0)[0]);
                currentDivisionIdText = divisionList.get(0)[0];
                // Default-code handling applies only when the code is configured and not blank.
                if (!AppConfig.defaultDivisionCode.trim().isEmpty()) {
                    if (CustomerRepository.officeAccount == 1) {
                        // Office accounts skip the default division when another one exists
                        if (divisionList.size() > 1 && currentDivisionName.equalsIgnoreCase(AppConfig.defaultDivisionCode.trim())) {
                            currentDivisionName = divisionList.get(1)[1];
                            currentDivisionId = Integer.valueOf(divisionList.get(1)[0]);
                        }
                    } else {
                        // Select the default division when no division was stored yet
                        if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == 0 && divisionList.size() > 1) {
                            // Matching is on the trimmed code, ignoring case, and the first match
                            // wins. With no match the first division stays selected.
                            for (int t = 0; t < divisionList.size(); t++) {
                                if (divisionList.get(t)[1].equalsIgnoreCase(AppConfig.defaultDivisionCode.trim())) {
                                    currentDivisionName = divisionList.get(t)[1];
                                    currentDivisionId = Integer.valueOf(divisionList.get(t)[0]);
                                    break;
                                }
                            }
                        }
                    }
                    // The id text always comes from DbCommon.getDivisionId(), not from the entry
                    // picked above.
                    currentDivisionIdText = String.valueOf(DbCommon.getDivisionId());
                }

                // The static currentCustomerName receives the selected division code here.
                currentCustomerName = currentDivisionName;
            }
            // A held order of another division switches to that division
            if (DbCommon.isHeldOrderExistForCustomer() && !DbCommon.isHeldOrderExistWithSameDivisionId(currentDivisionId)) {
                // The cart's division overrides every choice above, including the office and
                // default-code rules. It also applies when no divisions were loaded.
                Pair<Integer, String> divInfo = DbCommon.getDivisionInCart();
                currentDivisionId = divInfo.first;
                currentDivisionName = divInfo.second;
                currentDivisionIdText = String.valueOf(currentDivisionId);
            }
            // This runs whether or not any divisions were found. An exception earlier in the
            // method skips it.
            initialiseDivisionValues();
        } catch (Exception e) {
            ErrorReporter.reportException(this, "loadDivisionDetails", e, true);
        }
    }

    /**
     * newValue is passed to loadSettings as the division.
     */
    public final void loadCreditInformation(int newValue, int discId) {
        try {
            DivisionSettings divSettingData = new DivisionSettings();
            divSettingData.loadSettings(CustomerRepository.customerId, newValue, discId, CustomerRepository.salesMode);
            AppLogger.info("loadCreditInformation : division val : " + newValue, this.getClass().getName());
            // Tax types 3, 4, 8, 10 and 14 show creditLimitAlt. All other types show creditLimit.
            int taxType = BaseTaxCalculator.taxType;
            if (taxType != 4 && taxType != 3 && taxType != 8 && taxType != 10 && taxType != 14)
                creditLimitText = CommonUtils.formatDouble(DivisionSettings.creditLimit);
            else
                creditLimitText = CommonUtils.formatDouble(DivisionSettings.creditLimitAlt);
            creditDaysText = String.valueOf(DivisionSettings.creditDays);
            // A credit block takes precedence over customer status. Status 0 shows inactive, 2
            // disabled, and any other value, such as 1, active.
            if (DivisionSettings.creditBlocked == 1)
                creditStatusText = getString(R.string.LblText_Credit_Blocked);
            else if (CustomerRepository.customerStatus == 0)
                creditStatusText = getString(R.string.LblText_Customer_Inactive);
            else if (CustomerRepository.customerStatus == 2)
                creditStatusText = getString(R.string.LblText_Customer_Disabled);
            else
                creditStatusText = getString(R.string.LblText_Customer_Active);

        } catch (Exception e) {
            // On failure the text fields keep whatever was assigned before the exception.
            ErrorReporter.reportException(this, "loadCreditInformation", e, true);
        }
    }

    public final void loadCustomerHomeActivity() {
        try {
            AppLogger.trace("loadCustomerHomeActivity ", "CustomerHomeActivity", 2, "TRACE", false);

            // The pending tenant and location load runs before any division or profile loading.
            if (AppState.tenantLoadPending) {
                new SessionLoader(this).loadTenantAndLocation(AppState.tenantLocationId);
            }

            // The division is chosen before profile data and blocks are loaded.
            loadDivisionDetails();

            initializeAndLoadProfileData();

            // A failure building blocks is logged, and pricing is still recalculated.
            try {
                blocks = getScreenBlocks();
                createCustomBlocks();
            } catch (Exception ex) {
                AppLogger.logException("getCustomList", ex, "CustomerHomeActivity", true);
            }

            recalculatePricingDetails();
        } catch (Exception e) {
            AppLogger.logException("loadCustomerHomeActivity", e, "CustomerHomeActivity", true);
        }
    }

    public final void loadHeaderFooterData() {
        try {
            headerType = appSettings.headerType;
            customerId = appSettings.customerId;
            customerStatus = appSettings.customerStatus;
            customerGroupCode = appSettings.customerGroupCode;
            // The credit texts stay null until loadCreditInformation sets them.
            creditLimitText = null;
            creditDaysText = null;
            // This footer text is replaced by the route frequency when customerStatus is 0 or
            // more.
            customerAddressText = appSettings.footerText;
            findViewById(R.id.addressBackground).setVisibility(View.VISIBLE);
            findViewById(R.id.actual_content).setVisibility(View.VISIBLE);

            // The checks run red, then amber, then green, and each later hit replaces the icon.
            // With both type 4 and type 1 counts above 0 the icon ends green. If none apply, the
            // previous background stays.
            if (AppConfig.visitStatusEnabled == 1) {
                callIcon.setVisibility(View.VISIBLE);
                int status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, appSettings.customerId, 2);
                if (status_of_order == 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_red_dot);
                }
                status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, appSettings.customerId, 4);
                if (status_of_order > 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_perfect_amber);
                }
                status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, appSettings.customerId, 1);
                if (status_of_order > 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_green_dote);
                }
            }

            int stockTakenCount = CustomerVisitDb.getStockTakenCount(this, appSettings.customerId);
            if (stockTakenCount > 0)
                alertIconView.setVisibility(View.VISIBLE);
            else
                alertIconView.setVisibility(View.GONE);

            // English, or no language set, shows customerName. Any other language shows the local
            // name.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                customerNameText.setText(CustomerRepository.customerName);
            else
                customerNameText.setText(CustomerRepository.customerNameLocal);
            ((TextView) findViewById(R.id.custCode)).setText(CustomerRepository.customerCode);
            // Non-empty parts after address1 are joined with commas, and address1 always comes
            // first. For example, "12 Main St", "", "", "Springfield", "", "62701" gives "12 Main
            // St,Springfield,62701".
            String address = CustomerRepository.address1 + (!CustomerRepository.address2.isEmpty() ? "," + CustomerRepository.address2 : "") +
                    (!CustomerRepository.address3.isEmpty() ? "," + CustomerRepository.address3 : "") + (!CustomerRepository.city.isEmpty() ? ("," + CustomerRepository.city) : "") +
                    (!CustomerRepository.state.isEmpty() ? ("," + CustomerRepository.state) : "") + (!CustomerRepository.zip.isEmpty() ? ("," + CustomerRepository.zip) : "");
            addressText.setText(address);
            phoneText.setText(CustomerRepository.phone);
            latitude = CustomerRepository.geoCodeY;
            longitude = CustomerRepository.geoCodeX;
            // A zero in either coordinate hides footerTotalView.
            if (latitude == 0 || longitude == 0) {
                footerTotalView.setVisibility(View.GONE);
            } else {
                footerTotalView.setVisibility(View.VISIBLE);
            }
            if (customerStatus >= 0) {
                RouteRepository routeData = new RouteRepository(0);
                customerAddressText = routeData.getCustomerFrequency(customerId);
            }
        } catch (Exception e) {
            ErrorReporter.reportException(this, "loadHeaderFooterData", e, true);
        }
    }

    public final void btnNext() {
        try {
            AppLogger.trace("btnNext", this.getClass().getSimpleName(), 2, "NAV", false);
            // A disabled customer (status 2) cannot start a visit.
            if (CustomerRepository.customerStatus == 2) {
                Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
            } else if (!cartRefreshPending && !AppConfig.defaultDivisionCode.trim().equals("") && (divisionSelectionEnabled && !divisionLoaded)) {
                if (divisionList.size() == 0) {
                    Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
                } else {
                    assignDivisionForSelection(divisionSelectionEnabled);
                }
            } else {
                // In every other case the visit starts directly.
                startVisitOperation();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(this, "btnNext", e, true);
        }
    }

    @Override
    public final void updateItemVisibility(final ItemViewHolder item) {
        // A null item is ignored.
        if (item != null) {
            try {
                // Each non-null adapter below applies the same rule and overwrites what an earlier
                // one set, so the last non-null adapter in this order decides. The SKU adapter is
                // checked last and can also override the type 19 and type 20 results. A count of 0
                // hides the view-more row. The arrow shows only when the count reaches
                // visibleLimit: with a limit of 5, 4 items leave it INVISIBLE (space kept) and 5
                // show it.
                if (item.category.orderHistoryAdapter != null) {
                    if (item.category.orderHistoryAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.orderHistoryAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.transactionAdapter != null) {
                    if (item.category.transactionAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.transactionAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.cursorAdapter != null) {
                    if (item.category.cursorAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.cursorAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.salesPerformanceAdapter != null) {
                    if (item.category.salesPerformanceAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.salesPerformanceAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.overdueAdapter != null) {
                    if (item.category.overdueAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.overdueAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.promoBannerAdapter != null) {
                    if (item.category.promoBannerAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.promoBannerAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.achievementAdapter != null) {
                    if (item.category.achievementAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.achievementAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }
                }

                // Resource URL item: shown only for a valid URL
                if (item.itemType == 19) {
                    // A type 19 item shows view more only for a non-empty valid URL, and its arrow
                    // is always hidden.
                    if (item.urlValue == null || item.urlValue.isEmpty() || !URLUtil.isValidUrl(item.urlValue)) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }
                    item.viewMoreArrow.setVisibility(View.INVISIBLE);
                }

                // Promotion banner item
                if (item.itemType == 20) {
                    // A type 20 item shows view more only when its banner adapter has items.
                    if (item.category.promoBannerAdapter != null && item.category.promoBannerAdapter.getItemCount() > 0) {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    }
                }

                if (item.category.skuAdapter != null) {

                    if (item.category.skuAdapter.getItemCount() == 0) {
                        item.viewMoreLayout.setVisibility(View.GONE);
                        item.viewMoreText.setVisibility(View.GONE);
                    } else {
                        item.viewMoreLayout.setVisibility(View.VISIBLE);
                        item.viewMoreText.setVisibility(View.VISIBLE);
                    }

                    if (item.category.skuAdapter.getItemCount() < item.visibleLimit) {
                        item.viewMoreArrow.setVisibility(View.INVISIBLE);
                    } else {
                        item.viewMoreArrow.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception ex) {
                AppLogger.logException("onCompleteFrag", ex, "CustomerHomeActivity", true);
            }
        }
    }

    @Override
    public final void retryRequested(int action) {
        // Only action 3 retries. The flag is set before the upload task starts, and all other
        // actions are ignored.
        if (action == 3) {
            AppState.isFirstTransmitAfterVisit = true;
            AppLogger.info("processCustomerDownload. Retrying Upload: isFirstTransmitAfterVisit:" + AppState.isFirstTransmitAfterVisit, "MainActivity");
            new DownloadSyncTask(this, downloadProgressDialog, syncProgressDialog,
                    "com.evdenor.xnappsalesng.intentaction.csttenantsync.upload", 1, 2, 12).execute(new String[0]);
        }
    }

    public final void toggleViewMore(final TextView v, final ItemViewHolder item) {
        // The container is emptied before the blocks are rebuilt.
        profileContainer.removeAllViews();
        boolean isViewMore;
        // The mode is read from the label itself, compared with the localized "view more" text
        // ignoring case. The label then flips to the other state.
        if (v.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_ViewMore))) {
            isViewMore = true;
            v.setText(getResources().getString(R.string.LblText_ViewLess));
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
        } else {
            isViewMore = false;
            v.setText(getResources().getString(R.string.LblText_ViewMore));
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
        }
        blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, item.itemName.toUpperCase().trim(), item.visibleLimit, isViewMore);
        // Only an empty, non-null result falls back to the CUSTOMER_PROFILE blocks.
        if (blockList != null && blockList.size() == 0)
            blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, "CUSTOMER_PROFILE", item.visibleLimit, isViewMore);
        // Profile data is bound again because the rebuild replaced the views.
        initializeAndLoadProfileData();
        onSetupComplete();
    }
}
