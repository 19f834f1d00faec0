/*
 * Opens a date picker for a stock-take row and records the chosen date as that item's held-stock
 * expiry for the current customer. The dialog opens on the current date and is stored in the
 * adapter's datePicker field. When a date is picked, the row's expiry field shows it. A count of
 * RtHeldStock rows for the item and CustomerRepository.customerId then picks the path: with no
 * row, a zeroed OrderSummary carrying the expiry goes to the activity's updateHeldStock; otherwise
 * the stored ExpiryDate is updated directly and the screen's list is refreshed with its current
 * filter.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;

import app.logging.AppLogger;
import app.model2.OrderSummary;
import app.sales.CustomerRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.Calendar;
import java.util.LinkedHashMap;

public final class HeldStockExpiryClickListener implements View.OnClickListener {
    /**
     * The adapter whose activity hosts the dialog and whose datePicker field keeps it.
     */
    public final StockTakeCursorAdapter holder;
    public final StockTakeCursorAdapter.StockTakeRowHolder row;

    public HeldStockExpiryClickListener(StockTakeCursorAdapter holder, StockTakeCursorAdapter.StockTakeRowHolder row) {
        this.holder = holder;
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        Calendar c = Calendar.getInstance();
        int year = c.get(1), month = c.get(2);
        int day = c.get(5);

        holder.datePicker = new DatePickerDialog(holder.activity, new DatePickerDialog.OnDateSetListener() {
            /**
             * @param view       The view associated with this listener.
             * @param year       The year that was set.
             * @param monthOfYear The month that was set (0-11) for compatibility
             *                   with {@link Calendar}.
             * @param dayOfMonth The day of the month that was set.
             */
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picker months run from 0 to 11, so one is added. The parts are not zero-padded,
                // so day 5 with month index 2 gives 5-3 followed by the year.
                String selecteDate = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                row.expiryDateField.setText(selecteDate);

                LinkedHashMap<String, String> keyValuesToBind = new LinkedHashMap<>();
                // Keys hold the ?ItemNumber and ?CustomerId tokens of the SQL text, with the
                // question mark backslash-escaped.
                keyValuesToBind.put("\\?ItemNumber", String.valueOf(row.itemNumber));
                keyValuesToBind.put("\\?CustomerId", String.valueOf(CustomerRepository.customerId));

                int checkExpiry = (int) SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(
                        "SELECT COUNT(*) From RtHeldStock Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId",
                        keyValuesToBind);
                // Zero matching rows means no held-stock record exists yet for this item and
                // customer.
                if (checkExpiry == 0) {
                    // Only the item number and the converted expiry carry data; all quantities,
                    // prices and amounts are zero and the text fields are empty.
                    OrderSummary os = new OrderSummary();
                    os.itemNumber = row.itemNumber;
                    os.caseQuantity = 0;
                    os.pieceQuantity = 0;
                    os.freeCaseQuantity = 0;
                    os.freePieceQuantity = 0;
                    os.totalQty = 0;
                    os.batchNumber = "";
                    os.manufactureDate = "";
                    os.remarks = "";
                    os.reasonCode = "";
                    os.status = "0";
                    os.caseUom = "";
                    os.pieceUom = "";
                    os.freeCaseUom = "";
                    os.freePieceUom = "";
                    os.comments = "";
                    os.unitPrice = 0;
                    os.grossAmount = 0;
                    os.discountAmount = 0;
                    os.taxAmount = 0;
                    os.netAmount = 0;
                    // The display text is converted from dd-MM-yyyy to yyyy-MM-dd, the same format
                    // the update branch writes.
                    os.expiryDate = CommonUtils.convertDateFormat(selecteDate, "dd-MM-yyyy", "yyyy-MM-dd");
                    os.selectedPosition = -1;

                    holder.activity.updateHeldStock(os);
                } else {
                    StockTakeScreenActivity screen = holder.activity;
                    String expiryDate = CommonUtils.convertDateFormat(selecteDate, "dd-MM-yyyy", "yyyy-MM-dd");
                    int itemNumber = row.itemNumber;
                    LinkedHashMap<String, String> updateValues = new LinkedHashMap<>();
                    try {
                        updateValues.put("\\?ItemNumber", String.valueOf(itemNumber));
                        updateValues.put("\\?CustomerId", String.valueOf(CustomerRepository.customerId));
                        updateValues.put("\\?ExpiryDate", expiryDate);
                        // Updates every RtHeldStock row that matches the item and customer, then
                        // refreshes the list so the new date shows.
                        SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(
                                "UPDATE RtHeldStock SET ExpiryDate = '?ExpiryDate' WHERE ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId",
                                updateValues);
                        screen.refreshAdapterView(screen.itemFilter);
                    } catch (Exception e) {
                        AppLogger.logException("updateExpiryDateHeldStock", e, screen.getClass().getSimpleName(), true);
                    } finally {
                        updateValues.clear();
                    }
                }
            }
        }, year, month, day);
        holder.datePicker.show();
    }
}
