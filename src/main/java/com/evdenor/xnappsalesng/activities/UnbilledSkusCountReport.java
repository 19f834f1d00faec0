/*
 * Shows the line items of one sales order. The order number, date and customer name come from
 * intent extras, and the items come from the xdSODetail table for the document number in the
 * internalDocumentNumber extra. onCreate must run initViews before bindData, because bindData
 * writes into the views and row list that initViews creates. loadOrderItems copies each cursor row
 * into a map keyed by columnKeys, and ItemAdapter shows that list in a row layout whose customer
 * fields are reused for the item code and description.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.util.SyncState;

import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UnbilledSkusCountReport extends BaseNavigationActivity {

    public TextView orderNumberText;
    public TextView orderDateText;
    public TextView customerNameText;
    public RecyclerView itemsRecycler;
    /**
     * These names must match the columns selected in loadOrderItems; they are used both to read
     * the cursor and as map keys for the adapter, in the order code, description, quantity.
     */
    public final String[] columnKeys = {"ItemCode", "ItemDescription", "ItemQuantity"};
    public ArrayList<HashMap<String, String>> rows;

    @Override
    public final int getContentLayoutId() {
        return R.layout.reports_unbilled_skus_expandable_childview;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.info("onCreate", getClass().getSimpleName());
            setActionBar(null, getString(R.string.MenuBtnText_Unbilled_Skus), 0, 0);
            initViews();
            bindData();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, getClass().getSimpleName(), true);
        }
    }

    public final void bindData() {
        try {
            if (getIntent() != null) {
                customerNameText.setText(getIntent().getStringExtra("customerName"));
                orderNumberText.setText(getIntent().getStringExtra("orderNumber"));
                // The order date extra is reformatted with the session's date format before it is
                // shown.
                orderDateText.setText(CommonUtils.getFormattedDate(getIntent().getStringExtra("orderDate"), SessionLoader.dateFormat, true));
                // A missing document number falls back to 0.
                loadOrderItems(getIntent().getIntExtra("internalDocumentNumber", 0));
            }
        } catch (Exception e) {
            AppLogger.logException("bindData", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {
        try {
            rows = new ArrayList<>();
            itemsRecycler = findViewById(R.id.recyclerView);
            itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
            customerNameText = findViewById(R.id.tvValueCustomername);
            orderNumberText = findViewById(R.id.tvValueOrderNo);
            orderDateText = findViewById(R.id.tvValueOrderDate);
        } catch (Exception e) {
            AppLogger.logException("initialise", e, getClass().getSimpleName(), true);
        }
    }

    public final void loadOrderItems(int docNo) {
        try {
            LinkedHashMap<String, String> namedParameters = new LinkedHashMap<>();
            Cursor cursor = null;
            String SqlQuery = "";

            try {
                SqlQuery = "SELECT ItemCode,ItemDescription,ItemQuantity " +
                        "FROM xdSODetail " +
                        "WHERE InternalDocumentNo= ?docNo ";

                // The key is the query's placeholder with its question mark backslash-escaped; the
                // document number is passed as text.
                namedParameters.put("\\?docNo", String.valueOf(docNo));
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(SqlQuery, namedParameters);
            } catch (Exception e) {
                AppLogger.logException("getOrderReport", e, DbCommon.class.getSimpleName(), true);
            } finally {
                // Cleared whether or not the query succeeded; the map is not used again.
                namedParameters.clear();
            }

            // When the query failed the cursor is null and no adapter is set, so the list stays
            // empty.
            if (cursor != null) {
                String columnKey;
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<>();
                        for (int i = 0; i < columnKeys.length; i++) {
                            columnKey = columnKeys[i];
                            // Every value is read as a string, including the quantity;
                            // getColumnIndex finds each column because the key names match the
                            // SELECT list.
                            row.put(columnKey, cursor.getString(cursor.getColumnIndex(columnKey)));
                        }
                        rows.add(row);
                    } while (cursor.moveToNext());
                }

                // Closed once all rows are copied, since the adapter reads only the map list.
                cursor.close();

                // The adapter reads the outer rows list directly, so getItemCount follows its
                // size.
                ItemAdapter adapter = new UnbilledSkusCountReport.ItemAdapter();
                itemsRecycler.setAdapter(adapter);
            }

        } catch (Exception e) {
            AppLogger.logException("loadbillsreport", e, getClass().getSimpleName(), true);
        }
    }

    public final class ItemAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View childitemview = ViewInflater.inflate(parent, R.layout.reports_unbilled_skus_layout, parent, false);
            return new ItemViewHolder(childitemview);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {

                ItemViewHolder holderItem = (ItemViewHolder) holder;

                // The row layout has beat and unbilled count fields that are not used here; they
                // are hidden and the quantity views shown on every bind, because recycled holders
                // keep their last visibility.
                holderItem.beatText.setVisibility(View.GONE);

                holderItem.qtyLayout.setVisibility(View.VISIBLE);
                holderItem.qtyText.setVisibility(View.VISIBLE);
                holderItem.qtyLabelText.setVisibility(View.VISIBLE);

                holderItem.unbilledSkusText.setVisibility(View.GONE);

                // The customer code field shows the item code and the customer field the item
                // description, following the order of columnKeys.
                holderItem.customerCodeText.setText(rows.get(position).get(columnKeys[0]));
                holderItem.customerText.setText(rows.get(position).get(columnKeys[1]));
                holderItem.qtyText.setText(rows.get(position).get(columnKeys[2]));

                // The description colour comes from the shared appResources on
                // BaseNavigationActivity, with no theme applied.
                holderItem.customerText.setTextColor(BaseNavigationActivity.appResources.getColor(R.color.ul_theme_background, null));
            } catch (Exception e) {
                AppLogger.logException("onBindViewHolder", e, ItemAdapter.class.getSimpleName(), true);
            }
        }

        @Override
        public final int getItemCount() {
            return rows.size();
        }

        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView beatText;
            public final TextView unbilledSkusText;
            public final TextView customerText;
            public final TextView customerCodeText;
            public final LinearLayout qtyLayout;
            public final TextView qtyText;
            public final TextView qtyLabelText;

            /**
             * Each view of the inflated row is looked up once here, so onBindViewHolder can set
             * them without searching again.
             */
            public ItemViewHolder(View childitemview) {
                super(childitemview);
                customerText = childitemview.findViewById(R.id.tvValueCustomer);
                beatText = childitemview.findViewById(R.id.tvValueBeat);
                unbilledSkusText = childitemview.findViewById(R.id.tvValueUnbilledSkus);
                LinearLayout row2 = childitemview.findViewById(R.id.lstRow1);

                customerCodeText = childitemview.findViewById(R.id.tvValueCustomerCode);
                qtyText = childitemview.findViewById(R.id.tvValueQty);
                qtyLabelText = childitemview.findViewById(R.id.tvValueQtyTxt);
                qtyLayout = childitemview.findViewById(R.id.llQty);
            }
        }
    }
}
