/*
 * Handles a tap on a row of InvoiceReferenceDetailsActivity's return-invoice list by saving cart
 * items through ApprovalRepository.storeCartItem. When RouteSettings.param359 is 2, every invoice
 * line that shares the tapped row's document number is stored as a return, and
 * ReturnDamageActivity then opens for that document. For any other value, one cart item is built
 * from the tapped row and from the quantity, description and reason the activity already holds,
 * and the activity closes with result code 5.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.view.View;

import app.model2.CartItemData;
import app.model2.InvoiceItem;
import app.sales.RouteSettings;

import app.approval.ApprovalRepository;

import com.evdenor.xnappsalesng.khz.R;

public final class ReturnDamageClickListener implements View.OnClickListener {
    public final InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter adapter;
    public final InvoiceItem item;

    public ReturnDamageClickListener(InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter adapter, InvoiceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        if (RouteSettings.param359 == 2) {
            for (int i = 0; i < adapter.activity.allItems.size(); i++) {
                // Matching ignores case, and every match is stored as its own cart item: if
                // allItems holds three lines and two share this document number, two items are
                // stored.
                if (item.documentNumber.equalsIgnoreCase(adapter.activity.allItems.get(i).documentNumber)) {
                    final InvoiceItem matchingItem = adapter.activity.allItems.get(i);
                    final CartItemData cartData = new CartItemData();
                    cartData.documentNumber = matchingItem.documentNumber;
                    cartData.itemCode = matchingItem.itemCode;
                    cartData.itemNumber = matchingItem.itemNumber;
                    cartData.salesLineId = matchingItem.salesLineId;
                    cartData.displayQty = matchingItem.quantityDisplay;
                    cartData.id = matchingItem.id;
                    cartData.itemQuantity = matchingItem.itemQuantity;
                    cartData.itemDescription = matchingItem.itemDescription;
                    // The reason code and description are stored empty, and type 2 is the value
                    // the other branch gives for returns.
                    cartData.reasonCode = "";
                    cartData.reasonDesc = "";
                    cartData.transactionType = 2;
                    ApprovalRepository.storeCartItem(cartData);
                }
            }

            final Intent intent = new Intent(adapter.activity, ReturnDamageActivity.class);
            intent.putExtra("InvoiceReferenceNo", item.documentNumber);
            // The reply from ReturnDamageActivity comes back to this activity under request code
            // 1.
            adapter.activity.startActivityForResult(intent, 1);
        } else {
            final CartItemData cartData = new CartItemData();

            // The "Others" row takes its item fields from the activity, with no invoice line.
            if (item.documentNumber.equalsIgnoreCase(adapter.activity.getString(R.string.Label_Return_Others))) {
                cartData.itemCode = adapter.activity.itemCode;
                cartData.itemNumber = adapter.activity.itemNo;
                cartData.displayQty = adapter.activity.displayQuantity;
            } else {
                // A real invoice line also carries its document number and sales line id, but the
                // displayed quantity still comes from the activity, not from the line.
                cartData.documentNumber = item.documentNumber;
                cartData.itemCode = item.itemCode;
                cartData.itemNumber = item.itemNumber;
                cartData.salesLineId = item.salesLineId;
                cartData.displayQty = adapter.activity.displayQuantity;
            }
            // In both cases the id comes from the tapped row, while the quantity, description and
            // reasons come from the activity.
            cartData.id = item.id;
            cartData.itemQuantity = adapter.activity.itemQuantity;
            cartData.itemDescription = adapter.activity.productDesc;
            cartData.reasonCode = adapter.activity.reasonCode;
            cartData.reasonDesc = adapter.activity.reasonDesc;
            // The keypad's title "Returns" in any case gives 2; any other value gives 3.
            cartData.transactionType = adapter.activity.transactionType.equalsIgnoreCase(adapter.activity.getString(R.string.Keypad_Returns)) ? 2 : 3;
            ApprovalRepository.storeCartItem(cartData);

            final Intent resultIntent = new Intent();
            // The caller gets only result code 5 and an empty intent, because the cart item has
            // already been saved.
            adapter.activity.setResult(5, resultIntent);
            adapter.activity.finish();
        }
    }
}
