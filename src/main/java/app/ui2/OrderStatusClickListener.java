/*
 * Toggles the status timeline under an order history row. Each click first clears the row's status
 * container. Then it either rebuilds one order_status_row per OrderStatusStep, or hides the
 * container. A rebuilt row gets a colored border, an image loaded through Glide with a
 * status-based placeholder, a language-dependent status name and a time. The adapter's shared
 * isExpanded flag records the last toggle made by any row.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.model2.OrderStatusStep;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.AppPreferences;
import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class OrderStatusClickListener implements View.OnClickListener {
    public final OrderHistoryAdapter adapter;
    public final OrderHistoryAdapter.OrderHistoryViewHolder holder;
    public final ArrayList statusList;

    public OrderStatusClickListener(OrderHistoryAdapter adapterRef, OrderHistoryAdapter.OrderHistoryViewHolder viewHolder, ArrayList statusDetails) {
        this.adapter = adapterRef;
        this.holder = viewHolder;
        this.statusList = statusDetails;
    }

    @Override
    public final void onClick(View v_) {
        OrderHistoryAdapter.OrderHistoryViewHolder orderHistoryViewHolder = this.holder;
        // A row counts as expanded only when its container is visible and already holds rows. This
        // state must be read before removeAllViewsInLayout empties the container.
        boolean rowExpanded = orderHistoryViewHolder.orderStatusLayout.getVisibility() == View.VISIBLE
                && orderHistoryViewHolder.orderStatusRow.getChildCount() > 0;
        // Clearing first means re-expanding never duplicates rows, and collapsing leaves the
        // container empty.
        orderHistoryViewHolder.orderStatusRow.removeAllViewsInLayout();
        OrderHistoryAdapter orderHistoryAdapter = this.adapter;
        Context _context = orderHistoryAdapter.context;
        // The down arrow is set before the branch, and only the expand path replaces it with the
        // up arrow.
        orderHistoryViewHolder.checkStatusIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.down_arrow));

        ArrayList statusList = this.statusList;

        // Each row decides from its own timeline whether to expand or collapse. A null or empty
        // list always collapses.
        if (statusList != null && statusList.size() > 0 && !rowExpanded) {
            orderHistoryViewHolder.checkStatusIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.up_arrow));
            orderHistoryAdapter.isExpanded = true;
            LayoutInflater rowInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            orderHistoryViewHolder.orderStatusLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < statusList.size(); i++) {
                int currentStatus = ((OrderStatusStep) statusList.get(i)).status;
                // The row is inflated with a null parent, so its root layout parameters from XML
                // are dropped. addView then gives it the container's default parameters.
                View row = rowInflater.inflate(R.layout.order_status_row, null);
                LinearLayout llStatuImg = row.findViewById(R.id.statusImgCircle);
                ImageView statusImg = row.findViewById(R.id.statusImg);
                TextView tvStatus = row.findViewById(R.id.statusTxt);
                TextView tvTime = row.findViewById(R.id.statusTimeTxt);
                // Statuses 2, 4 and 6 get a red circle border, and every other status value gets
                // green.
                if (currentStatus != 4 && currentStatus != 2 && currentStatus != 6) {
                    llStatuImg.setBackgroundResource(R.drawable.circle_border_green);
                } else {
                    llStatuImg.setBackgroundResource(R.drawable.circle_border_red);
                }
                String strStatusImg = ((OrderStatusStep) statusList.get(i)).statusImageUrl;

                ImageOptionsBase<ImageOptions> options = new ImageOptions();
                // The placeholder is shown while statusImageUrl loads. Values 5 and 7, anything
                // above 8 and negative values all fall to the submitted image.
                int drawable_id;
                switch (currentStatus) {
                    case 0:
                        drawable_id = R.mipmap.accepted;
                        break;
                    case 1:
                        drawable_id = R.mipmap.delivery;
                        break;
                    case 2:
                        drawable_id = R.mipmap.cancel;
                        break;
                    case 3:
                        drawable_id = R.mipmap.invoice;
                        break;
                    case 4:
                        drawable_id = R.mipmap.block;
                        break;
                    case 6:
                        drawable_id = R.mipmap.delivery;
                        break;
                    case 8:
                        drawable_id = R.mipmap.accepted;
                        break;
                    default:
                        drawable_id = R.mipmap.submited;
                }
                options.placeholder(drawable_id);
                options.centerCrop();
                Glide.with(_context).load(strStatusImg).apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade()).into(statusImg);

                String pgmLang = AppPreferences.language;
                String status;
                // A null, empty or "English" setting, in any case, shows statusName. Every other
                // language shows statusNameLocal.
                if (pgmLang == null || pgmLang.length() == 0 || AppPreferences.language.equalsIgnoreCase("English")) {
                    status = ((OrderStatusStep) statusList.get(i)).statusName;
                } else {
                    status = ((OrderStatusStep) statusList.get(i)).statusNameLocal;
                }
                tvStatus.setText(status);
                tvTime.setText(((OrderStatusStep) statusList.get(i)).modifiedDateTime);
                orderHistoryViewHolder.orderStatusRow.addView(row);
            }
        } else {
            // Collapsing is also the path for a null or empty timeline, even when the row was not
            // expanded.
            orderHistoryAdapter.isExpanded = false;
            orderHistoryViewHolder.orderStatusLayout.setVisibility(View.GONE);
        }
    }
}
