/*
 * Shows a sales achievement report with footer totals for line count, value and quantity.
 * loadReportData queries DbCommon with the current search text and filter, keeps the cursor,
 * builds the adapter and hands the cursor to updateFooterTotals, which attaches the adapter and
 * writes the footers. refreshViews re-queries through the adapter's listener and updates the list
 * in place. A toolbar item opens a filter screen whose result sets filterSelection and reloads,
 * and the back key clears an active search before it leaves the screen.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.SalesAchievementAdapter;
import app.db2.DbCommon;
import app.ui.listeners.SalesAchievementSearchWatcher;
import app.ui.listeners.SalesAchievementSearchClearClickListener;
import app.sales.AppConfig;
import app.util.CommonUtils;

import java.util.Arrays;

public class SalesAchievementReportActivity extends BaseNavigationActivity {

	/**
	 * The activity owns this cursor; loadReportData closes the old one before replacing it, and
	 * onDestroy closes the last one.
	 */
	public Cursor reportCursor;
	public RecyclerView reportRecyclerView;
	public EditText searchEditText;
	public ImageButton clearSearchButton;
	public String searchText = "";
	public SalesAchievementAdapter reportAdapter = null;
	public String filterSelection = "";

	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_xnapp_sales_report;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppLogger.trace("onCreate ", "SalesAchievementReportActivity", 2, "TRACE", false);
			setActionBar(Arrays.asList(1), getResources().getString(R.string.LblMenu_item_SA_Reports), 0, 0);
			// initViews must run first because loadReportData and initSearchTxt use the list and
			// search views it binds.
			initViews();
			loadReportData();
			initSearchTxt();
			registerInstanceReceiver("SalesAchievementReportActivity");
		} catch (Exception ex) {
			AppLogger.logException("onCreate", ex, "SalesAchievementReportActivity", true);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(baseReceiver);
			if (reportCursor != null && !reportCursor.isClosed())
				reportCursor.close();
		} catch (Exception ex) {
			AppLogger.logException("onDestroy", ex, "SalesAchievementReportActivity", true);
		}
	}

	public final void initViews() {
		try {
			reportRecyclerView = (RecyclerView) findViewById(R.id.RvViewSalesReport);
			reportRecyclerView.setLayoutManager(new LinearLayoutManager(SalesAchievementReportActivity.this, RecyclerView.VERTICAL, false));
			searchEditText = (EditText) findViewById(R.id.edt_search);
			clearSearchButton = (ImageButton) findViewById(R.id.btnClrText);
			LinearLayout llSalesReportSearch = (LinearLayout) findViewById(R.id.llSalesReportSearch);

			llSalesReportSearch.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
		} catch (Exception ex) {
			AppLogger.logException("initVariable", ex, "SalesAchievementReportActivity", true);
		}
	}

	public final void loadReportData() {
		try {
			AppLogger.trace("loadReportData ", "SalesAchievementReportActivity", 2, "TRACE", false);
			DbCommon dbCommon =  new DbCommon();
			// The new query runs before the old cursor is closed, so the previous data stays
			// available until the replacement exists.
			Cursor listCursor = dbCommon.getSalesAchievementList(searchText, filterSelection);
			if (reportCursor != null && !reportCursor.isClosed())
				reportCursor.close();
			reportCursor = listCursor;
			// The adapter is not attached here; updateFooterTotals sets it on the list.
			reportAdapter = new SalesAchievementAdapter(SalesAchievementReportActivity.this, listCursor, dbCommon, searchText, filterSelection);
			updateFooterTotals(listCursor);
		} catch (Exception ex) {
			AppLogger.logException("loadReportData", ex, "SalesAchievementReportActivity", true);
		}
	}
	public final void refreshViews(){
		try {
			AppLogger.trace("refreshViews ", "SalesAchievementReportActivity", 2, "TRACE", false);
			if(reportAdapter!=null) {
				// The query here uses the adapter's periodLabel and regionLabel rather than
				// searchText and filterSelection.
				reportCursor = reportAdapter.reportListener.getSalesAchievementList(reportAdapter.periodLabel, reportAdapter.regionLabel);
				reportAdapter.changeCursor(reportCursor);
				if (reportCursor.getCount() == 0)
					reportRecyclerView.setVisibility(View.GONE);
				else
					reportRecyclerView.setVisibility(View.VISIBLE);
				updateFooterTotals(reportCursor);
			}
		} catch (Exception ex) {
			AppLogger.logException("refreshViews", ex, "SalesAchievementReportActivity", true);
		}
	}

	public final void updateFooterTotals(Cursor listCursor) {
		try {
			double total = 0;
			double totalVolume = 0;
			if (listCursor != null && listCursor.moveToFirst()) {
				do {
						// valueDisplayMode 1 adds TotalNetValue and any other mode adds
						// TotalValue; for example two rows of 10.5 and 4.5 give a total of 15.0.
						total += AppConfig.valueDisplayMode == 1 ? listCursor.getDouble(listCursor.getColumnIndex("TotalNetValue")) : listCursor.getDouble(listCursor.getColumnIndex("TotalValue"));
					// A positive defaultUomConversion sums DefaultUOMQuantity instead of
					// ItemQuantity.
					totalVolume += AppConfig.defaultUomConversion > 0 ? listCursor.getDouble(listCursor.getColumnIndex("DefaultUOMQuantity")) : listCursor.getDouble(listCursor.getColumnIndex("ItemQuantity"));
				} while (listCursor.moveToNext());
			}
			// A null cursor skips the loop, but its getCount below throws, which is logged and
			// leaves the footer texts unchanged.
			String totalSaleVolume = CommonUtils.formatDouble(totalVolume);
			reportRecyclerView.setAdapter(reportAdapter);
			((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLine) + " " + String.valueOf(listCursor.getCount()));
			((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + " " + CommonUtils.formatDouble(total));
			((TextView) findViewById(R.id.tvTotalQuantity)).setText(getString(R.string.TotalQty) + " " + totalSaleVolume);
		} catch (Exception ex) {
			AppLogger.logException("setAdapter", ex, "SalesAchievementReportActivity", true);
		}
	}

	private void initSearchTxt() {
		try {
			AppLogger.trace("initSearchTxt ", "SalesAchievementReportActivity", 2, "TRACE", false);
			searchEditText.addTextChangedListener(new SalesAchievementSearchWatcher(this));
			clearSearchButton.setOnClickListener(new SalesAchievementSearchClearClickListener(this));
		} catch (Exception ex) {
			AppLogger.logException("initSearchTxt", ex, "SalesAchievementReportActivity", true);
		}
	}

	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		super.onToolbarMenuItemSelected(itemId);
		if (itemId == 1) {
			Intent intent = new Intent(SalesAchievementReportActivity.this, SalesAchievementReportFilterActivity.class);
			// Request code 100 is the one onActivityResult handles to read the chosen filter.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			AppLogger.trace("onActivityResult:" + requestCode, "CustomerSelectionActivity", 2, "TRACE", false);
			switch (requestCode) {
				case 100:
					if (resultCode == RESULT_OK) {

						// When the result is RESULT_OK, data must be non-null; the extra key must
						// match the one the filter screen writes, and a missing value becomes an
						// empty filter.
						Bundle extras = data.getExtras();
						filterSelection = extras.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
						loadReportData();
					}
					break;
			}
		} catch (Exception ex) {
			AppLogger.logException("onDestroy", ex, "SalesAchievementReportActivity", true);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// A repeat count of 0 handles only the first press, not a held back key.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				// A non-empty search is cleared and the list refreshed instead of leaving, and the
				// key is consumed in both branches.
				if (!searchText.isEmpty()) {
					searchText = "";
					searchEditText.setText(searchText);
					refreshViews();
					AppLogger.trace("Back key pressed - Search cleared", "BaseNavigation", 2, "NAV", false);
					return true;
				} else {
					finish();
					return true;
				}
			}
		} catch (Exception e) {
			AppLogger.logException("onKeyDown", e, "SalesAchievementReportActivity", true);
		}
		return super.onKeyDown(keyCode, event);
	}
}
