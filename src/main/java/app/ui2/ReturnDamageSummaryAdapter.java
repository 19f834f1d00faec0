/*
 * Shows the items of a return or damage summary, one row per TransactionItem. Each row has an
 * image, quantities by unit, money amounts, an optional tick and a reason spinner. Each bind
 * recomputes line tax and total on the item itself when the config switches allow, rebuilds the
 * shared reason lists for the item's category, and wires edit, delete and reason-selection
 * listeners. updateProductList and addHeaderReasonToItems write a shared reason and comment into
 * the items and redraw. removeItemFromCart sends a zeroed entry to the return cart bus.
 */
package app.ui2;

import app.cart.ReturnCartBus;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.approval.ApprovalRepository;
import app.callbacks.ItemSubmitListener;
import app.callbacks.OnReturnItemListener;
import app.logging.AppLogger;
import app.model2.CartItemData;
import app.model2.ReasonEntry;
import app.model2.TransactionItem;
import app.promotion.TaxCalculator;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.ui.listeners.ReturnDamageSummaryItemListener;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.visit.RouteVisitRepository;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReturnDamageSummaryAdapter extends RecyclerView.Adapter {

    /**
     * The full reason list, filtered again by listTypeCode on every bind.
     */
    public final ArrayList<ReasonEntry> reasons;
    public final boolean hideSpinner;
    /**
     * Scratch lists shared by all rows and rebuilt on each bind. Index 0 of reasonLabels is always
     * the "Select a Reason" placeholder, so label i+1 matches reasonItems entry i.
     */
    public final ArrayList<String> reasonLabels = new ArrayList<>();
    public final ArrayList<ReasonEntry> reasonItems = new ArrayList<>();
    public final ArrayList<TransactionItem> items;
    public final boolean readOnly;
    public final AlertDialog.Builder dialogBuilder;
    public final OnReturnItemListener actions;
    /**
     * Set by updateProductList, and decides whether each row shows its tick.
     */
    public boolean checkboxVisible;
    /**
     * The reason and comment from the last updateProductList call that had both non-empty.
     * addHeaderReasonToItems copies them into items.
     */
    public String headerText;
    public final Context context;
    public String footerText;
    public AlertDialog dialog;
    /**
     * When true, the next addHeaderReasonToItems updates every item, not only locked ones. It is
     * reset to false afterwards.
     */
    public boolean applyToAll = false;
    /**
     * The last inflated row. If inflation throws, the holder is built from the previous value, or
     * from null on the first call.
     */
    public View rowView;

    public ReturnDamageSummaryAdapter(ReturnDamageSummaryActivity returnItems, ArrayList items, ReturnDamageSummaryItemListener l, boolean readOnly, ArrayList reasons, boolean hideSpinner) {
        context = returnItems;
        actions = l;
        this.items = items;
        this.reasons = reasons;
        this.readOnly = readOnly;
        this.hideSpinner = hideSpinner;

        dialogBuilder = new AlertDialog.Builder(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        try {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.returndamagesummary_item_row, parent, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "ReturnDamageSummaryActivity", true);
        }

        return new ReturnDamageViewHolder(rowView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        // RecyclerView keeps a separate recycled pool per view type.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the id of a row changes when an earlier item is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReturnDamageViewHolder viewHolder = (ReturnDamageViewHolder) holder;
        try {
            TransactionItem checkedProduct;
            checkedProduct = items.get(position);
            viewHolder.descriptionText.setText(checkedProduct.format);
            final String productImageUrl = checkedProduct.provider;
            BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.category_default);

            // region and country fill the holder's reasonText and commentText only when non-empty.
            // Otherwise the holder keeps its earlier values, which are "" on first bind. Because
            // the view type equals the position, any earlier value comes from the same position.
            if (checkedProduct.region != null && !checkedProduct.region.isEmpty())
                viewHolder.reasonText = checkedProduct.region;
            if (checkedProduct.country != null && !checkedProduct.country.isEmpty())
                viewHolder.commentText = checkedProduct.country;

            if (checkboxVisible) {
                viewHolder.returnCheckbox.setVisibility(View.VISIBLE);

                // A locked item shows the green tick; any other item shows the grey one.
                if (checkedProduct.locked == true) {
                    viewHolder.returnCheckbox.setImageResource(R.drawable.tick_green);
                } else {
                    viewHolder.returnCheckbox.setImageResource(R.drawable.tick_grey);
                }
            } else {
                viewHolder.returnCheckbox.setVisibility(View.GONE);
            }

            // These rows are never set back to visible. The flags are final, so this does not
            // change between binds.
            if (readOnly || hideSpinner) {
                viewHolder.removeEditLayout.setVisibility(View.GONE);
            }

            // Any non-zero setting hides the edit control on every row.
            if (RouteSettings.returnEditHidden != 0) {
                viewHolder.returnEditLayout.setVisibility(View.GONE);
            }

            if (productImageUrl != null && !productImageUrl.isEmpty()) {
                // The item code is part of the cache key, so a different code loads the image
                // afresh even for the same URL.
                imageOptions.signature(new ObjectKey(items.get(position).code));

                imageOptions.centerCrop();
                imageOptions.fitCenter();
                Glide.with(context)
                        .load(productImageUrl)
                        .apply(imageOptions)
                        .into(viewHolder.itemImage);
            } else {
                // Without a URL the default category image is shown; the same image is the
                // placeholder while a URL loads.
                viewHolder.itemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.category_default));
            }

            // With tax enabled, area is the outlet tax on (distance - width), and abbrev shows
            // area times heading. The line total is height x (distance + perimeter - width +
            // area). For example, height 2, distance 100, perimeter 10, width 20 and area 8 give 2
            // x 98 = 196. The results are stored on the item, so they stay in the list.
            if (AppConfig.taxCalculationEnabled == 1) {
                SyncState.getInstance();
                new ArrayList<>();
                RouteVisitRepository.instance();
                new ArrayList<>();
                checkedProduct.area = TaxCalculator.calculateOutletTax(checkedProduct.distance - checkedProduct.width, false);
                checkedProduct.abbrev = CommonUtils.formatNumber((checkedProduct.area * checkedProduct.heading),
                        SessionLoader.amountDecimals);
                checkedProduct.lineTotal = checkedProduct.height * (checkedProduct.distance + checkedProduct.perimeter - checkedProduct.width + checkedProduct.area);
                checkedProduct.footer = CommonUtils.formatNumber(checkedProduct.lineTotal,
                        SessionLoader.amountDecimals);
            }

            // Runs after the tax block and replaces its total, also subtracting offsetZ. With the
            // numbers above and offsetZ 5, the total is 2 x (100 + 10 - 25 + 8) = 186. area is
            // whatever the item holds, recomputed above only when tax is enabled.
            if (AppConfig.extraDeductionEnabled == 1) {

                checkedProduct.lineTotal = checkedProduct.height * (checkedProduct.distance + checkedProduct.perimeter - (checkedProduct.width + checkedProduct.offsetZ) + checkedProduct.area);
                checkedProduct.footer = CommonUtils.formatNumber(checkedProduct.lineTotal,
                        SessionLoader.amountDecimals);

            }


            // Each amount falls back to a formatted zero when its text is null, and is always
            // prefixed with the currency symbol and a space.
            viewHolder.totalValueText.setText(AppConfig.currencySymbol + " " + (checkedProduct.footer == null ? CommonUtils.formatNumber(0.0, SessionLoader.amountDecimals) : checkedProduct.footer));
            viewHolder.lineDiscountText.setText(AppConfig.currencySymbol + " " + (checkedProduct.detailText == null ? CommonUtils.formatNumber(0.0, SessionLoader.amountDecimals) : checkedProduct.detailText));
            viewHolder.taxText.setText(AppConfig.currencySymbol + " " + (checkedProduct.abbrev == null ? CommonUtils.formatNumber(0.0, SessionLoader.amountDecimals) : checkedProduct.abbrev));
            viewHolder.lineGrossText.setText(AppConfig.currencySymbol + " " + (checkedProduct.caption == null ? CommonUtils.formatNumber(0.0, SessionLoader.amountDecimals) : checkedProduct.caption));
            final TextView itemUnitsText = viewHolder.unitsText;

            // A set, non-empty language other than "English" (ignoring case) takes unit names from
            // prompt; otherwise they come from description.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0
                    && !AppPreferences.language.equalsIgnoreCase("English")) {
                itemUnitsText.setText(Html.fromHtml(getDisplayQtyWithUom(checkedProduct.hint, checkedProduct.prompt)));
            } else {
                itemUnitsText.setText(Html.fromHtml(getDisplayQtyWithUom(checkedProduct.hint, checkedProduct.description)));
            }

            // Both listeners are rebuilt on each bind with the live list and the current position.
            ReturnDamageEditClickListener editListener = new ReturnDamageEditClickListener(actions, items, position);
            viewHolder.returnEditLayout.setOnClickListener(editListener);

            DeleteDialogClickListener listener = new DeleteDialogClickListener(actions, items, position);
            viewHolder.deleteLayout.setOnClickListener(listener);


            // Only the last row shows the bottom divider.
            if (position == (items.size() - 1)) {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomLine.setVisibility(View.GONE);
            }

            // sequence 1 hides the gross, promotion, tax and template-total blocks and shows the
            // free block. Any other value does the reverse.
            if (checkedProduct.sequence == 1) {
                viewHolder.grossLayout.setVisibility(View.GONE);
                viewHolder.promotionLayout.setVisibility(View.GONE);
                viewHolder.taxLayout.setVisibility(View.GONE);
                viewHolder.templateTotalLayout.setVisibility(View.GONE);
                viewHolder.freeLayout.setVisibility(View.VISIBLE);

            } else {
                viewHolder.grossLayout.setVisibility(View.VISIBLE);
                viewHolder.promotionLayout.setVisibility(View.VISIBLE);
                viewHolder.taxLayout.setVisibility(View.VISIBLE);
                viewHolder.templateTotalLayout.setVisibility(View.VISIBLE);
                viewHolder.freeLayout.setVisibility(View.GONE);
            }

            // Category 2 offers reasons whose listTypeCode is 8; every other category offers those
            // with 51.
            if (checkedProduct.category == 2) {
                reasonItems.clear();
                reasonLabels.clear();

                reasonLabels.add("Select a Reason");

                for (ReasonEntry reason : reasons) {
                    if (reason.listTypeCode == 8) {
                        reasonItems.add(reason);
                        reasonLabels.add(reason.description);
                    }
                }
            } else {
                reasonItems.clear();
                reasonLabels.clear();

                reasonLabels.add("Select a Reason");

                for (ReasonEntry reason : reasons) {
                    if (reason.listTypeCode == 51) {
                        reasonItems.add(reason);
                        reasonLabels.add(reason.description);
                    }
                }
            }

            // The spinner gets a copy of the labels because the shared list is cleared on the next
            // bind and ArrayAdapter keeps the list it is given.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_layout, new ArrayList<>(reasonLabels));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            viewHolder.reasonSpinner.setAdapter(spinnerAdapter);

            if (readOnly) {
                // Read-only rows take the index ApprovalRepository finds from the item's maxCount,
                // avgCount and pageNumber, and the spinner is then locked.
                int selectionIndex = ApprovalRepository.getSelectionIndex(reasonItems, checkedProduct.maxCount, checkedProduct.avgCount,
                        checkedProduct.pageNumber);

                viewHolder.reasonSpinner.setSelection(selectionIndex);
                viewHolder.reasonSpinner.setEnabled(false);
                viewHolder.reasonSpinner.setClickable(false);
            }

            if (hideSpinner) {
                viewHolder.reasonSpinner.setVisibility(View.GONE);
            }

            // The listener gets its own copy of reasonItems, so later binds do not change the
            // reasons it maps selections to.
            viewHolder.reasonSpinner.setOnItemSelectedListener(new ReturnDamageItemSelectedListener(this, viewHolder, checkedProduct, new ArrayList<>(reasonItems)));

            // Selects the reason whose description matches reasonText ignoring case, offset by one
            // for the placeholder. With several matches the last one wins. A match overrides the
            // read-only selection set above.
            for (int i = 0; i < reasonItems.size(); i++) {
                if (viewHolder.reasonText.equalsIgnoreCase(reasonItems.get(i).description)) {
                    viewHolder.reasonSpinner.setSelection(i + 1);
                }
            }
            // The tax row is hidden when there is no tax text or area is zero or less, even on
            // non-free lines.
            if (checkedProduct.abbrev == null || checkedProduct.area <= 0) {
                viewHolder.taxLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure stops the bind; views not yet set keep what the holder last showed.
            AppLogger.logException("onBindViewHolder", e, "ReturnDamageSummaryActivity", true);
        }
    }

    /**
     * Stores tick visibility and applyToAll, then applies the reason and comment only when both
     * are non-empty. Otherwise it only redraws, which is enough to show or hide the ticks. A null
     * reason or comment throws and is logged after the flags are already set, with no redraw.
     */
    public void updateProductList(boolean checkboxVisible, String reason, String comment,
                                  boolean applyToAllReasons) {
        try {
            AppLogger.debug("UpdateTheProductList::OrderSummaryAdapter");

            this.checkboxVisible = checkboxVisible;
            applyToAll = applyToAllReasons;

            if (!reason.isEmpty() && !comment.isEmpty()) {
                headerText = reason;
                footerText = comment;

                addHeaderReasonToItems();
            } else {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.logException("UpdateTheProductList", e, "OrderSummaryAdapter", true);
        }
    }

    /**
     * With applyToAll set, every item gets country = headerText and region = footerText; otherwise
     * only locked items do. After one redraw applyToAll is cleared, so the next call touches only
     * locked items unless updateProductList sets it again.
     */
    public void addHeaderReasonToItems() {

        try {
            AppLogger.trace("addHeaderReasonToItems ", "ReturnDamageAdapter", 2, "TRACE", false);
            Iterator<TransactionItem> productIterator = items.iterator();
            while (productIterator.hasNext()) {
                TransactionItem selectedProduct = productIterator.next();

                if (applyToAll) {
                    selectedProduct.country = headerText;
                    selectedProduct.region = footerText;
                } else if (selectedProduct.locked) {
                    selectedProduct.country = headerText;
                    selectedProduct.region = footerText;
                } else {
                    continue;
                }
            }

            notifyDataSetChanged();
            applyToAll = false;
        } catch (Exception e) {
            AppLogger.logException("ReturnDamageAdapter:addDataToDbOnTextChanger", e, "ReturnDamageAdapter", true);
        }
    }

    // Pairs each non-zero "/"-separated quantity with its unit as HTML text
    public String getDisplayQtyWithUom(String hint, String description) {
        String displayText = "";

        try {
            // For example, hint "2/0/5" with description "CS/PC/EA" skips the "0" and builds "   2
            // CS   ,   5 EA   ,", each comma wrapped in grey font markup. Cutting at the last
            // triple space removes the trailing comma, leaving "   2 CS   <grey comma>   5 EA".
            String splits[] = hint.split("/");
            String prompts[] = description.split("/");

            // Units are paired by index, so description needs at least as many parts as hint. If
            // it has fewer, the caught exception returns the text built so far, untrimmed. A null
            // hint or description returns "".
            for (int i = 0; i < splits.length; i++) {
                if (!splits[i].equals("0")) {
                    displayText = displayText + "   " + splits[i] + " " + prompts[i] + "   ";
                    displayText = displayText + "<font color=#595959>,</font>";
                }
            }

            if (!displayText.isEmpty()) {
                displayText = displayText.substring(0, displayText.lastIndexOf("   "));
            }
        } catch (Exception e) {
            AppLogger.logException("getDisplayQtyWithUOM", e, "ReturnDamageSummaryActivity", true);
        }

        return displayText;
    }

    public final class ReturnDamageViewHolder extends RecyclerView.ViewHolder {
        public final TextView descriptionText;
        public final TextView unitsText;
        public final TextView lineDiscountText;
        public final TextView lineGrossText;
        public final TextView taxText;
        public final TextView totalValueText;
        public final ImageView itemImage;
        public final View bottomLine;
        public final ImageView returnCheckbox;
        public final Spinner reasonSpinner;
        public final LinearLayout deleteLayout;
        public final LinearLayout removeEditLayout;
        public final LinearLayout returnEditLayout;
        public final LinearLayout freeLayout;
        public final LinearLayout grossLayout;
        public final LinearLayout promotionLayout;
        public final LinearLayout taxLayout;
        public final LinearLayout templateTotalLayout;
        /**
         * The "" default keeps the equalsIgnoreCase call in onBindViewHolder from having a null
         * receiver. Binding only ever overwrites it with non-empty text.
         */
        public String reasonText = "";
        public String commentText = "";

        public ReturnDamageViewHolder(View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.tvItemDescription);
            unitsText = itemView.findViewById(R.id.tvItemUnits);
            lineDiscountText = itemView.findViewById(R.id.tvTotalLineDiscount);
            lineGrossText = itemView.findViewById(R.id.tvTotalLineGross);
            taxText = itemView.findViewById(R.id.tvItemTax);
            totalValueText = itemView.findViewById(R.id.tvItemTotalValue);
            itemImage = itemView.findViewById(R.id.itemImage);
            bottomLine = itemView.findViewById(R.id.vBottomLine);
            removeEditLayout = itemView.findViewById(R.id.llRemoveEdit);
            freeLayout = itemView.findViewById(R.id.llFree);
            grossLayout = itemView.findViewById(R.id.llGrossAmount);
            promotionLayout = itemView.findViewById(R.id.llPromotion);
            taxLayout = itemView.findViewById(R.id.llTax);
            templateTotalLayout = itemView.findViewById(R.id.llTemplateTotal);

            returnCheckbox = itemView.findViewById(R.id.imgcheckboxReturnItem);
            reasonSpinner = itemView.findViewById(R.id.selectReasonSpinner);
            deleteLayout = itemView.findViewById(R.id.llDelete);
            returnEditLayout = itemView.findViewById(R.id.llReturnDamageEdit);
        }
    }

    /**
     * Builds an entry that keeps the product's number, summary, format, rank and category, with
     * zero price and discount and blank notes. The entry goes to the listener ReturnCartBus
     * currently holds; with no listener nothing is sent. That listener must be an
     * ItemSubmitListener for the cast to succeed, and any failure is logged.
     */
    public void removeItemFromCart(TransactionItem product) {
        try {
            AppLogger.debug("removeProductItemFromCart::ReturnDamageSummaryAdapter");
            CartItemData item = new CartItemData();
            item.itemNumber = product.pageNumber;
            item.itemSummary = product.summary;
            item.itemFormat = product.format;
            item.price = 0D;
            item.note1 = "";
            item.note2 = "";
            item.discount = 0;
            item.rank = product.rank;
            item.category = product.category;

            ItemSubmitListener listener = (ItemSubmitListener) ReturnCartBus.getInstance().listener;
            if (listener != null) {
                listener.onItemSubmit(item);
            }
        } catch (Exception e) {
            AppLogger.logException("removeProductItemFromCart", e, "ReturnDamageSummaryAdapter", true);
        }
    }
}
