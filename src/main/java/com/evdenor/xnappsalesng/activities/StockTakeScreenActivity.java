/*
 * Runs a stock-take screen where the user counts one customer's stock item by item, across up to
 * four locations and several units, with a numeric keypad, and saves each change to the
 * RtHeldStock table. onCreate sets up the action bar, views, a background StockTakeTask, the
 * search watcher and the barcode buttons. Each keypad entry reaches onValueChanged, which rewrites
 * the selected item's per-location display strings and quantities and then calls updateHeldStock
 * to upsert the row and refresh the list through refreshAdapterView. The location and unit buttons
 * set qtyMode and the slotIndex/slotChanged fields, and onValueChanged reads those fields to
 * decide which location and which unit part to edit. Leaving through Done, the back key or back
 * navigation first checks for uncounted mandatory items, and showInventoryResultAlert then saves
 * the stock take and closes the screen.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.StockTakeCursorAdapter;

import app.promotion.ProductCatalog;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppPreferences;
import app.util.BarcodeNavigator;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import app.sales.AppSettings;
import app.sales.CustomerInventoryManager;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;

import enums.IntEnumHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.listeners.NoOpClickListener;
import app.ui.listeners.StockItemClickListener;
import app.ui.listeners.StockTakeLayoutListener;
import app.ui.listeners.StockTakeSearchTextWatcher;

import app.logging.AppLogger;

import app.model2.OrderSummary;
import app.model2.ItemUnit;

import app.async.StockTakeTask;

import app.settings.UnitMeasureUtils;

/**
 * The fields are public, and several helper objects are handed this activity: the layout listener,
 * the search watcher, the barcode navigator and the stock-take task.
 */
public class StockTakeScreenActivity extends BaseNavigationActivity {

	/**
	 * Used as the starting unit-slot index and as the zero request value in this class.
	 */
	public static final int DEFAULT_VALUE = 0;

	/** Current stock location as enum value, 1 being the first location */
	public int qtyMode = 1;

	/**
	 * Index of the unit part being edited at the shelf location (ordinal 0). onBtnKeyPadUnit sets
	 * it, and onBtnKeyPadLocation resets all four indexes to 0. It indexes both the
	 * separator-split display string and the item's units list.
	 */
	public int slotIndex0 = DEFAULT_VALUE;

	/**
	 * Unit-part index for the location with ordinal 1.
	 */
	public int slotIndex1 = DEFAULT_VALUE;

	/**
	 * Unit-part index for the location with ordinal 2.
	 */
	public int slotIndex2 = DEFAULT_VALUE;

	/**
	 * Unit-part index for the location with ordinal 3.
	 */
	public int slotIndex3 = DEFAULT_VALUE;

	/**
	 * Set true by onBtnKeyPadUnit when the unit changes at the shelf location. onValueChanged
	 * copies its local flag back here only when the location string has several parts.
	 */
	public boolean slotChanged0 = false;

	public boolean slotChanged1 = false;

	public boolean slotChanged2 = false;

	public boolean slotChanged3 = false;

	/**
	 * refreshAdapterView swaps the cursor only while this is non-null.
	 */
	public StockTakeCursorAdapter cursorAdapter;

	public CustomerInventoryManager inventoryManager;

	/**
	 * Read once in initViews. When true, every inventory query and mandatory check uses
	 * CustomerVisitDb.visitKey; otherwise it uses 0.
	 */
	public boolean hasVisitInventory = false;

	public EditText searchEditText;

	public ImageButton backSpaceButton;

	public ImageView clearTextButton;

	/** The "no items" text of the list; a search hides it. */
	public View emptyView;

	/**
	 * Search text that is reapplied whenever the list is refreshed after a save or a filter
	 * result.
	 */
	public String itemFilter = "";

	/**
	 * SQL condition returned by ProductFilterActivity. updateHeldStock may widen it so that items
	 * given stock stay listed.
	 */
	public String filterClause = "";

	public RecyclerView recyclerView;

	/**
	 * Labels the location button cycles through. Its size also bounds the cross-location total
	 * loop in onValueChanged.
	 */
	public ArrayList<String> locationCodes;

	/**
	 * The item the keypad edits. Every keypad handler reads it directly.
	 */
	public OrderSummary selectedItem;

	public ArrayList<ItemUnit> units;

	/**
	 * Slash-joined per-unit totals rebuilt at the end of onValueChanged, for example "2/6".
	 */
	public String strDisplayQty;

	public Button btnKeyPadUnit, btnKeyPadLocation;

	/**
	 * Parts of filterClause before and after its last ")". They are set the first time an item
	 * gets stock under an availability filter and cleared whenever the filter or barcode search
	 * changes.
	 */
	public String baseClause = "";

	public String tailClause = "";

	/** Item codes given stock while a held stock filter is active, so that they stay listed */
	public String itemCodes = "";

	public StockItemClickListener itemClickListener;

