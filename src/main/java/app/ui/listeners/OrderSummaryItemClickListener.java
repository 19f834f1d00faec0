/*
 * Handles taps on order summary rows in two modes. Outside selection mode, the tapped item's
 * fields are copied into the shared TransactionItem.current. That record is then sent to
 * ProductDetailsActivity, whose result comes back to the activity under request code 111. In
 * selection mode, and only when the summary is editable, the tap flips the row's locked flag and
 * redraws that row.
 */
package app.ui.listeners;

import android.content.Intent;

import app.callbacks.ItemActionListener;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

import java.util.ArrayList;

public final class OrderSummaryItemClickListener implements ItemActionListener {
    public final OrderSummaryActivity activity;
    public OrderSummaryItemClickListener(OrderSummaryActivity activity){
        this.activity=activity;
    }

    @Override
    public void onItemClick(int position, ArrayList bs) {

        if (!activity.isSelectionMode)
        {
            try
            {
                String strCallerName = "com.evdenor.xnappsalesng.intentdata.inputqty";
                Intent quantityScreenIntent = new Intent(activity, ProductDetailsActivity.class);

                // one shared record is filled and handed to the details screen
                if (TransactionItem.current == null)
                    TransactionItem.current = new TransactionItem();
                // TransactionItem.current is static and reused on every tap, so each click
                // overwrites the values written by the previous one.
                TransactionItem record = TransactionItem.current;

                record.key = ((TransactionItem) bs.get(position)).key;

                record.summary = ((TransactionItem)bs.get(position)).summary;

                record.rank = ((TransactionItem)bs.get(position)).rank;

                record.owner = ((TransactionItem)bs.get(position)).owner;

                record.code = ((TransactionItem)bs.get(position)).code;

                record.format = ((TransactionItem)bs.get(position)).format;

                record.length = ((TransactionItem)bs.get(position)).length;

                record.heading = ((TransactionItem)bs.get(position)).heading;

                // altitude is derived rather than copied: heading times length, rounded to two
                // places. For example, heading 2.5 and length 3 give 7.5.
                record.altitude = CommonUtils.roundDecimal(((TransactionItem)bs.get(position)).heading * ((TransactionItem)bs.get(position)).length,2);

                record.pageNumber = ((TransactionItem)bs.get(position)).pageNumber;

                record.prefix = ((TransactionItem)bs.get(position)).prefix;

                record.drift = ((TransactionItem)bs.get(position)).drift;

                // sourceUrl is filled from the source item's message field.
                record.sourceUrl = ((TransactionItem)bs.get(position)).message;

                record.category = ((TransactionItem)bs.get(position)).category;

                record.index = ((TransactionItem)bs.get(position)).index;

                record.title = ((TransactionItem)bs.get(position)).title;

                record.offsetX = ((TransactionItem)bs.get(position)).offsetX;

                record.elevation = ((TransactionItem)bs.get(position)).elevation;

                record.depth = ((TransactionItem)bs.get(position)).depth;

                record.gain = ((TransactionItem)bs.get(position)).gain;

                quantityScreenIntent.putExtra(strCallerName, record);
                quantityScreenIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "OrderSummaryActivity");
                activity.startActivityForResult(quantityScreenIntent, 111);
                AppLogger.trace("onItemClick:"+record.format, "OrderSummaryActivity", 2, "TRACE", false);

            } catch (Exception e)
            {
                // Any failure while copying, such as a position outside bs or an element that is
                // not a TransactionItem, is only logged, and no screen opens.
                AppLogger.logException("onItemClick ",e,"OrderSummaryActivity",true);
            }
        }
        else
        {
            try
            {
                if (activity.isEditable)
                {
                    // Rows with sequence 1 or step 0 cannot be toggled, so taps on them change
                    // nothing.
                    if (((TransactionItem) bs.get(position)).sequence != 1 && ((TransactionItem) bs.get(position)).step != 0)
                    {
                        if (((TransactionItem) bs.get(position)).locked)
                            ((TransactionItem) bs.get(position)).locked = false;
                        else
                            ((TransactionItem) bs.get(position)).locked = true;

                        for (TransactionItem item : (ArrayList<TransactionItem>) bs) {
                            boolean locked = item.locked;
                        }
                        // Only the tapped row is redrawn, because only its flag changed.
                        activity.orderSummaryAdapter.notifyItemChanged(position);
                    }
                }
            } catch (Exception e)
            {
                AppLogger.logException("setOnItemClickListener",e,"OrderSummaryActivity",true);
            }
        }

    }
}
