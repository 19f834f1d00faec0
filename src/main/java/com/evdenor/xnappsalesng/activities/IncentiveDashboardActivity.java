/*
 * Builds an incentive dashboard screen from local database data. onCreate calls bindViews first,
 * which sets strCurrentMonthYear. loadDateFilters then collects the months and years found in
 * RtRouteIncentive, and loadHeaderPayouts fills the monthly and quarterly payout totals.
 * ensureHeaderBlock loads the active screen blocks and adds a header block if none is present, and
 * renderBlocks gives each block a title row and a fragment container. The month and year pickers
 * write strSeletecMonthYear and call loadHeaderPayouts and renderBlocks again. Toolbar item 4
 * opens the first PDF in the "Product Docs" folder whose name matches a media record.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.SyncState;

import app.db2.DbCommon;

import app.fragments.IncentiveHomeFragment;

import listeners.BlockCompleteListener;
import app.callbacks.IncentiveDashboardCallback;

import app.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;

import app.model2.ItemView;

import app.ui.listeners.ViewMoreToggleListener;

import app.ui2.MonthlyIncentiveAdapter;

import app.features.RouteDataHelper;

/**
 * Implements both callbacks: onBlockComplete() only shows a toast, while onBlockComplete(ItemView)
 * refreshes the adapter of one rendered block.
 */
public class IncentiveDashboardActivity extends BaseNavigationActivity implements IncentiveDashboardCallback, BlockCompleteListener {

    //region Variables
    public LinearLayout llIncentiveHomeFrag;
    /**
     * Holds only the fragment created last by renderBlocks; each block keeps its own fragment in
     * its model field.
     */
    public IncentiveHomeFragment blockFragment;
    public Button btnMonth;
    public Button btnYear;

    /**
     * Monthly totals come from getSumOfIncentiveData with argument 1, and the quarterly labels
     * below use argument 3.
     */
    public TextView tvMonActualPayout;
    public TextView tvMonMaxPayout;
    public TextView tvQuartActualPayout;
    public TextView tvQuartMaxPayout;

    /**
     * Null until ensureHeaderBlock runs, so renderBlocks must not be called before it; each call
     * to ensureHeaderBlock replaces the list with a fresh copy from the database.
     */
    public ArrayList<ItemView> screenBlocks;
    /**
     * Distinct month names in the order first seen, read by MonthClickListener to build its
     * picker; the lists are final and created in the constructor, so their null checks below
     * always pass.
     */
    public final ArrayList<String> monthsArray;
    public final ArrayList<String> yearsArray;
    /**
     * Stays null until the user picks a month or year; while null, renderBlocks creates full-data
     * fragments instead of date-filtered ones.
     */
    public String strSeletecMonthYear;
    /**
     * Set by bindViews in "yyyy-MM" form; loadDateFilters and onCreate split it on "-" to get the
     * year at index 0 and the month at index 1.
     */
    public String strCurrentMonthYear;
    //endregion

    //region Constructors
    public IncentiveDashboardActivity() {

        monthsArray = new ArrayList<>();
        yearsArray = new ArrayList<>();
    }
    //endregion

    @Override
    public final int getContentLayoutId() {
        return R.layout.incentive_home_main;
    }

    //region Methods



    public final void ensureHeaderBlock() {

        // Reloads the blocks from the database rather than reusing the current list. A missing
        // header (type 10) is appended at the end, so blocks of types 11 and 12 become 11, 12, 10.
        // Because renderBlocks walks the list in order, the header's container is then laid out
        // last. On an exception the error is logged and screenBlocks keeps whatever value it had.
        try {
            boolean blHeader = false;
            screenBlocks = loadScreenBlocks();
            for (ItemView b : screenBlocks) {
                if (b.viewType == 10) {
                    blHeader = true;
                    break;
                }
            }
            // Add only if missing
            if (!blHeader) {
                // The added header takes its title and subtitle from string resources, so the
                // language choice in renderBlocks works for it as for database blocks.
                ItemView viewHeader = new ItemView();
                viewHeader.viewType = 10;
                viewHeader.title = getResources().getString(R.string.lb_txt_header);
                viewHeader.subtitle = getResources().getString(R.string.lb_txt_headerA);
                screenBlocks.add(viewHeader);
            }
        } catch (Exception e) {
            AppLogger.logException("getCustomList", e, "RouteHomeActivity", true);
        }
    }

