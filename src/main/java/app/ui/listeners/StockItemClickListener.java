/*
 * Prepares the stock take keypad for a tapped product. A new OrderSummary is filled from the
 * cursor row and stored as the activity's selectedItem, the soft keyboard is hidden, and the
 * keypad is shown with its display reset to 0. The row's shelf and three location quantities are
 * summed into totalQty. The unit list comes from an item-code lookup or from the cursor and sets
 * the unit button label, and any exception is logged with the position.
 */
package app.ui.listeners;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.model2.OrderSummary;
import app.model2.ItemUnit;
import app.settings.UnitMeasureUtils;
import app.sales.AppConfig;
import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import enums.IntEnumHelper;
import app.callbacks.ItemClickCallback;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * Handles a product tap in the stock take screen and fills the selected item from the cursor row.
 */
public final class StockItemClickListener implements ItemClickCallback {
    public final StockTakeScreenActivity activity;
    /**
     * Optional labels for the keypad location button; only the first entry is used, and it must be
     * a CharSequence.
     */
    public final ArrayList items;

    public StockItemClickListener(StockTakeScreenActivity activity, ArrayList itemList) {
        this.activity = activity;
        this.items = itemList;
    }

    public void onItemClick(int iPosition, Cursor cursor) {
        StockTakeScreenActivity activity = this.activity;
        try {
            // If the position is out of range, moveToPosition returns false and the tap is
            // ignored, leaving the previous selection in place.
            if (cursor.moveToPosition(iPosition)) {
                AppLogger.trace("onItemClick :: " + iPosition, "StockTakeScreenActivity", 2, "TRACE", false);
                activity.selectedItem = new OrderSummary();
                // qtyMode starts at 1 and is replaced below only when items is non-empty; the
                // keyboard is hidden with the focused view's window token, or a fresh view's when
                // nothing has focus.
                activity.qtyMode = 1;
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow((activity.getCurrentFocus() != null
                                ? activity.getCurrentFocus() : new View(activity)).getWindowToken(), 0);
                activity.setDisplayValue("0");
                activity.floatingButton.setVisibility(View.GONE);
                activity.keypadLayout.setVisibility(View.VISIBLE);
                if (items != null && items.size() >= 1) {
                    activity.btnKeyPadLocation.setText((CharSequence) items.get(0));
                    int[] ofs = IntEnumHelper.values(4);
                    activity.qtyMode = ofs[0];
                }
                activity.selectedItem.itemNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
                // Each chained assignment stores one string in two fields, e.g.
                // DisplayItemQuantity1 becomes both shelfDisplayQty and displayQty1.
                activity.selectedItem.shelfDisplayQty = activity.selectedItem.displayQty1 = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity1"));
                activity.selectedItem.loc1DisplayQty = activity.selectedItem.displayQty2 = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity2"));
                activity.selectedItem.loc2DisplayQty = activity.selectedItem.displayQty3 = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity3"));
                activity.selectedItem.loc3DisplayQty = activity.selectedItem.displayQty4 = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity4"));
                activity.selectedItem.displayTotalQty = cursor.getString(cursor.getColumnIndex("DisplayTotalQty"));
                activity.selectedItem.shelfStockCase = cursor.getDouble(cursor.getColumnIndex("ShelfStockCase"));
                activity.selectedItem.qtyLoc1Case = cursor.getDouble(cursor.getColumnIndex("QtyLoc1Case"));
                activity.selectedItem.qtyLoc2Case = cursor.getDouble(cursor.getColumnIndex("QtyLoc2Case"));
                activity.selectedItem.qtyLoc3Case = cursor.getDouble(cursor.getColumnIndex("QtyLoc3Case"));
                activity.selectedItem.hierarchyCode = cursor.getString(cursor.getColumnIndex("HierarchyCode"));
                activity.selectedItem.transmitIndicator = cursor.getInt(cursor.getColumnIndex("TransmitIndicator"));
                activity.selectedItem.itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
                String oldestCode = cursor.getString(cursor.getColumnIndex("OldestCode"));
                // A null OldestCode is stored as an empty string.
                activity.selectedItem.oldestCode = oldestCode == null ? "" : oldestCode;
                activity.selectedItem.exchangeQty = cursor.getDouble(cursor.getColumnIndex("ExchangeQty"));
                activity.selectedItem.precision = 5;
                // totalQty is reset here and set to the computed sum further down.
                activity.selectedItem.totalQty = 0.0;
                activity.selectedItem.expiryDate = cursor.getString(cursor.getColumnIndex("ExpiryDate"));
                if (AppConfig.altUomMode == 1) {
                    // getColumnIndexOrThrow makes a missing alt-UOM column throw, which the catch
                    // logs, leaving selectedItem only partly filled.
                    activity.selectedItem.qtyShelfAltUom = cursor.getDouble(cursor.getColumnIndexOrThrow("QtyShelfAltUOM"));
                    activity.selectedItem.qtyLoc1AltUom = cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc1AltUOM"));
                    activity.selectedItem.qtyLoc2AltUom = cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc2AltUOM"));
                    activity.selectedItem.qtyLoc3AltUom = cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc3AltUOM"));
                }
                // Alt-UOM quantities are summed only when altUomMode is 1 and uomFilter is
                // non-empty; otherwise case quantities are summed, e.g. shelf 2 + 1.5 + 0 + 0.5 =
                // 4.0.
                double qty = AppConfig.altUomMode == 1 && !AppConfig.uomFilter.equals("")
                        ? activity.selectedItem.qtyShelfAltUom + activity.selectedItem.qtyLoc1AltUom + activity.selectedItem.qtyLoc2AltUom + activity.selectedItem.qtyLoc3AltUom
                        : activity.selectedItem.shelfStockCase + activity.selectedItem.qtyLoc1Case + activity.selectedItem.qtyLoc2Case + activity.selectedItem.qtyLoc3Case;
                activity.selectedItem.totalQty = qty;
                // Clearing empties the old list object itself, which the previous
                // selectedItem.units also references, before the new list replaces it.
                activity.units.clear();
                ArrayList uId = AppConfig.altUomMode == 1 && !AppConfig.uomFilter.equals("")
                        ? UnitMeasureUtils.getUnitDetailsByItemCodeStockTake(activity.selectedItem.itemCode, activity.selectedItem.displayTotalQty)
                        : UnitMeasureUtils.getUnitDetails(cursor);
                activity.units = uId;
                activity.selectedItem.units = uId;
                // A null or empty unit list leaves the unit button text as it was.
                if (uId != null && uId.size() >= 1) {
                    if (!AppConfig.uomFilter.equals("")) {
                        // With a filter, the button shows the unit whose name equals uomFilter; if
                        // none matches the text is unchanged, and if several match the last one
                        // wins.
                        for (int j = 0; j < activity.units.size(); j++) {
                            ItemUnit unit = (ItemUnit) activity.units.get(j);
                            if (AppConfig.uomFilter.equals(unit.name)) {
                                activity.btnKeyPadUnit.setText(unit.name);
                            }
                        }
                    } else {
                        // Without a filter the first unit is shown.
                        activity.btnKeyPadUnit.setText(((ItemUnit) activity.units.get(0)).name);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onItemClick :: iPosition - >" + iPosition, e, "StockTakeScreenActivity", true);
        }
    }
}
