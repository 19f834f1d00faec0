/*
 * Shows a tabbed transaction report screen and, from its share action, turns order transactions
 * into PDFs, zips them and passes the archive to a share routine. onCreate reads the transaction
 * type from the launching intent, registers menu id 76 and calls initViews, which runs loadTabs to
 * number the tabs before building the pager adapter and picking the starting tab. On menu id 76,
 * onToolbarMenuItemSelected empties the PDF folder, calls generatePdfFiles to write one PDF per
 * transaction into it through the PrintData instance, then zips the plain files into a date-named
 * archive and shares it. The tab indexes are static, so every instance sees the values from the
 * latest loadTabs call.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.printer.PrintData;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.InvoicePdfWriter;
import app.sales.OrderReportGenerator;
import app.sales.RouteSettings;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;
import app.util.ZipArchiver;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.fragments.TransactionReportsPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.customer.CustomerInfo;

import app.ui.listeners.TransactionReportsPageListener;

public class TransactionReportsActivity extends BaseNavigationActivity {
    public ViewPager viewPager;
    public int transactionType;


    /**
     * Folder for generated PDFs, set on each menu selection; generatePdfFiles writes into it, so
     * that assignment has to run before it is called.
     */
    public File pdfDirectory;

    /**
     * Pager positions assigned by loadTabs, with -1 for a tab that is absent; setCurrentTab and
     * the empty-result toast check compare against these.
     */
    public static int firstTabIndex;
    public static int secondTabIndex;
    public static int thirdTabIndex;
    public static int fourthTabIndex;
    public static int fifthTabIndex;
    /**
     * Page count built up in loadTabs and handed to the pager adapter.
     */
    public int tabCount = 0;
    /**
     * PrintData instance fetched on each menu selection; generatePdfFiles loads customer and item
     * data into it before each PDF is written.
     */
    public PrintData orderManager;

    /**
     * Deletes depth first, because File.delete fails on a directory that still has children. The
     * first child that cannot be deleted stops the walk and returns false, leaving the rest in
     * place; otherwise the result of deleting the root itself is returned.
     */
    public static boolean deleteRecursive(File rootDirectory) {
        if (rootDirectory.isDirectory()) {
            String[] fileChildDir = rootDirectory.list();
            for (int i = 0; i < fileChildDir.length; i++) {
                boolean success = deleteRecursive(new File(rootDirectory, fileChildDir[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return rootDirectory.delete();
    }

    /**
     * Writes one PDF per report row into pdfDirectory. Type 1 uses the shared order report cursor;
     * type 2 runs an inline query for non-void headers of types 1 and 12 on the current route,
     * counting only detail lines with positive quantity that are not free goods, grouped per
     * transaction and ordered by visit. Errors are logged rather than thrown, and the cursor is
     * closed on every path.
     */
    public final void generatePdfFiles() {
        Cursor pdfCursor = null;
        try {
            if (transactionType == 1) {
                pdfCursor = DbCommon.getOrderReportCursor(-1);
            } else if (transactionType == 2) {
                LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
                try {
                    AppLogger.trace("getTransOdrTknReports", "TransactionReportsOrder", 2, "TRACE", false);
                    // Placeholder in the query that is replaced with the current route key
                    queryParams.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                    pdfCursor = SyncState.getInstance().getDatabase()
                            .getRecordsWithParams("SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey, C.CustomerName AS CustomerName, C.CustomerID AS CustomerID, CTH.OrderDeliveryDate AS OrderDeliveryDate, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , C.CustomerCode AS CustomerCode, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, COALESCE(SUM(CTD.DefaultUOMQuantity),0) AS DefaultUOMQuantity, CTH.DocumentNumber AS DocumentNumber, (CTH.DocumentPrefix ||'-'|| CTH.DocumentNumber) AS DocPrefixNumber, CTH.BalanceDueAmount AS BalanceDueAmount, CTH.TotalTaxes AS TotalTaxes, CTH.OrderType AS OrderType FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE CTH.TransactionType IN (1,12) AND CTD.TransactionType = 1 AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0  AND CTH.RouteKey = ?RouteKey AND CTD.IsFreeGood = 0 GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey ",
                                    queryParams);
                } catch (Exception e) {
                    // A failed type 2 query is logged and leaves the cursor null instead of ending
                    // the method here.
                    AppLogger.logException("getTransOdrTknReports", e, DbCommon.class.getSimpleName(), true);
                    pdfCursor = null;
                }
            }
            // Each row yields one PDF, named by its prefixed document number, for example prefix A
            // and number 12 give A-12.
            if (pdfCursor.moveToFirst()) {
                do {
                    // Customer and item data are loaded into orderManager first, because the
                    // writers below read the items back from orderManager.transactionItems.
                    CustomerInfo customerInfo = orderManager.loadCustomerDetails(pdfCursor.getInt(pdfCursor.getColumnIndexOrThrow("CustomerID")));
                    orderManager.loadTransactionItems(pdfCursor.getInt(pdfCursor.getColumnIndexOrThrow("VisitKey")),
                            Integer.parseInt(pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("TransactionKey"))));
                    // The configured PDF type picks the writer, compared without regard to case:
                    // the invoice writer on a match, otherwise the order report writer, which also
                    // receives the row's BalanceDueAmount. Each PDF gets a new PdfDocument and is
                    // written to pdfDirectory.
                    if (AppConfig.orderPdfType.equalsIgnoreCase(AppConstants.INVOICE_PDF_TYPE)) {
                        InvoicePdfWriter docWriterForPrint = new InvoicePdfWriter();
                        docWriterForPrint.createOrderPdf(new PdfDocument(), this, String.valueOf(pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("DocPrefixNumber"))), orderManager.transactionItems, true,
                                pdfDirectory.getPath(), customerInfo);
                    } else {
                        OrderReportGenerator pdfWriter = new OrderReportGenerator();
                        pdfWriter.generateOrderReport(new PdfDocument(), this, String.valueOf(pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("DocPrefixNumber"))), orderManager.transactionItems,
                                pdfCursor.getDouble(pdfCursor.getColumnIndexOrThrow("BalanceDueAmount")), true, pdfDirectory.getPath(),
                                customerInfo);
                    }
                } while (pdfCursor.moveToNext());
            }
        } catch (Exception e) {
            // An error ends the loop early; PDFs already written remain in the folder and are
            // still zipped by the caller.
            AppLogger.logException("generatePdfFile", e, this.getClass().getSimpleName(), true);
        } finally {
            if (pdfCursor != null) {
                pdfCursor.close();
            }
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_reports_transaction;
    }

    /**
     * Only menu id 76 leads to the share flow; any other id only logs a trace and refreshes
     * orderManager and pdfDirectory.
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuId) {
        try {
            AppLogger.trace("MENU_OPTION_SHARE", CommonUtils.appContext.getClass().getSimpleName(), 2, "TRACE", false);
            orderManager = PrintData.getInstance();
            pdfDirectory = new File(SyncState.getInstance().hostTitle + "/ORDER_PDF/");
            if (menuId == 76) {
                // Old PDFs are removed first so that the archive holds only files from this run.
                if (pdfDirectory.isDirectory() || pdfDirectory.exists()) {
                    deleteRecursive(pdfDirectory);
                }
                generatePdfFiles();
                List<String> attachmentList = new ArrayList<>();
                // The folder is created again if generation left none, so the listing below has a
                // directory to read.
                if (!pdfDirectory.isDirectory() || !pdfDirectory.exists()) {
                    pdfDirectory.mkdirs();
                }
                if (pdfDirectory.exists()) {
                    File[] pdfList = pdfDirectory.listFiles();
                    // An empty folder means no PDF was written; the toast appears only while the
                    // first tab is showing, and on other tabs the action ends silently.
                    if (pdfList.length <= 0) {
                        if (viewPager.getCurrentItem() != firstTabIndex) {
                            return;
                        }
                        Toast.makeText(TransactionReportsActivity.this, getString(R.string.LblText_OrderNotTaken), Toast.LENGTH_SHORT).show();

                    } else {
                        // Only plain files are attached; subdirectories are skipped.
                        for (File fileName : pdfList) {
                            if (!fileName.isDirectory()) {
                                attachmentList.add(pdfDirectory + "/" + fileName.getName());
                            }
                        }
                        //Generate a zip file

                        File zipDirectory = new File(SyncState.getInstance().hostTitle + "/ORDER_TRANSACTION");
                        if (!zipDirectory.isDirectory()
                                && !zipDirectory.exists()) {
                            zipDirectory.mkdirs();
                        }
                        // The pattern ddMMyyyy yields eight digits, so every run on the same day
                        // produces the same archive name and path.
                        String currentDate = CommonUtils.formatCurrentDate("ddMMyyyy");
                        String zipName = "ORDER_TRANSACTION" + "_" + currentDate + ".zip";
                        String zipFilePath = SyncState.getInstance().hostTitle + "/ORDER_TRANSACTION" + "/" + zipName;
                        File zipFile = new File(zipFilePath);
                        // An archive left by an earlier run on the same day is deleted and
                        // replaced with an empty file before the new one is written.
                        if (zipFile.exists()) {
                            //delete this zip file, and create new zip file
                            zipFile.delete();
                            zipFile.createNewFile();

                        }
                        // Copies the paths into an array, the form ZipArchiver takes.
                        String[] attachments = new String[attachmentList.size()];
                        for (int i = 0; i < attachmentList.size(); i++) {
                            attachments[i] = attachmentList.get(i);
                        }
                        //create zip
                        try {
                            ZipArchiver zipArchiver = new ZipArchiver(zipFilePath, attachments);
                            zipArchiver.writeZip();

                        } catch (Exception e) {
                            // A zip failure is logged and the share below is skipped.
                            AppLogger.logException("generateZipFile", e, CommonUtils.appContext.getClass().getSimpleName(), true);
                            return;
                        }
                        // Reached only after writeZip returned without an exception.
                        CommonUtils.sharePdf(this, zipFilePath);
                    }
                } else {
                    // The folder still does not exist, so there is nothing to share; the same
                    // first-tab rule decides whether the toast is shown.
                    if (viewPager.getCurrentItem() != firstTabIndex) {
                        return;
                    }
                    Toast.makeText(this, getString(R.string.LblText_OrderNotTaken), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            AppLogger.logException("MENU_OPTION_SHARE", e, getClass().getSimpleName(), true);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "TransactionReports", 2, "TRACE", false);

            Intent intent = getIntent();
            // Defaults to 0 when the extra is missing. It is read before initViews because the
            // pager adapter receives it, and generatePdfFiles only queries for types 1 and 2.
            transactionType = intent.getIntExtra("com.evdenor.xnappsalesng.intent_transaction_type", 0);

            // Registers id 76, the only id that onToolbarMenuItemSelected acts on.
            setActionBar(Arrays.asList(76), getResources().getString(R.string.TitleText_Transaction_Reports), 0, 0);
            initViews();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TransactionReports", true);
        }
    }

    /**
     * loadTabs has to run first because the adapter is built with tabCount. setCurrentTab comes
     * after the pager is linked to the tab strip.
     */
    public final void initViews() {
        try {
            loadTabs();
            viewPager = (ViewPager) findViewById(R.id.viewpager_trans_reports);
            SlidingTabLayout slidingTabLayout = findViewById(R.id.sliding_tabs_layout_trans_reports);
            TransactionReportsPagerAdapter transactionReportsPagerAdapter = new TransactionReportsPagerAdapter(getSupportFragmentManager(), this, tabCount, transactionType);
            viewPager.setAdapter(transactionReportsPagerAdapter);
            slidingTabLayout.setDividerColors(getResources().getColor(android.R.color.black));
            slidingTabLayout.setSelectedIndicatorColors(themedResources.getColor(R.color.ul_theme_background, null));
            slidingTabLayout.customTabLayoutId = R.layout.custom_tab;
            slidingTabLayout.customTabTextViewId = R.id.customText;
            slidingTabLayout.setViewPager(viewPager);
            setCurrentTab();
            // Adding onPageChangeListener
            try {
                // The listener is added after setCurrentTab, so the starting tab selection is not
                // passed to it.
                viewPager.addOnPageChangeListener(new TransactionReportsPageListener(this));
            } catch (Exception e) {
                AppLogger.logException("onPageChangeListener", e, this.getClass().getSimpleName(), true);
            }
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, "TransactionReports", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // A single back press finishes the screen and consumes the event, while repeated
            // events from a held key go to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                finish();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "TransactionReports", true);
        }
        // Other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives the tabs that are present consecutive positions. Route type 4 with param376 set to 1
     * gives first 0, third 1, fourth 2, fifth 3 and count 4. Another route type with param387 set
     * to 0 gives second 0, third 1, fourth 2 and count 3, and with param387 set to 1 every
     * position shifts up by one.
     */
    public final void loadTabs() {
        try {
            AppLogger.trace("loadTabs", "TransactionReports", 2, "TRACE", false);
            // Everything is reset first so a repeat call does not keep positions from earlier
            // settings.
            tabCount = 0;
            firstTabIndex = -1;
            secondTabIndex = -1;
            thirdTabIndex = -1;
            fourthTabIndex = -1;
            fifthTabIndex = -1;
            // Route types 3, 4 and 14 always get the first tab and never the second
            if (RouteRepository.routeType == 4 || RouteRepository.routeType == 3 || RouteRepository.routeType == 14) {
                tabCount++;
                firstTabIndex = tabCount - 1;

            } else {
                if (RouteSettings.param387 == 1) {
                    tabCount++;
                    firstTabIndex = tabCount - 1;
                }
                // The post-increment gives this tab the current count, then counts it.
                secondTabIndex = tabCount++;
            }
            thirdTabIndex = tabCount++;
            fourthTabIndex = tabCount++;

            // The fifth tab needs route type 4 or 14 and param376 equal to 1; route type 3 never
            // gets it.
            if ((RouteRepository.routeType == 4 || RouteRepository.routeType == 14) && RouteSettings.param376 == 1) {
                tabCount++;
                fifthTabIndex = tabCount - 1;
            }

        } catch (Exception e) {
            AppLogger.logException("loadTabs", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Opens the first tab that exists, checking from first to fifth. A finished loadTabs always
     * sets either the first or the second index, so one of those two is picked.
     */
    public final void setCurrentTab() {
        try {
            AppLogger.trace("setCurrentTab", "TransactionReports", 2, "TRACE", false);
            if (firstTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "TransactionReports", 2, "TRACE", false);
                viewPager.setCurrentItem(firstTabIndex);
            } else if (secondTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "TransactionReports", 2, "TRACE", false);
                viewPager.setCurrentItem(secondTabIndex);

            } else if (thirdTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "TransactionReports", 2, "TRACE", false);
                viewPager.setCurrentItem(thirdTabIndex);
            } else if (fourthTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "TransactionReports", 2, "TRACE", false);
                viewPager.setCurrentItem(fourthTabIndex);
            } else if (fifthTabIndex != -1) {
                viewPager.setCurrentItem(fifthTabIndex);

            }
        } catch (Exception e) {
            AppLogger.logException("setCurrentTab", e, "TransactionReports", true);
        }
    }
}