    public final void loadDateFilters() {
        Cursor _incentCursor = null;
        try {
            // Sorting by the month part of StartDate alone orders month names January first
            // whatever the year, while years are kept in the order they are first met. StartDate
            // must look like "yyyy-MM-dd" for the splits below to work.
            String sqlData = "SELECT * FROM RtRouteIncentive ORDER BY strftime('%m', StartDate)";
            try {
                // A failed query is logged and leaves the cursor null, so only the current month
                // and year get added below.
                _incentCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sqlData);
            } catch (Exception e) {
                AppLogger.logException("getIncentiveDashboard", e, RouteDataHelper.class.getSimpleName(), true);
            }

            if (_incentCursor != null && _incentCursor.moveToFirst()) {
                do {
                    String strYear = _incentCursor.getString(_incentCursor.getColumnIndex("StartDate"));

                    // A StartDate with no dash or a non-numeric month throws here. The outer catch
                    // then ends the loop and also skips adding the current month and year.
                    String strMonth = CommonUtils.getMonthName(Integer.parseInt(strYear.split("-")[1]));

                    if (monthsArray != null && !monthsArray.contains(strMonth)) {
                        monthsArray.add(strMonth);
                    }
                    if (yearsArray != null && !yearsArray.contains(strYear.split("-")[0])) {
                        yearsArray.add(strYear.split("-")[0]);
                    }
                } while (_incentCursor.moveToNext());
            }

            // add current month and year too
            String mon = CommonUtils.getMonthName(Integer.parseInt(strCurrentMonthYear.split("-")[1]));
            // The current month and year are appended only if absent, so they can end up after
            // later months in the list rather than in calendar order.
            if (monthsArray != null && !monthsArray.contains(mon)) {
                monthsArray.add(CommonUtils.getMonthName(Integer.parseInt(strCurrentMonthYear.split("-")[1])));
            }
            if (yearsArray != null && !yearsArray.contains(strCurrentMonthYear.split("-")[0])) {
                yearsArray.add(strCurrentMonthYear.split("-")[0]);
            }
        } catch (Exception e) {
            AppLogger.logException("getDateFilter", e, this.getClass().getSimpleName(), true);
        } finally {
            // Runs on both success and failure, so the cursor is closed even when parsing throws
            // midway.
            if (_incentCursor != null && !_incentCursor.isClosed())
                _incentCursor.close();
        }
    }

    @Override
    public final void onBlockComplete() {
        // Shows a long toast with the PrintLable_EndVisitNotDone string and does nothing else.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a new list on every call, empty (never null) when the query fails or finds no rows.
     * Only type, title and localized subtitle are copied into each ItemView, even though more
     * columns are read.
     */
    public final ArrayList<ItemView> loadScreenBlocks() {
        ArrayList<ItemView> blockList = new ArrayList<>();

        Cursor _cursor = null;
        try {
            AppLogger.trace("getRouteScreenBlockDetails ", "RouteHomeActivity", 2, "TRACE", false);

            // Keeps active blocks of the template whose ScreenType is 0, in SequenceNumber order.
            // The CASE falls back to the base description when the alternate-language one is empty
            // or null, so subtitle is never blank just because no translation exists.
            String SQL = "SELECT AppScreenBlockType, AppScreenBlockDescription, "
                    // Display language wise description
                    + "CASE "
                    + "WHEN (AppScreenBlockDescriptionA = '' OR AppScreenBlockDescriptionA IS NULL) THEN AppScreenBlockDescription "
                    + "ELSE AppScreenBlockDescriptionA "
                    + "END AS AppScreenBlockDescriptionA, "
                    + "ItemLimit, Orientation, Status, "
                    + "COALESCE(FormCode,'') As FormCode, "
                    + "AppScreenBlockSubType, AppScreenBlockMediaURL,ChildSearchBlockList "
                    + "FROM xdAppScreenBlock AS ASB "
                    + "WHERE Status = 1 "
                    + "AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType = 0 ) "
                    + "ORDER BY SequenceNumber";

            try {
                // A query failure is logged and leaves the cursor null, which yields an empty
                // list.
                _cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(SQL);
            } catch (Exception e) {
                AppLogger.logException("getRouteScreenBlocks", e, "DbOrderTransaction", true);
            }

            if (_cursor != null && _cursor.moveToFirst()) {
                do {
                    ItemView viewBlock = new ItemView();

                    int iViewType = _cursor.getInt(_cursor.getColumnIndex("AppScreenBlockType"));
                    viewBlock.viewType = iViewType;
                    viewBlock.title = _cursor.getString(_cursor.getColumnIndex("AppScreenBlockDescription"));
                    viewBlock.subtitle = _cursor.getString(_cursor.getColumnIndex("AppScreenBlockDescriptionA"));
                    int orientation = _cursor.getInt(_cursor.getColumnIndex("Orientation"));
                    String formCode = _cursor.getString(_cursor.getColumnIndex("FormCode"));
                    int iLimit = _cursor.getInt(_cursor.getColumnIndex("ItemLimit"));
                    int status = _cursor.getInt(_cursor.getColumnIndex("Status"));

                    if (status == 1) {
                        blockList.add(viewBlock);
                    }

                } while (_cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getRouteScreenBlockDetails", e, "IncentiveHomeActivity", true);
        } finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();
        }
        return blockList;
    }

    /**
     * intialize control variables
     */
    public final void bindViews() {
        // Must run before loadDateFilters and loadHeaderPayouts, because both read
        // strCurrentMonthYear, which is set here.
        try {
            getApplicationContext();
            btnMonth = findViewById(R.id.btnMonth);
            btnYear = findViewById(R.id.btnYear);
            tvMonActualPayout = findViewById(R.id.tvMonActualPayout);
            tvMonMaxPayout = findViewById(R.id.tvMonMaxPayout);
            tvQuartActualPayout = findViewById(R.id.tvQuartActualPayout);
            tvQuartMaxPayout = findViewById(R.id.tvQuartMaxPayout);
            llIncentiveHomeFrag = findViewById(R.id.llIncentiveHomeFrag);

            strCurrentMonthYear = CommonUtils.formatCurrentDate("yyyy-MM");
            // Index 1 of "yyyy-MM" is a two-digit month such as "07", which Integer.valueOf turns
            // into 7 before it is mapped to a name.
            btnMonth.setText(CommonUtils.getMonthName(Integer.valueOf(strCurrentMonthYear.split("-")[1])));
            btnYear.setText(strCurrentMonthYear.split("-")[0]);
            btnMonth.setOnClickListener(new MonthClickListener(this));

            btnYear.setOnClickListener(new YearClickListener(this));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "RouteHomeActivity", true);
        }
    }

    /**
     * The parameter shadows the field of the same name, so the pickers can pass a selected period.
     * Each label is only updated when its query returns a row; otherwise it keeps its previous
     * text.
     */
    public final void loadHeaderPayouts(String strCurrentMonthYear) {
        Cursor _incentCursor = null;
        try {
            _incentCursor = RouteDataHelper.getSumOfIncentiveData(strCurrentMonthYear, 1);
            if (_incentCursor != null && _incentCursor.moveToFirst()) {
                tvMonActualPayout.setText(CommonUtils.formatDouble(_incentCursor.getDouble(_incentCursor.getColumnIndex("ActualPayout"))));
                tvMonMaxPayout.setText(CommonUtils.formatDouble(_incentCursor.getDouble(_incentCursor.getColumnIndex("MaxPayout"))));
            }
            // The first cursor is closed here before the variable is reused; the finally block can
            // only close the second one.
            if (_incentCursor != null && !_incentCursor.isClosed())
                _incentCursor.close();
            _incentCursor = RouteDataHelper.getSumOfIncentiveData(strCurrentMonthYear, 3);
            if (_incentCursor != null && _incentCursor.moveToFirst()) {
                tvQuartActualPayout.setText(CommonUtils.formatDouble(_incentCursor.getDouble(_incentCursor.getColumnIndex("ActualPayout"))));
                tvQuartMaxPayout.setText(CommonUtils.formatDouble(_incentCursor.getDouble(_incentCursor.getColumnIndex("MaxPayout"))));
            }
        } catch (Exception e) {
            AppLogger.logException("setHeaderData", e, this.getClass().getSimpleName(), true);
        } finally {
            if (_incentCursor != null && !_incentCursor.isClosed())
                _incentCursor.close();
        }
    }

    /**
     * loads screen blocks.
     */
    public final void renderBlocks(String strSelectedDate) {

        LinearLayout.LayoutParams params;
        TextView txtTitle = null;
        TextView txtMore = null;
        // Container ids start at 1000 and grow by one per rendered block, so the header gets 1000,
        // the next rendered block 1001, and so on. Each fragment transaction needs its own
        // container id.
        int blockId = 1000;
        // Counts every block, including skipped types, and is passed to createTitleLayout.
        int index = -1;
        ViewGroup layoutTitle = null;
        boolean isHeader = false;
        FrameLayout.LayoutParams frameLayoutParams = null;
        FrameLayout blockLayout = null;
        FragmentManager mFragmentManager = null;
        FragmentTransaction mFragmentTransaction = null;
        String strViewMoreText = "";
        boolean isViewMoreAll = false;
        try {
            // Clears the previous rows first, so re-rendering after a picker change replaces the
            // blocks instead of adding to them.
            llIncentiveHomeFrag.removeAllViews();
            for (ItemView viewBlock : screenBlocks) {
                index++;
                strViewMoreText = "";
                isHeader = false;
                isViewMoreAll = false;
                // Type 10 is the header and gets no "view more" link, types 11 and 12 get one, and
                // any other type is skipped with no container or fragment.
                switch (viewBlock.viewType) {
                    case 10:
                        strViewMoreText = "";
                        isHeader = true;
                        isViewMoreAll = false;
                        break;
                    case 11:
                    case 12:

                        strViewMoreText = getResources().getString(R.string.LblText_ViewMore);
                        isViewMoreAll = true;
                        break;
                    default:
                        continue;
                }

                blockLayout = new FrameLayout(this);
                frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);

                // The id must be set before the transaction below, which finds its container by
                // this id.
                blockLayout.setId(blockId);
                blockLayout.setLayoutParams(frameLayoutParams);
                viewBlock.container = blockLayout;
                blockId = blockId + 1;

                //region Set Adapter-fragment
                if (strSeletecMonthYear != null)
                    blockFragment = IncentiveHomeFragment.newInstanceWithType(viewBlock, strSelectedDate);
                else
                    blockFragment = IncentiveHomeFragment.newInstanceWithFullData(viewBlock, false);

                // The fragment was chosen by testing the field strSeletecMonthYear, not the
                // strSelectedDate parameter, so the first render from onCreate uses full data.
                // commit() only schedules the transaction, so the container added to
                // llIncentiveHomeFrag further down is in place when the fragment attaches.
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.add(blockLayout.getId(), blockFragment);
                mFragmentTransaction.commit();
                // Kept on the block so that onBlockComplete(ItemView) can reach this fragment's
                // adapter later.
                viewBlock.model = blockFragment;

                //endregion

                //region setLabelParams
                {
                    CustomBlockBuilder customBlockBuilder = new CustomBlockBuilder(this);
                    //region setLabelParams ViewGrp
                    layoutTitle = customBlockBuilder.createTitleLayout(index);

                    //endregion

                    //region setLabelParamsChild: TextView
                    //Title text follows the selected language
                    {
                        //<editor-fold desc="set left/child textview " :tag= txtTitle
                        txtTitle = customBlockBuilder.createRouteTextView();
                        // Uses the alternate-language subtitle when a language preference is set,
                        // is not empty and differs from the default language; otherwise it uses
                        // the base title.
                        String strTitleValue = AppPreferences.language != null && AppPreferences.language.length() != 0
                                && !AppPreferences.language.equalsIgnoreCase(AppConstants.DEFAULT_LANGUAGE)
                                ?
                                viewBlock.subtitle
                                : viewBlock.title;

                        txtTitle.setText(strTitleValue);

                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Margins are in pixels: left 10, top 12, right 0, bottom 12.
                        params.setMargins(10, 12, 0, 12);
                        txtTitle.setLayoutParams(params);
                        //</editor-fold>
                    }
                    //endregion

                    //region set right/child textview for"ViewMore/ViewAll" :tag=txtMore
                    txtMore = new TextView(IncentiveDashboardActivity.this);
                    txtMore.setTextSize(12);
                    txtMore.setPadding(0, 0, 12, 0);
                    txtMore.setTextColor(getResources().getColor(R.color.NG_Dim));
                    txtMore.setTag(viewBlock);
                    txtMore.setText(strViewMoreText);
                    // Only types 11 and 12 carry the "view more" text and get the view-more icon.
                    // The header has empty text, so it takes the view-all branch, although its
                    // label is hidden below.
                    if (strViewMoreText.equals(getResources().getString(R.string.LblText_ViewMore))) {
                        txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                    } else {
                        txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
                    }
                    txtMore.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


                    txtMore.setLayoutParams(frameLayoutParams);
                    viewBlock.label = txtMore;

                    //endregion

                    //region set Add left/child textview and right/child textview for"ViewMore" to layoutParent

                    if (!isHeader) {
                        // Header blocks get no title row; only their fragment container is added
                        // to the screen.
                        layoutTitle.addView(txtTitle);
                        layoutTitle.addView(txtMore);
                        llIncentiveHomeFrag.addView(layoutTitle);
                    }
                    //endregion

                }
                //endregion

                //Add blocklayout-layoutGrp for a block.
                llIncentiveHomeFrag.addView(blockLayout);

                //region setVisibility - viewmore and lblTitle
                if (isHeader) {
                    txtTitle.setVisibility(View.GONE);
                }
                if (!isViewMoreAll) {
                    // Hides the label for the header, the only rendered type with isViewMoreAll
                    // false.
                    viewBlock.label.setVisibility(View.GONE);
                }
                //endregion

                //region Onclick event listener for "ViewMore"
                {
                    try {
                        // The listener is built with this render's date, so a later period change
                        // takes effect only through a new renderBlocks call.
                        txtMore.setOnClickListener(new ViewMoreToggleListener(this, txtMore, viewBlock, strSelectedDate));
                    } catch (Exception e) {
                        AppLogger.logException("txtMoreClickEventHandler", e, "IncentiveHomeActivity", true);
                    }
                }
                //endregion
            }
        } catch (Exception e) {
            AppLogger.logException("setRouteHomeBlock", e, "IncentiveHomeActivity", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Item 4 is added to the toolbar in onCreate only when DbCommon.isMediaAvailable(1, 1) is
        // true.
        switch (itemId) {
            case 4:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_MEDIA", "RouteHomeActivity");
                try {
                    // The folder is created if missing. If listFiles then returns null, the loop
                    // throws and the catch logs it.
                    String path = this.getExternalFilesDir("") + "/Product Docs";

                    File dir = new File(path);
                    if (!dir.exists())
                        dir.mkdir();

                    File directory = new File(path);
                    File[] files = directory.listFiles();
                    String[] extensions = {"pdf"};

                    for (File file2 : files) {

                        String ext = file2.getAbsolutePath();
                        // The extension is the text after the last dot, so "ABC_01.pdf" gives
                        // "pdf". Files whose extension is not "pdf" in any letter case are
                        // ignored.
                        ext = ext.substring(ext.lastIndexOf(".") + 1);

                        if (ext.equalsIgnoreCase(extensions[0])) {
                            File file = file2;
                            // Strips the folder prefix and the extension, so ".../Product
                            // Docs/ABC_X_01.pdf" becomes "ABC_X_01".
                            String fileName = file.toString().substring(0, file.toString().lastIndexOf('.')).replace(path + "/", "");

                            if (fileName.contains("_")) {
                                // Splits at the last underscore: "ABC_X_01" gives code "ABC_X" and
                                // tag "01". Names with no underscore are skipped.
                                String fileCode = fileName.substring(0, fileName.lastIndexOf('_'));
                                String fileTag = fileName.replace(fileCode + "_", "");

                                // Only a file with a matching media record is opened. The break
                                // after the chooser stops the loop, so at most one file opens per
                                // tap.
                                boolean status = DbCommon.mediaExists(this, fileCode, fileTag);
                                if (status) {
                                    String absolutePath = file2.getAbsolutePath();
                                    final File pdfFile = new File(absolutePath);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Lets the chosen viewer read the content URI, which it could
                                    // not otherwise open.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // The authority is the package name plus ".provider", which
                                    // must match a FileProvider declared for the app.
                                    Uri fileURI = FileProvider.getUriForFile(IncentiveDashboardActivity.this, IncentiveDashboardActivity.this.getPackageName() + ".provider", pdfFile);
                                    // The substrings are tested in order and the first match sets
                                    // the MIME type. A file named "report.pdf" reaches the PDF
                                    // branch unless its path also contains ".doc".
                                    if (pdfFile.toString().contains(".doc") || pdfFile.toString().contains(".docx")) {
                                        // Word document
                                        intent.setDataAndType(fileURI, "application/msword");
                                    } else if (pdfFile.toString().contains(".pdf")) {
                                        // PDF file
                                        intent.setDataAndType(fileURI, "application/pdf");
                                    } else if (pdfFile.toString().contains(".xls") || pdfFile.toString().contains(".xlsx")) {
                                        // Excel file
                                        intent.setDataAndType(fileURI, "application/vnd.ms-excel");
                                    } else if (pdfFile.toString().contains(".ppt") || pdfFile.toString().contains(".pptx")) {
                                        // Powerpoint file
                                        intent.setDataAndType(fileURI, "application/vnd.ms-powerpoint");
                                    } else if (pdfFile.toString().contains(".txt")) {
                                        // Text file
                                        intent.setDataAndType(fileURI, "text/plain");

                                    }

                                    startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    AppLogger.logException("openPDFFile", e1, this.getClass().getSimpleName(), true);
                }
                break;
            default:
                // Any other menu id is handled by the base activity.
                super.onToolbarMenuItemSelected(itemId);
                break;
        }
    }

    //endregion

    //region Methods - Abstract/Override
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "IncentiveHomeActivity", 2, "TRACE", false);

            ArrayList<Integer> optionItems = new ArrayList<>();

            //region initOptionMenuItems
            try {
                // If the media check throws, the error is logged and the toolbar is built without
                // item 4.
                if (DbCommon.isMediaAvailable(1, 1))
                    optionItems.add(4);

            } catch (Exception e) {
                AppLogger.logException("initOptionMenuItems", e, "RouteHomeActivity", true);
            }
            //endregion

            // setup toolbar
            setActionBar(optionItems, getResources().getString(R.string.LblMenu_item_Incentive_Dashboard), 1, 0);
            registerInstanceReceiver("IncentiveHomeActivity");
            //set up menu items
            navigationView.getMenu().findItem(R.id.nav_home).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);

            //region binding view
            bindViews();
            // The order is required. bindViews sets strCurrentMonthYear, which loadDateFilters and
            // loadHeaderPayouts read, and ensureHeaderBlock fills screenBlocks before renderBlocks
            // walks it.
            loadDateFilters();
            loadHeaderPayouts(strCurrentMonthYear);
            //Add Header to the Route Block data
            ensureHeaderBlock();
            //load UI Data from DB
            renderBlocks(strCurrentMonthYear);
            //endregion


        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "IncentiveHomeActivity", true);
        }
    }


    @Override
    public final void onBlockComplete(ItemView viewBlock) {

        if (viewBlock != null) {
            try {
                MonthlyIncentiveAdapter adapter;
                // A block that renderBlocks skipped has no model, so this line throws and the
                // catch logs the error.
                adapter = viewBlock.model.adapter;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                AppLogger.logException("onCompleteFrag", e, "IncentiveHomeActivity", true);
            }
        }
    }

    //endregion


}