	/** False once the first keypad entry has been applied to the selected item. */
	public boolean isFirstTimeIncrement = true;

	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_stocktake_main;
	}

	/**
	 * Finds the views and initialises the fields
	 */
	public final void initViews() {
		// Clearing the held-filter parts here means the first save under a filter splits the
		// filter freshly.
		try {
			this.itemCodes = "";
			this.baseClause = "";
			this.tailClause = "";
			this.recyclerView = findViewById(R.id.rvStockTake);
			this.btnKeyPadLocation = findViewById(R.id.btnKeyPadLocation);

			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

			this.inventoryManager = new CustomerInventoryManager(this);
			// Decided once here. All later visit-key choices in this class read this flag.
			hasVisitInventory = inventoryManager.hasVisitInventory();
			btnKeyPadUnit = findViewById(R.id.btnStkKeyPadUnit);
			btnKeyPadLocation = findViewById(R.id.btnKeyPadLocation);
			valueInput = findViewById(R.id.edtKeypadValue);
			backSpaceButton = findViewById(R.id.btnKeyPadBackSpace);
			btnKeyPadUnit.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
			btnKeyPadLocation.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
			findViewById(R.id.btnKeyPadOOS).setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
			findViewById(R.id.btnStkKeyPadMultiply).setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));

			inventoryManager = new CustomerInventoryManager(this);

			// keypadLayout comes from the base class, and the keypad buttons are only wired when
			// that layout is present.
			if (keypadLayout != null) {
				initKeypadButtons(-1);
				bindKeypadListeners();
			}

			LinearLayout searchBarLayout = findViewById(R.id.llSearchBar);
			searchBarLayout.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
			units = new ArrayList<>();

			searchEditText = findViewById(R.id.etStkSearch);
			clearTextButton = findViewById(R.id.btnClrText);
			emptyView = findViewById(R.id.tvStockTakeEmpty);

			searchEditText.setHint(getResources().getString(R.string.LblText_Searching) + " "
					+ getResources().getString(R.string.title_activity_StockTake));

			final View rootView = findViewById(R.id.root);
			final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
			// The listener receives this activity and runs on each global layout pass of the root
			// view.
			viewTreeObserver.addOnGlobalLayoutListener(new StockTakeLayoutListener(this));
		}
		catch (Exception e) {
			// A failure part way leaves any later views unset, and those are then null for the
			// other handlers.
			AppLogger.logException("initVariables", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * Shows an alert when mandatory items have not been counted yet
	 */
	public final void showMandatoryStockAlert() {
		// Uses the same visit-key rule as the queries: the visit key when the visit has its own
		// inventory, otherwise 0.
		int custVisitCode = hasVisitInventory ? CustomerVisitDb.visitKey : 0;
		boolean hasMandatoryItems = inventoryManager.checkMandatoryItems(custVisitCode,
				CustomerRepository.customerId);
		// When the check returns false, nothing is shown and the caller's flow ends here.
		if (hasMandatoryItems) {
			AlertDialog.Builder mandatoryItemAlert;
			// With the filter option set, the only choice is OK, which opens the filter with the
			// MandatoryStock extra. Otherwise, Yes saves anyway and No opens that filter.
			if (RouteSettings.mandatoryStockShowFilter == 1) {
				mandatoryItemAlert = new AlertDialog.Builder(StockTakeScreenActivity.this);
				mandatoryItemAlert
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_StockMandatoryNotTaken))
						.setNeutralButton(getString(R.string.Msg_Ok),
								new DebouncedDialogClickListener() {
									@Override
									public void handleClick(DialogInterface dialog, int which) {
										AppLogger.trace("Mandatory stock check failed showing filter after alert", "OrderHomeActivity", 2, "TRACE", false);
										Intent filterIntent = new Intent(StockTakeScreenActivity.this, ProductFilterActivity.class);
										filterIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "StockTakeActivity");
										filterIntent.putExtra("com.evdenor.xnappsalesng.intentdata.MandatoryStock", 1);
										// Request code 100 is the one onActivityResult treats as a
										// filter result that replaces filterClause.
										startActivityForResult(filterIntent, 100);
									}
								});
			}
			else {
				mandatoryItemAlert = new AlertDialog.Builder(StockTakeScreenActivity.this);
				mandatoryItemAlert
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_MandatoryItems))
						.setNeutralButton(getString(R.string.Msg_Yes),
								new DebouncedDialogClickListener() {
									@Override
									public void handleClick(DialogInterface dialog, int which) {
										// With inventoryUpdated false, a save result of 2 shows
										// Msg_StockNotTaken and the alert gets no Cancel button.
										CustomerInventoryManager.inventoryUpdated = false;
										int code = StockTakeScreenActivity.DEFAULT_VALUE;
										StockTakeScreenActivity.this.showInventoryResultAlert();
									}
								})
						.setNegativeButton(getString(R.string.Msg_No),
								new DebouncedDialogClickListener() {
									@Override
									public void handleClick(DialogInterface dialog, int which) {
										AppLogger.trace("Mandatory stock check failed showing filter after alert", "OrderHomeActivity", 2, "TRACE", false);
										Intent filterIntent = new Intent(StockTakeScreenActivity.this, ProductFilterActivity.class);
										filterIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "StockTakeActivity");
										filterIntent.putExtra("com.evdenor.xnappsalesng.intentdata.MandatoryStock", 1);
										startActivityForResult(filterIntent, 100);
									}
								});
			}
			AlertDialog mandatoryAlert = mandatoryItemAlert.create();
			mandatoryAlert.show();
		}
	}

	/**
	 * This method refreshes stock take adapter cursor with either full list items
	 * or filtered items
	 */
	public final void refreshAdapterView(String newFilterText) {
		// Builds a fresh cursor from the visit key, the customer id, the given search text and the
		// current filterClause, then hands it to the adapter.
		try {
			AppLogger.trace("refreshAdapterView :: ", "StockTakeScreenActivity", 2, "TRACE", false);
			if (cursorAdapter != null) {
				cursorAdapter.changeCursor(inventoryManager.queryCustomerInventoryItems(hasVisitInventory ? CustomerVisitDb.visitKey : 0,
						CustomerRepository.customerId, newFilterText, filterClause));
			}
		}
		catch (Exception e) {
			AppLogger.logException("refreshAdapterView", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * Shows the item matching a scanned barcode and, when configured, marks it
	 * as available in held stock
	 */
	public final void handleBarcode(String result) {
		// Looks up the scanned barcode. If a product is found, it may mark the item available and
		// then lists only that product by searching on its item code.
		ProductCatalog productDb;
		Cursor itemCursor = null;

		try {
			productDb = new ProductCatalog();
			itemCursor = productDb.getProductItemBarcode(result);

			// If no row matches, the method returns silently with no message.
			if (itemCursor != null && itemCursor.moveToFirst()) {

				String productCode = itemCursor
						.getString(itemCursor.getColumnIndexOrThrow("ItemCode"));

				if (productCode == null) {
					Toast.makeText(this,
							getResources().getString(R.string.Txt_Msg_Noproduct),
							Toast.LENGTH_LONG).show();
				}
				else {
					// Marks the item with Available = 2 through updateHeldStockAvailability before
					// the list is refreshed.
					if (AppSettings.scanMarksAvailable == 1) {
						int productId = itemCursor
								.getInt(itemCursor.getColumnIndexOrThrow("ItemNumber"));

						updateHeldStockAvailability(productId);
					}
					// Resets the held item-code list and the clause parts so that the next
					// availability save splits filterClause again.
					itemCodes = "";
					baseClause = "";
					tailClause = "";
					refreshAdapterView(productCode);
				}
			}
		}
		catch (Exception e) {
			AppLogger.logException("barCodeNavigation", e, "BarcodeNavigation", true);
		}
		finally {
			// Runs on every path, including exceptions, so the barcode cursor is always closed if
			// it was opened.
			if (itemCursor != null && !itemCursor.isClosed()) {
				itemCursor.close();
			}
		}
	}

	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		// Id 27 is the done item and 1 is the filter item, matching the values passed to
		// setActionBar in onCreate.
		switch (itemId) {
		// Done
		case 27:
			AppLogger.trace("onToolBarMenuItemSelected - MENU_ITEM_DONE ", "StockTakeActivity", 2,
					"TRACE", false);
			try {
				int custVisitCode = hasVisitInventory ? CustomerVisitDb.visitKey : 0;
				boolean hasMandatoryItems = inventoryManager.checkMandatoryItems(custVisitCode,
						CustomerRepository.customerId);
				if (hasMandatoryItems) {
					showMandatoryStockAlert();
				}
				else {
					// A true flag makes a save result of 2 show the "proceed" message together
					// with a Cancel button.
					CustomerInventoryManager.inventoryUpdated = true;
					showInventoryResultAlert();
				}
			}
			catch (Exception e) {
				AppLogger.logException("btnDone", e, getClass().getSimpleName(), true);
			}
			break;
		// Filter
		case 1:
			AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "OrderHomeActivity", 2, "TRACE", false);
			Intent filterIntent = new Intent(this, ProductFilterActivity.class);
			filterIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "StockTakeActivity");
			startActivityForResult(filterIntent, 100);
			break;
		default:
			super.onToolbarMenuItemSelected(itemId);
			break;
		}
	}

	@Override
	public void btnKeyPadOk(View v) {
		// Shows the floating button again before the base class handles OK.
		floatingButton.setVisibility(View.VISIBLE);
		super.btnKeyPadOk(v);
	}

	// Applies the keypad value to the selected item and saves it
	@Override
	public final void onValueChanged(String value) {
		// Defaults to the raw keypad value, so a single-part location stores the entry unchanged.
		String strLocation = "";
		String strNewLocation = value;
		boolean slotChanged = false;
		double dQty = 0;
		double dQty2 = 0;
		double dStockQty;
		int iSlotIndex = DEFAULT_VALUE;

		try {
			AppLogger.trace("setValue :: " + value, "StockTakeScreenActivity", 2, "TRACE", false);

			// Re-reads the units from the selected item so that every index below refers to this
			// item's units.
			units = selectedItem.units;

			// A zero for every unit, joined by the separator. For three units, this is 0,
			// separator, 0, separator, 0.
			String strZeroQty = getDisplayQty();
			// Selects the current location's display string, unit slot and changed flag. Empty
			// strings are first seeded with the all-zero string, and cases 0 and 1 also seed
			// defaultDisplayQty.
			switch (IntEnumHelper.ordinal(qtyMode)) {
			case 0:
				if (selectedItem.defaultDisplayQty == null || selectedItem.defaultDisplayQty.length() == 0) {
					selectedItem.defaultDisplayQty = strZeroQty;
				}

				if (selectedItem.shelfDisplayQty == null || selectedItem.shelfDisplayQty.length() == 0) {
					selectedItem.shelfDisplayQty = strZeroQty;
				}
				strLocation = selectedItem.shelfDisplayQty;
				iSlotIndex = slotIndex0;
				slotChanged = slotChanged0;
				break;
			case 1:
				if (selectedItem.defaultDisplayQty == null || selectedItem.defaultDisplayQty.length() == 0) {
					selectedItem.defaultDisplayQty = strZeroQty;
				}

				if (selectedItem.loc1DisplayQty == null || selectedItem.loc1DisplayQty.length() == 0) {
					selectedItem.loc1DisplayQty = strZeroQty;
				}
				strLocation = selectedItem.loc1DisplayQty;
				iSlotIndex = slotIndex1;
				slotChanged = slotChanged1;
				break;
			case 2:
				// Case 2 builds the same zero string again and then uses it only when loc2 is
				// empty.
				strLocation = getDisplayQty();
				if (selectedItem.loc2DisplayQty == null || selectedItem.loc2DisplayQty.length() == 0) {
					selectedItem.loc2DisplayQty = strLocation;
				}

				strLocation = selectedItem.loc2DisplayQty;
				iSlotIndex = slotIndex2;
				slotChanged = slotChanged2;
				break;
			case 3:
				if (selectedItem.loc3DisplayQty == null || selectedItem.loc3DisplayQty.length() == 0) {
					selectedItem.loc3DisplayQty = strZeroQty;
				}

				strLocation = selectedItem.loc3DisplayQty;
				iSlotIndex = slotIndex3;
				slotChanged = slotChanged3;
				break;
			default:
				break;
			}

			// Multi-part path. The separator is wrapped in a regex character class so that a
			// single character such as "." or "|" is split on literally.
			if (strLocation.contains(AppSettings.getQtySeparator())) {
				String[] str_Location;
				str_Location = strLocation.split("[" + AppSettings.getQtySeparator() + "]");

				// If the slot index is past the last part, the parts are left unchanged and only
				// rejoined.
				if (iSlotIndex <= str_Location.length - 1) {
					// When the slot holds zero and "." is pressed, the slot becomes "0." so that a
					// decimal entry starts with a leading zero. Each of these branches leaves
					// slotChanged false.
					if (CommonUtils.stringToDouble(str_Location[iSlotIndex]) == 0
							&& value.equals(".")) {
						str_Location[iSlotIndex] = "0" + ".";
						slotChanged = false;
					}
					else if (CommonUtils.stringToDouble(str_Location[iSlotIndex]) == 0) {
						str_Location[iSlotIndex] = value;
						slotChanged = false;
					}
					else {
						if (slotChanged) {
							str_Location[iSlotIndex] = value;
							slotChanged = false;
						}
						else {
							str_Location[iSlotIndex] = value;
						}
					}
				}

				strNewLocation = "";

				// Rejoins the parts and converts each part to the base quantity as part ×
				// numerator / denominator. For units (1/1) and (1/12) with parts "2" and "6", dQty
				// = 2 + 6/12 = 2.5.
				for (int i = 0; i < str_Location.length; i++) {

					// Assumes the item has at least as many units as the string has parts.
					// Otherwise get throws, and the exception is logged.
					ItemUnit waypoint = units.get(i);

					if (AppSettings.altUomEnabled == 1) {
						if (!AppSettings.altUomCode.equals("")) {
							if (waypoint.name.equals(AppSettings.altUomCode)) {
								// The alternate-unit quantity uses the inverse ratio, part ×
								// denominator / numerator.
								dQty2 = dQty2 + CommonUtils.stringToDouble(str_Location[i])
										* waypoint.denominator / waypoint.numerator;
							}
						}
					}

					dQty = dQty + (CommonUtils.stringToDouble(str_Location[i]) * waypoint.numerator)
							/ waypoint.denominator;

					if (i == 0) {
						strNewLocation = str_Location[i];
					}
					else {
						strNewLocation = strNewLocation + AppSettings.getQtySeparator() + str_Location[i];
					}
				}
			}
			else {
				// Single-part path. With an alternate unit, the entry is taken as that unit, so 24
				// with numerator 1 and denominator 12 gives dQty 2 and dQty2 24. Without one, the
				// first unit's ratio converts the entry.
				if (AppSettings.altUomEnabled == 1 && !AppSettings.altUomCode.equals("")) {
					dQty2 = CommonUtils.stringToDouble(value);
					for (int i = 0; i < units.size(); i++) {
						ItemUnit waypoint = units.get(i);
						if (waypoint != null && AppSettings.altUomCode.equals(waypoint.name)) {
							dQty = CommonUtils
									.stringToDouble(value) * waypoint.numerator / waypoint.denominator;
							break;
						}
					}
				}
				else {
					dQty = CommonUtils
							.stringToDouble(value) * units.get(0).numerator / units.get(0).denominator;
				}

				// Records the entry as the base class's pending value. Only this single-part path
				// marks the first increment as done.
				pendingValue = value;

				isFirstTimeIncrement = false;
			}

			// Store the new value for the current location
			switch (IntEnumHelper.ordinal(qtyMode)) {
			case 0:

				selectedItem.shelfDisplayQty = strNewLocation;
				selectedItem.shelfStockCase = dQty;

				if (strLocation.contains(AppSettings.getQtySeparator())) {
					slotChanged0 = slotChanged;
				}
				if (AppSettings.altUomEnabled == 1) {
					selectedItem.qtyShelfAltUom = dQty2;
				}
				break;
			case 1:
				selectedItem.loc1DisplayQty = strNewLocation;
				selectedItem.qtyLoc1Case = dQty;
				if (strLocation.contains(AppSettings.getQtySeparator())) {
					slotChanged1 = slotChanged;
				}
				if (AppSettings.altUomEnabled == 1) {
					selectedItem.qtyLoc1AltUom = dQty2;
				}
				break;
			case 2:
				selectedItem.loc2DisplayQty = strNewLocation;
				selectedItem.qtyLoc2Case = dQty;
				if (strLocation.contains(AppSettings.getQtySeparator())) {
					slotChanged2 = slotChanged;
				}
				if (AppSettings.altUomEnabled == 1) {
					selectedItem.qtyLoc2AltUom = dQty2;
				}
				break;
			case 3:
				selectedItem.loc3DisplayQty = strNewLocation;
				selectedItem.qtyLoc3Case = dQty;
				if (strLocation.contains(AppSettings.getQtySeparator())) {
					slotChanged3 = slotChanged;
				}
				if (AppSettings.altUomEnabled == 1) {
					selectedItem.qtyLoc3AltUom = dQty2;
				}
				break;
			default:
				break;
			}

			// For every location, adds the part at the current slot index, or the whole value for
			// single-part strings. For example, shelf "2/6" and loc1 "1/0" at slot 1 give 6 + 0 =
			// 6.
			double iDisplayValue = 0;

			for (int i = 0; i < locationCodes.size(); i++) {
				switch (i) {
				case 0:
					strLocation = selectedItem.shelfDisplayQty;
					break;
				case 1:
					strLocation = selectedItem.loc1DisplayQty;
					break;
				case 2:
					strLocation = selectedItem.loc2DisplayQty;
					break;
				case 3:
					strLocation = selectedItem.loc3DisplayQty;
					break;
				default:
					break;
				}

				if (strLocation.contains(AppSettings.getQtySeparator())) {
					String[] str_Location = strLocation.split("[" + AppSettings.getQtySeparator() + "]");

					iDisplayValue =
							iDisplayValue + CommonUtils.stringToDouble(str_Location[iSlotIndex]);
				}
				else {
					iDisplayValue = iDisplayValue + CommonUtils.stringToDouble(strLocation);
				}
			}

			if (units != null && units.size() >= 1) {
				ItemUnit waypoint = units.get(iSlotIndex);
				// Whole totals are stored without a fraction, so 6.0 becomes "6" while 2.5 stays
				// "2.5".
				waypoint.typeName = iDisplayValue % 1 == 0 ? "" + (long) iDisplayValue : "" + iDisplayValue;
			}

			// Takes the first positive quantity in order shelf, loc1, loc2, loc3, using the
			// alternate-unit fields when they are enabled. The result decides availability below.
			if (AppSettings.altUomEnabled == 1) {
				dStockQty = selectedItem.qtyShelfAltUom;
			}
			else {
				dStockQty = selectedItem.shelfStockCase;
			}

			if (dStockQty <= 0) {
				if (AppSettings.altUomEnabled == 1) {
					dStockQty = selectedItem.qtyLoc1AltUom;
				}
				else {
					dStockQty = selectedItem.qtyLoc1Case;
				}
			}

			if (dStockQty <= 0) {
				if (AppSettings.altUomEnabled == 1) {
					dStockQty = selectedItem.qtyLoc2AltUom;
				}
				else {
					dStockQty = selectedItem.qtyLoc2Case;
				}
			}

			if (dStockQty <= 0) {
				if (AppSettings.altUomEnabled == 1) {
					dStockQty = selectedItem.qtyLoc3AltUom;
				}
				else {
					dStockQty = selectedItem.qtyLoc3Case;
				}
			}

			// In single-entry mode, the entered quantity mirrors this entry.
			if (AppSettings.singleEntryMode == 1) {
				selectedItem.enteredCaseQty = dQty;
				selectedItem.enteredQtyText = strNewLocation;
			}

			// Positive stock sets available to 1. Under the hierarchy check, this happens only if
			// the item has no hierarchy code, any location total is positive, or the item is
			// currently 0.
			if (dStockQty > 0) {
				if (RouteSettings.checkHierarchyAvailability == 1) {
					if (selectedItem.hierarchyCode == null
							|| (selectedItem.shelfStockCase
							+ selectedItem.qtyLoc1Case
							+ selectedItem.qtyLoc2Case
							+ selectedItem.qtyLoc3Case > 0
							|| selectedItem.available == 0)) {
						selectedItem.available = 1;
					}
				}
				else {
					selectedItem.available = 1;
				}
			}
			else {
				// No stock sets available to -1. Under the hierarchy check, this happens only for
				// items with a hierarchy code that are 0, or that are 1 with a positive entered
				// quantity.
				if (RouteSettings.checkHierarchyAvailability == 1) {
					if (selectedItem.hierarchyCode != null
							&& (selectedItem.available == 0
							|| selectedItem.enteredCaseQty > 0 && selectedItem.available == 1)) {
						selectedItem.available = -1;
					}
				}
				else {
					selectedItem.available = -1;
				}
			}

			// Totals every unit's typeName. An alternate-unit value is counted as entered, and the
			// others are converted by numerator / denominator. The display text joins the values
			// with "/", for example "2/6".
			dQty = 0;
			strDisplayQty = "";
			for (int i = 0; i < units.size(); i++) {
				ItemUnit waypoint = units.get(i);

				if (AppSettings.altUomEnabled == 1 && waypoint.name.equals(AppSettings.altUomCode)) {
					dQty = dQty + CommonUtils.stringToDouble(waypoint.typeName);
				}
				else {
					dQty = dQty + (CommonUtils.stringToDouble(waypoint.typeName)
							* waypoint.numerator) / waypoint.denominator;
				}

				strDisplayQty = strDisplayQty
						+ (waypoint.typeName == null ? "0" : waypoint.typeName);
				strDisplayQty = strDisplayQty + "/";
			}

			// Drops the trailing "/". This assumes the item has at least one unit.
			strDisplayQty = strDisplayQty.substring(0, strDisplayQty.length() - 1);

			selectedItem.displayTotalQty = strDisplayQty;
			selectedItem.totalQty = dQty;

			// The four display fields map shelf, loc1, loc2 and loc3 to the DisplayItemQuantity1–4
			// columns.
			selectedItem.displayQty1 = selectedItem.shelfDisplayQty;
			selectedItem.displayQty2 = selectedItem.loc1DisplayQty;
			selectedItem.displayQty3 = selectedItem.loc2DisplayQty;
			selectedItem.displayQty4 = selectedItem.loc3DisplayQty;

			// Saving also refreshes the list, and may widen filterClause.
			updateHeldStock(selectedItem);
		}
		catch (Exception e) {
			AppLogger.logException("setValue", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * Returns a zero quantity for each unit, joined by the quantity separator
	 */
	public final String getDisplayQty() {
		// Returns "0" when there are no units. If units is null, the exception is logged and "0"
		// is still returned.
		String strQty = "0";
		int i = 0;

		try {
			while (i < units.size()) {
				if (i > 0)
					strQty = strQty + AppSettings.getQtySeparator() + "0";
				i++;
			}
		}
		catch (Exception e) {
			AppLogger.logException("getStrDisplayQty", e, "StockTakeScreenActivity", true);
		}
		return strQty;
	}

	/**
	 * This method updates Customer Inventory in RtHeldStock
	 */
	public final void updateHeldStock(OrderSummary sm) {
		// Counts existing rows for this item and customer to choose between UPDATE and INSERT,
		// then fills the chosen statement by token replacement.
		try {
			AppLogger.trace("updateHeldStock :: " + sm.itemNumber, "StockTakeScreenActivity", 2, "TRACE",
					false);

			// Keys are regular expressions with the "?" escaped, and they are replaced by
			// replaceTokens. The insertion order keeps longer tokens such as ?QtyLoc1AltUOM after
			// ?QtyLoc1Case.
			LinkedHashMap<String, String> queryValuesMap = new LinkedHashMap<>();
			int iCustId = CustomerRepository.customerId;
			queryValuesMap.put("\\?ItemNumber", String.valueOf((sm.itemNumber)));
			queryValuesMap.put("\\?CustomerId", String.valueOf((iCustId)));

			String strQuery = app.sales.SalesDbAdapter.replaceTokens("SELECT COUNT(*) From RtHeldStock Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId",
							queryValuesMap);
			int iRecordsCount = (int) app.util.SyncState.getInstance().getXsdDbAdapter().executeScalarLong(strQuery);

			// Clears the map and adds ItemNumber and CustomerId back, because both statements need
			// them.
			queryValuesMap.clear();

			queryValuesMap.put("\\?QtyLoc1Case", String.valueOf((sm.qtyLoc1Case)));
			queryValuesMap.put("\\?QtyLoc2Case", String.valueOf((sm.qtyLoc2Case)));
			queryValuesMap.put("\\?QtyLoc3Case", String.valueOf((sm.qtyLoc3Case)));
			queryValuesMap.put("\\?ShelfStockCase", String.valueOf((sm.shelfStockCase)));

			// Text values go inside quotes in the SQL, so their own quotes are doubled first.
			queryValuesMap.put("\\?OldestCode", escapeSqlText(sm.oldestCode));

			queryValuesMap.put("\\?ExchangeQty", String.valueOf((sm.exchangeQty)));

			queryValuesMap.put("\\?Available", String.valueOf((sm.available)));

			queryValuesMap.put("\\?DisplayItemQuantity1", escapeSqlText(String.valueOf(sm.displayQty1)));
			queryValuesMap.put("\\?DisplayItemQuantity2", escapeSqlText(String.valueOf(sm.displayQty2)));
			queryValuesMap.put("\\?DisplayItemQuantity3", escapeSqlText(String.valueOf(sm.displayQty3)));
			queryValuesMap.put("\\?DisplayItemQuantity4", escapeSqlText(String.valueOf(sm.displayQty4)));
			queryValuesMap.put("\\?DisplayTotalQty", escapeSqlText(String.valueOf(sm.displayTotalQty)));

			queryValuesMap.put("\\?ItemNumber", String.valueOf((sm.itemNumber)));
			queryValuesMap.put("\\?CustomerId", String.valueOf((iCustId)));

			queryValuesMap.put("\\?TotalQuantity", String.valueOf((sm.totalQty)));
			queryValuesMap.put("\\?ExpiryDate", escapeSqlText(String.valueOf((sm.expiryDate))));

			queryValuesMap.put("\\?QtyLoc1AltUOM", String.valueOf((sm.qtyLoc1AltUom)));
			queryValuesMap.put("\\?QtyLoc2AltUOM", String.valueOf((sm.qtyLoc2AltUom)));
			queryValuesMap.put("\\?QtyLoc3AltUOM", String.valueOf((sm.qtyLoc3AltUom)));
			queryValuesMap.put("\\?QtyShelfAltUOM", String.valueOf((sm.qtyShelfAltUom)));
			queryValuesMap.put("\\?ProductHierarchyCode", escapeSqlText(String.valueOf((sm.hierarchyCode))));

			String strUpdateOrInsertQuery;
			if (iRecordsCount > 0) {
				strUpdateOrInsertQuery =
						"UPDATE RtHeldStock SET  TotalQuantity = ?TotalQuantity, QtyLoc1Case = ?QtyLoc1Case, QtyLoc2Case = ?QtyLoc2Case, QtyLoc3Case = ?QtyLoc3Case, ShelfStockCase = ?ShelfStockCase, OldestCode = '?OldestCode', ExchangeQty = ?ExchangeQty, Available = ?Available,  DisplayItemQuantity1 = '?DisplayItemQuantity1', DisplayItemQuantity2 = '?DisplayItemQuantity2' , DisplayItemQuantity3 = '?DisplayItemQuantity3', "
								+ "DisplayItemQuantity4 = '?DisplayItemQuantity4', DisplayTotalQty = '?DisplayTotalQty', ExpiryDate = '?ExpiryDate' , QtyLoc1AltUOM = ?QtyLoc1AltUOM, QtyLoc2AltUOM = ?QtyLoc2AltUOM, QtyLoc3AltUOM = ?QtyLoc3AltUOM, QtyShelfAltUOM = ?QtyShelfAltUOM, ProductHierarchyCode = '?ProductHierarchyCode' WHERE ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId ";
			}
			else {
				strUpdateOrInsertQuery =
						"INSERT INTO RtHeldStock (CustomerID, ItemNumber, TotalQuantity, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, OldestCode, ExchangeQty, Available,"
								+ "DisplayItemQuantity1, DisplayItemQuantity2, DisplayItemQuantity3, DisplayItemQuantity4, DisplayTotalQty, ExpiryDate, QtyLoc1AltUOM,QtyLoc2AltUOM,QtyLoc3AltUOM,QtyShelfAltUOM,ProductHierarchyCode) VALUES("
								+ "?CustomerId,"
								+ "?ItemNumber,"
								+ "?TotalQuantity,"
								+ "?QtyLoc1Case,"
								+ "?QtyLoc2Case,"
								+ "?QtyLoc3Case,"
								+ "?ShelfStockCase,"
								+ "'?OldestCode',"
								+ "?ExchangeQty,"
								+ "?Available,"
								+ "'?DisplayItemQuantity1',"
								+ "'?DisplayItemQuantity2',"
								+ "'?DisplayItemQuantity3',"
								+ "'?DisplayItemQuantity4',"
								+ "'?DisplayTotalQty',"
								+ "'?ExpiryDate',"
								+ "?QtyLoc1AltUOM,?QtyLoc2AltUOM,?QtyLoc3AltUOM,?QtyShelfAltUOM,"
								+ "'?ProductHierarchyCode'"
								+ ")";

			}

			strUpdateOrInsertQuery =
					app.sales.SalesDbAdapter.replaceTokens(strUpdateOrInsertQuery, queryValuesMap);
			if (!strUpdateOrInsertQuery.isEmpty()) {
				app.util.SyncState.getInstance().getXsdDbAdapter().executeNonQuery(strUpdateOrInsertQuery);
			}

			queryValuesMap.clear();

			// Keep items that got stock visible while filtering on availability
			if (this.filterClause.contains("HS.Available")
					|| this.filterClause.contains("CI.Available")) {

				// Adds the item code once. For example, saving A1 and then B2 gives 'A1','B2'.
				String quotedItemCode = escapeSqlText(String.valueOf(sm.itemCode));
				if (!this.itemCodes.contains("'" + quotedItemCode + "'")) {
					this.itemCodes = this.itemCodes + (!this.itemCodes.isEmpty() ? ",'" : "'")
							+ quotedItemCode + "'";
				}

				// Splits the filter only once per filter. For example, "(HS.Available = 1)" gives
				// the base "((HS.Available = 1" and the tail ")", and the result is
				// "((HS.Available = 1) OR P.ItemCode IN ('A1'))".
				if (this.baseClause.isEmpty()) {
					this.baseClause = this.filterClause.replaceFirst("\\(", "((");
					this.tailClause =
							this.baseClause.substring(this.baseClause.lastIndexOf(")"));
					this.baseClause = this.baseClause.substring(
							0, this.baseClause.lastIndexOf(")"));
				}

				this.filterClause = this.baseClause + ") OR P.ItemCode IN (" + itemCodes + ")"
						+ this.tailClause;
			}

			// Re-runs the list query with the current search text and the possibly widened filter.
			this.refreshAdapterView(this.itemFilter);
		}
		catch (Exception e) {
			AppLogger.logException("updateHeldStock", e, "StockTakeScreenActivity", true);
		}
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlText(String value) {
		// A null value stays null. For example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	// Saves the stock take and shows the result
	public final void showInventoryResultAlert() {
		try {
			AppLogger.trace("updateCustomerInventoryAlert", "StockTakeScreenActivity", 2, "TRACE",
					false);
			// Result 1 means saved and 0 means failed. Result 2 is split by inventoryUpdated into
			// the "proceed" and "not taken" messages, and any other value shows an empty message.
			final int result = inventoryManager.updateCustomerInventory();
			String message = "";

			if (result == 1) {
				message = getString(R.string.Msg_StockTakenSuccess);
			}
			else if (result == 0) {
				message = getString(R.string.Msg_StockTakenFailed);
			}
			else if (result == 2 && CustomerInventoryManager.inventoryUpdated) {
				message = getString(R.string.Msg_StockNotTakenProceed);
			}
			else if (result == 2) {
				message = getString(R.string.Msg_StockNotTaken);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					this.getString(R.string.Msg_Prompt));

			builder.setCancelable(false).setMessage(message);

			builder.setNeutralButton(getString(R.string.LblText_Ok),
					new DebouncedDialogClickListener() {
						@Override
						public void handleClick(DialogInterface dialog, int which) {
							AppLogger.trace("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV", false);
							AlertDialog welcomeDialog = ((AlertDialog) dialog);
							// The neutral button is disabled before the screen may finish.
							welcomeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(
									false);

							// Close the screen unless saving the stock failed
							if (result == 1 || result == 2) {
								finish();
							}
						}
					});

			if (result == 2 && CustomerInventoryManager.inventoryUpdated) {
				// The Cancel button has no listener, so it only closes the dialog and leaves the
				// screen open.
				builder.setNegativeButton(getString(R.string.LblText_cancel), null);
			}

			builder.show();
		}
		catch (Exception e) {
			AppLogger.logException("updateCustomerInventoryAlert", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * This method is used to update availability of items taken in inventory
	 */
	public final void updateHeldStockAvailability(int itemId) {
		// Upserts only the Available column, set to 2, for a scanned item. Insert creates a row
		// with just the customer, the item and that flag.
		LinkedHashMap<String, String> queryValuesMap;

		try {
			queryValuesMap = new LinkedHashMap<>();
			int iCustId = CustomerRepository.customerId;
			queryValuesMap.put("\\?ItemNumber", String.valueOf((itemId)));
			queryValuesMap.put("\\?CustomerId", String.valueOf((iCustId)));

			String strQuery = app.sales.SalesDbAdapter.replaceTokens("SELECT COUNT(*) From RtHeldStock Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId",
							queryValuesMap);
			int iRecordsCount = (int) app.util.SyncState.getInstance().getXsdDbAdapter().executeScalarLong(strQuery);

			queryValuesMap.put("\\?Available", String.valueOf((2)));

			String strUpdateOrInsertQuery;
			if (iRecordsCount > 0) {
				strUpdateOrInsertQuery =
						"UPDATE RtHeldStock SET Available = '?Available'  WHERE ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId";
			}
			else {
				strUpdateOrInsertQuery =
						"INSERT INTO RtHeldStock (CustomerID, ItemNumber,  Available) VALUES("
								+ "?CustomerId,"
								+ "?ItemNumber,"
								+ "?Available"
								+ ")";
			}

			strUpdateOrInsertQuery =
					app.sales.SalesDbAdapter.replaceTokens(strUpdateOrInsertQuery, queryValuesMap);
			if (!strUpdateOrInsertQuery.isEmpty()) {
				app.util.SyncState.getInstance().getXsdDbAdapter().executeNonQuery(strUpdateOrInsertQuery);
			}
		}
		catch (Exception e) {
			AppLogger.logException("updateCurrentAvailableHeldStock", e, this.getClass().getSimpleName(),
					true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppLogger.trace("onCreate ", "StockTakeScreenActivity", 2, "TRACE", false);
			// Shows the filter item (id 1), with 27 passed as the done item's id.
			List<Integer> itemsToDisplay = Arrays.asList(1);
			this.setActionBar(itemsToDisplay, getResources().getString(R.string.title_activity_StockTake), 0, 27);
			initViews();
			StockTakeTask stockTakeTask = new StockTakeTask(this, hasVisitInventory);
			stockTakeTask.execute();

			this.initItemSearch();
			// Records module number 7 as the current module. onActivityResult writes the same
			// value again after a filter.
			AppPreferences.writeIntPreference("CurrentAppModule", 7);
		}
		catch (Exception e) {
			AppLogger.logException("onCreate", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * Attaches the search watcher and the barcode sort and scan buttons. Scan results come back
	 * through onActivityResult.
	 */
	private void initItemSearch() {
		try {
			AppLogger.trace("initItemSearch", "StockTakeScreenActivity", 2, "TRACE", false);
			this.searchEditText.addTextChangedListener(new StockTakeSearchTextWatcher(this));
			final BarcodeNavigator barcodeNavigator = new BarcodeNavigator(this);
			barcodeNavigator.initSortButton();
			barcodeNavigator.initScanButton();
		}
		catch (Exception e) {
			AppLogger.logException("initItemSearch", e, "StockTakeScreenActivity", true);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			BaseNavigationActivity.filterItems.clear();
			BaseNavigationActivity.cartItemList.clear();
			ProductFilterActivity.thirdLevelItems.clear();
			ProductFilterActivity.normItems.clear();
			ProductFilterActivity.statusItems.clear();
		}
		catch (Exception e) {
			AppLogger.logException("onDestroy", e, this.getClass().getSimpleName(), true);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				if (keypadLayout.getVisibility() == View.VISIBLE) {
					keypadLayout.setVisibility(View.GONE);
					floatingButton.setVisibility(View.VISIBLE);
				}
				else {
					int custVisitCode = hasVisitInventory ? CustomerVisitDb.visitKey : 0;
					boolean hasMandatoryItems = inventoryManager.checkMandatoryItems(custVisitCode,
							CustomerRepository.customerId);
					if (hasMandatoryItems) {
						showMandatoryStockAlert();
					}
					else {
						this.finish();
						super.onBackPressed();
					}
				}
			}
			catch (Exception e) {
				AppLogger.logException("onKeyDown", e, "StockTakeScreenActivity", true);
			}
			break;
		}
		return handled;
	}

	@Override
	public final void onBackPressed() {
		int custVisitCode = hasVisitInventory ? CustomerVisitDb.visitKey : 0;
		boolean hasMandatoryItems = inventoryManager.checkMandatoryItems(custVisitCode,
				CustomerRepository.customerId);
		if (hasMandatoryItems) {
			showMandatoryStockAlert();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * This method handles state change of Unit button
	 */
	public void onBtnKeyPadUnit(View view) {

		try {
			AppLogger.trace("onBtnKeyPadUnit :: ", "StockTakeScreenActivity", 2, "TRACE", false);
			ArrayList<ItemUnit> mUnitsToDisplay = new ArrayList<>();

			int iCurrentUOMindex = DEFAULT_VALUE;
			int iNewUOMindex = DEFAULT_VALUE;
			ArrayList<ItemUnit> units = selectedItem.units;
			// Acts only for items with more than one unit and when no alternate unit is
			// configured.
			if (units.size() > 1) {
				if (AppSettings.altUomCode.equals("")) {
					String text = btnKeyPadUnit.getText().toString();
					for (int i = 0; i < units.size(); i++) {
						ItemUnit masterUOM = units.get(i);
						if (text.equals(masterUOM.name)) {
							String newText;
							iCurrentUOMindex = i + 1;
							if (iCurrentUOMindex == units.size()) {
								newText = units.get(0).name;
								iNewUOMindex = 0;
							}
							else {
								iNewUOMindex = i + 1;
								newText = units.get(iCurrentUOMindex).name;
							}
							btnKeyPadUnit.setText(newText);

							if (displayedValue.trim().equals("")) {
								displayedValue = "0";
							}
							// Resets the pending value so that the next keypad entry starts fresh
							// for the new unit.
							pendingValue = "0";

							switch (IntEnumHelper.ordinal(qtyMode)) {
							case 0:
								slotIndex0 = iNewUOMindex;
								slotChanged0 = true;
								break;
							case 1:
								slotIndex1 = iNewUOMindex;
								slotChanged1 = true;
								break;
							case 2:
								slotIndex2 = iNewUOMindex;
								slotChanged2 = true;
								break;
							case 3:
								slotIndex3 = iNewUOMindex;
								slotChanged3 = true;
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			AppLogger.logException("onBtnKeyPadUnit", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * This method is used to Change Location
	 */
	public void onBtnKeyPadLocation(View view) {

		try {
			AppLogger.trace("onBtnKeyPadLocation :: ", "StockTakeScreenActivity", 2, "TRACE", false);

			// In single-entry mode, the location cannot be changed while qtyMode is 1.
			if (AppSettings.singleEntryMode == 1) {
				if (this.qtyMode == 1) {
					return;
				}
			}

			int iNewLocationindex;
			String strLocationCode;

			if (displayedValue.equals("")) {
				displayedValue = "0";
			}

			pendingValue = "0";

			String locationCode = btnKeyPadLocation.getText().toString();

			for (int i = 0; i < locationCodes.size(); i++) {
				String str_locationCode = locationCodes.get(i);
				if (locationCode.equalsIgnoreCase(str_locationCode)) {
					if (i == locationCodes.size() - 1) {
						strLocationCode = locationCodes.get(0);
						iNewLocationindex = 0;
					}
					else {
						iNewLocationindex = i + 1;
						strLocationCode = locationCodes.get(iNewLocationindex);
					}

					int[] locCodeArr = IntEnumHelper.values(4);
					// Maps the new position to the location enum value that the keypad switches
					// use.
					qtyMode = locCodeArr[iNewLocationindex];

					btnKeyPadLocation.setText(strLocationCode);

					ArrayList<ItemUnit> units = selectedItem.units;
					if (units != null && units.size() >= 1) {
						// Resets the unit button to the alternate unit if one is configured,
						// otherwise to the first unit. All slot indexes return to 0, while the
						// slotChanged flags are left as they are.
						if (!AppSettings.altUomCode.equals("")) {
							for (int j = 0; j < units.size(); j++) {
								ItemUnit waypoint = units.get(j);
								if (AppSettings.altUomCode.equals(waypoint.name)) {
									btnKeyPadUnit.setText(waypoint.name);
								}
							}
						}
						else {
							btnKeyPadUnit.setText(units.get(0).name);
						}

						slotIndex0 = 0;
						slotIndex1 = 0;
						slotIndex2 = 0;
						slotIndex3 = 0;
					}
				}
			}
		}
		catch (Exception e) {
			AppLogger.logException("onBtnKeyPadLocation", e, "StockTakeScreenActivity", true);
		}
	}

	/**
	 * Method to mark item as out of stock
	 */
	public void onBtnKeyPadOOS(View view) {

		try {
			AppLogger.trace("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV", false);
			// Items with edit status 1 or 2 cannot be marked out of stock and only get an alert.
			if (selectedItem.editStatus == 1 || selectedItem.editStatus == 2) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_StockCanNotEdit))
						.setNeutralButton(
								getString(R.string.LblText_Ok),
								new NoOpClickListener()) // nothing to do here
						.show();
			}
			else {
				// Zeroes every quantity and total, sets available to 0, resets every location
				// string through getAutoUomByItemCode with 0 and sets each unit's typeName to "0".
				// It then saves and closes the keypad.
				selectedItem.available = 0;
				selectedItem.shelfStockCase = 0;
				selectedItem.qtyLoc1Case = 0;
				selectedItem.qtyLoc2Case = 0;
				selectedItem.qtyLoc3Case = 0;
				if (AppSettings.altUomEnabled == 1) {
					selectedItem.qtyShelfAltUom = 0;
					selectedItem.qtyLoc1AltUom = 0;
					selectedItem.qtyLoc2AltUom = 0;
					selectedItem.qtyLoc3AltUom = 0;
				}
				selectedItem.enteredCaseQty = 0;
				selectedItem.shelfDisplayQty = UnitMeasureUtils.getAutoUomByItemCode(this, selectedItem.itemCode, 0);
				selectedItem.loc1DisplayQty = UnitMeasureUtils.getAutoUomByItemCode(this, selectedItem.itemCode, 0);
				selectedItem.loc2DisplayQty = UnitMeasureUtils.getAutoUomByItemCode(this, selectedItem.itemCode, 0);
				selectedItem.loc3DisplayQty = UnitMeasureUtils.getAutoUomByItemCode(this, selectedItem.itemCode, 0);
				selectedItem.enteredQtyText = "0";
				selectedItem.displayQty1 = "";
				selectedItem.displayQty2 = "";
				selectedItem.displayQty3 = "";
				selectedItem.displayQty4 = "";
				selectedItem.displayTotalQty = "";
				selectedItem.totalQty = 0;
				for (ItemUnit waypoint : selectedItem.units) {
					waypoint.typeName = "0";
				}
				selectedItem.expiryDate = "";

				updateHeldStock(selectedItem);

				keypadLayout.setVisibility(View.GONE);
				floatingButton.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			AppLogger.logException("onBtnKeyPadOOS", e, "StockTakeScreenActivity", true);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			// For request codes other than its own, parseActivityResult returns null, so filter
			// results skip this block.
			com.google.zxing.integration.android.IntentResult rawScanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (rawScanResult != null) {
				String result = rawScanResult.getContents();
				if (result != null) {
					handleBarcode(result);
				}
				else {
					Toast.makeText(this,
							getResources().getString(R.string.LblText_Order_Status_Cancelled),
							Toast.LENGTH_LONG).show();
				}
			}

			if (requestCode == 100
					&& resultCode == RESULT_OK) {
				// Replaces the filter, clears the held item-code additions and re-runs the list
				// with the current search text.
				filterClause = intent.getExtras().getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
				this.itemCodes = "";
				this.baseClause = "";
				this.tailClause = "";
				refreshAdapterView(this.itemFilter);
				AppPreferences.writeIntPreference("CurrentAppModule", 7);
			}
		}
		catch (Exception e) {
			AppLogger.logException("onActivityResult", e, "ProductListViewPagerActivity", true);
		}
	}
}
