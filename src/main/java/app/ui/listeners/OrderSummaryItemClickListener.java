package app.ui.listeners;

import android.content.Intent;

import app.callbacks.ItemActionListener;
import app.logging.AppLogger;
import app.model2.RouteRecord;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

import java.util.ArrayList;

/**
 * Outside selection mode, a tap opens product details for the row. In selection mode, it toggles
 * the row's locked flag.
 */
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
                if (RouteRecord.current == null)
                    RouteRecord.current = new RouteRecord();
                // The same static instance is overwritten on every tap, so anything still holding
                // it sees the newest row.
                RouteRecord record = RouteRecord.current;

                record.key = ((RouteRecord) bs.get(position)).key;

                record.summary = ((RouteRecord)bs.get(position)).summary;

                record.rank = ((RouteRecord)bs.get(position)).rank;

                record.owner = ((RouteRecord)bs.get(position)).owner;

                record.code = ((RouteRecord)bs.get(position)).code;

                record.format = ((RouteRecord)bs.get(position)).format;

                record.length = ((RouteRecord)bs.get(position)).length;

                record.heading = ((RouteRecord)bs.get(position)).heading;

                // altitude is heading times length rounded to 2 decimals, e.g. heading 3 and
                // length 1.5 give 4.5.
                record.altitude = CommonUtils.roundDecimal(((RouteRecord)bs.get(position)).heading * ((RouteRecord)bs.get(position)).length,2);

                record.pageNumber = ((RouteRecord)bs.get(position)).pageNumber;

                record.prefix = ((RouteRecord)bs.get(position)).prefix;

                record.drift = ((RouteRecord)bs.get(position)).drift;

                record.sourceUrl = ((RouteRecord)bs.get(position)).message;

                record.category = ((RouteRecord)bs.get(position)).category;

                record.index = ((RouteRecord)bs.get(position)).index;

                record.title = ((RouteRecord)bs.get(position)).title;

                record.offsetX = ((RouteRecord)bs.get(position)).offsetX;

                record.elevation = ((RouteRecord)bs.get(position)).elevation;

                record.depth = ((RouteRecord)bs.get(position)).depth;

                record.gain = ((RouteRecord)bs.get(position)).gain;

                quantityScreenIntent.putExtra(strCallerName, record);
                quantityScreenIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "OrderSummaryActivity");
                // Request code 111 marks this launch when the result comes back to
                // OrderSummaryActivity.
                activity.startActivityForResult(quantityScreenIntent, 111);
                AppLogger.trace("onItemClick:"+record.format, "OrderSummaryActivity", 2, "TRACE", false);

            } catch (Exception e)
            {
                // A bad cast or a bad position is only logged, and no screen opens.
                AppLogger.logException("onItemClick ",e,"OrderSummaryActivity",true);
            }
        }
        else
        {
            try
            {
                if (activity.isEditable)
                {
                    // Toggling works only in editable mode, and only on rows whose sequence is not
                    // 1 and whose step is not 0.
                    if (((RouteRecord) bs.get(position)).sequence != 1 && ((RouteRecord) bs.get(position)).step != 0)
                    {
                        if (((RouteRecord) bs.get(position)).locked)
                            ((RouteRecord) bs.get(position)).locked = false;
                        else
                            ((RouteRecord) bs.get(position)).locked = true;

                        for (RouteRecord item : (ArrayList<RouteRecord>) bs) {
                            boolean locked = item.locked;
                        }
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
