package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.view.View;

import app.model2.CartItemData;
import app.model2.JobRecord;
import app.sales.RouteSettings;

import app.approval.ApprovalRepository;

/**
 * Stores the clicked invoice row as a cart line, then either opens the damage screen or closes
 * this one.
 */
public final class ReturnDamageClickListener implements View.OnClickListener {
    public final InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter adapter;
    public final JobRecord item;

    public ReturnDamageClickListener(InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter adapter, JobRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Mode 2 stores every allItems row with a matching code and leaves the reasons blank;
        // other modes store one line built from the activity's current values.
        if (RouteSettings.param359 == 2) {
            for (int i = 0; i < adapter.activity.allItems.size(); i++) {
                // Matching ignores case, so several rows can be stored for one click.
                if (item.code.equalsIgnoreCase(adapter.activity.allItems.get(i).code)) {
                    final JobRecord g0 = adapter.activity.allItems.get(i);
                    final CartItemData cartData = new CartItemData();
                    cartData.code = g0.code;
                    cartData.itemCode = g0.city;
                    cartData.itemNo = g0.status;
                    cartData.sortOrder = g0.sortOrder;
                    cartData.displayQuantity = g0.colorName;
                    cartData.id = g0.id;
                    cartData.itemQuantity = g0.speed;
                    cartData.productDesc = g0.notes;
                    cartData.reasonCode = "";
                    cartData.reasonDesc = "";
                    cartData.transactionType = 2;
                    ApprovalRepository.storeCartItem(cartData);
                }
            }

            final Intent intent = new Intent(adapter.activity, ReturnDamageActivity.class);
            intent.putExtra("InvoiceReferenceNo", item.code);
            adapter.activity.startActivityForResult(intent, 1);
        } else {
            final CartItemData cartData = new CartItemData();

            cartData.code = item.code;
            // The "Others" row takes its item fields from the activity and leaves sortOrder unset.
            if (item.code.equalsIgnoreCase("Others")) {
                cartData.itemCode = adapter.activity.itemCode;
                cartData.itemNo = adapter.activity.itemNo;
                cartData.displayQuantity = adapter.activity.displayQuantity;
            } else {
                cartData.itemCode = item.city;
                cartData.itemNo = item.status;
                cartData.sortOrder = item.sortOrder;
                cartData.displayQuantity = item.colorName;
            }
            cartData.id = item.id;
            cartData.itemQuantity = adapter.activity.itemQuantity;
            cartData.productDesc = adapter.activity.productDesc;
            cartData.reasonCode = adapter.activity.reasonCode;
            cartData.reasonDesc = adapter.activity.reasonDesc;
            // "R" in any case gives 2; any other value gives 3.
            cartData.transactionType = adapter.activity.transactionType.equalsIgnoreCase("R") ? 2 : 3;
            ApprovalRepository.storeCartItem(cartData);

            final Intent intent1 = new Intent();
            // Result code 5 tells the caller that a line was stored.
            adapter.activity.setResult(5, intent1);
            adapter.activity.finish();
        }
    }
}
