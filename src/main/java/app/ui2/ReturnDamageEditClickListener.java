package app.ui2;

import android.content.Intent;
import android.view.View;

import app.callbacks.OnReturnItemListener;
import app.logging.AppLogger;
import app.model2.RouteRecord;
import app.sales.RouteSettings;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import app.ui.listeners.ReturnDamageSummaryItemListener;

import java.util.ArrayList;

/**
 * Handles an edit tap on a return/damage summary row.
 */
public final class ReturnDamageEditClickListener extends DebouncedViewClickListener {
    public final OnReturnItemListener holder;
    public final ArrayList list;
    public final int position;

    public ReturnDamageEditClickListener(OnReturnItemListener holder, ArrayList list, int position) {
        this.holder = holder;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        // Taps are ignored unless itemEditRestriction is 0.
        if (RouteSettings.itemEditRestriction == 0) {
            ReturnDamageSummaryItemListener itemHolder = (ReturnDamageSummaryItemListener) this.holder;
            ReturnDamageSummaryActivity activity = itemHolder.activity;
            ArrayList list = this.list;
            int position = this.position;
            try {
                // While the reason panel is visible, a tap flips the row's locked flag and
                // refreshes only that row. It can still go on to open the details screen below.
                if (activity.reasonPanelVisible) {
                    if (((RouteRecord) list.get(position)).locked) {
                        ((RouteRecord) list.get(position)).locked = false;
                    } else {
                        ((RouteRecord) list.get(position)).locked = true;
                    }
                    for (RouteRecord record : (ArrayList<RouteRecord>) list) {
                        boolean locked = record.locked;
                    }
                    ReturnDamageSummaryAdapter summaryAdapter = activity.presenter;
                    summaryAdapter.notifyItemChanged(position);
                }
                // Rows opened from a transaction never open the details screen.
                if (!activity.fromTransaction) {
                    Intent intent = new Intent(activity, ProductDetailsActivity.class);
                    // Shared instance reused to pass the selected item to the details screen
                    if (RouteRecord.current == null) {
                        RouteRecord.current = new RouteRecord();
                    }
                    // Every field is overwritten on the one shared instance, so any earlier holder
                    // of this reference sees the new values.
                    RouteRecord detail = RouteRecord.current;
                    detail.key = ((RouteRecord) list.get(position)).key;
                    detail.summary = ((RouteRecord) list.get(position)).summary;
                    // The record's rank is stored as the detail's level.
                    detail.level = ((RouteRecord) list.get(position)).rank;
                    detail.owner = ((RouteRecord) list.get(position)).owner;
                    detail.code = ((RouteRecord) list.get(position)).code;
                    detail.format = ((RouteRecord) list.get(position)).format;
                    detail.length = ((RouteRecord) list.get(position)).length;
                    detail.heading = ((RouteRecord) list.get(position)).heading;
                    // This is heading times length, rounded to two places. For example, heading
                    // 2.5 and length 3 give 7.5.
                    detail.altitude = CommonUtils.roundDecimal(((RouteRecord) list.get(position)).heading * ((RouteRecord) list.get(position)).length, 2);
                    detail.pageNumber = ((RouteRecord) list.get(position)).pageNumber;
                    detail.prefix = ((RouteRecord) list.get(position)).prefix;
                    detail.drift = ((RouteRecord) list.get(position)).drift;
                    // The record's message is carried in sourceUrl.
                    detail.sourceUrl = ((RouteRecord) list.get(position)).message;
                    detail.category = ((RouteRecord) list.get(position)).category;
                    detail.country = ((RouteRecord) list.get(position)).country;
                    detail.region = ((RouteRecord) list.get(position)).region;
                    detail.title = ((RouteRecord) list.get(position)).title;
                    detail.offsetX = ((RouteRecord) list.get(position)).offsetX;
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.inputqty", detail);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "ReturnDamageSummaryActivity");
                    // Request code 111 identifies this result when the summary screen gets it
                    // back.
                    activity.startActivityForResult(intent, 111);
                    AppLogger.trace(new StringBuilder("onItemEditClick:").append(detail.format).toString(),
                            "ReturnDamageSummaryActivity", 2, "TRACE", false);
                }
            } catch (Exception e) {
                // Errors such as a position beyond the list end are logged, and the tap has no
                // further effect.
                AppLogger.logException("setOnItemClickListener", e, "ReturnDamageSummaryActivity", true);
            }
        }
    }
}
