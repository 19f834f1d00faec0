/*
 * Binds each order in the list to a row in one of two modes chosen by isCustomerHome: a compact
 * home layout with a relative date and a themed background, or a full history layout colored from
 * the order's status log. onCreateViewHolder inflates the layout for the mode, and the holder
 * looks up its views once. onBindViewHolder then fills them, loading the status log from
 * DbOrderTransaction on every bind. The log's last entry supplies the current color and status
 * name, with fixed per-status colors and CommonUtils names as fallbacks. Taps reach the listener
 * through click objects built on each bind, and the adapter itself is handed to the status-row
 * click handler.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import listeners.OrderActionListener;
import app.logging.AppLogger;
import app.model2.OrderStatusStep;
import app.model2.SurveyRecord;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.util.AppPreferences;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class OrderHistoryAdapter extends RecyclerView.Adapter {

    /**
     * One flag for the whole adapter, not one per row; each non-home bind sets it back to false
     * while collapsing that row's status details, and the adapter is passed to
     * OrderStatusClickListener.
     */
    public boolean isExpanded;
    public boolean isCustomerHome = false;
    /**
     * Passed unchanged to DbOrderTransaction.loadOrderHistoryLog on every bind; the constructor's
     * listcon value replaces the -1 default.
     */
    public int listMode = -1;
    public final OrderActionListener orderListener;
    public final Context context;
    /**
     * The caller's list object itself is stored, so the row count follows its size; it must be
     * non-null because getItemCount reads it directly.
     */
    public ArrayList<SurveyRecord> orders;

    public OrderHistoryAdapter(Context context, ArrayList<SurveyRecord> orderHistory, OrderActionListener listener, boolean homeScreen, int listcon) {

        this.context = context;
        this.orders = orderHistory;
        this.orderListener = listener;
        this.isCustomerHome = homeScreen;
        this.listMode = listcon;

    }

    @Override
    public final int getItemCount() {
        return orders.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates OrderHistoryViewHolder.
        final OrderHistoryViewHolder orderViewHolder = (OrderHistoryViewHolder) holder;

        TextView tv_ItemBalance = orderViewHolder.itemBalance;
        // Any exception before the inner blocks, such as a position past the end of orders or a
        // failing log load, lands in the outer catch and leaves the row half filled.
        try {

            AppLogger.trace("OrderHistoryListAdapter:: onBindViewHolder :: isCustomerHome ->" + isCustomerHome, "OrderHistoryListAdapter", 2, "TRACE", false);

            final ArrayList<OrderStatusStep> orderStatusList;
            final SurveyRecord o;

            o = (SurveyRecord) orders.get(position);

            // New click objects are made on every bind so each carries the position being bound
            // now, not the one the recycled holder had before.
            orderViewHolder.itemView.setOnClickListener(new ModelItemClickListener(orderListener, orders, position));
            orderViewHolder.itemView.setOnLongClickListener(new ConsumeLongClickListener());
            // A name from o.orderStatus is set first, so the row still has a status when an
            // exception skips the log-based name further down.
            orderViewHolder.itemStatus.setText(CommonUtils.getOrderStatusName(o.orderStatus));

            ImageView salesTypeIcon = orderViewHolder.salesTypeIcon;

            // The parsed HTML is joined into the string as plain text, so entities in the
            // formatted amount are decoded but no styling is kept.
            tv_ItemBalance.setText(AppConfig.currencySymbol + " " + Html.fromHtml(CommonUtils.formatDouble(o.balanceAmount)));
            // Restores the text colors captured when the holder was made, because status 2 below
            // recolors the balance and a recycled holder would otherwise keep that color.
            tv_ItemBalance.setTextColor(orderViewHolder.balanceColors);

            orderViewHolder.orderNumber.setText(o.orderNo);

            // Loaded before either branch because the non-home branch reads it for colors and for
            // the click handler, and both branches then read its last entry for the status name.
            orderStatusList = DbOrderTransaction.loadOrderHistoryLog(o.internalDocumentNo, listMode, o.formattedOrderDate);


            final TextView tv_itemCounts = ( orderViewHolder).itemCount;
            final TextView tv_itemStatusDate = ( orderViewHolder).statusDate;
            final TextView tv_ItemTotal = ( orderViewHolder).itemTotal;
            try {
                // The mode must match the one used in onCreateViewHolder, since each branch reads
                // views from its own layout; sapNoText and sapNoLayout, for example, are only
                // looked up outside home mode.
                if (isCustomerHome == true) {

                    tv_itemCounts.setText(" (" + o.detailLineCount + " " + context.getResources().getString(R.string.Text_ItemsCaps) + ")");
                    // Shown relative to now with seconds as the smallest unit, for example "5
                    // minutes ago", rather than as a formatted date.
                    tv_itemStatusDate.setText(DateUtils.getRelativeTimeSpanString(CommonUtils.parseDateTime(o.orderDate), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
                    tv_ItemTotal.setText(CommonUtils.formatDouble(o.totalAmount));

                    // Expects the main layout's background to be a LayerDrawable holding a
                    // GradientDrawable under gradientDrawble; any other background throws a cast
                    // or null error, which the catch below turns into an early return.
                    GradientDrawable gdObj = (GradientDrawable) ((LayerDrawable) orderViewHolder.mainLayout.getBackground().getCurrent()).findDrawableByLayerId(R.id.gradientDrawble).getCurrent();
                    gdObj.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
                } else {

                    tv_itemCounts.setText("(" + o.detailLineCount + " " + context.getResources().getString(R.string.Text_ItemsCaps) + ")");

                    // Rebound each time with this row's holder and its own status log, so after
                    // recycling the handler acts on the order now shown.
                    orderViewHolder.checkStatusLayout.setOnClickListener(new OrderStatusClickListener(this, orderViewHolder, orderStatusList));

                    // The last log entry is the current status. An empty log throws here, and the
                    // catch below ends the bind before the status name from the log is set.
                    String colorCode = orderStatusList.get(orderStatusList.size() - 1).colorCode;

                    LinearLayout statusIconLinLayout =  orderViewHolder.statusImageLayout;
                    LinearLayout orderStatusRowbg = ( orderViewHolder).checkStatusLayout;

                    // A non-empty code goes through Color.parseColor, which accepts forms such as
                    // "#RRGGBB" or "#AARRGGBB"; any other text throws IllegalArgumentException and
                    // ends the bind in the catch below.
                    if (colorCode != null && !colorCode.equals("")) {

                        CommonUtils.setCustomBackground(orderStatusRowbg, Color.parseColor(colorCode));

                        CommonUtils.setCustomStatusIcon(statusIconLinLayout, Color.parseColor(colorCode));

                    } else {

                        // No color code in the status log: use the default color of the order status
                        if (o.orderStatus == 7)    // submited
                        {
                            // Each known status paints the row background and the status icon the
                            // same color; only status 2 also recolors the balance text, and the
                            // reset to balanceColors earlier in the bind undoes that for the next
                            // order bound to this holder.
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_submitted));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_submitted));
                        } else if (o.orderStatus == 8)    // accepted
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_accepted));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_accepted));
                        } else if (o.orderStatus ==  0)    // confirmed
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_confirmed));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_confirmed));
                        } else if (o.orderStatus == 4)    // blocked
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_blocked));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_blocked));
                        } else if (o.orderStatus ==  2)    // canceled
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_canceled));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_canceled));
                            tv_ItemBalance.setTextColor(context.getResources().getColor(R.color.clr_order_status_canceled));
                        } else if (o.orderStatus == 3)    // Invoiced
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_invoiced));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_invoiced));
                        } else if (o.orderStatus == 1)    // Delivered
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_delivered));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_delivered));
                        } else if (o.orderStatus == 6)    // Not Delivered
                        {
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.clr_order_status_not_delivered));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.clr_order_status_not_delivered));
                        } else if (o.orderStatus == 5)
                        {
                            // Status 5 has its own olive color, separate from the eight labelled
                            // statuses.
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.background_olive));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.background_olive));
                        } else // Default
                        {
                            // Any other value, such as -1 or 9, takes red.
                            CommonUtils.setCustomBackground(orderStatusRowbg, context.getResources().getColor(R.color.bg_red));
                            CommonUtils.setCustomStatusIcon(statusIconLinLayout, context.getResources().getColor(R.color.bg_red));
                        }


                    }

                    // Status 0 shows deliveryDate and status 3 shows invoiceDate, both read as
                    // "dd/MM/yyyy". Every other status shows orderCreatedOn, read with a time
                    // part. All are shown as "dd-MMM-yyyy".
                    if (o.orderStatus == 0)
                        tv_itemStatusDate.setText(CommonUtils.convertDateFormat( o.deliveryDate,  "dd/MM/yyyy",  "dd-MMM-yyyy"));
                    else if (o.orderStatus == 3)
                        tv_itemStatusDate.setText(CommonUtils.convertDateFormat(o.invoiceDate,  "dd/MM/yyyy",  "dd-MMM-yyyy"));
                    else
                        tv_itemStatusDate.setText(CommonUtils.convertDateFormat(o.formattedOrderDate,  "dd/MM/yyyy HH:mm", "dd-MMM-yyyy"));

                    // Made visible again before the source check because a recycled holder may
                    // still have them hidden from an order with an unknown source.
                    salesTypeIcon.setVisibility(View.VISIBLE);
                    ( orderViewHolder).salesTypeBorder.setVisibility(View.VISIBLE);
                    Drawable res = null;

                    if (o.documentSource == 0) {
                        res = context.getResources().getDrawable(R.drawable.order_user);
                        salesTypeIcon.setImageDrawable(res);
                    } else if (o.documentSource == 1) {
                        res = context.getResources().getDrawable(R.drawable.order_phone);
                        salesTypeIcon.setImageDrawable(res);
                    } else if (o.documentSource
                            == 2) {
                        res = context.getResources().getDrawable(R.drawable.order_telesales);
                        salesTypeIcon.setImageDrawable(res);
                    } else {
                        // Any documentSource other than 0, 1 or 2 hides both the icon and its
                        // border; INVISIBLE keeps their space so the row layout does not shift.
                        salesTypeIcon.setVisibility(View.INVISIBLE);
                        View salesTypeBar = ( orderViewHolder).salesTypeBorder;
                        salesTypeBar.setVisibility(View.INVISIBLE);
                    }


                    // Show the total for invoiced orders
                    LinearLayout lin_total = ( orderViewHolder).totalLayout;
                    // Only status 3 rows show the total here, while home mode always sets it.
                    if (o.orderStatus ==  3) {
                        lin_total.setVisibility(View.VISIBLE);
                        tv_ItemTotal.setText(CommonUtils.formatDouble(o.totalAmount));
                    } else
                        lin_total.setVisibility(View.GONE);

                    // Show sap order no
                    LinearLayout lin_sapNo = ( orderViewHolder).sapNoLayout;
                    // A null or empty sapNo hides the whole section, so no number from a recycled
                    // row stays visible.
                    if (o.sapNo != null && !o.sapNo.isEmpty()) {
                        lin_sapNo.setVisibility(View.VISIBLE);
                        ( orderViewHolder).sapNoText.setText(o.sapNo);
                    } else {
                        lin_sapNo.setVisibility(View.GONE);
                    }

                    // Show arrow icon on orders with status records.
                    ImageView iv_checkStatus = ( orderViewHolder).checkStatusIcon;
                    if (orderStatusList.size() > 0)
                        iv_checkStatus.setVisibility(View.VISIBLE);
                    else
                        iv_checkStatus.setVisibility(View.GONE);

                    // Hide status details log
                    isExpanded = false;
                    // Collapsing is part of every bind: detail rows added to orderStatusRow for an
                    // earlier order are removed, the details section is hidden and the arrow is
                    // reset to point down, so a recycled holder never opens already expanded.
                    LinearLayout orderStatusRow = ( orderViewHolder).orderStatusRow;
                    orderStatusRow.removeAllViewsInLayout();
                    LinearLayout orderStatusLayout = ( orderViewHolder).orderStatusLayout;
                    orderStatusLayout.setVisibility(View.GONE);
                    iv_checkStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));

                    // Show order remarks
                    String orderRemarks = o.remarks;
                    TextView tv_Remarks = ( orderViewHolder).remarksText;
                    LinearLayout lin_rmrks = ( orderViewHolder).remarksLayout;

                    // Null and empty remarks both hide the section; remarks made only of spaces
                    // still show it.
                    if (orderRemarks == null || orderRemarks.isEmpty())
                        lin_rmrks.setVisibility(View.GONE);
                    else {
                        lin_rmrks.setVisibility(View.VISIBLE);
                        tv_Remarks.setText(o.remarks);
                    }


                }


            } catch (Exception e) {
                // Returning here skips the status name from the log, so this row keeps the name
                // for o.orderStatus.
                AppLogger.logException("OrderHistoryListAdapter:: onBindViewHolder ", e, "OrderHistoryListAdapter", true);
                return;
            }


            // Show the current status name
            try {

                String currentStatus = "";
                // The local name is used when a language is set and is not English, compared
                // without case; a null or empty language, or "english" in any case, picks
                // statusName.
                if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English"))
                    currentStatus = ((OrderStatusStep) orderStatusList.get(orderStatusList.size() - 1)).statusNameLocal;
                else
                    currentStatus = ((OrderStatusStep) orderStatusList.get(orderStatusList.size() - 1)).statusName;

                // A null, empty or blank name falls back to the name for o.orderStatus.
                if (currentStatus != null)
                    currentStatus = currentStatus.trim();
                // For example, a log name of "  " trims to "" and the row shows the CommonUtils
                // name for o.orderStatus instead.
                if (currentStatus == null || currentStatus.equalsIgnoreCase(""))
                    currentStatus = CommonUtils.getOrderStatusName(o.orderStatus);

                orderViewHolder.itemStatus.setText(currentStatus);

            } catch (Exception e) {
                AppLogger.logException("OrderHistoryListAdapter:: onBindViewHolder ", e, "OrderHistoryListAdapter", true);
                // Returning here leaves the name from o.orderStatus in place; in home mode this
                // also covers an empty log, since that branch never indexes the log before this
                // point.
                return;

            }


        } catch (
                Exception e) {
            AppLogger.logException("OrderHistoryListAdapter:: onBindViewHolder ", e, "OrderHistoryListAdapter", true);
        }


    }

    /**
     * viewType is not used; the layout is picked from isCustomerHome, so holders made before that
     * flag changes keep the other layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (isCustomerHome == true) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_history_row, parent, false);

        } else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orderhistory_row, parent, false);

        return new OrderHistoryViewHolder(view);
    }


    /**
     * An inner, non-static class so its constructor can read the adapter's isCustomerHome when
     * deciding which views to look up.
     */
    public final class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView orderNumber;
        public final TextView itemCount;
        public final TextView itemBalance;
        public final ColorStateList balanceColors;
        public final TextView itemStatus;
        public final ImageView salesTypeIcon;
        public final LinearLayout statusImageLayout;
        public final TextView statusDate;
        public final TextView itemTotal;
        public final LinearLayout mainLayout;
        public final LinearLayout checkStatusLayout;
        public final ImageView checkStatusIcon;
        public final LinearLayout orderStatusLayout;
        public final LinearLayout orderStatusRow;
        public final TextView remarksText;
        public final LinearLayout remarksLayout;
        public final View salesTypeBorder;
        public TextView sapNoText;
        public LinearLayout sapNoLayout;
        public final LinearLayout totalLayout;

        public OrderHistoryViewHolder(View view) {
            super(view);
            orderNumber = view.findViewById(R.id.tv_orderno);
            itemCount = view.findViewById(R.id.tv_itemCounts);
            itemBalance = view.findViewById(R.id.tv_ItemBalance);
            // Captured once from the freshly inflated layout so every bind can reset the balance
            // to its default colors.
            balanceColors = itemBalance.getTextColors();
            itemStatus = view.findViewById(R.id.tv_itemSatus);
            statusDate = view.findViewById(R.id.tv_itemStatusdate);

            TextView tv_lbl_Total = view.findViewById(R.id.tv_TotalLbl);
            itemTotal = view.findViewById(R.id.tv_ItemTotal);
            salesTypeIcon = view.findViewById(R.id.ivSalesType);
            totalLayout = view.findViewById(R.id.linTotal);
            mainLayout = view.findViewById(R.id.llMainLayout);
            checkStatusLayout = view.findViewById(R.id.checkStatusLin);
            checkStatusIcon = view.findViewById(R.id.checkStatusImg);
            orderStatusLayout = view.findViewById(R.id.orderStatusLin);
            orderStatusRow = view.findViewById(R.id.orderStatusRow);
            remarksText = view.findViewById(R.id.tvTextRemarks);
            remarksLayout = view.findViewById(R.id.llOrdRemarks);
            statusImageLayout = view.findViewById(R.id.ivStatusImg);
            salesTypeBorder = view.findViewById(R.id.vSalesTypeBdr);

            // sapNoText and sapNoLayout are looked up only for the history layout; in home mode
            // both stay null, and the home branch of the bind never reads them.
            if (!(isCustomerHome)) {
                sapNoText = view.findViewById(R.id.tv_SapNo);
                sapNoLayout = view.findViewById(R.id.linSapNo);
            }
        }
    }
}
