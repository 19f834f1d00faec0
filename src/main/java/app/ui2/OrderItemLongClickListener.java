/*
 * Handles a long press on an order line. Unless the adapter's block has rank 100, it builds a
 * TransactionItem from the values cached in the row holder and hands it to the adapter's product
 * click listener. It then hides the activity's custom keypad if that is showing. The owner holder
 * supplies the adapter and context; item supplies the row data.
 */
package app.ui2;

import android.view.View;

import app.fragments.ProductDetailsLauncher;
import app.model2.TransactionItem;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import app.logging.AppLogger;

/**
 * Opens product details for the long-pressed order line by copying the holder's cached values into
 * a TransactionItem.
 */
public final class OrderItemLongClickListener implements View.OnLongClickListener {

    public final OrderHomeDefaultAdapter.ItemViewHolder item;
    public final OrderHomeDefaultAdapter.ItemViewHolder owner;

    public OrderItemLongClickListener(OrderHomeDefaultAdapter.ItemViewHolder owner, OrderHomeDefaultAdapter.ItemViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        // Traced before the hold check, so every long press is logged, whether opened or not.
        AppLogger.trace("onItemLongClick:Item:" + item.productDescription.getText().toString(),
                "OrderHomeDefaultAdapter", 2, "TRACE", false);
        // Items of an order on hold are not opened
        if (owner.adapter.block == null || owner.adapter.block.rank != 100) {
            // Most fields come from cached holder values, but the description, since text and
            // held-order quantity are read back from the displayed TextViews. Some holder values
            // fill two fields: unitPrice sets length and altitude, itemCode sets summary and path,
            // and baseUom sets shortName and title.
            TransactionItem routeRecord = new TransactionItem();
            routeRecord.key = item.videoUrl;
            routeRecord.summary = item.itemCode;
            routeRecord.rank = item.itemTypeCode;
            routeRecord.owner = item.productImageUrl;
            routeRecord.code = item.modifiedDateTime;
            routeRecord.format = item.productDescription.getText().toString();
            routeRecord.length = item.unitPrice;
            routeRecord.heading = item.quantity;
            routeRecord.margin = item.quantityUom1;
            routeRecord.altitude = item.unitPrice;
            routeRecord.pageNumber = item.itemNumber;
            routeRecord.prefix = item.hierarchyCode;
            routeRecord.drift = item.soOrder;
            routeRecord.path = item.itemCode;
            routeRecord.shortName = item.baseUom;
            routeRecord.cost = item.roQuantity;
            routeRecord.bias = item.ohQuantity;
            routeRecord.bookmark = item.ohDisplayQty;
            routeRecord.label = item.sinceText.getText().toString();
            routeRecord.alias = item.xoHeldOrderQuantityText.getText().toString();
            routeRecord.kind = item.taxId;
            routeRecord.sourceUrl = item.promoEnabled;
            routeRecord.group = item.promotionPlanNumber;
            routeRecord.visible = item.outOfStock;
            routeRecord.unit = item.shortDescription;
            routeRecord.title = item.baseUom;
            routeRecord.offsetX = item.conversion1;
            routeRecord.offsetY = item.currentStockQty;
            routeRecord.flagged = item.hasNorms;
            routeRecord.elevation = item.minOrderQty;
            routeRecord.depth = item.maxOrderQty;
            routeRecord.priority = item.averageSales;
            routeRecord.gain = item.historyQuantity;
            routeRecord.tag = item.notes;
            ((ProductDetailsLauncher) owner.adapter.productClickListener).openProductDetails(routeRecord);
            BaseNavigationActivity baseActivity = (BaseNavigationActivity) owner.adapter.context;
            // Closing the keypad also restores the floating button and the cart count, each only
            // when that view exists.
            if (baseActivity.keypadLayout.getVisibility() == View.VISIBLE) {
                baseActivity.keypadLayout.setVisibility(View.GONE);
                if (baseActivity.floatingButton != null) {
                    baseActivity.floatingButton.setVisibility(View.VISIBLE);
                }
                if (baseActivity.cartCountText != null) {
                    baseActivity.showCartCount();
                }
            }
        }
        // Returning false leaves the long press unconsumed, so the view may still deliver a normal
        // click on release.
        return false;
    }
}
