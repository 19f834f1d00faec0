/*
 * Shows one promotion from QPSAchievementActivity.promoList in detail: header texts, a sliding-tab
 * pager whose tabs depend on the promotion, and remarks and dates read through
 * PromotionRepository. onCreate reads the customer id, then loadPromoPlanNo takes the plan number,
 * quota code, type and qualification flag from the intent and counts qualification groups.
 * findPromotionPosition turns the plan number into promoIndex, and initViews fills the views, lets
 * loadTabs number the tabs and builds the pager. Plan identifiers and tab positions are static
 * fields, so each opening of the screen overwrites them. Every step catches and logs its own
 * exceptions, so a failure leaves the screen partly filled instead of closing it.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.PromotionRepository;

import app.fragments.PromotionAssignmentFragment;
import app.fragments.QualificationFragment;
import app.fragments.PromotionListFragment2;

import java.util.LinkedHashMap;

import app.ui2.AchievementPagerAdapter;

public class QPSAchievementDetailsActivity extends BaseNavigationActivity {
    /**
     * Quota code from the intent, possibly null; the qualification count query and getQuataUOM
     * both depend on whether a quota code is present.
     */
    public static String quotaCode;
    /**
     * Promotion type from the intent, 0 when absent; loadTabs adds the category qualification tab
     * only for values 4 and 7.
     */
    public static int promoTypeCode;
    /**
     * Qualification flag from the intent, 1 when the extra is absent; 0 keeps loadTabs from adding
     * the qualification tab even when groups exist.
     */
    public static int promoQualification;
    /**
     * Plan number from the intent, 0 when absent; it selects promoIndex and keys both the
     * qualification count and the remarks and dates query.
     */
    public static int promoPlanNo;
    /**
     * Read in onCreate and passed together with the plan number to getMorePromotionDetails.
     */
    public static int customerId;
    /**
     * Position of the current plan in QPSAchievementActivity.promoList; because it is static and
     * only set on a match, it keeps its earlier value (0 on first use) when no entry has the plan
     * number.
     */
    public static int promoIndex;
    /**
     * Handed from the promotion list tab to the tab it opens: the assignment tab reads
     * targetQuantity (the promo value) and baseQuantity (the plan's minimum), the qualification
     * tab achievedQty (the row's minimum) and targetQty (the plan's RangeLow).
     */
    public static int targetQuantity, baseQuantity, achievedQty, targetQty;
    /**
     * Tab positions numbered by loadTabs in a fixed order, with -1 meaning the tab is not shown;
     * onPageSelected and updateTab compare page positions against them.
     */
    public static int categoryQualificationTab;
    public static int qualificationTab;
    public static int promoListTab;
    public static int uomTab;
    public static int assignmentTab;
    public static int extraTab;
    /**
     * loadTabs neither sets nor resets the spare tab fields, so they keep their previous value, 0
     * by default.
     */
    public static int spareTab1;
    public static int spareTab2;
    public static int spareTab3;
    public static int spareTab4;
    public static int spareTab5;
    public TextView txt_PromoType, tvUOM;
    public TextView tvConditionType, tvStartDate, tvMechanicsValue, tvEndDate, tvDescription;
    public ViewPager viewPager;
    public SlidingTabLayout slidingTabs;
    public TextView basicValue, txtDesc;
    /**
     * Number of rows returned by the qualification-group count query, 0 when that query fails;
     * loadTabs only checks whether it is above 0.
     */
    public int qualificationCount = 0;
    /**
     * Count of tabs created by loadTabs; the pager adapter receives it as its page count, so it
     * must be set before the adapter is built.
     */
    public int tabCount = 0;
    /**
     * Kind of the selected promotion; a non-zero kind drops the promotion list and qualification
     * tabs and makes initViews open the assignment tab.
     */
    public int promoKind = 0;

    /**
     * Scans promoList from the front and stops at the first entry whose plan number matches; with
     * plan 12 at positions 3 and 5, promoIndex becomes 3.
     */
    public final void findPromotionPosition() {
        try {
            AppLogger.trace("getPromotionPosition", "QPSAchievementList", 2, "TRACE",false);
            for (int i = 0; i < QPSAchievementActivity.promoList.size(); i++) {
                if (promoPlanNo == QPSAchievementActivity.promoList.get(i).promotionPlanNumber) {
                    promoIndex = i;
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getPromotionPosition", ex, getClass().getSimpleName(),true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_qps_achievement_details;
    }

    /**
     * Order matters here: header texts are read from promoList at promoIndex, loadTabs must run
     * before the adapter because tabCount sizes it, and the pager must have its adapter before a
     * starting tab is chosen. An exception at any step skips everything after it.
     */
    public final void initViews() {
        try {
            txtDesc = findViewById(R.id.txtDesc);
            txt_PromoType = findViewById(R.id.txt_PromoType);
            tvUOM = findViewById(R.id.tvUOM);
            tvConditionType = findViewById(R.id.tvConditionType);
            basicValue = findViewById(R.id.txtBasic);
            txtDesc.setText(QPSAchievementActivity.promoList.get(promoIndex).promotionDescription);
            txt_PromoType.setText(QPSAchievementActivity.promoList.get(promoIndex).promotionType);
            tvStartDate = findViewById(R.id.tvStartDate);
            tvDescription = findViewById(R.id.tvDescription);
            tvMechanicsValue = findViewById(R.id.txt_Promo_MechanicsValue);
            String strtempCondType = QPSAchievementActivity.promoList.get(promoIndex).conditionType;
            // A null or empty condition type shows an empty field.
            if (strtempCondType != null && strtempCondType.length() > 0)
                tvConditionType.setText(strtempCondType);
            else
                tvConditionType.setText("");
            // When mechanics is null neither branch runs, so the mechanics row keeps the
            // visibility given in the layout.
            if (QPSAchievementActivity.promoList.get(promoIndex).promotionMechanics != null) {
                if (!QPSAchievementActivity.promoList.get(promoIndex).promotionMechanics.isEmpty() && !QPSAchievementActivity.promoList.get(promoIndex).promotionMechanics.equals("0")) {
                    findViewById(R.id.lin_PromoMechanics).setVisibility(View.VISIBLE);
                    // Mechanics codes 1, 2 and 3 are shown as their labels
                    String mechanicsString = QPSAchievementActivity.promoList.get(promoIndex).promotionMechanics;
                    // Each replace works on the result of the previous one, so "1,3" becomes the
                    // Incremental Sales label, a comma and the Growth label; the label texts
                    // themselves must not contain 2 or 3, or the later steps would rewrite them.
                    mechanicsString = mechanicsString.replace("1", getString(R.string.LblText_Incremental_Sales));
                    mechanicsString = mechanicsString.replace("2", getString(R.string.LblText_Running_Rate));
                    mechanicsString = mechanicsString.replace("3", getString(R.string.LblText_Growth));
                    tvMechanicsValue.setText(mechanicsString);
                } else {
                    // Empty mechanics or the value "0" hides the mechanics row and its vertical
                    // border.
                    findViewById(R.id.lin_PromoMechanics).setVisibility(View.GONE);
                    findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
                }
            }
            basicValue.setText(String.valueOf(QPSAchievementActivity.promoList.get(promoIndex).basicValue));
            tvStartDate = findViewById(R.id.tvStartDate);
            tvEndDate = findViewById(R.id.tvEndDate);
            loadTabs();
            // The adapter serves tabCount pages, as counted by loadTabs just before.
            AchievementPagerAdapter adapter = new AchievementPagerAdapter(getSupportFragmentManager(), QPSAchievementDetailsActivity.this, tabCount);
            viewPager =  findViewById(R.id.pager_promotion_details);
            slidingTabs = findViewById(R.id.sliding_tabs_promotion_details);
            viewPager.setAdapter(adapter);
            slidingTabs.setDividerColors(getResources().getColor(android.R.color.black));
            slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.ul_theme_background));
            slidingTabs.customTabLayoutId = R.layout.custom_tab;
            slidingTabs.customTabTextViewId = R.id.customText;
            slidingTabs.setViewPager(viewPager);
            // A non-zero kind opens the assignment tab and refreshes its fragment; kind 0 opens
            // the first tab that exists among promotion list, qualification, category
            // qualification, UOM and assignment.
            if (promoKind != 0) updateTab(assignmentTab);
            else {
                setCurrentTab();
            }
            // The page listener is attached only after the starting tab is chosen, so it never
            // sees that first selection; the UOM row therefore starts hidden whichever tab is
            // open.
            findViewById(R.id.llUOM).setVisibility(View.GONE);
            findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);
            slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The UOM row is only visible on the UOM tab
                    if (position == uomTab) {
                        findViewById(R.id.llUOM).setVisibility(View.VISIBLE);
                        findViewById(R.id.linBorderVertical2).setVisibility(View.VISIBLE);
                        // The unit of measure is queried from the database again each time the UOM
                        // tab is selected.
                        tvUOM.setText(getQuataUOM());
                    } else {
                        findViewById(R.id.llUOM).setVisibility(View.GONE);
                        findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);
                    }
                }
            });
            // These listeners return false or do nothing, so touches and clicks on the tabs and
            // pager keep their default handling.
            slidingTabs.setOnTouchListener(new TouchPassthroughListener());
            viewPager.setOnTouchListener(new PagerTouchListener());
            slidingTabs.setOnClickListener(new TabClickListener());
            // Must run before the check below, because it fills the description that the check
            // reads.
            loadMorePromoDetails();
            // The whole details block is hidden only when the remarks are empty and the mechanics
            // text is empty or "0".
            if (tvDescription.getText().toString().length() == 0 && (tvMechanicsValue.getText().toString().equals("0") || tvMechanicsValue.getText().toString().isEmpty())) {
                findViewById(R.id.linInn5).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException("initVariable", ex, "QPSAchievementList", true);
        }
    }

    /**
     * Reads only the first row for this plan and customer, taking PromotionRemarks, StartDate and
     * EndDate; with no row the texts stay unchanged, and the cursor is closed in both cases.
     */
    public final void loadMorePromoDetails() {
        try {
            AppLogger.trace("loadMorePromoDetails", "QPSAchievementList", 2, "TRACE",false);
            PromotionRepository repo = new PromotionRepository(0);
            Cursor cursor = repo.getMorePromotionDetails(promoPlanNo, customerId);
            if(cursor != null && cursor.moveToFirst()){
                tvDescription.setText(cursor.getString(cursor.getColumnIndex("PromotionRemarks")));
                // Empty remarks hide the long description row and its border.
                if (tvDescription.getText().toString().length() == 0) {
                    findViewById(R.id.llLongDesc).setVisibility(View.GONE);
                    findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
                }
                tvStartDate.setText(cursor.getString(cursor.getColumnIndex("StartDate")));
                tvEndDate.setText(cursor.getString(cursor.getColumnIndex("EndDate")));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadMorePromoDetails", ex, getClass().getSimpleName(),true);
        }
    }

    /**
     * Copies the intent extras into the static fields, then counts qualification groups; an
     * exception in the count is caught on its own, so the intent values are still kept and the
     * count becomes 0.
     */
    public final void loadPromoPlanNo() {
        try {
            AppLogger.trace("loadPromoPlanNo", "QPSAchievementList", 2, "TRACE",false);
            promoPlanNo = getIntent().getIntExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", 0);
            quotaCode =getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode");
            getIntent().getIntExtra("AllowQuota", 0);
            promoTypeCode = getIntent().getIntExtra("com.evdenor.xnappsalesng.intentdata.PromoTypeCode", 0);
            promoQualification = getIntent().getIntExtra("com.evdenor.xnappsalesng.intentdata.PromoQualification", 1);     //Apply Qualification - 0: No , 1: Yes
            // Count the qualification groups of this plan or quota
            SyncState syncState = SyncState.getInstance();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            long count;
            try {
                params.put("\\?promoPlanNo", String.valueOf(promoPlanNo));
                // The quota code is a text value, quoted for the query; a null one is sent as Null.
                params.put("\\?promoQuotaCode", CommonUtils.toSqlString(quotaCode));
                // The inner join drops control rows with no matching product group, and a control
                // row counts once for each group it matches; rows may match either the plan number
                // or the quota code.
                count = syncState.getXsdDbAdapter().executeScalarLongWithParams("SELECT COUNT(*) FROM RTPromotionControl PC INNER JOIN RTProductGroup PG on PC.QualificationGroup = PG.GroupNumber WHERE PC.PromotionPlannumber = ?promoPlanNo OR PC.PromotionQuotaCode = ?promoQuotaCode ", params);
            } catch (Exception e) {
                AppLogger.logException("getQualificationCount", e, PromotionRepository.class.getSimpleName(), true);
                // A failed query counts as no qualification groups, so loadTabs adds no
                // qualification tab.
                count = 0L;
            } finally {
                // The parameter map is cleared whether the query succeeds or fails.
                params.clear();
            }
            // Narrowed to int, which is enough because loadTabs only tests it for being above 0.
            qualificationCount = (int) count;
        } catch (Exception ex) {
            AppLogger.logException("loadPromoPlanNo", ex, "QPSAchievementList", true);
        }
    }

    /**
     * Numbers the visible tabs in a fixed order, with each present tab taking the next index:
     * promotion list, qualification, category qualification, UOM, assignment, extra. With kind 0,
     * qualification 1 and three groups, type 4, tabFlags 3 and extraFlag 0, the positions are 0 to
     * 4 and tabCount is 5; with kind 1, type 7 and tabFlags 2, only category qualification (0) and
     * assignment (1) exist.
     */
    public final void loadTabs() {
        try {
            AppLogger.trace("loadTabs", "QPSAchievementList", 2, "TRACE",false);
            // Every position is reset first, because the fields are static and would otherwise
            // keep values from an earlier promotion.
            categoryQualificationTab = -1;
            qualificationTab = -1;
            uomTab = -1;
            assignmentTab = -1;
            promoListTab = -1;
            extraTab = -1;
            tabCount = 0;
            // promoKind is only read from the list when it has entries.
            if (QPSAchievementActivity.promoList.size() > 0)
                promoKind = QPSAchievementActivity.promoList.get(promoIndex).kind;
            if (promoKind == 0) {
                promoListTab = tabCount++;
            }
            if (promoQualification != 0 && qualificationCount > 0 && promoKind == 0) {
                qualificationTab = tabCount++;
            }
            if(promoTypeCode == 4 || promoTypeCode == 7){
                categoryQualificationTab = tabCount++;
            }
            // tabFlags 1 adds only the UOM tab, 2 only the assignment tab, and 3 adds both.
            if(QPSAchievementActivity.promoList.get(promoIndex).tabFlags == 1 || QPSAchievementActivity.promoList.get(promoIndex).tabFlags == 3){
                uomTab = tabCount++;
            }
            if(QPSAchievementActivity.promoList.get(promoIndex).tabFlags == 2 || QPSAchievementActivity.promoList.get(promoIndex).tabFlags == 3){
                assignmentTab = tabCount++;
            }
            if(QPSAchievementActivity.promoList.get(promoIndex).extraFlag == 1){
                extraTab = tabCount++;
            }
        } catch (Exception ex) {
            AppLogger.logException("loadTabs", ex, getClass().getSimpleName(),true);
        }
    }

    /**
     * Selects the first tab that exists, in the order loadTabs numbers them; when every position
     * is -1, the pager stays on its current page.
     */
    public final void setCurrentTab() {
        try {
            AppLogger.trace("setCurrentTab", "QPSAchievementList", 2, "TRACE",false);
            if (promoListTab != -1)
                viewPager.setCurrentItem(promoListTab);
            else if (qualificationTab != -1)
                viewPager.setCurrentItem(qualificationTab);
            else if (categoryQualificationTab != -1)
                viewPager.setCurrentItem(categoryQualificationTab);
            else if (uomTab != -1)
                viewPager.setCurrentItem(uomTab);
            else if (assignmentTab != -1)
                viewPager.setCurrentItem(assignmentTab);
        } catch (Exception ex) {
            AppLogger.logException("setCurrentTab", ex, "QPSAchievementList",true);
        }
    }

    /**
     * Selects the page, then refreshes its fragment when one is found under the pager's tag. The
     * list tab reloads its rows and notifies its adapter, and the category qualification tab
     * redraws its views. setCurrentItem runs outside the try, so a failure there reaches the
     * caller, and initViews catches it.
     */
    public final void updateTab(int index) {
        viewPager.setCurrentItem(index);
        try {
            AppLogger.trace("updateTab", "QPSAchievementList", 2, "TRACE",false);
            // Tag under which the pager adapter keeps its fragments
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_promotion_details + ":" + viewPager.getCurrentItem());
            // When no fragment carries that tag yet, nothing is refreshed.
            if (currentFragment != null) {
                if (viewPager.getCurrentItem() == promoListTab) {
                    PromotionListFragment2 frag = (PromotionListFragment2) currentFragment;
                    frag.loadRows();
                    frag.adapter.notifyDataSetChanged();
                } else if (viewPager.getCurrentItem() == categoryQualificationTab) {
                    QualificationFragment frag = (QualificationFragment) currentFragment;
                    frag.refreshViews();
                } else if (viewPager.getCurrentItem() == categoryQualificationTab) {
                    PromotionAssignmentFragment frag = (PromotionAssignmentFragment) currentFragment;
                    frag.resetAndReload();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("updateTab", ex, "QPSAchievementList", true);
        }
    }

    /**
     * Looks up the product group by quota code when the current promotion has a non-empty one, and
     * by plan number otherwise, then reads UnitsOfMeasure from the cursor. It returns an empty
     * string on a null cursor or any exception.
     */
    private String getQuataUOM() {
        String UOM = "";
        try {
            AppLogger.trace("getQuataUOM", "QPSAchievementList", 2, "TRACE",false);
            PromotionRepository repo = new PromotionRepository(0);
            Cursor cursor =null;
            if (QPSAchievementActivity.promoList.get(promoIndex).promotionQuotaCode != null && QPSAchievementActivity.promoList.get(promoIndex).promotionQuotaCode.length() != 0)
                cursor = repo.getPromoProductGroupByQuotaCode(QPSAchievementActivity.promoList.get(promoIndex).promotionQuotaCode,false);
            else
                cursor =repo.getPromoProductGroup(QPSAchievementActivity.promoList.get(promoIndex).promotionPlanNumber, false);
            if(cursor!= null) {
                try {
                    UOM= cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getQuataUOM", ex, "QPSAchievementList",true);
        }
        return UOM;
    }

    /**
     * The order is required: loadPromoPlanNo sets promoPlanNo, findPromotionPosition uses it to
     * set promoIndex, and initViews reads promoList at that index.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "QPSAchievementList", 2, "TRACE",false);
            setActionBar(null, getResources().getString(R.string.LblText_Promotions), 0, 0);
            Bundle extras = getIntent().getExtras();
            // getInt gives 0 when the extra is absent; missing extras throw, and the catch below
            // then skips loading entirely.
            customerId = extras.getInt("com.evdenor.xnappsalesng.intentdata.CustomerID");
            loadPromoPlanNo();
            findPromotionPosition();
            initViews();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "QPSAchievementList",true);
        }
    }
}
