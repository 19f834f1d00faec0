/*
 * Opens UnbilledSkusCountReport for one unbilled bill when its row is tapped, and passes the
 * bill's customer name, order number, order date and internal document number as extras.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.view.View;

import app.model2.UnbilledSkuRow;

public final class UnbilledSkusClickListener implements View.OnClickListener {
    public final UnbilledSkuRow bill;
    public final ModifiedBillsReport.UnbilledSkusAdapter adapter;

    public UnbilledSkusClickListener(ModifiedBillsReport.UnbilledSkusAdapter adapter, UnbilledSkuRow bill) {
        this.adapter = adapter;
        this.bill = bill;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's context is cast to ModifiedBillsReport, so this listener works only if the
        // adapter was built with that activity; any other context throws ClassCastException.
        final Intent unbilledSkusIntent = new Intent(((ModifiedBillsReport) adapter.context), UnbilledSkusCountReport.class);
        unbilledSkusIntent.putExtra("customerName", bill.customerName);
        unbilledSkusIntent.putExtra("orderNumber", bill.orderNumber);
        unbilledSkusIntent.putExtra("orderDate", bill.orderDate);
        unbilledSkusIntent.putExtra("internalDocumentNumber", bill.internalDocumentNo);
        ((ModifiedBillsReport) adapter.context).startActivity(unbilledSkusIntent);
    }
}
