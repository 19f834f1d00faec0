/*
 * Feeds a RecyclerView with one row per TransactionItem of the order summary. onCreateViewHolder
 * inflates a row layout and wraps it in ItemViewHolder. onBindViewHolder fills the text, image,
 * prices and box visibility from the item and from static AppConfig and RouteSettings flags, then
 * calls bindListeners so the row's views get handlers that capture the list and position. The
 * adapter keeps one items list for its whole life, and updateList refills it in place. The shared
 * dialogBuilder and deleteDialog fields are used by DeleteClickListener, and binding may write
 * lineTotal and summary2 back into the item.
 */
package app.ui2;

import app.visit.RouteVisitRepository;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import app.ui.listeners.OrderSummaryItemClickListener;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.DebouncedViewClickListener;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.db2.DbCommon;
import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.settings.UnitMeasureUtils;
import app.promotion.OrderCalculator;
import app.promotion.TaxCalculator;
import app.features.DatabaseQuery;
import app.logging.AppLogger;
import app.callbacks.ItemActionListener;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public final class OrderSummaryAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * This same list instance is read by getItemCount, by binding and by every row handler, so
     * refilling it changes what existing handlers see.
     */
    public final ArrayList<TransactionItem> items;
    /**
     * One builder serves every delete confirmation, and each prompt sets a new view on it before
     * creating a dialog.
     */
    public final AlertDialog.Builder dialogBuilder;
    /**
     * Written on every onCreateViewHolder call. When inflation throws, the row inflated by an
     * earlier call is what gets wrapped.
     */
    public View inflatedRow;
    public final boolean showNotes;
    public final boolean hideRemove;
    /**
     * Not final, because updateList changes it before a full redraw.
     */
    public boolean showTicks;
    /**
     * Its clearPreviousPromotion is called when the user presses OK in a row's next-slab dialog.
     */
    public final OrderCalculator promoListener;
    public final ItemActionListener listener;
    /**
     * Set by DeleteClickListener to the confirmation dialog it last created and showed.
     */
    public AlertDialog deleteDialog;

    public OrderSummaryAdapter(final Context context, final ArrayList<TransactionItem> items, final OrderSummaryItemClickListener listener, final boolean showNotes, final boolean hideRemove, final boolean showTicks, final OrderCalculator orderCalculator) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.showNotes = showNotes;
        this.hideRemove = hideRemove;
        this.showTicks = showTicks;
        this.promoListener = orderCalculator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        try {
            // attachToRoot is false so that RecyclerView attaches the row itself; the parent is
            // passed only for layout parameters.
            inflatedRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordertaken_item_row, parent, false);
        } catch (Exception exception) {
            AppLogger.logException("onCreateViewHolder", exception, "OrderSummaryAdapter", true);
        }
        return new ItemViewHolder(inflatedRow);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Holders always come from onCreateViewHolder, which makes this cast hold.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final ArrayList<TransactionItem> items = this.items;

        // The whole bind is in one try block, so an exception midway leaves the remaining views of
        // the row as they were and is only logged.
        try {
            final TransactionItem currentItem = items.get(position);
            final TextView descriptionText = itemHolder.descriptionText;
            final View spotDiscountBox = itemHolder.spotDiscountBox;
            descriptionText.setText(currentItem.format);
            final BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.category_default);
            final boolean showTicks = this.showTicks;
            final ImageView checkBox = itemHolder.checkBox;
            // A tick shows only when showTicks is on, the item's sequence is 0 and its step is
            // positive. It is green when the item is locked and grey otherwise. For example,
            // sequence 0, step 2 and unlocked gives a grey tick, while sequence 1 hides it.
            if (showTicks) {
                checkBox.setVisibility(View.VISIBLE);
                if (currentItem.sequence == 0 && currentItem.step > 0) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (currentItem.locked) {
                        checkBox.setImageResource(R.drawable.tick_green);
                    } else {
                        checkBox.setImageResource(R.drawable.tick_grey);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            final String images = currentItem.provider;
            String imageUrl = images;
            if (images != null) {
                // The provider field may list several images separated by semicolons with optional
                // spaces around them, and only the first is loaded. For example, "a.jpg ; b.jpg"
                // loads a.jpg.
                String[] imageArray = images.split("\\s*;\\s*");
                if (imageArray.length > 0 && !imageArray[0].isEmpty()) {
                    imageUrl = imageArray[0];
                }
            }

            final Context context = this.context;
            final ImageView itemImage = itemHolder.itemImage;
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Glide's signature includes the item code, so its cache keeps separate entries
                // for the same URL under different codes.
                imageOptions.signature(new ObjectKey(currentItem.code));
                imageOptions.centerCrop();
                imageOptions.fitCenter();
                Glide.with(context).load(imageUrl).apply(imageOptions).into(itemImage);

            } else {
                // Rows without an image URL show the default category picture instead of a loaded
                // image.
                itemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.category_default));
            }

            itemImage.setOnClickListener(new ImageClickListener(this, currentItem));

            // The unit price starts from density and may then go through tax and net-price
            // adjustments before it is shown.
            double displayAmount = currentItem.density;

            // With tax display on, inclusive mode adds calculateOutletTax's result to the price,
            // and the other mode replaces the price with getDisplayTax's result.
            if (AppConfig.taxDisplayEnabled == 1) {
                if (AppConfig.taxInclusiveDisplay == 1) {
                    // return values are not used here
                    TaxCalculator.getInstance();
                    new ArrayList<>();
                    RouteVisitRepository.instance();
                    new ArrayList<>();
                    displayAmount += TaxCalculator.calculateOutletTax(displayAmount, false);
                } else {
                    TaxCalculator.getInstance();
                    new ArrayList<>();
                    RouteVisitRepository.instance();
                    new ArrayList<>();
                    displayAmount = TaxCalculator.getDisplayTax(displayAmount, currentItem.index, currentItem.extra, currentItem.pageNumber, displayAmount, false);
                }
            }

            // In net price mode a positive amount has the default unit price subtracted and is
            // rounded to amountDecimals. For example, 12.0 minus 2.5 shows 9.5. Zero or negative
            // amounts are shown unrounded and unadjusted.
            if (AppConfig.netPriceMode == 1) {
                if (displayAmount > 0.0) {
                    displayAmount -= calculateDefaultUomPrice(context, currentItem);
                    itemHolder.unitPriceText.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(displayAmount, SessionLoader.amountDecimals)));

                } else {
                    itemHolder.unitPriceText.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(displayAmount));
                }
            } else {
                itemHolder.unitPriceText.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(displayAmount));
            }

            if (AppConfig.autoComputeTotals == 1) {
                // Worked example: distance 10, perimeter 2, width 3, offsetZ 1, area 0.5 and
                // height 4 give (10 + 2 - 4 + 0.5) * 4 = 34. The formatted result overwrites
                // summary2 on every bind.
                currentItem.lineTotal = (currentItem.distance + currentItem.perimeter - (currentItem.width + currentItem.offsetZ) + currentItem.area)
                        * currentItem.height;
                currentItem.summary2 = CommonUtils.formatNumber(currentItem.lineTotal, SessionLoader.amountDecimals);
            }

            // Null amount fields are shown as zero formatted to amountDecimals. The MRP is always
            // looked up from DbCommon by the item's pageNumber.
            itemHolder.totalText.setText(AppConfig.currencySymbol + " " + (currentItem.summary2 == null ? CommonUtils.formatNumber(0, SessionLoader.amountDecimals) : currentItem.summary2));
            itemHolder.discountText.setText(AppConfig.currencySymbol + " " + (currentItem.noteA == null ? CommonUtils.formatNumber(0, SessionLoader.amountDecimals) : currentItem.noteA));
            itemHolder.taxText.setText(AppConfig.currencySymbol + " " + (currentItem.noteB == null ? CommonUtils.formatNumber(0, SessionLoader.amountDecimals) : currentItem.noteB));
            itemHolder.grossText.setText(AppConfig.currencySymbol + " " + (currentItem.noteC == null ? CommonUtils.formatNumber(0, SessionLoader.amountDecimals) : currentItem.noteC));
            itemHolder.mrpText.setText(AppConfig.currencySymbol + " " + (CommonUtils.formatNumber(DbCommon.getMrp(currentItem.pageNumber), SessionLoader.amountDecimals)));

            // A null, empty or English language pairs the quantities with the prompt labels, and
            // any other language uses the hint labels with the same quantities.
            if (AppPreferences.language == null || (AppPreferences.language.length() == 0) || AppPreferences.language.equalsIgnoreCase("English")) {
                itemHolder.unitsText.setText(Html.fromHtml(this.buildUomHtml(currentItem.suffix, currentItem.prompt)));

            } else {
                itemHolder.unitsText.setText(Html.fromHtml(this.buildUomHtml(currentItem.suffix, currentItem.hint)));
            }

            final int visibility;
            final View confirmedQtyBox = itemHolder.confirmedQtyBox;
            // The confirmed-quantity box shows only when notes are enabled, param398 is 1 and the
            // item's source is null or empty. For example, a source of "X" hides the box even with
            // both flags on.
            if (this.showNotes && RouteSettings.param398 == 1) {
                final String notes = currentItem.source;
                if (notes == null || notes.isEmpty()) {
                    visibility = View.VISIBLE;
                    itemHolder.confirmedUnitsText.setText(Html.fromHtml(this.buildUomHtml(currentItem.tagline, currentItem.prompt)));
                } else {
                    visibility = View.GONE;
                }
            } else {
                visibility = View.GONE;
            }

            confirmedQtyBox.setVisibility(visibility);
            // Handlers are rebuilt on every bind so they capture this bind's position.
            itemHolder.bindListeners(items, listener, position);
            final View bottomDivider = itemHolder.bottomDivider;
            // Only the last row shows the bottom divider.
            bottomDivider.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);

            // Rows with sequence 1 or category 5 show the free box instead of the amount boxes.
            // Category 5 is labelled as premium items and the rest as free goods. For example,
            // sequence 0 with category 2 shows the gross, promotion, tax and total boxes.
            if (currentItem.sequence != 1 && currentItem.category != 5) {
                itemHolder.grossBox.setVisibility(View.VISIBLE);
                itemHolder.promoBox.setVisibility(View.VISIBLE);
                itemHolder.taxBox.setVisibility(View.VISIBLE);
                itemHolder.totalBox.setVisibility(View.VISIBLE);
                itemHolder.freeBox.setVisibility(View.GONE);
                // On amount rows with notes enabled, the edit and remove controls are hidden.
                if (this.showNotes) {
                    itemHolder.editRemoveBox.setVisibility(View.GONE);
                }
            } else {
                itemHolder.grossBox.setVisibility(View.GONE);
                itemHolder.promoBox.setVisibility(View.GONE);
                itemHolder.taxBox.setVisibility(View.GONE);
                itemHolder.totalBox.setVisibility(View.GONE);
                itemHolder.freeBox.setVisibility(View.VISIBLE);
                final TextView promototal = itemHolder.promoTotalText;
                if (currentItem.category == 5) {
                    promototal.setText(R.string.TitleText_PremiumItems);
                } else {
                    promototal.setText(R.string.LblText_FreeGoods);
                }
            }

            // This runs after the branch above, so the tax box is hidden whenever noteB is null or
            // area is at most zero, even on amount rows.
            if (currentItem.noteB == null || currentItem.area <= 0.0) {
                itemHolder.taxBox.setVisibility(View.GONE);
            }

            // hideRemove hides edit and remove on every row type, whatever the earlier steps set.
            if (hideRemove) {
                itemHolder.editRemoveBox.setVisibility(View.GONE);
            }

            // The slab-difference icon shows only when the feature is on and dip is positive;
            // otherwise the icon and the promotion amount text are both hidden.
            if (AppConfig.showSlabDifference == 1 && currentItem.dip > 0) {
                final ImageView imgPromotion = itemHolder.promoIcon;
                imgPromotion.setVisibility(View.VISIBLE);
                imgPromotion.setBackgroundResource(R.drawable.lv_promo_difference_icon);
            } else {
                itemHolder.promoAmountText.setVisibility(View.GONE);
                itemHolder.promoIcon.setVisibility(View.GONE);
            }

            spotDiscountBox.setVisibility(AppConfig.spotDiscountEnabled > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception exception) {
            AppLogger.logException("onBindViewHolder", exception, "OrderSummaryAdapter", true);
        }
    }

    /**
     * Returning the position gives each position its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public long getItemId(final int position) {
        // The id equals the position, so ids shift whenever rows before it are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns a price for the default unit of measure. It first looks for the item's unit whose
     * name or label matches AppPreferences.defaultUom, ignoring case. If no unit matches, it uses
     * the last waypoint, or columnIndex over rowIndex when there are no waypoints. In each case
     * the price is numerator over denominator times width when uomPriceMode is 1. For example,
     * numerator 12, denominator 1 and width 0.5 give 6.0. In any other case, including a match
     * with another mode, or an exception, it returns width unchanged.
     */
    public static double calculateDefaultUomPrice(final Context context, final TransactionItem item) {

        try {
            double calcUomPrice;
            boolean quantityDataFound = false;
            final String defaultUom = AppPreferences.defaultUom.toUpperCase();
            final ArrayList<ItemUnit> routeQty = UnitMeasureUtils.getAllBuomByItemCodeDefault(context, item.summary);
            for (int i = 0; i < routeQty.size(); i++) {
                if (defaultUom.equals(routeQty.get(i).name.toUpperCase()) || defaultUom.equals(routeQty.get(i).label.toUpperCase())) {
                    quantityDataFound = true;
                    // With a match but another price mode, the loop keeps going and
                    // quantityDataFound skips the fallbacks, so the method ends by returning
                    // width.
                    if (AppConfig.uomPriceMode == 1) {
                        calcUomPrice = routeQty.get(i).numerator / routeQty.get(i).denominator;
                        return calcUomPrice * item.width;
                    }
                }
            }
            if (!quantityDataFound) {
                if (item.waypoints != null && item.waypoints.size() > 0) {
                    if (AppConfig.uomPriceMode == 1) {
                        calcUomPrice = item.waypoints.get(item.waypoints.size() - 1).numerator
                                / item.waypoints.get(item.waypoints.size() - 1).denominator;
                        return calcUomPrice * item.width;
                    }
                } else {
                    if (AppConfig.uomPriceMode == 1) {
                        calcUomPrice = item.columnIndex / item.rowIndex;
                        return calcUomPrice * item.width;
                    }
                }
            }
        } catch (Exception exception) {
            AppLogger.logException("getDefaultUOMUnitPrice", exception, "DbOrderTransaction", true);
        }
        return item.width;
    }

    /**
     * When showTicks is true, only the tick flag changes and the current rows are redrawn. When it
     * is false, the adapter's own list is cleared and refilled from the argument before the full
     * redraw.
     */
    public void updateList(final ArrayList<TransactionItem> items, final boolean showTicks) {
        try {
            AppLogger.logInfo("UpdateTheProductList::OrderSummaryAdapter");
            this.showTicks = showTicks;
            if(!showTicks) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        } catch (final Exception exception) {
            AppLogger.logException("UpdateTheProductList", exception, "OrderSummaryAdapter", true);
        }
    }

    /**
     * Builds the quantity text by splitting both strings on "/" and pairing each non-zero quantity
     * with the label at the same index. Pairs are separated by a grey comma, and the final
     * separator is cut at the last triple space. For example, "2/0/5" with "CS/PK/PC" gives "   2
     * CS   ,   5 PC" with the comma in grey. All-zero quantities give an empty string.
     */
    public String buildUomHtml(final String suffix, final String prompt) {
        String html = "";
        try {
            final String breakLineHTML = "<font color=#595959>,</font>";
            final String[] quantities = suffix.split("/");
            final String[] prefixes = prompt.split("/");

            for (int i = 0; i < quantities.length; i++) {

                if (!quantities[i].equals("0")) {
                    html += "   " + quantities[i] + " " + prefixes[i] + "   ";
                    html += breakLineHTML;
                }
            }

            if (!html.isEmpty()) {
                html = html.substring(0, html.lastIndexOf("   "));
            }
        } catch (Exception exception) {
            // malformed input keeps the text built so far
        }
        return html;
    }

    /**
     * Looks up every view of the row layout once by id, so that binding only sets values and
     * visibility.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView descriptionText;
        public final TextView unitsText;
        public final TextView discountText;
        public final TextView grossText;
        public final TextView mrpText;
        public final TextView unitPriceText;
        public final TextView taxText;
        public final TextView totalText;
        public final TextView promoAmountText;
        public final TextView confirmedUnitsText;
        public final ImageView itemImage;
        public final ImageView deleteIcon;
        public final ImageView promoIcon;
        public final ImageView spotDiscountIcon;
        public final ImageView checkBox;
        public final View bottomDivider;
        public final TextView promoTotalText;
        public final LinearLayout llLine;
        public final LinearLayout editRemoveBox;
        public final LinearLayout freeBox;
        public final LinearLayout grossBox;
        public final LinearLayout promoBox;
        public final LinearLayout taxBox;
        public final LinearLayout totalBox;
        public final LinearLayout spotDiscountBox;
        public final LinearLayout confirmedQtyBox;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            this.descriptionText = itemView.findViewById(R.id.tvItemDescription);
            this.unitsText = itemView.findViewById(R.id.tvItemUnits);
            this.mrpText = itemView.findViewById(R.id.tvMRP);
            this.discountText = itemView.findViewById(R.id.tvTotalLineDiscount);
            this.grossText = itemView.findViewById(R.id.tvTotalLineGross);
            this.taxText = itemView.findViewById(R.id.tvItemTax);
            this.totalText = itemView.findViewById(R.id.tvItemTotalValue);
            this.itemImage = itemView.findViewById(R.id.itemImage);
            this.deleteIcon = itemView.findViewById(R.id.ivDelete);
            this.bottomDivider = itemView.findViewById(R.id.vBottomLine);
            this.llLine = itemView.findViewById(R.id.linBox);
            this.editRemoveBox = itemView.findViewById(R.id.llRemoveEdit);
            final LinearLayout removeLine = itemView.findViewById(R.id.llRemove);
            this.freeBox = itemView.findViewById(R.id.llFree);
            this.grossBox = itemView.findViewById(R.id.llGrossAmount);
            this.promoBox = itemView.findViewById(R.id.llPromotion);
            this.taxBox = itemView.findViewById(R.id.llTax);
            this.totalBox = itemView.findViewById(R.id.llTemplateTotal);
            this.checkBox = itemView.findViewById(R.id.imgcheckboxOrdItem);
            this.unitPriceText = itemView.findViewById(R.id.tvUnitPrice);
            this.promoTotalText = itemView.findViewById(R.id.tvItemTotalPromotion);
            this.promoIcon = itemView.findViewById(R.id.imgPromotion);
            this.promoAmountText = itemView.findViewById(R.id.tvPromoAmt);
            this.spotDiscountIcon = itemView.findViewById(R.id.iVSpotDiscount);
            this.spotDiscountBox = itemView.findViewById(R.id.llSpotDisCount);
            this.confirmedQtyBox = itemView.findViewById(R.id.llConfQty);
            this.confirmedUnitsText = itemView.findViewById(R.id.tvConfirmedUnits);
        }

        /**
         * Sets five click handlers on the row: slab info on the line box, item tap on the whole
         * row, the tick, delete and spot discount. Each captures the shared list and this
         * position.
         */
        public void bindListeners(final ArrayList<TransactionItem> items,
                                  final ItemActionListener listener,
                                  final int position) {
            // Reads the item from the list at click time, not at bind time, and does nothing
            // unless slab differences are on and dip is positive.
            final DebouncedViewClickListener slabClickListener = new DebouncedViewClickListener() {
                @Override
                public void handleClick(final View v) {
                    final TransactionItem rRecord = items.get(position);
                    if (AppConfig.showSlabDifference == 1 && rRecord.dip > 0) {
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        String message = "";

                        Cursor cursor = null;
                        try {
                            // Only the first slab row for the item's group is used. RangeBasis 1
                            // formats dip as a quantity through setUnitDisplay, and any other
                            // basis formats it as an amount with the currency code. Both append
                            // the PromotionCode. If no row is found, the dialog opens with an
                            // empty message.
                            cursor = DatabaseQuery.getSlabCursor(context, rRecord.group);
                            if (cursor != null && cursor.moveToFirst()) {
                                if (cursor.getInt(cursor.getColumnIndexOrThrow("RangeBasis")) == 1) {
                                    final String selectedQty = UnitMeasureUtils
                                            .setUnitDisplay(rRecord.summary, rRecord.pageNumber,
                                                    rRecord.level, rRecord.dip);
                                    String formatMessage = context.getString(R.string.Msg_NextSlabDifference);
                                    formatMessage = String.format(formatMessage, selectedQty + " " + "quantity ");
                                    message = formatMessage + ' ' + cursor.getString(cursor.getColumnIndexOrThrow("PromotionCode"));
                                } else {
                                    String formatMessage = context.getString(R.string.Msg_NextSlabDifference);
                                    final String currencyValue = CommonUtils.formatDoubleDecimals(rRecord.dip);
                                    formatMessage = String.format(formatMessage, currencyValue + " " + AppConfig.currencyCode);
                                    message = formatMessage + ' ' + cursor.getString(cursor.getColumnIndexOrThrow("PromotionCode"));
                                }
                            }


                        } catch (Exception exception) {
                            AppLogger.logException("getNextSlabMessage", exception, OrderSummaryAdapter.class.getSimpleName(), true);
                        } finally {
                            // The cursor is closed on both the success and the failure path.
                            if (cursor != null) cursor.close();
                        }
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setPositiveButton(context.getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void handleClick(
                                    DialogInterface dialog, final int which) {
                                // OK clears the previous promotion through promoListener and then
                                // cancels the dialog.
                                promoListener.clearPreviousPromotion();
                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                b.putDouble("PromoNextSlab", rRecord.dip);
                                i.putExtras(b);
                                i.putExtra("ItemCode", rRecord.summary);
                                dialog.cancel();
                            }
                        });

                        // Cancel only dismisses the slab dialog and leaves the promotion
                        // untouched.
                        dialogBuilder.setNegativeButton(context.getString(R.string.Msg_Cancel), new CancelClickListener());
                        final AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    }
                }
            };

            this.llLine.setOnClickListener(slabClickListener);

            this.itemView.setOnClickListener(new ItemTapListener(listener, items, position));

            this.checkBox.setOnClickListener(new ItemCheckListener(listener, items, position));

            this.deleteIcon.setOnClickListener(new DeleteClickListener(listener, items, position));

            //Spot Discount
            this.spotDiscountIcon.setOnClickListener(new SpotDiscountClickListener(listener, items, position));
        }
    }
}
